/**
 * Links a handler to an owning widget at a slot index; clearOwner unlinks both, with -1 meaning no
 * slot.
 */
public abstract class ActiveSlot extends EventHandler {
    public int slotIndex = -1;
    public DelegatingWidget owner;

    public static void clearOwner(ActiveSlot slot) {
        slot.owner = null;
        slot.slotIndex = -1;
    }
}
