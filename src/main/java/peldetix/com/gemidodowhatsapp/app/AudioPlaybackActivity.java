/*
 * Plays the file named in the "audio_file" extra, which MediaAdapter fills with the full path,
 * using a MediaPlayer that starts as soon as it is prepared, and offers it to other apps through
 * the system chooser. The activity is the MediaPlayerControl for a VideoController, which
 * onPrepared anchors and shows and which any touch brings back. Stopping the screen only pauses
 * playback, and the player is released in onDestroy, so returning to the screen keeps the same
 * player and position.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;

import peldetix.com.gemidodowhatsapp.converter.ErrorDialog;
import peldetix.com.gemidodowhatsapp.media.AnalyticsLogger;
import peldetix.com.gemidodowhatsapp.media.VideoController;
import peldetix.gemidomaker.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

/**
 * Plays a saved audio file and lets the user share it.
 */
public class AudioPlaybackActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

    private Handler handler = new Handler();

    private String audioPath;

    private MediaPlayer mediaPlayer;

    private AnalyticsLogger analytics;

    private MediaController mediaController;

    private AdView adView;

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_playback);

        this.analytics = new AnalyticsLogger(this);

        MobileAds.initialize(this, getResources().getString(R.string.ads_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        audioPath = getIntent().getStringExtra("audio_file");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);

        // The controller's window sees key events before the activity, so Back finishes the
        // activity here while super still lets the controller handle the key.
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
            // prepare() is synchronous, so start() is reached only when the file opened and
            // prepared.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // The error dialog is shown, but onCreate goes on, so the share button is still wired.
            new ErrorDialog(this).showError(R.string.audio_error_title, R.string.audio_error_message, true);
        }

        ImageButton shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("share_audio", new Bundle());
                view.clearAnimation();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(new File(audioPath));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Audio");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("audio/*");
                // createChooser shows the app picker every time, titled with share_title.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
            }
        });
    }

    @Override
    protected void onStop() {
        // Stopping only pauses playback. The player stays prepared, so the controller can resume
        // it when the user comes back.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The controller is hidden before the player it drives is released.
        mediaController.hide();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mediaController.show();
        return false;
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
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
        // Always 0, so no buffering progress is reported to the controller.
        return 0;
    }

    @Override
    public boolean canPause() {
        // All three capability methods return true, so every controller button is enabled.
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
        // The controller is wired only after preparation, so its first queries see a prepared
        // player. show() is posted so that it runs after this callback returns.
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

}
