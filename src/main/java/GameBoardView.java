/**
 * Draws a card table from a BattleSceneState: 21 card boards in three rows of seven, three score
 * badges and four animated chip tracks, all kept in step with the model's state and phase. open
 * loads widgets, palettes and hand origins from the table bundle, and close then attaches the root
 * view and builds the boards and tracks, so open must run before close, and both before update or
 * handleEvent. update reads the model and starts moves, and each move rebinds a ScrollBinding
 * timer whose finish reaches handleEvent as code 1 with an action number that starts the next step
 * of a chain. offsets is shared scratch state: entries 0 to 5 cache the shown and full badge
 * scores, 6 holds the indent for track position 2, and 7 to 12 hold the x and y origin of each
 * hand.
 */
public final class GameBoardView extends Screen {
   public BattleSceneState gameState;
   /**
    * Four badge images from bundle entries 14 to 17; indices 1 to 3 are the result codes that
    * update works out in mode 6.
    */
   public byte[][] palettes;
   public int[] offsets;
   public TextBlock[] labels;
   public ChildContainer[] views;
   /**
    * Entries 0 to 2 pulse a badge for a settled bust and 3 to 5 for any other score change, 6
    * carries scheduled actions, and 9 to 12 drive the four chip tracks; dispose skips entries that
    * are null.
    */
   public ScrollBinding[] timers;
   public GridLayout[] cells;
   /**
    * Chip stacks; cursor holds the position index they sit at or are flying to, which getColumnX
    * and getRowY turn into coordinates.
    */
   public ItemListMenu[] tracks;
   public PathInterpolator[] trackPaths;
   /**
    * Two-sample path buffers, one per track, that animateTrack rewrites and the matching
    * trackPaths entry reads as its coefficients.
    */
   public short[][] trackCoords;
   public SpriteSlot tableIcon;
   public SpriteSlot chipIcon;
   public SpriteSlot cardIcon;
   public ChildContainer rootView;
   public SlotSet tileSet;
   /**
    * Card boards: slots 0 to 6 belong to hand 2, 7 to 13 to hand 1 and 14 to 20 to hand 0, in the
    * order updateSlots fills them.
    */
   public Board[] slots;
   /**
    * Index 0 is shown for a settled bust and index 1 for a settled blackjack, loaded from bundle
    * entries 54 and 55.
    */
   public NullTermString[] resultTexts;
   public ImageItem[] badgeImages;

   /**
    * Maps a track position to the row its stack base sits on: 0 gives 189, 1 gives 1, 2 and 3 give
    * 124, and any other value gives 141.
    */
   private static int getRowY(int position, GameBoardView view) {
      int offset;
      if (position == 0) {
         offset = 179;
      } else if (position == 1) {
         offset = -9;
      } else if (position == 2) {
         offset = 114;
      } else if (position == 3) {
         offset = 114;
      } else {
         offset = 131;
      }

      return 10 + offset;
   }

   /**
    * Left edge for a track position: 64 for 0 and 1, 69 for 3, 46 for any other value, and for 2
    * the indent last stored in offsets[6], so callers must run computeIndent first for position 2.
    */
   private static int getColumnX(int position, GameBoardView view) {
      if (position == 0) {
         return 64;
      } else if (position == 1) {
         return 64;
      } else if (position == 2) {
         return view.offsets[6];
      } else {
         return position == 3 ? 69 : 46;
      }
   }

   /**
    * Uses timer 6 as a one-shot delay whose action arrives at handleEvent after delay ms, in the
    * same way as the track timers. Each call overwrites slotIndex, so timer 6 holds only the
    * latest action.
    */
   private static void scheduleAction(int action, int delay, GameBoardView view) {
      ScrollBinding timer = view.timers[6];
      // Clearing owner and slotIndex before rebinding keeps the timer from firing with a
      // half-updated pair.
      timer.owner = null;
      timer.slotIndex = -1;
      timer.owner = view;
      timer.slotIndex = action;
      timer.maxOffset = delay;
      ScrollBinding.resetOffset(-1, timer);
   }

   /**
    * Hides all three score badges and returns their images to palettes[0], the neutral colour.
    */
   private static void resetBadges(GameBoardView view) {
      byte[] defaultColor = view.palettes[0];

      for (int i = 2; i >= 0; i--) {
         Widget.setVisible(false, view.views[i]);
         ImageItem.setData(defaultColor, view.badgeImages[i]);
      }
   }

