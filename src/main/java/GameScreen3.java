/**
 * Draws a 38-pocket wheel table whose number 37 reads "00". open fetches sprites, text blocks,
 * interpolators and number tables from the session bundle by fixed index. close attaches the root
 * view, builds a HudRenderer over the table area and creates the blink animations. update follows
 * the shared RouteState each frame: it moves the cursor mark, lights the selected bet spot and, in
 * stage 4, refills the pocket strip and restarts the wheel and ball. The four slots in layers hold
 * the cursor blink, result blink, ball group and strip rulers.
 */
public final class GameScreen3 extends Screen 
{

	public SpriteLayer wheel, ball;
	public ChildContainer rootView;
	public PathInterpolator wheelSpin, ballSpin;
	public FrameSprite active, felt, cursorMark;
	public SpriteSlot session;
	public ChildContainer strip, stripEdges, tableArea;
	public IntPool wheelPositions, wheelOrder, ballAngles, ballFrames;
	public short[] resultBlink, cursorBlink;
	public short[][] ballPaths = null;
	public RouteState state;
	public TextLayout[] pocketFonts = null;
	public FrameSprite[] pocketTiles = null;
	public FrameSprite[] pocketEdges = null;
	public ImageItem[] tileImages = null;
	public ImageItem[] edgeImages = null;
	public TextBlock[] pocketNumbers = null;
	public ChildContainer[] rows = null;
	public ScrollBinding[] layers = null;
	public HudRenderer drawer;

	/**
	 * The cast means timedState must be a RouteState. The arrays are sized for 15 ball paths, 52
	 * strip cells, 3 pocket colours, 3 table rows and 4 animation slots, matching the loops in
	 * open and dispose.
	 */
	public GameScreen3(TimedState timedState, Bundle bundle, SpriteSlot session) 
	{
		super(bundle);
		pocketFonts = null;
		pocketTiles = null;
		pocketEdges = null;
		tileImages = null;
		edgeImages = null;
		pocketNumbers = null;
		rows = null;
		layers = null;
		state = (RouteState)timedState;
		this.session = session;
		ballPaths = new short[15][];
		pocketFonts = new TextLayout[3];
		pocketTiles = new FrameSprite[52];
		pocketEdges = new FrameSprite[52];
		tileImages = new ImageItem[3];
		edgeImages = new ImageItem[3];
		pocketNumbers = new TextBlock[52];
		rows = new ChildContainer[3];
		layers = new ScrollBinding[4];
	}

	/**
	 * Moves cursorMark to the table cell that state.cursor selects, using the coordinates
	 * CodeTables gives for that cell.
	 */
	private static void placeCursorMark(GameScreen3 game)
	{
		short coords[] = ShortArrays.copy(CodeTables.getCellCoords(game.state.cursor));
		// Offsets of 1 and 10 place cursorMark relative to the selected cell.
		Widget.setPosition((short)(coords[0] + 1), (short)(coords[1] + 10), game.cursorMark);
	}

	/**
	 * Turns the winning pocket into a wheel frame, then picks which of the 15 ball paths to run by
	 * comparing the wheel's resulting angle with each entry in ballAngles.
	 */
	private static void updateWheel(GameScreen3 game)
	{
		int position = game.wheelPositions.items[game.state.winningPocket];
		// Frame is (59 - position) * 24 / 38 in fixed point, truncated toward zero; position = 21
		// gives 38 * 24 / 38 = 24.
		int frame = -(-(int)(((long)((59 - position) * 24 << 8) << 8) / 9728) >> 8 << 8) >> 8;
		SpriteLayer.setFrame(frame, game.wheel);
		
		// fixed-point angle (8 fractional bits), wrapped to 0..359
		int angle = (((int)(((long)(frame * 360 << 8) << 8) / 6144) + 128 >> 8 << 8 >> 8)
				+ ((int)((long)((game.wheelPositions.items[37] << 8) + (position << 8)) * 2425 >> 8) + 128 >> 8 << 8 >> 8) % 360) % 360;
		int bestDiff = 360;
		int best = 0;
		// Finds the entry of ballAngles nearest to angle by plain difference with no wraparound;
		// ties keep the lower index, and bestDiff starts at 360 so index 0 wins when every
		// difference is 360 or more.
		for (int i = 0; i < 15; i++)
		{
			int diff = game.ballAngles.items[i] - angle;
			if (diff < 0)
				diff = -diff;
			if (diff < bestDiff)
			{
				bestDiff = diff;
				best = i;
			}
		}

		// ballPaths, ballAngles and ballFrames are all indexed by the same best, so each needs at
		// least 15 entries.
		game.ballSpin.coefficients = game.ballPaths[best];
		// In stage 4, when update calls this to restart the spin, only the ball's path is swapped;
		// its frame is left as it was.
		if (game.state.stage != 4)
			SpriteLayer.setFrame(game.ballFrames.items[best], game.ball);
	}

