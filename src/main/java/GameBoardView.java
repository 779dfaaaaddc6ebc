/**
 * Board screen for one battle: 21 card slots (three hands of seven), three score badges, and four
 * chip tracks animated along two-point paths. Timer indices: 0-2 bust pulse, 3-5 score pulse, 6
 * scheduled action, 9-12 track motion.
 */
public final class GameBoardView extends Screen {
   public BattleSceneState gameState;
   public byte[][] images;
   public int[] offsets;
   public TextBlock[] labels;
   public ChildContainer[] views;
   public ScrollBinding[] timers;
   public GridLayout[] cells;
   public ItemListMenu[] tracks;
   public PathInterpolator[] rows;
   public short[][] trackCoords;
   public SpriteSlot parentView;
   public SpriteSlot primaryView;
   public SpriteSlot secondaryView;
   public ChildContainer rootView;
   public SlotSet animator;
   public Board[] slots;
   public NullTermString[] icons;
   public ImageItem[] textLabels;

   /**
    * Vertical anchor for a track position index; indices 2 and 3 share a row and anything above 3
    * falls to the last case, so index 1 sits near the top at 1 after the +10.
    */
   private static int getYOffset(int var0, GameBoardView view) {
      int offset;
      if (var0 == 0) {
         offset = 179;
      } else if (var0 == 1) {
         offset = -9;
      } else if (var0 == 2) {
         offset = 114;
      } else if (var0 == 3) {
         offset = 114;
      } else {
         offset = 131;
      }

      return 10 + offset;
   }

   /**
    * Column for a track position index; index 2 reads the centred indent that computeIndent stores
    * in offsets[6], so that must run first.
    */
   private static int getColumnX(int var0, GameBoardView view) {
      if (var0 == 0) {
         return 64;
      } else if (var0 == 1) {
         return 64;
      } else if (var0 == 2) {
         return view.offsets[6];
      } else {
         return var0 == 3 ? 69 : 46;
      }
   }

   /**
    * Reuses the single shared timer 6, so a new call replaces any action still pending;
    * handleEvent later receives the action code once the delay ends.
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
    * Hides all three score badges and returns their palettes to images[0], the neutral colour.
    */
   private static void resetSlots(GameBoardView view) {
      byte[] defaultColor = view.images[0];

      for (int var3 = 2; var3 >= 0; var3--) {
         Widget.setVisible(false, view.views[var3]);
         ImageItem.setData(defaultColor, view.textLabels[var3]);
      }
   }

   /**
    * Shows a track's indicator only while its motion group is idle, and redraws only when that
    * state actually changes.
    */
   private static void refreshStates(GameBoardView view) {
      for (int var3 = 3; var3 >= 0; var3--) {
         boolean var2 = Group.isIdle(view.timers[var3 + 9].controller);
         ItemListMenu var1 = view.tracks[var3];
         if (var1.showIndicator != var2) {
            var1.showIndicator = var2;
            ItemListMenu.updateSize(var1);
            Widget.refreshClip(var1);
         }
      }
   }

   private static void setSlotsVisible(boolean var0, GameBoardView var1) {
      for (int var2 = 0; var2 < 21; var2++) {
         Widget.setVisible(var0, var1.slots[var2]);
      }
   }

   /**
    * Centres track var0 horizontally when it sits at position 2. With more than one hand in play
    * the indent is fixed at 5.
    */
   private static void computeIndent(int var0, GameBoardView var1) {
      if (SlotPair.hasMultipleSlots(var1.gameState.deck)) {
         var1.offsets[6] = 5;
      } else {
         int var7 = var1.tracks[var0].count;
         int[] var6 = new int[10];
         // Breaks the track count into ten per-denomination stack counts.
         CoinCounter.countCoins(var7, var6);
         int var2 = var0 * 20;
         int var5 = (var0 + 1) * 20;

         // walk the coin stacks, never past the 20 positions belonging to this track
         for (int var3 = 9; var3 >= 0; var3--) {
            for (int var8 = 0; var8 < var6[var3] && var2 < var5; var8++) {
               var2++;
            }
         }

         // Stacks are five per column, 12 units wide. Eight positions on track 0 gives var2=8,
         // (7/5+1-1)*12/2 = 6, so the indent is 52.
         var1.offsets[6] = 58 - ((var2 - 1 - var0 * 20) / 5 + 1 - 1) * 12 / 2;
      }
   }

