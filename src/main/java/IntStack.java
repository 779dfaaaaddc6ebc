/**
 * Nine-slot int stack preloaded with 8, 7, 6, 5, 4, 2, leaving 2 at index 5 as the top.
 */
public final class IntStack
{
    public int[] items;
    public int top;
    public boolean requested;
    public IntStack()
    {
        this.items = null;
        this.top = -1;
        this.items = new int[9];
        push(8, this);
        push(7, this);
        push(6, this);
        push(5, this);
        push(4, this);
        push(2, this);
    }

    private static void push(int value, IntStack stack) {
        int[] items = stack.items;
        int top = stack.top + 1;
        stack.top = top;
        items[top] = value;
    }

    /**
     * Clears requested, drops the top and returns the value now on top, so the first pop returns
     * 4.
     */
    public static int pop(IntStack stack) {
        stack.requested = false;
        stack.top--;
        return stack.items[stack.top];
    }
}
