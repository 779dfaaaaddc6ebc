/**
 * Fixed-configuration screen: every override returns a constant id, timing or flag in place of
 * BaseGameScreen's. Enter timing is 220, exit timing 160, panel duration 2000, and isReusable is
 * false. The constructor passes a fixed screen id to the base.
 */
public final class SceneConfig extends BaseGameScreen {
   public final int getLayoutId() {
      return 0;
   }

   public final boolean isReusable() {
      return false;
   }

   public final int getSecondaryLayoutId() {
      return 1;
   }

   public final int getPanelId() {
      return 5;
   }

   public final int getEnterEffectId() {
      return 3;
   }

   public final int getExitEffectId() {
      return 4;
   }

   public final int getBoardId() {
      return 2;
   }

   public final int getPanelDuration() {
      return 2000;
   }

   public final int getEnterTiming() {
      return 220;
   }

   public final int getExitTiming() {
      return 160;
   }

   public SceneConfig(EventHandler eventHandler, ChildContainer container) {
      super(2064447, eventHandler, container);
   }
}
