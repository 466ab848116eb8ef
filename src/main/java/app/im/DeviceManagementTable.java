/*
 * Reads device-management settings from a content provider table and turns the newest row into a
 * DeviceManagementEntry. queryLatestEntry asks for every row sorted by UPDATE_TIME in descending
 * order and maps only the first row through convertCursorToEntry. That method reads columns by
 * position, so it depends on the order of the projection array. Callers get the shared object from
 * getInstance.
 */
package app.im;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.message.provider.MessageProvider;

public class DeviceManagementTable {
  public static DeviceManagementTable instance = null;
  
  public static final Uri contentUri = Uri.withAppendedPath(MessageProvider.BASE_URI, "device_management");
  
  /**
   * Positions here must match the fixed indexes in convertCursorToEntry: _id is 0, UPDATE_TIME is
   * 7 and CAPABILITIES_CACHE_EXPIRATION is 18. Inserting a column before these shifts every read
   * after it. DOMAIN, at index 19, is requested but not copied into the entry.
   */
  public static final String[] projection = new String[] { 
      "_id", "SOURCE_THROTTLE_PUBLISH", "MAX_NUMBER_OF_SUBSCRIPTIONS", "CAPABILITY_INFO_EXPIRY", "NON_RCS_CAPABILITY_INFO_EXPIRY", "POLLING_RATE", "POLLING_RATE_PERIOD", "UPDATE_TIME", "EAB_ENABLED", "GZIP_ENABLED", 
      "PUBLISH_TIMER", "PUBLISH_TIMER_EXTENDED", "AVAILABILITY_CACHE_EXPIRATION", "CAPABILITY_POLL_INTERVAL", "MAX_NUMBER_OF_ENTRIES_INREQUEST_CONTAINED_LIST", "CAPABILITY_DISCOVERY", "PUBLISH_ERROR_RETRY_TIMER", "CAPABILITY_POLL_LIST_SUBSCRIPTION_EXPIRATION", "CAPABILITIES_CACHE_EXPIRATION", "DOMAIN" };
  
  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized DeviceManagementTable getInstance() {
    if (instance == null)
      instance = new DeviceManagementTable(); 
    return instance;
  }
  
  /**
   * The cursor must already sit on a row; this method reads the current row and never moves it.
   */
  public final DeviceManagementEntry convertCursorToEntry(Cursor cursor) {
    if (cursor == null) {
      LogApi.e("DeviceManagementTable", "convertCursorToEntry, cursor is null");
      return null;
    } 
    // UPDATE_TIME is read as a long at index 7; every other setting is read as an int.
    long l = cursor.getLong(0);
    LogApi.e("DeviceManagementTable", "convertCursorToEntry, id: %d", new Object[] { Long.valueOf(l) });
    DeviceManagementEntry deviceManagementEntry = new DeviceManagementEntry(l);
    deviceManagementEntry.setSourceThrottlePublish(cursor.getInt(1));
    deviceManagementEntry.setMaxNumberOfSubscriptions(cursor.getInt(2));
    deviceManagementEntry.setCapabilityInfoExpiry(cursor.getInt(3));
    deviceManagementEntry.setNonRcsCapabilityInfoExpiry(cursor.getInt(4));
    deviceManagementEntry.setPollingRate(cursor.getInt(5));
    deviceManagementEntry.setPollingRatePeriod(cursor.getInt(6));
    deviceManagementEntry.setUpdateTime(cursor.getLong(7));
    deviceManagementEntry.setEabEnabled(cursor.getInt(8));
    deviceManagementEntry.setGzipEnabled(cursor.getInt(9));
    deviceManagementEntry.setPublishTimer(cursor.getInt(10));
    deviceManagementEntry.setPublishTimerExtended(cursor.getInt(11));
    deviceManagementEntry.setAvailabilityCacheExpiration(cursor.getInt(12));
    deviceManagementEntry.setCapabilityPollInterval(cursor.getInt(13));
    deviceManagementEntry.setMaxNumberOfEntriesInRequestContainedList(cursor.getInt(14));
    deviceManagementEntry.setCapabilityDiscovery(cursor.getInt(15));
    deviceManagementEntry.setPublishErrorRetryTimer(cursor.getInt(16));
    deviceManagementEntry.setCapabilityPollListSubscriptionExpiration(cursor.getInt(17));
    deviceManagementEntry.setCapabilitiesCacheExpiration(cursor.getInt(18));
    return deviceManagementEntry;
  }
  
  public DeviceManagementEntry queryLatestEntry(Context context) {
    if (context == null) {
      LogApi.e("DeviceManagementTable", "queryLatestEntry, context is null");
      return null;
    } 
    ContentResolver contentResolver = context.getContentResolver();
    DeviceManagementEntry deviceManagementEntry = null;
    Cursor cursor = null;
    try {
      // No selection is given, so all rows come back, newest UPDATE_TIME first.
      cursor = contentResolver.query(contentUri, projection, null, null, "UPDATE_TIME desc");
      if (cursor != null) {
        LogApi.d("DeviceManagementTable", "queryLatestEntry, found %d records", new Object[] { Integer.valueOf(cursor.getCount()) });
        // An empty result leaves the entry null, so callers get null both when there are no rows
        // and on failure.
        if (cursor.moveToFirst())
          deviceManagementEntry = convertCursorToEntry(cursor); 
      } else {
        LogApi.d("DeviceManagementTable", "queryLatestEntry, no record found");
      } 
    } catch (Exception exception) {
      // Any exception from the query or the conversion is logged and turns into a null result, not
      // a throw.
      LogApi.e("DeviceManagementTable", "queryLatestEntry, exception: %s", new Object[] { exception.getMessage() });
    } finally {
      // Runs on every path, including after an exception, so the cursor is closed once it has been
      // opened.
      if (cursor != null)
        cursor.close(); 
    } 
    return deviceManagementEntry;
  }
}
