/**
 * The player's hands: two slots, of which the first remaining are in play and current is the one
 * being played.
 */
public final class SlotPair {
   public Hand[] hands = null;
   public byte remaining;
   public byte current;

   public SlotPair() {
      this.hands = new Hand[2];
      this.hands[0] = new Hand();
      this.hands[1] = new Hand();
      // One hand is in play at the start. isSplit is true once remaining exceeds 1.
      this.remaining = 1;
      this.current = 0;
   }

   // a negative index gives the hand being played
   public static Hand getHand(int index, SlotPair pair) {
      if(index < 0) {
         return pair.hands[pair.current];
      }

      return pair.hands[index];
   }

   // one unsplit hand that is a natural
   public static boolean isSingleBlackjack(SlotPair pair) {
      // Unsplit means only hands[0] is in play, so only it is checked.
      return pair.remaining == 1 && Hand.isBlackjack(pair.hands[0]);
   }

   public static boolean isSplit(SlotPair pair) {
      return pair.remaining > 1;
   }
}
