/**
 * Holds one static RectLayout field, which starts out null.
 */
public final class SoundHolder {
   public static RectLayout paintBuffer;
}
