/**
 * Shows a GameTask's prompt on screen. initialize pulls a list, a menu list and two toggles out of
 * the sprite bundle. link then centres the main view in the host view, copies the task's two codes
 * into the toggles, and lays out the list and the task text. initialize must run before link, and
 * release drops the four widget references before the base release.
 */
public final class BattleMenuScreen extends ScreenTask {
   public ToggleControl secondToggle;
   public ListMenu listMenu;
   public ToggleControl firstToggle;
   public MenuList menuList;

   public final int getLayoutId() {
      return 0;
   }

   public final void initialize() {
      super.initialize();
      Bundle bundle = this.spriteHandle.sprite;
      this.listMenu = (ListMenu)Bundle.getObject(4, bundle);
      this.menuList = (MenuList)Bundle.getObject(5, bundle);
      this.firstToggle = (ToggleControl)Bundle.getObject(7, bundle);
      this.secondToggle = (ToggleControl)Bundle.getObject(8, bundle);
   }

   public final int getSecondaryLayoutId() {
      return 1;
   }

   public final int getOverlayLayoutId() {
      return 2;
   }

   public final void link() {
      Widget anchor = this.hostView;
      // Centering uses hostView's bounds before the toggles and lists are laid out.
      Widget.centerIn(anchor.posX, anchor.posY, anchor.width, anchor.height, this.mainView);
      // The target must be a GameTask; any other target makes this cast throw ClassCastException.
      GameTask task = (GameTask)this.target;
      this.firstToggle.state = task.firstCode;
      this.secondToggle.state = task.secondCode;
      ViewLayout.layoutChildren(this.listMenu, 0, true);
      DialogLayout.layoutDialog(this.menuList, task.text, false);
      // The base link runs last, after every widget already holds the task's data.
      super.link();
   }

   public final int getEnterEffectId() {
      return 9;
   }

   public final int getFirstActionId() {
      return 3;
   }

   public final int getEnterTiming() {
      return 100;
   }

   public final Widget getRoot() {
      return this.listMenu;
   }

   public BattleMenuScreen(EventHandler eventHandler, ChildContainer container) {
      super(2195523, eventHandler, container);
   }

   public final void release() {
      this.listMenu = null;
      this.menuList = null;
      this.firstToggle = null;
      this.secondToggle = null;
      super.release();
   }
}
