/*
 * Shows an image chosen by the user and lets them choose a length in seconds before turning it
 * into a video. The image comes from the intent's data URI, which is read again at start time and
 * passed to a VideoProcessor together with the chosen length and the raw gemido resource. A seek
 * bar sets the length, and its label shows the value rounded down to a step of
 * RecordingConstants.MIN_DURATION. Pressing start disables both views, so the conversion starts
 * only once.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import peldetix.com.gemidodowhatsapp.converter.ErrorDialog;
import peldetix.com.gemidodowhatsapp.converter.VideoProcessor;
import peldetix.com.gemidodowhatsapp.media.RecordingConstants;
import peldetix.com.gemidodowhatsapp.media.TimeFormatter;
import peldetix.gemidomaker.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;

public class ImageConversionActivity extends ConversionActivity {

    private AdView adView;

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_conversion);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, getResources().getString(R.string.ads_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Uri imageUri = getIntent().getData();
        ImageView loadedImage = findViewById(R.id.loaded_image);

        // try-with-resources closes the stream after decoding. A failure to open or close it shows
        // the error dialog, and onCreate still goes on to set up the seek bar.
        try (InputStream imageStream = this.getContentResolver().openInputStream(imageUri)) {
            loadedImage.setImageBitmap(
                    BitmapFactory.decodeStream(
                        imageStream
                    ));
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorDialog(this).showError(R.string.image_error_title, R.string.image_error_message, true);
        }

        final SeekBar durationSeekBar = findViewById(R.id.duration_seek_bar);
        final TextView durationText = findViewById(R.id.duration_seek_bar_value);

        // These calls run before the listener is attached, so they do not update the label.
        // Progress goes to 5, then up by 5 to 10, and setMax lowers it if MAX_DURATION is smaller.
        durationSeekBar.setProgress(5);
        durationSeekBar.incrementProgressBy(5);
        durationSeekBar.setMax(RecordingConstants.MAX_DURATION);

        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division followed by multiplication rounds down to a multiple of
                // MIN_DURATION. With a step of 5, for example, 13 gives 10, and 3 gives 0, which
                // then snaps up to 5. Only values below the step move the bar; otherwise just the
                // label shows the rounded value.
                progress = progress / RecordingConstants.MIN_DURATION;
                progress = progress * RecordingConstants.MIN_DURATION;
                if (progress < RecordingConstants.MIN_DURATION) {
                    seekBar.setProgress(RecordingConstants.MIN_DURATION);
                    progress = RecordingConstants.MIN_DURATION;
                }
                durationText.setText(TimeFormatter.formatSeconds(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        FloatingActionButton startButton = findViewById(R.id.start_conversion_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(durationText.isEnabled() && durationSeekBar.isEnabled()) {
                   // convert the media file
                   // disable the seek bar and its label while converting
                   durationText.setEnabled(false);
                   durationSeekBar.setEnabled(false);

                   // The bar's own position is passed here, not the rounded value shown in the
                   // label.
                   startConversion(durationSeekBar.getProgress());
               } else {
                    // Disabled controls mean a conversion has already started, so further presses
                    // only show the error.
                    showConversionError();
                }
           }
        });

    }

    protected void startConversion(Integer videoDuration) {
        // The progress bar comes from ConversionActivity and is shown before the processor is
        // built.
        super.initProgressBar().setVisibility(View.VISIBLE);

        VideoProcessor videoProcessor = new VideoProcessor(
                this.getApplicationContext().getFilesDir().getAbsolutePath(),
                getResources(),
                getContentResolver(),
                FFmpeg.getInstance(getBaseContext()),
                this
        );

        // The image URI is read from the intent again rather than kept from onCreate, and
        // R.raw.gemido is the raw resource handed to the processor along with the length.
        videoProcessor.processVideo(getIntent().getData(), videoDuration, R.raw.gemido);
    }

}
