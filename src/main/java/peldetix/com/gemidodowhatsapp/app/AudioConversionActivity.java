/*
 * Plays the audio file passed in the "audio_file" extra and lets the user choose a point on a seek
 * bar, in seconds, before starting a conversion of that audio. onCreate prepares and starts a
 * MediaPlayer synchronously, reads the file's length from its metadata and sizes the seek bar with
 * it. The activity itself is the MediaPlayerControl that the VideoController drives once
 * onPrepared has anchored it. Pressing start disables the controls and hands the path, the chosen
 * second and the full length to an AudioProcessor. Leaving the screen finishes it, and onStop
 * releases the player, so a later visit starts again from onCreate.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import peldetix.com.gemidodowhatsapp.converter.AudioProcessor;
import peldetix.com.gemidodowhatsapp.converter.ErrorDialog;
import peldetix.com.gemidodowhatsapp.media.TimeFormatter;
import peldetix.com.gemidodowhatsapp.media.VideoController;
import peldetix.gemidomaker.R;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class AudioConversionActivity extends ConversionActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

    /**
     * Created on the main thread, so the runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();

    private String audioPath;

    private MediaPlayer mediaPlayer;

    private MediaController mediaController;

    private SeekBar startSeekBar = null;

    private TextView durationText = null;

    /**
     * Length of the audio in whole seconds; it is also the seek bar's maximum.
     */
    private Integer durationSeconds = 0;

    private AdView adView;

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_conversion);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Ads are set up before the audio is opened, so they are requested even when the file
        // fails to open.
        MobileAds.initialize(this, getResources().getString(R.string.ads_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        audioPath = getIntent().getStringExtra("audio_file");

        Log.d("AudioConversionActivity", ">>>>>>" + audioPath);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);

        // The controller's window receives key events before the activity does. Back therefore
        // finishes the activity here, while super still handles the key for the controller.
        mediaController = new VideoController(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };

        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // On failure the method returns before the seek bar and the start button are set up,
            // so only the error dialog remains usable.
            Crashlytics.logException(e);
            Log.e("AudioConversionActivity", "Could not open file " + audioPath + " for playback.", e);
            new ErrorDialog(this).showError(R.string.audio_error_title, R.string.audio_error_message, true);
            return;
        }

        // The length comes from the file's metadata, read after playback has started.
        this.durationSeconds = readDurationSeconds(audioPath);

        startSeekBar = findViewById(R.id.audio_start_seek_bar);
        durationText = findViewById(R.id.audio_duration_start_seek_bar_value);

        // The bar counts seconds from 0 to the full length and starts at the end. For example, a
        // 7800 ms file gives a max of 7 and a progress of 7.
        startSeekBar.setMax(this.durationSeconds);
        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startSeekBar.setProgress(progress);
                // The label follows every change, whether from the user or from code, including
                // the setProgress call in pause().
                durationText.setText(TimeFormatter.formatSeconds(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        startSeekBar.setProgress(this.durationSeconds);

        FloatingActionButton startButton = findViewById(R.id.start_conversion_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both views stay enabled only until the first press, so they work as a one-shot
                // guard: a second press reaches showConversionError instead of starting another
                // conversion.
                if (startSeekBar.isEnabled() && durationText.isEnabled()) {
                    startSeekBar.setEnabled(false);
                    durationText.setEnabled(false);
                    startConversion(
                            audioPath,
                            startSeekBar.getProgress(),
                            durationSeconds
                    );
                } else {
                    showConversionError();
                }
            }
        });
    }

    /**
     * Asks MediaMetadataRetriever for METADATA_KEY_DURATION, which is a string of milliseconds,
     * and cuts it to whole seconds with integer division; for example, "12999" gives 12. The
     * retriever is released before the value is parsed.
     */
    protected Integer readDurationSeconds(String audioPath) {
        Uri metaUri = Uri.parse(audioPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(this.getApplicationContext(), metaUri);
        String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriever.release();
        } catch (IOException e) { }
        return Integer.parseInt(durationStr) / 1000;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The controller is hidden and the player stopped and released here. onPause has already
        // called finish, so the activity is not resumed with a released player.
        mediaController.hide();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity receives brings the controller back; returning false leaves the
        // event unconsumed.
        mediaController.show();
        return false;
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        // Pausing moves the seek bar to the paused point, converting milliseconds to whole
        // seconds; for example, 12500 ms sets 12. This is how the player sets the value that
        // startConversion later receives.
        startSeekBar.setProgress(mediaPlayer.getCurrentPosition()/1000);
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller shows no buffering progress.
        return 0;
    }

    @Override
    public boolean canPause() {
        // All three capability methods return true, so the controller enables its pause, rewind
        // and fast-forward buttons.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("AudioConversionActivity", "onPrepared");
        // The controller is wired to this activity and anchored only once the player is prepared.
        // show() is posted to the handler so that it runs after this callback returns.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.loaded_audio_frame));

        handler.post(new Runnable() {
            @Override
            public void run() {
                mediaController.setEnabled(true);
                mediaController.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends the screen, so switching to another app or screen closes it.
        finish();
    }

    protected void startConversion(String audioPath, Integer startSeconds, Integer durationSeconds) {
        // initProgressBar comes from ConversionActivity, and the bar is made visible before
        // processing starts.
        super.initProgressBar().setVisibility(View.VISIBLE);

        // The processor gets the app's private files directory as its working path, the shared
        // FFmpeg instance and this activity.
        AudioProcessor audioProcessor = new AudioProcessor(
                this.getApplicationContext().getFilesDir().getAbsolutePath(),
                getResources(),
                getContentResolver(),
                FFmpeg.getInstance(getBaseContext()),
                this
        );

        // startSeconds is the seek bar value, and durationSeconds is the full length read in
        // onCreate.
        audioProcessor.processAudio(audioPath, startSeconds, durationSeconds);
    }

}