   /**
    * Sets each track's indicator to whether its motion timer's group is idle; size and clip are
    * refreshed only for tracks whose flag actually changes.
    */
   private static void refreshIndicators(GameBoardView view) {
      for (int i = 3; i >= 0; i--) {
         boolean idle = Group.isIdle(view.timers[i + 9].controller);
         ItemListMenu track = view.tracks[i];
         if (track.showIndicator != idle) {
            track.showIndicator = idle;
            ItemListMenu.updateSize(track);
            Widget.refreshClip(track);
         }
      }
   }

   private static void setSlotsVisible(boolean visible, GameBoardView view) {
      for (int i = 0; i < 21; i++) {
         Widget.setVisible(visible, view.slots[i]);
      }
   }

   /**
    * Centres the given track horizontally when it sits at position 2. With more than one hand in play
    * the indent is fixed at 5.
    */
   private static void computeIndent(int track, GameBoardView view) {
      if (SlotPair.isSplit(view.gameState.playerHands)) {
         view.offsets[6] = 5;
      } else {
         int amount = view.tracks[track].amount;
         int[] stacks = new int[10];
         CoinCounter.countCoins(amount, stacks);
         // position starts at this track's base, track*20, so position minus that base is the coin
         // count, at most 20. With no coins, (-1)/5 truncates to 0 in Java and the indent stays
         // 58; with 20 coins, 19/5 = 3 gives 58 - 18 = 40.
         int position = track * 20;
         int end = (track + 1) * 20;

         // walk the coin stacks, never past the 20 positions belonging to this track
         for (int d = 9; d >= 0; d--) {
            for (int k = 0; k < stacks[d] && position < end; k++) {
               position++;
            }
         }

         // Stacks are five per column, 12 units wide. Eight positions on track 0 gives position 8,
         // (7/5+1-1)*12/2 = 6, so the indent is 52.
         view.offsets[6] = 58 - ((position - 1 - track * 20) / 5 + 1 - 1) * 12 / 2;
      }
   }

   /**
    * Lays out up to seven cards for hands 2, 1 and 0 into slots 0..20 in that order; unused slots
    * of a hand are hidden. animate animates the move.
    */
   private static void updateSlots(boolean animate, GameBoardView view) {
      // active is the player hand left undimmed; from phase 22 on it is 2, which dims no hand.
      byte active;
      if (view.gameState.phase >= 22) {
         active = 2;
      } else {
         active = view.gameState.playerHands.current;
      }

      int slot = 0;
      int h = 2;

      while (true) {
         if (h < 0) {
            return;
         }

         Hand hand = BattleSceneState.getHand(h, view.gameState);
         byte cardCount;
         if (hand != null) {
            cardCount = hand.count;
         } else {
            cardCount = 0;
         }

         int spacing;
         // More than three cards tighten the spacing from 9 to 6, so a seventh card sits 36 right
         // of the origin instead of 54.
         if (cardCount > 3) {
            spacing = 6;
         } else {
            spacing = 9;
         }

         for (int i = 0; i < 7; i++) {
            boolean used;
            if (i < cardCount) {
               used = true;
            } else {
               used = false;
            }

            Board card = view.slots[slot];
            if (used) {
               // hand is read only when i < cardCount, so a null hand, which counts as 0 cards, is
               // never dereferenced and all seven of its slots are hidden.
               short code = hand.cards[i];
               boolean dimmed;
               // A player hand is dimmed while the other player hand is active; hand 2 is never
               // dimmed.
               if (h != 2 && active != 2 && active != h) {
                  dimmed = true;
               } else {
                  dimmed = false;
               }

               short flags = BitFields.setFlagA(code, dimmed);
               if (card.flags != flags) {
                  card.flags = flags;
                  Widget.refreshClip(card);
               }

               // Origins come from offsets h*2+7 for x and h*2+8 for y; for example, card 3 of
               // hand 0 holding five cards goes to offsets[7] + 18.
               short x = (short)(view.offsets[h * 2 + 7] + i * spacing);
               short y = (short)view.offsets[h * 2 + 8];
               // On a doubled hand the third card is lowered by 5.
               if (i == 2 && hand.doubled) {
                  y += 5;
               }

               Board.moveTo(x, y, animate, card);
            }

            Widget.setVisible(used, card);
            slot++;
         }

         h--;
      }
   }

   /**
    * Parks every board at 128,16 without animation; animated moves from updateSlots then start
    * from this point, and phase 19 sends slot 15 back here.
    */
   private static void resetSlotPositions(GameBoardView view) {
      for (int i = 20; i >= 0; i--) {
         Board.moveTo((short)128, (short)16, false, view.slots[i]);
      }
   }

