// List menu helper.
public final class Effects
{
	// Lays out the menu items, then selects the item at offset.
	public static void applyEffect(ListMenu menu, int itemIndex, int offset)
	{
		// The menu is laid out before the selection, so that the selection offset refers to the
		// new layout.
		ListLayout.layoutItems(menu, itemIndex, 1);
		ListMenu.setSelection(offset, false, false, true, menu);
	}
}
