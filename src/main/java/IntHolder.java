/**
 * Holds a single mutable int, which is 0 unless a value is passed in.
 */
public final class IntHolder {
   public int value;

   public IntHolder() {
   }

   public IntHolder(int value) {
      this.value = value;
   }
}
