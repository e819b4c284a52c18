/*
 * Builds a custom audio clip: the user's chosen audio is copied into the tmp folder, and the
 * bundled gemido_audio resource is copied out under sourcePath. FFmpegCommands.cutAudio then trims
 * the user clip and joins the bundled clip after it, writing to the app folder under a generated
 * .aac name. The result is opened by the command chain when ffmpeg finishes; nothing is returned.
 */
package peldetix.com.gemidodowhatsapp.converter;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Environment;

import peldetix.com.gemidodowhatsapp.app.ConversionActivity;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.gemidomaker.R;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class AudioProcessor {
    // Internal properties
    private String sourcePath = null;
    private Resources resources = null;
    private ContentResolver contentResolver = null;
    private FFmpeg ffmpeg;
    private FileUtils fileUtils = null;
    private ConversionActivity conversionActivity;
    // Externals properties
    private FFmpegCommands commands = null;

    /**
     * Building FFmpegCommands here also runs MainActivity's app and tmp directory creation, so the
     * paths built in processAudio have existing parent folders.
     */
    public AudioProcessor(String sourcePath, Resources resources, ContentResolver contentResolver,
                          FFmpeg ffmpeg, ConversionActivity activity) {
        this.sourcePath = sourcePath;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.ffmpeg = ffmpeg;
        this.conversionActivity = activity;

        fileUtils = new FileUtils();
        commands = new FFmpegCommands(this.ffmpeg, this.conversionActivity);
    }

    /**
     * The first timeToCut seconds of the user audio are kept; zero skips the cut and joins the
     * whole copy. The method returns before any ffmpeg run finishes.
     */
    public void processAudio(String audioPath, Integer timeToCut, Integer maxSeconds) {

        // Copy to tmp the user audio selected
        String tmpAudioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/tmp-" + FileUtils.createFileNameWithExtension("aac");
        fileUtils.copyFile(audioPath, tmpAudioPath);

        // Copy to custom path the original audio
        String customAudioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/" + FileUtils.createFileNameWithExtension("aac");
        // sourcePath serves as the target directory for the copied resource.
        String originalAudioPath = fileUtils.copyRawResource(sourcePath, resources, R.raw.gemido_audio, "original.acc");
        commands.cutAudio(tmpAudioPath, originalAudioPath, timeToCut, maxSeconds, customAudioPath);
    }
}
