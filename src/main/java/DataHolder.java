/**
 * Holds a public SoundPlayer, created anew for each holder instance.
 */
public final class DataHolder
{
    public SoundPlayer sound = new SoundPlayer();
}