   /**
    * Lays out up to seven cards for hands 2, 1 and 0 into slots 0..20 in that order; unused slots
    * of a hand are hidden. var0 animates the move.
    */
   private static void updateSlots(boolean var0, GameBoardView var1) {
      byte var16;
      // From phase 22 on, no player hand is active, so index 2 stands in and nothing is dimmed.
      if (var1.gameState.phase >= 22) {
         var16 = 2;
      } else {
         var16 = var1.gameState.deck.current;
      }

      int var9 = 0;
      int var4 = 2;

      while (true) {
         if (var4 < 0) {
            return;
         }

         Hand var7 = BattleSceneState.getCard(var4, var1.gameState);
         byte var8;
         if (var7 != null) {
            var8 = var7.count;
         } else {
            var8 = 0;
         }

         byte var10 = var8;
         int var6;
         // Hands with more than three cards pack tighter: 6-unit spacing instead of 9.
         if (var8 > 3) {
            var6 = 6;
         } else {
            var6 = 9;
         }

         int var5 = var6;

         for (var6 = 0; var6 < 7; var6++) {
            boolean var3;
            if (var6 < var10) {
               var3 = true;
            } else {
               var3 = false;
            }

            boolean var2 = var3;
            Board var11 = var1.slots[var9];
            if (var3) {
               short var13 = var7.cards[var6];
               boolean var14;
               // Flag A is set only on a player hand other than the active one; hand 2 and the
               // active hand stay unflagged.
               if (var4 != 2 && var16 != 2 && var16 != var4) {
                  var14 = true;
               } else {
                  var14 = false;
               }

               short var12 = BitFields.setFlagA(var13, var14);
               // Writes flags and redraws only on a real change, to avoid needless redraws.
               if (var11.flags != var12) {
                  var11.flags = var12;
                  Widget.refreshClip(var11);
               }

               // offsets[7..12] hold an x,y origin per hand loaded from the bundle; hand h uses
               // entries 7+2h and 8+2h.
               var12 = (short)(var1.offsets[var4 * 2 + 7] + var6 * var5);
               short var15 = (short)var1.offsets[var4 * 2 + 8];
               // On a soft hand the third card is lowered by 5.
               if (var6 == 2 && var7.soft) {
                  var15 += 5;
               }

               Board.resize(var12, var15, var0, var11);
            }

            Widget.setVisible(var2, var11);
            var9++;
         }

         var4--;
      }
   }

   /**
    * Parks all 21 slots at (128,16) without animation.
    */
   private static void resetSlotPositions(GameBoardView var0) {
      for (int var1 = 20; var1 >= 0; var1--) {
         Board.resize((short)128, (short)16, false, var0.slots[var1]);
      }
   }

