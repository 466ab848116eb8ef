package com.hihonor.rcs.call;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.call.provider.CallLogConsts;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciStandIn;

import host.HostApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Call logs: rows written at call end, read and deleted through CallLogApi, and the rich address book rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {
    private static final String PEER = "+8613800000001";

    private static final Uri SYSTEM_CALLS = android.provider.CallLog.Calls.CONTENT_URI;

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        HostApps.install();
        SciLogin.setLoginSatusNative(1);
        CallApi.init(context);
    }

    @After
    public void tearDown() {
        CallApi.setCustomCfg(CallApi.CFG_USE_SYS_CALLLOG, CallApi.CFG_VALUE_YES);
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // Reads one column of every row at the uri; the values are sorted so the assertions do not
        // depend on the provider's row order, and try-with-resources closes the cursor.
        try (Cursor c = resolver.query(uri, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        Collections.sort(values);
        return values;
    }

    private static List<String> types(List<CallLog> logs) {
        List<String> types = new ArrayList<>();
        for (CallLog log : logs) {
            types.add(String.valueOf(log.getType()));
        }
        Collections.sort(types);
        return types;
    }

    @Test
    public void endedCallsAreLoggedInTheSystemCallLogAndReadAndDeletedThroughCallLogApi() {
        CallSession video = CallApi.initiateVideoCall(PEER);
        SciStandIn.settle();
        video.terminate();
        long incoming = SciStandIn.incomingCall(PEER, false);
        SciStandIn.settle();
        CallApi.getCallSessionById(incoming).accept(CallSession.TYPE_AUDIO);
        SciStandIn.settle();
        SciStandIn.remoteHangUp(incoming);
        SciStandIn.settle();

        // Of the two calls, the system log holds types 1 and 2 (incoming and outgoing in
        // android.provider.CallLog.Calls), the rich call log holds one row of type 5, and
        // CallLogApi reports the number's calls as types 1 and 5.
        assertEquals(List.of("1", "2"), column(SYSTEM_CALLS, "type"));
        assertEquals(List.of("5"), column(RichCalllogData.CONTENT_URI, "type"));
        assertEquals(List.of("1", "5"), types(CallLogApi.getCallLogListByNumber(PEER)));
        assertEquals(PEER, CallLogApi.getCallLogListByNumber(PEER).get(0).getPeerInfo().getNumber());

        // A call from a hidden number is logged without a number and is nobody's.
        ContentValues hidden = new ContentValues();
        // An empty number with type 3, the system's missed type, dated 5000;
        // removeAllByNumber(PEER) must leave this row in place and still empty the rich table.
        hidden.put(android.provider.CallLog.Calls.NUMBER, "");
        hidden.put(android.provider.CallLog.Calls.TYPE, 3);
        hidden.put(android.provider.CallLog.Calls.DATE, 5000L);
        resolver.insert(SYSTEM_CALLS, hidden);
        CallLogApi.removeAllByNumber(PEER);
        assertEquals(List.of("3"), column(SYSTEM_CALLS, "type"));
        assertEquals(List.of(), column(RichCalllogData.CONTENT_URI, "type"));
    }

    @Test
    public void withoutTheSystemCallLogCallsAreLoggedInTheOwnProvider() {
        CallApi.setCustomCfg(CallApi.CFG_USE_SYS_CALLLOG, "no");
        CallSession call = CallApi.initiateAudioCall(PEER);
        SciStandIn.settle();
        call.terminate();
        SciStandIn.settle();

        // With the setting off, the call's number is written to the app's own CallLogConsts table
        // and the system log stays empty.
        assertEquals(List.of(PEER), column(CallLogConsts.Calls.CONTENT_URI, "number"));
        assertEquals(List.of(), column(SYSTEM_CALLS, "number"));
        // Even with the system log empty, getCallLogList(0, 0) returns the dialled audio call, as
        // type 2.
        assertEquals(List.of("2"), types(CallLogApi.getCallLogList(0, 0)));
        CallLogApi.removeAll();
        assertEquals(List.of(), column(CallLogConsts.Calls.CONTENT_URI, "number"));
    }

    @Test
    public void videoCallsAreStoredAsVoiceTypesAndDeletedByDirection() {
        CallLogs logs = CallLogs.getInstance();
        logs.insertCallLogRecord(PEER, "Ann", CallLog.TYPE_VIDEO_OUTGOING, 30, 1000L);
        logs.insertCallLogRecord(PEER, "Ann", CallLog.TYPE_AUDIO_OUTGOING, 40, 2000L);
        logs.insertCallLogRecord(PEER, "Ann", CallLog.TYPE_VIDEO_MISSING, 0, 3000L);
        // Video and audio outgoing rows both appear as type 2 and the missed video row as 3, so
        // the system column does not tell video calls apart.
        assertEquals(List.of("2", "2", "3"), column(SYSTEM_CALLS, "type"));
        // Type 1 matches one of the three ids and type 2 the other two.
        assertEquals(1, CallLogApi.getCallLogIdListByType(1).size());
        assertEquals(2, CallLogApi.getCallLogIdListByType(2).size());

        CallLogApi.removeCalllogsByNumberAndType(PEER, CallLogApi.CALLLOG_TYPE_DELETE_OUTGOING);
        assertEquals(List.of("3"), column(SYSTEM_CALLS, "type"));
        // Removing the outgoing rows keeps only the missed call: type 3 in the system log and type
        // 6 in the rich call log.
        assertEquals(List.of("6"), column(RichCalllogData.CONTENT_URI, "type"));
    }

    private static String duration(long seconds) {
        // Only the third argument, the seconds, differs between cases; the unit texts come from
        // the getDuration arguments.
        return new CallLog(null, "0", String.valueOf(seconds), CallLog.TYPE_AUDIO_INCOMING, true, "1")
                .getDuration("h", "min", "s");
    }

    @Test
    public void durationsRoundLeftoverSecondsUpToMinutesPastTheHour() {
        assertEquals("45 s", duration(45));
        assertEquals("2 min 5 s", duration(125));
        assertEquals("1 h", duration(3600));
        // 3605 s is one hour and 5 s; the leftover seconds round up to a whole minute, and the
        // text then ends in a space with no seconds part.
        assertEquals("1 h 1 min ", duration(3605));
        // 3725 s is 1 h 2 min 5 s, so the minutes round up to 3.
        assertEquals("1 h 3 min ", duration(3725));
        // 7141 s is 1 h 59 min 1 s; rounding up gives 60 minutes, which shows as 2 h.
        assertEquals("2 h", duration(7141));
    }

    @Test
    public void richAddressBookRowsAreAddressedByIdWithinTheirTable() {
        ContentValues contact = new ContentValues();
        contact.put(RichAddressBookData.KEY_CONTACT_NUMBER, PEER);
        contact.put(RichAddressBookData.KEY_PRESENCE_SHARING_STATUS, "active");
        Uri row = resolver.insert(RichAddressBookData.CONTENT_URI, contact);
        ContentValues aggregation = new ContentValues();
        aggregation.put(AggregationData.KEY_RCS_NUMBER, PEER);
        resolver.insert(AggregationData.CONTENT_URI, aggregation);

        ContentValues update = new ContentValues();
        update.put(RichAddressBookData.KEY_PRESENCE_SHARING_STATUS, "inactive");
        // The update goes through the row uri that insert returned, so it changes exactly that one
        // row.
        assertEquals(1, resolver.update(row, update, null, null));
        assertEquals(List.of("inactive"), column(row, RichAddressBookData.KEY_PRESENCE_SHARING_STATUS));
        assertEquals("vnd.android.cursor.item/com.hihonor.rcs.eab", resolver.getType(row));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(List.of(), column(RichAddressBookData.CONTENT_URI, RichAddressBookData.KEY_ID));
        // Deleting the contact by its id leaves the aggregation row with the same number
        // untouched.
        assertEquals(List.of(PEER), column(AggregationData.CONTENT_URI, AggregationData.KEY_RCS_NUMBER));
    }
}
