/**
 * Shows a GameUnit's two labels. initialize takes the menu list from the sprite bundle. link
 * writes labelB to the header and labelA to the list's first item, then sizes and centres the
 * panel around them. The header height counts only when labelB is non-empty, and the list height
 * is cut to whole 16-pixel lines. Last, link writes 0 and an offset derived from the panel height
 * into the coefficients of the interpolator at the first action id, then runs the base link.
 */
public final class ResultScene extends ScreenTask {
   public MenuList layout;

   public final int getLayoutId() {
      return 0;
   }

   public final void initialize() {
      super.initialize();
      Bundle bundle = this.spriteHandle.sprite;
      this.layout = (MenuList)Bundle.getObject(4, bundle);
   }

   public final int getSecondaryLayoutId() {
      return 1;
   }

   public final int getOverlayLayoutId() {
      return 2;
   }

   public final void link() {
      Bundle bundle = this.spriteHandle.sprite;
      GameUnit unit = (GameUnit)this.target;
      TextBlock header = (TextBlock)Bundle.getObject(6, bundle);
      TextBlock.setText(new NullTermString(unit.labelB), header);
      TextBlock body = (TextBlock)MenuList.itemAt(0, this.layout);
      TextBlock.setText(new NullTermString(unit.labelA), body);
      short headerHeight;
      if(unit.labelB.chars[0] == 0) {
         headerHeight = 0;
      } else {
         headerHeight = header.height;
      }

      short offset = headerHeight;
      short bodyHeight = body.height;
      short top = (short)(header.posY + offset);
      // the text area is capped at 103 pixels and rounded down to whole 16-pixel lines
      if(offset + bodyHeight >= 103) {
         bodyHeight = (short)(103 - offset);
      }

      // Header 20 and body 100 reach the cap, so the body becomes 83, the list 80, the content 100
      // and the panel 116.
      short listHeight = (short)(16 * (bodyHeight / 16));
      short contentHeight = (short)(offset + listHeight);
      short panelHeight = (short)(contentHeight + 16);
      Widget.setSize((short)152, panelHeight, this.mainView);
      Widget.setSize((short)128, contentHeight, this.rootView);
      Widget.centerIn((short)0, (short)15, (short)128, (short)129, this.mainView);
      Widget.setBounds((short)4, top, (short)120, listHeight, this.layout);
      DialogLayout.layoutDialog(this.layout, unit.labelA, false);
      // Unit index 14 forces alignment 1, and the clip is refreshed only when the alignment
      // actually changes.
      if(unit.index == 14 && body.alignment != 1) {
         body.alignment = 1;
         Widget.refreshClip(body);
      }

      // A panel height of 116 gives offsets 0 and -96.
      int[] offsets = new int[]{0, -(panelHeight - 20)};
      SampleBuffer.writeSamples(1, (short)1, offsets, ((PathInterpolator)Bundle.getObject(this.getFirstActionId(), bundle)).coefficients);
      super.link();
   }

   public final int getEnterEffectId() {
      return 7;
   }

   public ResultScene(EventHandler eventHandler, ChildContainer container, int id) {
      super(id, eventHandler, container);
   }

   public final int getFirstActionId() {
      return 3;
   }

   public final int getEnterTiming() {
      return 500;
   }

   public final Widget getRoot() {
      return this.layout;
   }

   public final void release() {
      this.layout = null;
      super.release();
   }
}
