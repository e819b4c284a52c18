/*
 * Base activity for screens that start an ffmpeg conversion: it tracks a progress bar, swaps it
 * for a notification when the screen stops mid-conversion, and opens the finished file. Lifecycle
 * callbacks report resume and pause to MyApplication, and openResult reads that state back through
 * isActivityVisible to choose between starting the playback screen directly and posting a tappable
 * completion notification. Both paths use notification id 666, so the completion notice replaces
 * the in-progress one. The activity finishes in either case.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import peldetix.com.gemidodowhatsapp.MyApplication;
import peldetix.gemidomaker.R;

public class ConversionActivity extends AppCompatActivity {

    /**
     * Stays null until initProgressBar runs; onStop and hideProgressBar check for null, so
     * subclasses that never call it skip all bar handling.
     */
    protected ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A visible bar is taken to mean a conversion is running, so leaving the screen posts an
        // indeterminate notice with no tap action (max and progress 0) before hiding the bar.
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                showNotification(666, getString(R.string.conversion_in_progress), 0, 0, true, new Object());
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called after the layout holding conversion_progress is set, or findViewById returns
     * null and the bar logic stays off.
     */
    public ProgressBar initProgressBar(){
        this.progressBar = findViewById(R.id.conversion_progress);

        return this.progressBar;
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called from the last ffmpeg callback in FFmpegCommands. Only the "video_path" and
     * "audio_file" keys open a screen; any other key returns before finish and leaves the activity
     * open. The key doubles as the extra's name, so the playback screen reads the path under the
     * same key.
     */
    public void openResult(String fileType, String value) {
        hideProgressBar();

        Intent i = null;
        if (fileType == "video_path") {
            i = new Intent(this, PlaybackActivity.class);
        } else if (fileType == "audio_file") {
            i = new Intent(this, AudioPlaybackActivity.class);
        }
        else {
            return;
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps the playback screen out of the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra(fileType, value);

        if (MyApplication.isActivityVisible()) {
            // The in-progress notice that a stop posted under id 666 goes with the result.
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(666);
            startActivity(i);
        } else {
            // In the background the intent goes into a one-shot PendingIntent, so tapping the
            // notice opens the result once.
            showNotification(666, getString(R.string.conversion_completed), 0, 0, false, i);
        }
        finish();
    }

    /**
     * Only an Intent param makes the notice tappable; any other object, as onStop passes, gives a
     * notice with no action. Auto-cancel removes the notice once tapped.
     */
    protected void showNotification(
        int id, String statusMessage, int max, int progress, boolean indeterminate, Object param)
    {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setContentTitle(statusMessage)
                .setAutoCancel(true)
                .setSound(uri)
                .setProgress(max, progress, indeterminate)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher_clean);

        if (param instanceof Intent) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, (Intent) param,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(contentIntent);
        }

        mNotifyManager.notify(id, mBuilder.build());
    }

    public void showConversionError() {
        Toast toast = Toast.makeText(getApplicationContext(), R.string.conversion_in_progress_error, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MyApplication keeps this state, and openResult reads it back through isActivityVisible.
        MyApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }
}
