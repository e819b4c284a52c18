/*
 * Checks MainActivity alone: what its start does to the screen, the storage folders and the
 * permission request; what its options menu shares and shows; and the sound that seven quick logo
 * taps play. Each test builds a fresh activity through setup(), so create, start and resume have
 * run before the checks.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsButtonsMakesFoldersEmptiesTmpAndAsksPermissions() throws Exception {
        File tmp = new File(Environment.getExternalStorageDirectory(), "GemidaoDoWhatsapp/tmp");
        // mkdirs must return true, so the folder did not exist before and holds only what this
        // test puts there.
        assertTrue(tmp.mkdirs());
        File leftover = new File(tmp, "leftover.mp4");
        assertTrue(leftover.createNewFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : new int[] {R.id.logo, R.id.load_image_btn, R.id.load_video_btn, R.id.audio_conversion, R.id.gallery_play}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(tmp.isDirectory());
        // The folder remains but the seeded file is gone: start-up empties tmp instead of removing
        // it.
        assertFalse(leftover.exists());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // A folder that could not be made before storage access was granted is made once it is.
        assertTrue(tmp.delete());
        // Deleting tmp works only on an empty folder, so the line above also confirms it was
        // emptied; empty arrays suffice, as the folder is expected back whatever they hold.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(tmp.isDirectory());
    }

    @Test
    public void menuSharesTheLinkAndAboutShowsTheVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Share", menu.findItem(R.id.share_app).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.about).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.share_app));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, so the link is read from there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_link), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.about));
        // Reads the latest dialog, so nothing else may open one between the menu pick and this
        // check.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("v2.6.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void sevenLogoTapsWithinThreeSecondsPlayTheSoundAndBackStopsIt() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Robolectric's MediaPlayer shadow needs media info for a source before it prepares; this
        // gives every source 10000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Keeps each new player's shadow so the test can find the one the taps made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View logo = activity.findViewById(R.id.logo);

        // Six taps, then the seventh after the window: the count starts again.
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        // 3.1 s is past the 3 s window, so six taps plus this one show no toast.
        Thread.sleep(3100);
        logo.performClick();
        assertNull(ShadowToast.getLatestToast());

        // This tap plus six more make seven within the window, enough for the toast and the sound.
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        assertEquals(activity.getString(R.string.easter_egg_toast), ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(R.raw.gemido_audio, sound.getSourceResId());
        assertTrue(sound.isReallyPlaying());

        activity.onBackPressed();
        assertFalse(sound.isReallyPlaying());
        assertTrue(activity.isFinishing());
    }
}
