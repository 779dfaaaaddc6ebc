public final class GameScreen3 extends Screen 
{

	public SpriteLayer background, overlay;
	public ChildContainer table;
	public PathInterpolator pointer, indicator;
	public FrameSprite active, hud, bell;
	public SpriteSlot session;
	public ChildContainer header, banner, footer;
	public IntPool tempos, sequence, targets, offsets;
	public short[] notes, pitches;
	public short[][] palettes = null;
	public RouteState state;
	public TextLayout[] banks = null;
	public FrameSprite[] cursorsA = null;
	public FrameSprite[] cursorsB = null;
	public ImageItem[] frames = null;
	public ImageItem[] lanes = null;
	public TextBlock[] slots = null;
	public ChildContainer[] rows = null;
	public ScrollBinding[] layers = null;
	public HudRenderer drawer;

	public GameScreen3(TimedState timedState, Bundle bundle, SpriteSlot session) 
	{
		super(bundle);
		banks = null;
		cursorsA = null;
		cursorsB = null;
		frames = null;
		lanes = null;
		slots = null;
		rows = null;
		layers = null;
		state = (RouteState)timedState;
		this.session = session;
		palettes = new short[15][];
		banks = new TextLayout[3];
		cursorsA = new FrameSprite[52];
		cursorsB = new FrameSprite[52];
		frames = new ImageItem[3];
		lanes = new ImageItem[3];
		slots = new TextBlock[52];
		rows = new ChildContainer[3];
		layers = new ScrollBinding[4];
	}

	private static void updateClock(GameScreen3 game)
	{
		// The coordinate array is copied before use so the shared table is not touched.
		short coords[] = ShortArrays.copy(CodeTables.getCellCoords(game.state.value));
		// Offsets of 1 and 10 place bell relative to the selected cell.
		Widget.setPosition((short)(coords[0] + 1), (short)(coords[1] + 10), game.bell);
	}

	private static void updateTrack(GameScreen3 game)
	{
		int u = game.tempos.items[game.state.pendingValue];
		// Frame is (59 - u) * 24 / 38 in fixed point, truncated toward zero; u = 21 gives 38 * 24
		// / 38 = 24.
		int frame = -(-(int)(((long)((59 - u) * 24 << 8) << 8) / 9728) >> 8 << 8) >> 8;
		SpriteLayer.setFrame(frame, game.background);
		
		// fixed-point angle (8 fractional bits), wrapped to 0..359
		int angle = (((int)(((long)(frame * 360 << 8) << 8) / 6144) + 128 >> 8 << 8 >> 8)
				+ ((int)((long)((game.tempos.items[37] << 8) + (u << 8)) * 2425 >> 8) + 128 >> 8 << 8 >> 8) % 360) % 360;
		int u3 = 360;
		int best = 0;
		// Finds the entry of targets nearest to angle by plain difference with no wraparound; ties
		// keep the lower index, and u3 starts at 360 so index 0 wins when every difference is 360
		// or more.
		for (int i = 0; i < 15; i++)
		{
			int u5 = game.targets.items[i] - angle;
			if (u5 < 0)
				u5 = -u5;
			if (u5 < u3)
			{
				u3 = u5;
				best = i;
			}
		}

		// palettes, targets and offsets are all indexed by the same best, so each needs at least
		// 15 entries.
		game.indicator.coefficients = game.palettes[best];
		if (game.state.stage != 4)
			SpriteLayer.setFrame(game.offsets.items[best], game.overlay);
	}

	private static void refreshSlots(int state, GameScreen3 game)
	{
		int u = game.tempos.items[state];
		for (int i = 0; i < 52; i++)
		{
			// Adding 38 before the modulo keeps the index non-negative for u down to -35; slot 3
			// shows sequence[u], so slots 0..2 show the three entries before it.
			int bt = game.sequence.items[(i + u + 38 - 3) % 38];
			final int code = CodeTables.getCellType(bt);
			FrameSprite b = game.cursorsA[i];
			// Compares against frames[code] only and assumes lanes follows it, so both sprites are
			// set together or not at all.
			if (b.frame != game.frames[code])
			{
				FrameSprite.setFrame(game.frames[code], b);
				FrameSprite.setFrame(game.lanes[code], game.cursorsB[i]);
			}
			TextBlock.setFont(game.banks[code], game.slots[i]);
			// Value 37 is shown as "00"; any other value is shown as its number.
			TextBlock.setText(bt == 37 ? new NullTermString("00") : new NullTermString(bt), game.slots[i]);
		}	
	}

	public final void open()
	{
		super.open();
		// Indices into the session bundle must match its layout; casts throw if an entry holds
		// another type.
		table = (ChildContainer)Bundle.getObject(0, session.sprite);
		header = (ChildContainer)Bundle.getObject(5, session.sprite);
		banner = (ChildContainer)Bundle.getObject(6, session.sprite);
		bell = (FrameSprite)Bundle.getObject(1, session.sprite);
		hud = (FrameSprite)Bundle.getObject(4, session.sprite);
		footer = (ChildContainer)Bundle.getObject(176, session.sprite);
		overlay = (SpriteLayer)Bundle.getObject(369, session.sprite);
		background = (SpriteLayer)Bundle.getObject(367, session.sprite);
		indicator = (PathInterpolator)Bundle.getObject(370, session.sprite);
		pointer = (PathInterpolator)Bundle.getObject(368, session.sprite);
		targets = (IntPool)Bundle.getObject(371, session.sprite);
		offsets = (IntPool)Bundle.getObject(372, session.sprite);
		pitches = (short[])Bundle.getObject(2, session.sprite);
		notes = (short[])Bundle.getObject(3, session.sprite);
		tempos = (IntPool)Bundle.getObject(10, session.sprite);
		sequence = (IntPool)Bundle.getObject(11, session.sprite);
		for (int i = 0; i < 3; i++)
		{
			banks[i] = (TextLayout)Bundle.getObject(364 + i, session.sprite);
			frames[i] = (ImageItem)Bundle.getObject(358 + i, session.sprite);
			lanes[i] = (ImageItem)Bundle.getObject(361 + i, session.sprite);
		}
		for (int i = 0; i < 52; i++)
		{
			slots[i] = (TextBlock)Bundle.getObject(202 + i, session.sprite);
			cursorsA[i] = (FrameSprite)Bundle.getObject(254 + i, session.sprite);
			cursorsB[i] = (FrameSprite)Bundle.getObject(306 + i, session.sprite);
		}
		for (int i = 0; i < 15; i++)
			palettes[i] = (short[])Bundle.getObject(374 + i, session.sprite);
		for (int i = 0; i < 3; i++)
			rows[i] = (ChildContainer)Bundle.getObject(199 + i, session.sprite);
		Group g = (Group)Bundle.getObject(373, session.sprite);
		// Both groups get a 4000 duration; only layers[2] is given an owner and slot index.
		layers[2] = new ScrollBinding(g, 4000);
		layers[2].owner = this;
		layers[2].slotIndex = 2;
		
		g = (Group)Bundle.getObject(7, session.sprite);
		Motion a = new Ruler(2);
		Motion.bind(header, a.property, a);
		Motion m6 = new Ruler(16);
		Motion.bind(banner, m6.property, m6);
		g.add(a);
		g.add(m6);
		layers[3] = new ScrollBinding(g, 4000);
	}

	public final void close()
	{
		super.close();
		Widget.attachTo(this, table);
		
		Widget root = table;
		// table is brought to front after attaching and before its clip is refreshed.
		ChildContainer.moveToHead(root, root.parent);
		Widget.refreshClip(root);
		HudRenderer drawer = new HudRenderer(state);
		Widget.attachTo(footer, drawer);
		Widget.setBounds((short)0, (short)0, (short)112, (short)49, drawer);
		drawer.background = (ImageData)Bundle.getObject(177, session.sprite);
		drawer.digitBackground = (ImageData)Bundle.getObject(178, session.sprite);
		drawer.labelB = (SpriteAtlas)Bundle.getObject(181, session.sprite);
		drawer.labelE = (SpriteAtlas)Bundle.getObject(182, session.sprite);
		drawer.labelD = (SpriteAtlas)Bundle.getObject(183, session.sprite);
		drawer.labelC = (SpriteAtlas)Bundle.getObject(184, session.sprite);
		drawer.labelA = (SpriteAtlas)Bundle.getObject(180, session.sprite);	
		for (int i = 0; i < 10; i++)
			drawer.digitSprites[i] = (ImageItem)Bundle.getObject(185 + i, session.sprite);
		
		this.drawer = drawer;
		PathInterpolator a = new PathInterpolator(notes);
		Motion.bind(this, a.property, a);
		Motion.bind(a.target, 5, a);
		Group flow = new Group();
		flow.add(a);
		layers[1] = new ScrollBinding(flow, 3000);
		layers[1].owner = this;
		layers[1].slotIndex = 1;
		PathInterpolator b = new PathInterpolator(pitches);
		Motion.bind(this, b.property, b);
		Motion.bind(b.target, 5, b);
		Group g2 = new Group();
		g2.add(b);
		// layers[0] has no duration, owner or slot index, unlike layers[1].
		layers[0] = new ScrollBinding(g2);
		// Draws slots and track once so the screen is correct before the first refresh.
		refreshSlots(state.pendingValue, this);
		updateTrack(this);
	}

	public final void paintOverlay(RectLayout context)
	{
		Bundle b = session.sprite;
		// Picture 175 is drawn below 174 and 173 above it; both depend on activeCount.
		if (state.activeCount > 0)
			ImageDrawer.draw(context, (Picture)Bundle.getObject(175, b), 0);
		if (state.isHighlighted())
			ImageDrawer.draw(context, (Picture)Bundle.getObject(174, b), 0);
		if (state.activeCount > 0)
			ImageDrawer.draw(context, (Picture)Bundle.getObject(173, b), 0);
	}

	// The table's menu: items 391..393 (codes 31 back to the bets, 32 spin, 33 take all bets back).
	public final void fill(MenuList menu)
	{
		for (int i = 393; i >= 391; i--)
			IntText.insertAt(menu, (ToggleControl)Bundle.getObject(i, session.sprite), 0);
	}
	
	public final void applyState(int keyId, boolean keyDown, Motion handler) 
	{
		if (keyDown && keyId == 5)
		{
			int u = state.stage;
			boolean u2;
			// The low bit of the handler's current x decides visibility of active.
			u2 = (Motion.getCurrentX(handler) & 1) != 0;
			if (u == 0)
			{
				if (active != null)
					Widget.setVisible(u2, active);
			}
			// Key 5 down is always passed to drawer and never reaches the base handler.
			drawer.applyState(keyId, keyDown, handler);
			return;
		}
		super.applyState(keyId, keyDown, handler);
	}

	public final void update() 
	{
		super.update();
		HudRenderer drawer = this.drawer;
		int u = RouteState.onStep(drawer.gameState);
		// The player rect is repositioned only when the step count changes.
		if (u != drawer.count)
		{
			drawer.count = u;
			RectLayout o = SoundHolder.player;
			RectLayout.placeRect((short)0, Widget.getAbsoluteY(drawer), (short)128, drawer.height, o);
		}
		Widget.setVisible(state.stage != 4, hud);
		u = state.stage;
		Widget.setVisible(u == 0 || u == 1, bell);
		
		// layers[0] offset is set every refresh and reset only in stage 0.
		ScrollBinding.setOffset(-1, layers[0]);
		if (state.stage == 0)
		{
			ScrollBinding.resetOffset(-1, layers[0]);
		}
		u = state.state;
		// State 6 and 8 send an event and stop; only state 5 goes on to the stage handling.
		if (u == 6)
		{
			handleEvent(null, 1, 1);
			return;
		}
		if (u == 8)
		{
			handleEvent(null, 1, 0);
			return;
		}
		if (u != 5)
			return;
		switch (state.stage)
		{
			case 0:
			{
				updateClock(this);
				if (active != null)
				{
					Widget.setVisible(false, active);
					active = null;
				}
				u = state.value;
				// value packs a type in bits 0..2, an index in bits 3..7 and a third field in
				// bits 8..10.
				int u2 = BitUtil.extractBits(u, 7, 0);
				int u3 = BitUtil.extractBits(u, 248, 3);
				int u4 = BitUtil.extractBits(u, 1792, 8);
				if (u2 == 6)
				{
					active = (FrameSprite)ChildContainer.childAt(u3 + 3, (ChildContainer)ChildContainer.childAt(0, rows[1]));
				} else
				if (u2 == 7)
				{
					int offset = 4;
					int row = 0;
					// Indices 1 and 4 use row 1 with offset 3; others use row 0 with offset 4.
					if (u3 == 1 || u3 == 4)
					{
						offset = 3;
						row = 1;
					}
					// Bundle entry 8 maps the index to a child position within the row.
					active = (FrameSprite)ChildContainer.childAt(((IntPool)Bundle.getObject(8, session.sprite)).items[u3] + offset, rows[row]);
				} else
				if (u2 == 5)
				{
					active = (FrameSprite)ChildContainer.childAt(3 + u4, rows[2]);
				}
				if (active != null)
					Widget.setVisible(true, active);
				return;
			}

			case 1:
				updateClock(this);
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
				refreshSlots(state.pendingValue, this);
				updateTrack(this);
				// Restarts the pointer after the track is redrawn.
				pointer.phase = 0;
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

	public final void dispose() 
	{
		session = null;
		Widget.attachTo((ChildContainer)null, table);
		table = null;
		active = null;
		header = null;
		banner = null;
		bell = null;
		footer = null;
		hud = null;
		overlay = null;
		background = null;
		indicator = null;
		pointer = null;
		targets = null;
		offsets = null;
		pitches = null;
		notes = null;
		tempos = null;
		sequence = null;
		// Bindings are cleared before the arrays are emptied so no scroll stays registered.
		for (int i = 0; i < 4; i++)
			if (layers[i] != null)
			{
				ScrollBinding.clearBinding(layers[i]);
				layers[i] = null;
			}
		
		if (drawer != null)
		{
			drawer.background = null;
			drawer.digitBackground = null;
			drawer.labelB = null;
			drawer.labelE = null;
			drawer.labelD = null;
			drawer.labelC = null;
			drawer.labelA = null;
			for (int i = 0; i < drawer.digitSprites.length; i++)
				drawer.digitSprites[i] = null;
			
			// Detached after its resources are dropped.
			Widget.attachTo((ChildContainer)null, drawer);	
		}
		
		for (int i = 0; i < banks.length; i++)
			banks[i] = null;
		for (int i = 0; i < cursorsA.length; i++)
			cursorsA[i] = null;
		for (int i = 0; i < cursorsB.length; i++)
			cursorsB[i] = null;
		for (int i = 0; i < frames.length; i++)
			frames[i] = null;
		for (int i = 0; i < lanes.length; i++)
			lanes[i] = null;
		for (int i = 0; i < slots.length; i++)
			slots[i] = null;
		for (int i = 0; i < palettes.length; i++)
			palettes[i] = null;
		for (int i = 0; i < rows.length; i++)
			rows[i] = null;
		for (int i = 0; i < layers.length; i++)
			layers[i] = null;
		super.dispose();
	}
	
	public final TimedState getState(){return state;}
}
