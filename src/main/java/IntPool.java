/**
 * An integer pool.
 */
public final class IntPool {
    public int  count;
    public int  capacity;
    public int  items[] = null;

    public IntPool() {
       capacity = 32;
    }

    /**
     * items gets count slots only when count is nonzero; the count field itself stays 0.
     */
    public IntPool(int count, int capacity) {
        this.capacity = capacity;
        if (count != 0) {
            this.items = new int[count];
        }
    }
}
