/**
 * Draws bounded random numbers from a single seed kept in hrcc.instance, so every call advances
 * shared state. Both public methods map a raw value into the inclusive range min..max by modulo.
 */
public final class RandomUtil {
   public static short nextShort(short min, short max) {
      short result;
      if(max == min) {
         result = min;
      } else {
         // With min 1 and max 6, the raw value modulo 6 gives 0..5, so results run from 1 to 6.
         result = (short)(min + nextRaw(true) % (max - min + 1));
      }

      return result;
   }

   public static int nextInt(int min, int max) {
      return max == min?min:min + nextRaw(false) % (max - min + 1);
   }

   // linear congruential generator; the narrow form yields 15 bits, the wide form the high word
   private static int nextRaw(boolean narrow) {
      int seed = hrcc.instance.seed;
      int result;
      if(narrow) {
         hrcc.instance.seed = seed * 214013 + 2531011;
         result = hrcc.instance.seed >> 16 & 32767;
      } else {
         hrcc.instance.seed = (int)((long)(seed * 214013) + 2531011L);
         result = (int)((long)seed * 214013L + 2531011L >> 32) & Integer.MAX_VALUE;
      }

      return result;
   }
}
