/*
 * Reacts to media players finishing. On an end-of-media or stopped event, it finds the sound that
 * owns the player and reopens it. For the sound held by the first channel holder, it also advances
 * and reapplies the channel state and restarts the channel when it loops. Lookup and state changes
 * run while locked on the PlayerState instance. removePlayer locks the listener itself and clears
 * one of its four player slots.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerEventListener implements PlayerListener {
    /**
     * Four slots, matching both the second search group and removePlayer's loop.
     */
    public SoundPlayer[] players = new SoundPlayer[4];
    public int[] playerIds = new int[4];
    public int count;

    @Override // javax.microedition.media.PlayerListener
    public final void playerUpdate(Player player, String event, Object eventData) {
        SoundPlayer[] ownPlayers = this.players;
        // Event names are compared by reference with the PlayerListener constants.
        if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.STOPPED) {
            // Group 0 checks only the track sound of holders[0]; group 1 checks players[0] to
            // players[3].
            int[] groupSizes = {1, 4};
            int groupCount = groupSizes.length;
            synchronized (PlayerState.getInstance()) {
                // Only handles players left in PREFETCHED state.
                if (player.getState() == Player.PREFETCHED) {
                    for (int group = 0; group < groupCount; group++) {
                        for (int slot = 0; slot < groupSizes[group]; slot++) {
                            SoundPlayer soundPlayer = group == 0 ? PlayerState.getInstance().holders[slot].state.track.sound : ownPlayers[slot];
                            if (soundPlayer != null && soundPlayer.player == player) {
                                // The matched sound is reopened before any channel state is
                                // touched.
                                SoundPlayer.reopen(soundPlayer);
                                if (group == 0) {
                                    ChannelState channel = PlayerState.getInstance().holders[slot].state;
                                    // Advances the channel state, applies it, then sets it active
                                    // by whether it loops, in that order.
                                    channel.state = ChannelState.nextState(PlayerState.getInstance().holders[slot].state);
                                    ChannelState.apply(channel);
                                    ChannelState channel2 = PlayerState.getInstance().holders[slot].state;
                                    ChannelState.setActive(ChannelState.isLooping(PlayerState.getInstance().holders[slot].state), channel2);
                                }
                                // Looping is checked on holders[slot] even for group 1 matches; the
                                // first match always returns.
                                if (ChannelState.isLooping(PlayerState.getInstance().holders[slot].state)) {
                                    ChannelState.restart(PlayerState.getInstance().holders[slot].state);
                                    return;
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void removePlayer(SoundPlayer soundPlayer, PlayerEventListener listener) {
        synchronized (listener) {
            int i = 0;
            while (true) {
                // Clears only the first slot holding this sound; a sound that is not present
                // leaves the array unchanged.
                if (i >= 4) {
                    break;
                } else if (listener.players[i] == soundPlayer) {
                    listener.players[i] = null;
                    break;
                } else {
                    i++;
                }
            }
        }
    }
}
