/**
 * Keeps one ToggleControl selected in a menu with vertical set to false, and moves the selection
 * by steps, by event value, or when an item raises event -124. setSelection changes the highlight,
 * calls snapAndMove on the owner, refreshes the start and end bars and records lastSelected;
 * moveSelection, acceptsEvent, handleFallback and read all go through it. The flags byte read from
 * a bundle chooses wrapping, skipping of disabled items, and whether a selection made by -124
 * gives focus.
 */
public final class ListMenu extends MenuList {

	private static final byte FLAG_HANDLE_EVENTS = 1;
	private static final byte FLAG_WRAPPED = 1 << 1;
	private static final byte FLAG_DISPATCH_SELECTION = 1 << 2;
	/**
	 * -1 means nothing is selected.
	 */
	public int selected = -1;
	public int lastSelected = -1;

	public byte flags = (byte) FLAG_HANDLE_EVENTS;

	public static ToggleControl getItem(int index, ListMenu list) {
		return (ToggleControl) itemAt(index, list);
	}

	public final void refresh() {
		if(startBar != null) {
			if((flags & FLAG_WRAPPED) == 0) {
				final int selected = this.selected;
				final int lastIndex = count - 1;

				int firstEnabled = -1;
				int lastEnabled = -1;
				int i = 0;
				while(i < count) {
					if(firstEnabled == -1 && ((ToggleControl) items[i]).enabled) {
						firstEnabled = i;
					}
					if(lastEnabled == -1 && ((ToggleControl) items[lastIndex - i]).enabled) {
						lastEnabled = lastIndex - i;
					}
					// The OR of two indexes stays -1 while either is still -1, so the scan from
					// both ends stops once both are found.
					if((firstEnabled | lastEnabled) != -1) break;
					i++;
				}

				// The start bar is enabled while an enabled item lies after the selection, and the
				// end bar while one lies before it.
				ToggleControl.setEnabled(selected < lastEnabled, startBar);
				ToggleControl.setEnabled(selected > firstEnabled, endBar);
			}
			else {
				ToggleControl.setEnabled(true, startBar);
				ToggleControl.setEnabled(true, endBar);
			}
		}
	}

	public final void moveSelection(int step, boolean apply) {
		int index = selected;

		final int count = this.count;

		final boolean wrap = (flags & FLAG_WRAPPED) != 0;
		final boolean skipDisabled = (flags & FLAG_HANDLE_EVENTS) != 0;
		int unwrapped;

		do {
			index += step;
			unwrapped = index;
			if(index < 0) {
				index = count - 1;
			}
			if(index >= count) {
				index = 0;
			}

			if(wrap) {
				// Wrapping stops after a full circle back to the starting index.
				if(index == selected) break;
			}
			else if(index != unwrapped) {
				// Without wrapping, the last in-range index is kept, or the old selection if that
				// index is disabled; e.g. with count 5, selected 3, item 4 disabled and step 1,
				// the loop ends on 3.
				index = unwrapped - step;
				if(skipDisabled && !((ToggleControl) items[index]).enabled) {
					index = selected;
				}
				break;
			}
		} while(skipDisabled && !((ToggleControl) items[index]).enabled);

		if(!apply) {
			selected = index;
		}
		else {
			// Puts back the previous selection so that setSelection unhighlights the item that is
			// actually highlighted.
			if(lastSelected != selected) {
				selected = lastSelected;
			}
			setSelection(index, true, true, false, this);
		}
	}

	public final void moveSelection(int step) {
		moveSelection(step, true);
	}

	public final Widget self() {
		return selected == -1 ? this : itemAt(selected, this).self();
	}

	/**
	 * Selects the first item whose mode matches the value. Disabled items count only when event
	 * handling is off.
	 */
	public final boolean acceptsEvent(int event, int value) {
		boolean skipDisabled = (flags & FLAG_HANDLE_EVENTS) != 0;

		for(int i = 0; i < count; i++) {
			final ToggleControl item = (ToggleControl) items[i];
			if(item.enabled || !skipDisabled) {
				if(value == item.mode) {
					setSelection(i, true, true, true, this);
					ToggleControl.setSelected(event != -121, item);
					return true;
				}
			}
		}
		return false;
	}

	public final boolean handleFallback(Widget source, int event, int value) {
		if(-124 == event) {
			for(int i = 0; i < count; i++) {
				if(isDescendantOf(source, getItem(i, this))) {
					// Focus is given only when FLAG_DISPATCH_SELECTION is set; the event still
					// goes to super afterwards.
					setSelection(i, (flags & FLAG_DISPATCH_SELECTION) != 0, false, true, this);
					Widget.dispatchEvent(this, -111, value, this);
					break;
				}
			}
		}
		return super.handleFallback(source, event, value);
	}

	public ListMenu() {
		super();
		this.vertical = false;
	}

	public static void setSelection(int index, boolean dispatchEvent, boolean movesInitiated, boolean withAnimation, ListMenu menu) {
		final ToggleControl item;

		final int last = menu.selected;
		menu.selected = index;
		if(last >= 0 && last != index && last < menu.count) {
			ToggleControl.setHighlight(false, false, true, (ToggleControl) menu.items[last]);
		}
		item = (ToggleControl) menu.items[index];

		ChildContainer.snapAndMove(item, false, menu.owner);
		ToggleControl.setHighlight(true, movesInitiated, withAnimation, item);
		menu.refresh();
		if(dispatchEvent) item.takeFocus();
		menu.lastSelected = menu.selected;
	}

	public final void read(Bundle bundle) {
		super.read(bundle);
		// The start index comes before the flags byte in the stream; a negative index leaves
		// nothing selected.
		int startSelectedIndex = ResourceFile.readInt(bundle.stream);
		this.flags = ResourceFile.readByte(bundle.stream);

		if(startSelectedIndex >= 0) {
			setSelection(startSelectedIndex, false, false, true, this);
		}
	}
}
