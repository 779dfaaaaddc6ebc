import java.util.Vector;

/**
 * Reference-counted cache of sprite bundles, indexed by the low 15 bits of a sprite id, with
 * dependencies resolved through getChildIds.
 */
public final class SpriteCache {
    public ResourceLoader loader;
    public SpriteSlot[] sprites = null;
    public int colorA = 2555982;
    public int colorB = 2326599;
    public int slots;
    public boolean ready;

    public SpriteCache() {
        this.slots = 3014748;
        this.loader = new ResourceLoader(StringUtils.toShortArray("gamelib"));
        // Indexes come from the low 15 bits of an id, so every id used must map below 105.
        this.sprites = new SpriteSlot[105];
    }

    public static SpriteSlot getSprite(int i) {
        return acquireSprite(i, Platform.getMode(), 0, ((StoreScreen) hrcc.instance.engine).context.sprites);
    }

    /**
     * Acquires a sprite and, recursively, every sprite it depends on; each call adds one reference
     * to the slot it returns.
     */
    private static SpriteSlot acquireSprite(int i, short s, int i2, SpriteCache spriteCache) {
        Bundle bundle;
        // Twelve entries is the largest dependency count getChildIds writes.
        int[] iArr = new int[12];
        int childIds = getChildIds(i, iArr, s, spriteCache);
        SpriteSlot lookupSprite = lookupSprite(i, spriteCache);
        // An existing slot with a bundle is reused as is; its children array is not rebuilt.
        boolean z = lookupSprite != null && lookupSprite.sprite != null;
        if (z) {
            bundle = lookupSprite.sprite;
        } else {
            // Ids with the sign bit set get an extra offset from the locale and game mode.
            int i5 = (i & Integer.MIN_VALUE) != 0 ? CodeTable.indexOf(s, ((StoreScreen) hrcc.instance.engine).context.modes) : 0;
            ResourceLoader resourceLoader = spriteCache.loader;
            // The resource id is bits 15 to 29 of the sprite id, plus that offset.
            int extractBits = BitUtil.extractBits(i, 1073709056, 15) + i5;
            bundle = new Bundle();
            bundle.loader = resourceLoader;
            bundle.id = (short) extractBits;
            bundle.count = childIds;
            bundle.children = new Bundle[bundle.count];
        }
        int i6 = 0;
        // Children are acquired before the parent is queued or loaded, and each child reference is
        // taken even when the parent slot already existed.
        for (int i7 = 0; i7 < childIds; i7++) {
            SpriteSlot sprite = acquireSprite(iArr[i7], s, i2, spriteCache);
            if (!z) {
                bundle.children[i7] = sprite.sprite;
            }
            // Counts children marked dirty so the parent can be marked dirty as well.
            if (sprite.dirty) {
                i6++;
            }
        }
        // Only bundles that are not ready and are in state 0 or 6 are started; every other state
        // means a load is already pending.
        if (!Bundle.isReady(bundle) && (bundle.state == 6 || bundle.state == 0)) {
            Bundle bundle2 = bundle;
            boolean z2 = !spriteCache.ready;
            if (Bundle.gcOnLoad) {
                Runtime.getRuntime().gc();
            }
            // While the cache is not ready, bundles are queued instead of being loaded at once.
            if (z2) {
                Vector vector = hrcc.instance.loadQueue;
                bundle2.state = 1;
                vector.addElement(bundle2);
            } else {
                bundle2.state = 1;
                Bundle.load(bundle2);
            }
        }
        if (!z) {
            // A new bundle overwrites whatever sprite shared the same low 15 bits.
            int index = BitUtil.extractBits(i, 32767, 0);
            SpriteSlot spriteSlot = spriteCache.sprites[index];
            if (spriteSlot == null) {
                spriteSlot = new SpriteSlot();
                spriteCache.sprites[index] = spriteSlot;
            }
            spriteSlot.sprite = bundle;
            spriteSlot.id = i;
            spriteSlot.flags = s;
            // Sign-bit ids are always marked dirty.
            if ((i & Integer.MIN_VALUE) != 0) {
                spriteSlot.dirty = true;
            }
            lookupSprite = spriteSlot;
        }
        // Matched by the decrement in releaseSprite.
        lookupSprite.refCount++;
        if (i6 > 0) {
            lookupSprite.dirty = true;
        }
        return lookupSprite;
    }

