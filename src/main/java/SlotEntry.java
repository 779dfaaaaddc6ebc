/**
 * Holds three names and two images for one slot. The constructor copies the names into new
 * strings. The second and fourth arguments are copied but not kept, so nameB comes from nameB1.
 */
public final class SlotEntry
{
    public NullTermString nameA; // name A for slot
    public NullTermString nameB;
    public NullTermString nameC;
    public ImageData imageA; // image A for slot
    public ImageData imageB; // image B for slot

    public SlotEntry(NullTermString nameA1, NullTermString nameA2, NullTermString nameB1, NullTermString nameB2, NullTermString nameC, ImageData imageA, ImageData imageB)
    {
        this.nameA = new NullTermString(nameA1);
        new NullTermString(nameA2);
        this.nameB = new NullTermString(nameB1);
        new NullTermString(nameB2);
        this.nameC = new NullTermString(nameC);
        this.imageA = imageA;
        this.imageB = imageB;
    }
}
