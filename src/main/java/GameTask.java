/**
 * Task that shows a BattleMenuScreen and finishes on one of two keys.
 */
public final class GameTask extends ScreenBase {
   public NullTermString text;
   public short firstCode;
   public short secondCode;

   public final void onUpdate() {
      ChildContainer container = this.context.panel;
      this.activeTask = new BattleMenuScreen(this, container);
   }

   public final void onHide() {
      super.onHide();
   }

   public GameTask(GameScreen screen, TimedState state, int id, NullTermString text, short firstCode, short secondCode) {
      super(screen, state, id);
      this.text = new NullTermString(text);
      this.firstCode = firstCode;
      this.secondCode = secondCode;
   }

   public final boolean onTouch(int key) {
      boolean handled = false;
      // Keys are accepted only at stage 3 and only when they equal firstCode or secondCode; other
      // keys fall through to the base.
      if(this.activeTask.stage == 3 && (key == this.firstCode || key == this.secondCode)) {
         finish(key, this);
         handled = true;
      }

      if(handled || super.onTouch(key)) {
         return true;
      }

      return false;
   }
}
