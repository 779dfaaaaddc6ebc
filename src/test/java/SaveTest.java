/*
 * Checks that game state written through SaveDataCodec and SaveData survives a trip through
 * MicroEmulator's record stores. Each test first fills a new session and statistics with distinct
 * values, then saves them, then resets everything to defaults and loads again. One test checks
 * that a start-up keeps the newer of the two stores, and another that a record with a bad checksum
 * or a bad magic is ignored. The tests replace the menu's session, statistics and codec, so
 * @Before keeps the originals and @After puts them back. @After also resets the platform flags and
 * the input setting, so later tests see the normal app.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Issue 15: saves in MicroEmulator's record stores "a1"/"a2" through SaveDataCodec and SaveData. */
public class SaveTest {
    /**
     * The menu context whose session, statistics and codec the tests swap.
     */
    GameContext2 m;
    StatsCollector oldStats;
    GameSession oldSession;
    SaveDataCodec oldCodec;

    @Before
    public void fresh() throws Exception {
        Driver.home();
        m = Driver.menu();
        // The three references are read under the hrcc.instance lock, as every other access to the
        // menu context here is.
        synchronized (hrcc.instance) {
            oldStats = m.statsCollector;
            oldSession = m.session;
            oldCodec = m.saveCodec;
        }
    }

    @After
    public void restore() {
        synchronized (hrcc.instance) {
            m.statsCollector = oldStats;
            m.session = oldSession;
            m.saveCodec = oldCodec;
            // playAndSave sets the flags to 2 and turns input off, so both have to be undone here.
            m.platform.flags = 0;
            InputController.setEnabled(true, m.selector);
        }
    }

    /** Plays values into the session, statistics and settings, and saves them as -64 and a game's unload do. */
    void playAndSave(int score) {
        // Each value differs from a new user's default, so a load that fails shows up as a
        // mismatch.
        m.session = new GameSession();
        m.statsCollector = new StatsCollector();
        m.session.stats.score = score;
        m.session.stats.counters[2] = 25;
        m.session.inventory = BitSet8.withBit(4, m.session.inventory);
        m.session.achievements.slots[3] = new Counter(2);
        m.statsCollector.counts[1] = 7;
        m.statsCollector.sums[1] = -40;
        m.platform.flags = 2;
        InputController.setEnabled(false, m.selector);
        SaveDataCodec c = m.saveCodec;
        // All three states are written into the codec before slot 0 is saved; saveOrLoad(1, ...)
        // saves and must report success.
        SaveDataCodec.writeState(0, c);
        SaveDataCodec.writeState(1, c);
        SaveDataCodec.writeState(2, c);
        assertTrue(SaveData.saveOrLoad(1, c.slots[0]));
    }

    /** Starts over with the defaults of a new user, then loads slot 0 as state 4 and the splash do. */
    void defaultsThenLoad() {
        m.session = new GameSession();
        m.statsCollector = new StatsCollector();
        m.platform.flags = 0;
        InputController.setEnabled(true, m.selector);
        SaveDataCodec c = m.saveCodec;
        // saveOrLoad(0, ...) reads slot 0's store; the three readState calls then hand the loaded
        // data back to the session, statistics and settings.
        SaveData.saveOrLoad(0, c.slots[0]);
        for (int i = 0; i < 3; i++) {
            SaveDataCodec.readState(i, c);
        }
    }

