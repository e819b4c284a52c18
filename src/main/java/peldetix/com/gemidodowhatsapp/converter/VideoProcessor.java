/*
 * Prepares the image-over-video flow: the bundled video picked by gemidoResId is copied out under
 * videoPath, and the chosen image is resolved from its URI and compressed into tmp.
 * FFmpegCommands.cropVideo then runs crop, overlay and repeat, writing the final clip to the app
 * folder. A plain copy of the original image serves as a check: the chain starts only when both
 * the video copy and that image copy exist.
 */
package peldetix.com.gemidodowhatsapp.converter;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import peldetix.com.gemidodowhatsapp.app.ConversionActivity;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.com.gemidodowhatsapp.media.ImageCompressor;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class VideoProcessor {
    private String videoPath = null;
    private Resources resources = null;
    private ContentResolver contentResolver = null;
    private FFmpeg ffmpeg;
    private ConversionActivity conversionActivity;

    private FFmpegCommands commands = null;

    public VideoProcessor(String videoPath, Resources resources, ContentResolver contentResolver,
                          FFmpeg ffmpeg, ConversionActivity activity) {
        this.videoPath = videoPath;
        this.resources = resources;
        this.contentResolver = contentResolver;
        this.ffmpeg = ffmpeg;
        this.conversionActivity = activity;

        commands = new FFmpegCommands(this.ffmpeg, this.conversionActivity);
    }

    /**
     * targetSeconds sets the final length as a multiple of MIN_DURATION through extendVideo.
     * Nothing is reported when either existence check fails.
     */
    public void processVideo(Uri imageUri, Integer targetSeconds, Integer gemidoResId) {
        FileUtils fileUtils = new FileUtils();
        String origLocalPath = fileUtils.copyRawResource(videoPath, resources, gemidoResId, "original.mp4");
        String realImagePath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp";

        String mediaFilePath = fileUtils.getDataPath(imageUri, contentResolver);

        // The compressed file keeps the source image's extension in its name.
        String compressedImagePath = Environment.getExternalStorageDirectory()
                + "/GemidaoDoWhatsapp/tmp/resized-" + FileUtils.createFileNameWithExtension(FileUtils.getFileExtension(mediaFilePath));
        ImageCompressor.compressImage(800, mediaFilePath, compressedImagePath);


        // Built from the tmp folder path and the image's extension, and used only for the copy and
        // existence check below.
        String imageExam = realImagePath + fileUtils.getExtension(mediaFilePath);

        Log.d("###", compressedImagePath);
        if (fileUtils.exists(origLocalPath)) {

            fileUtils.copyFile(mediaFilePath, imageExam);
            if (fileUtils.exists(imageExam)) {
                // The compressed image, not the checked copy, is what cropVideo sizes the crop by
                // and overlays.
                commands.cropVideo(origLocalPath, compressedImagePath, targetSeconds,
                        Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/" + FileUtils.createVideoFileName());
            }
        }
    }
}
