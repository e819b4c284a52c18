package peldetix.com.gemidodowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.MediaController;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: media made and measured with the machine's ffmpeg, and waiting on the main
 * looper while a conversion runs on ffmpeg's thread.
 */
public class TestMedia {

    /** A file under external storage, made by ffmpeg from the given arguments. */
    public static File make(String name, String... args) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
        return file;
    }

    /** A file under external storage that holds only text. */
    public static File text(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), "not media".getBytes());
        return file;
    }

    /** Taps OK on the error dialog showing; checks that it goes back to the main screen. */
    public static void okGoesBackToMain() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("peldetix.com.gemidodowhatsapp.app.MainActivity", back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The length in seconds of a media file, or of its audio stream only. */
    public static double duration(String path, boolean audioOnly) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        if (audioOnly) {
            command.addAll(Arrays.asList("-select_streams", "a:0", "-show_entries", "stream=duration"));
        } else {
            command.addAll(Arrays.asList("-show_entries", "format=duration"));
        }
        command.addAll(Arrays.asList("-of", "csv=p=0", path));
        Process process = new ProcessBuilder(command).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return Double.parseDouble(output);
    }

    /** The main tone's frequency in Hz over one second of a file's sound from the given second. */
    public static double toneAt(String path, int second) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-t", "1",
                "-i", path, "-ac", "1", "-ar", "44100", "-f", "s16le", "-").start();
        byte[] pcm = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        int crossings = 0;
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            boolean before = ((pcm[i - 1] << 8) | (pcm[i - 2] & 0xff)) < 0;
            boolean now = ((pcm[i + 1] << 8) | (pcm[i] & 0xff)) < 0;
            crossings += before != now ? 1 : 0;
        }
        return crossings / 2.0 / (pcm.length / 2 / 44100.0);
    }

    /**
     * Does the host's part of a VideoView opening a readable file: a prepared player, the
     * controller attached, then the prepared callback. Gives the player.
     */
    public static MediaPlayer prepare(VideoView videoView, String path, int durationMs) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(videoView).setDuration(durationMs);
        MediaController controller = ReflectionHelpers.getField(videoView, "mMediaController");
        controller.setMediaPlayer(videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 180_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
