/**
 * Runs a scene node's enter and leave animations on four scroll channels. loadScene loads the
 * texture and overlay sprites and creates the enter channel at index 2 and the leave channel at
 * index 3. bindRenderer then reads the overlay bundle that loadScene set, so it needs loadScene to
 * run first. buildFrames turns texture entries into one interpolator per row on the enter or leave
 * channel, and onEnter and onLeave size and rewind those channels. releaseResources frees the
 * interpolators, then the channels, then the sprites.
 */
public abstract class ActorBase extends SceneNode {
    public int leaveDuration;
    public int flags;
    public Overlay animation;
    public PathInterpolator[] slots;
    public TextBlock parentNode;
    /**
     * Up to eight sample buffers, one per animated row, built by buildFrames; slots holds the
     * interpolator driving each buffer at the same index, and releaseBuffers nulls both arrays
     * together.
     */
    public short[][] frameData;
    public SpriteSlot texture;
    public int enterDuration;
    /**
     * Indexes 0 and 1 exist only when flag value 1 or 2 is set; 2 is the enter channel and 3 the
     * leave channel, both created in loadScene.
     */
    public ScrollBinding[] channels;

    public ActorBase() {
        this.channels = null;
        this.frameData = null;
        this.slots = null;
        this.flags = 0;
        this.channels = new ScrollBinding[4];
        this.flagBits = 2;
    }

    @Override
    public final void loadScene() {
        super.loadScene();
        if (this.animation != null) {
            this.animation.bundle = SpriteCache.getSprite(32769);
        }
        this.texture = SpriteCache.getSprite(131076);
        this.channels[2] = new ScrollBinding(new Group());
        this.channels[3] = new ScrollBinding(new Group());
    }

    @Override
    public void bindRenderer() {
        super.bindRenderer();
        if (SceneNode.hasFlag(32, this)) {
            // buildFrames animates this text node as row 0 when its withParent argument is true.
            this.parentNode = (TextBlock) Bundle.getObject(-1, this.scene);
        }
        if ((this.flags & 1) != 0) {
            Group group = (Group) Bundle.getObject(-1, this.scene);
            this.channels[0] = new ScrollBinding(group);
        }
        if ((this.flags & 2) != 0) {
            Group group = (Group) Bundle.getObject(-1, this.scene);
            this.channels[1] = new ScrollBinding(group);
        }
        if (this.animation != null) {
            // Object 0 of the overlay bundle is its widget and object 1 its interpolator.
            this.animation.target = (Widget) Bundle.getObject(0, this.animation.bundle.sprite);
            this.animation.animator = (PathInterpolator) Bundle.getObject(1, this.animation.bundle.sprite);
        }
    }

    @Override
    public void attachChannels() {
        super.attachChannels();
        if (this.animation != null) {
            if (this.animation.target != null) {
                Widget.attachTo(this.renderer, this.animation.target);
            }
            // The overlay starts hidden; updateManager shows it and onLeave hides it again.
            Overlay.setShown(false, this.animation);
        }
        if ((this.flags & 1) != 0) {
            ScrollBinding.resetOffset(-1, this.channels[0]);
        }
        if ((this.flags & 2) != 0) {
            ScrollBinding.resetOffset(-1, this.channels[1]);
        }
        // Both durations restart at 0. A value of -1 in either one makes onEnter or onLeave skip its
        // channel.
        this.enterDuration = 0;
        this.leaveDuration = 0;
    }

    @Override
    public void onEnter() {
        if (this.enterDuration != -1) {
            // The enter duration becomes the length of the enter channel before that channel is
            // rewound.
            this.channels[2].maxOffset = this.enterDuration;
            ScrollBinding.resetOffset(-1, this.channels[2]);
        }
    }

    @Override
    public void onLeave() {
        if (this.animation != null) {
            Overlay.setShown(false, this.animation);
        }
        if (this.leaveDuration != -1) {
            this.channels[3].maxOffset = this.leaveDuration;
            ScrollBinding.resetOffset(-1, this.channels[3]);
        }
    }

