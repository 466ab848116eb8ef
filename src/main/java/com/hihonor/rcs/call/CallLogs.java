/*
 * Reads, groups, inserts, updates and deletes call log rows kept in a primary call log provider,
 * plus a RichCalllogData table that holds the video type of a call. The primary provider is either
 * the platform CallLog.Calls provider or CallLogConsts.Calls. The constructor and setCallLogUri
 * store that choice in the static CALLLOG_CONTENT_URI, which every method that reads it shares.
 * createInstance must run before getInstance returns a non-null object. Read paths load the rich
 * table into a map from calls_id to type, let it override each row's stored type, and then either
 * group rows into CallLogUISummary objects or emit one CallLog per row. The insertCallLogRecord
 * methods store a video call under its voice type and write the full video type to the rich table,
 * linked by the new row's id.
 */
package com.hihonor.rcs.call;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.call.provider.CallLogConsts;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * It manages call logs database for RCS application.
 */
public final class CallLogs {

    /**
     * Upper bound of the call types that insertCustomCallLog refuses: it rejects every type from
     * CALLLOG_TYPE_ALL (0) through this value inclusive.
     */
    private static final int CALLLOG_TYPE_LIMIT = 32;

    public static final String TAG = "V2OIP";

    /**
     * Singleton set only by createInstance; it stays null until then, so getInstance can return
     * null.
     */
    private static CallLogs instance;

    /**
     * Context whose ContentResolver carries every query, insert, update and delete in this class.
     */
    private Context ctx;

    /**
     * Voice types are 1 to 3 and the matching video types are 4 to 6, so each video type is its
     * voice type plus 3. isSameAction and the insertCallLogRecord methods both rely on that
     * offset.
     */
    public static final int CALLLOG_TYPE_VOICE_INCOMING = 1;

    public static final int CALLLOG_TYPE_VOICE_OUTGONG = 2;

    public static final int CALLLOG_TYPE_VOICE_MISSING = 3;

    public static final int CALLLOG_TYPE_VIDEO_INCOMING = 4;

    public static final int CALLLOG_TYPE_VIDEO_OUTGONG = 5;

    public static final int CALLLOG_TYPE_VIDEO_MISSING = 6;

    /**
     * Orders summaries newest first by getLastTimeCalled_Long. For 2000 against 1000 it returns
     * -1, so the 2000 entry sorts ahead; equal times return 0.
     */
    private static Comparator sComparator = new Comparator<CallLogUISummary>() {
        @Override
        public int compare(CallLogUISummary o1, CallLogUISummary o2) {
            if (o1 == null || o2 == null) {
                LogApi.e(TAG, "Call CallLogs param is null ");
                return -1;
            } else {
                Long compare1 = o1.getLastTimeCalled_Long();
                Long compare2 = o2.getLastTimeCalled_Long();
                if (compare1.compareTo(compare2) > 0)
                    return -1;
                else if (compare1.compareTo(compare2) == 0)
                    return 0;
                else
                    return 1;
            }
        }
    };

    /**
     * Selectors for getCallLogIdListByType: 0 picks every primary id, 2 picks the ids that have a
     * rich record, and 1 picks the primary ids that have none.
     */
    private static final int CALLLOG_TYPE_VIDEO = 2;

    private static final int CALLLOG_TYPE_AUDIO = 1;

    private static final int CALLLOG_TYPE_ALL = 0;

    /**
     * URI of the primary store, shared by all instances. It is null until initCallLogUri or
     * setCallLogUri assigns it, and each later call of either replaces it.
     */
    private static Uri CALLLOG_CONTENT_URI = null;

    /**
     * Selectors for deleteCalllogByNumberAndType. That method maps each one to a voice type for
     * the primary store and to the matching video type for the rich table.
     */
    private static final int CALLLOG_TYPE_DELETE_INCOMING = 1;

    private static final int CALLLOG_TYPE_DELETE_OUTGOING = 2;

    private static final int CALLLOG_TYPE_DELETE_MISSED = 3;

    /**
     * Builds a map from each primary row's _id to its stored type, reading only those two columns.
     * A null cursor gives an empty map. An exception during the read is logged, and the map keeps
     * the rows read before it.
     */
    private HashMap<String, Integer> getOriginalCallLogTypes() {
        HashMap<String, Integer> rcsCallInfos = new HashMap<String, Integer>();
        Cursor callCursor = null;

        String callLogColumnId = "_id";
        String callLogColumnType = "type";
        String[] callLogColumnTypes = {callLogColumnId, callLogColumnType};

        String callLogCallId;
        String sortOrder = "date DESC";

        try {
            callCursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI,
                                                        callLogColumnTypes,
                                                        null,
                                                        null,
                                                        sortOrder);
            if (callCursor == null) {
                return rcsCallInfos;
            }
            while (callCursor != null && callCursor.moveToNext()) {
                // getColumnIndexOrThrow turns a missing column into an exception, which the catch
                // below handles, rather than returning an index of -1.
                callLogCallId = callCursor.getString(callCursor.getColumnIndexOrThrow(callLogColumnId));
                Integer type = callCursor.getInt(callCursor.getColumnIndexOrThrow(callLogColumnType));
                if (callLogCallId != null && type != null) {
                    rcsCallInfos.put(callLogCallId, type);
                }
            }

        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getOriginalCallLogTypes: get Exception " + e.getMessage());
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
        return rcsCallInfos;
    }

