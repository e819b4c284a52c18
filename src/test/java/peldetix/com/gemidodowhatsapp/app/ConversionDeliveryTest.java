/*
 * Robolectric tests of how a finished conversion reaches the user, and of startup without ffmpeg.
 * The first test starts an audio conversion, then pauses and stops the screen so the app counts as
 * not visible. It then expects a notification that moves from in-progress to completed and opens
 * AudioPlaybackActivity, with nothing started directly. The second test points ffmpeg at a missing
 * binary and expects a dialog that cannot be cancelled and whose OK finishes MainActivity.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import peldetix.com.gemidodowhatsapp.TestMedia;
import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class ConversionDeliveryTest {

    @Test
    public void aResultFinishedInTheBackgroundComesAsANotificationThatOpensIt() throws Exception {
        // A 3-second tone keeps the real ffmpeg run short. The faked 3000 ms lets the screen read
        // its length.
        File wav = TestMedia.make("voice.wav", "-f", "lavfi", "-i", "sine=frequency=1000:duration=3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ActivityController<AudioConversionActivity> controller = Robolectric.buildActivity(
                AudioConversionActivity.class, new Intent().putExtra("audio_file", wav.getPath())).setup();
        AudioConversionActivity activity = controller.get();

        activity.findViewById(R.id.start_conversion_btn).performClick();
        // A second tap while the first conversion is still running must only show the in-progress
        // toast.
        activity.findViewById(R.id.start_conversion_btn).performClick();
        assertEquals(activity.getString(R.string.conversion_in_progress_error), ShadowToast.getTextOfLatestToast());

        // Pausing and stopping takes the screen out of view, so progress is expected as a
        // notification instead of a new screen.
        controller.pause().stop();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The progress notification and the completed one share id 666, so the completed one
        // replaces it.
        assertEquals(activity.getString(R.string.conversion_in_progress), title(notifications.getNotification(666)));

        String completed = activity.getString(R.string.conversion_completed);
        // The main looper is run until ffmpeg's thread finishes and the notification title
        // changes.
        TestMedia.waitUntil(() -> completed.equals(title(notifications.getNotification(666))));
        Intent opens = shadowOf(notifications.getNotification(666).contentIntent).getSavedIntent();
        assertEquals(AudioPlaybackActivity.class.getName(), opens.getComponent().getClassName());
        // A non-empty output file shows that the notification points at a real result.
        assertTrue(new File(opens.getStringExtra("audio_file")).length() > 0);
        // With the screen hidden, the result must be reached only through the notification.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void withoutARunnableFfmpegTheUnsupportedDialogClosesTheApp() throws Exception {
        // The property is set before MainActivity is built, because the dialog is expected as soon
        // as setup ends.
        System.setProperty("ffmpeg.binary", "/nonexistent/ffmpeg");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.unsupported_title), shadowOf(dialog).getTitle().toString());
            assertTrue(!shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestMedia.waitUntil(main::isFinishing);
        } finally {
            // The property is cleared in finally so later tests in the same JVM find ffmpeg again.
            System.clearProperty("ffmpeg.binary");
        }
    }
}
