/**
 * Base for screens that show a text board and an optional scroll panel, both looked up in the
 * sprite bundle during initialize by ids the subclass supplies. link writes the target's label
 * into the board and centres it in the board's parent. restart gives the panel this screen and the
 * target's index, or finishes at once when there is no panel. release leaves the event queue and
 * clears the board and panel before the base release runs.
 */
public abstract class BaseGameScreen extends ScreenTask {
	public ScrollBinding panel;
	public TextBlock board;

	public final boolean handleEvent(Widget widget, int event, int param) {
		boolean flag = false;
		// Only event 1 in stage 3 whose param equals the target's index completes the screen;
		// anything else goes to the base handler.
		if (stage == 3 && event == 1 && param == ((ScreenBase) target).index) {
			notifyComplete(this);
			flag = true;
		}
		if (!flag) {
			flag = super.handleEvent(widget, event, param);
		}
		return flag;
	}
	
	public void initialize() {
		super.initialize();
		Bundle bundle = spriteHandle.sprite;
		board = (TextBlock) Bundle.getObject(getBoardId(), bundle);
		int panelId = getPanelId();
		if (panelId >= 0) {
			Group panelGroup = (Group) Bundle.getObject(panelId,
					bundle);
			// A panel is built only when getPanelId returns 0 or more; otherwise panel stays null.
			panel = new ScrollBinding(panelGroup, getPanelDuration());
		}
	}

	public final void link() {
		super.link();
		ScreenBase screenBase = (ScreenBase) target;
		Widget widget = board.parent;
		TextBlock.setText(new NullTermString(((BaseComponent) screenBase).label),
				board);
		Widget.centerIn((short) 0, (short) 0, widget.width, widget.height, board);
	}

	public final void restart() {
		super.restart();
		if (panel != null) {
			ActiveSlot behavior = panel;
			behavior.owner = this;
			behavior.slotIndex = ((ScreenBase) target).index;
			ScrollBinding.resetOffset(-1, panel);
		} else {
			notifyComplete(this);
		}
	}

	public final void release() {
		hrcc.instance.engine.eventQueue.remove(this);
		board = null;
		if (panel != null) {
			ScrollBinding.clearBinding(panel);
			panel = null;
		}
		super.release();
	}

	public abstract int getPanelId();
	public abstract int getBoardId();
	public abstract int getPanelDuration();

	public static void notifyComplete(BaseGameScreen baseGameScreen) {
		ScreenBase.finish(70, (BaseComponent) ((ScreenBase) baseGameScreen.target));
	}

	public boolean usesOverlay() {
		return false;
	}

	public int getOverlayLayoutId() {
		return -1;
	}

	public BaseGameScreen(int spriteId, EventHandler eventhandler, ChildContainer container) {
		super(spriteId, eventhandler, container);
	}
}