   /**
    * Refreshes the three score badges. offsets[h] caches the shown score and offsets[h+3] the full
    * score, so text is rebuilt only when either one changes.
    */
   private static void updateIcons(boolean var0, GameBoardView var1) {
      BattleSceneState var8 = var1.gameState;

      for (int var5 = 2; var5 >= 0; var5--) {
         Hand var10 = BattleSceneState.getCard(var5, var8);
         int var2;
         if (var10 != null) {
            var2 = Hand.score(true, true, var10);
         } else {
            var2 = 0;
         }

         int var6 = var2;
         boolean var7;
         if (var2 > 0) {
            var7 = true;
         } else {
            var7 = false;
         }

         boolean var9 = var7;
         if (var7) {
            boolean var13 = Hand.isBust(var10);
            int var4;
            // var4 becomes 1 once the hand is settled: for hand 2 after phase 25, for a player
            // hand when it is past the active one or the phase is 22 or later.
            if (var5 == 2) {
               if (var8.phase > 25) {
                  var4 = 1;
               } else {
                  var4 = 0;
               }
            } else if (var5 >= var8.deck.current) {
               int var3 = var8.phase;
               boolean var11;
               if (var3 >= 22 && var3 <= 25) {
                  var11 = true;
               } else {
                  var11 = false;
               }

               if (!var11 && var8.phase <= 25) {
                  var4 = 0;
               } else {
                  var4 = 1;
               }
            } else {
               var4 = 1;
            }

            int var12;
            // An unsettled hand shows its alternate total as "alt/full" when the two differ; a
            // settled bust caches 0.
            if (var4 == 0) {
               var12 = Hand.score(false, true, var10);
            } else if (!var13) {
               var12 = var6;
            } else {
               var12 = 0;
            }

            int var3 = var12;
            if (var12 != var1.offsets[var5 + 0] || var6 != var1.offsets[var5 + 3]) {
               NullTermString var14;
               // Settled busts and settled naturals use the fixed icon strings instead of numbers.
               if (var4 != 0 && Hand.isBust(var10)) {
                  var14 = var1.icons[0];
               } else if (var4 != 0
                  && (var5 == 2 && Hand.isBlackjack(var10) || var5 == 0 && SlotPair.hasSingleSlot(var1.gameState.deck))) {
                  var14 = var1.icons[1];
               } else if (var4 == 0 && var3 != var6) {
                  var14 = new NullTermString(var3);
                  NullTermString.concat(StringUtils.toShortArray("/").chars, var14);
                  NullTermString.concat(new NullTermString(var6).chars, var14);
               } else {
                  var14 = new NullTermString(var6);
               }

               int var15 = TextLayout.measure(var14, var1.labels[var5].font);
               TextBlock.setText(var14, var1.labels[var5]);
               Widget.setSize((short)var15, var1.labels[var5].height, var1.labels[var5]);
               // The badge is 6 wider than its text, for padding.
               Widget.setSize((short)(var15 + 6), var1.views[var5].height, var1.views[var5]);
               // The pulse runs only on animated refreshes: the bust pulse for a settled bust,
               // otherwise the score pulse.
               if (var0) {
                  if (var4 != 0 && var13) {
                     ScrollBinding.resetOffset(-1, var1.timers[var5 + 0]);
                  } else {
                     ScrollBinding.resetOffset(-1, var1.timers[var5 + 3]);
                  }
               }

               var1.offsets[var5 + 0] = var3;
               var1.offsets[var5 + 3] = var6;
            }
         }

         // Badges with a score of 0 or less, including a missing hand, stay hidden.
         Widget.setVisible(var9, var1.views[var5]);
      }
   }

   /**
    * Moves track var0 at once to position var1 with count var2. It is visible only with a nonzero
    * count at positions 2 and up.
    */
   private static void updateTrack(int var0, int var1, int var2, GameBoardView var3) {
      ItemListMenu var4 = var3.tracks[var0];
      var4.cursor = var1;
      if (var2 != var4.count) {
         var4.count = var2;
         ItemListMenu.updateSize(var4);
      }

      if (var1 == 2) {
         computeIndent(var0, var3);
      }

      // Subtracting the adjusted Y keeps the stack's base on the row whatever its height.
      Widget.setPosition((short)getColumnX(var1, var3), (short)(getYOffset(var1, var3) - ItemListMenu.getAdjustedY(var4)), var4);
      boolean var5;
      if (var2 != 0 && var1 > 1) {
         var5 = true;
      } else {
         var5 = false;
      }

      Widget.setVisible(var5, var4);
   }

   /**
    * Resets track 2 at position 0 with the second hand's amount, then slides it to position 3.
    */
   private static void resetRowTwo(GameBoardView var0) {
      updateTrack(2, 0, BattleSceneState.resolveAction(1, var0.gameState), var0);
      animateTrack(2, 3, 9, 600, var0);
   }

   /**
    * Animates track var0 from its current spot to position var1 over var3 ms, then sends event
    * var2 through timer var0+9.
    */
   private static void animateTrack(int var0, int var1, int var2, int var3, GameBoardView var4) {
      if (var1 == 2) {
         computeIndent(var0, var4);
      }

      ItemListMenu var7 = var4.tracks[var0];
      int var12 = getColumnX(var1, var4);
      int var5 = getYOffset(var1, var4);
      int var13 = var5 - ItemListMenu.getAdjustedY(var7);
      short var9 = var7.posX;
      short var11 = var7.posY;
      int var8 = var11 + ItemListMenu.getAdjustedY(var7);
      int[] var14 = new int[]{var9, var11};
      int[] var15 = new int[]{var12, var13};
      // Writes a new path only when the target differs, and hides the indicator while moving;
      // refreshStates brings it back once idle.
      if (var9 != var12 || var8 != var5) {
         short[] var6 = var4.trackCoords[var0];
         SampleBuffer.writeSamples(0, (short)0, var14, var6);
         SampleBuffer.writeSamples(1, (short)var3, var15, var6);
         if (var7.showIndicator) {
            var7.showIndicator = false;
            ItemListMenu.updateSize(var7);
            Widget.refreshClip(var7);
         }
      }

      var7.cursor = var1;
      Widget.setVisible(true, var7);
      ScrollBinding var10 = var4.timers[var0 + 9];
      var10.owner = null;
      var10.slotIndex = -1;
      var10.owner = var4;
      var10.slotIndex = var2;
      var10.maxOffset = var3;
      ScrollBinding.resetOffset(-1, var10);
   }

