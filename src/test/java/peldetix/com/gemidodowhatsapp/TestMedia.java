package peldetix.com.gemidodowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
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
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
        return file;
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
