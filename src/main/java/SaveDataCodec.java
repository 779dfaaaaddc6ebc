/**
 * Saves settings, statistics and session progress into three bit-buffer records of slot 0, and
 * reads them back. writeState and readState branch on a record id from 0 to 2, and each pair must
 * handle the same fields in the same order and widths. readState restores a record only when
 * buffer.flag is true and otherwise leaves the current values alone. All state is read from, and
 * written back to, the context of the store screen held by the engine.
 */
public final class SaveDataCodec {
    public SaveData[] slots;

    /**
     * One buffer for each record id. Each argument equals the bytes its record writes, if bytes,
     * shorts and ints take 1, 2 and 4: record 0 is 1+2+1+1+2+2+1+1+4+4+4 = 23, record 1 is 8 ints
     * plus 4 rounds of 5 ints, 32+80 = 112, and record 2 is 1+1+4+4+16+1+11 = 38.
     */
    private static BitBuffer[] createStreams(SaveDataCodec codec) {
        BitBuffer[] streams = new BitBuffer[3];
        streams[2] = new BitBuffer(38);
        streams[0] = new BitBuffer(23);
        streams[1] = new BitBuffer(112);
        return streams;
    }

    /**
     * Both slots share the prefix and differ only in the numbered part prepended to it.
     */
    public SaveDataCodec() {
        slots = new SaveData[2];
        NullTermString empty = new NullTermString();
        NullTermString prefix = new NullTermString(
            NullTermString.concatCopy(StringUtils.toShortArray("a").chars, empty));
        slots[0] = new SaveData(
            NullTermString.concatCopy(
                new NullTermString(1).chars,
                prefix),
            createStreams(this),
            3);
        slots[1] = new SaveData(
            NullTermString.concatCopy(
                new NullTermString(2).chars,
                prefix),
            createStreams(this),
            3);
    }

