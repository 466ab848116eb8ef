/*
 * Copies shared content into an app cache directory, tracks those copies so that deleteTempFile
 * removes only them, purges received media older than one hour, and runs a one-time export of
 * file_trans records to provider URIs. initCacheDir has to run before copyUriToCache, because
 * cacheDir stays null until then and new File(null) throws a NullPointerException. copyUriToCache
 * registers each destination path in tempPaths under LOCK, and deleteTempFile checks that set
 * before deleting. upgradeFileTransOnce drives upgradeFileTransTable, which sends each qualifying
 * row through exportToUri and then copyFile in its file-to-URI direction.
 */
package app.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.network.RcsAutoConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;

public class RcsFileUtils {
    /**
     * upgradeFileTransTable skips rows whose file_content already begins with this 28-character
     * prefix and exports the others.
     */
    private static final String SYSTEM_IM_ANDROID_DIR = "/storage/emulated/0/Android/";
    private static final String RECEIVED_FILES_DIR = "receivedFile";
    private static final String RECEIVED_VIDEOS_DIR = "receivedVideo";
    private static final String CACHE_FILE_DIR = ".cachedFile";
    private static final String STORAGE_EMULATED_PRE_DIR = "/storage/emulated/0/Android/data/";
    private static final String RECEIVE_FILES_APP_NAME = "com.example.rcsserviceapplication";
    private static final String RECEIVE_FILES_UNLINK_PRE_DIR =
            "files/" + "RCS" + "/" + CACHE_FILE_DIR + "/";
    /**
     * initCacheDir falls back to this when there is no Context or no external files directory; it
     * follows the Android/data/<package>/files/RCS layout with CACHE_FILE_DIR appended, and it
     * ends in '/' like the computed value.
     */
    private static final String DEFAULT_CACHE_FILE_DIR =
            STORAGE_EMULATED_PRE_DIR + RECEIVE_FILES_APP_NAME + "/" + RECEIVE_FILES_UNLINK_PRE_DIR;
    /**
     * Ends in a separator so copyUriToCache can append a file name directly; it is null until
     * initCacheDir runs.
     */
    public static String cacheDir;
    /**
     * addTempPath, removeTempPath and isTempPath hold this monitor while touching tempPaths, which
     * is a plain unsynchronized HashSet.
     */
    public static final Object LOCK = new Object();
    /**
     * 60 * 60 * 1000 milliseconds; deleteStaleFiles removes files older than this.
     */
    private static final long HOUR_TIME = 3600000L;
    // Paths of the cache copies created by copyUriToCache
    public static HashSet tempPaths = new HashSet();

    /**
     * Prefers <external files dir>/RCS/.cachedFile/ and otherwise uses DEFAULT_CACHE_FILE_DIR,
     * because getExternalFilesDir returns null when shared storage is unavailable.
     */
    public static void initCacheDir(Context context) {
        if (context == null) {
            cacheDir = DEFAULT_CACHE_FILE_DIR;
            return;
        }
        File appDir = context.getExternalFilesDir("RCS");
        if (appDir == null) {
            cacheDir = DEFAULT_CACHE_FILE_DIR;
            return;
        }
        cacheDir = appDir.getPath() + File.separator + CACHE_FILE_DIR + File.separator;
    }

    /**
     * Clears files older than one hour from the receivedFile and receivedVideo folders under the
     * RCS external files directory; it does nothing without a Context or without that directory.
     */
    public static void deleteReceivedMedia(Context context) {
        if (context == null) {
            return;
        }
        File appDir = context.getExternalFilesDir("RCS");
        if (appDir == null) {
            return;
        }
        String filesDirPath = appDir.getPath() + File.separator + RECEIVED_FILES_DIR;
        String videosDirPath = appDir.getPath() + File.separator + RECEIVED_VIDEOS_DIR;
        deleteStaleFiles(filesDirPath);
        deleteStaleFiles(videosDirPath);
    }

