/**
 * Holds null-terminated labels built from fixed text with StringUtils.toShortArray: two are set in
 * field initializers and two in the constructor.
 */
public final class BrowserLabels
{
    public NullTermString wapStaticLabel;
    public NullTermString staticLabel = new NullTermString(StringUtils.toShortArray("static"));
    public NullTermString nullLabel;
    public NullTermString wapLabel = new NullTermString(StringUtils.toShortArray("wap"));
    
    public BrowserLabels()
    {
        wapStaticLabel = new NullTermString(StringUtils.toShortArray("wapstatic"));
        new NullTermString(StringUtils.toShortArray(""));
        nullLabel = new NullTermString(StringUtils.toShortArray("NULL"));
    }
}
