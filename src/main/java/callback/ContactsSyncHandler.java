/*
 * Keeps the RCS capability provider table in step with capability data from two sources. The
 * constructor registers a ContentObserver on ContactConsts.Capability.CONTENT_URI. That observer
 * is built with this handler, so onChange runs on the handler's looper, takes the static lock and
 * copies the changed row through syncFromSdkDatabase. A Phone passed to sendPhoneMessage travels
 * as message 1 to handleMessage, which writes it with syncCapability and posts event 1502 to the
 * callback when that returns true. Both sync methods catch every exception and only log it.
 */
package callback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.contact.ContactConsts;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.system.SysApi;

import rcs.capability.CapabilityRecord;
import rcs.capability.RcsCapabilityUtil;

import elrodex.ElroDexImpl;

import app.common.RcsLog;

public class ContactsSyncHandler extends Handler
{
    /**
     * Static, so a single monitor is shared by every instance; onChange holds it for the whole
     * sync, so change notifications from all handlers are processed one at a time.
     */
    public static final Object lock = new Object();

    public Context context;

    public ElroDexImpl callback = null;

    public ProviderObserver observer;

    /**
     * With notifyForDescendants true, changes to child URIs also arrive, and syncFromSdkDatabase
     * relies on this to read the number from the last path segment. With a null context nothing is
     * registered and both sync methods return early.
     */
    public ContactsSyncHandler(Looper looper, Context context)
    {
        super(looper);
        this.observer = new ProviderObserver();
        this.context = context;
        if (context != null)
        {
            context.getContentResolver().registerContentObserver(ContactConsts.Capability.CONTENT_URI, true, observer);
        }
    }

    public static Object getLock() 
    {
        return lock;
    }

    public static void dispatchUri(ContactsSyncHandler handler, Uri uri)
    {
        handler.syncFromSdkDatabase(uri);
    }

    public class ProviderObserver extends ContentObserver 
    {
        public ProviderObserver()
        {
            // Passing the outer handler makes onChange be dispatched on that handler's looper
            // rather than on the thread that delivered the notification.
            super(ContactsSyncHandler.this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) 
        {
            synchronized (getLock())
            {
                dispatchUri(ContactsSyncHandler.this, uri);
            }
        }
    }

    /**
     * Queues the Phone as message 1 under the key "phone", so the database write happens later on
     * the handler's looper, not on the caller's thread.
     */
    public void sendPhoneMessage(Phone phone)
    {
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("phone", phone);
        msg.setData(bundle);
        super.sendMessage(msg);
    }

    /**
     * Returns true only when a new row is inserted. An existing row is merged and updated, but the
     * method returns false whatever the update count, so handleMessage posts its refresh event
     * only for numbers not yet stored.
     */
    public final boolean syncCapability(Capability cap, String phoneNumber, boolean isRcsContact)
    {
        if ((context == null) || (cap == null) || (phoneNumber == null) || (phoneNumber.isEmpty()))
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "enter function [syncDataByBroadcast], input param is error");
            return false;
        }
        // The table is keyed by this normalized form. It is used both as the query key and as the
        // stored key of a new row, while the raw number is passed to the record as well.
        String matchPhoneNumber = SysApi.PhoneUtils.getOnlyUri(phoneNumber);
        if (matchPhoneNumber == null)
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "enter function [syncDataByBroadcast], matchPhoneNumber is null");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
            null, "only_number = ?", new String[] { matchPhoneNumber }, null))
        {
            if (cursor == null)
            {
                return false;
            }
            if (cursor.getCount() > 0)
            {
                // Only the first matching row is read, but the update's where clause still applies
                // to every row with this key.
                cursor.moveToFirst();
                CapabilityRecord record = new CapabilityRecord(cursor);
                record.updateFromCapability(cap);
                int line = resolver.update(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
                    record.toContentValues(), "only_number = ?", new String[] {matchPhoneNumber});
                if (line <= 0)
                {
                    RcsLog.logError("SDKContactsProviderSyncHandler", "enter function [syncDataByBroadcast], update the record to local database failed");
                }
                return false;
            }
            else 
            {
                CapabilityRecord record = new CapabilityRecord(cap, matchPhoneNumber, phoneNumber, isRcsContact);
                Uri inserted = resolver.insert(Uri.parse("content://com.android.contacts.rcs/rcs_capability"),
                    record.toContentValues());
                if (inserted == null)
                {
                    RcsLog.logError("SDKContactsProviderSyncHandler", "enter function [syncDataByBroadcast], insert the record to local database failed");
                    return false;
                }
                RcsLog.logDebug("SDKContactsProviderSyncHandler", "enter function [syncDataByBroadcast], insert the record to our local database");
                return true;
            }
        }
        catch (SQLiteException | IllegalArgumentException | SecurityException ex)
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "insert or update record to local database error.");
	    return false;
        }
        catch (Exception e)
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "syncDataByBroadcast: error");
	    return false;
        }
    }

    /**
     * The last path segment of the changed URI is taken as the only_number key. The matching row
     * is read from ContactConsts.Capability.CONTENT_URI, and its first row is handed to
     * RcsCapabilityUtil with the same key. No matching row or a null cursor writes nothing.
     */
    public final void syncFromSdkDatabase(Uri uri)
    {
        if ((context == null) || (uri == null))
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "syncDataByListenSdkDatabase, mContext or uri is null");
            return;
        }

        String onlyNumber = uri.getLastPathSegment();

	RcsLog.logDebug("SDKContactsProviderSyncHandler", "enter function [syncDataByListenSdkDatabase], uri is [xxxxxx]");

        if ((onlyNumber == null) || (onlyNumber.isEmpty()))
        {
            RcsLog.logError("SDKContactsProviderSyncHandler",
                "onlyNumber from the uri is null in funtion [syncDataByListenSdkDatabase]");
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        try (Cursor cursor = resolver.query(ContactConsts.Capability.CONTENT_URI, null, 
                "only_number = ?", new String[] {onlyNumber}, null))
        {
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                CapabilityRecord record = new CapabilityRecord(cursor);
                RcsCapabilityUtil.insertOrUpdateLocalDatabase(context, record, onlyNumber);
            }
        }
        catch (SQLiteException | IllegalArgumentException | SecurityException ex)
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "insert or update local database error.");
        }
        catch (Exception e)
        {
            RcsLog.logError("SDKContactsProviderSyncHandler", "syncDataByListenSdkDatabase: error");
        }
    }

    public void setCallback(ElroDexImpl callback)
    {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }

        RcsLog.logDebug("SDKContactsProviderSyncHandler", "provider sync handler msg:" + msg.what);

        super.handleMessage(msg);

        switch (msg.what)
        {
            case 1:
                Bundle bundle = msg.getData();
                if (bundle == null)
                {
                    return;
                }
                Phone phone = null;
                Object obj = bundle.getSerializable("phone");
                // The type check keeps a value of another type under "phone" from throwing
                // ClassCastException. A null number or capability is rejected inside
                // syncCapability.
                if (obj instanceof Phone)
                {
                    phone = (Phone) bundle.getSerializable("phone");
                }
                if (phone == null)
                {
                    return;
                }
                if (syncCapability(phone.getCapability(), phone.getNumber(), phone.isRcsUser()))
                {
                    // 能力完成刷新通知
                    if (callback != null)
                    {
                        // Reached only when syncCapability reports an insert, and only after
                        // setCallback has supplied a target.
                        callback.postEvent(1502, null);
                    }
                }
                break;
            default:break;
        }
    }
}