    /**
     * Returns the cache path the URI's content is copied to, or "" when context or uri is null or
     * the cache directory is missing and cannot be created.
     */
    public static String copyUriToCache(Context context, Uri uri, String displayName) {
        if (context == null || uri == null) {
            RcsLog.logError(
                    "RcsService: RcsFileUtils",
                    "checkFileBeforeSend context null " + "or filePath empty");
            return "";
        }
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists() && !cacheDirFile.mkdirs()) {
            return "";
        }
        // Name priority is the caller's displayName, then the file_content stored for the URI's
        // row, then the current time in milliseconds as decimal digits.
        if (TextUtils.isEmpty(displayName)) {
            displayName = getFileNameFromMedia(context, uri);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.valueOf(System.currentTimeMillis());
        }
        // Only the last path component is kept, so a stored "/x/y/photo.jpg" becomes cacheDir +
        // "photo.jpg".
        String destPath = cacheDir + getFileName(displayName);
        File destFile = new File(destPath);
        // A clash is renamed to photo(1).jpg, photo(2).jpg and so on; a millisecond name has no
        // dot, so makeUniquePath returns it unchanged.
        if (destFile.exists()) {
            destPath = makeUniquePath(destPath);
        }
        // The path is registered before the copy starts, so even a partly written file can be
        // removed through deleteTempFile; the returned path does not depend on copyFile's result.
        addTempPath(destPath);
        if (copyFile(context, destPath, uri, true)) {
            RcsLog.logDebug("RcsService: RcsFileUtils", "copyFile successful");
        }
        return destPath;
    }

    /**
     * Deletes filePath only if it exists and is registered in tempPaths; an empty, missing or
     * unregistered path gives false and leaves the file untouched.
     */
    public static boolean deleteTempFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File tempFile = new File(filePath);
        if (tempFile.exists() && isTempPath(filePath)) {
            // The entry is dropped before delete runs, so a failed delete leaves the file on disk
            // but no longer registered.
            removeTempPath(filePath);
            return tempFile.delete();
        }
        return false;
    }

    /**
     * Runs the export only on legacy external storage and only while HOTA_TRANS_STATE is not 1;
     * the flag is set only when upgradeFileTransTable returns true, so a false result means it is
     * retried on the next call.
     */
    public static void upgradeFileTransOnce(Context context) {
        if (!Environment.isExternalStorageLegacy()) {
            return;
        }
        int transState =
                RcsAutoConfig.getPreferenceItem("HOTA_TRANS_STATE");
        if (transState == 1) {
            return;
        }
        if (upgradeFileTransTable(context)) {
            RcsAutoConfig.savePreferenceItem(
                    "HOTA_TRANS_STATE", 1);
        }
    }

    /**
     * Deletes regular files only; a directory, a missing file or a SecurityException gives false.
     */
    public static boolean deleteFile(File file) {
        try {
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
        } catch (SecurityException e) {
            RcsLog.logError("RcsService: RcsFileUtils", "deleteFile SecurityException");
        } catch (ConcurrentModificationException e) {
            RcsLog.logError("RcsService: RcsFileUtils", "deleteFile exception");
        }
        return false;
    }

    public static boolean isOlderThanOneHour(File file) {
        // File.lastModified returns 0 for a missing file, so such a file counts as older than an
        // hour.
        return System.currentTimeMillis() - file.lastModified() > HOUR_TIME;
    }

    public static String getFileName(String displayName) {
        // getName drops everything up to the last separator, so "a/b.png" gives "b.png", and a
        // name without a separator comes back as is.
        File file = new File(displayName);
        return file.getName();
    }

    /**
     * Numbers the name before the last dot in the path. For example, "/c/a.jpg" becomes
     * "/c/a(1).jpg", then "/c/a(2).jpg" and so on. When seq reaches 100, "/c/a_<millis>.jpg" is
     * used instead. A path with no dot in its file name, or a dot at the path's first or last
     * character, comes back unchanged.
     */
    public static String makeUniquePath(String path) {
        int index = path.lastIndexOf(".");
        if (index <= 0 || index >= path.length() - 1 || index < path.lastIndexOf(File.separator)) {
            return path;
        }
        String baseName = path.substring(0, index);
        String extension = path.substring(index);

        StringBuilder buffer = new StringBuilder(baseName);
        int seq = 0;
        File targetFile = null;
        for (; ; ) {
            buffer.setLength(0);
            buffer.append(baseName).append("(").append(++seq).append(")").append(extension);
            targetFile = new File(buffer.toString());
            // seq starts at 1, and the loop stops at the first free numbered name or after trying
            // "(100)".
            if (!targetFile.exists() || seq >= 100) {
                break;
            }
        }
        // At seq 100 the millisecond name replaces "(100)" even when that numbered file does not
        // exist.
        if (seq == 100) {
            buffer.setLength(0);
            buffer.append(baseName)
                    .append("_")
                    .append(System.currentTimeMillis())
                    .append(extension);
            targetFile = new File(buffer.toString());
        }
        return targetFile.getPath();
    }

    // copyToCache: copies the uri's content to targetPath; otherwise writes targetPath to the uri.
    public static boolean copyFile(
            Context context, String targetPath, Uri sourceUri, boolean copyToCache) {
        // Returns true only after every byte is written and flushed; a resolver stream of another
        // type raises ClassCastException, which gives false just as the I/O failures do.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            FileInputStream fis;
            FileOutputStream fos;
            if (copyToCache) {
                fis = (FileInputStream) context.getContentResolver().openInputStream(sourceUri);
                fos = new FileOutputStream(new File(targetPath));
            } else {
                fis = new FileInputStream(new File(targetPath));
                fos =
                        (FileOutputStream)
                                context.getContentResolver().openOutputStream(sourceUri);
            }
            bis = new BufferedInputStream(fis);
            bos = new BufferedOutputStream(fos);
            // Copies 2048 bytes at a time until read returns -1; a 5000-byte source takes writes
            // of 2048, 2048 and 904 bytes.
            final int bufferSize = 2048;
            byte[] buf = new byte[bufferSize];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Flushing pushes out the last partial buffer before true is returned, and the finally
            // block then closes the streams.
            bos.flush();
            return true;
        } catch (ClassCastException e) {
            RcsLog.logError("RcsService: RcsFileUtils", "copyFile ClassCastException");
        } catch (FileNotFoundException e) {
            RcsLog.logError("RcsService: RcsFileUtils", "copyFile occurs a error");
        } catch (IOException e) {
            RcsLog.logError("RcsService: RcsFileUtils", "copyFile IOException");
        } finally {
            // Closing the buffered wrappers also closes fis and fos; either wrapper is null if
            // opening failed, and closeQuietly skips null.
            closeQuietly(bis);
            closeQuietly(bos);
        }
        return false;
    }

    /**
     * Writes the readable file at path into the provider row for transferId, using the icon URI
     * when isIcon is set and the content URI otherwise; transferId 42 is appended as the trailing
     * segment "/42".
     */
    public static void exportToUri(
            Context context, String path, long transferId, boolean isIcon) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File zipFile = new File(path);
        if (!zipFile.exists() || !zipFile.canRead()) {
            return;
        }
        Uri targetUri;
        if (isIcon) {
            targetUri = ContentUris.withAppendedId(RcsUris.FILE_TRANS_ICON_URI, transferId);
        } else {
            targetUri = ContentUris.withAppendedId(RcsUris.FILE_TRANS_CONTENT_URI, transferId);
        }
        copyFile(context, path, targetUri, false);
    }

    /**
     * Returns false only for a null Context or a null cursor; an empty result counts as done, and
     * after a caught query or export exception it logs and still returns true.
     */
    public static boolean upgradeFileTransTable(Context context) {
        if (context == null) {
            return false;
        }
        // Selects rows whose file_content does not start with SYSTEM_IM_ANDROID_DIR
        int subLength = SYSTEM_IM_ANDROID_DIR.length();
        // With the 28-character prefix this reads "length(file_content) < 29 OR
        // substr(file_content, 1, 28) != ?", with the prefix bound to the placeholder.
        String selection =
                "length(file_content) < "
                        + (SYSTEM_IM_ANDROID_DIR.length() + 1)
                        + " OR substr(file_content, 1, "
                        + subLength
                        + ") != ?";
        String[] selectionArgs = new String[] {SYSTEM_IM_ANDROID_DIR};
        String[] projection = new String[] {"_id", "file_content"};
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(
                Uri.parse("content://rcsim/file_trans"), projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() == 0) {
                return true;
            }
            while (cursor.moveToNext()) {
                long transferId = cursor.getLong(0);
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // This Java check repeats the SQL filter, and rows whose files are missing or
                // unreadable are skipped rather than ending the pass.
                if (!path.startsWith(SYSTEM_IM_ANDROID_DIR)) {
                    File zipFile = new File(path);
                    if (!zipFile.exists() || !zipFile.canRead()) {
                        continue;
                    }
                    exportToUri(context, path, transferId, false);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(
                    "RcsService: RcsFileUtils",
                    "upgradeFileTransTable exception");
        }
        return true;
    }

    /**
     * Deletes regular files older than one hour directly inside dirPath, not in subdirectories;
     * the first failed delete stops the scan and leaves the later files for another call.
     */
    public static void deleteStaleFiles(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null
                    && file.isFile()
                    && isOlderThanOneHour(file)
                    && !deleteFile(file)) {
                RcsLog.logError("RcsService: RcsFileUtils", "delete file failed");
                return;
            }
        }
    }

    /**
     * deleteTempFile only deletes files whose paths are in tempPaths; empty or null paths are
     * never added.
     */
    public static void addTempPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (LOCK) {
            tempPaths.add(path);
        }
    }

    public static void removeTempPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (LOCK) {
            tempPaths.remove(path);
        }
    }

    /**
     * Accepts null without a check, and since null is never added the answer for it is false.
     */
    public static boolean isTempPath(String path) {
        synchronized (LOCK) {
            return tempPaths.contains(path);
        }
    }

    public static String getFileNameFromMedia(Context context, Uri fileUri) {
        if (context == null || fileUri == null) {
            return null;
        }
        long fileId = ContentUris.parseId(fileUri);
        String field = "file_content";
        String[] projection = new String[] {field};
        String selection = "_id=?";
        String[] selectionArgs = new String[] {String.valueOf(fileId)};
        String fileName = null;
        try (Cursor cursor =
                context.getContentResolver()
                        .query(Uri.parse("content://rcsim/file_trans"), projection, selection,
                                selectionArgs, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
            }
        } catch (SQLException e) {
            RcsLog.logError(
                    "RcsService: RcsFileUtils",
                    "getFileNameFromMedia occurs sql error");
        } catch (IllegalArgumentException e) {
            RcsLog.logError(
                    "RcsService: RcsFileUtils",
                    "getFileNameFromMedia occurs argument error");
        } catch (SecurityException e) {
            RcsLog.logError(
                    "RcsService: RcsFileUtils",
                    "getFileNameFromMedia occurs security error");
        } catch (Exception e) {
            RcsLog.logError("RcsService: RcsFileUtils", "getFileNameFromMedia: error");
        }
        return fileName;
    }

    public static boolean isContentOrFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("content://")
                || path.startsWith("file://");
    }

    /**
     * An IOException from close is logged and swallowed, so a close failure in a finally block
     * cannot replace the caller's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                RcsLog.logError("RcsService: RcsFileUtils", "closeStream occurs a error");
            }
        }
    }
}