   /**
    * Merges track var1 into var0, then empties var1 and parks it at position 1.
    */
   private static void swapTracks(int var0, int var1, GameBoardView var2) {
      ItemListMenu var4 = var2.tracks[var0];
      int var3 = var4.count + var2.tracks[var1].count;
      updateTrack(var0, var4.cursor, var3, var2);
      updateTrack(var1, 1, 0, var2);
   }

   public GameBoardView(TimedState var1, Bundle var2, SpriteSlot var3, SpriteSlot var4, SpriteSlot var5) {
      super(var2);
      this.gameState = (BattleSceneState)var1;
      this.parentView = var3;
      this.secondaryView = var4;
      this.primaryView = var5;
      this.icons = new NullTermString[2];
      this.animator = new SlotSet();
      this.slots = new Board[21];
      this.views = new ChildContainer[3];
      this.labels = new TextBlock[3];
      this.cells = new GridLayout[3];
      this.textLabels = new ImageItem[3];
      this.images = new byte[4][];
      this.timers = new ScrollBinding[13];
      this.tracks = new ItemListMenu[4];
      this.trackCoords = new short[4][];
      this.rows = new PathInterpolator[4];
      this.offsets = new int[39];
   }

   @Override
   public final void open() {
      super.open();
      Bundle var3 = this.parentView.sprite;
      this.rootView = (ChildContainer)Bundle.getObject(0, var3);

      int var1;
      for (var1 = 0; var1 < 2; var1++) {
         this.icons[var1] = (NullTermString)Bundle.getObject(var1 + 54, var3);
      }

      for (var1 = 0; var1 < 4; var1++) {
         this.images[var1] = (byte[])Bundle.getObject(var1 + 14, var3);
      }

      for (var1 = 0; var1 < 3; var1++) {
         this.views[var1] = (ChildContainer)Bundle.getObject(var1 + 2, var3);
         this.labels[var1] = (TextBlock)Bundle.getObject(var1 + 5, var3);
         SpriteAtlas var5 = (SpriteAtlas)Bundle.getObject(var1 + 8, var3);
         this.textLabels[var1] = (ImageItem)Bundle.getObject(var1 + 11, var3);
         this.cells[var1] = new GridLayout(var5);
         Widget.attachTo(this.views[var1], this.cells[var1]);
         Widget var4 = this.cells[var1];
         ChildContainer.moveToHead(var4, var4.parent);
         Widget.refreshClip(var4);
         Group var6 = (Group)Bundle.getObject(var1 + 18, var3);
         this.timers[var1 + 0] = new ScrollBinding(var6, 150);
         var6 = (Group)Bundle.getObject(var1 + 21, var3);
         this.timers[var1 + 3] = new ScrollBinding(var6, 200);
      }

      // Moves the bundle cursor to 30; each getObject(-1) below then reads the next value for the
      // six hand origins.
      var3.position = 30;

      for (var1 = 0; var1 < 6; var1++) {
         int var2 = (Integer)Bundle.getObject(-1, var3);
         this.offsets[var1 + 7] = var2;
      }

      SlotSet.loadSlots(this.secondaryView, this.animator);
      // Timer 6 has an empty group, so it only delays scheduleAction callbacks.
      this.timers[6] = new ScrollBinding(new Group());
   }