    @Override
    public void updateManager() {
        super.updateManager();
        if (this.animation != null) {
            Overlay.setShown(true, this.animation);
        }
    }

    public final boolean isBlocking() {
        // Returns true once the enter channel has stopped, which takes its listener out of the
        // event queue.
        if (!Group.contains(this.channels[2].listener, hrcc.instance.engine.eventQueue)) {
            return true;
        }
        return false;
    }

    public final boolean isPassThrough() {
        if (!Group.contains(this.channels[3].listener, hrcc.instance.engine.eventQueue)) {
            return true;
        }
        return false;
    }

    /**
     * Empties the enter and leave controllers first so no interpolator from an earlier buildFrames
     * stays queued, then drops the buffers; it relies on slots being non-null whenever frameData
     * is, which buildFrames keeps by creating both together.
     */
    public static void releaseBuffers(ActorBase actor) {
        if (actor.channels[2] != null) {
            Group.removeAll(actor.channels[2].controller);
        }
        if (actor.channels[3] != null) {
            Group.removeAll(actor.channels[3].controller);
        }
        if (actor.frameData != null) {
            for (int i = 0; i < 8; ++i) {
                if (actor.frameData[i] != null) {
                    actor.frameData[i] = null;
                    actor.frameData[i] = null;
                }
                if (actor.slots[i] != null) {
                    actor.slots[i] = null;
                    actor.slots[i] = null;
                }
            }
        }
        actor.frameData = null;
        actor.slots = null;
    }

    /**
     * Callers must keep the row count, itemCount plus one when withParent is set, at most eight,
     * the size of both arrays. Returns the largest row height, or -1 when there are no rows.
     */
    public static int buildFrames(boolean entering, boolean withParent, MenuList list, ActorBase actor) {
        ActorBase.releaseBuffers(actor);
        actor.frameData = new short[8][];
        actor.slots = new PathInterpolator[8];
        int maxHeight = -1;
        int itemCount = 0;
        int parentCount = withParent ? 1 : 0;
        int firstIndex = 0;
        if (list != null) {
            boolean vertical = list.vertical;
            short extent = vertical ? list.owner.height : list.owner.width;
            // Visible rows are counted only when a vertical list is longer than its owner's
            // height.
            if (vertical && extent < (vertical ? MenuList.spanY(list) : MenuList.spanX(list))) {
                // only the items that fit in the viewport get a frame
                short step = MenuList.itemAt(1, list).posY;
                int gap = step - MenuList.itemAt(0, list).height;
                short scroll = vertical ? list.owner.originY : list.owner.originX;
                // With item 1 at posY 20 and item 0 of height 16 the gap is 4, so an extent of 100
                // gives (100 + 4) / 20 = 5 rows, and an originY of 45 starts at item 45 / 20 = 2.
                itemCount = (extent + gap) / step;
                firstIndex = scroll / step;
            } else {
                itemCount = list.count;
                // A horizontal list is animated as one row that targets the list itself.
                if (!vertical && itemCount > 0) {
                    itemCount = 1;
                }
            }
        }
        int index = 0;
        while (index < itemCount + parentCount) {
            Bundle sprite = actor.texture.sprite;
            int negated = 0 - index;
            int distance = negated;
            if (negated < 0) {
                distance = -negated;
            }
            // distance equals index, since index is never negative, so each row is offset by a
            // further 50: row 3 gets 150.
            int offset = distance * 50;
            int entryIndex;
            // Rows alternate between two texture entries by parity: entry 4 on even rows and 3 on
            // odd rows when entering, 6 and 5 when leaving.
            if (entering) {
                entryIndex = distance % 2 == 0 ? 4 : 3;
            } else {
                if (distance % 2 == 0) {
                    entryIndex = 6;
                }
                else {
                    entryIndex = 5;
                }
            }
            IntPool entry = (IntPool) Bundle.getObject(entryIndex, sprite);
            // Entry layout is items[0] for the point count, items[1] for the base height, items[2]
            // for the property, items[3] for the mode, and from items[4] onward the point pairs.
            short pointCount = (short) entry.items[0];
            short property = (short) entry.items[2];
            boolean mode = entry.items[3] != 0;
            actor.frameData[index] = SampleBuffer.createBuffer(pointCount, (byte) 2, (byte) 0, (byte) 2);
            actor.frameData[index][4] = 1;
            actor.frameData[index][5] = 0;
            short position = 4;
            int point = 0;
            while (point < pointCount) {
                int[] sample = new int[2];
                sample[0] = entry.items[position];
                sample[1] = 0;
                short[] buffer = actor.frameData[index];
                // Point 0 keeps its stored value so every row starts alike; later points get the
                // row offset, so a stored 30 becomes 130 on row 2.
                int value = point == 0 ? entry.items[position + 1] : offset + entry.items[position + 1];
                SampleBuffer.writeSamples(point, (short) value, sample, buffer);
                position += 2;
                ++point;
            }
            int lastNegated = 0 - (itemCount - 1);
            int span = lastNegated;
            if (lastNegated < 0) {
                span = -lastNegated;
            }
            if (0 > span) {
                span = 0;
            }
            // The height depends only on itemCount and the entry's base: 5 items give span 4 and
            // base + 250, while 0 items give span 1 and base + 100.
            int height = entry.items[1] + (span + 1) * 50;
            actor.slots[index] = new PathInterpolator();
            // This bind stores the entry's property in the slot; the next bind reads it back and
            // sets the row's element as the target.
            Motion.bind(actor.slots[index].target, property, actor.slots[index]);
            // Row 0 targets the parent text node when withParent is set; other rows target their
            // list item, shifted back by the parent row and forward by the first visible index, or
            // the whole list when horizontal.
            Element target = index != 0 || !withParent ? (list.vertical ? MenuList.itemAt(index - parentCount + firstIndex, list) : list) : actor.parentNode;
            Motion.bind(target, actor.slots[index].property, actor.slots[index]);
            Motion.setMode(mode, actor.slots[index]);
            actor.slots[index].coefficients = actor.frameData[index];
            // Entering rows go to channel 2 and leaving rows to channel 3, which onEnter and
            // onLeave later rewind.
            if (entering) {
                actor.channels[2].controller.add(actor.slots[index]);
            } else {
                actor.channels[3].controller.add(actor.slots[index]);
            }
            maxHeight = height > maxHeight ? height : maxHeight;
            ++index;
        }
        return maxHeight;
    }

