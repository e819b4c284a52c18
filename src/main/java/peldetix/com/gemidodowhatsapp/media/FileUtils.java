/*
 * Static and instance helpers for the app's storage. They create and empty directories, turn a
 * picked Uri into a file path, sort files as video or audio by extension, and make timestamp file
 * names. They also copy files or raw resources and write text. Failed copies and writes are
 * logged, not thrown. The instance and static methods share no state, so either kind can be called
 * in any order.
 */
package peldetix.com.gemidodowhatsapp.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for the conversions. Generated names hold no spaces, since FFmpegCommands splits
 * its commands on spaces.
 */
public class FileUtils {

    public static boolean makeDirectory(String path) {
        File directory = new File(path);
        // isDirectory is checked first because mkdirs gives false for a directory that already
        // exists. A path held by a plain file gives false.
        return directory.isDirectory() || directory.mkdirs();
    }

    public static void deleteDirectoryContents(String path) {
        // listFiles gives null for a path that is not a readable directory, so such a path is left
        // alone.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is emptied before its own delete, since File.delete fails on a
                // non-empty directory. The directory at path itself is kept, and failed deletes
                // are ignored.
                deleteDirectoryContents(file.getPath());
            }
            file.delete();
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Resolves a file: or content: Uri to a path on storage; null when it has none.
     */
    public String getDataPath(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the path. Any other scheme is asked for its DATA column
        // through the resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A cursor with no rows gives null. The finally closes the cursor on every path,
            // including when getColumnIndexOrThrow throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        return new FileUtils().getDataPath(uri, context.getContentResolver());
    }

    public static boolean isVideoFile(String path) {
        return hasMimeType(path, "video/");
    }

    public static boolean isAudioFile(String path) {
        return hasMimeType(path, "audio/");
    }

    private static boolean hasMimeType(String path, String prefix) {
        // Lowercasing lets "CLIP.MP4" be looked up as "mp4". A lookup that finds nothing counts as
        // neither video nor audio.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path).toLowerCase(Locale.US));
        return mimeType != null && mimeType.startsWith(prefix);
    }

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        // Only the last name part is searched, so "/x.y/clip" gives "" and "song.tar.aac" gives
        // "aac".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The extension with its dot, or "" when the name has none.
     */
    public String getExtension(String path) {
        String extension = getFileExtension(path);
        return extension.isEmpty() ? "" : "." + extension;
    }

    public static String createFileNameWithExtension(String extension) {
        // The pattern goes down to milliseconds, so two names collide only within the same
        // millisecond. Locale.US keeps the digits ASCII, and no part of the name holds a space.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + extension;
    }

    public static String createVideoFileName() {
        return createFileNameWithExtension("mp4");
    }

    public boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public boolean copyFile(String sourcePath, String targetPath) {
        // copy either returns true or throws. A missing source or a failed write is logged and
        // gives false.
        try (InputStream in = new FileInputStream(sourcePath)) {
            return copy(in, targetPath);
        } catch (IOException e) {
            Log.e("FileUtils", "Could not copy " + sourcePath, e);
            return false;
        }
    }

    /**
     * Copies a raw resource to a file named fileName under directory and gives its path.
     */
    public String copyRawResource(String directory, Resources resources, int resId, String fileName) {
        // The path is returned even when the copy failed, because errors here are only logged.
        String targetPath = directory + "/" + fileName;
        try (InputStream in = resources.openRawResource(resId)) {
            copy(in, targetPath);
        } catch (IOException e) {
            Log.e("FileUtils", "Could not copy resource " + resId, e);
        }
        return targetPath;
    }

    public void writeTextFile(String text, String path) {
        // FileWriter replaces any existing file at path.
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("FileUtils", "Could not write " + path, e);
        }
    }

    /**
     * The caller owns and closes the input stream. The output stream is closed here even when a
     * write throws.
     */
    private static boolean copy(InputStream in, String targetPath) throws IOException {
        try (OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read returns -1 only at end of stream, which ends the loop.
            // Data moves in 8 KiB chunks.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return true;
    }
}