    /**
     * Builds a map from calls_id, the linked primary row id, to the rich type; the type is read as
     * text and parsed with Integer.valueOf. A non-numeric type throws NumberFormatException, which
     * ends the scan with the rows read so far. A null cursor fails at moveToNext and is caught the
     * same way, giving an empty map. A later row with the same calls_id replaces the earlier
     * entry.
     */
    private HashMap<String, Integer> getRichCallLogTypes() {
        HashMap<String, Integer> rcsCallInfos = new HashMap<String, Integer>();
        Cursor callCursor = null;
        try {

            callCursor = ctx.getContentResolver().query(RichCalllogData.CONTENT_URI,
                                                        new String[] {"calls_id",
                                                                "type"
                                                        },
                                                        null,
                                                        null,
                                                        null);

            while (callCursor.moveToNext()) {
                String roowid = callCursor.getString(callCursor.getColumnIndex("calls_id"));
                Integer roowTyppe = 0;
                roowTyppe = Integer.valueOf(callCursor.getString(callCursor.getColumnIndex("type")));
                if (roowid != null && roowTyppe != null) {
                    rcsCallInfos.put(roowid, roowTyppe);
                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getRichCallLogTypes: " + e.getMessage());
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
        return rcsCallInfos;
    }

    /**
     * Creates the singleton on the first call only; later calls keep the first Context and ignore
     * their argument.
     */
    public static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            instance = new CallLogs(ctx);
        }
    }

    /**
     * Points CALLLOG_CONTENT_URI at a store chosen by the _CallApi flag: true selects the platform
     * CallLog.Calls provider and false selects the CallLogConsts provider. This replaces whatever
     * the constructor chose.
     */
    public static synchronized void setCallLogUri() {
        if (_CallApi.getIsUseSysCallLog()) {
            CALLLOG_CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
        } else {
            CALLLOG_CONTENT_URI = CallLogConsts.Calls.CONTENT_URI;
        }
    }

    /**
     * Building the instance always reassigns the shared URI through initCallLogUri, so it
     * overrides any setCallLogUri call made before createInstance.
     */
    private CallLogs(Context ctx) {
        this.ctx = ctx;
        initCallLogUri();
    }

    /**
     * Selects the platform call log when the CallLog$Calls class loads. Otherwise it falls back to
     * CallLogConsts and writes "no" to the UseSysCallLog custom config through
     * CallApi.setCustomCfg.
     */
    private static void initCallLogUri() {
        try {
            Class.forName("android.provider.CallLog$Calls");
            CALLLOG_CONTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
        } catch (Exception e) {
            CALLLOG_CONTENT_URI = CallLogConsts.Calls.CONTENT_URI;
            CallApi.setCustomCfg("UseSysCallLog", "no");
            LogApi.e(TAG, "CallLogs system calllog no found: " + e.getMessage());
        }
    }

    public static synchronized CallLogs getInstance() {
        return instance;
    }

    /**
     * Groups rows from the CallLogConsts store into one summary per number and direction. Each row
     * is compared with the groups built so far. It joins the first group whose processor equals
     * the number and whose recorded type passes isSameAction; otherwise it opens a new group.
     * limit caps groups, not rows: for rows A-incoming, B-outgoing, A-incoming with limit 2, the
     * scan stops after the second row and never reads the third. A limit of 0 or below reads every
     * row.
     */
    private void fillCallLogConstsFromCursor(List<CallLogUISummary> callLogs, Cursor cursor, int limit) {
        int count;
        // The map is loaded before the null and empty checks, so the rich table is queried even
        // when there is nothing to group.
        HashMap<String, Integer> additionalCallInfo = getRichCallLogTypes();
        if (cursor == null) return;
        count = cursor.getCount();
        if (count == 0) return;

        // Sized to the row count because there can never be more groups than rows.
        CallLoProcessor[] stats = new CallLoProcessor[count];

        String number;
        String name;
        String sipUri;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        int index = 0;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            sipUri = cursor.getString(cursor.getColumnIndexOrThrow("sip_uri"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));


            // The first row has no groups to search, so it always opens group 0. For later rows, j
            // == index after the search loop means no group matched.
            if (index != 0) {
                int j = 0;
                for (j = 0; j < index; j++) {
                    // For the same number, a voice incoming row (1) joins a video incoming group
                    // (4) because 4 - 1 = 3. A voice outgoing row (2) for that number opens a new
                    // group.
                    if (stats[j].equals(number) && isSameAction(stats[j].myCallLogType, callType)) {
                        stats[j].increaseTimes(callLogId,
                                               date,
                                               callType,
                                               isNew,
                                               duration);
                        break;
                    }
                }
                if (j == index) {
                    stats[index] = new CallLoProcessor(callLogId,
                                                       name,
                                                       number,
                                                       sipUri,
                                                       date,
                                                       callType,
                                                       isNew,
                                                       duration,
                                                       additionalCallInfo);
                    index++;
                }
            } else {

                stats[0] = new CallLoProcessor(callLogId, name, number,
                                               sipUri, date, callType, isNew,
                                               duration, additionalCallInfo);
                index++;
            }
            // The limit is checked after each row, so the scan stops as soon as the limit-th group
            // exists. Later rows that would only have joined earlier groups are left unread as
            // well.
            if (limit > 0 && index == limit) {
                break;
            }
        }

        // Summaries are emitted in group-creation order, which follows the order in which each
        // number first appears in the cursor.
        if (index > 0) {
            for (int i = 0; i < index; i++) {
                callLogs.add(stats[i].getCallLogSummary());
            }
        }

        // Emptied only after getCallLogSummary has run on every group, since each CallLoProcessor
        // was given this same map.
        additionalCallInfo.clear();
    }

