// List menu helper.
public final class Effects
{
	// Lays out the menu items, then selects the item at index selected.
	public static void layoutAndSelect(ListMenu menu, int spacing, int selected)
	{
		// The menu is laid out before the selection, so that the selected index refers to the
		// new layout.
		ListLayout.layoutItems(menu, spacing, 1);
		ListMenu.setSelection(selected, false, false, true, menu);
	}
}
