/*
 * Reference-counted cache of loadable bundles addressed by packed int ids, where each id names a
 * resource and may depend on other ids. acquireSprite walks the dependency table in getChildIds
 * depth first, acquiring every child before its parent so that a new parent bundle can be given
 * its children. It then starts or queues the load and raises the slot's count. releaseSprite
 * reverses this: it lowers the count, unloads at zero and releases the same children. Slots sit in
 * a 105-entry array indexed by an id's low 15 bits, and ids with the sign bit set also depend on
 * the platform mode.
 */
import java.util.Vector;

public final class SpriteCache {
    public ResourceLoader loader;
    public SpriteSlot[] sprites = null;
    /**
     * colorA, colorB and slots are read by getChildIds as child ids for 2719827, 2490444 and
     * 2916441.
     */
    public int colorA = 2555982;
    public int colorB = 2326599;
    public int slots;
    /**
     * While false, newly needed bundles go on the shared load queue instead of being loaded at
     * once.
     */
    public boolean ready;

    public SpriteCache() {
        this.slots = 3014748;
        this.loader = new ResourceLoader(StringUtils.toShortArray("gamelib"));
        // The low 15 bits of every id must be below 105, or the slot index throws.
        this.sprites = new SpriteSlot[105];
    }

    public static SpriteSlot getSprite(int id) {
        // Acquires from the engine context's cache with the current platform mode; the third
        // argument is 0 and is only passed along through the recursion.
        return acquireSprite(id, Platform.getMode(), 0, ((StoreScreen) hrcc.instance.engine).context.sprites);
    }

    private static SpriteSlot acquireSprite(int id, short mode, int unused, SpriteCache spriteCache) {
        Bundle bundle;
        // Twelve entries fit the largest child list, the one for 2785365.
        int[] childIds = new int[12];
        // Children are computed first because both a new slot and a reused slot recurse into them.
        int childCount = getChildIds(id, childIds, mode, spriteCache);
        SpriteSlot slot = lookupSprite(id, spriteCache);
        boolean reused = slot != null && slot.sprite != null;
        if (reused) {
            bundle = slot.sprite;
        } else {
            // With the sign bit set, the mode's position in the context's mode table is added to
            // the resource id, so one id can select a resource per mode.
            int modeOffset = (id & Integer.MIN_VALUE) != 0 ? CodeTable.indexOf(mode, ((StoreScreen) hrcc.instance.engine).context.modes) : 0;
            ResourceLoader resourceLoader = spriteCache.loader;
            // Bits 15 to 29 give the base resource id: 131076 is 4 * 32768 + 4, which means
            // resource 4 in slot 4.
            int resourceId = BitUtil.extractBits(id, 1073709056, 15) + modeOffset;
            bundle = new Bundle();
            bundle.loader = resourceLoader;
            bundle.id = (short) resourceId;
            bundle.count = childCount;
            bundle.children = new Bundle[bundle.count];
        }
        int dirtyChildren = 0;
        for (int j = 0; j < childCount; j++) {
            // Each child is acquired even when the parent is reused, so every acquire raises the
            // count of each descendant once; child bundles are wired into a new parent only.
            SpriteSlot child = acquireSprite(childIds[j], mode, unused, spriteCache);
            if (!reused) {
                bundle.children[j] = child.sprite;
            }
            // A dirty child marks the parent dirty further down.
            if (child.dirty) {
                dirtyChildren++;
            }
        }
        // Loading starts only for a bundle that is not ready and whose state is 6 or 0; state 1 is
        // set on both paths, so a repeat acquire does not queue or load it again.
        if (!Bundle.isReady(bundle) && (bundle.state == 6 || bundle.state == 0)) {
            boolean queue = !spriteCache.ready;
            if (Bundle.gcOnLoad) {
                Runtime.getRuntime().gc();
            }
            // While the cache is not ready, bundles are queued instead of being loaded at once.
            if (queue) {
                Vector loadQueue = hrcc.instance.loadQueue;
                bundle.state = 1;
                loadQueue.addElement(bundle);
            } else {
                bundle.state = 1;
                Bundle.load(bundle);
            }
        }
        // Reached only when the index has no slot or an empty one, so no loaded bundle is
        // overwritten.
        if (!reused) {
            int index = BitUtil.extractBits(id, 32767, 0);
            SpriteSlot spriteSlot = spriteCache.sprites[index];
            if (spriteSlot == null) {
                spriteSlot = new SpriteSlot();
                spriteCache.sprites[index] = spriteSlot;
            }
            spriteSlot.sprite = bundle;
            spriteSlot.id = id;
            spriteSlot.mode = mode;
            if ((id & Integer.MIN_VALUE) != 0) {
                spriteSlot.dirty = true;
            }
            slot = spriteSlot;
        }
        // Counted once per acquire, reuses included, so releaseSprite must be called once for
        // each.
        slot.refCount++;
        if (dirtyChildren > 0) {
            slot.dirty = true;
        }
        return slot;
    }

