import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound channel: the sound id it holds and its play state (0 stopped, 1 playing once,
 * 2 looping). The track's SoundPlayer holds the media.
 */
public final class ChannelState {
    /**
     * -1 means no sound is held, which makes InputController load the media again.
     */
    public int id = -1;
    public int state;
    public boolean active;
    public DataHolder track = new DataHolder();

    /**
     * The state after the media has ended: a loop keeps playing, a single play stops.
     */
    public static int nextState(ChannelState channel) {
        return channel.state == 2 ? 2 : 0;
    }

    /**
     * Prefetches the player for a playing state and sets its volume.
     */
    public static void apply(ChannelState channel) {
        Player player = channel.track.sound.player;
        if (player != null && channel.state != 0) {
            try {
                // A failed prefetch is ignored; the volume is still applied.
                player.prefetch();
            } catch (Exception ignored) {
            }
            applyLevel(channel);
        }
    }

    public static void setActive(boolean active, ChannelState channel) {
        channel.active = active;
    }

    public static boolean isLooping(ChannelState channel) {
        return channel.state == 2;
    }

    /**
     * Plays the track from its start if the channel is active.
     */
    public static void restart(ChannelState channel) {
        // The same PlayerState lock as stop and InputController, so a start and a stop never
        // interleave.
        synchronized (PlayerState.getInstance()) {
            Player player = channel.track.sound.player;
            if (player != null && channel.active) {
                try {
                    // Rewound first so a replay starts at the beginning. A failed seek still lets
                    // start run.
                    player.setMediaTime(0);
                } catch (Exception ignored) {
                }
                try {
                    player.start();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stops the track; the player listener then reopens it for the next play.
     */
    public static void stop(ChannelState channel) {
        synchronized (PlayerState.getInstance()) {
            // Cleared even without a player, so restart does nothing until the channel is set
            // active again.
            channel.state = 0;
            channel.active = false;
            Player player = channel.track.sound.player;
            // Only a started player is stopped.
            if (player != null && player.getState() == Player.STARTED) {
                try {
                    player.stop();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sets the player volume from the global level (0..255 to 0..100).
     */
    public static void applyLevel(ChannelState channel) {
        Player player = channel.track.sound.player;
        if (player != null) {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                // Integer division: level 255 gives 100 and 128 gives 50.
                volume.setLevel(PlayerState.getInstance().level * 100 / 255);
            }
        }
    }

    /**
     * The sound id in its saved (short) form.
     */
    public static short toSavedId(int id) {
        // Ids beyond the short range wrap; -1 stays -1.
        return (short) id;
    }
}
