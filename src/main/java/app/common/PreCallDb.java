/*
 * Writes pre-call records into the content provider table at CALL_URI, choosing update or insert
 * by first looking up existing rows. savePreCallData maps a ServiceConfig into columns and reuses
 * a row found by picture URL or composer id. savePreCallFile stores a received picture for a
 * number and reuses a row found by URL or number. Both hold the static LOCK across lookup and
 * write, so saves from this process cannot interleave between the query and the write. Query and
 * write failures are logged and swallowed, so callers get no failure signal.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import app.im.FileMessage2;

public class PreCallDb {
    private static final String TAG = "EnrichedCallDb";
    private static final String COLUMN_COMPOSER_ID = "composer_id";
    private static final String COLUMN_PICTURE_URL = "picture_url";
    private static final String COLUMN_FROM_WHERE = "from_where";
    private static final String COLUMN_PICTURE = "picture";
    private static final String COLUMN_PICTURE_RECEIVED_TIME = "picture_received_time";
    public static final Uri CALL_URI = Uri.parse("content://com.android.contacts.rcs-call/rcs_pre_call");
    public static final Object LOCK = new Object();

    /**
     * Copies only non-null ServiceConfig values, so an update leaves other columns untouched. The
     * mapping is not by name: name goes to number, token to subject, serviceId to latitude,
     * version to longitude, path to picture_url, address to addressTitle and label to subtitle.
     */
    public static ContentValues fillValues(ServiceConfig serviceConfig, ContentValues values, int primary, String composerId) {
        if (serviceConfig.getName() != null) {
            values.put("number", serviceConfig.getName());
        }
        if (serviceConfig.getToken() != null) {
            values.put("subject", serviceConfig.getToken());
        }
        if (serviceConfig.getServiceId() != null) {
            values.put("latitude", serviceConfig.getServiceId());
        }
        if (serviceConfig.getVersion() != null) {
            values.put("longitude", serviceConfig.getVersion());
        }
        if (serviceConfig.getPath() != null) {
            values.put("picture_url", serviceConfig.getPath());
        }
        if (serviceConfig.getAddress() != null) {
            values.put("addressTitle", serviceConfig.getAddress());
        }
        if (serviceConfig.getLabel() != null) {
            values.put("subtitle", serviceConfig.getLabel());
        }
        // A negative primary counts as absent and is not written.
        if (primary >= 0) {
            values.put("is_primary", Integer.valueOf(primary));
        }
        if (composerId != null) {
            values.put("composer_id", composerId);
        }
        // from_where is always 1 on this path, and time is the moment of saving, so every save
        // refreshes both.
        values.put(COLUMN_FROM_WHERE, 1);
        values.put("time", Long.valueOf(System.currentTimeMillis()));
        return values;
    }

    public static void savePreCallData(ServiceConfig serviceConfig, int primary, String composerId) {
        if (serviceConfig == null || serviceConfig.getContext() == null || serviceConfig.getContext().getContentResolver() == null) {
            RcsLog.logError(TAG, "preCallSaveData, context is null");
            return;
        }
        synchronized (LOCK) {
            long id = -1;
            ContentValues objectCv = new ContentValues();

            // A row that already holds this picture URL gives its picture and receive time to the
            // values being written, so a downloaded picture carries over to the saved row.
            if (serviceConfig.getPath() != null) {
                try (Cursor c = serviceConfig.getContext().getContentResolver().query(
                        CALL_URI,
                        new String[]{"_id", COLUMN_PICTURE, COLUMN_PICTURE_RECEIVED_TIME},
                        "picture_url=?",
                        new String[]{serviceConfig.getPath()},
                        null
                )) {
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        // Only the first matching row is used.
                        id = c.getLong(0);

                        objectCv.put(COLUMN_PICTURE, c.getString(1));
                        objectCv.put(COLUMN_PICTURE_RECEIVED_TIME, c.getLong(2));
                        objectCv.put(COLUMN_PICTURE_URL, serviceConfig.getPath());
                    }
                } catch (SQLException | IllegalArgumentException | SecurityException e) {
                    RcsLog.logError(TAG, "preCallSaveData getImageUrl an exception.");
                } catch (Exception e) {
                    RcsLog.logError(TAG, "preCallSaveData getImageUrl: error");
                }
            }

            // Runs after the URL lookup, so a row found by composer id replaces the id. The
            // picture columns copied above are then written into that row instead.
            try (Cursor c = serviceConfig.getContext().getContentResolver().query(
                    CALL_URI,
                    new String[]{"_id"},
                    "composer_id=?",
                    new String[]{composerId},
                    null
            )) {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getLong(0);
                }
            } catch (SQLException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "preCallSaveData an exception.");
            } catch (Exception e) {
                RcsLog.logError(TAG, "preCallSaveData: error");
            }
            // objectCv may already hold the copied picture columns; fillValues adds the remaining
            // columns to the same object.
            ContentValues filledValues = fillValues(serviceConfig, objectCv, primary, composerId);
            updateById(serviceConfig.getContext(), id, filledValues);
        }
    }

    public static void updateById(Context context, long id, ContentValues values) {
        // A found row has a positive id; -1 from no match, and also 0, lead to an insert.
        if (id > 0) {
            try {
                context.getContentResolver().update(CALL_URI, values, "_id=?", new String[]{String.valueOf(id)});
            } catch (SQLiteException e) {
                RcsLog.logError(TAG, "update error!");
            } catch (Exception e) {
                RcsLog.logError(TAG, "handleLastId update: error");
            }
        } else {
            try {
                context.getContentResolver().insert(CALL_URI, values);
            } catch (SQLiteException e) {
                RcsLog.logError(TAG, "insert error!");
            } catch (Exception e) {
                RcsLog.logError(TAG, "handleLastId insert: error");
            }
        }
    }

    public static void saveOrUpdate(boolean isUpdate, Context context, long id, ContentValues values) {
        // isUpdate should be true only when id names an existing row; an update with id -1 matches
        // nothing and inserts nothing.
        if (isUpdate) {
            try {
                context.getContentResolver().update(CALL_URI, values, "_id=?", new String[]{String.valueOf(id)});
            } catch (SQLiteException e) {
                RcsLog.logError(TAG, "update error!");
            } catch (Exception e) {
                RcsLog.logError(TAG, "handleIsUpdate insert: error");
            }
        } else {
            try {
                context.getContentResolver().insert(CALL_URI, values);
            } catch (SQLiteException e) {
                RcsLog.logError(TAG, "insert error!");
            } catch (Exception e) {
                RcsLog.logError(TAG, "handleIsUpdate insert: error");
            }
        }
    }

    /**
     * The caller must close the returned cursor. Its columns are _id, then composer_id.
     */
    public static Cursor queryByPictureUrl(Context context, String pictureUrl) {
        return context.getContentResolver().query(
                CALL_URI,
                new String[]{"_id", COLUMN_COMPOSER_ID},
                "picture_url=?",
                new String[]{pictureUrl},
                null
        );
    }

    /**
     * Sorted newest picture first, so moveToFirst gets the row with the latest
     * picture_received_time.
     */
    public static Cursor queryByNumber(Context context, String number) {
        return context.getContentResolver().query(
                CALL_URI,
                new String[]{"_id", COLUMN_COMPOSER_ID},
                "number=?",
                new String[]{number},
                "picture_received_time DESC"
        );
    }

    /**
     * Only these four columns are set, with the receive time set to now.
     */
    public static ContentValues buildPictureValues(String number, String picture, String pictureUrl) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("picture", picture);
        values.put("picture_url", pictureUrl);
        values.put("picture_received_time", System.currentTimeMillis());
        return values;
    }

    public static void savePreCallFile(Context context, FileMessage2 fileMessage) {
        if (context == null || fileMessage == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG, "context or fileMsg or getContentResolver is null");
            return;
        }
        synchronized (LOCK) {
            String number = null;
            if (fileMessage.getPreCallData() != null) {
                number = fileMessage.getPreCallData().getNumber();
            }
            String picture = fileMessage.getFilePath();
            String pictureUrl = fileMessage.getSourceUrl();
            // All three values must be non-empty, or nothing is written.
            if (TextUtils.isEmpty(number) || TextUtils.isEmpty(picture) || TextUtils.isEmpty(pictureUrl)) {
                RcsLog.logError(TAG, "number, fileName or fileUrl is null");
                return;
            }
            long id = -1;
            boolean isExisted = false;
            boolean isUpdate = false;
            try (Cursor c = queryByPictureUrl(context, pictureUrl)) {
                if (c != null && c.getCount() > 0) {
                    isExisted = true;
                    RcsLog.logDebug(TAG, "preCallSaveFile, fileUrl existed");
                    c.moveToFirst();
                    id = c.getLong(0);
                    // A URL match is updated only when its composer_id is non-empty; otherwise a
                    // new row is inserted.
                    isUpdate = !TextUtils.isEmpty(c.getString(1));
                }
            } catch (SQLException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "preCallSaveFile an exception.");
            } catch (Exception e) {
                RcsLog.logError(TAG, "preCallSaveFile: error");
            }
            // The number lookup runs only when no row holds this URL.
            if (!isExisted) {
                try (Cursor c = queryByNumber(context, number)) {
                    if (c != null && c.getCount() > 0) {
                        RcsLog.logDebug(TAG, "preCallSaveFile, number existed");
                        c.moveToFirst();
                        id = c.getLong(0);
                        // This rule is the reverse: a number match is updated only when its
                        // composer_id is empty. For example, a row with composer_id "c1" gives
                        // isUpdate false, so a new row is inserted and the composer's row is left
                        // alone.
                        isUpdate = TextUtils.isEmpty(c.getString(1));
                    }
                } catch (SQLException | IllegalArgumentException | SecurityException e) {
                    RcsLog.logError(TAG, "preCallSaveFile isExisted an exception.");
                } catch (Exception e) {
                    RcsLog.logError(TAG, "preCallSaveFile isExisted: error");
                }

            }
            ContentValues cv = buildPictureValues(number, picture, pictureUrl);
            saveOrUpdate(isUpdate, context, id, cv);
        }
    }
}
