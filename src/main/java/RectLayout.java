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

	public RectLayout(int[] size) {
		initialSize = new int[] { size[0], size[1], size[2] };

		bounds = new short[] { 0, 0, (short) size[0], (short) size[1] };
		limit = size[0];
	}

	public static short computeOffset(byte mode, short outer, short inner) {
		short off = 0;

		// Mode 0 aligns to the start, mode 1 centres using half the spare space, and any other
		// mode aligns to the end; e.g. outer 100 and inner 40 give 0, 30 or 60.
		if (mode != 0) {
			off = (short) (outer - inner);

			if (mode == 1)
				off >>= 1;
		}
		return off;
	}

	// Adds a rectangle to the at most three tracked ones, growing or merging them when needed.
	public static void placeRect(short x, short _y, short _w, short _h, RectLayout o) {
		// Empty or negative rectangles are ignored.
		if (_w <= 0 || _h <= 0) {
			return;
		}
		short chosenLeft = 0;
		short chosenTop = 0;
		short chosenW = 0;
		short chosenH = 0;
		// Starts above any expected area so the first candidate always wins.
		int chosenArea = 0x1e8480;
		boolean chosenIsNew = false;
		int chosenIndex = 0;
		int chosenMergeIndex = 1;
		int newArea = _w * _h;
		int[] rectAreas = o.areas;
		int soFar = o.count;
		int i = 0;
		while (i < soFar) {
			short leftI = o.lefts[i];
			short topI = o.tops[i];
			short widthI = o.widths[i];
			short heightI = o.heights[i];

			short newLeft = x;
			if (leftI < x)
				newLeft = leftI;

			short newTop = _y;
			if (topI < _y)
				newTop = topI;
			short rightI = (short) (leftI + widthI);
			short newRight = (short) (x + _w);
			if (rightI > newRight)
				newRight = rightI;
			newRight = (short) (newRight - newLeft);
			short bottomI = (short) (topI + heightI);
			short newBottom = (short) (_y + _h);
			if (bottomI > newBottom)
				newBottom = bottomI;
			newBottom = (short) (newBottom - newTop);

			int area = newRight * newBottom;
			// The new rectangle joins an existing one when the union wastes no more than limit
			// pixels beyond the sum of both areas; the first such match wins.
			int extra = area - (o.areas[i] + newArea);
			if (extra <= o.limit) {
				o.lefts[i] = newLeft;
				o.tops[i] = newTop;
				o.widths[i] = newRight;
				o.heights[i] = newBottom;
				rectAreas[i] = area;
				return;
			}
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

		// When no join is cheap enough and a slot is free, the rectangle gets its own slot.
		if (soFar < 3) {
			o.lefts[soFar] = x;
			o.tops[soFar] = _y;
			o.widths[soFar] = _w;
			o.heights[soFar] = _h;
			rectAreas[soFar] = _w * _h;
			++o.count;
			return;
		}

		// With all three slots in use, merging two existing rectangles competes against joining
		// the new one with its cheapest partner. If a pair wins, the freed slot takes the new
		// rectangle.
		i = 0;
		while (i < 2) {
			int j = i + 1;
			for (; j < 3; j++) {
				short leftI = o.lefts[i];
				short topI = o.tops[i];
				short widthI = o.widths[i];
				short heightI = o.heights[i];

				short leftJ = o.lefts[j];
				short topJ = o.tops[j];
				short widthJ = o.widths[j];
				short heightJ = o.heights[j];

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
					chosenIsNew = true;
				}
			}
			++i;
		}

		o.lefts[chosenIndex] = chosenLeft;
		o.tops[chosenIndex] = chosenTop;
		o.widths[chosenIndex] = chosenW;
		o.heights[chosenIndex] = chosenH;
		rectAreas[chosenIndex] = chosenArea;

		if (chosenIsNew) {
			o.lefts[chosenMergeIndex] = x;
			o.tops[chosenMergeIndex] = _y;
			o.widths[chosenMergeIndex] = _w;
			o.heights[chosenMergeIndex] = _h;
			rectAreas[chosenMergeIndex] = _w * _h;
		}
	}

	public static void setClip(short _x, short _y, short _w, short _h,
			RectLayout obj) {
		obj.clipX = _x;
		obj.clipY = _y;
		obj.clipW = _w;
		obj.clipH = _h;
	}

	public static void setClipWithOffset(short x, short y, short w, short h,
			RectLayout o) {
		setClip((short) (x + o.offsetX), (short) (y + o.offsetY), w, h, o);
	}

	public static void drawClipped(ImageData data, short x, short y, short xclip, short yclip,
			short w, short h, RectLayout o) {
		short startX = (short) (x + o.offsetX);
		short startY = (short) (y + o.offsetY);
		short drawX = startX;
		short drawY = startY;
		short drawW = w;
		short drawH = h;
		// When clipping is set the caller has already clipped, so the stored clip is skipped.
		if (!o.clipping) {
			short cx = o.clipX;
			short cy = o.clipY;
			int clipRight = cx + o.clipW;
			int right = startX + w;
			int clipBottom = cy + o.clipH;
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
		Graphics g = ((PaintBuffer) o).graphics;

		g.setClip(drawX, drawY, drawW, drawH);
		// Anchor 20 is TOP|LEFT. The image is shifted so that source point (xclip, yclip) lands at
		// startX, startY, even after clipping moves the draw origin.
		g.drawImage(img, drawX - (xclip + (drawX - startX)), drawY - (yclip + (drawY - startY)), 20);
	}

	// Fills the visible part of the region by repeating a tile of tileW x tileH.
	public static void tileRegion(ImageData img, short tileW, short tileH,
			short startX, short startY, short outX, short outY, short outW,
			short outH, short regionX, short regionY, short regionW,
			short regionH, RectLayout o) {
		short ox = o.offsetX;
		short oy = o.offsetY;
		short x = (short) (regionX + ox);
		short y = (short) (regionY + oy);

		int clipRight = o.clipX + o.clipW;
		int right = x + regionW;
		int clipBottom = o.clipY + o.clipH;
		int bottom = y + regionH;
		if (o.clipX > x)
			x = o.clipX;
		if (o.clipY > y)
			y = o.clipY;
		if (clipRight < right)
			right = clipRight;
		if (clipBottom < bottom)
			bottom = clipBottom;
		short visibleW = (short) (right - x);
		short visibleH = (short) (bottom - y);
		if (visibleW <= 0 || visibleH <= 0)
			return;

		// Positions go back to region space here because drawClipped adds the offset again.
		int left = x - ox;
		int rightEnd = left + visibleW;
		int row = y - oy;
		int bottomEnd = row + visibleH;
		int rowStep;
		for (; row < bottomEnd; row += rowStep) {
			// The modulo finds where inside the tile each row band starts, so tiles line up with
			// regionX, regionY wherever clipping begins.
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
				// Each tile is already clipped here, so drawClipped skips its own clip; the flag
				// is cleared after the loop.
				o.clipping = true;
				drawClipped(img, (short) (col + dstX), (short) (row + dstY), (short) (outX + srcX),
						(short) (outY + srcY), (short) drawW, (short) drawH,
						o);
			}
		}

		o.clipping = false;
	}
}
