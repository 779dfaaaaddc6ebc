/*
 * Holds the engine root: it registers itself as hrcc.instance.engine, owns the event queue and
 * tracks one held key at a time. handleKeyAction turns raw keys into press and release events for
 * currentScreen through keyMap, and releases any held key before a new press. readAppProperty and
 * isValidString share the "NULL" sentinel for absent properties, and suspend releases the held key
 * and saves the size before onStop.
 */
import javax.microedition.midlet.MIDlet;

public class GameEngine extends ChildContainer {

	public boolean active;
	public int nextRepeat;
	public byte mode;
	/**
	 * Indexed by raw key, so keys run from 0 to 28; a 0 entry passes the raw key on unmapped.
	 */
	public short keyMap[] = new short[29];
	public FallbackNode display;
	public int elapsedTicks;
	public Widget currentScreen;
	public Group eventQueue;
	/**
	 * 0 means no key is held.
	 */
	public int heldKey = 0;
	public boolean soundOn;
	public short[] savedSize = new short[2];
	public boolean paused;

	public GameEngine() {
		this.active = true;
		this.mode = 0;
		this.eventQueue = new Group();

		hrcc.instance.engine = this;
		currentScreen = this;

		final short[] bounds = SoundHolder.paintBuffer.bounds;
		setBounds(bounds[0], bounds[1], bounds[2], bounds[3], this);

		final hrcc host = hrcc.instance;
		if(host.controller == null) {
			host.controller = new KeyMapInitializer();
		}
	}

	/**
	 * Walks up both parent chains together, toggling visible flags, until the nodes meet.
	 * depthDiff gives the relative depth and its sign chooses which side climbs.
	 */
	public static void updateVisibleFlags(Widget oldNode, Widget newNode, int depthDiff) {
		if(oldNode == newNode) return;
		int nextDiff = depthDiff;
		Widget climbed = null;
		// A depthDiff at or below 0 unfocuses the old side and climbs it, and one at or above 0
		// climbs the new side, so 0 climbs both. The new-side nodes that were climbed are focused
		// as the recursion unwinds, the one nearest the meeting point first.
		if(depthDiff <= 0) {
			setFocused(false, oldNode);
			oldNode = oldNode.parent;
			nextDiff = depthDiff + 1;
			if(oldNode == newNode) setFocused(true, newNode);
		}
		if(depthDiff >= 0) {
			climbed = newNode;
			newNode = newNode.parent;
			nextDiff--;
		}
		updateVisibleFlags(oldNode, newNode, nextDiff);
		if(climbed != null) setFocused(true, climbed);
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
	public static boolean handleKeyAction(int key, boolean released, GameEngine engine) {
		if(key == 0) {
			return false;
		}
		if(key == 24) {
			if(!released) {
				PlayerState state = PlayerState.getInstance();
				PlayerState.setLevel((short) (state.level + 51), state);
			}
			return true;
		}
		else if(key == 25) {
			if(!released) {
				PlayerState state = PlayerState.getInstance();
				PlayerState.setLevel((short) (state.level - 51), state);
			}
			return true;
		}
		final short[] keyMap = engine.keyMap;
		int action = key;
		if(keyMap[key] != 0) action = keyMap[key];
		final int heldKey = engine.heldKey;
		final Widget screen = engine.currentScreen;

		if(released) {
			if(heldKey == key) {
				engine.heldKey = 0;
				dispatchEvent(screen, -121, action, screen);
			}
			else if(engine.active) {
				// Releasing a key that is not held releases the held one instead, but only while
				// the engine is active; with no held key the recursive call ends at the key 0
				// check.
				handleKeyAction(heldKey, true, engine);
			}
		}
		else if(heldKey != 0) {
			handleKeyAction(heldKey, true, engine);

			// While the engine is active, the new key is dropped once the held one is released;
			// otherwise it is pressed again with heldKey now 0.
			if(!engine.active) {
				handleKeyAction(key, false, engine);
			}
		}
		else {
			engine.heldKey = key;

			engine.nextRepeat = Integer.MAX_VALUE;
			dispatchEvent(screen, -120, action, screen);

			if(engine.currentScreen == screen) dispatchEvent(screen, -119, action, screen);
		}

		return true;
	}

	public static boolean isValidString(NullTermString value) {
		return StringUtils.shortStrlen(value.chars) > 0 &&
			   !NullTermString.contentEquals(StringUtils.toShortArray("NULL"), value);
	}

	public static NullTermString readAppProperty(NullTermString key) {
		final String name = StringUtils.decodeString(key, 0, StringUtils.shortStrlen(key.chars));
		String value = "NULL";

		try {
			value = ((MIDlet) hrcc.instance).getAppProperty(name);
		} catch (NullPointerException err) {
			// no MIDlet available: the default stays
		}

		// Absent properties become "NULL", which isValidString rejects.
		if(value == null) value = "NULL";
		return StringUtils.toShortArray(value);
	}

	public static void setKeyMapping(int key, int action, GameEngine engine) {
		// Clears the held key without dispatching its release.
		engine.heldKey = 0;
		engine.keyMap[key] = (short) action;
	}

	public static void suspend(GameEngine engine) {
		handleKeyAction(engine.heldKey, true, engine);

		final short[] saved = engine.savedSize;
		final short[] size = ShortArrays.of(engine.width, engine.height);
		saved[0] = size[0];
		saved[1] = size[1];
		engine.onStop();
	}
}