   /**
    * For hands 2, 1 and 0, shows a badge only when the full score is positive, and rewrites its
    * text only when the shown or full score differs from the copy cached in offsets h and h+3.
    */
   private static void updateBadges(boolean animate, GameBoardView view) {
      BattleSceneState game = view.gameState;

      for (int h = 2; h >= 0; h--) {
         Hand hand = BattleSceneState.getHand(h, game);
         int fullTotal;
         if (hand != null) {
            fullTotal = Hand.score(true, true, hand);
         } else {
            fullTotal = 0;
         }

         boolean visible;
         if (fullTotal > 0) {
            visible = true;
         } else {
            visible = false;
         }

         if (visible) {
            boolean bust = Hand.isBust(hand);
            int settled;
            // settled becomes 1 once the hand is settled: for hand 2 after phase 25, for a player
            // hand when it is past the active one or the phase is 22 or later.
            if (h == 2) {
               if (game.phase > 25) {
                  settled = 1;
               } else {
                  settled = 0;
               }
            } else if (h >= game.playerHands.current) {
               int phase = game.phase;
               boolean inSettlePhases;
               if (phase >= 22 && phase <= 25) {
                  inSettlePhases = true;
               } else {
                  inSettlePhases = false;
               }

               if (!inSettlePhases && game.phase <= 25) {
                  settled = 0;
               } else {
                  settled = 1;
               }
            } else {
               settled = 1;
            }

            int shown;
            // Before settling, the badge shows Hand.score with its first flag false; after
            // settling, a bust shows 0 and any other hand the full total.
            if (settled == 0) {
               shown = Hand.score(false, true, hand);
            } else if (!bust) {
               shown = fullTotal;
            } else {
               shown = 0;
            }

            if (shown != view.offsets[h + 0] || fullTotal != view.offsets[h + 3]) {
               NullTermString text;
               // Settled busts and settled naturals use the fixed result texts instead of numbers.
               if (settled != 0 && Hand.isBust(hand)) {
                  text = view.resultTexts[0];
               } else if (settled != 0
                  && (h == 2 && Hand.isBlackjack(hand) || h == 0 && SlotPair.isSingleBlackjack(view.gameState.playerHands))) {
                  text = view.resultTexts[1];
               } else if (settled == 0 && shown != fullTotal) {
                  text = new NullTermString(shown);
                  NullTermString.concat(StringUtils.toShortArray("/").chars, text);
                  NullTermString.concat(new NullTermString(fullTotal).chars, text);
               } else {
                  text = new NullTermString(fullTotal);
               }

               // The label is sized to its text, and the badge view is made 6 wider than the
               // label.
               int textWidth = TextLayout.measure(text, view.labels[h].font);
               TextBlock.setText(text, view.labels[h]);
               Widget.setSize((short)textWidth, view.labels[h].height, view.labels[h]);
               Widget.setSize((short)(textWidth + 6), view.views[h].height, view.views[h]);
               if (animate) {
                  // Settled busts pulse through timers 0 to 2 and every other change through
                  // timers 3 to 5, which open built with 150 and 200 as their second argument.
                  if (settled != 0 && bust) {
                     ScrollBinding.resetOffset(-1, view.timers[h + 0]);
                  } else {
                     ScrollBinding.resetOffset(-1, view.timers[h + 3]);
                  }
               }

               // Caching after the redraw is what stops repeats; phase 1 in update zeroes these
               // six entries so that a new round redraws every badge.
               view.offsets[h + 0] = shown;
               view.offsets[h + 3] = fullTotal;
            }
         }

         Widget.setVisible(visible, view.views[h]);
      }
   }

   /**
    * Moves the track at once to position with count amount. It is visible only with a nonzero
    * count at positions 2 and up.
    */
   private static void updateTrack(int track, int position, int amount, GameBoardView view) {
      ItemListMenu stack = view.tracks[track];
      stack.cursor = position;
      // updateSize runs only when the amount really changes.
      if (amount != stack.amount) {
         stack.amount = amount;
         ItemListMenu.updateSize(stack);
      }

      // The x of position 2 depends on the amount, so the indent is refreshed before getColumnX
      // reads it.
      if (position == 2) {
         computeIndent(track, view);
      }

      // Subtracting getAdjustedY puts the stack's base, not its top, on the row; animateTrack
      // builds its target the same way.
      Widget.setPosition((short)getColumnX(position, view), (short)(getRowY(position, view) - ItemListMenu.getAdjustedY(stack)), stack);
      boolean visible;
      if (amount != 0 && position > 1) {
         visible = true;
      } else {
         visible = false;
      }

      Widget.setVisible(visible, stack);
   }

