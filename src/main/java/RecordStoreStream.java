/*
 * Buffers one record-store record in memory behind a four-byte big-endian checksum header. Mode 0
 * loads the stored record and sets valid only when the header equals the checksum of the rest;
 * modes 1 and 2 start an empty buffer for writing. writeBytes and writeInt advance position and
 * extend length, and for those modes flush stamps the checksum into the header and stores the
 * buffer before releasing data and name.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreStream extends BaseStream {
	public byte mode;
	public int length;
	public int capacity;
	public int position;
	public int recordSize;
	public NullTermString name;
	public byte data[];
	public boolean valid;
	public byte[] intBuf = new byte[4];

	public static void flush(RecordStoreStream stream) {
		if (stream.mode != 0) {
			// Covers length minus 4 bytes after the header; resetting position to 0 makes writeInt
			// land in the header without extending length.
			int checksum = Checksum.compute(stream.data, 4, stream.length - 4);
			stream.position = 0;
			writeInt(checksum, stream);
			RecordStoreIO.accessRecord(stream.name, stream.data, stream.length,
					true);
		}
		stream.data = null;
		stream.name = null;
	}

	private RecordStoreStream(NullTermString name, byte mode, int size, boolean validate) {
		this.mode = mode;
		this.recordSize = -1;
		this.name = new NullTermString(name);
		switch (this.mode) {
			case 0:
				if (this.recordSize < 0) {
					NullTermString storeName = this.name;
					int storedSize = 0;
					RecordStore store = null;

					try {
						store = RecordStore.openRecordStore(StringUtils.decodeString(storeName, 0,
								StringUtils.shortStrlen(storeName.chars)), true);
						// Probes the size of the record whose id is one below getNextRecordID; any
						// failure leaves storedSize 0, and the store is closed either way.
						storedSize = store.getRecordSize(store.getNextRecordID() - 1);
					} catch (Exception e) {
					}

					try {
						if (store != null) {
							store.closeRecordStore();
						}
					} catch (Exception e) {
					}

					if (storedSize > 0) {
						this.recordSize = storedSize;
					}
				}

				this.capacity = this.recordSize;
				if (this.capacity > 0) {
					this.data = new byte[this.capacity];
				}

				// A non-null data here only signals a positive stored size; the array that
				// accessRecord returns replaces it and sets capacity, recordSize and length.
				if (this.data != null) {
					this.data = RecordStoreIO.accessRecord(this.name,
							null, 0, false);
					int length;
					if (this.data == null) {
						length = -1;
					} else {
						this.capacity = this.data.length;
						this.recordSize = this.capacity;
						length = this.capacity;
						this.length = length;
						this.position = 4;
					}
					if (length != -1) {
						boolean checksumOk;
						// Four bytes or fewer cannot hold a header plus content, so such a record
						// is invalid.
						if (this.recordSize > 4) {
							int computed = Checksum.compute(this.data, 4, this.length - 4);
							// The stored checksum sits in the first four bytes
							this.position = 0;
							int stored = readInt(this);
							this.position = 4;
							checksumOk = computed == stored;
						} else {
							checksumOk = false;
						}

						this.valid = checksumOk;
						return;
					}
				}

				this.valid = false;
				return;
			case 1:
			case 2:
				// Reserves the header ahead of the payload: size 100 gives capacity 104, with
				// writing starting at offset 4.
				this.capacity = size + 4;
				this.data = new byte[this.capacity];
				this.recordSize = 4;
				this.position = 4;
				this.length = 4;
				this.valid = true;
				break;
			default:
				break;
		}

	}

	public RecordStoreStream(NullTermString name, byte mode, int size) {
		this(name, mode, size, true);
	}

	public static int writeBytes(byte[] bytes, int count,
			RecordStoreStream stream) {
		// data is not grown; writing past capacity throws from arraycopy.
		System.arraycopy(bytes, 0, stream.data, stream.position, count);
		stream.position += count;
		if (stream.position > stream.length) {
			stream.length = stream.position;
			stream.recordSize = stream.position;
		}

		return count;
	}

	/**
	 * Big-endian: 0x01020304 is stored as bytes 1, 2, 3, 4, and readInt reverses this.
	 */
	public static void writeInt(int value, RecordStoreStream stream) {
		byte[] buf = stream.intBuf;
		buf[0] = (byte) (255 & value >> 24);
		buf[1] = (byte) (255 & value >> 16);
		buf[2] = (byte) (255 & value >> 8);
		buf[3] = (byte) (255 & value);
		writeBytes(buf, 4, stream);
	}

	public static int readInt(RecordStoreStream stream) {
		byte[] data = stream.data;
		int position = stream.position;
		int value = (255 & data[position]) << 24 | (255 & data[position + 1]) << 16
				| (255 & data[position + 2]) << 8 | 255 & data[position + 3];
		stream.position += 4;
		return value;
	}
}
