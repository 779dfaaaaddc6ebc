/**
 * Shares one player level across the program. getInstance creates the instance lazily in
 * hrcc.instance, and the constructor also registers itself there. setLevel bounds the level,
 * mirrors it into currentLevel and pushes it to each channel holder. stopAll stops the channels
 * while holding the shared instance's monitor.
 */
public final class PlayerState {
   public short level;
   public boolean enabled;
   public PlayerEventListener listener;
   public short currentLevel;
   public StateHolder[] holders = null;

   public static void stopAll(PlayerState state) {
      synchronized(getInstance()) {
         for(int i = 0; i < 1; ++i) {
            ChannelState.stop(state.holders[i].state);
         }
      }
   }

   public PlayerState() {
      this.level = 255;
      this.listener = new PlayerEventListener();
      this.currentLevel = this.level;
      // Because the constructor registers itself, even a direct new PlayerState() replaces the
      // shared instance.
      hrcc.instance.playerState = this;
      StateHolder[] created = new StateHolder[1];

      for(int i = 0; i < 1; ++i) {
         created[i] = new StateHolder();
      }

      this.holders = created;
   }

   public static PlayerState getInstance() {
      if(hrcc.instance.playerState == null) {
         hrcc.instance.playerState = new PlayerState();
      }

      return hrcc.instance.playerState;
   }

   public static void setLevel(short value, PlayerState state) {
      // clamp to 0..255
      if(value > 255) {
         value = 255;
      }

      if(value < 0) {
         value = 0;
      }

      state.level = value;
      state.currentLevel = state.level;

      for(int i = 0; i < 1; ++i) {
         ChannelState.applyLevel(state.holders[i].state);
      }

   }
}
