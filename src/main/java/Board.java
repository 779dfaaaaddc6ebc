/**
 * Draws a board whose look is packed into a short of flags, and moves it either at once or through
 * a keyframe animation of length 350 that is built on first use. update steps the mode through 1,
 * 2 and 3 as ticks grow, then leaves the engine event queue and dispatches event 2. Every flag
 * change goes through setFlags, which refreshes the clip only when the value really changes.
 */
public final class Board extends Widget {

	public SlotSet tileSet;
	public short[] keyframes;

	public PathInterpolator interpolator;
	/**
	 * Null until the first animated move, and so marks whether the interpolator and keyframes
	 * exist.
	 */
	public ScrollBinding animator;

	public short flags = 0;
	public int ticks;

	public Board(SlotSet tileSet) {
		this.tileSet = tileSet;
	}

	/**
	 * Moves the board to the given position, optionally animated.
	 */
	public static void moveTo(short x, short y, boolean animated, Board board) {
		short oldx = board.posX;
		short oldy = board.posY;
		if(oldx != x || oldy != y) {
			if(animated) {
				// Built once and reused by later moves.
				if(board.animator == null) {
					board.interpolator = new PathInterpolator();
					Motion.bind(board, board.interpolator.property, board.interpolator);
					Motion.bind(board.interpolator.target, 1, board.interpolator);
					Group group = new Group();
					group.add(board.interpolator);
					board.animator = new ScrollBinding(group, 350);
				}
				int[] in = new int[] {oldx, oldy};
				final int[] out = new int[] {x, y};
				board.keyframes = null;
				// Two samples: the old position at offset 0 and the target at offset 350, the same
				// length as the binding.
				board.keyframes = SampleBuffer.createBuffer((short) 2, (byte) 2, (byte) 0, (byte) 2);
				board.keyframes[4] = 1;
				board.keyframes[5] = 0;
				SampleBuffer.writeSamples(0, (short) 0, in, board.keyframes);
				SampleBuffer.writeSamples(1, (short) 350, out, board.keyframes);
				board.interpolator.coefficients = board.keyframes;
				ScrollBinding.resetOffset(-1, board.animator);
			}
			else {
				setPosition(x, y, board);
			}
		}
	}

	/**
	 * Removes the board from the engine event queue so update stops. The animation fields are
	 * cleared only if an animator was ever created.
	 */
	public static void dispose(Board board) {
		hrcc.instance.engine.eventQueue.remove(board);
		if(board.animator != null) {
			ScrollBinding.clearBinding(board.animator);
			board.keyframes = null;
			board.animator = null;
			board.interpolator = null;
		}
	}

	public final void draw(RectLayout graphics) {
		short clipWidth;
		short clipHeight;

		short boardx;
		short boardy;

		final short clipx = graphics.clipX;
		final short clipy = graphics.clipY;
		clipWidth = graphics.clipW;
		clipHeight = graphics.clipH;

		boardx = getAbsoluteX(this);
		boardy = getAbsoluteY(this);

		final int rightX = clipx + clipWidth;
		final int rightPos = boardx + width;
		final int bottomY = clipy + clipHeight;
		final int bottomPos = boardy + height;

		if(clipx > boardx) boardx = clipx;
		if(clipy > boardy) boardy = clipy;

		// The smaller right edge minus the larger left edge gives the overlap; e.g. a clip at x 0
		// with width 100 and a board at x 80 with width 50 give 100 − 80 = 20.
		if(rightX < rightPos) clipWidth = (short) rightX;
		else clipWidth = (short) rightPos;

		if(bottomY < bottomPos) clipHeight = (short) bottomY;
		else clipHeight = (short) bottomPos;

		clipWidth -= boardx;
		clipHeight -= boardy;

		// Without overlap nothing is drawn; frames are still placed at posX and posY, not at the
		// clipped origin.
		if(clipWidth <= 0 || clipHeight <= 0) return;

		final SlotSet tileSet = this.tileSet;
		final short x = posX;
		final short y = posY;
		final short flags = this.flags;

		final short anchor = 0;
		// States 1 and 2 use frame 1, states 0 and 3 use frame 0.
		int frame = 0;
		final short transform = 0;
		boolean flip = false;

		// bits 6-7 select the board state, bit 8 the coloured slot set
		switch((flags & 192) >> 6) {
			case 0:
				frame = 0;
				break;

			case 1:
				frame = 1;
				break;

			case 2:
				frame = 1;
				break;

			case 3:
			default:
				frame = 0;
				break;
		}

		final boolean colored = (flags & 256) != 0;
		final int color = colored ? 1 : 0;

		switch((flags & 192) >> 6) {
			case 0:
				SpriteAtlas.drawFrame(frame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[0]);
				break;

			case 1:
				SpriteAtlas.drawFrame(frame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[0]);
				break;

			case 2:
				SpriteAtlas.drawFrame(frame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[2 + color]);
				break;

			case 3: {
				SpriteAtlas.drawFrame(frame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[2 + color]);

				// v, taken from bits 2-5, adds an overlay only from 9 up, at frame (v−9)*4 plus
				// bits 0-1; e.g. v 10 with low bits 3 gives frame 7.
				if(((flags & 60) >> 2) >= 9) {
					final int overlayFrame = ((((flags & 60) >> 2) - 9) * 4 + (flags & 3));

					SpriteAtlas.drawFrame(overlayFrame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[4 + color]);
				}

				// v plus 13 when bit 0 is clear; e.g. v 5 with low bits 2 gives frame 18.
				final int faceFrame = ((flags & 60) >> 2) + (((flags & 3) & 1) == 0 ? 13 : 0);

				SpriteAtlas.drawFrame(faceFrame, graphics, x, y, anchor, transform, flip, false, tileSet.slots[6 + color]);

				// Every v except 12 also draws frame 26 plus bits 0-1.
				if(((flags & 60) >> 2) != 12) {
					SpriteAtlas.drawFrame(26 + (flags & 3), graphics, x, y, anchor, transform, flip, false, tileSet.slots[6 + color]);
				}
				break;
			}

			default:
				break;
		}
	}

	public final void applyState(int index, boolean loop, Motion animation) {
		if(index == 102) {
			if(loop) {
				// The shift and mask keep only bit 0 of the animation's current x, so flag A is
				// set to true when that x is even.
				setFlags(BitFields.setFlagA(flags,
											!((Integer.MIN_VALUE & (Motion.getCurrentX(animation) << 31)) >>> 31 != 0)));
			}
			else {
				Motion.setReverse(!((flags & 256) != 0), animation);
			}
			return;
		}

		super.applyState(index, loop, animation);
	}

	public final void update(int delta, int budget) {
		ticks += budget;

		// ticks under 50 give mode 1, 50 to 99 give mode 2, and 100 and above give mode 3.
		if(ticks < 50) setFlags(BitFields.setMode(flags, 1));
		else if(ticks < 100) setFlags(BitFields.setMode(flags, 2));
		else setFlags(BitFields.setMode(flags, 3));

		if(ticks > 150) {
			ticks = 0;

			hrcc.instance.engine.eventQueue.remove(this);
			dispatchEvent(this, 2, 0, this);
		}
	}

	private void setFlags(short flags) {
		if(Board.this.flags != flags) {
			Board.this.flags = flags;
			refreshClip(this);
		}
	}
}
