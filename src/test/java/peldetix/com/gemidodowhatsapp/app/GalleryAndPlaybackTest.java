/*
 * Robolectric tests of the saved-results screens. GalleryActivity is filled with files made by
 * ffmpeg in the app folder under external storage. The tests check which rows it lists, which
 * screen each row opens and what a delete removes. PlaybackActivity and AudioPlaybackActivity are
 * checked for looping, muting, playing and sharing. Started activities are read from the
 * application shadow, and shares are unwrapped from their chooser intent.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import peldetix.com.gemidodowhatsapp.TestMedia;
import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndPlaybackTest {

    /**
     * Reading from the application catches starts made from any context, such as adapter rows.
     * Each call consumes one intent.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent sharedBy(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser, and the intent actually shared is its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryListsPlaysAndDeletesSavedResults() throws Exception {
        File video = TestMedia.make("GemidaoDoWhatsapp/result.mp4", "-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1");
        // The thumbnail takes the video's name plus "-thumb.jpg".
        File thumb = TestMedia.make("GemidaoDoWhatsapp/result-thumb.jpg", "-i", video.getPath(), "-vframes", "1");
        File audio = TestMedia.make("GemidaoDoWhatsapp/result.aac", "-f", "lavfi", "-i", "sine=duration=1");
        // This video has no thumbnail beside it, and the test expects it to be left out of the
        // list.
        TestMedia.make("GemidaoDoWhatsapp/nothumb.mp4", "-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final RecyclerView list = gallery.findViewById(R.id.imagegallery);
        // Two rows: the video with its thumbnail and the audio file.
        assertEquals(2, list.getAdapter().getItemCount());
        // The main looper is run until both rows are bound and both images hold a drawable.
        TestMedia.waitUntil(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);

        RecyclerView.ViewHolder videoRow = null;
        // Row order is not fixed, so each row is tapped and sorted by the screen it starts.
        for (int position = 0; position < 2; position++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            row.itemView.findViewById(R.id.go).performClick();
            Intent play = started();
            if (play.getComponent().getClassName().equals(PlaybackActivity.class.getName())) {
                assertEquals(video.getPath(), play.getStringExtra("video_path"));
                videoRow = row;
            } else {
                assertEquals(AudioPlaybackActivity.class.getName(), play.getComponent().getClassName());
                assertEquals(audio.getPath(), play.getStringExtra("audio_file"));
            }
        }
        // Deleting the video row must remove both the video and its thumbnail, keep the audio
        // file, drop one row and toast success.
        videoRow.itemView.findViewById(R.id.delete).performClick();
        assertFalse(video.exists() || thumb.exists());
        assertTrue(audio.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(gallery.getString(R.string.delete_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyGalleryShowsTheNoVideoToast() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(gallery.getString(R.string.no_video_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlaybackLoopsMutedUnmutesSharesAndEmptiesTmp() throws Exception {
        File video = TestMedia.make("GemidaoDoWhatsapp/result.mp4", "-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1");
        // A stray file in tmp, which opening playback is expected to delete.
        File leftover = new File(Environment.getExternalStorageDirectory(), "GemidaoDoWhatsapp/tmp/list.txt");
        assertTrue(leftover.getParentFile().mkdirs() && leftover.createNewFile());
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent().putExtra("video_path", video.getPath())).setup().get();
        assertFalse(leftover.exists());
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

        // TestMedia.prepare plays the part of the player host, which VideoView cannot do under
        // Robolectric.
        MediaPlayer player = TestMedia.prepare(videoView, video.getPath(), 1000);
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        assertTrue(player.isLooping() && shadowPlayer.isReallyPlaying());
        // Playback starts muted at volume 0, and the toggle raises it to 1.
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0);
        activity.findViewById(R.id.volume_toggle_btn).performClick();
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0);

        activity.findViewById(R.id.share_btn).performClick();
        Intent share = sharedBy(started());
        assertEquals("video/*", share.getType());
        // The shared stream is the file: Uri of the played video.
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void audioPlaybackPlaysAndShares() throws Exception {
        File audio = TestMedia.make("GemidaoDoWhatsapp/result.aac", "-f", "lavfi", "-i", "sine=duration=1");
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every MediaPlayer created is recorded, so the screen's own player can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioPlaybackActivity activity = Robolectric.buildActivity(AudioPlaybackActivity.class,
                new Intent().putExtra("audio_file", audio.getPath())).setup().get();
        // The first player created must be set to the file from the intent and already playing.
        assertEquals(DataSource.toDataSource(audio.getPath()), players.get(0).getDataSource());
        assertTrue(players.get(0).isReallyPlaying());

        activity.findViewById(R.id.share_btn).performClick();
        Intent share = sharedBy(started());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.fromFile(audio), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
