/*
 * Static capability helpers that share mutable global state: three enable flags and a local
 * Capabilities object set by initCapability, plus an image-sharing flag set by
 * setImageSharingMode. sendCapabilityQuery packs a phone number and a Capabilities object into one
 * Bundle and posts it as seven events. insertOrUpdateLocalDatabase keeps the rcs_capability row
 * for a number current by querying it and then inserting, updating or leaving it as is.
 * setImageSharingMode must run before initCapability for its value to reach localCapabilities,
 * since the flag is copied only when that object is built.
 */
package rcs.capability;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;

import elrodex.ElroDexImpl;

import app.common.RcsLog;

public class RcsCapabilityUtil
{
    private static final String TAG = "RcsCapabilityUtil";

    /**
     * Stays null until initCapability runs with option query disabled.
     */
    public static Capabilities localCapabilities = null;

    public static boolean optionQueryEnabled = true;

    public static boolean remoteCapabilityEnabled = false;

    public static boolean localCapabilityEnabled = false;

    /**
     * Read by initCapability when it builds localCapabilities; changing it afterwards does not
     * alter an object already built.
     */
    public static boolean imageSharingEnabled = false;

    public static Capabilities getLocalCapabilities()
    {
        return localCapabilities;
    }

    public static boolean isImageSharingEnabled()
    {
        return imageSharingEnabled;
    }

    /**
     * The same Bundle instance goes to all seven postEvent calls, so each event carries the same
     * phone number and capabilities. A null serviceProxy posts nothing, though the bundle is still
     * built.
     */
    public static void sendCapabilityQuery(String phoneNumber, Capabilities capabilities, ElroDexImpl serviceProxy)
    {
        /* Build message bundle and post it */
        Bundle capabilityBundle = new Bundle();
        capabilityBundle.putString("phonenumber", phoneNumber);

        Capabilities tmp;
        // A null argument is replaced by a new Capabilities, so the bundle always carries a
        // parcelable under capabilitiesclass.
        if (capabilities == null)
        {
            tmp = new Capabilities();
        }
        else
        {
            tmp = capabilities;
        }

        capabilityBundle.putParcelable("capabilitiesclass", tmp);

        if (serviceProxy != null)
        {
            serviceProxy.postEvent(1501, capabilityBundle);
            serviceProxy.postEvent(1503, capabilityBundle);
            serviceProxy.postEvent(1504, capabilityBundle);
            serviceProxy.postEvent(1505, capabilityBundle);
            serviceProxy.postEvent(1506, capabilityBundle);
            serviceProxy.postEvent(1507, capabilityBundle);
            serviceProxy.postEvent(1508, capabilityBundle);
        }
    }

    public static void sendLocalCapabilityQuery(String phoneNumber, ElroDexImpl serviceProxy)
    {
        // localCapabilities is null unless initCapability ran with option query off, in which case
        // sendCapabilityQuery substitutes an empty Capabilities.
        sendCapabilityQuery(phoneNumber, localCapabilities, serviceProxy);
    }

    /**
     * Stores all three flags on every call but rebuilds localCapabilities only when option query
     * is off. With it on, any localCapabilities from an earlier call stays as it was.
     */
    public static void initCapability(boolean isOptionQueryEnabled, boolean isRemoteCapabilityEnabled, boolean isLocalCapabilityEnabled)
    {
        optionQueryEnabled = isOptionQueryEnabled;
        remoteCapabilityEnabled = isRemoteCapabilityEnabled;
        localCapabilityEnabled = isLocalCapabilityEnabled;

        RcsLog.logDebug(TAG, "initCapability, isOptionQueryEnabled: " + isOptionQueryEnabled);

        if (!isOptionQueryEnabled)
        {
            localCapabilities = new Capabilities();

            localCapabilities.setFileTransfer(true);

            localCapabilities.setIM(true);
            localCapabilities.setVoiceCall(false);
            localCapabilities.setCSCall(false);
            localCapabilities.setWithPresence(false);

            // Copies the current image-sharing flag; for example, an earlier
            // setImageSharingMode(2) gives true here.
            localCapabilities.setImageSharing(imageSharingEnabled);
            localCapabilities.setLocationSharing(true);
            localCapabilities.setMultimediaTechnology(false);
            localCapabilities.setNAB(false);
            localCapabilities.setVoIP(false);
            localCapabilities.setSMS(false);
            localCapabilities.setSocailPresence(false);
            localCapabilities.setVideoCall(false);
            localCapabilities.setVideoSharing(false);
            localCapabilities.setIsSupFTViaHTTP(false);
            localCapabilities.setIsSuptPreCall(false);
            localCapabilities.setIsSuptShMap(false);
            localCapabilities.setIsSuptShSketch(false);
            localCapabilities.setIsSuptPostCall(false);
            localCapabilities.setIsOnLine(true);

        }
    }