   /**
    * Shows the stake on hand 1 flying from position 0 to 3 and sends action 9 on arrival;
    * handleEvent runs it for action 2, and update runs it when track 2 is not at 3.
    */
   private static void resetTrackTwo(GameBoardView view) {
      updateTrack(2, 0, BattleSceneState.stakeOn(1, view.gameState), view);
      animateTrack(2, 3, 9, 600, view);
   }

   /**
    * Animates the track from its current spot to position over duration ms, then sends event
    * action through timer track+9.
    */
   private static void animateTrack(int track, int position, int action, int duration, GameBoardView view) {
      if (position == 2) {
         computeIndent(track, view);
      }

      ItemListMenu stack = view.tracks[track];
      int targetX = getColumnX(position, view);
      int rowY = getRowY(position, view);
      int targetY = rowY - ItemListMenu.getAdjustedY(stack);
      short x = stack.posX;
      short y = stack.posY;
      // baseY removes the getAdjustedY shift so the current spot is compared with rowY on the same
      // terms as targetY.
      int baseY = y + ItemListMenu.getAdjustedY(stack);
      int[] from = new int[]{x, y};
      int[] to = new int[]{targetX, targetY};
      // Writes a new path only when the target differs, and hides the indicator while moving;
      // refreshIndicators brings it back once idle.
      if (x != targetX || baseY != rowY) {
         short[] coords = view.trackCoords[track];
         // Sample 0 is the start at time 0 and sample 1 the target at time duration.
         SampleBuffer.writeSamples(0, (short)0, from, coords);
         SampleBuffer.writeSamples(1, (short)duration, to, coords);
         if (stack.showIndicator) {
            stack.showIndicator = false;
            ItemListMenu.updateSize(stack);
            Widget.refreshClip(stack);
         }
      }

      // cursor takes the destination at once, so later update calls see the track as already there
      // and do not restart the move.
      stack.cursor = position;
      // Unlike updateTrack, this shows the stack during any move, including moves to positions 0
      // and 1.
      Widget.setVisible(true, stack);
      ScrollBinding timer = view.timers[track + 9];
      timer.owner = null;
      timer.slotIndex = -1;
      timer.owner = view;
      timer.slotIndex = action;
      timer.maxOffset = duration;
      ScrollBinding.resetOffset(-1, timer);
   }

   /**
    * Merges track from into track into, then empties from and parks it at position 1.
    */
   private static void mergeTracks(int into, int from, GameBoardView view) {
      ItemListMenu target = view.tracks[into];
      int total = target.amount + view.tracks[from].amount;
      // For example, a stake of 10 on track 0 plus 10 on track 1 leaves track 0 holding 20 at its
      // current position, and track 1 empty and hidden at position 1.
      updateTrack(into, target.cursor, total, view);
      updateTrack(from, 1, 0, view);
   }

   /**
    * Only allocates arrays; widgets and resources come later from open and close. The cast throws
    * ClassCastException unless state is a BattleSceneState.
    */
   public GameBoardView(TimedState state, Bundle bundle, SpriteSlot table, SpriteSlot cards, SpriteSlot chips) {
      super(bundle);
      this.gameState = (BattleSceneState)state;
      this.tableIcon = table;
      this.cardIcon = cards;
      this.chipIcon = chips;
      this.resultTexts = new NullTermString[2];
      this.tileSet = new SlotSet();
      this.slots = new Board[21];
      this.views = new ChildContainer[3];
      this.labels = new TextBlock[3];
      this.cells = new GridLayout[3];
      this.badgeImages = new ImageItem[3];
      this.palettes = new byte[4][];
      this.timers = new ScrollBinding[13];
      this.tracks = new ItemListMenu[4];
      this.trackCoords = new short[4][];
      this.trackPaths = new PathInterpolator[4];
      this.offsets = new int[39];
   }

