/*
 * Robolectric tests of the audio path. Each test taps the audio button on MainActivity and picks a
 * source from the dialog, then feeds the result back. It then drives AudioConversionActivity and
 * waits on the main looper while ffmpeg works. The output is measured with the host's ffmpeg and
 * ffprobe through TestMedia. One test replaces the microphone with a generated tone, and the
 * others give a picture, a text file posing as audio, or an unreadable file. Together they check
 * the cut length, the join with the bundled audio and each error screen.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cafe.adriel.androidaudiorecorder.RecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import peldetix.com.gemidodowhatsapp.TestMedia;
import peldetix.com.gemidodowhatsapp.media.RecordingConstants;
import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class AudioConversionTest {

    /** Taps the audio button and the dialog's item; gives the request MainActivity started. */
    private static ShadowActivity.IntentForResult chooseAudioSource(MainActivity main, int item) {
        // The dialog's first item must be the record label, so item 0 is record and item 1 is
        // pick.
        main.findViewById(R.id.audio_conversion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RecordingConstants.RECORD_AUDIO_LABEL, shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void pickedAudioIsCutAndJoinedWithTheBundledAudio() throws Exception {
        // An 8-second 1000 Hz tone stands in for the picked voice.
        File wav = TestMedia.make("voice.wav", "-f", "lavfi", "-i", "sine=frequency=1000:duration=8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = chooseAudioSource(main, 1);
        // The request codes are pinned so the two sources stay distinct.
        assertEquals(172, pick.requestCode);
        assertEquals("audio/*", pick.intent.getType());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(wav.getPath(), open.getStringExtra("audio_file"));

        // Robolectric cannot decode the file, so the player and the metadata retriever are both
        // told it lasts 8000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        AudioConversionActivity activity = Robolectric.buildActivity(AudioConversionActivity.class, open).setup().get();
        SeekBar keep = activity.findViewById(R.id.audio_start_seek_bar);
        // The seek bar's maximum is the file's length in whole seconds.
        assertEquals(8, keep.getMax());
        keep.setProgress(5);
        activity.findViewById(R.id.start_conversion_btn).performClick();
        // The conversion runs on ffmpeg's thread, so the main looper is run until the screen
        // finishes.
        TestMedia.waitUntil(activity::isFinishing);

        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        String result = playback.getStringExtra("audio_file");
        assertTrue(result.contains("/GemidaoDoWhatsapp/") && result.endsWith(".aac"));
        // 5 kept seconds plus the 10-second bundled audio (MIN_DURATION) give about 15 seconds.
        assertEquals(15, TestMedia.duration(result, false), 1.0);
        // Second 2 lies in the kept part of the 1000 Hz input. Second 8 lies in the bundled part,
        // which the test expects at 660 Hz.
        assertEquals(1000, TestMedia.toneAt(result, 2), 50);
        assertEquals(660, TestMedia.toneAt(result, 8), 50);
    }

    @Test
    public void recordingUntilStopGivesAWavThatFfmpegReads() throws Exception {
        // The host's microphone: a 440 Hz tone, delivered in real time as a device would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter carries over between reads, so the sine has no jump at buffer edges.
            private long sample = 0;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each sample is written as two bytes, low byte first: 16-bit little-endian mono
                // at 44100 Hz. The i + 1 < size bound skips a lone trailing byte.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    // 44100 samples of 2 bytes make 88200 bytes a second, so the sleep matches the
                    // data's length. For example, 4096 bytes sleep 46 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult record = chooseAudioSource(main, 0);
        assertEquals(171, record.requestCode);
        Activity recorder = Robolectric.buildActivity(RecorderActivity.class, record.intent).setup().get();
        Thread.sleep(2500);
        ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        // The result carries no data, so the file to convert must come from MainActivity itself.
        // The test expects it at tmp/tmp_audio.wav.
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioConversionActivity.class.getName(), open.getComponent().getClassName());
        String wav = open.getStringExtra("audio_file");
        assertTrue(wav.endsWith("/GemidaoDoWhatsapp/tmp/tmp_audio.wav"));
        assertEquals(2.5, TestMedia.duration(wav, false), 0.5);
        assertEquals(440, TestMedia.toneAt(wav, 1), 20);
    }

    @Test
    public void pickedPictureShowsTheAudioFileProblem() throws Exception {
        // A single 64×48 JPEG frame, which is not audio.
        File picture = TestMedia.make("picture.jpg", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = chooseAudioSource(main, 1);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(main.getString(R.string.audio_file_problem),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // peek leaves the intent queued. The test expects the picker to be opened again after the
        // problem dialog.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivity().getAction());
    }

    @Test
    public void audioThatFfmpegCannotReadOpensNoResult() throws Exception {
        // A text file with a .wav name. The faked 8000 ms lets the screen open, so only ffmpeg
        // finds the content unreadable.
        File noise = TestMedia.text("noise.wav");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(noise.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        AudioConversionActivity activity = Robolectric.buildActivity(AudioConversionActivity.class,
                new Intent().putExtra("audio_file", noise.getPath())).setup().get();
        activity.findViewById(R.id.start_conversion_btn).performClick();
        // The screen is expected to log FINISH under the cut tag even when the cut fails.
        TestMedia.waitUntil(() -> ShadowLog.getLogsForTag("#### CUTAUDIO").stream().anyMatch(log -> log.msg.equals("FINISH")));
        // No mix log means the second step never ran after the failed cut.
        assertTrue(ShadowLog.getLogsForTag("#### MIXAUDIO").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableAudioShowsTheAudioErrorOnBothScreensAndOkGoesBackToMain() throws Exception {
        File broken = TestMedia.text("broken.wav");
        // Opening this path in any MediaPlayer throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        // As on a device, pausing or stopping a player that never opened is an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Intent open = new Intent().putExtra("audio_file", broken.getPath());
        for (Class<? extends Activity> screen : Arrays.asList(AudioConversionActivity.class, AudioPlaybackActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, open).setup();
            TestMedia.okGoesBackToMain();
            // Each screen is torn down before the next opens, so the latest dialog always belongs
            // to the screen under test.
            controller.pause().stop().destroy();
        }
    }
}
