package task;

import android.content.Context;

import app.common.RcsLog;
import thumbnail.ThumbnailCreator;

/**
 * The app's background tasks. Thumbnails are made on demand, by the same job as
 * ThumbnailCreator.createImageThumbnail; the first commit names no task to queue at start, so
 * schedule only logs the start.
 */
public final class RcsTaskScheduler {
    private static final String TAG = "RcsTaskScheduler";

    private RcsTaskScheduler() {
    }

    public static void schedule(Context context) {
        RcsLog.logInfoIfEnabled(TAG, "schedule: no deferred task");
    }

    public static String createThumbnail(Context context, String fileName, String filePath) {
        return ThumbnailCreator.createImageThumbnail(context, fileName, filePath);
    }
}
