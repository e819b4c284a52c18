/*
 * Builds ffmpeg command lines for three pipelines and runs them one at a time, each step starting
 * the next from its finish callback and the last step calling ConversionActivity.openResult. The
 * image pipeline crops, overlays, then repeats the clip through concat. The video pipeline cuts,
 * optionally extracts and mixes audio, then muxes in the bundled audio. The audio pipeline cuts,
 * then concatenates. Several steps rewrite the single tmp/list.txt concat list, which works only
 * because steps run in sequence and each run first kills any ffmpeg process still running.
 */
package peldetix.com.gemidodowhatsapp.converter;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import peldetix.com.gemidodowhatsapp.app.ConversionActivity;
import peldetix.com.gemidodowhatsapp.app.MainActivity;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.com.gemidodowhatsapp.media.RecordingConstants;
import peldetix.com.gemidodowhatsapp.media.TimeFormatter;
import peldetix.gemidomaker.R;

import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

/**
 * Chains ffmpeg runs through success callbacks. Each step starts the next only from the finish
 * callback of a run that succeeded, so a run that fails or never finishes stops the chain before
 * openResult.
 */
public class FFmpegCommands {
    // Internal properties
    private FFmpeg ffmpeg = null;
    private ConversionActivity conversionActivity = null;
    private FileUtils fileUtils = null;
    private ErrorDialog errorDialog = null;

    public FFmpegCommands(FFmpeg ffmpeg, ConversionActivity conversionActivity) {
        this.ffmpeg = ffmpeg;
        this.conversionActivity = conversionActivity;
        this.fileUtils = new FileUtils();
        // Done up front because every temporary and output path below is built under these two
        // folders.
        MainActivity.createAppDirectory();
        MainActivity.createTmpDirectory();

        this.errorDialog = new ErrorDialog(this.conversionActivity);
    }

    /**
     * The image is decoded only for its size; ffmpeg's crop with width:height and no offsets takes
     * a window of that size from the centre, e.g. a 720x1280 image crops a 720x1280 window from
     * the middle of the video.
     */
    public void cropVideo(final String videoPath, final String imagePath, final Integer targetSeconds, final String outputPath) {
        ffmpeg.killRunningProcesses();
        final Bitmap preview = fileUtils.decodeBitmap(imagePath);
        // A decode failure is logged to Crashlytics with the image path and ends the chain with a
        // dialog that returns to MainActivity.
        if (preview == null) {
            Crashlytics.setString("IMAGE_FILE_PATH", imagePath);
            Crashlytics.logException(new IllegalArgumentException("Invalid image"));
            errorDialog.showError(R.string.image_error_title, R.string.image_error_message, true);
            return;
        }

        final String customVideoPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/crop-" + FileUtils.createVideoFileName();
        String command = String.format("-y -i %s -preset ultrafast -filter_complex crop=%s:%s %s",
                videoPath, preview.getWidth(), preview.getHeight(), customVideoPath);

        runFfmpeg(command, new Runnable() {
            public void run() {
                mergeVideoAndImage(customVideoPath, imagePath, targetSeconds, outputPath);
            }
        }, "CROPVIDEO");
    }

    /**
     * Overlays the image at the top-left of the cropped video; since the crop matched the image
     * size, the image covers the whole frame. Audio is copied without re-encoding, and the fixed
     * tmp-result.mp4 name is overwritten on each run by -y.
     */
    public String mergeVideoAndImage(final String videoPath, final String imagePath, Integer targetSeconds, final String outputPath) {
        ffmpeg.killRunningProcesses();
        final String finalVideoPath = Environment.getExternalStorageDirectory()
                + "/GemidaoDoWhatsapp/tmp/tmp-result.mp4";
        String command = String.format("-y -i %s -i %s %s -acodec copy %s",
                videoPath, imagePath, "-preset ultrafast -filter_complex [0:v][1:v]overlay=0:0", finalVideoPath);

        runFfmpeg(command, new Runnable() {
            public void run() {
                // Both inputs are temporary (the resized image and the crop output) and are
                // deleted only after the overlay has succeeded.
                FileUtils.deleteFile(imagePath);
                FileUtils.deleteFile(videoPath);

                extendVideo(finalVideoPath, targetSeconds, outputPath);
            }
        }, "MERGEVIDEOANDIMAGE");

        return "";
    }