   @Override
   public final void close() {
      super.close();
      ChildContainer var1 = this.rootView;
      Widget.attachTo(this, var1);
      ChildContainer.moveToHead(var1, var1.parent);
      Widget.refreshClip(var1);

      int var2;
      for (var2 = 0; var2 < 21; var2++) {
         Board var3 = new Board(this.animator);
         Widget.setSize((short)18, (short)26, var3);
         Widget.attachTo(this.rootView, var3);
         this.slots[var2] = var3;
      }

      resetSlotPositions(this);
      // Modes 5-7 mean a round is under way, so cards and scores are restored; otherwise the board
      // starts empty.
      var2 = this.gameState.state;
      if (var2 >= 5 && var2 <= 7) {
         updateSlots(false, this);
         updateIcons(false, this);
      } else {
         setSlotsVisible(false, this);
         resetSlots(this);
      }

      Bundle var47;
      int var48;
      for (var2 = 0; var2 < 4; var2++) {
         ItemListMenu var43 = new ItemListMenu();
         Widget.attachTo(this.rootView, var43);
         var47 = this.primaryView.sprite;
         var43.icon = (ImageData)Bundle.getObject(0, var47);

         for (var48 = 0; var48 < 10; var48++) {
            var43.items[var48] = (ImageItem)Bundle.getObject(var48 + 1, var47);
         }

         this.tracks[var2] = var43;
         short[] var42 = SampleBuffer.createBuffer((short)2, (byte)2, (byte)0, (byte)2);
         // Sets up a two-point path per track; animateTrack rewrites both points before each move.
         var42[4] = 1;
         var42[5] = 0;
         this.trackCoords[var2] = var42;
         PathInterpolator var49 = new PathInterpolator();
         Motion.bind(var49.target, 1, var49);
         Motion.bind(var43, var49.property, var49);
         var49.coefficients = var42;
         this.rows[var2] = var49;
         ScrollBinding var45 = new ScrollBinding(new Group());
         var45.controller.add(var49);
         this.timers[var2 + 9] = var45;
      }

      updateTrack(0, 2, BattleSceneState.resolveAction(0, this.gameState), this);
      if (SlotPair.hasMultipleSlots(this.gameState.deck)) {
         updateTrack(2, 3, BattleSceneState.resolveAction(1, this.gameState), this);
      }
   }

   @Override
   public final boolean handleEvent(Widget var1, int var2, int var3) {
      boolean var4 = true;
      if (var2 == 1) {
         switch (var3) {
            case 1:
               updateTrack(0, 0, BattleSceneState.resolveAction(0, this.gameState), this);
               animateTrack(0, 2, 9, 600, this);
               break;
            case 2:
               resetRowTwo(this);
               break;
            case 4: {
               BattleSceneState var30 = this.gameState;
               boolean var5;
               if (var30.sideBet > 0) {
                  var5 = true;
               } else {
                  var5 = false;
               }

               boolean var6;
               if (BattleSceneState.countDelta(0, false, var30) > 0) {
                  var6 = true;
               } else {
                  var6 = false;
               }

               boolean var7;
               if (SlotPair.hasMultipleSlots(var30.deck) && BattleSceneState.countDelta(1, false, var30) > 0) {
                  var7 = true;
               } else {
                  var7 = false;
               }

               if (var5) {
                  updateTrack(3, 1, this.gameState.sideBet, this);
                  animateTrack(3, 4, 6, 600, this);
               }

               if (var6) {
                  updateTrack(1, 1, BattleSceneState.countDelta(0, false, this.gameState) - this.tracks[0].count, this);
                  animateTrack(1, 2, 7, 600, this);
               }

               if (var7) {
                  updateTrack(3, 1, BattleSceneState.countDelta(1, false, this.gameState) - this.tracks[2].count, this);
                  animateTrack(3, 3, 8, 600, this);
               }

               int var31 = 0;
               if (var5 || var6 || var7) {
                  // Runs the next step after 1200 ms when any track moved, otherwise at once.
                  var31 = 1200;
               }

               scheduleAction(5, var31, this);
               break;
            }
            case 5: {
               boolean var29;
               boolean var33;
               if (this.tracks[0].cursor >= 2) {
                  var29 = true;
               } else {
                  var29 = false;
               }

               if (this.tracks[2].cursor >= 2) {
                  var33 = true;
               } else {
                  var33 = false;
               }

               if (var29) {
                  animateTrack(0, 0, 9, 600, this);
               }

               if (var33) {
                  animateTrack(2, 0, 9, 600, this);
               }

               int var35 = 0;
               if (var29 || var33) {
                  var35 = 1200;
               }

               scheduleAction(10, var35, this);
               break;
            }
            case 6:
               swapTracks(2, 3, this);
               break;
            case 7:
               swapTracks(0, 1, this);
               break;
            case 8:
               swapTracks(2, 3, this);
               break;
            case 9:
               refreshStates(this);
               break;
            case 10:
               refreshStates(this);
               // Action 10 ends the chain and is also passed to the base Screen.
               var4 = false;
               break;
            default:
               var4 = false;
               break;
         }
      } else {
         var4 = false;
      }

      if (!var4 && !super.handleEvent(var1, var2, var3)) {
         return false;
      }

      return true;
   }

