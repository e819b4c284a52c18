/*
 * Plays bundled raw sounds through one MediaPlayer field, releasing the previous player before
 * each new sound starts.
 */
package peldetix.com.gemidodowhatsapp.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one bundled sound at a time.
 */
public class AudioPlayer {
    private MediaPlayer mediaPlayer = null;

    public void play(Context context, int resId) {
        stop();
        mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes a second stop() do nothing.
            mediaPlayer = null;
        }
    }
}