    @Test
    public void savedStateComesBackFromTheRecordStore() throws Exception {
        synchronized (hrcc.instance) {
            SaveData slot = m.saveCodec.slots[0];
            int version = slot.saveVersion;
            playAndSave(12345);
            // Each save raises the slot's version by one.
            assertEquals(version + 1, slot.saveVersion);
            RecordStore rs = RecordStore.openRecordStore(Driver.str(slot.storeKey), false);
            assertEquals(1, rs.getNumRecords());
            // A save leaves one record of 197 bytes in the store.
            assertEquals(197, rs.getRecordSize(rs.getNextRecordID() - 1));
            rs.closeRecordStore();
            // The version is zeroed so that only the load can bring back version + 1.
            slot.saveVersion = 0;
            defaultsThenLoad();
            assertEquals(version + 1, slot.saveVersion);
            assertEquals(12345, GameSession.getScore(m.session));
            assertEquals(25, m.session.stats.counters[2]);
            assertTrue(BitSet8.hasBit(4, m.session.inventory));
            assertEquals(2, m.session.achievements.slots[3].value);
            // Slot 3 was set by playAndSave and comes back as 2; slot 4 was never set and stays 0.
            assertEquals(0, m.session.achievements.slots[4].value);
            assertEquals(7, m.statsCollector.counts[1]);
            assertEquals(-40, m.statsCollector.sums[1]);
            assertEquals(2, m.platform.flags);
            // Input was turned off before the save, and after the load Platform.isEnabled()
            // reports false.
            assertFalse(Platform.isEnabled());
        }
    }

    @Test
    public void startUpKeepsTheNewerStoreAndWritesTheOther() throws Exception {
        synchronized (hrcc.instance) {
            SaveDataCodec both = new SaveDataCodec();
            m.saveCodec = both;
            // Slot 0 gets a version one above the old codec's, so the store it writes is the newer
            // one.
            both.slots[0].saveVersion = oldCodec.slots[0].saveVersion + 1;
            playAndSave(777);
            SaveData written = both.slots[0];
            // a start-up: a new codec, then StoreScreen state 4 loads a1 and a2
            m.saveCodec = new SaveDataCodec();
            m.session = new GameSession();
            // The start-up keeps one slot, with the newer version, under the other store key: the
            // newer data was written to the other store.
            Driver.startUp(0, 8, 4);
            SaveData kept = m.saveCodec.slots[0];
            assertNull(m.saveCodec.slots[1]);
            assertEquals(written.saveVersion, kept.saveVersion);
            assertFalse(Driver.str(written.storeKey).equals(Driver.str(kept.storeKey)));
            assertEquals(2, m.platform.flags);
            SaveDataCodec.readState(2, m.saveCodec);
            assertEquals(777, GameSession.getScore(m.session));
        }
    }

    @Test
    public void brokenRecordIsIgnoredAndTheDefaultsStay() throws Exception {
        synchronized (hrcc.instance) {
            playAndSave(54321);
            SaveData slot = m.saveCodec.slots[0];
            // The valid record, kept so it can be broken and then put back.
            byte[] good = RecordStoreIO.accessRecord(slot.storeKey, null, 0, false);
            int defaultScore = GameSession.getScore(new GameSession());
            for (int k = 0; k < 2; k++) {
                byte[] bad = (byte[]) good.clone();
                if (k == 0) {
                    bad[150] ^= 1; // a payload byte: the checksum no longer matches
                } else {
                    bad[7] ^= 1; // the magic, under a checksum that matches
                    // The checksum covers bytes 4 to the end and is stored big-endian in bytes 0
                    // to 3, so only the changed magic can make the load fail.
                    int sum = Checksum.compute(bad, 4, bad.length - 4);
                    bad[0] = (byte) (sum >> 24);
                    bad[1] = (byte) (sum >> 16);
                    bad[2] = (byte) (sum >> 8);
                    bad[3] = (byte) sum;
                }
                RecordStoreIO.accessRecord(slot.storeKey, bad, -1, true);
                defaultsThenLoad();
                // Neither kind of broken record marks any of the three records as loaded, and
                // every value stays at its default.
                assertFalse(slot.records[0].flag || slot.records[1].flag || slot.records[2].flag);
                assertEquals(defaultScore, GameSession.getScore(m.session));
                assertEquals(0, m.statsCollector.counts[1]);
                assertEquals(0, m.platform.flags);
                assertTrue(Platform.isEnabled());
            }
            // The valid record is written back so the store is loadable again.
            RecordStoreIO.accessRecord(slot.storeKey, good, -1, true);
        }
    }
}