    public void extendVideo(final String videoPath, final Integer targetSeconds, final String outputPath) {
        // The list repeats the clip targetSeconds / MIN_DURATION times with integer division, e.g.
        // 3.5 times MIN_DURATION gives three copies; a target below MIN_DURATION gives an empty
        // list. Streams are copied, so the joined clips keep their own encoding.
        writeConcatList(videoPath, targetSeconds / RecordingConstants.MIN_DURATION);

        // Holds the concat list path written by writeConcatList, not a video.
        final String finalVideoPath = Environment.getExternalStorageDirectory()
                + "/GemidaoDoWhatsapp/tmp/list.txt";

        String command = String.format("-y -f concat -safe 0 -i %s -acodec copy -vcodec copy %s",
                finalVideoPath, outputPath);

        runFfmpeg(command, new Runnable() {
            public void run() {
                // The merged temp video is deleted only after concat has read it.
                new File(videoPath).delete();
                // createThumbnail does not wait for its run, so openResult finishes the activity
                // while the thumbnail may still be in progress.
                createThumbnail(outputPath);
                conversionActivity.openResult("video_path", outputPath);
            }
        }, "EXTENDVIDEO");
    }

    public boolean cutVideo(final String originalVideoPath, final Integer durationS, final Integer originalVideoDuration, final String scaledVideoPath, final Runnable callback) {
        // A duration of zero or less falls back to MIN_DURATION.
        Integer duration = originalVideoDuration <= 0 ? RecordingConstants.MIN_DURATION : originalVideoDuration;

        // Copy to tmp the user video selected
        String tmpVideoPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/xcut-" + FileUtils.createVideoFileName();
        fileUtils.copyFile(originalVideoPath, tmpVideoPath);

        // Keeps the first duration seconds of the tmp copy with streams copied. The callback runs
        // only if the cut succeeds; the method returns true at once, before the cut finishes.
        String command = String.format("-y -ss 00:00:00 -i %s -t %s -acodec copy -vcodec copy %s",
                tmpVideoPath, TimeFormatter.formatSeconds(duration), scaledVideoPath);
        runFfmpeg(command, callback, "CUTVIDEO");
        return true;
    }

    public void extractAudio(
            final String originalVideoPath, final Integer timeToCut, final String audioPath, final String scaledVideoPath)
    {
        final String customAudioPath = "custmer-" + FileUtils.createFileNameWithExtension("aac");
        final String tmpAudioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/" + customAudioPath;

        // With timeToCut 0 the video's own sound is dropped and the bundled audio alone becomes
        // the soundtrack.
        if (timeToCut == 0) {
            mergeVideo(originalVideoPath, audioPath, scaledVideoPath);
            return;
        }

        // Copies out the first timeToCut seconds of the video's audio (-vn drops the picture) to
        // be placed ahead of the bundled clip.
        String command = String.format("-y -ss 00:00:00.000 -t %s.000 -i %s -vn -acodec copy %s",
                TimeFormatter.formatSeconds(timeToCut), originalVideoPath, tmpAudioPath);
        // A failed extraction still goes on, since mixAudio puts the bundled audio in place of its
        // missing output.
        runFfmpeg(command, new Runnable() {
            public void run() {
                mixAudio(tmpAudioPath, audioPath, originalVideoPath, scaledVideoPath);
            }
        }, "EXTRACTAUDIO", true);
    }

    private void mixAudio(String audioPath, String audioPath2, String originalVideoPath, String scaledVideoPath) {
        File file1 = new File(audioPath);
        // The extracted clip comes first, then the bundled one; if extraction left no file, the
        // bundled audio is listed twice.
        String concatStr = String.format("file '%s'\nfile '%s'",
                (file1.exists()) ? audioPath : audioPath2, audioPath2);

        String listPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/list.txt";
        fileUtils.writeTextFile(concatStr, listPath);

        // Logs the paths as passed, which differ from the list written when the first file is
        // missing.
        Log.d("#### MIXAUDIO", String.format("file '%s'\nfile '%s'", audioPath, audioPath2));

        final String tmpAudioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/mixed-" + FileUtils.createFileNameWithExtension("aac");
        String command = String.format("-y -f concat -safe 0 -i %s %s", listPath, tmpAudioPath);
        runFfmpeg(command, new Runnable() {
            public void run() {
                mergeVideo(originalVideoPath, tmpAudioPath, scaledVideoPath);
            }
        }, "MIXAUDIO");
    }

