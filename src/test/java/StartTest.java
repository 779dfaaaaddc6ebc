import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 7: from startApp through the language and sound questions, the splashes and the scrolling text to the main menu. */
public class StartTest {
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Driver.boot();
        // Allows 15 s to reach the language question and 20 s for the splashes and scrolling text.
        assertTrue(Driver.waitScene(8, 15000));
        assertTrue(Driver.screen().contains("Turkish"));
        Driver.key("fire");
        assertTrue(Driver.waitScene(7, 5000));
        assertTrue(Driver.screen().contains("Sound on?"));
        Driver.key("fire");
        assertTrue(Driver.waitScene(12, 20000));
        String menu = Driver.screen();
        assertTrue(menu, menu.contains(">Play") && menu.contains("Exit"));
        Driver.key("down");
        // The ">" marks the selected menu entry.
        assertTrue(Driver.screen().contains(">Statistics"));
    }
}
