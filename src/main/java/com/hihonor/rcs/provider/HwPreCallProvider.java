/*
 * Serves a single content URI, authority com.android.contacts.rcs-call with path rcs_pre_call,
 * backed by the rcs_pre_call_cache table. Delete, insert, update and query each match the URI
 * against the shared UriMatcher and refuse anything but code 1. The database helper is
 * process-wide: it is created lazily under dbLock in device-protected storage, or supplied by
 * PreCallDbHelper.find. Each successful insert notifies observers, then queues a pool task that
 * deletes stale rows by age and origin.
 */
package com.hihonor.rcs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import database.PreCallDbHelper;

import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

public class HwPreCallProvider extends ContentProvider {
  /**
   * Keeps 4 core threads and allows up to 8. The LinkedBlockingQueue is unbounded, so it never
   * fills and the pool never grows past the core threads. Threads above the core count would
   * expire after 10 idle seconds.
   */
  public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 8, 10,
      TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  public static final Object dbLock = new Object();
  public static PreCallDbHelper sharedDbHelper;
  /**
   * Maps each column to itself. Once set on the query builder, a requested column missing from
   * this map makes the query throw IllegalArgumentException, which query() catches and turns into
   * a null cursor.
   */
  public static final HashMap<String, String> columnProjection;

  static {
    uriMatcher.addURI("com.android.contacts.rcs-call", "rcs_pre_call"
            , 1);
    columnProjection = new HashMap<>();
    columnProjection.put("_id", "_id");
    columnProjection.put("addressTitle", "addressTitle");
    columnProjection.put("composer_id", "composer_id");
    columnProjection.put("from_where", "from_where");
    columnProjection.put("is_primary", "is_primary");
    columnProjection.put("latitude", "latitude");
    columnProjection.put("location_switch_state", "location_switch_state");
    columnProjection.put("longitude", "longitude");
    columnProjection.put("number", "number");
    columnProjection.put("picture", "picture");
    columnProjection.put("picture_received_time", "picture_received_time");
    columnProjection.put("picture_url", "picture_url");
    columnProjection.put("subject", "subject");
    columnProjection.put("subtitle", "subtitle");
    columnProjection.put("time", "time");
  }

  public PreCallDbHelper dbHelper = null;
  public Context appContext;

  /**
   * 获取 预拨号内容的 dbHelper 帮助类。
   *
   * @param context 上下文
   * @return 帮助类
   */
  public static PreCallDbHelper getDbHelper(Context context) {
    // Locking makes concurrent first callers share one helper instead of each creating their own.
    // A null context returns whatever helper exists, which may still be null.
    synchronized (dbLock) {
      if (context == null) {
        return sharedDbHelper;
      }
      if (sharedDbHelper == null) {
        // Device-protected storage lets the database be opened before the user unlocks the device.
        Context storageContext = context.createDeviceProtectedStorageContext();
        sharedDbHelper = new PreCallDbHelper(storageContext);
      }
      return sharedDbHelper;
    }
  }

