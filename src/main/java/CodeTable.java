/**
 * Keeps five short codes, copied from a fixed default list, and looks them up with a linear scan.
 */
public final class CodeTable {
   public short code = 31;
   public short variant = 2;
   public short[] codes = null;

   public static int indexOf(short value, CodeTable table) {
      for(int i = 0; i < 5; ++i) {
         if(value == table.codes[i]) {
            return i;
         }
      }

      // -1 means none of the five matched; when codes repeat, the lowest index wins.
      return -1;
   }

   public CodeTable() {
      short[] defaults = new short[5];
      defaults[0] = 7;
      defaults[1] = 28;
      defaults[2] = 29;
      defaults[3] = 31;
      defaults[4] = 38;
      this.codes = new short[5];

      for(int i = 0; i < 5; ++i) {
         this.codes[i] = defaults[i];
      }

   }
}