	/**
	 * Writes the numbers around the given pocket into the 52 strip cells, wrapping through the 38
	 * wheel entries so the first 14 numbers repeat at the end. Example: position 0 puts
	 * wheelOrder[35], [36], [37] in cells 0..2 and wheelOrder[0] in cell 3.
	 */
	private static void fillStrip(int pocket, GameScreen3 game)
	{
		int position = game.wheelPositions.items[pocket];
		for (int i = 0; i < 52; i++)
		{
			// Adding 38 before the modulo keeps the index non-negative for position down to -35;
			// cell 3 shows wheelOrder[position], so cells 0..2 show the three entries before it.
			int number = game.wheelOrder.items[(i + position + 38 - 3) % 38];
			// getCellType must return 0..2, since it indexes the three-entry image and font
			// arrays.
			final int colour = CodeTables.getCellType(number);
			FrameSprite tile = game.pocketTiles[i];
			// Compares against tileImages[colour] only and assumes edgeImages follows it, so both
			// sprites are set together or not at all.
			if (tile.frame != game.tileImages[colour])
			{
				FrameSprite.setFrame(game.tileImages[colour], tile);
				FrameSprite.setFrame(game.edgeImages[colour], game.pocketEdges[i]);
			}
			TextBlock.setFont(game.pocketFonts[colour], game.pocketNumbers[i]);
			// Number 37 is labelled "00"; every other number is shown as its value.
			TextBlock.setText(number == 37 ? new NullTermString("00") : new NullTermString(number), game.pocketNumbers[i]);
		}	
	}