    // Writes the ids of the sprites the given sprite depends on into childIds and returns their
    // count.
    private static int getChildIds(int id, int[] childIds, short mode, SpriteCache spriteCache) {
        int count = 0;
        // Cases fall through to share their tails. 983070 adds 3244131, then 163845, then 196614,
        // then the four ids under 851994, for 7 in all; 1212453 gives 6, 819225 gives 5 and 851994
        // gives 4.
        switch (id) {
            case -2143027104:
            case -2142863263:
                childIds[0] = -2143190945;
                return 1;
            case 131076:
                childIds[0] = 98307;
                return 1;
            case 163845:
                childIds[0] = 131076;
                return 1;
            case 294921:
            case 327690:
                childIds[0] = 262152;
                return 1;
            case 360459:
            case 393228:
                childIds[0] = 327690;
                return 1;
            case 425997:
            case 458766:
                childIds[0] = 360459;
                return 1;
            case 491535:
            case 524304:
                childIds[0] = 393228;
                return 1;
            case 983070:
                count = 1;
                childIds[0] = 3244131;
            case 1212453:
                childIds[count++] = 163845;
            case 819225:
            case 1015839:
            case 1048608:
            case 1081377:
            case 1114146:
            case 1146915:
            case 1179684:
            case 1376298:
            case 1769526:
            case 1835064:
            case 1900602:
            case 1933371:
                childIds[count++] = 196614;
            case 851994:
            case 884763:
                childIds[count++] = 3211362;
                childIds[count++] = -2143190945;
                childIds[count++] = -2143027104;
                childIds[count++] = 131076;
                return count;
            case 917532:
                childIds[0] = 98307;
                childIds[1] = 3211362;
                return 2;
            case 950301:
                childIds[0] = 917532;
                childIds[1] = 163845;
                childIds[2] = 196614;
                childIds[3] = 3211362;
                childIds[4] = -2143190945;
                childIds[5] = -2143027104;
                childIds[6] = 131076;
                return 7;
            case 1277991:
            case 1310760:
                childIds[0] = 196614;
                childIds[1] = 3211362;
                childIds[2] = -2143190945;
                childIds[3] = -2143027104;
                childIds[4] = 131076;
                childIds[5] = 1245222;
                childIds[6] = 3375207;
                return 7;
            case 1343529:
                childIds[0] = 3211362;
                childIds[1] = -2143190945;
                childIds[2] = -2143027104;
                childIds[3] = 98307;
                return 4;
            case 1802295:
                childIds[0] = 98307;
                childIds[1] = 3211362;
                childIds[2] = 3276900;
                childIds[3] = 3309669;
                childIds[4] = -2143190945;
                childIds[5] = -2142863263;
                return 6;
            case 1867833:
                childIds[0] = 196614;
                childIds[1] = 3211362;
                childIds[2] = -2143190945;
                childIds[3] = -2143027104;
                childIds[4] = 131076;
                return 5;
            case 1966140:
            case 2129985:
            case 2195523:
            case 2228292:
                childIds[0] = 98307;
                childIds[1] = 3211362;
                childIds[2] = 3276900;
                childIds[3] = 3309669;
                childIds[4] = -2143190945;
                childIds[5] = -2142863263;
                childIds[6] = 1802295;
                return 7;
            // 2162754 puts 2785365 first, then falls into the seven shared ids and returns 8.
            case 2162754:
                count = 1;
                childIds[0] = 2785365;
            case 1998909:
            case 2031678:
            case 2064447:
            case 2097216:
                childIds[count++] = 98307;
                childIds[count++] = 3211362;
                childIds[count++] = 3276900;
                childIds[count++] = 3309669;
                childIds[count++] = -2143190945;
                childIds[count++] = -2142863263;
                childIds[count++] = 1802295;
                return count;
            case 2490444:
                childIds[0] = -2143846323;
                childIds[1] = 3375207;
                childIds[2] = 98307;
                childIds[3] = 3211362;
                childIds[4] = 3276900;
                childIds[5] = 3309669;
                childIds[6] = -2143190945;
                childIds[7] = -2142863263;
                childIds[8] = 1802295;
                // colorB is read on every call, so acquire and release see the same children only
                // while it stays unchanged.
                childIds[9] = spriteCache.colorB;
                return 10;
            case 2719827:
                childIds[0] = -2143682476;
                childIds[1] = 3407976;
                childIds[2] = 98307;
                childIds[3] = 3211362;
                childIds[4] = 3276900;
                childIds[5] = 3309669;
                childIds[6] = -2143190945;
                childIds[7] = -2142863263;
                childIds[8] = 1802295;
                childIds[9] = spriteCache.colorA;
                return 10;
            case 2785365:
                childIds[0] = -2143518634;
                childIds[1] = 229383;
                childIds[2] = 3342438;
                childIds[3] = 98307;
                childIds[4] = 3211362;
                childIds[5] = 3276900;
                childIds[6] = 3309669;
                childIds[7] = -2143190945;
                childIds[8] = -2142863263;
                childIds[9] = 1802295;
                childIds[10] = -2144010171;
                childIds[11] = 2293830;
                return 12;
            case 2850903:
                childIds[0] = 3244131;
                childIds[1] = -2143354792;
                childIds[2] = 98307;
                childIds[3] = 3211362;
                childIds[4] = 3276900;
                childIds[5] = 3309669;
                childIds[6] = -2143190945;
                childIds[7] = -2142863263;
                childIds[8] = 1802295;
                childIds[9] = -2144010171;
                childIds[10] = 2293830;
                return 11;
            case 2916441:
                childIds[0] = 196614;
                childIds[1] = 3211362;
                childIds[2] = -2143190945;
                childIds[3] = -2143027104;
                childIds[4] = 131076;
                childIds[5] = spriteCache.slots;
                return 6;
            case 3211362:
            case 3244131:
            case 3276900:
            case 3342438:
                childIds[0] = 589842;
                // Mode 31 picks a different child id; this is also the value a released slot
                // is reset to.
                if (mode == 31) {
                    childIds[0] = 688149;
                }
                return 1;
            case 3309669:
                childIds[0] = 557073;
                if (mode == 31) {
                    childIds[0] = 655380;
                }
                return 1;
            case 3375207:
                childIds[0] = 622611;
                if (mode == 31) {
                    childIds[0] = 720918;
                }
                return 1;
            // Ids without a case have no children.
            default:
                return 0;
        }
    }