    @Override
    public void releaseResources() {
        // Buffers go first because releaseBuffers reads the controllers of channels 2 and 3, which
        // the loop below clears and nulls.
        ActorBase.releaseBuffers(this);
        if (this.animation != null && this.animation.bundle != null) {
            if (SpriteSlot.isLoaded(this.animation.bundle)) {
                Overlay.setShown(false, this.animation);
                if (this.animation.target != null) {
                    Widget.attachTo((ChildContainer) null, this.animation.target);
                }
            }
            this.animation.animator = null;
            SpriteCache.releaseSprite(this.animation.bundle, ((StoreScreen) hrcc.instance.engine).context.sprites);
            this.animation.bundle = null;
        }
        for (int i = 3; i >= 0; --i) {
            if (this.channels[i] != null) {
                ScrollBinding.clearBinding(this.channels[i]);
                this.channels[i] = null;
            }
        }
        if (this.texture != null) {
            SpriteCache.releaseSprite(this.texture, ((StoreScreen) hrcc.instance.engine).context.sprites);
            this.texture = null;
        }
        super.releaseResources();
    }

    @Override
    public final boolean isSceneReady() {
        if (super.isSceneReady() && SpriteSlot.isLoaded(this.texture)) {
            // An overlay with a missing or unloaded bundle keeps the scene not ready even when the
            // texture is loaded.
            if (this.animation != null && (this.animation.bundle == null || !SpriteSlot.isLoaded(this.animation.bundle))) {
                return false;
            }
            return true;
        }
        return false;
    }
}
