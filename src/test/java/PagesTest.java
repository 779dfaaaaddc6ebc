/*
 * Drives the running app through Driver to open the help topics, the rules pages and the info
 * pages by their run codes, checking that text is laid out in whole lines and scrolls by key
 * presses. Each test starts from Driver.home() and ends by pressing 27, which must lead back to
 * scene 12 within ten seconds. Layout is checked by reading the widgets: TextBlock heights, line
 * heights from TextLayout and the scrolled ChildContainer's originY.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Issue 13: help topics, rules pages and the info pages; each scrolls and goes back. */
public class PagesTest {
    @Before
    public void menu() throws Exception {
        // Every test starts from the same place, so the run codes and scene numbers below hold
        // whatever the previous test left open.
        Driver.home();
    }

    @Test
    public void helpTopicsShowTheirTextWhichScrollsByWholeLines() throws Exception {
        Driver.run(-19);
        assertTrue(Driver.waitScene(17, 10000));
        ListScreen help = (ListScreen) Driver.top();
        Driver.press(4);
        // Pressing 4 once moves the help list's selection from the first topic to the second.
        assertEquals(1, help.model.selected);
        TextBlock block = (TextBlock) MenuList.itemAt(0, help.frame);
        // The frame's block shows the selected topic's cell itself, the same object as
        // help.cells[1].
        assertSame(help.cells[1], block.text);
        assertTrue(Driver.text(block).startsWith("Get closer to 21"));
        // a text taller than the frame shows the whole lines that fit (DialogLayout), then scrolls
        ChildContainer box = help.frame.owner;
        int line = TextLayout.getLineHeight(block.font);
        assertTrue(block.height > box.height);
        // The visible box is cut to a whole number of lines: at least one, and a multiple of the
        // line height.
        assertTrue(box.height >= line && box.height % line == 0);
        Driver.press(2);
        // One press of 2 scrolls by exactly one line, and one press of 1 scrolls back to the top.
        assertEquals(line, box.originY);
        Driver.press(1);
        assertEquals(0, box.originY);
        Driver.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void rulesPageLaysOutItsParagraphsAndScrolls() throws Exception {
        Driver.run(24);
        assertTrue(Driver.waitScene(22, 10000));
        ResultLayer rules = (ResultLayer) Driver.top();
        MenuList list = rules.menuList;
        assertEquals("Blackjack rules", Driver.text(rules.parentNode));
        TextBlock first = (TextBlock) MenuList.itemAt(0, list);
        // The first paragraph wraps to two lines.
        assertEquals(2, first.lineCount);
        assertTrue(Driver.text(first).startsWith("Beat the dealer"));
        TextBlock second = (TextBlock) MenuList.itemAt(1, list);
        // The second paragraph starts 4 pixels below the height of the first.
        assertEquals(first.height + 4, second.posY);
        for (int i = 0; i < list.count; i++) {
            TextBlock b = (TextBlock) MenuList.itemAt(i, list);
            // Each paragraph is exactly as tall as its lines, with no padding.
            assertEquals(b.lineCount * TextLayout.getLineHeight(b.font), b.height);
        }
        Driver.press(2);
        // One press of 2 moves the list's owner by 11 pixels.
        assertEquals(11, list.owner.originY);
        Driver.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void eachRulesPageScrolledToItsEndGoesBack() throws Exception {
        // Pairs of {run code, scene it opens}.
        int[][] pages = {{24, 22}, {36, 25}, {49, 24}, {58, 23}};
        for (int[] p : pages) {
            Driver.run(p[0]);
            assertTrue("code " + p[0], Driver.waitScene(p[1], 10000));
            ChildContainer box = ((ResultLayer) Driver.top()).menuList.owner;
            int last;
            // Presses 2 until originY stops changing, so the page rests at its end; going back
            // must still work from there.
            do {
                last = box.originY;
                Driver.press(2);
            } while (box.originY != last);
            Driver.press(27);
            assertTrue("code " + p[0], Driver.waitScene(12, 10000));
        }
    }

    @Test
    public void longDialogTextWithBarsBesideShowsWholeLines() throws Exception {
        Driver.run(-21);
        assertTrue(Driver.waitScene(33, 10000));
        PositionedSprite exit = (PositionedSprite) Driver.top();
        // The dialog's widgets are changed and checked while holding the hrcc.instance lock, so
        // the change and the checks happen in one step.
        synchronized (hrcc.instance) {
            MenuList frame = (MenuList) Bundle.getObject(6, exit.scene);
            NullTermString body = (NullTermString) Bundle.getObject(20, exit.scene);
            // The text starts from the dialog body and gets the body's chars appended twice, so it
            // is long enough to be taller than the frame.
            NullTermString text = new NullTermString(body);
            NullTermString.concat(body.chars, text);
            NullTermString.concat(body.chars, text);
            DialogLayout.layoutDialog(frame, text, false);
            TextBlock block = (TextBlock) MenuList.itemAt(0, frame);
            int line = TextLayout.getLineHeight(block.font);
            ChildContainer box = frame.owner;
            assertTrue(block.height > frame.height);
            // The box is the frame height rounded down to whole lines: a frame of 100 with lines
            // of 12 gives 96.
            assertEquals(frame.height / line * line, box.height);
            // The start bar sits at the bottom edge of the box and is shown.
            assertEquals(box.height - frame.startBar.height, frame.startBar.posY);
            assertTrue(frame.startBar.visible);
        }
        Driver.press(27);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void infoPagesOpenAndGoBack() throws Exception {
        // Pairs of {run code, scene it opens}; every one of these pages must show "Back".
        int[][] pages = {{9, 15}, {-20, 16}, {34, 21}, {22, 21}, {36, 25}, {49, 24}, {58, 23}};
        for (int[] p : pages) {
            Driver.run(p[0]);
            assertTrue("code " + p[0], Driver.waitScene(p[1], 10000));
            assertTrue("code " + p[0], Driver.screen().contains("Back"));
            Driver.press(27);
            assertTrue("code " + p[0], Driver.waitScene(12, 10000));
        }
    }
}
