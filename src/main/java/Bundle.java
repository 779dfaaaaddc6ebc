/**
 * One resource of the gamelib file: the entries of section table[id], loaded by load.
 *
 * Layout (big-endian; b = byte, s = short, i = int; gamelib header: see ResourceLoader):
 *   at table[id]:  s n; i offset[n] (of each entry, from table[id]); the n entries.
 *   entry:         b tag; the body of that tag.
 *   reference (readObject with byRef true): s r; -1 = null, r >= 0 = entry r of this bundle,
 *                  r <= -2 = entry (s e) of children[-2 - r], i.e. s r, s e.
 *                  The caller's tag is only the expected type; the entry carries its own.
 *   inline value (byRef false): the body of the caller's tag, with no tag byte.
 * Bodies by tag:
 *    1 NullTermString  s n; n UTF-16 units (no terminator)
 *    2 Integer         i value
 *    3 IntPool         i n; n ints (items; count = n)
 *   33 byte[]          i n; n bytes
 *   89 short[]         i n; n shorts
 *   37 SpriteAtlas     ref image (ImageItem); short[] frameTable (inline: i n; n shorts; 8 per frame)
 *    4 GlyphTable      short[] glyphs (inline); i pairCount; pairCount x (i key, i adjustment);
 *                      byte[] data (inline: [0] version, [1] line height)
 *    5 TextLayout      ref metrics (GlyphTable); ref atlas (SpriteAtlas; key kerning in .gl)
 *    6 TextBlock       TextBlock.read: Widget.readState; ref font; ref text; b alignment
 *  -21 ImageItem       ImageItem.decode
 *   68 ChildContainer  ChildContainer.read        97 ToggleControl   ToggleControl.read
 *    7 MenuList        MenuList.read               8 ListMenu        ListMenu.read
 *    9 FrameSprite     FrameSprite.load           10 SpriteLayer     SpriteLayer.load
 *   11 ColorRect       ColorRect.readColor        12 Group           Group.load
 *   13 PathInterpolator PathInterpolator.read (Motion.attach, then short[] inline)
 * An object entry is stored before its body is read, so references back to it resolve.
 */
public final class Bundle {
    public static boolean gcOnLoad;

    public ResourceFile stream;
    public int position;
    public ResourceLoader loader;
    public short id;
    public int count;
    public Bundle[] children;
    public int state;
    public Object data;

    /**
     * Ready only when this bundle is loaded (state 6) with entries, and each of its first count
     * children is ready too, checked recursively.
     */
    public static boolean isReady(Bundle bundle) {
        if (bundle.state != 6 || bundle.data == null) {
            return false;
        }
        for (int i = 0; i < bundle.count; i++) {
            if (!isReady(bundle.children[i])) {
                return false;
            }
        }
        return true;
    }

    public static void load(Bundle bundle) {
        ResourceFile file = bundle.loader.file;
        bundle.stream = file;
        // The file is shared by all bundles of the loader, so it is first placed at this bundle's
        // section.
        file.position = bundle.loader.table[bundle.id];
        // Entries already read through a reference from an earlier entry are kept; loadEntry reads
        // only the empty slots.
        Object[] entries = new Object[readShort(bundle)];
        bundle.data = entries;
        for (int i = 0; i < entries.length; i++) {
            loadEntry(i, bundle);
        }
        // State 6 is what isReady checks for.
        bundle.state = 6;
    }

    /**
     * High byte first; the low byte is masked so its sign does not spill into the high bits: bytes
     * 0x01, 0xFF give 511, and 0xFF, 0xFE give -2.
     */
    public static short readShort(Bundle bundle) {
        return (short) ((ResourceFile.readByte(bundle.stream) << 8) | (ResourceFile.readByte(bundle.stream) & 0xFF));
    }

    /**
     * Index -1 takes the next entry in order through position and advances it; other indexes leave
     * position alone. An entry not loaded yet comes back as null.
     */
    public static Object getObject(int index, Bundle bundle) {
        if (index == -1) {
            index = bundle.position++;
        }
        return ((Object[]) bundle.data)[index];
    }

    public static Object readObject(byte tag, boolean byRef, boolean unused, Bundle bundle) {
        if (!byRef) {
            return readBody(tag, -1, bundle);
        }
        short ref = readShort(bundle);
        if (ref == -1) {
            return null;
        }
        if (ref >= 0) {
            return loadEntry(ref, bundle);
        }
        // Reference into a child bundle: r = -2 selects children[0] and r = -3 selects
        // children[1]. That entry is taken as already loaded, never read here.
        return getObject(readShort(bundle), bundle.children[-2 - ref]);
    }

