package peldetix.com.gemidodowhatsapp.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The playback controls of the video and audio screens; each screen overrides dispatchKeyEvent
 * so that back closes it.
 */
public class VideoController extends MediaController {
    public VideoController(Context context) {
        super(context);
    }
}
