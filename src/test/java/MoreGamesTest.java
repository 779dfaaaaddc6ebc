import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 16: StoreScreen's start-up state 6 with and without the MG_ properties (set where
 * MicroEmulator's getAppProperty reads the JAD, as Program-more.jad would), and the page.
 */
public class MoreGamesTest {
    /**
     * Spaces around values test trimming, and NOPE is a product name with no entry.
     */
    static final String[][] PROPS = {
        {"MG_Impl", " WapStatic "},
        {"MG_PRODUCTS", "PROD2, NOPE ,PROD1"},
        {"MG_BUYURI_PROD1", "http://localhost:8080/buy/PROD1"},
        {"MG_CATURI_PROD1", "http://localhost:8080/catalog/PROD1"},
        {"MG_BUYURI_PROD2", "http://localhost:8080/buy/PROD2"},
        {"Browser-Launch-Enabled", "1"},
    };
    TextSplitter old;

    /** Runs start-up state 6 (then 8, which ends the start-up) on a fresh TextSplitter. */
    static TextSplitter state6() {
        synchronized (hrcc.instance) {
            GameContext2 m = Driver.menu();
            m.splitter = new TextSplitter();
            // 6 is on top and runs first, then 8 ends the start-up.
            Driver.startUp(8, 6);
            return m.splitter;
        }
    }

    static void properties(boolean set) throws Exception {
        for (String[] p : PROPS) {
            Driver.property(p[0], set ? p[1] : null);
        }
    }

    @Before
    public void keep() throws Exception {
        Driver.home();
        old = Driver.menu().splitter;
    }

    @After
    public void restore() throws Exception {
        properties(false);
        Driver.menu().splitter = old;
        // Clears the handed-over URL so the next test starts with none.
        hrcc.instance.launchUrl = null;
    }

    @Test
    public void withoutThePropertiesTheOfferIsOff() throws Exception {
        TextSplitter t = state6();
        assertEquals(0, t.mode);
        assertNull(t.filters);
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
        assertFalse(Driver.screen().contains("More games"));
        // a value that is none of static/wap/wapstatic is off too, whatever the products
        Driver.property("MG_Impl", "web");
        Driver.property("MG_PRODUCTS", "PROD1");
        assertEquals(0, state6().mode);
        // a known value with no product of res 2's list is off
        Driver.property("MG_Impl", "static");
        Driver.property("MG_PRODUCTS", "OTHER");
        assertEquals(0, state6().mode);
    }

    @Test
    public void withThePropertiesThePageListsTheProductsAndOpensTheLink() throws Exception {
        properties(true);
        TextSplitter t = state6();
        assertEquals(3, t.mode);
        assertEquals(3, t.itemCount);
        assertEquals("PROD2", Driver.str(t.filters[0]));
        assertEquals("NOPE", Driver.str(t.filters[1]));
        assertEquals("PROD1", Driver.str(t.filters[2]));
        // All three names are kept in order and trimmed, but only 2 are counted.
        assertEquals(2, t.filterCount);
        assertEquals("PROD1", Driver.str(t.items[0]));

        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
        assertTrue(Driver.screen().contains("More games"));
        Driver.run(-23);
        assertTrue(Driver.waitScene(27, 10000));
        BattleScene page = (BattleScene) Driver.top();
        // the products in MG_PRODUCTS order: PROD2 (buy, no catalogue: info), PROD1 (buy, catalogue)
        assertEquals(2, page.slotCount);
        assertEquals(2, page.model.count);
        assertEquals("PROD2", Driver.str(page.entries[0].nameA));
        assertTrue(Driver.screen().contains("Product 2"));
        // For PROD2 the actions are -28 and -24; for PROD1 the second is -29.
        assertEquals(-28, ListMenu.getItem(0, page.actionMenu).state);
        assertEquals(-24, ListMenu.getItem(1, page.actionMenu).state);
        // Game key 4 (right) moves to the second product.
        Driver.press(4);
        assertEquals(1, page.model.selected);
        assertTrue(Driver.screen().contains("Product 1"));
        assertEquals(-29, ListMenu.getItem(1, page.actionMenu).state);
        // choosing the product asks first (PositionedSprite 29), yes hands its URL to the host
        Driver.press(5);
        assertTrue(Driver.waitScene(29, 10000));
        // The chosen product's name is held in the splitter's buffer while the question is open.
        assertEquals("PROD1", Driver.str(Driver.menu().splitter.buffer));
        Driver.press(5);
        Thread.sleep(500);
        assertEquals("http://localhost:8080/buy/PROD1", hrcc.instance.launchUrl);
        // The URL has been handed over, so nothing is left pending.
        assertFalse(hrcc.instance.launchPending);
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }

    @Test
    public void downPicksTheSecondActionOfTheProduct() throws Exception {
        properties(true);
        state6();
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
        Driver.run(-23);
        assertTrue(Driver.waitScene(27, 10000));
        // PROD2 has no catalogue link: "More" opens the info page, Back returns
        Driver.press(2);
        Driver.press(5);
        assertTrue(Driver.waitScene(26, 10000));
        Driver.key("soft2");
        assertTrue(Driver.waitScene(27, 10000));
        // PROD1's "More" asks, yes hands its catalogue link to the host
        Driver.press(4);
        Driver.press(2);
        Driver.press(5);
        assertTrue(Driver.waitScene(29, 10000));
        Driver.press(5);
        Thread.sleep(500);
        assertEquals("http://localhost:8080/catalog/PROD1", hrcc.instance.launchUrl);
        Driver.run(-68);
        assertTrue(Driver.waitScene(12, 10000));
    }
}