    // Returns entry index, reading it at its offset first if it is not loaded yet.
    private static Object loadEntry(int index, Bundle bundle) {
        Object[] entries = (Object[]) bundle.data;
        if (entries[index] == null) {
            ResourceFile file = bundle.stream;
            // The caller may be in the middle of a body, so its position is saved here and
            // restored after the nested read.
            int back = file.position;
            int base = bundle.loader.table[bundle.id];
            // The offset table follows the 2-byte count, so the offset of entry 3 is at base + 14.
            file.position = base + 2 + 4 * index;
            // Offsets are relative to the start of the section, not to the file.
            file.position = base + ResourceFile.readInt(file);
            entries[index] = readBody(ResourceFile.readByte(file), index, bundle);
            file.position = back;
        }
        return entries[index];
    }

    private static Object readBody(byte tag, int index, Bundle bundle) {
        ResourceFile file = bundle.stream;
        Object value;
        switch (tag) {
            case 1: {
                // One extra slot is left 0 as the terminator, since the file stores none.
                short[] chars = new short[readShort(bundle) + 1];
                for (int i = 0; i < chars.length - 1; i++) {
                    chars[i] = readShort(bundle);
                }
                return new NullTermString(chars);
            }
            case 2:
                return new Integer(ResourceFile.readInt(file));
            case 3: {
                IntPool pool = new IntPool();
                pool.count = ResourceFile.readInt(file);
                pool.items = new int[pool.count];
                for (int i = 0; i < pool.count; i++) {
                    pool.items[i] = ResourceFile.readInt(file);
                }
                return pool;
            }
            case 33: {
                byte[] bytes = new byte[ResourceFile.readInt(file)];
                ResourceFile.readFully(bytes, 0, bytes.length, file);
                return bytes;
            }
            case 89: {
                short[] shorts = new short[ResourceFile.readInt(file)];
                for (int i = 0; i < shorts.length; i++) {
                    shorts[i] = readShort(bundle);
                }
                return shorts;
            }
            case 37: {
                SpriteAtlas atlas = new SpriteAtlas();
                // The image is a reference, possibly shared with other atlases. The frame table
                // follows inline.
                atlas.image = (ImageData) readObject((byte) -21, true, false, bundle);
                atlas.frameTable = (short[]) readBody((byte) 89, -1, bundle);
                return atlas;
            }
            case 4: {
                GlyphTable table = new GlyphTable();
                table.glyphs = (short[]) readBody((byte) 89, -1, bundle);
                table.pairCount = (short) ResourceFile.readInt(file);
                table.pairs = new int[table.pairCount][2];
                for (int i = 0; i < table.pairCount; i++) {
                    table.pairs[i][0] = ResourceFile.readInt(file);
                    table.pairs[i][1] = ResourceFile.readInt(file);
                }
                table.data = (byte[]) readBody((byte) 33, -1, bundle);
                return table;
            }
            case 5: {
                TextLayout layout = new TextLayout();
                layout.metrics = (GlyphTable) readObject((byte) 4, true, false, bundle);
                layout.atlas = (SpriteAtlas) readObject((byte) 37, true, false, bundle);
                return layout;
            }
            case 6: value = new TextBlock(); break;
            case -21: value = new ImageItem(); break;
            case 68: value = new ChildContainer(); break;
            case 97: value = new ToggleControl(); break;
            case 7: value = new MenuList(); break;
            case 8: value = new ListMenu(); break;
            case 9: value = new FrameSprite(); break;
            case 10: value = new SpriteLayer(); break;
            case 11: value = new ColorRect(); break;
            case 12: value = new Group(); break;
            case 13: value = new PathInterpolator(); break;
            default:
                // A body of unknown type has no known length, so the stream cannot go on past it.
                throw new IllegalArgumentException();
        }
        // The object is stored before its body is read, so an entry that refers back to it gets
        // this object instead of reading it again. Inline values (index -1) are never stored.
        if (index >= 0) {
            ((Object[]) bundle.data)[index] = value;
        }
        switch (tag) {
            case 6: ((TextBlock) value).read(bundle); break;
            case -21: ((ImageItem) value).decode(bundle); break;
            // Tags 9 and 10 share FrameSprite.load, so a SpriteLayer must be usable as a
            // FrameSprite.
            case 9: case 10: ((FrameSprite) value).load(bundle); break;
            case 11: ColorRect.readColor(bundle, (ColorRect) value); break;
            case 12: ((Group) value).load(bundle); break;
            case 13: PathInterpolator.read(bundle, (PathInterpolator) value); break;
            // The remaining tags 68, 97, 7 and 8 are all read as ChildContainer.
            default: ((ChildContainer) value).read(bundle); break;
        }
        return value;
    }
}
