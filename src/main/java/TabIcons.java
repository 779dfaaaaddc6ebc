/**
 * Fills four model entries with icon values when its channels attach, choosing each from position
 * and flipped, then lays out and selects the model. The constructor keeps position and flipped for
 * that step, sets flag bit 2 and gives the view an Overlay animation.
 */
public final class TabIcons extends ViewBase {
   public boolean flipped;
   public int position;

   public TabIcons(int stateId, int sceneId, int position, boolean flipped) {
      super(3);
      this.position = position;
      this.flipped = flipped;
      this.stateId = stateId;
      this.flags |= 2;
      this.sceneId = sceneId;
      super.animation = new Overlay();
   }

   public final void attachChannels() {
      super.attachChannels();
      int current = this.position;
      boolean isFlipped = this.flipped;
      // The active tab gets icon 7, the others their own icon variant.
      ListMenu firstModel = this.model;
      int firstIcon;
      if(current == 0) {
         firstIcon = 7;
      } else if(isFlipped) {
         firstIcon = 28;
      } else {
         firstIcon = 29;
      }

      IntText.replaceValue(firstModel, 4, firstIcon);
      ListMenu secondModel = this.model;
      int secondIcon;
      if(current == 1) {
         secondIcon = 7;
      } else if(isFlipped) {
         secondIcon = 43;
      } else {
         secondIcon = 44;
      }

      IntText.replaceValue(secondModel, 5, secondIcon);
      ListMenu thirdModel = this.model;
      int thirdIcon;
      // Position 3 writes model entry 6 and position 2 writes entry 3, so entries do not follow
      // position order. Example: position 2 with flipped false writes 29, 44 and 55 to entries 4,
      // 5 and 6, and 7 to entry 3.
      if(current == 3) {
         thirdIcon = 7;
      } else if(isFlipped) {
         thirdIcon = 54;
      } else {
         thirdIcon = 55;
      }

      IntText.replaceValue(thirdModel, 6, thirdIcon);
      ListMenu fourthModel = this.model;
      int fourthIcon;
      if(current == 2) {
         fourthIcon = 7;
      } else if(isFlipped) {
         fourthIcon = 62;
      } else {
         fourthIcon = 63;
      }

      IntText.replaceValue(fourthModel, 3, fourthIcon);
      // Layout runs only after all four values are in place.
      Effects.layoutAndSelect(this.model, 0, this.lastValue);
   }

   public final void releaseResources() {
      super.releaseResources();
   }
}
