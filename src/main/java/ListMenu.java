public final class ListMenu extends MenuList {

	private static final byte FLAG_HANDLE_EVENTS = 1;
	private static final byte FLAG_WRAPPED = 1 << 1;
	private static final byte FLAG_DISPATCH_SELECTION = 1 << 2;
	public int selected = -1;
	public int lastSelected = -1;

	public byte flags = (byte) FLAG_HANDLE_EVENTS;

	public static ToggleControl getItem(int index, ListMenu list) {
		return (ToggleControl) itemAt(index, list);
	}

	public final void refresh() {
		if(startBar != null) {
			// Without wrapping, the scroll bars are enabled only when enabled items lie beyond the
			// selection. The scan takes the first enabled item from each end.
			if(!((flags & FLAG_WRAPPED) != 0)) {
				final int selected = this.selected;
				final int startIdx = count - 1;

				int startPosition = -1;
				int endPosition = -1;
				int fidx = 0;
				while(fidx < count) {
					if(startPosition == -1 && ((ToggleControl) items[fidx]).enabled) {
						startPosition = fidx;
					}
					if(endPosition == -1 && ((ToggleControl) items[startIdx - fidx]).enabled) {
						endPosition = startIdx - fidx;
					}
					// With no enabled item the loop runs to count and both ends stay -1.
					if((startPosition | endPosition) != -1) break;
					fidx++;
				}

				ToggleControl.setEnabled(selected < endPosition, startBar);
				ToggleControl.setEnabled(selected > startPosition, endBar);
			}
			else {
				ToggleControl.setEnabled(true, startBar);
				ToggleControl.setEnabled(true, endBar);
			}
		}
	}

	/**
	 * Steps by step, skipping disabled items when events are handled. With wrapping it stops after
	 * a full circle. Without wrapping, hitting an edge keeps the last in-range index, or the old
	 * selection if that item is disabled.
	 */
	public final void moveSelection(int step, boolean allowLoopback) {
		int index = selected;

		final int count = this.count;

		final boolean cycle = (flags & FLAG_WRAPPED) != 0;
		final boolean dynamic = (flags & FLAG_HANDLE_EVENTS) != 0;
		int fallback;

		do {
			index += step;
			fallback = index;
			if(index < 0) {
				index = count - 1;
			}
			if(index >= count) {
				index = 0;
			}

			if(cycle) {
				if(index == selected) break;
			}
			else if(index != fallback) {
				index = fallback - step;
				if(dynamic && !((ToggleControl) items[index]).enabled) {
					index = selected;
				}
				break;
			}
		} while(dynamic && !((ToggleControl) items[index]).enabled);

		if(!allowLoopback) {
			selected = index;
		}
		else {
			// The selection is restored first so that setSelection can clear the old highlight.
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
	 * Selects the first item whose mode matches the source. Disabled items count only when event
	 * handling is off.
	 */
	public final boolean acceptsEvent(int type, int source) {
		boolean predict = (flags & FLAG_HANDLE_EVENTS) != 0;

		for(int iter = 0; iter < count; iter++) {
			final ToggleControl item = (ToggleControl) items[iter];
			if(item.enabled || !predict) {
				if(source == item.mode) {
					setSelection(iter, true, true, true, this);
					ToggleControl.setSelected(type != -121, item);
					return true;
				}
			}
		}
		return false;
	}

	public final boolean handleFallback(Widget ourLevel, int selfKey, int param) {
		if(-124 == selfKey) {
			for(int i2 = 0; i2 < count; i2++) {
				if(isDescendantOf(ourLevel, getItem(i2, this))) {
					setSelection(i2, (flags & FLAG_DISPATCH_SELECTION) != 0, false, true, this);
					Widget.dispatchEvent(this, -111, param, this);
					break;
				}
			}
		}
		return super.handleFallback(ourLevel, selfKey, param);
	}

	public ListMenu() {
		super();
		this.horizontal = false;
	}

	/**
	 * The previous highlight is cleared only when it was a valid, different index. The index must
	 * be in range.
	 */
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

	public final void read(Bundle i) {
		super.read(i);
		// A negative start index leaves the list with no selection.
		int startSelectedIndex = ResourceFile.readInt(i.stream);
		this.flags = ResourceFile.readByte(i.stream);

		if(startSelectedIndex >= 0) {
			setSelection(startSelectedIndex, false, false, true, this);
		}
	}
}
