public final class SaveDataCodec {
    public SaveData[] slots;

    /**
     * Each slot gets three record buffers, indexed by record id 0 to 2; the order they are created
     * in does not matter.
     */
    private static BitBuffer[] createStreams(SaveDataCodec x) {
        BitBuffer[] c = new BitBuffer[3];
        c[2] = new BitBuffer(38);
        c[0] = new BitBuffer(23);
        c[1] = new BitBuffer(112);
        return c;
    }

    /**
     * Both slots share the prefix s and differ only in the numbered part prepended to it.
     */
    public SaveDataCodec() {
        slots = new SaveData[2];
        NullTermString v = new NullTermString();
        NullTermString s = new NullTermString(
            NullTermString.prepend(StringUtils.toShortArray("a").chars, v));
        slots[0] = new SaveData(
            NullTermString.prepend(
                new NullTermString(1).chars,
                s),
            createStreams(this),
            3);
        slots[1] = new SaveData(
            NullTermString.prepend(
                new NullTermString(2).chars,
                s),
            createStreams(this),
            3);
    }

    /**
     * Every record is written to slot 0. The field order here must match readState exactly,
     * including the zero placeholders.
     */
    public static void writeState(int i, SaveDataCodec x) {
        BitBuffer buffer = SaveData.getRecord(i, x.slots[0]);
        if (i == 0) {
            Platform p = ((StoreScreen) hrcc.instance.engine).menu.platform;
            InputController input = ((StoreScreen) hrcc.instance.engine).menu.selector;
            boolean enabled = input.enabled;
            // The channel id is written, but readState reads it back and discards it.
            short channelId = ChannelState.compute(input.channel.id);
            short mode = Platform.getMode();
            short focusIndex = ((StoreScreen) hrcc.instance.engine).menu.codes.variant;
            byte preference = (byte) p.flags;
            BitBuffer.writeByte((byte) (enabled ? 1 : 0), buffer);
            BitBuffer.writeShort(channelId, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeShort((short) 0, buffer);
            BitBuffer.writeShort((short) 0, buffer);
            BitBuffer.writeByte((byte) 0, buffer);
            BitBuffer.writeByte(preference, buffer);
            BitBuffer.writeInt((int) mode, buffer);
            BitBuffer.writeInt((int) focusIndex, buffer);
            BitBuffer.writeInt(0, buffer);
            // setFlag marks the record as holding data; readState skips a record whose flag is
            // unset.
            BitBuffer.setFlag(true, buffer);
        } else if (i == 1) {
            StatsCollector stats = ((StoreScreen) hrcc.instance.engine).menu.statsCollector;
            BitBuffer.writeInt(stats.lastIndex, buffer);
            BitBuffer.writeInt(stats.streak, buffer);
            BitBuffer.writeInt(stats.positiveTotal, buffer);
            BitBuffer.writeInt(stats.negativeTotal, buffer);
            BitBuffer.writeInt(stats.blackjackCount, buffer);
            BitBuffer.writeInt(stats.bustCount, buffer);
            BitBuffer.writeInt(stats.slotsJackpotCount, buffer);
            BitBuffer.writeInt(stats.pokerJackpotCount, buffer);
            for (int j = 0; j < 4; j++) {
                BitBuffer.writeInt(stats.sums[j], buffer);
                BitBuffer.writeInt(stats.biggestWins[j], buffer);
                BitBuffer.writeInt(stats.counts[j], buffer);
                BitBuffer.writeInt(stats.winCounts[j], buffer);
                BitBuffer.writeInt(stats.maxStreaks[j], buffer);
            }
            BitBuffer.setFlag(true, buffer);
        } else if (i == 2) {
            GameSession session = ((StoreScreen) hrcc.instance.engine).menu.session;
            BitBuffer.writeByte(session.inventory.bits, buffer);
            BitBuffer.setFlag(true, buffer);
            ScoreTracker t = session.stats;
            BitBuffer.writeByte((byte) t.tier, buffer);
            BitBuffer.writeInt(t.bonusCount, buffer);
            BitBuffer.writeInt(t.score, buffer);
            int[] c = t.counters;
            for (int k = 0; k < 4; k++) {
                BitBuffer.writeInt(c[k], buffer);
            }
            BitBuffer.writeByte((byte) t.lineCount, buffer);
            BitBuffer.setFlag(true, buffer);
            // The eleven map slots are stored from index 10 down to 0, and readState walks them in
            // the same order.
            int start = 10;
            for (int slot = start; slot >= 0; slot -= 1) {
                BitBuffer.writeByte(
                    (byte) session.map.slots[slot].value,
                    buffer);
            }
            BitBuffer.setFlag(true, buffer);
        }
    }

    public static void readState(int i, SaveDataCodec x) {
        BitBuffer buffer = SaveData.getRecord(i, x.slots[0]);
        if (i == 0) {
            Platform p = ((StoreScreen) hrcc.instance.engine).menu.platform;
            // A record with no flag keeps the current in-memory values untouched.
            if (buffer.flag) {
                boolean enabled = BitBuffer.readByte(buffer) != 0;
                // Placeholder fields are read only to advance past them so later fields line up.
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
                    ((StoreScreen) hrcc.instance.engine).menu.selector);
                p.flags = preference;
                Platform.setMode((short) mode, p);
                ((StoreScreen) hrcc.instance.engine).menu.codes.variant = (short) focusIndex;
            }
        } else if (i == 1) {
            StatsCollector stats = ((StoreScreen) hrcc.instance.engine).menu.statsCollector;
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
        } else if (i == 2) {
            GameSession session = ((StoreScreen) hrcc.instance.engine).menu.session;
            if (buffer.flag) {
                byte inventoryBits = 0;
                // The inner flag checks test the same buffer flag as the outer one, so inside this
                // block they are always true.
                if (buffer.flag) {
                    inventoryBits = BitBuffer.readByte(buffer);
                }
                // The inventory is replaced with a new object rather than updated in place.
                session.inventory = new BitSet8(inventoryBits);
                ScoreTracker t = session.stats;
                if (buffer.flag) {
                    t.tier = BitBuffer.readByte(buffer);
                    t.bonusCount = BitBuffer.readInt(buffer);
                    t.score = BitBuffer.readInt(buffer);
                    int[] c = t.counters;
                    for (int k = 0; k < 4; k++) {
                        c[k] = BitBuffer.readInt(buffer);
                    }
                    t.lineCount = BitBuffer.readByte(buffer);
                }
                int start = 10;
                for (int slot = start; slot >= 0; slot -= 1) {
                    session.map.slots[slot] = new Counter(BitBuffer.readByte(buffer));
                }
            }
        }
    }
}