    /**
     * Writes only into slot 0. A record id outside 0 to 2 fetches its buffer but writes nothing.
     */
    public static void writeState(int recordId, SaveDataCodec codec) {
        BitBuffer buffer = SaveData.getRecord(recordId, codec.slots[0]);
        if (recordId == 0) {
            Platform platform = ((StoreScreen) hrcc.instance.engine).context.platform;
            InputController input = ((StoreScreen) hrcc.instance.engine).context.selector;
            boolean enabled = input.enabled;
            short channelId = ChannelState.toSavedId(input.channel.id);
            short mode = Platform.getMode();
            short focusIndex = ((StoreScreen) hrcc.instance.engine).context.codes.variant;
            byte preference = (byte) platform.flags;
            // Record 0 layout: enabled byte, saved channel id, zero fields (two bytes, two shorts,
            // a byte), the platform flag byte, then mode, variant and a zero as ints.
            BitBuffer.writeByte((byte) (enabled ? 1 : 0), buffer);
            BitBuffer.writeShort(channelId, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeShort((short) 0, buffer);
            BitBuffer.writeShort((short) 0, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeByte(preference, buffer);
            // mode and focusIndex are shorts widened to ints, and readState narrows them back.
            BitBuffer.writeInt(mode, buffer);
            BitBuffer.writeInt(focusIndex, buffer);
            BitBuffer.writeInt(0, buffer);
            BitBuffer.setFlag(true, buffer);
        } else if (recordId == 1) {
            StatsCollector stats = ((StoreScreen) hrcc.instance.engine).context.statsCollector;
            BitBuffer.writeInt(stats.lastIndex, buffer);
            BitBuffer.writeInt(stats.streak, buffer);
            BitBuffer.writeInt(stats.positiveTotal, buffer);
            BitBuffer.writeInt(stats.negativeTotal, buffer);
            BitBuffer.writeInt(stats.blackjackCount, buffer);
            BitBuffer.writeInt(stats.bustCount, buffer);
            BitBuffer.writeInt(stats.slotsJackpotCount, buffer);
            BitBuffer.writeInt(stats.pokerJackpotCount, buffer);
            // The four per-index arrays are interleaved by j rather than written array by array,
            // and readState uses the same order.
            for (int j = 0; j < 4; j++) {
                BitBuffer.writeInt(stats.sums[j], buffer);
                BitBuffer.writeInt(stats.biggestWins[j], buffer);
                BitBuffer.writeInt(stats.counts[j], buffer);
                BitBuffer.writeInt(stats.winCounts[j], buffer);
                BitBuffer.writeInt(stats.maxStreaks[j], buffer);
            }
            BitBuffer.setFlag(true, buffer);
        } else if (recordId == 2) {
            GameSession session = ((StoreScreen) hrcc.instance.engine).context.session;
            // Three sections, each closed by setFlag: inventory bits, tracker fields, then the
            // achievement values.
            BitBuffer.writeByte(session.inventory.bits, buffer);
            BitBuffer.setFlag(true, buffer);
            ScoreTracker tracker = session.stats;
            BitBuffer.writeByte((byte) tracker.tier, buffer);
            BitBuffer.writeInt(tracker.bonusCount, buffer);
            BitBuffer.writeInt(tracker.score, buffer);
            int[] counters = tracker.counters;
            for (int k = 0; k < 4; k++) {
                BitBuffer.writeInt(counters[k], buffer);
            }
            BitBuffer.writeByte((byte) tracker.lineCount, buffer);
            BitBuffer.setFlag(true, buffer);
            // Eleven achievement values are written from slot 10 down to 0, each narrowed to a
            // byte, and readState fills them in the same order.
            for (int slot = 10; slot >= 0; slot -= 1) {
                BitBuffer.writeByte(
                    (byte) session.achievements.slots[slot].value,
                    buffer);
            }
            BitBuffer.setFlag(true, buffer);
        }
    }

    /**
     * Reads the same fields in the order writeState wrote them. For record 0 it drops the channel
     * id and the zero fields.
     */
    public static void readState(int recordId, SaveDataCodec codec) {
        BitBuffer buffer = SaveData.getRecord(recordId, codec.slots[0]);
        if (recordId == 0) {
            Platform platform = ((StoreScreen) hrcc.instance.engine).context.platform;
            if (buffer.flag) {
                boolean enabled = BitBuffer.readByte(buffer) != 0;
                BitBuffer.readShort(buffer);
                BitBuffer.readByte(buffer);
                BitBuffer.readByte(buffer);
                BitBuffer.readShort(buffer);
                BitBuffer.readShort(buffer);
                BitBuffer.readByte(buffer);
                byte preference = BitBuffer.readByte(buffer);
                int mode = BitBuffer.readInt(buffer);
                int focusIndex = BitBuffer.readInt(buffer);
                BitBuffer.readInt(buffer);
                InputController.setEnabled(
                    enabled,
                    ((StoreScreen) hrcc.instance.engine).context.selector);
                platform.flags = preference;
                Platform.setMode((short) mode, platform);
                ((StoreScreen) hrcc.instance.engine).context.codes.variant = (short) focusIndex;
            }
        } else if (recordId == 1) {
            StatsCollector stats = ((StoreScreen) hrcc.instance.engine).context.statsCollector;
            if (buffer.flag) {
                stats.lastIndex = BitBuffer.readInt(buffer);
                stats.streak = BitBuffer.readInt(buffer);
                stats.positiveTotal = BitBuffer.readInt(buffer);
                stats.negativeTotal = BitBuffer.readInt(buffer);
                stats.blackjackCount = BitBuffer.readInt(buffer);
                stats.bustCount = BitBuffer.readInt(buffer);
                stats.slotsJackpotCount = BitBuffer.readInt(buffer);
                stats.pokerJackpotCount = BitBuffer.readInt(buffer);
                for (int j = 0; j < 4; j++) {
                    stats.sums[j] = BitBuffer.readInt(buffer);
                    stats.biggestWins[j] = BitBuffer.readInt(buffer);
                    stats.counts[j] = BitBuffer.readInt(buffer);
                    stats.winCounts[j] = BitBuffer.readInt(buffer);
                    stats.maxStreaks[j] = BitBuffer.readInt(buffer);
                }
            }
        } else if (recordId == 2) {
            GameSession session = ((StoreScreen) hrcc.instance.engine).context.session;
            if (buffer.flag) {
                // If the inner flag is false the inventory falls back to zero bits. A new BitSet8
                // replaces the old one either way.
                byte inventoryBits = 0;
                if (buffer.flag) {
                    inventoryBits = BitBuffer.readByte(buffer);
                }
                session.inventory = new BitSet8(inventoryBits);
                ScoreTracker tracker = session.stats;
                // If this flag is false the tracker keeps its values, but the achievement bytes
                // are still read.
                if (buffer.flag) {
                    tracker.tier = BitBuffer.readByte(buffer);
                    tracker.bonusCount = BitBuffer.readInt(buffer);
                    tracker.score = BitBuffer.readInt(buffer);
                    int[] counters = tracker.counters;
                    for (int k = 0; k < 4; k++) {
                        counters[k] = BitBuffer.readInt(buffer);
                    }
                    tracker.lineCount = BitBuffer.readByte(buffer);
                }
                for (int slot = 10; slot >= 0; slot -= 1) {
                    // Each slot gets a new Counter built from its byte.
                    session.achievements.slots[slot] = new Counter(BitBuffer.readByte(buffer));
                }
            }
        }
    }
}
