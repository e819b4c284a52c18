/*
 * Lets the user choose a length and a start offset in seconds for a video given as the intent's
 * data URI, while the video loops, and then cuts it with VideoCutter. The two seek bars are
 * coupled: the duration bar is held at 5 or more, and each change moves the start bar to duration
 * minus MIN_DURATION. The start bar is clamped back whenever it moves above that value. Once the
 * player is prepared, both bars are capped by the video's length in whole seconds, and that length
 * is also handed to the cutter. Pressing the start button locks the bars, so a second press goes
 * to the error path.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import peldetix.com.gemidodowhatsapp.converter.VideoCutter;
import peldetix.com.gemidodowhatsapp.media.RecordingConstants;
import peldetix.com.gemidodowhatsapp.media.TimeFormatter;
import peldetix.com.gemidodowhatsapp.media.VideoController;
import peldetix.gemidomaker.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class VideoConversionActivity extends ConversionActivity {
    private AdView adView;

    /**
     * Stays null until onPrepared runs, and startConversion passes it on as it is.
     */
    private Integer videoDurationSeconds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_conversion);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // AdMob
        MobileAds.initialize(this, getResources().getString(R.string.ads_id));

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Intent intent = getIntent();
        Uri videoUri = intent.getData();

        final VideoView videoView = findViewById(R.id.loaded_video);
        videoView.setVideoURI(videoUri);

        final VideoController controller = new VideoController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    ((Activity) getContext()).finish();
                }

                return super.dispatchKeyEvent(event);
            }
        } ;

        final SeekBar durationSeekBar = findViewById(R.id.video_duration_seek_bar);
        final TextView durationValueView = findViewById(R.id.video_duration_seek_bar_value);

        // These maxima hold only until the video is prepared, when onPrepared replaces them with
        // limits based on the video length.
        durationSeekBar.setMax(RecordingConstants.MAX_DURATION);

        final SeekBar startSeekBar = findViewById(R.id.audio_start_seek_bar);
        final TextView startValueView = findViewById(R.id.audio_duration_start_seek_bar_value);
        startSeekBar.setMax(RecordingConstants.MAX_DURATION - RecordingConstants.MIN_DURATION);

        videoView.setMediaController(controller);
        controller.setAnchorView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer player)
            {
                // Integer division drops the fraction, so a 9,500 ms video counts as 9 seconds.
                videoDurationSeconds = videoView.getDuration() / 1000;

                // Progress is set while the max is still the full range; the smaller max set next
                // clamps the progress if it is now too high.
                durationSeekBar.setProgress(Math.min(videoDurationSeconds, RecordingConstants.DEFAULT_DURATION));
                durationSeekBar.setMax(Math.min(videoDurationSeconds, RecordingConstants.MAX_DURATION));

                startSeekBar.setMax(Math.min(videoDurationSeconds, RecordingConstants.MAX_DURATION));
                // This progress is clamped again by the start bar's listener to the duration bar's
                // progress minus MIN_DURATION.
                startSeekBar.setProgress(Math.max(videoDurationSeconds - RecordingConstants.MIN_DURATION, 0));
                try
                {
                    controller.show(0);
                    player.setLooping(true);
                    if(!player.isPlaying()) {
                        player.start();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start is held at no more than duration minus MIN_DURATION, so the cut always
                // keeps at least MIN_DURATION seconds after the start. The clamped value can be
                // negative when duration is below MIN_DURATION.
                if (progress > durationSeekBar.getProgress() - RecordingConstants.MIN_DURATION) {
                    progress = durationSeekBar.getProgress() - RecordingConstants.MIN_DURATION;
                }

                startSeekBar.setProgress(progress);

                startValueView.setText(TimeFormatter.formatSeconds(progress));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A duration below 5 is set to 5; that setProgress call runs this listener again
                // with 5, which updates the label and the start bar.
                if (progress < 5) {
                    progress = 5;

                    durationSeekBar.setProgress(progress);
                }

                durationValueView.setText(TimeFormatter.formatSeconds(progress));
                // Every change of duration resets the start to duration minus MIN_DURATION, so any
                // start the user picked earlier is lost.
                startSeekBar.setProgress(progress - RecordingConstants.MIN_DURATION);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final FloatingActionButton startConversionButton = findViewById(R.id.start_conversion_btn);
        startConversionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bars are disabled after the first press, so this check lets the conversion
                // start only once.
                if (startSeekBar.isEnabled() && durationSeekBar.isEnabled()) {
                    durationSeekBar.setEnabled(false);
                    startSeekBar.setEnabled(false);
                    durationValueView.setEnabled(false);
                    startValueView.setEnabled(false);

                    // Both values are in seconds, read from the bars' current progress.
                    startConversion(durationSeekBar.getProgress(), startSeekBar.getProgress());
                } else {
                    showConversionError();
                }
            }
        });
    }

    /**
     * The progress bar comes from the parent class. The video length given to the cutter is still
     * null if the player has not been prepared.
     */
    protected void startConversion(Integer duration, Integer start) {
        super.initProgressBar().setVisibility(View.VISIBLE);

        new VideoCutter(
                getApplicationContext().getFilesDir().getAbsolutePath(),
                getResources(),
                getContentResolver(),
                FFmpeg.getInstance(getBaseContext()),
                this
        ).cutVideo(getIntent().getData(), duration, start, videoDurationSeconds);
    }
}