	/**
	 * Fills the view fields from the session bundle by fixed index; close and update read them.
	 */
	public final void open()
	{
		super.open();
		rootView = (ChildContainer)Bundle.getObject(0, session.sprite);
		strip = (ChildContainer)Bundle.getObject(5, session.sprite);
		stripEdges = (ChildContainer)Bundle.getObject(6, session.sprite);
		cursorMark = (FrameSprite)Bundle.getObject(1, session.sprite);
		felt = (FrameSprite)Bundle.getObject(4, session.sprite);
		tableArea = (ChildContainer)Bundle.getObject(176, session.sprite);
		ball = (SpriteLayer)Bundle.getObject(369, session.sprite);
		wheel = (SpriteLayer)Bundle.getObject(367, session.sprite);
		ballSpin = (PathInterpolator)Bundle.getObject(370, session.sprite);
		wheelSpin = (PathInterpolator)Bundle.getObject(368, session.sprite);
		ballAngles = (IntPool)Bundle.getObject(371, session.sprite);
		ballFrames = (IntPool)Bundle.getObject(372, session.sprite);
		cursorBlink = (short[])Bundle.getObject(2, session.sprite);
		resultBlink = (short[])Bundle.getObject(3, session.sprite);
		wheelPositions = (IntPool)Bundle.getObject(10, session.sprite);
		wheelOrder = (IntPool)Bundle.getObject(11, session.sprite);
		for (int i = 0; i < 3; i++)
		{
			pocketFonts[i] = (TextLayout)Bundle.getObject(364 + i, session.sprite);
			tileImages[i] = (ImageItem)Bundle.getObject(358 + i, session.sprite);
			edgeImages[i] = (ImageItem)Bundle.getObject(361 + i, session.sprite);
		}
		// Each of the 52 strip cells has a number text, tile and edge at bundle entries 202+i,
		// 254+i and 306+i.
		for (int i = 0; i < 52; i++)
		{
			pocketNumbers[i] = (TextBlock)Bundle.getObject(202 + i, session.sprite);
			pocketTiles[i] = (FrameSprite)Bundle.getObject(254 + i, session.sprite);
			pocketEdges[i] = (FrameSprite)Bundle.getObject(306 + i, session.sprite);
		}
		for (int i = 0; i < 15; i++)
			ballPaths[i] = (short[])Bundle.getObject(374 + i, session.sprite);
		for (int i = 0; i < 3; i++)
			rows[i] = (ChildContainer)Bundle.getObject(199 + i, session.sprite);
		// layers[2] drives the ball group and layers[3] the strip rulers; update restarts both
		// together in stage 4.
		Group group = (Group)Bundle.getObject(373, session.sprite);
		layers[2] = new ScrollBinding(group, 4000);
		layers[2].owner = this;
		layers[2].slotIndex = 2;
		
		group = (Group)Bundle.getObject(7, session.sprite);
		Motion stripMotion = new Ruler(2);
		Motion.bind(strip, stripMotion.property, stripMotion);
		Motion edgeMotion = new Ruler(16);
		Motion.bind(stripEdges, edgeMotion.property, edgeMotion);
		group.add(stripMotion);
		group.add(edgeMotion);
		layers[3] = new ScrollBinding(group, 4000);
	}

	/**
	 * Attaches rootView to this screen, builds the table's HudRenderer with its art from the
	 * bundle, and creates the blink animations held in layers 0 and 1.
	 */
	public final void close()
	{
		super.close();
		Widget.attachTo(this, rootView);
		
		Widget root = rootView;
		// rootView is brought to front after attaching and before its clip is refreshed.
		ChildContainer.moveToHead(root, root.parent);
		Widget.refreshClip(root);
		HudRenderer drawer = new HudRenderer(state);
		Widget.attachTo(tableArea, drawer);
		Widget.setBounds((short)0, (short)0, (short)112, (short)49, drawer);
		drawer.background = (ImageData)Bundle.getObject(177, session.sprite);
		drawer.highlightCell = (ImageData)Bundle.getObject(178, session.sprite);
		drawer.labelB = (SpriteAtlas)Bundle.getObject(181, session.sprite);
		drawer.labelE = (SpriteAtlas)Bundle.getObject(182, session.sprite);
		drawer.labelD = (SpriteAtlas)Bundle.getObject(183, session.sprite);
		drawer.labelC = (SpriteAtlas)Bundle.getObject(184, session.sprite);
		drawer.zeroHighlights = (SpriteAtlas)Bundle.getObject(180, session.sprite);	
		// Ten chip marks come from bundle entries 185..194, so chipMarks needs at least ten slots.
		for (int i = 0; i < 10; i++)
			drawer.chipMarks[i] = (ImageItem)Bundle.getObject(185 + i, session.sprite);
		
		this.drawer = drawer;
		PathInterpolator resultPath = new PathInterpolator(resultBlink);
		Motion.bind(this, resultPath.property, resultPath);
		Motion.bind(resultPath.target, 5, resultPath);
		Group resultGroup = new Group();
		resultGroup.add(resultPath);
		layers[1] = new ScrollBinding(resultGroup, 3000);
		layers[1].owner = this;
		layers[1].slotIndex = 1;
		PathInterpolator cursorPath = new PathInterpolator(cursorBlink);
		Motion.bind(this, cursorPath.property, cursorPath);
		Motion.bind(cursorPath.target, 5, cursorPath);
		Group cursorGroup = new Group();
		cursorGroup.add(cursorPath);
		layers[0] = new ScrollBinding(cursorGroup);
		// Draws the strip and the wheel once so the screen is correct before the first refresh.
		fillStrip(state.winningPocket, this);
		updateWheel(this);
	}

