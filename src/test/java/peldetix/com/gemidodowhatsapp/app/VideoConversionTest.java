/*
 * Drives the video path: a clip reaches VideoConversionActivity either from MainActivity's picker
 * or from a share intent. The convert helper sets the screen up as a user would, and conversion
 * must end by opening PlaybackActivity with a video of the chosen length. The tests then read the
 * result's tone at chosen seconds to see which sound plays where. The last test covers a URI with
 * no media entry and a file that is no video.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import peldetix.com.gemidodowhatsapp.TestMedia;
import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class VideoConversionTest {

    /** A clip with ffmpeg's default H.264, B-frames included, as most cameras and editors give. */
    private static File video() throws Exception {
        // Twenty seconds of a 320x240, 25 fps test pattern with a 1000 Hz sine as its sound;
        // -shortest ends the file with the shorter stream.
        return TestMedia.make("clip.mp4", "-f", "lavfi", "-i", "testsrc=s=320x240:d=20:r=25",
                "-f", "lavfi", "-i", "sine=frequency=1000:duration=20", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    /** Converts as the user would on an opened screen; gives the result's path. */
    private static String convert(Intent open, int length, int start) throws Exception {
        VideoConversionActivity activity = Robolectric.buildActivity(VideoConversionActivity.class, open).setup().get();
        VideoView videoView = activity.findViewById(R.id.loaded_video);
        assertEquals(open.getData().toString(), shadowOf(videoView).getVideoURIString());
        // The preview is expected to loop once prepared.
        assertTrue(TestMedia.prepare(videoView, open.getData().getPath(), 20000).isLooping());
        ((SeekBar) activity.findViewById(R.id.video_duration_seek_bar)).setProgress(length);
        SeekBar startBar = activity.findViewById(R.id.audio_start_seek_bar);
        // Setting the length moves the start bar to length - 10, so 15 gives 5, before the test
        // sets its own start.
        assertEquals(length - 10, startBar.getProgress());
        startBar.setProgress(start);
        // The fixed 00:00: prefix holds only for starts under 60 s.
        assertEquals("00:00:" + String.format("%02d", start),
                ((TextView) activity.findViewById(R.id.audio_duration_start_seek_bar_value)).getText().toString());
        activity.findViewById(R.id.start_conversion_btn).performClick();
        TestMedia.waitUntil(activity::isFinishing);
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        String result = playback.getStringExtra("video_path");
        assertTrue(result.contains("/GemidaoDoWhatsapp/"));
        // The result must last the chosen length within a second, 15 s for length 15.
        assertEquals(length, TestMedia.duration(result, false), 1.0);
        return result;
    }

    @Test
    public void pickedVideoGetsItsOwnSoundThenTheBundledAudio() throws Exception {
        File clip = video();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.load_video_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick is expected with request code 0 against the media store's external video
        // collection.
        assertEquals(0, pick.requestCode);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoConversionActivity.class.getName(), open.getComponent().getClassName());

        final String result = convert(open, 15, 5);
        // At 2 s, before the 5 s start, the clip's own 1000 Hz tone must still play.
        assertEquals(1000, TestMedia.toneAt(result, 2), 50);
        // At 8 s, past the start, 660 Hz is expected instead, within 50 Hz.
        assertEquals(660, TestMedia.toneAt(result, 8), 50);
        TestMedia.waitUntil(() -> new File(result.replace(".mp4", "-thumb.jpg")).length() > 0);
    }

    @Test
    public void sharedVideoWithStartZeroGetsTheBundledAudioAlone() throws Exception {
        File clip = video();
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        // A shared clip opens the conversion screen at once, with no picker in between.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoConversionActivity.class.getName(), open.getComponent().getClassName());

        String result = convert(open, 15, 0);
        // With start 0, 660 Hz is expected already at 1 s: the clip's own tone never plays.
        assertEquals(660, TestMedia.toneAt(result, 1), 50);
    }

    @Test
    public void unresolvableUriShowsTheVideoErrorAndANonVideoOpensNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.load_video_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A media store URI with no matching entry must raise the error dialog, not open the
        // conversion screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/99")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Intent.ACTION_PICK, shadowOf(main).peekNextStartedActivity().getAction());

        File text = TestMedia.text("notes.txt");
        main.findViewById(R.id.load_video_btn).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // peek leaves the queue as is: only a pick is expected next on main, not the conversion
        // screen, and main must not be finishing.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).peekNextStartedActivity().getAction());
        assertTrue(!main.isFinishing());
    }
}
