import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Restores sound players when they end or stop, searching first the channel slots and then this
 * listener's own players.
 */
public final class PlayerEventListener implements PlayerListener {
    public SoundPlayer[] players = new SoundPlayer[4];
    public int[] playerIds = new int[4];
    public int count;

    @Override // javax.microedition.media.PlayerListener
    public final void playerUpdate(Player player, String str, Object obj) {
        SoundPlayer[] soundPlayerArr = this.players;
        // Compared by identity, which relies on the platform passing these constant strings.
        if (str == PlayerListener.END_OF_MEDIA || str == PlayerListener.STOPPED) {
            int[] iArr = {1, 4};
            int length = iArr.length;
            synchronized (PlayerState.getInstance()) {
                // Only handles players left in PREFETCHED state (300).
                if (player.getState() == 300) {
                    for (int i2 = 0; i2 < length; i2++) {
                        // Group 0 checks the first channel slot, group 1 the four entries in
                        // players.
                        for (int i3 = 0; i3 < iArr[i2]; i3++) {
                            SoundPlayer soundPlayer = i2 == 0 ? PlayerState.getInstance().holders[i3].state.track.sound : soundPlayerArr[i3];
                            if (soundPlayer != null && soundPlayer.player == player) {
                                SoundPlayer.reopen(soundPlayer);
                                if (i2 == 0) {
                                    ChannelState channel = PlayerState.getInstance().holders[i3].state;
                                    channel.state = ChannelState.nextState(PlayerState.getInstance().holders[i3].state);
                                    ChannelState.apply(channel);
                                    ChannelState channel2 = PlayerState.getInstance().holders[i3].state;
                                    ChannelState.setActive(ChannelState.isLooping(PlayerState.getInstance().holders[i3].state), channel2);
                                }
                                // Looping is checked on slot i3 even for group 1 matches; the
                                // first match always returns.
                                if (ChannelState.isLooping(PlayerState.getInstance().holders[i3].state)) {
                                    ChannelState.restart(PlayerState.getInstance().holders[i3].state);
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

    /**
     * Clears only the first matching entry; does nothing when the player is not present.
     */
    public static void removePlayer(SoundPlayer soundPlayer, PlayerEventListener playerEventListener) {
        synchronized (playerEventListener) {
            int i = 0;
            while (true) {
                if (i >= 4) {
                    break;
                } else if (playerEventListener.players[i] == soundPlayer) {
                    playerEventListener.players[i] = null;
                    break;
                } else {
                    i++;
                }
            }
        }
    }
}
