import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The gamelib the build makes, read back through SpriteCache, ResourceLoader and Bundle in the
 * booted MIDlet: the widget classes with the values their read methods took, a TextBlock's
 * wrapped lines and a decoded image.
 */
public class ResourceTest {
    /**
     * Boots the MIDlet, requests the sprite under the hrcc lock and polls up to 5 seconds for it
     * to finish loading. The test fails if it never loads.
     */
    static Bundle load(int spriteId) throws Exception {
        hrcc h = Driver.boot();
        SpriteSlot slot;
        synchronized (h) {
            slot = SpriteCache.getSprite(spriteId);
        }
        long end = System.currentTimeMillis() + 5000;
        while (!SpriteSlot.isLoaded(slot) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(SpriteSlot.isLoaded(slot));
        return slot.sprite;
    }

    @Test
    public void soundQuestionSceneHasItsWidgetsAndText() throws Exception {
        Bundle b = load(1343529);
        ChildContainer root = (ChildContainer) Bundle.getObject(0, b);
        assertEquals(176, root.width);
        assertEquals(220, root.height);
        assertTrue(Bundle.getObject(1, b) instanceof ToggleControl);
        ListMenu list = (ListMenu) Bundle.getObject(3, b);
        assertEquals(-48, ((ToggleControl) MenuList.itemAt(0, list)).state);
        assertEquals(-49, ((ToggleControl) MenuList.itemAt(1, list)).state);
        NullTermString q = (NullTermString) Bundle.getObject(9, b);
        assertEquals("Sound on?", Driver.str(q));
        // The font is an entry of the child bundle res 98.
        TextBlock label = (TextBlock) ChildContainer.childAt(0, (ToggleControl) MenuList.itemAt(0, list));
        // The label's font must be the very object held by the child bundle, not an equal copy.
        assertSame(Bundle.getObject(0, b.children[0]), label.font);
    }

    @Test
    public void textBlockWrapsAtLineBreaksAndWidth() throws Exception {
        Bundle b = load(819225);
        TextBlock t = (TextBlock) Bundle.getObject(5, b);
        short[] chars = t.text.chars;
        // n line breaks make n + 1 lines, so counting starts at 1. For example, "a\nb" gives 2.
        int breaks = 1;
        for (int i = 0; i < StringUtils.shortStrlen(chars); i++) {
            if (chars[i] == '\n') breaks++;
        }
        int lines;
        synchronized (hrcc.instance) {
            // At 160 pixels no line wraps, so the line count equals the break count. At 60,
            // wrapping must add lines.
            Widget.setSize((short) 160, (short) 132, t);
            lines = t.lineCount;
            assertEquals(breaks, lines);
            Widget.setSize((short) 60, (short) 132, t);
        }
        // The longer lines no longer fit in 60 pixels.
        assertTrue(t.lineCount > lines);
        // The first line end must be within the new 60 pixel width.
        assertTrue(t.lineEnds[0] <= 60);
    }

    @Test
    public void imageIsDecodedFromTheStrippedPng() throws Exception {
        Bundle b = load(98307);
        ImageItem image = (ImageItem) Bundle.getObject(0, b);
        // The decoded image is 8 by 8, and the item takes its width from the image.
        assertEquals(8, image.image.getWidth());
        assertEquals(8, image.image.getHeight());
        assertEquals(8, image.width);
    }
}