   @Override
   public final void open() {
      super.open();
      // Bundle entries used: 0 is the root, 2 to 13 are badge parts, 14 to 17 palettes, 18 to 23
      // pulse groups, 24 to 29 the menu items read by fill, 30 onward the hand origins, and 54 and
      // 55 the result texts.
      Bundle bundle = this.tableIcon.sprite;
      this.rootView = (ChildContainer)Bundle.getObject(0, bundle);

      int i;
      for (i = 0; i < 2; i++) {
         this.resultTexts[i] = (NullTermString)Bundle.getObject(i + 54, bundle);
      }

      for (i = 0; i < 4; i++) {
         this.palettes[i] = (byte[])Bundle.getObject(i + 14, bundle);
      }

      for (i = 0; i < 3; i++) {
         this.views[i] = (ChildContainer)Bundle.getObject(i + 2, bundle);
         this.labels[i] = (TextBlock)Bundle.getObject(i + 5, bundle);
         SpriteAtlas atlas = (SpriteAtlas)Bundle.getObject(i + 8, bundle);
         this.badgeImages[i] = (ImageItem)Bundle.getObject(i + 11, bundle);
         // Each badge gets a GridLayout over its atlas, attached to the badge view and moved to
         // the head of that view's children.
         this.cells[i] = new GridLayout(atlas);
         Widget.attachTo(this.views[i], this.cells[i]);
         Widget grid = this.cells[i];
         ChildContainer.moveToHead(grid, grid.parent);
         Widget.refreshClip(grid);
         Group pulse = (Group)Bundle.getObject(i + 18, bundle);
         this.timers[i + 0] = new ScrollBinding(pulse, 150);
         pulse = (Group)Bundle.getObject(i + 21, bundle);
         this.timers[i + 3] = new ScrollBinding(pulse, 200);
      }

      // Moves the bundle cursor to 30; each getObject(-1) below then reads the next value for the
      // six hand origins.
      bundle.position = 30;

      for (i = 0; i < 6; i++) {
         // Each origin is read as an Integer and unboxed; together they fill offsets 7 to 12 as x,
         // y pairs for hands 0, 1 and 2.
         int origin = (Integer)Bundle.getObject(-1, bundle);
         this.offsets[i + 7] = origin;
      }

      SlotSet.loadSlots(this.cardIcon, this.tileSet);
      // Timer 6 gets an empty group of its own and is used only by scheduleAction.
      this.timers[6] = new ScrollBinding(new Group());
   }

   @Override
   public final void close() {
      super.close();
      ChildContainer root = this.rootView;
      Widget.attachTo(this, root);
      ChildContainer.moveToHead(root, root.parent);
      Widget.refreshClip(root);

      int i;
      for (i = 0; i < 21; i++) {
         Board card = new Board(this.tileSet);
         Widget.setSize((short)18, (short)26, card);
         Widget.attachTo(this.rootView, card);
         this.slots[i] = card;
      }

      resetSlotPositions(this);
      // In modes 5 to 7, the cards and badges are laid out from the model without animation; in
      // any other mode they start hidden.
      int mode = this.gameState.state;
      if (mode >= 5 && mode <= 7) {
         updateSlots(false, this);
         updateBadges(false, this);
      } else {
         setSlotsVisible(false, this);
         resetBadges(this);
      }

      Bundle chips;
      int j;
      for (i = 0; i < 4; i++) {
         ItemListMenu stack = new ItemListMenu();
         Widget.attachTo(this.rootView, stack);
         chips = this.chipIcon.sprite;
         // Every track uses entry 0 of the chip bundle as its icon and entries 1 to 10 as its ten
         // stack items.
         stack.icon = (ImageData)Bundle.getObject(0, chips);

         for (j = 0; j < 10; j++) {
            stack.items[j] = (ImageItem)Bundle.getObject(j + 1, chips);
         }

         this.tracks[i] = stack;
         short[] coords = SampleBuffer.createBuffer((short)2, (byte)2, (byte)0, (byte)2);
         coords[4] = 1;
         coords[5] = 0;
         this.trackCoords[i] = coords;
         PathInterpolator path = new PathInterpolator();
         // The path is bound to the stack and added to the timer's group, so running timer i+9
         // moves track i along trackCoords[i].
         Motion.bind(path.target, 1, path);
         Motion.bind(stack, path.property, path);
         path.coefficients = coords;
         this.trackPaths[i] = path;
         ScrollBinding timer = new ScrollBinding(new Group());
         timer.controller.add(path);
         this.timers[i + 9] = timer;
      }

      // Track 0 starts at position 2 with the stake on hand 0; track 2 is placed at 3 only when
      // SlotPair.isSplit reports two hands.
      updateTrack(0, 2, BattleSceneState.stakeOn(0, this.gameState), this);
      if (SlotPair.isSplit(this.gameState.playerHands)) {
         updateTrack(2, 3, BattleSceneState.stakeOn(1, this.gameState), this);
      }
   }

