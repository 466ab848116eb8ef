/*
 * Each creator only obtains a bitmap and leaves scaling, naming and writing to save. The image one
 * decodes the file subsampled, and the video one takes the platform's mini-kind frame. A null
 * context or path gives null before any decoding.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.common.RcsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the thumbnail (file icon) of an image or video file: a JPEG of at most 256 pixels a side
 * in the app's files/thumbnail directory, named after the file. Returns its path, or null when
 * the file cannot be decoded or the thumbnail cannot be written.
 */
public final class ThumbnailCreator {
    private static final String TAG = "ThumbnailCreator";
    private static final int MAX_SIDE = 256;

    private ThumbnailCreator() {
    }

    public static String createImageThumbnail(Context context, String fileName, String filePath) {
        if (context == null || filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, allocating no pixels; for an unreadable file they stay
        // negative, the loop is skipped and the second decode yields null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Halves the decode until its longest side is at most 512, e.g. 4000x3000 gives sample 8
        // and a 500x375 decode, which save brings to 256x192.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return save(context, fileName, BitmapFactory.decodeFile(filePath, options));
    }

    @SuppressWarnings("deprecation")
    public static String createVideoThumbnail(Context context, String fileName, String filePath) {
        if (context == null || filePath == null) {
            return null;
        }
        return save(context, fileName, ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND));
    }

    private static String save(Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            RcsLog.logError(TAG, "cannot decode the file");
            return null;
        }
        // Never enlarges: a bitmap whose longest side is at most 256 keeps scale 1.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Rounding can reach zero for a thin image, so each side is kept at least 1, e.g. 1000x1
        // becomes 256x1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File dir = new File(context.getFilesDir(), "thumbnail");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            RcsLog.logError(TAG, "cannot create the thumbnail directory");
            return null;
        }
        // Only the last path element of fileName is used, so equal names share one file and a
        // later thumbnail overwrites an earlier one; a null name gives thumb_file.jpg.
        File file = new File(dir, "thumb_" + (fileName == null ? "file" : new File(fileName).getName()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            RcsLog.logError(TAG, "cannot write the thumbnail");
            return null;
        }
        return file.getAbsolutePath();
    }
}
