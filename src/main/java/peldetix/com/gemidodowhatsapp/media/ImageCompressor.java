package peldetix.com.gemidodowhatsapp.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    /**
     * Writes the source picture to target as a JPEG whose longest side is at most maxSize.
     * A picture that can't be read writes nothing.
     */
    public static void compressImage(int maxSize, String sourcePath, String targetPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("ImageCompressor", "Could not write " + targetPath, e);
        }
    }
}