   @Override
   public final boolean handleEvent(Widget source, int code, int action) {
      boolean handled = true;
      if (code == 1) {
         switch (action) {
            case 1:
               // Reloads the stake, places it at position 0 and flies it to 2; update triggers
               // this after sending track 0 to 0 because its amount no longer matched the stake.
               updateTrack(0, 0, BattleSceneState.stakeOn(0, this.gameState), this);
               animateTrack(0, 2, 9, 600, this);
               break;
            case 2:
               resetTrackTwo(this);
               break;
            case 4: {
               // The side bet flies on track 3 from 1 to 4, the part of hand 0's payout above its
               // stake flies on track 1 to 2, and hand 1's flies on track 3 to 3; each arrival
               // merges through action 6, 7 or 8.
               BattleSceneState game = this.gameState;
               boolean moveSide;
               if (game.sideBet > 0) {
                  moveSide = true;
               } else {
                  moveSide = false;
               }

               boolean moveHand0;
               if (BattleSceneState.slotPayout(0, false, game) > 0) {
                  moveHand0 = true;
               } else {
                  moveHand0 = false;
               }

               boolean moveHand1;
               if (SlotPair.isSplit(game.playerHands) && BattleSceneState.slotPayout(1, false, game) > 0) {
                  moveHand1 = true;
               } else {
                  moveHand1 = false;
               }

               if (moveSide) {
                  updateTrack(3, 1, this.gameState.sideBet, this);
                  animateTrack(3, 4, 6, 600, this);
               }

               if (moveHand0) {
                  // For example, a payout of 20 on a stake of 10 puts 10 on track 1, and after
                  // action 7 track 0 holds 20.
                  updateTrack(1, 1, BattleSceneState.slotPayout(0, false, this.gameState) - this.tracks[0].amount, this);
                  animateTrack(1, 2, 7, 600, this);
               }

               if (moveHand1) {
                  updateTrack(3, 1, BattleSceneState.slotPayout(1, false, this.gameState) - this.tracks[2].amount, this);
                  animateTrack(3, 3, 8, 600, this);
               }

               // 1200 is twice the 600 ms flight, so action 5 comes after the moves end; with
               // nothing moving, it follows at once.
               int delay = 0;
               if (moveSide || moveHand0 || moveHand1) {
                  delay = 1200;
               }

               scheduleAction(5, delay, this);
               break;
            }
            case 5: {
               boolean return0;
               boolean return2;
               // Tracks whose cursor is 2 or higher fly back to position 0 before action 10.
               if (this.tracks[0].cursor >= 2) {
                  return0 = true;
               } else {
                  return0 = false;
               }

               if (this.tracks[2].cursor >= 2) {
                  return2 = true;
               } else {
                  return2 = false;
               }

               if (return0) {
                  animateTrack(0, 0, 9, 600, this);
               }

               if (return2) {
                  animateTrack(2, 0, 9, 600, this);
               }

               int delay = 0;
               if (return0 || return2) {
                  delay = 1200;
               }

               scheduleAction(10, delay, this);
               break;
            }
            case 6:
               mergeTracks(2, 3, this);
               break;
            case 7:
               mergeTracks(0, 1, this);
               break;
            case 8:
               mergeTracks(2, 3, this);
               break;
            case 9:
               refreshIndicators(this);
               break;
            case 10:
               refreshIndicators(this);
               // Action 10 refreshes the indicators and then also passes to Screen's handler.
               handled = false;
               break;
            default:
               handled = false;
               break;
         }
      } else {
         handled = false;
      }

      if (!handled && !super.handleEvent(source, code, action)) {
         return false;
      }

      return true;
   }