    /**
     * Same grouping as the CallLogConsts variant, but for the platform call log. Rows are matched
     * on number alone, whatever their type, and sip_uri is not read, so each CallLoProcessor gets
     * an empty string for it. An incoming call and an outgoing call from one number therefore form
     * one summary here but two in the CallLogConsts variant.
     */
    private void fillCallLogsFromCursor(List<CallLogUISummary> callLogs, Cursor cursor, int limit) {
        int count;
        HashMap<String, Integer> additionalCallInfo = getRichCallLogTypes();
        if (cursor == null) return;
        count = cursor.getCount();
        if (count == 0) return;

        CallLoProcessor[] stats = new CallLoProcessor[count];

        String number;
        String name;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        int index = 0;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));


            if (index != 0) {
                int j = 0;
                for (j = 0; j < index; j++) {
                    if (stats[j].equals(number)) {
                        stats[j].increaseTimes(callLogId,
                                               date,
                                               callType,
                                               isNew,
                                               duration);
                        break;
                    }
                }
                if (j == index) {
                    stats[index] = new CallLoProcessor(callLogId,
                                                       name,
                                                       number,
                                                       "",
                                                       date,
                                                       callType,
                                                       isNew,
                                                       duration,
                                                       additionalCallInfo);

                    index++;
                }
            } else {

                stats[0] = new CallLoProcessor(callLogId, name, number,
                                               "", date, callType, isNew,
                                               duration, additionalCallInfo);
                index++;
            }
            if (limit > 0 && index == limit) {
                break;
            }
        }

        if (index > 0) {
            for (int i = 0; i < index; i++) {
                callLogs.add(stats[i].getCallLogSummary());
            }
        }
        additionalCallInfo.clear();
    }

    /**
     * Queries every column of the active store, newest first, and groups the rows with the filler
     * that matches that store. Any query or read exception is logged, and the list is returned as
     * it stands.
     */
    public List<CallLogUISummary> getAllCallLogsGroupByContact(int limit) {
        final List<CallLogUISummary> callLogs = new ArrayList<CallLogUISummary>();
        Cursor cursor = null;

        try {
            String sortOrder = "date DESC";

            cursor = ctx.getContentResolver()
                     .query(CALLLOG_CONTENT_URI, null, null, null, sortOrder);
            // The CallLogConsts filler reads sip_uri through getColumnIndexOrThrow, so a cursor
            // without that column throws, and the exception is logged here.
            if (_CallApi.getIsUseSysCallLog()) {
                fillCallLogsFromCursor(callLogs, cursor, limit);
            } else {
                fillCallLogConstsFromCursor(callLogs, cursor, limit);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getAllCallLogsGroupByContact: getAllCallLogs get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * Passes -1 so that no group limit applies.
     */
    public List<CallLogUISummary> getAllCallLogs() {
        return getAllCallLogsGroupByContact(-1);
    }

    /**
     * Collects grouped summaries from the platform call log, if its class loads, then from the
     * CallLogConsts store, and sorts the combined list newest first with sComparator. limit
     * applies to each source separately, so limit 3 can return up to 6 summaries. A number present
     * in both stores yields one summary from each. A type of 0 disables the type filter; any other
     * value is matched against the stored type column.
     */
    public List<CallLogUISummary> getAllCallLogsByType(int type, int limit) {
        final List<CallLogUISummary> callLogs = new ArrayList<CallLogUISummary>();
        Cursor cursor = null;
        String where = null;
        String[] whereA = null;
        if (type != 0) {
            where = "type =? ";
            whereA = new String[] {String.valueOf(type) };
        }

        try {
            String[] columnSystemValue = {"number",
                                          "name",
                                          "date",
                                          "type",
                                          "new",
                                          "duration",
                                          "_id"
                                         };

            // If the class is absent this throws before the query runs, the first block is
            // skipped, and only the CallLogConsts store contributes.
            Class.forName("android.provider.CallLog$Calls");
            cursor = ctx.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                                                    columnSystemValue,
                                                    where,
                                                    whereA,
                                                    "date DESC");
            fillCallLogsFromCursor(callLogs, cursor, limit);
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getAllCallLogsByType: getAllCallLogsByType get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The second query runs whether or not the first one failed, and it requests sip_uri
        // because the CallLogConsts filler reads that column.
        cursor = null;
        String[] columnValue = {"number",
                                "name",
                                "date",
                                "type",
                                "new",
                                "duration",
                                "_id",
                                "sip_uri"
                               };
        try {
            cursor = ctx.getContentResolver().query(CallLogConsts.Calls.CONTENT_URI,
                                                    columnValue,
                                                    where,
                                                    whereA,
                                                    "date DESC");
            fillCallLogConstsFromCursor(callLogs, cursor, limit);
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getAllCallLogsByType: getAllCallLogsByType get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorting is needed because the two sources were appended one after the other, and each is
        // ordered only within itself.
        Collections.sort(callLogs, sComparator);
        return callLogs;
    }

    /**
     * Ids come out in HashMap key order, so there is no particular ordering. A type other than 0,
     * 1 or 2 returns an empty list.
     */
    public List<String> getCallLogIdListByType(int type) {
        final List<String> idList = new ArrayList<String>();
        if (type == CALLLOG_TYPE_ALL) {
            for (String callLogId : getOriginalCallLogTypes().keySet()) {
                idList.add(callLogId);
            }
        } else if (type == CALLLOG_TYPE_VIDEO) {
            for (String callLogId : getRichCallLogTypes().keySet()) {
                idList.add(callLogId);
            }
        } else if (type == CALLLOG_TYPE_AUDIO) {
            HashMap<String, Integer> originalCallLogTypes = getOriginalCallLogTypes();
            HashMap<String, Integer> richCallLogTypes = getRichCallLogTypes();
            // audio calls are the system entries that have no rich call log record
            for (String callLogId : originalCallLogTypes.keySet()) {
                if (!richCallLogTypes.containsKey(callLogId)) {
                    idList.add(callLogId);
                }
            }
        }
        return idList;
    }

    /**
     * Reads only the store that CALLLOG_CONTENT_URI points to. The column list matches the filler
     * in use: sip_uri is requested only for the CallLogConsts store, whose filler reads it. The
     * provider already returns rows date DESC, so no extra sort is needed. A type of 0 disables
     * the type filter.
     */
    public List<CallLogUISummary> getCallLogsByType(int type, int limit) {
        final List<CallLogUISummary> callLogs = new ArrayList<CallLogUISummary>();
        String where = null;
        String[] whereA = null;
        String[] columnValue = {"number",
                                "name",
                                "date",
                                "type",
                                "new",
                                "duration",
                                "_id"
                               };
        if (!_CallApi.getIsUseSysCallLog()) {
            columnValue = new String[] {"number",
                                        "name",
                                        "date",
                                        "type",
                                        "new",
                                        "duration",
                                        "_id",
                                        "sip_uri"
                                       };
        }
        if (type != 0) {
            where = "type =? ";
            whereA = new String[] {String.valueOf(type) };
        }

        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI, columnValue,
                                                    where, whereA, "date DESC");
            if (_CallApi.getIsUseSysCallLog()) {
                fillCallLogsFromCursor(callLogs, cursor, limit);
            } else {
                fillCallLogConstsFromCursor(callLogs, cursor, limit);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getCallLogsByType: getCallLogsByType get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * Returns true when any type in the list has the same direction as currentType. A null or
     * empty list never matches, so the row starts a new group.
     */
    private boolean isSameAction(List<Integer> typeList, Integer currentType) {
        if (typeList == null || typeList.size() == 0) {
            return false;
        }
        for (Integer type : typeList) {
            if (isSameAction(type, currentType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares direction only. 2 and 5 give 3, which matches; 3 and 3 give 0, which matches. 1 and
     * 2 give 1, and 1 and 6 give 5, so neither pair matches.
     */
    private boolean isSameAction(Integer lastLogType, Integer currentType) {
        int differance = currentType - lastLogType;

        // voice and video types of the same direction differ by 3
        return (differance == 0) || (differance == -3)
               || (differance == 3);
    }

    /**
     * Deletes rows whose stored number and the given number share a suffix in either direction:
     * stored "0012345" matches "12345", and so does stored "345". Each match deletes every primary
     * row with that exact stored number and every rich row with it as contact_number. The scan
     * stops after two matches. A null number is logged and ignored.
     */
    public void deleteAllCalllogByContact(String number) {
        if (number == null) {
            LogApi.e(TAG, "deleteAllCalllogByContact: contact is null.");
            return;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI, null, null,
                                                    null, "date DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String cNumber = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                    // Empty stored numbers are skipped because an empty string is a suffix of any
                    // number and would match everything.
                    if (!cNumber.isEmpty() && (cNumber.endsWith(number) || number.endsWith(cNumber))) {
                        int result;
                        result = ctx.getContentResolver().delete(CALLLOG_CONTENT_URI,
                                                                 "number=?",
                                                                 new String[] {cNumber});
                        // After rows are removed, the query is rerun so that positions reflect the
                        // current table. Stepping back one position lets the loop's moveToNext
                        // land on the row now at the old position.
                        if (result != 0) {
                            int lastCursorPosition = cursor.getPosition();
                            cursor.close();
                            cursor = ctx.getContentResolver().query(CALLLOG_CONTENT_URI, null,
                                                                    null, null, "date DESC");
                            if (cursor != null) {
                                cursor.moveToPosition(lastCursorPosition - 1);
                                LogApi.d(TAG, "Call CallLogs deleteAllCalllogByContact new cursor is not null.");
                            }
                            LogApi.d(TAG, "Call CallLogs deleteAllCalllogByContact lastCursorPosition:" + lastCursorPosition);
                        }
                        // This delete runs whether or not any primary rows were removed.
                        result = ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI,
                                                                 "contact_number=?",
                                                                 new String[] {cNumber});
                        count += 1;
                    }
                } while (cursor != null && cursor.moveToNext() && count < 2);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs deleteAllCalllogByContact: deleteAllCalllogByContact get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears the rich table, then the store at CALLLOG_CONTENT_URI, then the CallLogConsts store.
     * When CALLLOG_CONTENT_URI already points at CallLogConsts, the third delete finds nothing
     * left. The three deletes share one try, so an exception stops the ones after it.
     */
    public void deleteAllCalllogs() {
        int result = -1;
        int result1 = -1;
        try {
            result = ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI, null, null);
            int systemCLog = ctx.getContentResolver().delete(CALLLOG_CONTENT_URI, null, null);
            LogApi.d(TAG, "CallLogs deleteAllCallLogs SysCalllog:" + systemCLog);
            result1 = ctx.getContentResolver().delete(CallLogConsts.Calls.CONTENT_URI, null, null);

            LogApi.d(TAG, "CallLogs deleteAllCallLogs RichCallLog:" + result + " RCSLog:" + result1);
        } catch (Exception e) {
            LogApi.e(TAG, "CallLogs deleteAllCalllogs: " + e.getMessage());
        }
    }

    /**
     * Removes one call by its primary _id and removes the rich record that carries the same id in
     * calls_id. Both deletes share one try, so if the first throws, the second is skipped.
     */
    public void deleteCalllog(String callId) {
        try {
            ctx.getContentResolver()
            .delete(CALLLOG_CONTENT_URI, "_id=?", new String[] {callId});

            ctx.getContentResolver()
            .delete(RichCalllogData.CONTENT_URI,
                    "calls_id=?",
                    new String[] {callId});
        } catch (Exception e) {
            LogApi.e(TAG, "CallLogs deleteCalllog" + e.getMessage());
        }
    }

    /**
     * Removes primary rows whose number equals the argument exactly, unlike the suffix match in
     * deleteAllCalllogByContact, and also removes rich rows with that contact_number.
     */
    public void deleteCalllogByContact(String number) {
        try {
            ctx.getContentResolver()
            .delete(CALLLOG_CONTENT_URI, "number=?", new String[] {number});
            ctx.getContentResolver()
            .delete(RichCalllogData.CONTENT_URI,
                    "contact_number=?",
                    new String[] {number});
        } catch (Exception e) {
            LogApi.e(TAG, "CallLogs deleteCalllogByContact" + e.getMessage());
        }
    }

    /**
     * Deletes rows by number and direction in both stores. For type 2 (outgoing), it deletes
     * primary rows with type "2", which covers voice and video outgoing calls because
     * insertCallLogRecord stores video type 5 as 2. It then deletes rich rows with type "5". Types
     * other than 1, 2 and 3, or an empty or null number, delete nothing.
     */
    public void deleteCalllogByNumberAndType(String number, int type) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String t = null;
        String t2 = null;
        switch (type) {
        case CALLLOG_TYPE_DELETE_INCOMING:
            t = "1";
            t2 = "" + CallLogs.CALLLOG_TYPE_VIDEO_INCOMING;
            break;
        case CALLLOG_TYPE_DELETE_OUTGOING:
            t = "2";
            t2 = "" + CallLogs.CALLLOG_TYPE_VIDEO_OUTGONG;
            break;
        case CALLLOG_TYPE_DELETE_MISSED:
            t = "3";
            t2 = "" + CallLogs.CALLLOG_TYPE_VIDEO_MISSING;
            break;
        default:
            return;
        }
        // Both clauses use placeholders, so number and type are bound as arguments rather than
        // spliced into the SQL.
        final StringBuilder whereCondition = new StringBuilder("number")
        .append("=? and ")
        .append("type")
        .append(" =? ");
        final StringBuilder whereCondition1 = new StringBuilder("contact_number")
        .append("=? and ")
        .append("type")
        .append(" =? ");
        LogApi.d(TAG, "CallLogs deleteCalllogByNumberAndType systemWhere:" +
                 whereCondition.toString() + " rcsWhere:" + whereCondition1.toString());
        try {
            ctx.getContentResolver().delete(CALLLOG_CONTENT_URI, whereCondition.toString(),
                                            new String[] {number, t});
            ctx.getContentResolver().delete(RichCalllogData.CONTENT_URI, whereCondition1.toString(),
                                            new String[] {number, t2});
        } catch (Exception e) {
            LogApi.e(TAG, "CallLogs deleteCalllogByNumberAndType" + e.getMessage());
        }
    }

    /**
     * Lists up to limit rows from the active store, newest first, as one CallLog per row with rich
     * types applied. A limit below 1 returns an empty list.
     */
    public List<CallLog> getCallLogsCombineMissedWithLimit(int limit) {
        final List<CallLog> callLogs = new ArrayList<CallLog>();
        Cursor cursor = null;

        try {
            String sortOrder = "date DESC";

            cursor = ctx.getContentResolver()
                     .query(CALLLOG_CONTENT_URI, null, null, null, sortOrder);
            if (_CallApi.getIsUseSysCallLog()) {
                fillCallLogsCombineMissed(callLogs, cursor, limit);
            } else {
                fillCallLogConstsCombineMissed(callLogs, cursor, limit);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getAllCallLogsList: getAllCallLogs get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * Walks rows in cursor order and decrements count for each one, so at most count rows are
     * emitted. A rich type found for the row's _id replaces the stored type, turning a stored 3
     * into 6 for a missed video call.
     */
    private void fillCallLogsCombineMissed(List<CallLog> logs, Cursor cursor, int count) {
        if (cursor == null) {
            return;
        }
        int num = cursor.getCount();
        if (num == 0 || count < 1) {
            return;
        }

        HashMap<String, Integer> additionalCallInfos = getRichCallLogTypes();

        String number;
        String name;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        List<String> missCalledNumberList = new ArrayList<String>();
        for (int i = 0; i < num && count > 0; i++, count--) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            // The rich map is keyed by calls_id strings, which are matched here against the row's
            // _id text.
            Integer additionalCallInfo = additionalCallInfos.get(callLogId);
            if (additionalCallInfo != null)
                callType = additionalCallInfo;
            PeerInfo per = new PeerInfo(name, number);
            if (callType == CallLogs.CALLLOG_TYPE_VOICE_MISSING || callType == CallLogs.CALLLOG_TYPE_VIDEO_MISSING) {
                if (missCalledNumberList.contains(number)) {
                    logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
                    continue;
                } else {
                    logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
                    missCalledNumberList.add(number);
                    continue;
                }
            } else {
                logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
            }
        }
        additionalCallInfos.clear();
    }

    /**
     * Same as fillCallLogsCombineMissed, but for the CallLogConsts store, and it also reads
     * sip_uri for the three-argument PeerInfo.
     */
    private void fillCallLogConstsCombineMissed(List<CallLog> logs, Cursor cursor, int count) {
        if (cursor == null) {
            return;
        }
        int num = cursor.getCount();
        if (num == 0 || count < 1) {
            return;
        }

        HashMap<String, Integer> additionalCallInfos = getRichCallLogTypes();

        String number;
        String name;
        String sipUri;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        List<String> missCalledNumberList = new ArrayList<String>();
        for (int i = 0; i < num && count > 0; i++, count--) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            sipUri = cursor.getString(cursor.getColumnIndexOrThrow("sip_uri"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Integer additionalCallInfo = additionalCallInfos.get(callLogId);
            if (additionalCallInfo != null)
                callType = additionalCallInfo;
            PeerInfo per = new PeerInfo(name, number, sipUri);
            if (callType == CallLogs.CALLLOG_TYPE_VOICE_MISSING || callType == CallLogs.CALLLOG_TYPE_VIDEO_MISSING) {
                if (missCalledNumberList.contains(number)) {
                    logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
                    continue;
                } else {
                    logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
                    missCalledNumberList.add(number);
                    continue;
                }
            } else {
                logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
            }
        }
        additionalCallInfos.clear();
    }

    /**
     * Lists rows of the active store newest first, one CallLog per row. A positive limit is
     * appended to the sort order, so limit 5 gives "date DESC LIMIT 5". This caps rows only if the
     * provider places the sort order at the end of its SQL. A limit of 0 or less returns all rows,
     * and a type of 0 disables the type filter.
     */
    public List<CallLog> getAllCallLogsList(int type, int limit) {

        final List<CallLog> callLogs = new ArrayList<CallLog>();
        Cursor cursor = null;
        String where = null;
        String[] whereA = null;
        if (type != 0) {
            where = "type =? ";
            whereA = new String[] {String.valueOf(type) };
        }

        String sort = "date DESC";
        if (limit >= 1) {
            sort = sort + " LIMIT " + limit;
        }
        try {

            cursor = ctx.getContentResolver()
                     .query(CALLLOG_CONTENT_URI, null, where, whereA, sort);
            if (_CallApi.getIsUseSysCallLog()) {
                fillCallLogsFromCursor(callLogs, cursor);
            } else {
                fillCallLogConstsFromCursor(callLogs, cursor);
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getAllCallLogsList: getAllCallLogs get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * Two-argument overload with no grouping and no limit: it emits one CallLog per row, and a
     * rich record for the row's _id replaces the stored type.
     */
    private void fillCallLogsFromCursor(List<CallLog> logs, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int num = cursor.getCount();
        if (num == 0) {
            return;
        }

        HashMap<String, Integer> additionalCallInfos = getRichCallLogTypes();

        String number;
        String name;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        for (int i = 0; i < num; i++) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Integer additionalCallInfo = additionalCallInfos.get(callLogId);
            if (additionalCallInfo != null)
                callType = additionalCallInfo;
            PeerInfo per = new PeerInfo(name, number);
            logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
        }
        additionalCallInfos.clear();
    }

    /**
     * Two-argument overload for the CallLogConsts store. It also reads sip_uri, so a cursor
     * without that column throws, and the caller logs the exception.
     */
    private void fillCallLogConstsFromCursor(List<CallLog> logs, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int num = cursor.getCount();
        if (num == 0) {
            return;
        }

        HashMap<String, Integer> additionalCallInfos = getRichCallLogTypes();

        String number;
        String name;
        String sipUri;
        String date;
        String callLogId;
        String isNew;
        String duration;
        Integer callType;
        for (int i = 0; i < num; i++) {
            cursor.moveToPosition(i);
            number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            sipUri = cursor.getString(cursor.getColumnIndexOrThrow("sip_uri"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            isNew = cursor.getString(cursor.getColumnIndexOrThrow("new"));
            duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Integer additionalCallInfo = additionalCallInfos.get(callLogId);
            if (additionalCallInfo != null)
                callType = additionalCallInfo;
            PeerInfo per = new PeerInfo(name, number, sipUri);
            logs.add(new CallLog(per, date, duration, callType, isNew.equals("1"), callLogId));
        }
        additionalCallInfos.clear();
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value) {
        // A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the history for one number, with the rich type overriding the stored type as text: a
     * stored "1" with a rich 4 becomes "4". Afterwards, the same where clause marks those rows as
     * read.
     */
    public List<CallLogUIDetail> getCallLogDetailByNumber(String number) {

        final List<CallLogUIDetail> callLogs = new ArrayList<CallLogUIDetail>();
        Cursor cursor = null;
        HashMap<String, Integer> additionalCallLogInfos = getRichCallLogTypes();

        String where = null;
        // Numbers at least getMaxUriLenForCmp long are reduced by getOnlyUri and matched as a LIKE
        // suffix; shorter ones must match exactly. escapeQuotes keeps an apostrophe inside the
        // quoted literal.
        if (number != null && number.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            number = SysApi.PhoneUtils.getOnlyUri(number);
            where = "number" + " LIKE '%" + escapeQuotes(number) + "'";
        } else {
            where = "number" + " = '" + escapeQuotes(number) + "'";
        }

        String sort = "date DESC";
        try {

            cursor = ctx.getContentResolver()
                     .query(CALLLOG_CONTENT_URI, null, where, null, sort);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String callLogId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                    if (additionalCallLogInfos.get(callLogId) != null) {
                        type = additionalCallLogInfos.get(callLogId).toString();
                    }
                    callLogs.add(new CallLogUIDetail(callLogId, date, type, duration));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogApi.e(TAG, "Call CallLogs getCallLogDetailByNumber: getCallLogDetailByNumber get Exception" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs outside the try, after the cursor is closed, so an exception from the update
        // reaches the caller instead of being logged.
        updateCallLogRecordStatus(where);
        return callLogs;
    }

    /**
     * Sets new to 0 on every row that matches the where clause, which is passed to the provider
     * unchanged.
     */
    private void updateCallLogRecordStatus(String where) {
        final ContentValues values = new ContentValues();
        values.put("new", 0);

        ctx.getContentResolver()
        .update(CALLLOG_CONTENT_URI, values, where, null);
    }

    /**
     * Records a finished call with spaces removed from the number. A video type (above 3) is
     * stored in the primary store as type - 3, so 6 becomes 3, while numbertype keeps 6. For a
     * video call, the new row's id is parsed from the returned URI, and a rich record links it as
     * calls_id with the full type, which the readers use to restore it. Exceptions are logged, so
     * a failed rich insert leaves the primary row in place.
     */
    public void insertCallLogRecord(String number, String name,
                                    int type, int duration, long callTime) {
        LogApi.d(TAG, "CallLogs insertCallLogRecord: number(" + number + ") type(" + type + ") duration(" + duration + ") calltime (" + callTime + ")");
        if (number != null) {
            number = number.replaceAll(" ", "");
        }
        int iType = 0;
        if (type > 3) {
            iType = type - 3;
        } else {
            iType = type;
        }
        try {
            final ContentValues values = new ContentValues();

            values.put("number", number);
            values.put("date", Long.valueOf(callTime));
            values.put("duration", Integer.valueOf(duration));
            values.put("type", iType);
            // new = 1 marks the row unread until getCallLogDetailByNumber or an updateUnread
            // method sets it to 0.
            values.put("new", 1);
            values.put("name", name);
            values.put("numbertype", type);
            values.put("numberlabel", "");
            Uri uri = ctx.getContentResolver().insert(CALLLOG_CONTENT_URI, values);

            // No rich record is written when insert returns null, because there is no id to link.
            if (type > 3) {
                if (uri != null) {
                    long callsIDLong = ContentUris.parseId(uri);
                    final ContentValues valuesVideoCall = new ContentValues();

                    valuesVideoCall.put("contact_number", number);
                    valuesVideoCall.put("calls_id", String.valueOf(callsIDLong));
                    valuesVideoCall.put("type", String.valueOf(type));
                    ctx.getContentResolver().insert(RichCalllogData.CONTENT_URI, valuesVideoCall);
                }
            }
        } catch (Exception ee) {
            LogApi.e(TAG, "CallLogs insertCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * Same as the shorter overload, but it also stores sip_uri and the pai_uri and pai_sip_uri
     * values.
     */
    public void insertCallLogRecord(String number, String name, String uri, int type,
                                    int duration, long callTime, String paiUri, String paiSipUri) {
        LogApi.d(TAG, "CallLogs insertCallLogRecord: number(" + number + ") uri(" + uri + ") type(" + type + ") duration(" + duration + ") calltime (" + callTime + ") paiUri (" + paiUri + ") paiSipUri (" + paiSipUri + ")");
        if (number != null) {
            number = number.replaceAll(" ", "");
        }
        int iType = 0;
        if (type > 3) {
            iType = type - 3;
        } else {
            iType = type;
        }
        try {
            final ContentValues values = new ContentValues();

            values.put("number", number);
            values.put("date", Long.valueOf(callTime));
            values.put("duration", Integer.valueOf(duration));
            values.put("type", iType);
            values.put("new", 1);
            values.put("name", name);
            values.put("numbertype", type);
            values.put("numberlabel", "");
            values.put("sip_uri", uri);
            values.put("pai_uri", paiUri);
            values.put("pai_sip_uri", paiSipUri);

            Uri insertUri = ctx.getContentResolver().insert(CALLLOG_CONTENT_URI, values);

            if (type > 3) {
                if (insertUri != null) {
                    long callsIDLong = ContentUris.parseId(insertUri);
                    final ContentValues valuesVideoCall = new ContentValues();

                    valuesVideoCall.put("contact_number", number);
                    valuesVideoCall.put("calls_id", String.valueOf(callsIDLong));
                    valuesVideoCall.put("type", String.valueOf(type));
                    ctx.getContentResolver().insert(RichCalllogData.CONTENT_URI, valuesVideoCall);
                }
            }
        } catch (Exception ee) {
            LogApi.e(TAG, "CallLogs insertCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * Writes a row with a caller-chosen type directly into the CallLogConsts store, whatever
     * CALLLOG_CONTENT_URI points to. Types 0 through 32 are refused and return null, so 33 and -1
     * are inserted but 6 is not. The type is stored unchanged and no rich record is written.
     * Returns the inserted row's URI, or null on failure.
     */
    public Uri insertCustomCallLog(String number, String name, String uri, int callType,
                                   int duration, long callTime, String information) {
        LogApi.d(TAG, "insertCustomCallLog: number(" + number + ") callType(" + callType
                 + ") duration(" + duration + ") calltime (" + callTime + ")");
        Uri insertedCLog = null;
        if (callType <= CALLLOG_TYPE_LIMIT && callType >= CALLLOG_TYPE_ALL) {
            LogApi.e(TAG, "insertCustomCallLog callType(" + callType + ") is not for custom callLog.");
            return null;
        }
        try {
            final ContentValues values = new ContentValues();
            values.put("number", number);
            values.put("date", Long.valueOf(callTime));
            values.put("duration", Integer.valueOf(duration));
            values.put("type", callType);
            values.put("new", 1);
            values.put("name", name);
            values.put("numbertype", 0);
            values.put("numberlabel", "");
            values.put("sip_uri", uri);
            values.put("information", information);
            insertedCLog = ctx.getContentResolver().insert(CallLogConsts.Calls.CONTENT_URI, values);

        } catch (Exception ee) {
            LogApi.e(TAG, "insertCustomCallLog Exception is: " + ee.getMessage());
        }
        return insertedCLog;
    }

    /**
     * Clears the new flag on every row of the active store, with no type or number filter.
     */
    public void updateUnreadMissCallRecords() {

        final ContentValues values = new ContentValues();
        values.put("new", 0);

        try {
            ctx.getContentResolver()
            .update(CALLLOG_CONTENT_URI, values, null, null);
        } catch (Exception ee) {
            LogApi.e(TAG, "CallLogs updateUnreadCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * Uses the same number matching as getCallLogDetailByNumber: long numbers match by suffix
     * after getOnlyUri, and short ones must match exactly. A null number throws on length(), and
     * the exception is logged.
     */
    public void updateUnreadMissCallRecordsByNumber(String number) {

        final ContentValues values = new ContentValues();
        values.put("new", 0);

        StringBuilder whereClause = new StringBuilder();
        try {
            if (number.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
                number = SysApi.PhoneUtils.getOnlyUri(number);
                whereClause.append("number").append(" LIKE '");
                whereClause.append("%");
                whereClause.append(escapeQuotes(number)).append("'");
            } else {
                whereClause.append("number").append(" = '");
                whereClause.append(escapeQuotes(number)).append("'");
            }
            ctx.getContentResolver()
            .update(CALLLOG_CONTENT_URI, values, whereClause.toString(), null);
        } catch (Exception ee) {
            LogApi.e(TAG, "CallLogs updateUnreadCallLogRecord: Exception ee is" + ee.getMessage());
        }
    }

    /**
     * Returns the number of the last outgoing call.
     *
     * @return the call number string
     */
    public String getLastOutGoingCallNumber() {
        // Always reads the platform call log through the framework helper, regardless of
        // CALLLOG_CONTENT_URI.
        return android.provider.CallLog.Calls.getLastOutgoingCall(ctx);
    }

}
