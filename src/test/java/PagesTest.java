import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 13: help topics, rules pages and the info pages; each scrolls and goes back. */
public class PagesTest {
    static String str(NullTermString t) {
        return StringUtils.decodeString(t, 0, StringUtils.shortStrlen(t.chars));
    }

    static String text(TextBlock b) {
        return str(b.text);
    }

    @Before
    public void menu() throws Exception {
        OptionsTest.home();
    }

    @Test
    public void helpTopicsShowTheirTextWhichScrollsByWholeLines() throws Exception {
        OptionsTest.run(-19);
        assertTrue(Driver.waitScene(17, 10000));
        ListScreen help = (ListScreen) Driver.top();
        OptionsTest.press(4);
        assertEquals(1, help.model.selected);
        TextBlock block = (TextBlock) MenuList.itemAt(0, help.frame);
        assertSame(help.cells[1], block.text);
        assertTrue(text(block).startsWith("Get closer to 21"));
        // a text taller than the frame shows the whole lines that fit (DialogLayout), then scrolls
        ChildContainer box = help.frame.owner;
        int line = TextLayout.getLineHeight(block.font);
        assertTrue(block.height > box.height);
        assertTrue(box.height >= line && box.height % line == 0);
        OptionsTest.press(2);
        assertEquals(line, box.originY);
        OptionsTest.press(1);
        assertEquals(0, box.originY);
        OptionsTest.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void rulesPageLaysOutItsParagraphsAndScrolls() throws Exception {
        OptionsTest.run(24);
        assertTrue(Driver.waitScene(22, 10000));
        ResultLayer rules = (ResultLayer) Driver.top();
        MenuList list = rules.animation2;
        assertEquals("Blackjack rules", text(rules.parentNode));
        TextBlock first = (TextBlock) MenuList.itemAt(0, list);
        assertEquals(2, first.lineCount);
        assertTrue(text(first).startsWith("Beat the dealer"));
        TextBlock second = (TextBlock) MenuList.itemAt(1, list);
        assertEquals(first.height + 4, second.posY);
        for (int i = 0; i < list.count; i++) {
            TextBlock b = (TextBlock) MenuList.itemAt(i, list);
            assertEquals(b.lineCount * TextLayout.getLineHeight(b.font), b.height);
        }
        OptionsTest.press(2);
        assertEquals(11, list.owner.originY);
        OptionsTest.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void longDialogTextWithBarsBesideShowsWholeLines() throws Exception {
        OptionsTest.run(-21);
        assertTrue(Driver.waitScene(33, 10000));
        PositionedSprite exit = (PositionedSprite) Driver.top();
        synchronized (hrcc.instance) {
            MenuList frame = (MenuList) Bundle.getObject(6, exit.scene);
            NullTermString body = (NullTermString) Bundle.getObject(20, exit.scene);
            NullTermString text = new NullTermString(body);
            NullTermString.concat(body.chars, text);
            NullTermString.concat(body.chars, text);
            DialogLayout.layoutDialog(frame, text, false);
            TextBlock block = (TextBlock) MenuList.itemAt(0, frame);
            int line = TextLayout.getLineHeight(block.font);
            ChildContainer box = frame.owner;
            assertTrue(block.height > frame.height);
            assertEquals(frame.height / line * line, box.height);
            assertEquals(box.height - frame.startBar.height, frame.startBar.posY);
            assertTrue(frame.startBar.visible);
        }
        OptionsTest.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void infoPagesOpenAndGoBack() throws Exception {
        int[][] pages = {{9, 15}, {-20, 16}, {34, 21}, {22, 21}, {36, 25}, {49, 24}, {58, 23}};
        for (int[] p : pages) {
            OptionsTest.run(p[0]);
            assertTrue("code " + p[0], Driver.waitScene(p[1], 10000));
            assertTrue("code " + p[0], Driver.screen().contains("Back"));
            OptionsTest.press(27);
            assertTrue("code " + p[0], Driver.waitScene(12, 10000));
        }
    }
}
