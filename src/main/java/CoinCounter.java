/**
 * Splits a total into units of 1, 5, 10, 50 and so on up to 50000, writing each unit's count into
 * counts, which needs at least ten entries.
 */
public final class CoinCounter {
    public static void countCoins(int total, int[] counts) {
        int n;
        for (n = 0; n < counts.length; n++) {
            counts[n] = 0;
        }
        int largest = 50000;
        while (total >= largest) {
            counts[9]++;
            total -= largest;
        }
        int slot = 0;
        // E.g. 1237 gives counts[1]=1, counts[0]=2, counts[2]=3, counts[4]=2 and counts[6]=1; a
        // total of zero or below leaves every entry at zero.
        while (total > 0) {
            int digit = total % 10;
            total /= 10;
            if (digit >= 5) {
                counts[slot * 2 + 1]++;
                digit -= 5;
            }
            if (digit > 0) {
                n = slot * 2;
                counts[n] = counts[n] + digit;
            }
            slot++;
        }
    }
}