	/**
	 * Draws up to three bundle pictures in a fixed order: 175 and 173 only when winningBets is
	 * positive, and 174 when the state is highlighted, so 174 sits between the other two when all
	 * three show.
	 */
	public final void paintOverlay(RectLayout context)
	{
		Bundle bundle = session.sprite;
		if (state.winningBets > 0)
			ImageDrawer.draw(context, (Picture)Bundle.getObject(175, bundle), 0);
		if (state.isHighlighted())
			ImageDrawer.draw(context, (Picture)Bundle.getObject(174, bundle), 0);
		if (state.winningBets > 0)
			ImageDrawer.draw(context, (Picture)Bundle.getObject(173, bundle), 0);
	}

	// The table's menu: items 391..393 (codes 31 back to the bets, 32 spin, 33 take all bets back).
	public final void fill(MenuList menu)
	{
		// Counting down while inserting at position 0 leaves items 391, 392, 393 in that order at
		// the top of the menu.
		for (int i = 393; i >= 391; i--)
			IntText.insertAt(menu, (ToggleControl)Bundle.getObject(i, session.sprite), 0);
	}
	
	/**
	 * A key-down with id 5 never reaches the superclass: the low bit of the handler's current x
	 * sets the lit bet spot's visibility in stage 0, and the call always goes on to drawer, which
	 * is only set in close.
	 */
	public final void applyState(int keyId, boolean keyDown, Motion handler) 
	{
		if (keyDown && keyId == 5)
		{
			int stage = state.stage;
			boolean visible;
			visible = (Motion.getCurrentX(handler) & 1) != 0;
			if (stage == 0)
			{
				if (active != null)
					Widget.setVisible(visible, active);
			}
			drawer.applyState(keyId, keyDown, handler);
			return;
		}
		super.applyState(keyId, keyDown, handler);
	}

	public final void update() 
	{
		super.update();
		HudRenderer drawer = this.drawer;
		// When the state's draw stamp differs from the one last drawn, the stamp is stored and a
		// 128-wide band covering drawer's height at its absolute y is placed in the shared paint
		// buffer.
		int steps = RouteState.drawStamp(drawer.gameState);
		if (steps != drawer.drawnStamp)
		{
			drawer.drawnStamp = steps;
			RectLayout clip = SoundHolder.paintBuffer;
			RectLayout.placeRect((short)0, Widget.getAbsoluteY(drawer), (short)128, drawer.height, clip);
		}
		Widget.setVisible(state.stage != 4, felt);
		int stage = state.stage;
		Widget.setVisible(stage == 0 || stage == 1, cursorMark);
		
		ScrollBinding.setOffset(-1, layers[0]);
		if (state.stage == 0)
		{
			ScrollBinding.resetOffset(-1, layers[0]);
		}
		// Modes 6 and 8 hand off through handleEvent with 1 or 0 and skip the stage work; any mode
		// other than 5 returns here too.
		int mode = state.state;
		if (mode == 6)
		{
			handleEvent(null, 1, 1);
			return;
		}
		if (mode == 8)
		{
			handleEvent(null, 1, 0);
			return;
		}
		if (mode != 5)
			return;
		switch (state.stage)
		{
			case 0:
			{
				placeCursorMark(this);
				// The previous spot is hidden and forgotten before a new one is chosen, so at most
				// one spot is lit.
				if (active != null)
				{
					Widget.setVisible(false, active);
					active = null;
				}
				int value = state.cursor;
				// value packs a bet spot: its kind in bits 0..2, x in bits 3..7 and z in bits
				// 8..10.
				int kind = BitUtil.extractBits(value, 7, 0);
				int x = BitUtil.extractBits(value, 248, 3);
				int z = BitUtil.extractBits(value, 1792, 8);
				// Example: cursor 270 splits into kind 6, x 1, z 1, which lights child 4 of the
				// first child of rows[1]. Kinds other than 5, 6 and 7 light nothing.
				if (kind == 6)
				{
					active = (FrameSprite)ChildContainer.childAt(x + 3, (ChildContainer)ChildContainer.childAt(0, rows[1]));
				} else
				if (kind == 7)
				{
					int offset = 4;
					int row = 0;
					// x 1 and 4 use row 1 with offset 3; others use row 0 with offset 4.
					if (x == 1 || x == 4)
					{
						offset = 3;
						row = 1;
					}
					// Bundle table 8 maps x to a base child index before the offset is added.
					active = (FrameSprite)ChildContainer.childAt(((IntPool)Bundle.getObject(8, session.sprite)).items[x] + offset, rows[row]);
				} else
				if (kind == 5)
				{
					active = (FrameSprite)ChildContainer.childAt(3 + z, rows[2]);
				}
				if (active != null)
					Widget.setVisible(true, active);
				return;
			}

			case 1:
				placeCursorMark(this);
				if (active != null)
				{
					Widget.setVisible(false, active);
					active = null;
				}
				return;

			case 3:
				if (active != null)
				{
					Widget.setVisible(false, active);
					active = null;
				}
				return;

			case 4:
				fillStrip(state.winningPocket, this);
				updateWheel(this);
				// Restarts the wheel spin after the strip and the wheel are redrawn.
				wheelSpin.phase = 0;
				ScrollBinding.resetOffset(-1, layers[2]);
				ScrollBinding.resetOffset(-1, layers[3]);
				return;

			case 5:
				if (active != null)
				{
					Widget.setVisible(false, active);
					active = null;
				}
				ScrollBinding.resetOffset(-1, layers[1]);
				break;

			default:
				break;
		}
	}

