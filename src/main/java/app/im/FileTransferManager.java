package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciShare;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File transfer switches and helpers: whether undelivered messages go out again as SMS (config
 * 213), whether a file is still added after the SMS switch went off, rejects by record id and the
 * location files.
 */
public class FileTransferManager {
    public static final String TAG = "IM_FileTransferManager";

    public static boolean addAfterCompleted = true;

    public static boolean fileSharingActive = false;

    public static void setAddAfterCompleted(boolean value) {
        addAfterCompleted = value;
    }

    public static void setFileSharingActive(boolean value) {
        fileSharingActive = value;
    }

    public static boolean isFileSharingActive() {
        return fileSharingActive;
    }

    /**
     * Rejects the incoming file of the record.
     */
    public boolean rejectFileTransferSession2(long recordId, int contentType) {
        MessagingManager mgr = MessagingManager.getInstance();
        return mgr != null && mgr.rejectFileTransfer(recordId, contentType);
    }

    /**
     * Writes the location of a location message into filePath through the native location file.
     */
    public boolean createLocationFile(String locationJson, String filePath, String globalTransId) {
        if (TextUtils.isEmpty(locationJson) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(locationJson);
            return SciShare.saveRcsLocFileNative(filePath, json.optString("body", ""),
                    json.optString("latitude", ""), json.optString("longitude", ""),
                    json.optString("accuracy", "0"), globalTransId) == 0;
        } catch (JSONException e) {
            LogApi.e(TAG, "createLocationFile not a location: " + e.getMessage());
            return false;
        }
    }

    /**
     * A new location file of the app for the location, or null when it could not be written.
     */
    public String writeLocationFile(String locationJson) {
        File dir = new File(AppContext.getContext().getFilesDir(), "location");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String globalTransId = SciShare.genGlobalTransferId();
        String filePath = new File(dir, "loc_" + System.currentTimeMillis() + ".xml").getPath();
        return createLocationFile(locationJson, filePath, globalTransId) ? filePath : null;
    }
}