    /**
     * Looks up rows whose only_number equals onlyNumber. No row means an insert, a first row equal
     * by isSameAs means nothing is written, and otherwise the same selection is updated. The
     * selection uses the onlyNumber argument while the written values carry record.onlyNumber, and
     * the method does not compare the two. Errors are only logged, so the caller gets no result.
     */
    public static void insertOrUpdateLocalDatabase(Context context, CapabilityRecord record, String onlyNumber)
    {
        // An empty string is rejected like null through TextUtils.isEmpty.
        if ((context == null) || (record == null) || (TextUtils.isEmpty(onlyNumber)))
        {
            RcsLog.logError(TAG, "context, capRecord or only_number is null");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
        {
            return;
        }

        // try-with-resources closes the cursor on every path, including the early return inside.
        try (Cursor cursor = contentResolver.query(Uri.parse("content://com.android.contacts.rcs/rcs_capability"), null, "only_number = ?", new String[]{onlyNumber}, null))
        {
            if (null == cursor)
            {
                RcsLog.logError(TAG, "enter function [insertOrUpdateLocalDatabase], query error");
                return;
            }

            if (cursor.getCount() <= 0)
            {
                try
                {
                    contentResolver.insert(Uri.parse("content://com.android.contacts.rcs/rcs_capability"), record.toContentValues());
                    RcsLog.logInfoIfEnabled(TAG, "insert the record to our local database");
                }
                catch (SQLiteException e)
                {
                    RcsLog.logError(TAG, "occur error when inserting the record");
                }
            }
            else
            {
                // Only the first matching row is compared, but the update below rewrites every row
                // matching the selection.
                cursor.moveToFirst();
                CapabilityRecord oldData = new CapabilityRecord(cursor);
                if (record.isSameAs(oldData))
                {
                    RcsLog.logInfoIfEnabled(TAG, "the record is the same, not need to be updated");
                }
                else
                {
                    try
                    {
                        int updateResult;

                        updateResult = contentResolver.update(Uri.parse("content://com.android.contacts.rcs/rcs_capability"), record.toContentValues(), "only_number = ?", new String[]{onlyNumber});

                        // A count of 0 or less is logged and not retried.
                        if (updateResult <= 0)
                        {
                            RcsLog.logError(TAG, "update the record to local database failed");
                        }
                    }
                    catch (SQLiteException e)
                    {
                        RcsLog.logError(TAG, "occur error when updating the record");
                    }
                }
            }
        }
        catch (SQLException | IllegalArgumentException | SecurityException e)
        {
            // Catches query-level failures, including any SQLiteException thrown outside the inner
            // blocks, since it extends SQLException; other exceptions fall to the generic catch
            // below.
            RcsLog.logError(TAG, "insert or update local database error");
        }
        catch (Exception e)
        {
            RcsLog.logError(TAG, "insertOrUpdateLocalDatabase: error");
        }
    }

    public static boolean isOptionQueryEnabled()
    {
        return optionQueryEnabled;
    }

    public static boolean isLocalCapabilityEnabled()
    {
        return localCapabilityEnabled;
    }

    public static boolean isCapabilityEnabled()
    {
        // True if either remote or local capability is enabled; the option-query flag plays no
        // part.
        return remoteCapabilityEnabled || localCapabilityEnabled;
    }

    public static boolean isRemoteCapabilityEnabled()
    {
        return remoteCapabilityEnabled;
    }

    /**
     * Any other mode, for example 1, turns image sharing off.
     */
    public static void setImageSharingMode(int mode)
    {
        // image sharing is enabled for mode 0 or mode 2
        imageSharingEnabled = (mode == 0) || (mode == 2);
    }
}
