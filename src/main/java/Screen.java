/**
 * Manager of a game screen: the view a GameScreen builds over its scene. GameScreen calls the
 * hooks of Screen2 in order: open (read the bundle), close (attach the views), update (follow the
 * model), dispose (drop the views).
 */
public class Screen extends Screen2 {
    public Bundle scene;

    public Screen(Bundle scene) {
        this.scene = scene;
    }

    /**
     * The game's keys go to the focus and bubble up to the GameScreen, so the view takes the focus
     * when it is shown.
     */
    public void close() {
        takeFocus();
    }

    /**
     * Fills the popup menu of the in-game dialog (LayoutNode) with this game's items.
     */
    public void fill(MenuList menu) {
    }

    /**
     * True while the owning game screen shows a transition (dialog) over the game.
     */
    public static boolean isActive(Screen screen) {
        // target must be a GameScreen. Any other owner throws ClassCastException here.
        return ((GameScreen) screen.target).activeTransition != null;
    }
}
