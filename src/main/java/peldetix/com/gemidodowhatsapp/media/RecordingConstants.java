package peldetix.com.gemidodowhatsapp.media;

/**
 * Lengths are in seconds. MIN_DURATION is the length of the bundled clip and audio.
 */
public class RecordingConstants {
    public static final String RECORD_AUDIO_LABEL = "Record audio";
    public static final String PICK_AUDIO_LABEL = "Pick an audio file";

    public static final int MIN_DURATION = 10;
    public static final int DEFAULT_DURATION = 30;
    public static final int MAX_DURATION = 60;
}
