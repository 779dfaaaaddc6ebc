import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

  /**
   * Player for currently playing audio media.
   */
  public Player player;

  /**
   * Audio content type.
   */
  public String mediaType = new String();

  /**
   * Audio media content data.
   */
  public byte[] data;

  public static int getState(SoundPlayer audio) {
    int state;

     state = 0;

    // Player access is synchronized on the shared state object so reading never overlaps opening
    // or closing.
    synchronized (PlayerState.getInstance()) {
        if (audio.player != null) {
            state = audio.player.getState();
        }
      }
      return state;

  }

  public static void reopen(SoundPlayer audio) {
    // Close and open share one lock so no other thread sees the gap between them.
    synchronized (PlayerState.getInstance()) {
      /*
       * Close if already open.
       */
      close(audio);

      /*
       * Open and prepare the new sound.
       */
      open(audio);
    }
  }

  /**
   * Close audio output. Will have no effect if player is already closed.
   */
  public static void close(SoundPlayer audio) {
    if (audio.player == null) {
      return;
    }

    synchronized (PlayerState.getInstance()) {
        // The listener is removed before closing so no events arrive for a closed player.
        PlayerEventListener.removePlayer(
                audio,
                PlayerState.getInstance().listener);

        // Close failures are ignored; the reference is cleared either way.
        try {
            audio.player.close();
        } catch (Exception ignored) {
        }

        audio.player = null;
    }
  }

  /**
   * Open and realize the audio content for playback.
   *
   * @return <code>true</code> if opened successfully, <code>false</code> if not.
   */
  public static boolean open(SoundPlayer audio) {
    try {
      synchronized(PlayerState.getInstance()) {
      /*
       * Create and prepare player, and add relevant listeners.
       */
          audio.player = Manager.createPlayer(new ByteArrayInputStream(audio.data), audio.mediaType);
          // The listener is added before realize so its events are received.
          audio.player.addPlayerListener(PlayerState.getInstance().listener);
          audio.player.realize();
      }

    } catch (Throwable exception) {
      /*
       * Release resources before invalidating reference field.
       */

        if (audio.player != null) {
            audio.player.close();
        }

        audio.player = null;
    }

    /*
     * Determine return code, if any error occurred.
     */
      return audio.player != null;
  }
}