    /**
     * Keeps the first durationToCut seconds of firstPath, re-encoded to AAC, then hands the result
     * to concatAudio ahead of secondPath; zero skips the cut and joins firstPath as is.
     */
    public void cutAudio(String firstPath, String secondPath, Integer durationToCut, Integer maxDuration, String outputPath) {

        final String customAudioPath = "cutt-" + FileUtils.createFileNameWithExtension("aac");
        final String tmpAudioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/" + customAudioPath;

        if (durationToCut == 0) {
            concatAudio(firstPath, secondPath, outputPath);
            return;
        }

        String command = String.format("-y -ss 00:00:00.000 -t %s -i %s -vn -c:a aac %s", TimeFormatter.formatSeconds(durationToCut), firstPath, tmpAudioPath);
        runFfmpeg(command, new Runnable() {
            public void run() {
                concatAudio(tmpAudioPath, secondPath, outputPath);
            }
        }, "CUTAUDIO");
    }

    public void concatAudio(String tmpAudioPath, String secondPath, String outputPath) {
        String concatStr = String.format("file '%s'\nfile '%s'", tmpAudioPath, secondPath);
        String listPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/list.txt";
        fileUtils.writeTextFile(concatStr, listPath);

        String command = String.format("-y -f concat -safe 0 -i %s %s", listPath, outputPath);
        runFfmpeg(command, new Runnable() {
            public void run() {
                // When cutAudio skipped its cut, this path is the caller's tmp copy, so that copy
                // is removed instead.
                FileUtils.deleteFile(tmpAudioPath);
                conversionActivity.openResult("audio_file", outputPath);
            }
        }, "MIXAUDIO");
    }

    public boolean mergeVideo(String originalVideoPath, String audioPath, final String scaledVideoPath) {
        // ffmpeg -y -i inputvideo.mp4 -i inputaudio.mp3 -c:v copy -map 0:v:0 -map 1:a:0 outputvideo.mp4
        String command = String.format("-y -i %s -i %s -c:v copy -map 0:v:0 -map 1:a:0 %s",
                originalVideoPath, audioPath, scaledVideoPath);

        runFfmpeg(command, new Runnable() {
            public void run() {
                createThumbnail(scaledVideoPath);
                conversionActivity.openResult("video_path", scaledVideoPath);
            }
        }, "MERGEVIDEO");

        return true;
    }

    /**
     * Grabs the first frame into a JPEG named after the video with ".mp4" replaced, e.g. clip.mp4
     * gives clip-thumb.jpg. It does not kill running processes first, so if another run is active
     * the exception is only logged, and its empty handler ignores every outcome.
     */
    private void createThumbnail(String scaledVideoPath) {
        final String command2 = String.format("-y -i %s -vframes 1 %s", scaledVideoPath, scaledVideoPath.replace(".mp4", "-thumb.jpg"));
        String[] cmd2 = command2.split(" ");
        try {
            this.ffmpeg.execute(cmd2, new ExecuteBinaryResponseHandler() {});
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Writes one concat-demuxer line "file '<path>'" per repetition; zero or negative times writes
     * an empty file.
     */
    private void writeConcatList(String path, Integer times)
    {
        String concatStr = "";
        for (int i = 0; i < times; i++) {
            concatStr += String.format("file '%s'\n", path);
        }
        fileUtils.writeTextFile(concatStr, Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/list.txt");
    }

    private void runFfmpeg(String command, final Runnable onSuccess, final String TAG) {
        // Without the flag, a failed run stops the chain.
        runFfmpeg(command, onSuccess, TAG, false);
    }

    /**
     * With goOnAfterFailure, onSuccess runs when the run finishes, whether or not it failed.
     */
    private void runFfmpeg(String command, final Runnable onSuccess, final String TAG, final boolean goOnAfterFailure) {
        try {
            Log.d("#### " + TAG, command);
            Crashlytics.setString("FFMPEG_COMMAND", command);
            // Arguments are split on single spaces, so no path or value may contain a space or it
            // becomes two arguments.
            String[] cmd = command.split(" ");
            // If execute still reports a run in progress, the exception below is only logged and
            // onSuccess never runs, so the chain stops with no message to the user.
            this.ffmpeg.killRunningProcesses();

            this.ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                // Set in onFailure and read in onFinish, which decides alone whether the next step
                // starts.
                private boolean failed = false;

                @Override
                public void onStart() {
                    Log.d("#### " + TAG, "STARTED");
                }

                @Override
                public void onProgress(String message) {
                    Log.d("#### " + TAG, message);
                }

                @Override
                public void onFailure(String message) {
                    failed = true;
                    RuntimeException ex = new RuntimeException(message);
                    Crashlytics.logException(ex);
                }

                @Override
                public void onFinish() {
                    Log.d("#### " + TAG, "FINISH");
                    if (!failed || goOnAfterFailure) {
                        onSuccess.run();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("ERROR", e.getMessage());
        }
    }
}
