/**
 * Builds two-element short arrays. copy reads only source[0] and source[1], so the source needs at
 * least two elements.
 */
public final class ShortArrays
{
    public static short[] copy(short[] source)
    {
        short[] items = new short[2];
        items[0] = source[0];
        items[1] = source[1];
        return items;
    }

    public static short[] of(short first, short second)
    {
        short[] array = new short[2];
        array[0] = first;
        array[1] = second;
        return array;
    }
}
