/**
 * The sound manager: sound on/off, the sound banks and the one channel sounds play on. A sound id
 * is the index of its entry (a WAV or MIDI file as a byte[], Bundle tag 33) in the current
 * screen's bank, or else in the default bank.
 */
public final class InputController {
    public boolean enabled = true;
    public ChannelState channel;
    public SpriteSlot defaultBank;
    public SpriteSlot screenBank;

    public InputController() {
        // Only holder 0's channel is used, so each new sound replaces the one playing.
        channel = PlayerState.getInstance().holders[0].state;
    }

    /**
     * Plays sound id on the channel, replacing the sound there; the media is loaded again only when
     * the id changes. Does nothing while sound is off or when no bank holds the id.
     */
    public static void playSound(int id, boolean loop, InputController controller) {
        if (!controller.enabled) {
            return;
        }
        ChannelState channel = controller.channel;
        synchronized (PlayerState.getInstance()) {
            SoundPlayer audio = channel.track.sound;
            // Media is loaded again only for a new id or a closed player. resetPlayback sets id to
            // -1, which forces a reload.
            if (channel.id != id || audio.player == null) {
                byte[] data = findSound(id, controller.screenBank);
                if (data == null) {
                    data = findSound(id, controller.defaultBank);
                }
                if (data == null) {
                    return;
                }
                // The old media is stopped before its data is replaced.
                ChannelState.stop(channel);
                audio.data = data;
                // A RIFF header is a WAV file; anything else is played as MIDI.
                audio.mediaType = data.length > 3 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                        ? "audio/x-wav" : "audio/midi";
                SoundPlayer.reopen(audio);
                channel.id = id;
            }
            // Replaying the same id only rewinds and restarts it.
            channel.state = loop ? 2 : 1;
            ChannelState.apply(channel);
            ChannelState.setActive(true, channel);
            ChannelState.restart(channel);
        }
    }

    private static byte[] findSound(int id, SpriteSlot bank) {
        // A bank shorter than the id does not hold it.
        if (bank != null && SpriteSlot.isLoaded(bank) && id < ((Object[]) bank.sprite.data).length) {
            Object entry = Bundle.getObject(id, bank.sprite);
            // An entry that is not a byte[] counts as no sound.
            if (entry instanceof byte[]) {
                return (byte[]) entry;
            }
        }
        return null;
    }

    public static void stopPlayback(InputController controller) {
        ChannelState.stop(controller.channel);
    }

    /**
     * Closes the channel's player and drops its media, so nothing is kept from a bank that is being
     * released.
     */
    public static void resetPlayback(InputController controller) {
        ChannelState channel = controller.channel;
        synchronized (PlayerState.getInstance()) {
            SoundPlayer.close(channel.track.sound);
            channel.track.sound.data = null;
            // -1 forces the next playSound to load its media again.
            channel.id = -1;
        }
    }

    /**
     * Sets the sound bank of the current screen (null: only the default bank).
     */
    public static void setScreen(SpriteSlot bank, InputController controller) {
        controller.screenBank = bank;
    }

    public static void setEnabled(boolean enabled, InputController controller) {
        controller.enabled = enabled;
        if (!enabled) {
            stopPlayback(controller);
        }
    }
}
