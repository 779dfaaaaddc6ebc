/**
 * The loading indicator: widget 0 of the target sprite, shown over the screen while a scene or a
 * task waits for its sprites.
 */
public final class SelectionHandler {
    public SpriteSlot target;
    public Widget entry;

    public static void showEntry(boolean show, SelectionHandler handler) {
        // The widget is fetched and attached once, on the first call after the target is loaded.
        // Until then calls do nothing, and a hide is dropped too.
        if (handler.entry == null) {
            if (handler.target == null || !SpriteSlot.isLoaded(handler.target)) {
                return;
            }
            handler.entry = (Widget) Bundle.getObject(0, handler.target.sprite);
            Widget.attachTo((StoreScreen) hrcc.instance.engine, handler.entry);
        }
        if (show) {
            // Each time it is shown it is moved to the head of its parent, to stay over the
            // screen.
            ChildContainer.moveToHead(handler.entry, handler.entry.parent);
        }
        Widget.setVisible(show, handler.entry);
    }
}
