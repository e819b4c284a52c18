/*
 * Plays a finished video whose file path arrives in the "video_path" extra. Playback loops and
 * starts muted, a blinking volume button unmutes it, and a share button sends the file to another
 * app. The volume button gets its listener only inside the prepared callback, so taps before the
 * player is ready do nothing. Opening this screen also empties the tmp folder.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.VideoView;

import peldetix.com.gemidodowhatsapp.media.AnalyticsLogger;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.com.gemidodowhatsapp.media.VideoController;
import peldetix.gemidomaker.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class PlaybackActivity extends AppCompatActivity {
    private AdView adView;
    private AnalyticsLogger eventLogger;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);

        eventLogger = new AnalyticsLogger(PlaybackActivity.this);

        // AdMob
        MobileAds.initialize(this, getResources().getString(R.string.ads_id));

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final String videoPath = getIntent().getStringExtra("video_path");
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(videoPath);

        // Back, while the controller has focus, also finishes the activity, on top of the base
        // controller's own handling of the key.
        final VideoController controller = new VideoController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        } ;

        // Each pass fades for 500 ms. A repeat count of 5 with REVERSE gives 6 passes, about 3 s
        // of blinking, and the button ends fully visible.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(5); //You change it accoring to your requirement
        anim.setRepeatMode(Animation.REVERSE);

        final ImageButton volumeButton = findViewById(R.id.volume_toggle_btn);
        volumeButton.setAnimation(anim);

        videoView.setMediaController(controller);
        controller.setAnchorView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer player)
            {
                try {
                    // A timeout of 0 keeps the controller on screen until it is hidden.
                    controller.show(0);
                    player.setLooping(true);
                    // Playback starts silent, and full volume is set only through the volume
                    // button.
                    player.setVolume(0, 0);
                    if(!player.isPlaying()) {
                        player.start();
                    }

                    volumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            eventLogger.logEvent("playback_volume_up", new Bundle());

                            player.setVolume(1, 1);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        CharSequence text = getResources().getString(R.string.volume_up_warning_tip);
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();

        ImageButton shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.logEvent("share_video", new Bundle());

                // This stops any animation on the share button only; the volume button keeps
                // blinking.
                v.clearAnimation();

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                // The share sends a file URI built straight from the path extra.
                Uri uri = Uri.fromFile(new File(videoPath));
                share.putExtra(Intent.EXTRA_SUBJECT,"Video");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/*");

                startActivity(Intent.createChooser(share, getString(R.string.share_title)));
            }
        });

        // The tmp folder is emptied as soon as this screen opens, not when it closes.
        FileUtils.deleteDirectoryContents(Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp");
    }
}