    // Writes the ids of the sprites the given sprite depends on into iArr and returns their count.
    private static int getChildIds(int i, int[] iArr, short s, SpriteCache spriteCache) {
        int i2 = 0;
        switch (i) {
            case -2143027104:
            case -2142863263:
                iArr[0] = -2143190945;
                return 1;
            case 131076:
                iArr[0] = 98307;
                return 1;
            case 163845:
                iArr[0] = 131076;
                return 1;
            case 294921:
            case 327690:
                iArr[0] = 262152;
                return 1;
            case 360459:
            case 393228:
                iArr[0] = 327690;
                return 1;
            case 425997:
            case 458766:
                iArr[0] = 360459;
                return 1;
            case 491535:
            case 524304:
                iArr[0] = 393228;
                return 1;
            // Falls through: 983070 adds its own id, then the ids of 1212453 and of the cases
            // below.
            case 983070:
                i2 = 1;
                iArr[0] = 3244131;
            case 1212453:
                iArr[i2++] = 163845;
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
                iArr[i2++] = 196614;
            case 851994:
            case 884763:
                iArr[i2++] = 3211362;
                iArr[i2++] = -2143190945;
                iArr[i2++] = -2143027104;
                iArr[i2++] = 131076;
                return i2;
            case 917532:
                iArr[0] = 98307;
                iArr[1] = 3211362;
                return 2;
            case 950301:
                iArr[0] = 917532;
                iArr[1] = 163845;
                iArr[2] = 196614;
                iArr[3] = 3211362;
                iArr[4] = -2143190945;
                iArr[5] = -2143027104;
                iArr[6] = 131076;
                return 7;
            case 1277991:
            case 1310760:
                iArr[0] = 196614;
                iArr[1] = 3211362;
                iArr[2] = -2143190945;
                iArr[3] = -2143027104;
                iArr[4] = 131076;
                iArr[5] = 1245222;
                iArr[6] = 3375207;
                return 7;
            case 1343529:
                iArr[0] = 3211362;
                iArr[1] = -2143190945;
                iArr[2] = -2143027104;
                iArr[3] = 98307;
                return 4;
            case 1802295:
                iArr[0] = 98307;
                iArr[1] = 3211362;
                iArr[2] = 3276900;
                iArr[3] = 3309669;
                iArr[4] = -2143190945;
                iArr[5] = -2142863263;
                return 6;
            case 1867833:
                iArr[0] = 196614;
                iArr[1] = 3211362;
                iArr[2] = -2143190945;
                iArr[3] = -2143027104;
                iArr[4] = 131076;
                return 5;
            case 1966140:
            case 2129985:
            case 2195523:
            case 2228292:
                iArr[0] = 98307;
                iArr[1] = 3211362;
                iArr[2] = 3276900;
                iArr[3] = 3309669;
                iArr[4] = -2143190945;
                iArr[5] = -2142863263;
                iArr[6] = 1802295;
                return 7;
            // Falls through to add the shared list after its own first id.
            case 2162754:
                i2 = 1;
                iArr[0] = 2785365;
            case 1998909:
            case 2031678:
            case 2064447:
            case 2097216:
                iArr[i2++] = 98307;
                iArr[i2++] = 3211362;
                iArr[i2++] = 3276900;
                iArr[i2++] = 3309669;
                iArr[i2++] = -2143190945;
                iArr[i2++] = -2142863263;
                iArr[i2++] = 1802295;
                return i2;
            case 2490444:
                iArr[0] = -2143846323;
                iArr[1] = 3375207;
                iArr[2] = 98307;
                iArr[3] = 3211362;
                iArr[4] = 3276900;
                iArr[5] = 3309669;
                iArr[6] = -2143190945;
                iArr[7] = -2142863263;
                iArr[8] = 1802295;
                iArr[9] = spriteCache.colorB;
                return 10;
            case 2719827:
                iArr[0] = -2143682476;
                iArr[1] = 3407976;
                iArr[2] = 98307;
                iArr[3] = 3211362;
                iArr[4] = 3276900;
                iArr[5] = 3309669;
                iArr[6] = -2143190945;
                iArr[7] = -2142863263;
                iArr[8] = 1802295;
                iArr[9] = spriteCache.colorA;
                return 10;
            case 2785365:
                iArr[0] = -2143518634;
                iArr[1] = 229383;
                iArr[2] = 3342438;
                iArr[3] = 98307;
                iArr[4] = 3211362;
                iArr[5] = 3276900;
                iArr[6] = 3309669;
                iArr[7] = -2143190945;
                iArr[8] = -2142863263;
                iArr[9] = 1802295;
                iArr[10] = -2144010171;
                iArr[11] = 2293830;
                return 12;
            case 2850903:
                iArr[0] = 3244131;
                iArr[1] = -2143354792;
                iArr[2] = 98307;
                iArr[3] = 3211362;
                iArr[4] = 3276900;
                iArr[5] = 3309669;
                iArr[6] = -2143190945;
                iArr[7] = -2142863263;
                iArr[8] = 1802295;
                iArr[9] = -2144010171;
                iArr[10] = 2293830;
                return 11;
            case 2916441:
                iArr[0] = 196614;
                iArr[1] = 3211362;
                iArr[2] = -2143190945;
                iArr[3] = -2143027104;
                iArr[4] = 131076;
                iArr[5] = spriteCache.slots;
                return 6;
            case 3211362:
            case 3244131:
            case 3276900:
            case 3342438:
                iArr[0] = 589842;
                // Flag value 31 picks a different child id; this is also the value a released slot
                // is reset to.
                if (s == 31) {
                    iArr[0] = 688149;
                }
                return 1;
            case 3309669:
                iArr[0] = 557073;
                if (s == 31) {
                    iArr[0] = 655380;
                }
                return 1;
            case 3375207:
                iArr[0] = 622611;
                if (s == 31) {
                    iArr[0] = 720918;
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Drops one reference and, on reaching zero, unloads or dequeues the bundle; child references
     * are released either way, matching acquireSprite.
     */
    public static void releaseSprite(SpriteSlot spriteSlot, SpriteCache spriteCache) {
        short s = spriteSlot.flags;
        spriteSlot.refCount--;
        int refCount = spriteSlot.refCount;
        int i = spriteSlot.id;
        if (refCount == 0) {
            Bundle bundle = spriteSlot.sprite;
            if (bundle != null) {
                // A pending load is taken off the queue, a finished one has its data dropped; both
                // return to state 0.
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
            spriteSlot.flags = 31;
            spriteSlot.dirty = false;
        }
        // The id and flags read before the reset are used here, so the children found are the ones
        // acquired earlier.
        int[] iArr = new int[12];
        int childIds = getChildIds(i, iArr, s, spriteCache);
        for (int i2 = 0; i2 < childIds; i2++) {
            releaseSprite(lookupSprite(iArr[i2], spriteCache), ((StoreScreen) hrcc.instance.engine).context.sprites);
        }
    }

    private static SpriteSlot lookupSprite(int i, SpriteCache spriteCache) {
        return spriteCache.sprites[BitUtil.extractBits(i, 32767, 0)];
    }
}