   @Override
   public final void update() {
      super.update();
      BattleSceneState game = this.gameState;
      int mode = game.state;
      // Mode 6 settles the round: each player hand is compared with the dealer and its badge
      // palette picked from palettes (1 higher, 2 equal, 3 lower).
      if (mode == 6) {
         updateBadges(true, this);
         int[] results = new int[3];

         for (int i = 0; i < results.length; i++) {
            results[i] = 0;
         }

         BattleSceneState round = this.gameState;
         SlotPair deck = round.playerHands;
         byte handCount = deck.remaining;
         Hand dealer = round.dealerHand;
         int dealerScore;
         // A bust counts as 0, so a bust player hand against a bust dealer hand comes out equal,
         // result 2.
         if (Hand.isBust(dealer)) {
            dealerScore = 0;
         } else {
            dealerScore = Hand.score(true, false, dealer);
         }

         for (int i = handCount - 1; i >= 0; i--) {
            Hand hand = SlotPair.getHand(i, deck);
            int score;
            if (Hand.isBust(hand)) {
               score = 0;
            } else {
               score = Hand.score(true, false, hand);
            }

            // Example: 20 against 18 gives diff 2 and result 1.
            int diff = score - dealerScore;
            int result;
            if (diff < 0) {
               result = 3;
            } else if (diff != 0) {
               result = 1;
            } else {
               result = 2;
            }

            results[i] = result;
         }

         int first = results[0];
         // Hand 2's badge mirrors the player result as 4 - first, so 1 and 3 swap and 2 stays;
         // when two hands disagree, it keeps 0, the neutral palette.
         if (handCount == 1 || first == results[1]) {
            results[2] = 4 - first;
         }

         for (int i = 2; i >= 0; i--) {
            ImageItem.setData(this.palettes[results[i]], this.badgeImages[i]);
            Widget.refreshClip(this.views[i]);
         }

         // Action 0 falls to the default case of handleEvent and so reaches Screen.
         scheduleAction(0, 0, this);
      } else if (mode == 8) {
         setSlotsVisible(false, this);
         resetBadges(this);
      } else if (mode == 5) {
         switch (game.phase) {
            case 1:
               // Phase 1 lays out from scratch: boards go back to 128,16, the six score caches are
               // zeroed so every badge redraws, and each badge is moved to the end of its parent's
               // child list when that list has more than one child.
               resetSlotPositions(this);

               for (int i = 0; i < 6; i++) {
                  this.offsets[i] = 0;
               }

               for (int i = 0; i < 3; i++) {
                  ChildContainer badge = this.views[i];
                  ChildContainer parent = badge.parent;
                  if (parent.lastChild != parent.firstChild) {
                     ChildContainer.removeChild(badge, parent);
                     ChildContainer.appendChild(badge, parent);
                  }

                  Widget.refreshClip(badge);
               }

               setSlotsVisible(true, this);
               updateSlots(false, this);
               updateBadges(false, this);
               break;
            case 3:
            case 5:
            case 7:
            case 9:
            case 17:
            case 18:
            case 22:
            case 24:
               // These phases animate the boards and raise action 0 after 350 ms.
               updateSlots(true, this);
               scheduleAction(0, 350, this);
               break;
            case 4:
            case 6:
            case 8:
            case 10:
            case 16:
            case 20:
            case 21:
            case 25:
               // These phases redraw the badges with their pulse and raise action 0 at once.
               updateBadges(true, this);
               scheduleAction(0, 0, this);
               break;
            case 19:
               // Slot 7, hand 1's first card, is placed at 14,88, and slot 15, hand 0's second
               // card, goes back to 128,16, so the animated updateSlots moves both from those
               // spots while track 0 flies to 2.
               Board.moveTo((short)14, (short)88, false, this.slots[7]);
               Board.moveTo((short)128, (short)16, false, this.slots[15]);
               animateTrack(0, 2, 9, 600, this);
               updateSlots(true, this);
               scheduleAction(0, 350, this);
               break;
            case 23:
               updateSlots(true, this);
               scheduleAction(0, 0, this);
               break;
            default:
               break;
         }
      }

      // This part runs in every mode, after the state handling above.
      BattleSceneState model = this.gameState;
      int currentMode = model.state;
      int phase = model.phase;
      if (currentMode == 8) {
         BattleSceneState round = this.gameState;
         boolean return0;
         // In mode 8, stacks whose payout with the flag true is 0 fly to position 1, and action 4
         // follows after 1200 ms, or at once when nothing moved.
         if (BattleSceneState.slotPayout(0, true, round) == 0) {
            return0 = true;
         } else {
            return0 = false;
         }

         boolean return2;
         if (SlotPair.isSplit(round.playerHands) && BattleSceneState.slotPayout(1, true, round) == 0) {
            return2 = true;
         } else {
            return2 = false;
         }

         if (return0) {
            animateTrack(0, 1, 9, 600, this);
         }

         if (return2) {
            animateTrack(2, 1, 9, 600, this);
         }

         int delay = 0;
         if (return0 || return2) {
            delay = 1200;
         }

         scheduleAction(4, delay, this);
         return;
      }

      if (phase == 12) {
         // Half of getMaxValue rounded up, since + binds tighter than >>: a max of 15 gives 16 >>
         // 1 = 8.
         updateTrack(2, 0, model.getMaxValue() + 1 >> 1, this);
         animateTrack(2, 4, 10, 600, this);
         return;
      }

      if (phase == 14) {
         animateTrack(2, 1, 10, 600, this);
         return;
      }

      // The final line below runs for phase 13, and for phases 13 to 25 while sideBet is positive;
      // all other phases keep track 0 at 2 and, with two hands, track 2 at 3.
      if (phase != 13 && (phase <= 12 || phase >= 26 || model.sideBet <= 0)) {
         ItemListMenu stack = this.tracks[0];
         // A track not yet at 2 flies in from 0. A track at 2 whose amount no longer matches the
         // stake is kept at 2 with its old amount and sent to 0 with action 1, which reloads the
         // stake and flies it back.
         if (stack.cursor != 2) {
            updateTrack(0, 0, BattleSceneState.stakeOn(0, this.gameState), this);
            animateTrack(0, 2, 9, 600, this);
         } else if (stack.amount != BattleSceneState.stakeOn(0, this.gameState)) {
            updateTrack(0, 2, this.tracks[0].amount, this);
            animateTrack(0, 0, 1, 600, this);
         }

         if (SlotPair.isSplit(this.gameState.playerHands)) {
            stack = this.tracks[2];
            // Track 2 follows the same pattern at position 3, through resetTrackTwo and action 2.
            if (stack.cursor != 3) {
               resetTrackTwo(this);
               return;
            }

            if (stack.amount != BattleSceneState.stakeOn(1, this.gameState)) {
               updateTrack(2, 3, this.tracks[2].amount, this);
               animateTrack(2, 0, 2, 600, this);
            }
         }

         return;
      }

      // Here track 2 shows half of getMaxValue at position 4, without animation.
      updateTrack(2, 4, model.getMaxValue() + 1 >> 1, this);
   }

