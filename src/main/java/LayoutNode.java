/**
 * Fits a list menu to its contents. initialize fetches the menu from the task's sprite. link
 * empties the menu, refills it from the screen's manager, and sizes the labels and the menu to the
 * widest label and at most two visible rows. It then grows the root and main views by the same
 * amounts, runs the base link, lays the items out and restores the selection.
 */
public final class LayoutNode extends ScreenTask {
    public ListMenu menu;

    public LayoutNode(EventHandler handler, ChildContainer container) {
        super(1966140, handler, container);
    }

    public final int getLayoutId() {
        return 0;
    }

    public final int getSecondaryLayoutId() {
        return 1;
    }

    public final int getOverlayLayoutId() {
        return 2;
    }

    @Override
    public final int getFirstActionId() {
        return 3;
    }

    @Override
    public final int getEnterEffectId() {
        return 5;
    }

    @Override
    public final void initialize() {
        super.initialize();
        // The menu must be set here because link and getRoot read it.
        this.menu = (ListMenu) Bundle.getObject(4, this.spriteHandle.sprite);
    }

    @Override
    public final int getEnterTiming() {
        return 100;
    }

    @Override
    public final boolean usesOverlay() {
        return true;
    }

    @Override
    public final void link() {
        ListMenu menu = this.menu;
        MenuScene holder = (MenuScene) this.target;
        GameScreen context = holder.context;
        int count = menu.count;
        int index = 0;
        while (index < count) {
            // Removing index 0 count times empties the menu before the manager refills it.
            IntText.removeAt(menu, 0);
            ++index;
        }
        ((Screen) context.manager).fill(menu);
        count = menu.count;
        short widest = 0;
        index = menu.count - 1;
        while (index >= 0) {
            // Each label's first line end serves as its width.
            short lineWidth = ((TextBlock) ChildContainer.childAt(0, (ToggleControl) MenuList.itemAt(index, menu))).lineEnds[0];
            if (lineWidth > widest) {
                widest = lineWidth;
            }
            --index;
        }
        short itemWidth = widest;
        short itemHeight = MenuList.itemAt(0, menu).height;
        // More than two items scroll with two visible rows, a minimum width of 29 and 11 more for
        // the bar; otherwise all rows show with a minimum width of 40. With 5 items 12 high and a
        // widest label of 20, the menu becomes 40 by 24.
        boolean scrolling = count > 2;
        int visibleRows;
        int minWidth;
        if (scrolling) {
            visibleRows = 2;
            minWidth = 29;
        } else {
            visibleRows = count;
            minWidth = 40;
        }
        if (itemWidth < minWidth) {
            itemWidth = (short) minWidth;
        }
        // room for the scroll bar when not all rows are visible
        int menuWidth = scrolling ? itemWidth + 11 : itemWidth;
        int menuHeight = visibleRows * itemHeight;
        int widthDelta = menuWidth - menu.width;
        int heightDelta = menuHeight - menu.height;
        Widget.setSize((short) menuWidth, (short) menuHeight, menu);
        index = 0;
        while (index < count) {
            Widget label = (TextBlock) ChildContainer.childAt(0, (ToggleControl) MenuList.itemAt(index, menu));
            Widget.setSize(itemWidth, label.height, label);
            ++index;
        }
        Widget.setVisible(scrolling, ChildContainer.childAt(1, menu));
        // Both views move by the height change and widen by the width change, so their bottom edge
        // stays put: shrinking from 36 to 24 high moves posY down by 12.
        Widget.setBounds(this.rootView.posX, (short) (this.rootView.posY - heightDelta), (short) (this.rootView.width + widthDelta), (short) (this.rootView.height + heightDelta), this.rootView);
        Widget.setBounds(this.mainView.posX, (short) (this.mainView.posY - heightDelta), (short) (this.mainView.width + widthDelta), (short) (this.mainView.height + heightDelta), this.mainView);
        super.link();
        ListLayout.layoutItems(menu, 0, 0);
        index = count - 1;
        while (index >= 0) {
            ToggleControl.setHighlight(false, false, true, ListMenu.getItem(index, menu));
            --index;
        }
        // onMenuSelect picks the index to select once every highlight is cleared.
        ListMenu.setSelection(holder.context.onMenuSelect(menu), false, false, true, menu);
    }

    @Override
    public final void release() {
        this.menu = null;
        super.release();
    }

    @Override
    public final Widget getRoot() {
        return this.menu;
    }
}
