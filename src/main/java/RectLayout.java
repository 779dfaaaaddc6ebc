/*
 * Keeps up to three rectangles that cover the regions added through placeRect, merging them by
 * bounding box when they no longer fit, and draws image pieces through the Graphics of the
 * PaintBuffer the layout is cast to. Drawing positions are shifted by offsetX and offsetY and cut
 * to the clip rectangle that setClip stores. tileRegion repeats a source sub-rectangle across a
 * region and sets clipping while it calls drawClipped, so drawClipped skips its own clip test for
 * pieces that are already clipped.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class RectLayout {
	public short clipX, clipY, clipW, clipH;

	public short[] tops = new short[3];
	public short[] lefts = new short[3];
	public short[] widths = new short[3];
	public short[] heights = new short[3];
	public int count;
	public short[] bounds;

	public int[] initialSize;
	public int[] areas = new int[3];

	public boolean clipping;
	public short offsetX, offsetY;
	public int limit;
	public int bestIndex = -1;
	public boolean active = true;

	/**
	 * size[0] also becomes the merge limit; e.g. 240 lets placeRect merge whenever a bounding box
	 * wastes at most 240 units of area.
	 */
	public RectLayout(int[] size) {
		initialSize = new int[] { size[0], size[1], size[2] };

		bounds = new short[] { 0, 0, (short) size[0], (short) size[1] };
		limit = size[0];
	}

	/**
	 * Mode 0 gives 0, mode 1 half the difference and any other mode the whole difference; e.g.
	 * outer 100 and inner 40 give 30 for mode 1 and 60 for mode 2.
	 */
	public static short computeOffset(byte mode, short outer, short inner) {
		short off = 0;

		if (mode != 0) {
			off = (short) (outer - inner);

			if (mode == 1)
				off >>= 1;
		}
		return off;
	}

	// Adds a rectangle to the at most three tracked ones, growing or merging them when needed.
	public static void placeRect(short x, short y, short w, short h, RectLayout layout) {
		if (w <= 0 || h <= 0) {
			return;
		}
		short chosenLeft = 0;
		short chosenTop = 0;
		short chosenW = 0;
		short chosenH = 0;
		int chosenArea = 0x1e8480;
		boolean chosenIsPair = false;
		int chosenIndex = 0;
		int chosenMergeIndex = 1;
		int newArea = w * h;
		int[] rectAreas = layout.areas;
		int usedCount = layout.count;
		int i = 0;
		while (i < usedCount) {
			short leftI = layout.lefts[i];
			short topI = layout.tops[i];
			short widthI = layout.widths[i];
			short heightI = layout.heights[i];

			short newLeft = x;
			if (leftI < x)
				newLeft = leftI;

			short newTop = y;
			if (topI < y)
				newTop = topI;
			short rightI = (short) (leftI + widthI);
			short newRight = (short) (x + w);
			if (rightI > newRight)
				newRight = rightI;
			newRight = (short) (newRight - newLeft);
			short bottomI = (short) (topI + heightI);
			short newBottom = (short) (y + h);
			if (bottomI > newBottom)
				newBottom = bottomI;
			newBottom = (short) (newBottom - newTop);

			int area = newRight * newBottom;
			// extra is the area the bounding box adds beyond both rectangles; e.g. (0,0,10,10)
			// with a new (10,0,10,10) gives 200 - 200 = 0, and overlapping rectangles make it
			// negative.
			int extra = area - (layout.areas[i] + newArea);
			if (extra <= layout.limit) {
				layout.lefts[i] = newLeft;
				layout.tops[i] = newTop;
				layout.widths[i] = newRight;
				layout.heights[i] = newBottom;
				rectAreas[i] = area;
				return;
			}
			// Otherwise the smallest box with the new rectangle is remembered in case all three
			// slots are full.
			if (area < chosenArea) {
				chosenLeft = newLeft;
				chosenTop = newTop;
				chosenW = newRight;
				chosenH = newBottom;
				chosenArea = area;
				chosenIndex = i;
			}

			++i;
		}

		if (usedCount < 3) {
			layout.lefts[usedCount] = x;
			layout.tops[usedCount] = y;
			layout.widths[usedCount] = w;
			layout.heights[usedCount] = h;
			rectAreas[usedCount] = w * h;
			++layout.count;
			return;
		}

		// With three slots full, merging two stored rectangles is also weighed; if a pair gives
		// the smallest box it goes to slot i and the new rectangle takes slot j, otherwise the new
		// rectangle merges into the chosen slot.
		i = 0;
		while (i < 2) {
			int j = i + 1;
			for (; j < 3; j++) {
				short leftI = layout.lefts[i];
				short topI = layout.tops[i];
				short widthI = layout.widths[i];
				short heightI = layout.heights[i];

				short leftJ = layout.lefts[j];
				short topJ = layout.tops[j];
				short widthJ = layout.widths[j];
				short heightJ = layout.heights[j];

				short newLeft = leftJ;
				if (leftI < leftJ)
					newLeft = leftI;

				short newTop = topJ;
				if (topI < topJ)
					newTop = topI;
				short rightI = (short) (leftI + widthI);
				short newRight = (short) (leftJ + widthJ);
				if (rightI > newRight)
					newRight = rightI;
				newRight = (short) (newRight - newLeft);
				short bottomI = (short) (topI + heightI);
				short newBottom = (short) (topJ + heightJ);
				if (bottomI > newBottom)
					newBottom = bottomI;
				newBottom = (short) (newBottom - newTop);

				int area = newRight * newBottom;
				if (area < chosenArea) {
					chosenLeft = newLeft;
					chosenTop = newTop;
					chosenW = newRight;
					chosenH = newBottom;
					chosenArea = area;
					chosenIndex = i;
					chosenMergeIndex = j;
					chosenIsPair = true;
				}
			}
			++i;
		}

		layout.lefts[chosenIndex] = chosenLeft;
		layout.tops[chosenIndex] = chosenTop;
		layout.widths[chosenIndex] = chosenW;
		layout.heights[chosenIndex] = chosenH;
		rectAreas[chosenIndex] = chosenArea;

		if (chosenIsPair) {
			layout.lefts[chosenMergeIndex] = x;
			layout.tops[chosenMergeIndex] = y;
			layout.widths[chosenMergeIndex] = w;
			layout.heights[chosenMergeIndex] = h;
			rectAreas[chosenMergeIndex] = w * h;
		}
	}

	public static void setClip(short x, short y, short w, short h,
			RectLayout layout) {
		layout.clipX = x;
		layout.clipY = y;
		layout.clipW = w;
		layout.clipH = h;
	}

	/**
	 * Only the position is shifted by the offset; width and height are stored as given.
	 */
	public static void setClipWithOffset(short x, short y, short w, short h,
			RectLayout layout) {
		setClip((short) (x + layout.offsetX), (short) (y + layout.offsetY), w, h, layout);
	}

	public static void drawClipped(ImageData data, short x, short y, short xclip, short yclip,
			short w, short h, RectLayout layout) {
		short startX = (short) (x + layout.offsetX);
		short startY = (short) (y + layout.offsetY);
		short drawX = startX;
		short drawY = startY;
		short drawW = w;
		short drawH = h;
		// When tileRegion has set clipping, the piece is drawn at full size without another
		// intersection with the clip rectangle.
		if (!layout.clipping) {
			short cx = layout.clipX;
			short cy = layout.clipY;
			int clipRight = cx + layout.clipW;
			int right = startX + w;
			int clipBottom = cy + layout.clipH;
			int bottom = startY + h;
			if (cx > startX)
				drawX = cx;
			if (cy > startY)
				drawY = cy;
			if (clipRight < right)
				right = clipRight;
			if (clipBottom < bottom)
				bottom = clipBottom;
			drawW = (short) (right - drawX);
			drawH = (short) (bottom - drawY);
		}
		if (drawW <= 0 || drawH <= 0)
			return;
		Image img = ((ImageItem) data).image;
		Graphics g = ((PaintBuffer) layout).graphics;

		g.setClip(drawX, drawY, drawW, drawH);
		// The image is shifted so that source point (xclip, yclip) lands at
		// startX, startY, even after clipping moves the draw origin.
		g.drawImage(img, drawX - (xclip + (drawX - startX)), drawY - (yclip + (drawY - startY)), Graphics.TOP | Graphics.LEFT);
	}

	// Fills the visible part of the region by repeating a tile of tileW x tileH.
	public static void tileRegion(ImageData img, short tileW, short tileH,
			short startX, short startY, short outX, short outY, short outW,
			short outH, short regionX, short regionY, short regionW,
			short regionH, RectLayout layout) {
		short ox = layout.offsetX;
		short oy = layout.offsetY;
		short x = (short) (regionX + ox);
		short y = (short) (regionY + oy);

		int clipRight = layout.clipX + layout.clipW;
		int right = x + regionW;
		int clipBottom = layout.clipY + layout.clipH;
		int bottom = y + regionH;
		// The offset region is intersected with the clip rectangle so that the loops walk only the
		// visible part.
		if (layout.clipX > x)
			x = layout.clipX;
		if (layout.clipY > y)
			y = layout.clipY;
		if (clipRight < right)
			right = clipRight;
		if (clipBottom < bottom)
			bottom = clipBottom;
		short visibleW = (short) (right - x);
		short visibleH = (short) (bottom - y);
		if (visibleW <= 0 || visibleH <= 0)
			return;

		// Loop positions are back in unshifted coordinates and start at or after regionX and
		// regionY, so the modulo offsets below are never negative.
		int left = x - ox;
		int rightEnd = left + visibleW;
		int row = y - oy;
		int bottomEnd = row + visibleH;
		int rowStep;
		for (; row < bottomEnd; row += rowStep) {
			// E.g. tileH 20, startY 5 and outH 10: a band at offset 0 gives dstY 5, srcY 0 and
			// drawH 10, while offset 8 gives dstY 0, srcY 3 and drawH 7.
			int rowOffset = (row - regionY) % tileH;
			int rowEnd = bottomEnd - row + rowOffset;
			if (tileH < rowEnd)
				rowEnd = tileH;
			rowStep = rowEnd - rowOffset;
			int dstY = startY - rowOffset;
			if (dstY < 0)
				dstY = 0;
			int srcY = rowOffset - startY;
			if (srcY < 0)
				srcY = 0;
			int drawH = rowEnd - startY;
			if (outH < drawH)
				drawH = outH;
			drawH = drawH - srcY;
			if (drawH < 0)
				drawH = 0;

			int colStep;
			for (int col = left; col < rightEnd; col += colStep) {
				int colOffset = (col - regionX) % tileW;
				int colEnd = rightEnd - col + colOffset;
				if (tileW < colEnd)
					colEnd = tileW;
				colStep = colEnd - colOffset;
				int dstX = startX - colOffset;
				if (dstX < 0)
					dstX = 0;
				int srcX = colOffset - startX;
				if (srcX < 0)
					srcX = 0;
				int drawW = colEnd - startX;
				if (outW < drawW)
					drawW = outW;
				drawW = drawW - srcX;
				if (drawW < 0)
					drawW = 0;
				// Set before each call so drawClipped keeps the piece as given; it is cleared
				// after both loops.
				layout.clipping = true;
				drawClipped(img, (short) (col + dstX), (short) (row + dstY), (short) (outX + srcX),
						(short) (outY + srcY), (short) drawW, (short) drawH,
						layout);
			}
		}

		layout.clipping = false;
	}
}
