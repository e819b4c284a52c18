/*
 * Drives the picture path under Robolectric: MainActivity hands a picture to the cropper, the crop
 * result returns to MainActivity, which opens ImageConversionActivity, and conversion ends by
 * opening PlaybackActivity with the video's path. The crop helper plays the system's part: it
 * builds the crop screen from MainActivity's request, answers its file pick and relays its result
 * back. Results are checked by decoding the produced files.
 */
package peldetix.com.gemidodowhatsapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import peldetix.com.gemidodowhatsapp.TestMedia;
import peldetix.gemidomaker.R;

@RunWith(RobolectricTestRunner.class)
public class ImageConversionTest {

    /** Runs the crop step as MainActivity started it, picking the given file; gives its result code. */
    private static int crop(MainActivity main, File picked) {
        // Pops one queued request, so each call consumes exactly one crop request; the test
        // expects request code 203.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        Activity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // A null file means the crop source already came in the intent, as for a shared picture,
        // so no pick is expected.
        if (picked != null) {
            ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        assertTrue(crop.isFinishing());
        // Robolectric does not pass results between activities by itself, so the crop result is
        // handed to MainActivity here.
        shadowOf(main).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultCode();
    }

    @Test
    public void pictureBecomesAVideoOfTheChosenLength() throws Exception {
        File picture = TestMedia.make("picture.jpg", "-f", "lavfi", "-i", "color=c=red:s=1200x900", "-frames:v", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.load_image_btn).performClick();
        assertEquals(Activity.RESULT_OK, crop(main, picture));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageConversionActivity.class.getName(), open.getComponent().getClassName());
        Bitmap cropped = BitmapFactory.decodeFile(open.getData().getPath());
        // Cross-multiplying checks 4:3 without rounding: 1200 by 900 gives 3600 on both sides.
        assertEquals(cropped.getWidth() * 3, cropped.getHeight() * 4);

        ImageConversionActivity activity = Robolectric.buildActivity(ImageConversionActivity.class, open).setup().get();
        ImageView shown = activity.findViewById(R.id.loaded_image);
        assertEquals(1200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        ((SeekBar) activity.findViewById(R.id.duration_seek_bar)).setProgress(30);
        activity.findViewById(R.id.start_conversion_btn).performClick();
        // Waits for the screen to finish before reading the intent it started.
        TestMedia.waitUntil(activity::isFinishing);

        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        final String video = playback.getStringExtra("video_path");
        assertTrue(video.contains("/GemidaoDoWhatsapp/") && video.endsWith(".mp4"));
        assertEquals(30, TestMedia.duration(video, false), 1.5);
        // The thumbnail is named after the video, -thumb.jpg in place of .mp4, and is awaited
        // until non-empty because it may come after the screen finishes.
        TestMedia.waitUntil(() -> new File(video.replace(".mp4", "-thumb.jpg")).length() > 0);
        File frame = TestMedia.make("frame.png", "-i", video, "-frames:v", "1");
        // Samples a pixel 4 in from the corner of the first frame; the loose bounds allow for
        // encoding shifts while still telling red apart.
        int topLeft = BitmapFactory.decodeFile(frame.getPath()).getPixel(4, 4);
        assertTrue(Color.red(topLeft) > 200 && Color.blue(topLeft) < 60);
    }

    @Test
    public void cropGivesFourByThreeFromASharedPortraitPngAndFailsOnText() throws Exception {
        File portrait = TestMedia.make("portrait.png", "-f", "lavfi", "-i", "color=c=yellow:s=600x800", "-frames:v", "1");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(portrait));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        crop(main, null);
        Intent open = shadowOf(main).getNextStartedActivity();
        Bitmap cropped = BitmapFactory.decodeFile(open.getData().getPath());
        // From a 600x800 portrait the 4:3 crop keeps the full width: 600 * 3 / 4 = 450 high.
        assertEquals(600, cropped.getWidth());
        assertEquals(450, cropped.getHeight());

        File text = TestMedia.text("notes.txt");
        main.findViewById(R.id.load_image_btn).performClick();
        // A text file must end the crop screen with result code 204 rather than RESULT_OK.
        assertEquals(204, crop(main, text));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivity().getAction());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aFileThatIsNotAPictureShowsTheImageErrorAndOkGoesBackToMain() throws Exception {
        // Named .jpg but holding text, so only decoding it can show it is no picture.
        File text = TestMedia.text("broken.jpg");
        Intent open = new Intent().setData(Uri.fromFile(text));
        ImageConversionActivity activity = Robolectric.buildActivity(ImageConversionActivity.class, open).setup().get();
        ((SeekBar) activity.findViewById(R.id.duration_seek_bar)).setProgress(30);
        activity.findViewById(R.id.start_conversion_btn).performClick();
        TestMedia.okGoesBackToMain();
    }
}
