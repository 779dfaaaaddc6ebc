/**
 * Drives startup and shutdown for the engine. update runs processState, which reads the top of the
 * context's IntStack and handles states 2 and 4 through 8. These steps wait for a sprite, keep the
 * newer save, apply a locale, read app properties to set the splitter mode and dispatch router
 * commands. Each step pops the stack when done, and later steps are tested against the value pop
 * returns, so several can finish in one call, while the sprite waits stop the chain. saveAndQuit
 * saves, pauses once and shuts the instance down.
 */
public final class StoreScreen extends GameEngine {
    public GameContext2 context;

    public StoreScreen() {
        int now = (int) System.currentTimeMillis();
        hrcc.instance.startTime = now;

        this.context = new GameContext2();
        hrcc.instance.engine.eventQueue.add(this);

        short mode = Platform.getMode();
        // Modes 28, 29 and 31 each construct an IntroScreen; any other mode creates none.
        if (28 == mode) {
            new IntroScreen();
        } else if (29 == mode) {
            new IntroScreen();
        } else if (31 == mode) {
            new IntroScreen();
        }
    }


    public final void update(int time, int delta) {
        processState(time, delta);
    }

    public final void processState(int time, int delta) {

        IntStack stack = this.context.stack;
        // Only the top state is read. State 2 pops without updating state, so the next state waits
        // for the following call.
        int state = stack.items[stack.top];

        if (state == 2) {

            // Wait for the menu sprite
            SelectionHandler selection = ((StoreScreen)
                    hrcc.instance.engine).context.selection;

            // stack.requested makes sure the sprite is requested once per waiting state.
            if (!stack.requested) {
                selection.target = SpriteCache
                        .getSprite(0);
                stack.requested = true;
            }

            SpriteSlot result = selection.target;
            if (result != null) {
                if (SpriteSlot.isLoaded(result)) {
                    SelectionHandler.showEntry(true, selection);
                    IntStack.pop(stack);
                }
            }
        } else if (state == 4) {

            SaveDataCodec codec = ((StoreScreen) hrcc.instance.engine).
                    context.saveCodec;

            // Both slots are passed through saveOrLoad with mode 0 before their saveVersion fields
            // are compared.
            SaveData.saveOrLoad(0, codec.slots[0]);
            SaveData.saveOrLoad(0, codec.slots[1]);

            // Keep the newer of the two save slots
            SaveData first = codec.slots[0];
            SaveData second = codec.slots[1];
            // Ties keep slot 0. Either way the kept save ends up in slot 0 and slot 1 is emptied,
            // and copyTo copies the dropped slot's storeKey into the kept one.
            if (second.saveVersion > first.saveVersion) {
                NullTermString.copyTo(first.storeKey, second.storeKey);
                codec.slots[0] = second;
                codec.slots[1] = null;
            } else {
                NullTermString.copyTo(second.storeKey, first.storeKey);
                codec.slots[1] = null;
            }

            SaveDataCodec.readState(0, codec);
            SaveDataCodec.readState(1, codec);
            state = IntStack.pop(stack);
        }

        if (state == 5) {

            short locale = ((StoreScreen)
                    hrcc.instance.engine).context.codes.variant;

            if (locale == 2) {
                locale = LocaleDetector.detectLocale();
            }

            Platform platform = ((StoreScreen)
                    hrcc.instance.engine).context.platform;

            // Variant 2 asks for detection. If the result is still 2, is 1, or equals the current
            // mode, the mode is left unchanged.
            if (locale == 2 || locale == 1 ||
                    locale == Platform.getMode()) {
            } else {
                Platform.setMode(locale, platform);
            }

            state = IntStack.pop(stack);
        }

        if (state == 6) {

            TextSplitter
                    handler = ((StoreScreen)
                    hrcc.instance.engine).context.splitter;

            if (!stack.requested) {
                // This reuses the same requested flag as state 2.
                handler.status = SpriteCache
                        .getSprite(65538);
                stack.requested = true;
            }

            SpriteSlot result = handler.status;
            if (result != null) {
                if (SpriteSlot.isLoaded(result)) {

                    BrowserLabels labels = new BrowserLabels();

                    NullTermString impl = new NullTermString(
                            GameEngine.readAppProperty
                                    (StringUtils.toShortArray("MG_Impl")));
                    new NullTermString(GameEngine.readAppProperty
                            (StringUtils.toShortArray("MG_Impl")));

                    // Trim whitespace on both ends
                    int length =
                            StringUtils.shortStrlen(impl.chars);
                    int start = 0;

                    // Space, tab, newline and carriage return are trimmed. An all-whitespace value
                    // ends with start at length and becomes empty, while an empty value is left as
                    // it is.
                    int end = length - 1;
                    for (; start < length; start++) {
                        short ch = impl.chars[start];
                        if (ch != 0x20 && ch != 0x9 && ch != 0xa && ch != 0xd) {
                            break;
                        }
                    }
                    for (; end > start; end--) {
                        short ch = impl.chars[end];
                        if (ch != 0x20 && ch != 0x9 && ch != 0xa && ch != 0xd) {
                            break;
                        }
                    }
                    if ((((((start > 0)) ||
                            ((end < (length - 1)))))
                    ))

                        NullTermString.copyTo(NullTermString.substring(start, (
                                        (end - start) + 1), impl),
                                impl);
                    // impl is lowercased before it is compared with the BrowserLabels texts, and
                    // an unknown value gives mode 0.
                    NullTermString.toLowerCase(impl);

                    int type;
                    if (NullTermString.contentEquals(labels.nullLabel, impl)) {
                        type = 0;
                    } else if (NullTermString.contentEquals(labels.staticLabel, impl)) {
                        type = 1;
                    } else if (NullTermString.contentEquals(labels.wapLabel, impl)) {
                        type = 2;
                    } else if (NullTermString.contentEquals(labels.wapStaticLabel, impl)) {
                        type = 3;
                    } else {
                        type = 0;
                    }

                    handler.mode = type;
                    if (handler.mode != 0) {

                        boolean matched = false;

                        // The MG_PRODUCTS list is split at commas only while filters is null, with
                        // its size kept in itemCount. If the property is not a valid string,
                        // filters stays null and itemCount is 0, which forces mode 0 below.
                        if (handler.filters == null) {
                            int count = 0;

                            NullTermString products = new NullTermString(
                                    GameEngine.readAppProperty(StringUtils.toShortArray("MG_PRODUCTS")));
                            if (GameEngine.isValidString(products)) {
                                NullTermString separator = new NullTermString(StringUtils.toShortArray(","));
                                PatternSearcher searcher = new PatternSearcher(products, separator);

                                count = PatternSearcher.countMatches(searcher);
                                handler.filters = TextSplitter
                                        .splitItems(searcher, count, handler);
                            }
                            handler.itemCount = count;
                        }
                        if (handler.items == null) {

                            // The bundle's object 0 is split at commas into items, with the count
                            // kept in filterCount.
                            NullTermString list = (NullTermString) Bundle.getObject(0,
                                    handler.status.sprite);
                            NullTermString separator = new NullTermString(StringUtils.toShortArray(","));
                            PatternSearcher searcher = new PatternSearcher(list, separator);

                            handler.filterCount = PatternSearcher.countMatches(searcher);
                            handler.items = TextSplitter
                                    .splitItems(searcher, handler.filterCount, handler);
                        }

                        // The mode stays only if a listed item matches a configured product
                        if (handler.itemCount > 0) {
                            // Any item equal to any filter keeps the mode; the labelled break
                            // stops both loops at the first match.
                            search:
                            for (int itemIndex = 0; itemIndex < handler.filterCount; itemIndex++) {
                                NullTermString item = handler.items[itemIndex];
                                for (int filterIndex = 0; filterIndex < handler.itemCount; filterIndex++) {
                                    if (NullTermString.contentEquals(
                                            handler.filters[filterIndex], item)) {
                                        matched = true;
                                        break search;
                                    }
                                }
                            }
                        }

                        if (!(matched)) {
                            handler.mode = 0;
                        }
                    }

                    state = IntStack.pop(stack);
                }
            }
        }

        if (state == 7) {

            ((StoreScreen) hrcc.instance.engine).context.router.dispatch(-69);

            state = IntStack.pop(stack);
        }

        if (state == 8) {

            // State 8 is final: once the stack is null, processState must not be called again.
            hrcc.instance.engine.eventQueue.remove(this);
            this.context.stack = null;
        }
    }

    public static void saveAndQuit(StoreScreen screen) {

        // onStart dispatches command -64 and saves slot 0 before the pause and shutdown.
        screen.redraw();

        screen.onStart();

        GameEngine engine = hrcc.instance.engine;

        // The paused flag makes the -115 event reach the display only once, even if saveAndQuit
        // runs twice.
        if (!engine.paused) {

            final FallbackNode display = engine.display;

            if (display != null) {
                Widget.dispatchEvent(display, -115, -1, display);
            }

            engine.paused = true;
        }

        hrcc.shutdown(hrcc.instance);
    }

    public final boolean handleEvent(Widget source, int
            command, int value) {

        // Command -109 is the only one handled; all others return false.
        if (-109 == command) {

            saveAndQuit(this);
            return true;
        }

        return false;
    }

    public final void onStart() {

        this.context.router.dispatch(-64);
        SaveData.saveOrLoad(1, ((StoreScreen) hrcc.instance.engine).context.saveCodec.slots[0]);
    }


    public final void onStop() {

        this.context.router.dispatch(-65);

    }

}
