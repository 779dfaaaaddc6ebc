/**
 * Paints a nine-patch skin from a sprite atlas over the parent frame, then draws its children on
 * top. Nothing is drawn unless the parent's absolute rectangle overlaps the layout clip. The
 * pieces are still sized from the whole parent frame, in coordinates relative to it. The number of
 * frames in the skin decides which rows are drawn: the top row always, the sides and bottom row
 * beyond three frames, and the center beyond eight.
 */
public final class GridLayout extends ChildContainer {
   public SpriteAtlas skin = null;

   public GridLayout(SpriteAtlas skin) {
      this.skin = skin;
      Widget.refreshClip(this);
   }

   public final void applyState(int state, boolean immediate, Motion motion) {
      super.applyState(state, immediate, motion);
   }

   public final void draw(RectLayout layout) {
      Widget frame = this.parent;
      short width = frame.width;
      short height = frame.height;
      short clipX = layout.clipX;
      short clipY = layout.clipY;
      short clipW = layout.clipW;
      short clipH = layout.clipH;
      short left = Widget.getAbsoluteX(frame);
      short top = Widget.getAbsoluteY(frame);
      // Intersects the parent rectangle with the clip. Example: a frame at x 10 with width 100 and
      // a clip spanning 0 to 50 gives left 10, right 50 and visible width 40.
      int clipRight = clipX + clipW;
      int right = left + width;
      int clipBottom = clipY + clipH;
      int bottom = top + height;
      if(clipX > left) {
         left = clipX;
      }

      if(clipY > top) {
         top = clipY;
      }

      if(clipRight < right) {
         right = clipRight;
      }

      if(clipBottom < bottom) {
         bottom = clipBottom;
      }

      short visibleWidth = (short)(right - left);
      short visibleHeight = (short)(bottom - top);
      // An empty or negative intersection skips both the skin and the children.
      if(visibleWidth > 0 && visibleHeight > 0) {
         // Nine-patch style drawing: corners, edges and an optional center frame.
         int frameCount = this.skin.frameTable.length >> 3;
         SpriteAtlas atlas = this.skin;
         short topHeight = SpriteAtlas.getFrameHeight(1, atlas);
         short leftWidth = SpriteAtlas.getFrameWidth(0, atlas);
         short rightWidth = SpriteAtlas.getFrameWidth(2, atlas);
         // With three frames or fewer there is no bottom row, so the middle band reaches the
         // frame's bottom edge.
         short bottomHeight = 0;
         if(frameCount > 3) {
            bottomHeight = SpriteAtlas.getFrameHeight(6, atlas);
         }

         // Example: width 100 with left and right edges 8 and 6 wide gives middleWidth 86, middleX
         // 8 and rightX 94.
         short middleWidth = (short)(width - leftWidth - rightWidth);
         short middleX = (short)(leftWidth + 0);
         short rightX = (short)(middleX + middleWidth);
         short middleHeight = (short)(height - topHeight - bottomHeight);
         short middleY = (short)(0 + topHeight);
         short bottomY = (short)(middleY + middleHeight);
         if(frameCount > 3) {
            if(frameCount > 8) {
               SpriteAtlas.drawFrame(8, layout, middleX, middleY, middleWidth, middleHeight, true, true, this.skin);
            }

            // Side frames 3 and 4 and bottom frame 6 span the middle band. Corner frames 5 and 7
            // are given zero sizes.
            SpriteAtlas.drawFrame(3, layout, (short)0, middleY, leftWidth, middleHeight, false, true, this.skin);
            SpriteAtlas.drawFrame(4, layout, rightX, middleY, rightWidth, middleHeight, false, true, this.skin);
            SpriteAtlas.drawFrame(6, layout, middleX, bottomY, middleWidth, bottomHeight, true, false, this.skin);
            SpriteAtlas.drawFrame(5, layout, (short)0, bottomY, (short)0, (short)0, false, false, this.skin);
            SpriteAtlas.drawFrame(7, layout, rightX, bottomY, (short)0, (short)0, false, false, this.skin);
         }

         // The top row is drawn after the other pieces, and super.draw then paints the children
         // over the whole skin.
         SpriteAtlas.drawFrame(1, layout, middleX, (short)0, middleWidth, topHeight, true, false, this.skin);
         SpriteAtlas.drawFrame(0, layout, (short)0, (short)0, (short)0, (short)0, false, false, this.skin);
         SpriteAtlas.drawFrame(2, layout, rightX, (short)0, (short)0, (short)0, false, false, this.skin);
         super.draw(layout);
      }
   }
}
