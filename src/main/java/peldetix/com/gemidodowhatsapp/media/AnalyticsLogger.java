package peldetix.com.gemidodowhatsapp.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Records what the user does. No analytics service is wired in, so events go to the log.
 */
public class AnalyticsLogger {
    private final String screen;

    public AnalyticsLogger(Activity activity) {
        this.screen = activity.getClass().getSimpleName();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("AnalyticsLogger", screen + ": " + name + " " + params);
    }
}