   @Override
   public final void update() {
      super.update();
      BattleSceneState var19 = this.gameState;
      int var8 = var19.state;
      // Mode 6 settles the round: each player hand is compared with the dealer and its badge
      // palette picked from images (1 higher, 2 equal, 3 lower).
      if (var8 == 6) {
         updateIcons(true, this);
         int[] var17 = new int[3];

         for (int var13 = 0; var13 < var17.length; var13++) {
            var17[var13] = 0;
         }

         BattleSceneState var20 = this.gameState;
         SlotPair var23 = var20.deck;
         byte var14 = var23.remaining;
         Hand var18 = var20.hand;
         int var9;
         if (Hand.isBust(var18)) {
            var9 = 0;
         } else {
            var9 = Hand.score(true, false, var18);
         }

         for (int var13 = var14 - 1; var13 >= 0; var13--) {
            Hand var22 = SlotPair.getSlot(var13, var23);
            int var16;
            if (Hand.isBust(var22)) {
               var16 = 0;
            } else {
               var16 = Hand.score(true, false, var22);
            }

            int var11 = var16 - var9;
            int var12;
            if (var11 < 0) {
               var12 = 3;
            } else if (var11 != 0) {
               var12 = 1;
            } else {
               var12 = 2;
            }

            var17[var13] = var12;
         }

         int var13 = var17[0];
         // With a single hand, or two hands with the same result, the dealer badge takes the
         // mirror of hand 0 (4 - result).
         if (var14 == 1 || var13 == var17[1]) {
            var17[2] = 4 - var13;
         }

         for (int var21 = 2; var21 >= 0; var21--) {
            ImageItem.setData(this.images[var17[var21]], this.textLabels[var21]);
            Widget.refreshClip(this.views[var21]);
         }

         scheduleAction(0, 0, this);
      } else if (var8 == 8) {
         setSlotsVisible(false, this);
         resetSlots(this);
      } else if (var8 == 5) {
         switch (var19.phase) {
            case 1:
               resetSlotPositions(this);

               for (int var13 = 0; var13 < 6; var13++) {
                  this.offsets[var13] = 0;
               }

               for (int var13 = 0; var13 < 3; var13++) {
                  ChildContainer var21 = this.views[var13];
                  ChildContainer var12 = var21.parent;
                  // Moving each badge to the end of its parent draws it on top; a single-child
                  // parent is left alone.
                  if (var12.lastChild != var12.firstChild) {
                     ChildContainer.removeChild(var21, var12);
                     ChildContainer.appendChild(var21, var12);
                  }

                  Widget.refreshClip(var21);
               }

               setSlotsVisible(true, this);
               updateSlots(false, this);
               updateIcons(false, this);
               break;
            case 3:
            case 5:
            case 7:
            case 9:
            case 17:
            case 18:
            case 22:
            case 24:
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
               updateIcons(true, this);
               scheduleAction(0, 0, this);
               break;
            case 19:
               Board.resize((short)14, (short)88, false, this.slots[7]);
               Board.resize((short)128, (short)16, false, this.slots[15]);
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

      BattleSceneState var24 = this.gameState;
      int var26 = var24.state;
      int var15 = var24.phase;
      if (var26 == 8) {
         BattleSceneState var27 = this.gameState;
         boolean var7;
         if (BattleSceneState.countDelta(0, true, var27) == 0) {
            var7 = true;
         } else {
            var7 = false;
         }

         boolean var6;
         if (SlotPair.hasMultipleSlots(var27.deck) && BattleSceneState.countDelta(1, true, var27) == 0) {
            var6 = true;
         } else {
            var6 = false;
         }

         if (var7) {
            animateTrack(0, 1, 9, 600, this);
         }

         if (var6) {
            animateTrack(2, 1, 9, 600, this);
         }

         int var28 = 0;
         if (var7 || var6) {
            var28 = 1200;
         }

         scheduleAction(4, var28, this);
         return;
      }

      if (var15 == 12) {
         // Half the maximum, rounded up: a maximum of 7 gives 4.
         updateTrack(2, 0, var24.getMaxValue() + 1 >> 1, this);
         animateTrack(2, 4, 10, 600, this);
         return;
      }

      if (var15 == 14) {
         animateTrack(2, 1, 10, 600, this);
         return;
      }

      // Outside phases 12-25 with a positive counter, and not phase 13, the tracks move back to
      // the current amounts.
      if (var15 != 13 && (var15 <= 12 || var15 >= 26 || var24.sideBet <= 0)) {
         ItemListMenu var25 = this.tracks[0];
         if (var25.cursor != 2) {
            updateTrack(0, 0, BattleSceneState.resolveAction(0, this.gameState), this);
            animateTrack(0, 2, 9, 600, this);
         } else if (var25.count != BattleSceneState.resolveAction(0, this.gameState)) {
            updateTrack(0, 2, this.tracks[0].count, this);
            animateTrack(0, 0, 1, 600, this);
         }

         if (SlotPair.hasMultipleSlots(this.gameState.deck)) {
            var25 = this.tracks[2];
            if (var25.cursor != 3) {
               resetRowTwo(this);
               return;
            }

            if (var25.count != BattleSceneState.resolveAction(1, this.gameState)) {
               updateTrack(2, 3, this.tracks[2].count, this);
               animateTrack(2, 0, 2, 600, this);
            }
         }

         return;
      }

      // Phase 13, or phases 12-25 with a positive counter, place track 2 at position 4 with half
      // the maximum.
      updateTrack(2, 4, var24.getMaxValue() + 1 >> 1, this);
   }

   public final TimedState getModel() {
      return this.gameState;
   }

   /**
    * Adds one entry per nonzero stack value, inserting each at index 0; going from index 3 down
    * leaves stack[0] first.
    */
   public final void fill(MenuList var1) {
      Bundle var5 = this.parentView.sprite;
      int[] var6 = this.gameState.values;

      for (int var4 = 3; var4 >= 0; var4--) {
         int var3 = var6[var4];
         if (var3 != 0) {
            byte var2;
            if (var3 == 65) {
               var2 = 24;
            } else if (var3 == 13) {
               var2 = 25;
            } else if (var3 == 14) {
               var2 = 26;
            } else if (var3 == 15) {
               var2 = 27;
            } else if (var3 == 18) {
               var2 = 28;
            } else {
               var2 = 29;
            }

            IntText.insertAt(var1, (ToggleControl)Bundle.getObject(var2, var5), 0);
         }
      }
   }

   @Override
   public final void dispose() {
      Widget.attachTo((ChildContainer)null, this.rootView);
      this.rootView = null;

      int var1;
      for (var1 = 0; var1 < this.icons.length; var1++) {
         this.icons[var1] = null;
      }

      for (var1 = 0; var1 < this.views.length; var1++) {
         this.views[var1] = null;
      }

      for (var1 = 0; var1 < this.labels.length; var1++) {
         this.labels[var1] = null;
      }

      for (var1 = 0; var1 < this.textLabels.length; var1++) {
         this.textLabels[var1] = null;
      }

      for (var1 = 0; var1 < this.images.length; var1++) {
         this.images[var1] = null;
      }

      for (var1 = 0; var1 < 3; var1++) {
         if (this.cells[var1] != null) {
            Widget.attachTo((ChildContainer)null, this.cells[var1]);
            this.cells[var1] = null;
         }
      }

      for (var1 = 0; var1 < 13; var1++) {
         if (this.timers[var1] != null) {
            ScrollBinding.clearBinding(this.timers[var1]);
            this.timers[var1] = null;
         }
      }

      int var2;
      for (var1 = 0; var1 < 4; var1++) {
         this.trackCoords[var1] = null;
         this.rows[var1] = null;
         ItemListMenu var3 = this.tracks[var1];
         if (var3 != null) {
            for (var2 = 0; var2 < var3.items.length; var2++) {
               var3.items[var2] = null;
            }

            var3.icon = null;
            Widget.attachTo((ChildContainer)null, var3);
         }
      }

      for (var2 = 20; var2 >= 0; var2--) {
         Board var4 = this.slots[var2];
         if (var4 != null) {
            Board.dispose(var4);
            Widget.attachTo((ChildContainer)null, var4);
         }
      }

      SlotSet.clearSlots(this.animator);
      super.dispose();
   }
}
