package cafe.adriel.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for an audio-recorder library, which no registry serves: a builder that starts
 * RecorderActivity for a result, recording into the given WAV file.
 */
public class a_2 {
    static final String EXTRA_FILE_PATH = "recorder_file_path";
    static final String EXTRA_COLOR = "recorder_color";

    private final Activity activity;
    private final Intent intent;
    private int requestCode = 0;

    private a_2(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, RecorderActivity.class);
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** The WAV file to write. */
    public a_2 a(String filePath) {
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return this;
    }

    /** The screen's background colour. */
    public a_2 a(int color) {
        intent.putExtra(EXTRA_COLOR, color);
        return this;
    }

    public a_2 b(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Kept as given; this stand-in records as soon as it opens. */
    public a_2 a(boolean value) {
        return this;
    }

    /** Starts recording. */
    public void a() {
        activity.startActivityForResult(intent, requestCode);
    }
}
