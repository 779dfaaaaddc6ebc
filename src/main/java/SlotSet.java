// Holds eight sprite atlases taken from fixed bundle items.
public final class SlotSet {

    public SpriteAtlas slots[];

    // Fills the slots from bundle items 0..6.
    public static void loadSlots(SpriteSlot resources, SlotSet self)
    {
        Bundle bundle = resources.sprite;
        // Items 0 and 1 go to slots 4 and 5, items 2 and 3 to slots 2 and 3, and items 4 and 5 to
        // slots 6 and 7.
        for(int n = 0; n < 2; n++)
        {
            self.slots[4 + n] = (SpriteAtlas)Bundle.getObject(0 + n, bundle);
            self.slots[2 + n] = (SpriteAtlas)Bundle.getObject(2 + n, bundle);
            self.slots[6 + n] = (SpriteAtlas)Bundle.getObject(4 + n, bundle);
        }

        // Item 6 goes to slot 0; slot 1 is not filled by this method.
        self.slots[0] = (SpriteAtlas)Bundle.getObject(6, bundle);
    }

    // Nulls every slot.
    public static void clearSlots(SlotSet self)
    {
        for (int i = 0; i < self.slots.length; i++)
        {
            self.slots[i] = null;
        }
    }

    public SlotSet() {
        slots = new SpriteAtlas[8];
    }
}
