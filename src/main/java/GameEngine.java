import javax.microedition.midlet.MIDlet;

public class GameEngine extends ChildContainer {

	public boolean active;
	public int lastKey;
	public byte mode;
	public short keyMap[] = new short[29];
	public FallbackNode display;
	public int elapsedTicks;
	public Widget currentScreen;
	public Group eventQueue;
	public int selectedKey = 0;
	public boolean soundOn;
	public short[] savedPos = new short[2];
	public boolean paused;

	public GameEngine() {
		this.active = true;
		this.mode = 0;
		this.eventQueue = new Group();

		hrcc.instance.engine = this;
		currentScreen = this;

		final short[] r = SoundHolder.player.bounds;
		setBounds(r[0], r[1], r[2], r[3], this);

		final hrcc instance = hrcc.instance;
		if(instance.controller == null) {
			instance.controller = new KeyMapInitializer();
		}
	}

	/**
	 * Walks up both parent chains together, toggling visible flags, until the nodes meet. snz
	 * gives the relative depth and its sign chooses which side climbs.
	 */
	public static void insertAfter(Widget n, Widget a, int snz) {
		if(n == a) return;
		int cnz = snz;
		Widget iar = null;
		if(snz <= 0) {
			setFocused(false, n);
			n = n.parent;
			cnz = snz + 1;
			if(n == a) setFocused(true, a);
		}
		if(snz >= 0) {
			iar = a;
			a = a.parent;
			cnz--;
		}
		insertAfter(n, a, cnz);
		if(iar != null) setFocused(true, iar);
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Keys 24 and 25 change the volume by 51 on press only. Key 0 is unhandled. A mapped key
	 * dispatches its mapped action, otherwise the raw key. Event -120 is a press, -119 is a press
	 * that did not change the screen, -121 is a release.
	 */
	public static boolean handleKeyAction(int key, boolean pushed, GameEngine ui) {
		if(key == 0) {
			return false;
		}
		if(key == 24) {
			if(!pushed) {
				PlayerState state = PlayerState.getInstance();
				PlayerState.setLevel((short) (state.level + 51), state);
			}
			return true;
		}
		else if(key == 25) {
			if(!pushed) {
				PlayerState state = PlayerState.getInstance();
				PlayerState.setLevel((short) (state.level - 51), state);
			}
			return true;
		}
		final short[] keyMap = ui.keyMap;
		int action = key;
		if(keyMap[key] != 0) action = keyMap[key];
		final int keytmp = ui.selectedKey;
		final Widget screen = ui.currentScreen;

		if(pushed) {
			if(keytmp == key) {
				ui.selectedKey = 0;
				dispatchEvent(screen, -121, action, screen);
			}
			else if(ui.active) {
				// A release of a different key first releases the held one.
				handleKeyAction(keytmp, true, ui);
			}
		}
		else if(keytmp != 0) {
			handleKeyAction(keytmp, true, ui);

			if(!ui.active) {
				handleKeyAction(key, false, ui);
			}
		}
		else {
			ui.selectedKey = key;

			// Integer.MAX_VALUE marks a press that has not been timed yet.
			ui.lastKey = Integer.MAX_VALUE;
			dispatchEvent(screen, -120, action, screen);

			if(ui.currentScreen == screen) dispatchEvent(screen, -119, action, screen);
		}

		return true;
	}

	/**
	 * The text "NULL" counts as absent, the same as an empty string.
	 */
	public static boolean isValidString(NullTermString value) {
		return StringUtils.shortStrlen(value.chars) > 0 &&
			   !NullTermString.contentEquals(StringUtils.toShortArray("NULL"), value);
	}

	public static NullTermString readAppProperty(NullTermString key) {
		final String name = StringUtils.decodeString(key, 0, StringUtils.shortStrlen(key.chars));
		// "NULL" is returned when there is no MIDlet or no such property.
		String value = "NULL";

		try {
			value = ((MIDlet) hrcc.instance).getAppProperty(name);
		} catch (NullPointerException err) {
			// no MIDlet available: the default stays
		}

		if(value == null) value = "NULL";
		return StringUtils.toShortArray(value);
	}

	public static void setKeyMapping(int key, int action, GameEngine me) {
		me.selectedKey = 0;
		me.keyMap[key] = (short) action;
	}

	public static void reset(GameEngine me) {
		// Releases any held key before stopping.
		handleKeyAction(me.selectedKey, true, me);

		final short[] sp = me.savedPos;
		final short[] pos = ShortArrays.of(me.width, me.height);
		sp[0] = pos[0];
		sp[1] = pos[1];
		me.onStop();
	}
}