  @Override
  public boolean onCreate() {
    RcsLog.logInfoIfEnabled("HwPreCallProvider", "HwPreCallProvider onCreate start");
    appContext = getContext();
    // The argument to orElse is evaluated before the call, so getDbHelper runs and creates the
    // shared helper even when find returns a value.
    dbHelper = PreCallDbHelper.find(appContext).orElse(getDbHelper(appContext));
    return true;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int num = 0;
    int matchedUri = uriMatcher.match(uri);
    switch (matchedUri) {
      case 1:
        // A null selection removes every row in the table.
        num = db.delete("rcs_pre_call_cache", selection, selectionArgs);
        break;
      default:
        RcsLog.logError("HwPreCallProvider", "Unknown URI : " + uri);
        return 0;
    }
    if (getContext() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return num;
  }

  @Override
  @Nullable
  public String getType(Uri uri) {
    // No MIME type is reported for any URI.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    RcsLog.logDebug("HwPreCallProvider", "insert start");
    Uri retUri = null;
    int matchedUri = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    long id = 0;
    if (matchedUri != 1) {
      return retUri;
    }
    id = db.insert("rcs_pre_call_cache", null, values);
    // db.insert returns -1 on failure. Observers are notified and cleanup is queued only for a
    // positive row id while a context exists. For example, new row 5 yields a URI ending in
    // rcs_pre_call/5.
    if ((id > 0) && (getContext() != null)) {
      getContext().getContentResolver().notifyChange(uri, null);
      retUri = Uri.withAppendedPath(uri, String.valueOf(id));
      RcsLog.logDebug("HwPreCallProvider", "insert success");
      scheduleCleanup(db);
    }
    return retUri;
  }

  public final void scheduleCleanup(SQLiteDatabase db) {
    executor.execute(new DeleteUselessDataTask(db));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    if (uri == null) {
      return null;
    }
    Cursor cursor = null;
    int matchedUri = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // The optional "groupby" URI parameter becomes the GROUP BY clause. When it is absent, null
    // means no grouping.
    String groupBy = SafeInterfaceUtils.getUriQueryParameter(uri, "groupby", null);

    switch (matchedUri) {
      case 1:
        qb.setTables("rcs_pre_call_cache");
        qb.setProjectionMap(columnProjection);
        break;
      default:
        RcsLog.logError("HwPreCallProvider", "Unknown URI : " + uri);
        return null;
    }
    try {
      // Every exception is logged and swallowed, so callers see a null cursor instead of an error.
      cursor = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    } catch (SQLException | IllegalArgumentException | SecurityException sqlException) {
      RcsLog.logError("HwPreCallProvider", "query occurs exceptions.");
    } catch (Exception e) {
      RcsLog.logError("HwPreCallProvider", "query: error");
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int num;
    int matchedUri = uriMatcher.match(uri);


    switch (matchedUri) {
      case 1:
        num = db.update("rcs_pre_call_cache", values, selection, selectionArgs);
        break;
      default:
        RcsLog.logError("HwPreCallProvider", "Unknown URI : " + uri);
        return 0;
    }
    if (getContext() != null) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return num;
  }

  /**
   * 预拨号默认删除任务。
   */
  public static class DeleteUselessDataTask implements Runnable {
    /**
     * 超过30秒的子任务是可以删除的。
     */
    private static final long PRE_CALL_DELETE_EVENT_TIMEOUT = 30 * 1000;
    /**
     * 超过1h的子任务是可以删除的。
     */
    private static final long PRE_CALL_DELETE_ACTIVITY_TIMEOUT = 60 * 60 * 1000;
    /**
     * The task shares the provider's writable database and uses it from a pool thread.
     */
    public SQLiteDatabase database;

    /**
     * @param database 数据库
     */
    public DeleteUselessDataTask(SQLiteDatabase database) {
      this.database = database;
    }

    @Override
    public void run() {
      //删除无用数据
      long currentTime = System.currentTimeMillis();
      // AND binds tighter than OR, so a row is deleted if any one of four tests holds: older than
      // 1 hour with from_where 0; older than 30 s with from_where 1 and a non-null composer_id;
      // picture received over 1 hour ago; or from_where 1 with composer_id 0. For example, a row
      // with time 45000 ms ago, from_where 1 and composer_id 7 matches the second test.
      StringBuilder whereClause = new StringBuilder().append(currentTime).append("-")
          .append("time").append(">").append(PRE_CALL_DELETE_ACTIVITY_TIMEOUT)
          .append(" and ").append("from_where").append(" =" + 0
              + " or ")
          .append(currentTime).append("-").append("time")
          .append(">").append(PRE_CALL_DELETE_EVENT_TIMEOUT).append(" and ")
          .append("from_where").append("=" + 1
          + " and ").append("composer_id")
          .append(" is not null or ").append(currentTime).append("-").append("picture_received_time")
          .append(">").append(PRE_CALL_DELETE_ACTIVITY_TIMEOUT).append(" or ").append("from_where").append("=" + 1
              + " and ").append("composer_id")
          .append("=" + 0);
      int rowsDeleted = 0;

      // With a null database nothing is deleted, and the log reports 0.
      if (database != null) {
        // Do delete
        rowsDeleted = database.delete("rcs_pre_call_cache",
            whereClause.toString(), null);
      }
      RcsLog.logDebug("HwPreCallProvider",
          "count of deleted useless data : " + rowsDeleted);
    }
  }
}
