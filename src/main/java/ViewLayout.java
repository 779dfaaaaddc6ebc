public final class ViewLayout {
   /**
    * Centres the item strip in the menu and lays items left to right, each one item-width apart;
    * item 0's size sets all spacing.
    */
   public static void layoutChildren(ListMenu var0, int var1, boolean var2) {
      ChildContainer var7 = (ChildContainer)ChildContainer.childAt(0, var0);
      Widget var8 = ListMenu.getItem(0, var0);
      short var3 = var0.width;
      short var5 = var0.height;
      short var4 = var8.width;
      short var6 = var8.height;
      short var10 = var8.posY;
      int var9 = (var3 - var4) / 2;
      // The toggles sit beside the centred item, vertically centred on it.
      if (var2) {
         ChildContainer var13 = (ChildContainer)ChildContainer.childAt(1, var0);
         ToggleControl var11 = (ToggleControl)ChildContainer.childAt(0, var13);
         ToggleControl var15 = (ToggleControl)ChildContainer.childAt(1, var13);
         short var14 = var11.width;
         int var20 = var10 + (var6 - var11.height) / 2;
         var0.startBar = var15;
         var0.endBar = var11;
         Widget.setSize(var3, var5, var13);
         Widget.setPosition((short)0, (short)0, var13);
         Widget.setPosition((short)(var9 - var14), (short)var20, var11);
         Widget.setPosition((short)(var9 + var4), (short)var20, var15);
      }

      Widget.setPosition((short)var9, (short)0, var7);
      Widget.setSize(var4, var6, var7);
      var0.owner = var7;
      int var16 = var0.count;
      int var17 = 0;

      for(var9 = 0; var9 < var16; var17 += var4) {
         ChildContainer var12 = ListMenu.getItem(var9, var0);
         Widget.attachTo(var7, var12);
         Widget.setPosition((short)var17, (short)var10, var12);
         short var18 = 0;

         // Counts children by walking the sibling chain; only a first-child TextBlock is recentred
         // vertically.
         for(Widget var21 = var12.firstChild; var21 != null; var21 = var21.nextSibling) {
            ++var18;
         }

         if (var18 != 0 && ChildContainer.childAt(0, var12) instanceof TextBlock) {
            TextBlock var19 = (TextBlock)ChildContainer.childAt(0, var12);
            Widget.setPosition(var19.posX, (short)((var6 - var19.height) / 2), var19);
         }

         ++var9;
      }

      MenuList.realign(var0);
      ListMenu.setSelection(var1, false, false, true, var0);
   }
}
