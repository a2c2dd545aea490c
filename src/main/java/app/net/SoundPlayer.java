package app.net;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time.
 */
public abstract class SoundPlayer {

    /**
     * At most one player exists; stop() releases it before a new one is made.
     */
    private static MediaPlayer player;

    /**
     * Stops any sound playing and prepares the given one; start() plays it.
     */
    public static synchronized void play(int rawId, Context context, boolean loop) {
        stop();
        player = MediaPlayer.create(context, rawId);
        // create returns null when the sound cannot be prepared, and start() then does nothing.
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public static synchronized void start() {
        if (player != null) {
            player.start();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Cleared so that a second stop() or start() does nothing.
            player = null;
        }
    }
}
