/*
 * Holds one contact's friend relation and a map of presence items keyed by item type, along with
 * the relation and status constants that Phone and MyInfo use. Text items are read straight from
 * the map. For the photo item, the map holds a normalized number, and getItemBitmap uses it to
 * find the buddy's PresAllInfo in CapabilityApi. It then decodes that entry's icon file, taking
 * only the base file name, reading it from the app's files directory and downsampling toward 90 by
 * 90.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class Presence implements Serializable {
    /**
     * Friend relation codes: Phone sends an add only outside 1 and 2, a refusal only at 3, and a
     * removal at 1 or 2.
     */
    public static final int EN_CAPQ_PRES_ACTIVE = 2;

    public static final int EN_CAPQ_PRES_BLOCK = 5;

    public static final int EN_CAPQ_PRES_BUFF = 255;

    public static final int EN_CAPQ_PRES_DELING = 4;

    public static final int EN_CAPQ_PRES_NORMAL = 0;

    public static final int EN_CAPQ_PRES_PENDING = 1;

    public static final int EN_CAPQ_PRES_WAITING = 3;

    /**
     * Status codes accepted by MyInfo.updateStatus, each uploaded as its own digit.
     */
    public static final int EN_STATUS_TYPE_AWAY = 2;

    public static final int EN_STATUS_TYPE_BUSY = 1;

    public static final int EN_STATUS_TYPE_CALLING = 3;

    public static final int EN_STATUS_TYPE_MEETING = 5;

    public static final int EN_STATUS_TYPE_OFFLINE = 4;

    public static final int EN_STATUS_TYPE_ONLINE = 0;

    public static final int PRESENCE_RULES_LST_ACT_PRIVILEDGE = 1;

    public static final int PRESENCE_RULES_LST_URI = 0;

    /**
     * Item type constants; MyInfo's status upload uses item type 4, the value of TYPE_STATUS.
     */
    public static final int TYPE_ADD_BUDDY = 10;

    public static final int TYPE_DEL_PRE_RULES = 20;

    public static final int TYPE_GET_PRE_RULES = 18;

    public static final int TYPE_HOMEPAGE = 2;

    public static final int TYPE_MOD_PRE_RULES = 19;

    public static final int TYPE_NICKNAME = 1;

    public static final int TYPE_NOTE = 0;

    public static final int TYPE_NOTENAME = 7;

    public static final int TYPE_PHOTO = 5;

    public static final int TYPE_RMV_BUDDY = 11;

    public static final int TYPE_SNS_ACCESS_INFO = 3;

    public static final int TYPE_STATUS = 4;

    private static final String TAG = "Contact_Presence";

    private static final long serialVersionUID = -296913672475189956L;

    private int iFriendRelation;

    /**
     * Item type to value; for the photo item the value is a normalized number, not a path.
     */
    private HashMap<Integer, Object> presMap;

    public Presence() {
        presMap = new HashMap<>();
    }

    private Bitmap getPhotoByPath(Context ctx, String filename) {
        Bitmap bitmap = null;
        // Null or blank names return null before any file access.
        if (filename == null || filename.trim().equals("")) {
            return null;
        }
        File file = new File(filename);
        String newFilename = null;
        try {
            // Canonicalising resolves "." and ".." first, so the base name taken below is the real
            // final component, e.g. "/x/a/../pic.jpg" gives "pic.jpg".
            newFilename = file.getCanonicalPath();
        } catch (IOException e) {
            LogApi.d(TAG, "getPhotoByPath getCanonicalPath");
            return null;
        }

        if (newFilename.lastIndexOf("/") > 0) {
            newFilename = newFilename.substring(newFilename.lastIndexOf("/") + 1);
        }

        String shortFilename = newFilename;
        // The file is always read from the app's files directory, whatever directory the stored
        // path named.
        newFilename = FileUtils.getAppPath(ctx) + "/files/" + shortFilename;

        LogApi.d(TAG, "getPhotoByPath filename:" + shortFilename + ", newFilename:" + newFilename);
        FileInputStream fileStream = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode only reads the image dimensions, which calculateInSampleSize needs
            // to pick a downsampling factor before the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(newFilename, opt);
            opt.inJustDecodeBounds = false;

            // 设置图像固定大小
            opt.inSampleSize = SysApi.BitmapUtils.calculateInSampleSize(opt, 90, 90);
            fileStream = new FileInputStream(newFilename);
            bitmap = BitmapFactory.decodeStream(fileStream, null, opt);
            LogApi.d(TAG, "getPhotoByPath bitmap " + bitmap);
        } catch (OutOfMemoryError ex) {
            LogApi.e(TAG, "getPhotoByPath OutOfMemoryError Exception " + ex.getMessage());
        } catch (IOException ex) {
            LogApi.e(TAG, "getPhotoByPath IOException Exception " + ex.getMessage());
        } finally {
            // Once opened, the stream is closed on both success and failure paths.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ex) {
                    LogApi.e(TAG, "getPhotoByPath IOException Exception " + ex.getMessage());
                }
            }
        }

        return bitmap;
    }

    public int getFriendRelation() {
        return this.iFriendRelation;
    }

    public Bitmap getItemBitmap(int type, Context ctx) {
        // A missing item or a missing cache entry gives null.
        String tmpNumber = (String) presMap.get(type);
        if (tmpNumber == null) {
            return null;
        }
        PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
        if (presInfo == null) {
            return null;
        }
        return getPhotoByPath(ctx, presInfo.strIconPath);
    }

    public String getItemString(int type) {
        String buddyPresValue = (String) presMap.get(type);
        if (buddyPresValue != null) {
            return buddyPresValue;
        }
        return null;
    }

    public void setFriendRelation(int friendRelation) {
        this.iFriendRelation = friendRelation;
    }

    public int setPresPhotoToHashMap(Integer key, String value) {
        if (value == null) {
            return 1;
        }
        // Spaces and dashes are removed before getOnlyUri, e.g. "555-0100 22" becomes "555010022";
        // a null value returns 1 and leaves the map unchanged.
        String tmpNumber = value.replaceAll(" ", "");
        tmpNumber = tmpNumber.replaceAll("-", "");
        tmpNumber = SysApi.PhoneUtils.getOnlyUri(tmpNumber);
        presMap.put(key, tmpNumber);
        return 0;
    }

    public int setPresToHashMap(Integer key, String value) {
        // Stores the value as given, including null, and always returns 0.
        presMap.put(key, value);
        return 0;
    }
}
