/**
 * A stack of chips for an amount: the amount is broken into the ten chip values of CoinCounter,
 * the highest first, and drawn as at most 20 chips in columns of five, 12 wide, each chip 3 above
 * the one below it. While showIndicator is set each column stands on the icon (its shadow).
 */
public final class ItemListMenu extends Widget {
   public int amount;
   public int cursor;
   public boolean showIndicator;
   public ImageData icon;
   public ImageItem[] items = new ImageItem[10];

   // the chip values, highest first, at most 20 of them
   private static int listChips(int[] chips, ItemListMenu menu) {
      int[] counts = new int[10];
      CoinCounter.countCoins(menu.amount, counts);
      int n = 0;
      // Highest value first, so with more than 20 chips the lowest values are the ones left out.
      for(int d = 9; d >= 0; --d) {
         for(int i = 0; i < counts[d] && n < 20; ++i) {
            chips[n++] = d;
         }
      }

      return n;
   }

   // how far the top of the stack lies above the top of its lowest chip
   public static int getAdjustedY(ItemListMenu menu) {
      int n = listChips(new int[20], menu);
      int rows = n < 5 ? n : 5;
      // Five or more chips rise 4 steps of 3, giving 12; two chips give 3.
      return rows > 1 ? (rows - 1) * 3 : 0;
   }

   public static void updateSize(ItemListMenu menu) {
      int n = listChips(new int[20], menu);
      int chipH = menu.items[0] != null ? menu.items[0].height : 0;
      int height = 0;
      if(n > 0) {
         height = getAdjustedY(menu) + chipH;
         // The icon adds only the part that reaches below a chip.
         if(menu.showIndicator && menu.icon != null && menu.icon.height > chipH) {
            height += menu.icon.height - chipH;
         }
      }

      // One 12-wide column per five chips, rounded up: 7 chips give 24.
      Widget.setSize((short)((n + 4) / 5 * 12), (short)height, menu);
   }

   public final void draw(RectLayout layout) {
      int[] chips = new int[20];
      int n = listChips(chips, this);
      int baseY = this.posY + getAdjustedY(this);
      if(this.showIndicator && this.icon != null) {
         // Shadows are drawn first so the chips cover them.
         for(int c = (n + 4) / 5 - 1; c >= 0; --c) {
            RectLayout.drawClipped(this.icon, (short)(this.posX + c * 12), (short)baseY, (short)0, (short)0, this.icon.width, this.icon.height, layout);
         }
      }

      for(int i = 0; i < n; ++i) {
         ImageItem chip = this.items[chips[i]];
         // A chip value with no image leaves a gap.
         if(chip != null) {
            // Chip i goes into column i / 5 and is raised 3 per place in it: chip 7 is in column
            // 1, 6 above baseY.
            RectLayout.drawClipped(chip, (short)(this.posX + i / 5 * 12), (short)(baseY - i % 5 * 3), (short)0, (short)0, chip.width, chip.height, layout);
         }
      }
   }
}
