/**
 * Task that shows a BattleMenuScreen and finishes on one of two keys.
 */
public final class GameTask extends ScreenBase {
   public NullTermString target;
   public short startX;
   public short endX;

   public final void onUpdate() {
      ChildContainer container = this.context.panel;
      this.activeTask = new BattleMenuScreen(this, container);
   }

   public final void onHide() {
      super.onHide();
   }

   public GameTask(GameScreen screen, TimedState state, int id, NullTermString target, short startX, short endX) {
      super(screen, state, id);
      this.target = new NullTermString(target);
      this.startX = startX;
      this.endX = endX;
   }

   public final boolean onTouch(int key) {
      boolean handled = false;
      // Keys are accepted only at stage 3 and only when they equal startX or endX; other keys fall
      // through to the base.
      if(this.activeTask.stage == 3 && (key == this.startX || key == this.endX)) {
         finish(key, this);
         handled = true;
      }

      if(handled || super.onTouch(key)) {
         return true;
      }

      return false;
   }
}
