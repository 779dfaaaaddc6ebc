/*
 * Saves and restores a fixed set of BitBuffer records as one image in a MIDP record store, written
 * and read through RecordStoreStream. saveOrLoad is the single entry point. A save pass rewrites
 * the whole image with a bumped version when any record is dirty. A load pass first checks that
 * the store exists, then copies each record's flag and bytes back if the leading magic number
 * matches. Both passes size the stream with computeSize, so record capacities must stay the same
 * between save and load.
 */
import javax.microedition.rms.RecordStore;

// Persists an array of byte records in a single RecordStore.
public final class SaveData {
    // Layout: [int magic = 2,727,808] [int saveVersion] then per record [int flag] [bytes]
    public int saveVersion;                                   // incremented on each save
    public NullTermString storeKey;                                  // record store name
    public int count;                                    // number of entries in <code>records</code>
    public BitBuffer records[];                  // record buffers, sized at init time

    private static int computeSize(SaveData save) {
        // Example: two 16-byte records need 8 + 20 + 20 = 48 bytes.
        int total = 8;                                        // version + magic
        for(int i = 0; i < save.count; i++)
            total += 4 + save.records[i].capacity;            // per-record header + payload
        return total;
    }

    public static BitBuffer getRecord(int index, SaveData save) {
        // Rewinds the record so the caller starts at its first byte.
        BitBuffer record = save.records[index];
        record.position = 0;
        return record;
    }

    public static void clearRecords(SaveData save) {
        for(int i = 0; i < save.count; i++)
            BitBuffer.setFlag(false, save.records[i]);
    }

    // op != 0 saves changed records, op == 0 loads them if the store exists.
    public static boolean saveOrLoad(int op, SaveData save) {
        RecordStore store = null;
        boolean ok = true;
        if (op != 0) {
            // One dirty record is enough to rewrite every record, because the image is written
            // whole; with none dirty nothing is written.
            boolean dirty = false;
            for (int i = 0; i < save.count; i++) {
                if (save.records[i].dirty) {
                    dirty = true;
                    break;
                }
            }
            if (dirty) {
                int size = SaveData.computeSize(save);
                RecordStoreStream stream = new RecordStoreStream(save.storeKey, (byte) 1, size);
                RecordStoreStream.writeInt(2727808, stream);
                save.saveVersion = save.saveVersion + 1;
                RecordStoreStream.writeInt(save.saveVersion, stream);
                for (int i = 0; i < save.count; i++) {
                    BitBuffer record = save.records[i];
                    record.position = 0;
                    int flag = record.flag ? 1 : 0;
                    RecordStoreStream.writeInt(flag, stream);
                    RecordStoreStream.writeBytes(record.data, record.capacity, stream);
                    record.dirty = false;
                }
                RecordStoreStream.flush(stream);
            }
            return true;
        }

        NullTermString name = save.storeKey;
        try {
            // Opening with create set to false only tests that the store exists; a failure to open
            // or close skips the load and leaves the records as they were.
            store = RecordStore.openRecordStore(StringUtils.decodeString(name, 0, StringUtils.shortStrlen(name.chars)), false);
        } catch (Exception e) {
            ok = false;
        }
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
            ok = false;
        }

        if (ok) {
            int size = SaveData.computeSize(save);
            RecordStoreStream stream = new RecordStoreStream(save.storeKey, (byte) 0, size);
            // Flags are cleared before the magic check, so an image with a wrong header leaves
            // every flag false but keeps the record bytes.
            SaveData.clearRecords(save);
            boolean validSave = stream.valid;
            if (validSave && RecordStoreStream.readInt(stream) == 2727808) {
                save.saveVersion = RecordStoreStream.readInt(stream);
                for (int i = 0; i < save.count; i++) {
                    BitBuffer record = save.records[i];
                    record.position = 0;
                    int flag = RecordStoreStream.readInt(stream);
                    BitBuffer.setFlag(flag == 1, record);
                    // Copies capacity bytes straight out of the stream buffer, then moves the
                    // stream position past them.
                    System.arraycopy(stream.data, stream.position, record.data, 0, record.capacity);
                    stream.position += record.capacity;
                    record.dirty = false;
                }
            }
            RecordStoreStream.flush(stream);
        }
        // Both passes report true, even when nothing was loaded.
        return true;
    }

    public SaveData(NullTermString key, BitBuffer[] buffers, int count) {
        records = null;
        this.storeKey = new NullTermString(key);
        this.count = count;
        // count must not exceed buffers.length; the array is kept as given.
        records = buffers;
    }
}