   public final TimedState getModel() {
      return this.gameState;
   }

   /**
    * Adds one menu item for each nonzero code in offeredActions[0..3]; walking backwards and
    * inserting at index 0 keeps the items in array order. Codes 65, 13, 14, 15 and 18 map to
    * bundle entries 24 to 28, and any other code maps to 29.
    */
   public final void fill(MenuList menu) {
      Bundle bundle = this.tableIcon.sprite;
      int[] values = this.gameState.offeredActions;

      for (int i = 3; i >= 0; i--) {
         int code = values[i];
         if (code != 0) {
            byte itemId;
            if (code == 65) {
               itemId = 24;
            } else if (code == 13) {
               itemId = 25;
            } else if (code == 14) {
               itemId = 26;
            } else if (code == 15) {
               itemId = 27;
            } else if (code == 18) {
               itemId = 28;
            } else {
               itemId = 29;
            }

            IntText.insertAt(menu, (ToggleControl)Bundle.getObject(itemId, bundle), 0);
         }
      }
   }

   @Override
   public final void dispose() {
      Widget.attachTo((ChildContainer)null, this.rootView);
      this.rootView = null;

      int i;
      for (i = 0; i < this.resultTexts.length; i++) {
         this.resultTexts[i] = null;
      }

      for (i = 0; i < this.views.length; i++) {
         this.views[i] = null;
      }

      for (i = 0; i < this.labels.length; i++) {
         this.labels[i] = null;
      }

      for (i = 0; i < this.badgeImages.length; i++) {
         this.badgeImages[i] = null;
      }

      for (i = 0; i < this.palettes.length; i++) {
         this.palettes[i] = null;
      }

      for (i = 0; i < 3; i++) {
         if (this.cells[i] != null) {
            Widget.attachTo((ChildContainer)null, this.cells[i]);
            this.cells[i] = null;
         }
      }

      for (i = 0; i < 13; i++) {
         if (this.timers[i] != null) {
            ScrollBinding.clearBinding(this.timers[i]);
            this.timers[i] = null;
         }
      }

      int j;
      for (i = 0; i < 4; i++) {
         this.trackCoords[i] = null;
         this.trackPaths[i] = null;
         ItemListMenu stack = this.tracks[i];
         if (stack != null) {
            for (j = 0; j < stack.items.length; j++) {
               stack.items[j] = null;
            }

            stack.icon = null;
            Widget.attachTo((ChildContainer)null, stack);
         }
      }

      for (j = 20; j >= 0; j--) {
         Board card = this.slots[j];
         if (card != null) {
            Board.dispose(card);
            Widget.attachTo((ChildContainer)null, card);
         }
      }

      SlotSet.clearSlots(this.tileSet);
      super.dispose();
   }
}