    /**
     * Decrements first; at zero the bundle is unloaded or taken off the queue, and the slot
     * returns to mode 31 with a count of 0.
     */
    public static void releaseSprite(SpriteSlot spriteSlot, SpriteCache spriteCache) {
        short mode = spriteSlot.mode;
        spriteSlot.refCount--;
        int refCount = spriteSlot.refCount;
        int id = spriteSlot.id;
        if (refCount == 0) {
            Bundle bundle = spriteSlot.sprite;
            if (bundle != null) {
                // A bundle whose state is neither 6 nor 0 is removed from the load queue; a ready
                // bundle in state 6 or 0 drops its data; a bundle in state 6 or 0 that is not
                // ready is only detached.
                if (Bundle.isReady(bundle) || !(bundle.state == 6 || bundle.state == 0)) {
                    if (!(bundle.state == 6 || bundle.state == 0)) {
                        hrcc.instance.loadQueue.removeElement(bundle);
                        bundle.state = 0;
                    } else {
                        bundle.data = null;
                        bundle.state = 0;
                    }
                }
                spriteSlot.sprite = null;
            }
            spriteSlot.refCount = 0;
            spriteSlot.mode = 31;
            spriteSlot.dirty = false;
        }
        // The id and mode read before the reset are used here, so the children found are the ones
        // acquired earlier.
        int[] childIds = new int[12];
        int childCount = getChildIds(id, childIds, mode, spriteCache);
        for (int j = 0; j < childCount; j++) {
            // Children are released even while this slot stays referenced, mirroring the recursion
            // in acquireSprite, which also created their slots; they are released against the
            // engine context's cache.
            releaseSprite(lookupSprite(childIds[j], spriteCache), ((StoreScreen) hrcc.instance.engine).context.sprites);
        }
    }

    private static SpriteSlot lookupSprite(int id, SpriteCache spriteCache) {
        // Any ids sharing the same low 15 bits map to the same slot, and an index that never had a
        // slot yields null.
        return spriteCache.sprites[BitUtil.extractBits(id, 32767, 0)];
    }
}
