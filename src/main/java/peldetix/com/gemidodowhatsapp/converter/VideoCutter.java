/*
 * Turns a user-picked video into a clip carrying the bundled audio. The video's file path is
 * resolved from its URI, a tmp copy is cut to its first durationS seconds, and only after that cut
 * succeeds is the gemido_audio resource copied into tempDir. FFmpegCommands then keeps the first
 * timeToCut seconds of the clip's own sound, appends the bundled audio and muxes it onto the cut
 * video, opening the result when done.
 */
package peldetix.com.gemidodowhatsapp.converter;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import peldetix.com.gemidodowhatsapp.app.ConversionActivity;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.gemidomaker.R;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class VideoCutter {
    private String tempDir    = null;
    private Resources resources = null;
    private ContentResolver contentResolver = null;
    private FileUtils fileUtils = null;
    private FFmpeg ffmpeg;
    private ConversionActivity conversionActivity;

    private FFmpegCommands commands = null;

    public VideoCutter(String tempDir, Resources resources, ContentResolver contentResolver,
                       FFmpeg ffmpeg, ConversionActivity activity) {
        this.tempDir = tempDir;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.ffmpeg = ffmpeg;
        this.conversionActivity = activity;

        fileUtils = new FileUtils();
        commands = new FFmpegCommands(this.ffmpeg, this.conversionActivity);
    }

    /**
     * If the URI does not resolve to an existing file, nothing runs and no error is shown;
     * videoDuration is only logged. The cut clip goes to tmp and the final clip to the app folder.
     */
    public void cutVideo(Uri video, Integer durationS, Integer timeToCut, Integer videoDuration) {
        final String trimmedVideo = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/cut-" + FileUtils.createVideoFileName();
        final String scaledVideo = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/" + FileUtils.createVideoFileName();

        Log.d("DURATION S", String.valueOf(videoDuration));

        // Deferred to the cut's success callback because extraction reads trimmedVideo.
        Runnable callback = new Runnable() {
            public void run() {
                extractAudioTrack(trimmedVideo, timeToCut, scaledVideo);
            }
        };

        String realVideoPath = fileUtils.getDataPath(video, contentResolver);
        if (fileUtils.exists(realVideoPath)) {
            trimVideo(realVideoPath, durationS, trimmedVideo, callback);
        }
    }

    /**
     * durationS arrives here as the original duration, so it sets the cut length. The returned
     * path is only the target, written later by ffmpeg.
     */
    private String trimVideo(String originalVideoPath, Integer videoDuration, String tmpVideo, Runnable callback) {
        commands.cutVideo(originalVideoPath, 0, videoDuration, tmpVideo, callback);
        return tmpVideo;
    }

    private String extractAudioTrack(String tmpVideo, Integer timeToCut, String scaledVideo) {
        // Copied only now, right before extractAudio needs it.
        String audioPath = fileUtils.copyRawResource(tempDir, resources, R.raw.gemido_audio, "original.acc");
        commands.extractAudio(tmpVideo, timeToCut, audioPath, scaledVideo);
        return "";
    }
}
