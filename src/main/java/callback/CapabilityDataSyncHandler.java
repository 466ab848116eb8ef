/*
 * Keeps a local capability table at a fixed content URI in step with the records held by the SDK
 * capability provider, running on whatever looper the handler is built with. Message 1 runs a full
 * sync. SDK records are loaded into a map keyed by each record's only-number and each one is
 * inserted or updated locally. Local numbers the SDK no longer has are then deleted. Message 2
 * deletes every local row whose iRCSType is not 255.
 */
package callback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.rcs.contact.ContactConsts;

import rcs.capability.CapabilityRecord;
import rcs.capability.RcsCapabilityUtil;

import app.common.RcsLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CapabilityDataSyncHandler used for capability data synchronization in our local database.
 */
public class CapabilityDataSyncHandler extends Handler {
    private static final String TAG = "SDKCapabilityDataSyncAfterPowerOnHandler";

    /**
     * Used for every content resolver call. Each path except deleteStaleRecords checks it for null
     * and returns without doing any work when it is null.
     */
    public Context context;

    public CapabilityDataSyncHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }


    /**
     * Keeps only rows whose iRCSType equals 255 and removes all others. Any failure, including a
     * SecurityException from the provider, is logged and swallowed, so the caller still logs
     * completion.
     */
    public final void clearDataAfterPlmnChange() {
        if (context == null) {
            RcsLog.logError(TAG, "deleteDataAfterPlmnChanged, mContext is null");
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        try {
            int delCount = resolver.delete(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
                    "iRCSType != ?",
                    new String[]{String.valueOf(255)});
            RcsLog.logDebug(TAG, "deleteDataAfterPlmnChanged, delCount=" + delCount);
        } catch (SQLiteException e) {
            RcsLog.logError(TAG, "deleteDataAfterPlmnChanged error");
        } catch (IllegalArgumentException e) {
            RcsLog.logError(TAG, "IllegalArgumentException occured in deleteDataAfterPlmnChanged.");
        } catch (SecurityException e) {
            RcsLog.logError(TAG, "deleteDataAfterPlmnChanged occur security error ");
        } catch (Exception e) {
            RcsLog.logError(TAG, "deleteDataAfterPlmnChanged: error");
        }
    }

    /**
     * Deletes each remaining number by its only_number value, and a zero count is logged without
     * the number. Exceptions from delete are not caught here; they pass out of syncCapabilityData
     * to its caller.
     */
    public final void deleteStaleRecords(HashMap<String, CapabilityRecord> capLocalRecordsMap,
            ContentResolver resolver) {
        Iterator<Map.Entry<String, CapabilityRecord>> iterator =
                capLocalRecordsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CapabilityRecord> entry = iterator.next();
            String phone = entry.getKey();
            int delCount = resolver.delete(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
                    "only_number = ?",
                    new String[]{phone});
            if (delCount <= 0) {
                RcsLog.logError(TAG, "enter function [syncDataAfterPowerOn], "
                        + "del record [xxxxxx] failed");
            }
        }
    }

    /**
     * Reads every row at the URI into the map keyed by getOnlyNumber, so a repeated number keeps
     * the last row read. For an empty cursor isAfterLast is already true and the loop is skipped.
     * On an error the map keeps whatever rows were read before it.
     */
    public final void loadRecords(Uri uri, HashMap<String, CapabilityRecord> recordsMap) {
        if (context == null) {
            RcsLog.logError(TAG, "getRecordsFromUri, mContext is null");
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CapabilityRecord capRecord = new CapabilityRecord(cursor);
                    recordsMap.put(capRecord.getOnlyNumber(), capRecord);
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "getRecordsFromUri error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "getRecordsFromUri: error");
        }
    }

    public final void syncCapabilityData() {
        if (context == null) {
            RcsLog.logError(TAG, "syncDataAfterPowerOn, mContext is null");
            return;
        }
        HashMap<String, CapabilityRecord> capSDKRecordsMap = new HashMap<>();
        loadRecords(ContactConsts.Capability.CONTENT_URI, capSDKRecordsMap);
        // An empty SDK map, whether from no rows or a failed query, ends the sync before the local
        // table is read, so nothing is deleted in that case.
        if (capSDKRecordsMap.size() <= 0) {
            RcsLog.logError(TAG, "enter function [syncDataAfterPowerOn], "
                    + "get records from SDK database error, return");
            return;
        }

        HashMap<String, CapabilityRecord> capLocalRecordsMap = new HashMap<>();
        loadRecords(Uri.parse("content://com.android.contacts.rcs/rcs_capability"), capLocalRecordsMap);

        RcsLog.logDebug(TAG, "enter function [syncDataAfterPowerOn], capSDKRecordsMap size is ["
                + capSDKRecordsMap.size() + "], capLocalRecordsMap size is ["
                + capLocalRecordsMap.size() + "]");

        Iterator<Map.Entry<String, CapabilityRecord>> iterator =
                capSDKRecordsMap.entrySet().iterator();
        ContentResolver resolver = context.getContentResolver();

        // After this loop capLocalRecordsMap holds only numbers that are local but absent from the
        // SDK. Example: the SDK has A and B and the local table has B and C. B is removed from the
        // map, A and B are written locally, and C is left to be deleted.
        while (iterator.hasNext()) {
            Map.Entry<String, CapabilityRecord> entry = iterator.next();
            String phone = entry.getKey();
            CapabilityRecord record = entry.getValue();
            try (Cursor cursor = resolver.query(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
                    null, "only_number = ?",
                    new String[]{phone}, null, null)) {
                // Only a non-null cursor is required and its row count is not read, so the map
                // lookup alone decides whether the number leaves the stale set.
                if (cursor != null && capLocalRecordsMap.containsKey(phone)) {
                    capLocalRecordsMap.remove(phone);
                }
            } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "syncDataAfterPowerOn error");
            } catch (Exception e) {
                RcsLog.logError(TAG, "syncDataAfterPowerOn occur error.");
            }
            // Runs even when the query above failed, so every SDK record is still written locally.
            RcsCapabilityUtil.insertOrUpdateLocalDatabase(context, record, phone);
        }

        if (capLocalRecordsMap.size() > 0) {
            RcsLog.logDebug(TAG, "enter function [syncDataAfterPowerOn], ["
                    + capLocalRecordsMap.size() + "] records will be deleted in our local database");
            deleteStaleRecords(capLocalRecordsMap, resolver);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Case 2 clears and case 1 syncs, and unknown ids are ignored. The completion logs run
        // even when the work returned early or failed.
        switch (msg.what) {
            case 2:
                clearDataAfterPlmnChange();
                RcsLog.logDebug(TAG, "enter function [deleteDataAfterPlmnChanged]"
                        + " to delete the data finished");
                break;
            case 1:
                syncCapabilityData();
                RcsLog.logDebug(TAG,
                        "enter function [SDKCapabilityDataSyncAfterPowerOnHandler] "
                                + "to sync the data finished");
                break;
            default:
                break;
        }
    }
}
