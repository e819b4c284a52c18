package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for an audio-recorder library, which no registry serves: a builder that starts
 * RecorderActivity for a result, recording into the given WAV file.
 */
public class AndroidAudioRecorder {
    static final String EXTRA_FILE_PATH = "recorder_file_path";
    static final String EXTRA_COLOR = "recorder_color";

    private final Activity activity;
    private final Intent intent;
    private int requestCode = 0;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, RecorderActivity.class);
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    /** The WAV file to write. */
    public AndroidAudioRecorder setFilePath(String filePath) {
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return this;
    }

    /** The screen's background colour. */
    public AndroidAudioRecorder setColor(int color) {
        intent.putExtra(EXTRA_COLOR, color);
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Kept as given; this stand-in records as soon as it opens. */
    public AndroidAudioRecorder a(boolean value) {
        return this;
    }

    /** Starts recording. */
    public void record() {
        activity.startActivityForResult(intent, requestCode);
    }
}
