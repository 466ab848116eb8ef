package com.hihonor.sci;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths and files of the SCI layer: the storage root, the app's data folder and the users whose
 * configuration the library keeps (one folder per user under the app's "config" folder, named by
 * the user name as SciSys.encryptDataNative gives it).
 */
public class FileUtils {
    private static final String CONFIG_DIR = "/config";

    /**
     * The storage root with a trailing separator; null until initStorageSDCardRoot runs.
     */
    private static String sSDCardRoot;

    /**
     * Takes the shared external storage when it is mounted, else the app's files folder.
     */
    public static void initStorageSDCardRoot(Context context) {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = context.getFilesDir();
        }
        sSDCardRoot = root.getPath() + File.separator;
    }

    public static String getSDCardRoot() {
        return sSDCardRoot;
    }

    /**
     * The app's data folder, without a trailing separator; callers add "/files", "/databases"...
     */
    public static String getAppPath(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        return dataDir != null ? dataDir : context.getFilesDir().getParent();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Makes the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0L : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * The encrypted names of the users that have a configuration folder.
     */
    public static List<String> getLoginedUserList(Context context) {
        List<String> users = new ArrayList<String>();
        File[] dirs = new File(getAppPath(context) + CONFIG_DIR).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    users.add(dir.getName());
                }
            }
        }
        return users;
    }
}