	/**
	 * Detaches rootView and drawer, clears each live animation binding and empties all arrays,
	 * then hands on to Screen.dispose last.
	 */
	public final void dispose() 
	{
		session = null;
		Widget.attachTo((ChildContainer)null, rootView);
		rootView = null;
		active = null;
		strip = null;
		stripEdges = null;
		cursorMark = null;
		tableArea = null;
		felt = null;
		ball = null;
		wheel = null;
		ballSpin = null;
		wheelSpin = null;
		ballAngles = null;
		ballFrames = null;
		cursorBlink = null;
		resultBlink = null;
		wheelPositions = null;
		wheelOrder = null;
		// Slots are checked for null because layers 0 and 1 are only filled in close, and 2 and 3
		// in open.
		for (int i = 0; i < 4; i++)
			if (layers[i] != null)
			{
				ScrollBinding.clearBinding(layers[i]);
				layers[i] = null;
			}
		
		if (drawer != null)
		{
			drawer.background = null;
			drawer.highlightCell = null;
			drawer.labelB = null;
			drawer.labelE = null;
			drawer.labelD = null;
			drawer.labelC = null;
			drawer.zeroHighlights = null;
			for (int i = 0; i < drawer.chipMarks.length; i++)
				drawer.chipMarks[i] = null;
			
			Widget.attachTo((ChildContainer)null, drawer);	
		}
		
		for (int i = 0; i < pocketFonts.length; i++)
			pocketFonts[i] = null;
		for (int i = 0; i < pocketTiles.length; i++)
			pocketTiles[i] = null;
		for (int i = 0; i < pocketEdges.length; i++)
			pocketEdges[i] = null;
		for (int i = 0; i < tileImages.length; i++)
			tileImages[i] = null;
		for (int i = 0; i < edgeImages.length; i++)
			edgeImages[i] = null;
		for (int i = 0; i < pocketNumbers.length; i++)
			pocketNumbers[i] = null;
		for (int i = 0; i < ballPaths.length; i++)
			ballPaths[i] = null;
		for (int i = 0; i < rows.length; i++)
			rows[i] = null;
		for (int i = 0; i < layers.length; i++)
			layers[i] = null;
		super.dispose();
	}
	
	public final TimedState getState(){return state;}
}
