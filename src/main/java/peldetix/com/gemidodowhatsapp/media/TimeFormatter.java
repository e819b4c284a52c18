package peldetix.com.gemidodowhatsapp.media;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Gives HH:MM:SS, the form ffmpeg's -t reads.
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
