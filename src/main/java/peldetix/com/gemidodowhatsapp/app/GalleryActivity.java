/*
 * Builds the gallery from the files in the GemidaoDoWhatsapp folder on external storage.
 * loadFileList reads the folder's file names, buildMediaList turns .mp4 files that have a
 * thumbnail, and all .aac files, into FileInfo items, and a single-column grid shows them through
 * MediaAdapter. The list is built once in onCreate, so deletions made in the adapter change that
 * same list without rescanning the folder.
 */
package peldetix.com.gemidodowhatsapp.app;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import peldetix.com.gemidodowhatsapp.adapter.MediaAdapter;
import peldetix.com.gemidodowhatsapp.model.FileInfo;
import peldetix.gemidomaker.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the saved videos and audio files.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Bare file names in the folder, not paths. loadFileList sets it, and it is an empty array
     * rather than null once that method has run.
     */
    private String[] mediaFiles = null;

    private AdView adView;

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        MobileAds.initialize(this, getResources().getString(R.string.ads_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Must run before buildMediaList, which reads mediaFiles.
        loadFileList();

        RecyclerView myRecyclerView = findViewById(R.id.imagegallery);
        myRecyclerView.setHasFixedSize(true);
        // A span count of 1 lays the grid out as a single column.
        myRecyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1));

        ArrayList<FileInfo> items = buildMediaList();

        // The adapter gets the application context for Glide and for its intents, and this
        // activity for analytics.
        MediaAdapter mediaAdapter = new MediaAdapter(this.getApplicationContext(), items, this);
        myRecyclerView.setAdapter(mediaAdapter);
    }

    protected void loadFileList() {
        File mediaDirectory = new File(
                Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/"
        );

        // When the folder is missing or cannot be listed, the app folder is created and the list
        // starts out empty.
        if (mediaDirectory.isDirectory() && mediaDirectory.list() != null) {
            mediaFiles = mediaDirectory.list();
        } else {
            MainActivity.createAppDirectory();
            mediaFiles = new String[0];
        }
    }

    private ArrayList<FileInfo> buildMediaList() {

        ArrayList<FileInfo> items = new ArrayList<FileInfo>();

        for (int i = 0; i < this.mediaFiles.length; i++) {

            if(this.mediaFiles[i].contains(".mp4")) {
                // For both kinds of file, name holds the full media path built from the folder and
                // the file name.
                String audioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/" + this.mediaFiles[i];
                // The thumbnail is expected next to the video, with "-thumb.jpg" in place of
                // ".mp4"; for example, clip.mp4 pairs with clip-thumb.jpg. A video without one is
                // left out of the list.
                String thumbImagePath = audioPath.replace(".mp4", "-thumb.jpg");

                File thumbImageFile = new File(thumbImagePath);
                if (thumbImageFile.exists()) {
                    FileInfo item = new FileInfo();
                    item.setPath(thumbImagePath);
                    item.setName(audioPath);
                    items.add(item);
                }
            } else if(this.mediaFiles[i].contains(".aac")) {
                String audioPath = Environment.getExternalStorageDirectory() + "/GemidaoDoWhatsapp/" + this.mediaFiles[i];

                FileInfo item = new FileInfo();
                // Audio items get no path; MediaAdapter shows them with a fixed icon and never
                // reads it.
                item.setName(audioPath);
                items.add(item);
            }
        }

        // An empty list is still handed to the adapter; the toast only informs the user.
        if (items.size() < 1) {
            Toast.makeText(
                    this.getApplicationContext(),
                    R.string.no_video_alert,
                    Toast.LENGTH_SHORT
            ).show();
        }

        return items;
    }

}
