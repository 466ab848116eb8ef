/*
 * Holds the local user's own presence and forwards edits of the user's published info to the
 * CapabilityApi instance fetched from the given Context on each call. Text items go through
 * uploadMyInfo and the icon through uploadMyIcon, and a removal is an update with an empty string.
 * A status change is mapped from a Presence status constant to a digit string and sent as item
 * type 4.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.hihonor.rcs.log.LogApi;

public class MyInfo {
    /**
     * Result codes for item updates; updateStatus itself returns 1 (UPDATE_ITEM_FAIL_UNKNOWN) for
     * an unknown status type, and every other result comes from CapabilityApi.
     */
    public static final int UPDATE_ITEM_FAIL_PHOTO_OVER_MAX = 3;

    public static final int UPDATE_ITEM_FAIL_UNKNOWN = 1;

    public static final int UPDATE_ITEM_FAIL_VALUE_LENGTH_OVER_MAX = 2;

    public static final int UPDATE_ITEM_SUCCESS = 0;

    public static final String TAG = "Contact_MyInfo";

    private Presence myPresence;

    public MyInfo() {
    }

    public Presence getMyPresence() {
        return this.myPresence;
    }

    public Bitmap getPhoto(Context ctx) {
        return CapabilityApi.getInstance(ctx).getMyIcon();
    }

    /**
     * Removal is an updateItem with an empty value, so it returns whatever uploadMyInfo returns
     * for that.
     */
    public int removeItem(Context ctx, long itemType) {
        return updateItem(ctx, itemType, "");
    }

    public void setMyPresence(Presence pres) {
        this.myPresence = pres;
    }

    public int updateItem(Context ctx, long itemType, String value) {
        return CapabilityApi.getInstance(ctx).uploadMyInfo(itemType, value);
    }

    public int updateStatus(Context ctx, int statusType) {
        LogApi.i(TAG, "updateStatus statusType : " + statusType);
        String tmpValue = null;
        // Each status constant maps to the digit of its own value, e.g. EN_STATUS_TYPE_MEETING (5)
        // becomes "5"; any other int leaves tmpValue null.
        switch (statusType) {
            case Presence.EN_STATUS_TYPE_ONLINE -> 
                tmpValue = "0";
            case Presence.EN_STATUS_TYPE_BUSY -> 
                tmpValue = "1";
            case Presence.EN_STATUS_TYPE_AWAY -> 
                tmpValue = "2";
            case Presence.EN_STATUS_TYPE_CALLING -> 
                tmpValue = "3";
            case Presence.EN_STATUS_TYPE_OFFLINE -> 
                tmpValue = "4";
            case Presence.EN_STATUS_TYPE_MEETING -> 
                tmpValue = "5";
            default -> {
            }
        }
        if (tmpValue == null) {
            LogApi.e(TAG, "updateStatus statusType is invalid, statusType : " + statusType);
            return 1;
        }
        // 4L equals Presence.TYPE_STATUS, so the digit is uploaded as the status item.
        return updateItem(ctx, 4L, tmpValue);
    }

    /**
     * itemType is ignored here; any Bitmap update uploads the icon.
     */
    public int updateItem(Context ctx, long itemType, Bitmap value) {
        return CapabilityApi.getInstance(ctx).uploadMyIcon(value);
    }
}
