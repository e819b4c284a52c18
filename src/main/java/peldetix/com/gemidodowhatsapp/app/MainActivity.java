/*
 * Serves as the home screen. On creation it starts crash reporting, messaging, ads and the FFmpeg
 * binary, asks for storage and microphone access, and prepares the app folder and its tmp
 * subfolder on external storage. Four buttons lead to image cropping, video picking, the gallery
 * and an audio source dialog. An image or video shared in through ACTION_SEND enters the same crop
 * and video paths. Picker, cropper and recorder results all come back through onActivityResult,
 * which routes each by request code to the image, video or audio conversion screen.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import peldetix.com.gemidodowhatsapp.MyApplication;
import peldetix.com.gemidodowhatsapp.converter.ErrorDialog;
import peldetix.com.gemidodowhatsapp.media.AnalyticsLogger;
import peldetix.com.gemidodowhatsapp.media.AudioPlayer;
import peldetix.com.gemidodowhatsapp.media.FileUtils;
import peldetix.com.gemidodowhatsapp.media.RecordingConstants;
import peldetix.gemidomaker.R;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.fabric.sdk.android.Fabric;

import java.io.InvalidObjectException;

public class MainActivity extends AppCompatActivity {
    private AdView adView;

    /**
     * Logo taps counted in the current window, and when that window began; a time of 0 means no
     * window has started yet.
     */
    private int easterEggTapCount = 0;
    private long lastEasterEggTapTime = 0;

    /**
     * Stays null until onCreate creates it; every click listener below uses it.
     */
    private AnalyticsLogger eventLogger = null;
    private AudioPlayer soundPlayer = null;

    /**
     * Static, so it is reachable without an instance of this activity and outlives it; stays null
     * until loadFfmpeg runs.
     */
    public static FFmpeg ffmpeg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the layout and the other services, so failures in the
        // remaining setup are already reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        // The same check runs again in onResume, so it repeats when the user comes back from the
        // Play Services prompt.
        checkPlayServices();

        // Firebase
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        eventLogger = new AnalyticsLogger(MainActivity.this);

        soundPlayer = new AudioPlayer();

        // Either failure path in loadFfmpeg shows a dialog that can only close this activity.
        loadFfmpeg();

        // AdMob
        MobileAds.initialize(this, getResources().getString(R.string.ads_id));

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The permission prompt does not block, so the folder calls below run before the user has
        // answered it.
        requestStoragePermissions();
        createAppDirectory();
        createTmpDirectory();

        // Any failure here is swallowed, so a missing tmp folder or missing storage access does
        // not stop startup.
        try {
            FileUtils.deleteDirectoryContents(Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp");
        } catch (Exception exception) { }

        // The crop screen lets the user pick an image and crop it to 4:3; its result returns to
        // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        FloatingActionButton loadImageFloatingButton = findViewById(R.id.load_image_btn);
        loadImageFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start picker to get image for cropping and then use the image in cropping activity
                CropImage.activity()
                    .a(true)
                    .setAspectRatio(4, 3)
                    .b(true)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(MainActivity.this);
            }
        });

        FloatingActionButton loadVideoFloatingButton = findViewById(R.id.load_video_btn);
        loadVideoFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                // Request code 0 has no branch of its own in onActivityResult and is handled by
                // its final else branch.
                startActivityForResult(i, 0);
            }
        });

        FloatingActionButton galleryRedirectBtn = findViewById(R.id.gallery_play);
        galleryRedirectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(i);
            }
        });

        FloatingActionButton audioConversionFloatingButton = findViewById(R.id.audio_conversion);
        audioConversionFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioSourceDialog();
            }
        });

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // The shared stream is copied into the intent's data, because openVideoConversion
                // reads the URI from getData.
                intent.setData(uri);
            }
            if (type.startsWith("image/")) {
                // The shared image goes through the same crop screen as the button, so its result
                // follows the same onActivityResult route.
                CropImage.activity(uri)
                        .a(true)
                        .setAspectRatio(4, 3)
                        .b(true)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            } else if (type.startsWith("video/")) {
                openVideoConversion(intent);
            }
        }

        ImageView logoImageView = findViewById(R.id.logo);

        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.logEvent("easter_egg_logo", new Bundle());

                long presentTime = System.currentTimeMillis();

                // The window time is set only on the first tap, so taps count toward one window
                // that started at that first tap. Taps at 0, 1 and 2.5 s give counts 1, 2 and 3; a
                // tap at 3.2 s starts a new window with count 1.
                if (lastEasterEggTapTime != 0 && (presentTime - lastEasterEggTapTime <= 3000)) {
                    easterEggTapCount++;
                } else {
                    lastEasterEggTapTime = presentTime;
                    easterEggTapCount = 1;
                }

                // The toast and sound fire only when the count reaches exactly 7, so an eighth tap
                // in the same window does not replay them.
                if (easterEggTapCount == 7) {
                    CharSequence text = getResources().getString(R.string.easter_egg_toast);
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();

                    soundPlayer.play(getApplicationContext(), R.raw.gemido_audio);
                }
            }
        });
    }

    /**
     * Offers recording or picking an audio file; each choice later returns to onActivityResult
     * under its own request code.
     */
    private void showAudioSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Chain together various setter methods to set the dialog characteristics
        final CharSequence items[] = {RecordingConstants.RECORD_AUDIO_LABEL, RecordingConstants.PICK_AUDIO_LABEL};
        builder
            .setTitle(R.string.load_audio_label)
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position of the selected item
                    if (items[which] == RecordingConstants.RECORD_AUDIO_LABEL) {
                        // This path must match the one read back for request code 171 in
                        // onActivityResult, which hardcodes the same file.
                        String tmpDestination = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/tmp_audio.wav";

                        try {
                            // The recording result returns with request code 171.
                            AndroidAudioRecorder.with(MainActivity.this)
                                .setFilePath(tmpDestination)
                                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                                .setRequestCode(171)
                                .a(true)
                                .record();

                            eventLogger.logEvent("record_audio", new Bundle());
                        } catch (Exception exception) {
                            // A recorder that fails to start is reported and shown as an error
                            // instead of crashing the screen.
                            Crashlytics.logException(exception);
                            ErrorDialog errorDialog = new ErrorDialog(MainActivity.this);
                            errorDialog.showError(R.string.record_audio_error_title, R.string.record_audio_error_message, true);
                        }
                    } else if (items[which] == RecordingConstants.PICK_AUDIO_LABEL) {
                        // Any openable audio file can be chosen; the pick returns with request
                        // code 172.
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(intent, 172);

                        eventLogger.logEvent("load_audio", new Bundle());
                    }
                }
        });

        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        // Any result other than 0, the success code, asks Play Services to resolve the problem,
        // for example by prompting for an update.
        if (resultCode != 0) {
            googleApiAvailability.makeGooglePlayServicesAvailable(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkPlayServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop image result
            CropImage.ActivityResult result = CropImage.getActivityResult(returnedIntent);

            if (resultCode == RESULT_OK) {
                // The cropped file's URI replaces the intent's data, since openImageConversion
                // forwards getData to the next screen.
                returnedIntent.setData(result.getUri());
                openImageConversion(returnedIntent);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else if (requestCode == 171) {
            // The recorder gives back no path, so the fixed tmp_audio.wav path is passed on to the
            // conversion screen.
            if (resultCode == RESULT_OK) {
                Intent audioConversionIntent = new Intent(this, AudioConversionActivity.class);
                audioConversionIntent.putExtra("audio_file", Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp/tmp_audio.wav");
                startActivity(audioConversionIntent);
            }
        } else if (requestCode == 172) {
            // With a null returned intent the path stays empty, so neither a screen nor an error
            // dialog appears. A path that cannot be resolved or is not an audio file throws, and
            // that ends in the dialog below.
            try {
                String audioPath = "";

                if (returnedIntent != null) {
                    audioPath = FileUtils.getFilePath(getApplicationContext(), returnedIntent.getData());
                    if (audioPath == null || !FileUtils.isAudioFile(audioPath)) {
                        throw new Exception("Audio File Problem");
                    }
                }

                // The path is resolved before the result code is checked, so a non-OK result that
                // still carries data can show the error dialog.
                if (resultCode == RESULT_OK && !audioPath.isEmpty()) {
                    Intent audioConversionIntent = new Intent(this, AudioConversionActivity.class);
                    audioConversionIntent.putExtra("audio_file", audioPath);
                    startActivity(audioConversionIntent);
                }
            } catch (Exception exception) {
                Log.e("BOOM", exception.getMessage());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                    .setMessage(R.string.audio_file_problem)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                });

                builder.create().show();
            }
        } else {
            // A path that is null or empty becomes an exception, which is reported and shown as
            // the video error dialog.
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = returnedIntent.getData();
                FileUtils fileUtils = new FileUtils();
                try {
                    String selectedImagePath = fileUtils.getDataPath(selectedImageUri, getContentResolver());

                    // The resolved path is attached to crash reports before it is validated, so a
                    // failure below carries it.
                    Crashlytics.setString("video_path", selectedImagePath);

                    if (selectedImagePath == null || selectedImagePath.isEmpty()) {
                        throw new InvalidObjectException("Video path is not valid");
                    }

                    // A valid path that is not a video file is dropped without any message.
                    if (FileUtils.isVideoFile(selectedImagePath)) {
                        openVideoConversion(returnedIntent);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    ErrorDialog errorDialog = new ErrorDialog(this);
                    errorDialog.showError(R.string.video_error_title, R.string.video_error_message, false);
                }
            }
        }
    }

    /**
     * The caller must have put the image URI in the intent's data; only that URI is forwarded.
     */
    public void openImageConversion(Intent data) {
        Log.d("YYYY", "image "+ data.getData());
        Intent i = new Intent(this, ImageConversionActivity.class).setData(data.getData());
        startActivity(i);
    }

    /**
     * The caller must have put the video URI in the intent's data; only that URI is forwarded.
     */
    public void openVideoConversion(Intent data) {
        Log.d("YYYY", "video "+ data.getData());
        Intent i = new Intent(this, VideoConversionActivity.class).setData(data.getData());
        startActivity(i);
    }

    /**
     * The boolean result is ignored by every caller in this class.
     */
    public static boolean createAppDirectory() {
        return FileUtils.makeDirectory(Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/");
    }

    public static boolean createTmpDirectory() {
        return FileUtils.makeDirectory(Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/tmp");
    }

    /**
     * Loading can fail in two ways: an immediate FFmpegNotSupportedException, or a later onFailure
     * callback. Both show the same dialog.
     */
    public void loadFfmpeg() {
        try {
            ffmpeg = FFmpeg.getInstance(getBaseContext());
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException ex) {
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes this activity.
     */
    private void showUnsupportedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.unsupported_message)
                .setTitle(R.string.unsupported_title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share_app:
                eventLogger.logEvent("share_app", new Bundle());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_link));
                // The chooser lets the user pick any app that accepts plain text for the app link.
                startActivity(Intent.createChooser(sendIntent, ""));
                return true;
            case R.id.about:
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.about, null);

                TextView versionTextView = v.findViewById(R.id.version);
                versionTextView.setText("v2.6.4");

                Dialog aboutDialog = new Dialog(this);
                // The title feature must be requested before setContentView, or the window rejects
                // the request.
                aboutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                aboutDialog.setContentView(v);

                aboutDialog.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the easter egg sound so it does not keep playing after the activity finishes.
        soundPlayer.stop();
        finish();
    }

    protected void requestStoragePermissions() {
        // All three permissions are requested in one prompt; onRequestPermissionsResult then
        // records the state of each.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }, 2);
    }

    /**
     * This reads each permission's current state instead of grantResults and does not check
     * requestCode. It reports all three permissions every time. The app folders are made again,
     * since onCreate makes them before storage access is granted on a first launch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        createAppDirectory();
        createTmpDirectory();

        // The permission states become crash report keys, so each report shows which access was
        // granted.
        String PERMISSION = (MyApplication.isPermissionGranted(Manifest.permission.RECORD_AUDIO, getApplicationContext())) ? "GRANTED" : "DENIED";
        Crashlytics.setString("RECORD_AUDIO_PERMISSION", PERMISSION);

        String READ_STORAGE_PERMISSION = (MyApplication.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, getApplicationContext())) ? "GRANTED" : "DENIED";
        Crashlytics.setString("STORAGE_READ", READ_STORAGE_PERMISSION);

        String WRITE_STORAGE_PERMISSION = (MyApplication.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, getApplicationContext())) ? "GRANTED" : "DENIED";
        Crashlytics.setString("STORAGE_WRITE", WRITE_STORAGE_PERMISSION);
    }
}
