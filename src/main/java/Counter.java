/**
 * Wraps a public mutable int, 0 by default; defaultIfZero returns a new counter holding 1 when
 * given zero.
 */
public final class Counter 
{

    public int value;

    public Counter() 
    {
        this.value = 0;
    }

    public Counter(int value) 
    {
        this.value = value;
    }

    public static Counter defaultIfZero(Counter counter) 
    {
        if (counter.value == 0) 
        {
            return new Counter(1);
        }
        return counter;
    }
}
