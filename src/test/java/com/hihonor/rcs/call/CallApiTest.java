package com.hihonor.rcs.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.RcsStart;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciStandIn;

import host.HostApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RCS calls through CallApi, CallSession, ConferenceApi and MeetingApi against the SCI stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallApiTest {
    private static final String PEER = "+8613800000001";

    /**
     * Filled by the receiver that RcsStart.record registers, in the order the local broadcasts
     * arrive; setUp makes a new list before each test.
     */
    private List<Intent> broadcasts;

    private HostApps host;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        host = HostApps.install();
        // Set before CallApi.init; 1 is the value RcsStart names registered for the login status.
        SciLogin.setLoginSatusNative(1);
        CallApi.init(context);
        broadcasts = RcsStart.record(context, CallApi.EVENT_CALL_STATUS_CHANGED,
                CallApi.EVENT_CALL_INVITATION, "com.hihonor.rcs.call.EVENT_CALL_HOLD_RESULT",
                "com.hihonor.rcs.call.CONF_STATUS_CHANGED", "com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT");
    }

    /** "old>new" of each status broadcast, in order. */
    private List<String> statusChanges() {
        // Builds strings such as "1>3" from old_status and new_status, with -1 for a missing
        // extra; broadcasts of other actions are skipped.
        List<String> changes = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (CallApi.EVENT_CALL_STATUS_CHANGED.equals(intent.getAction())) {
                changes.add(intent.getIntExtra("old_status", -1) + ">" + intent.getIntExtra("new_status", -1));
            }
        }
        return changes;
    }

    private Intent last(String action) {
        // Keeps the latest broadcast of the action by reducing each pair to its second element;
        // null when none of that action was recorded.
        return broadcasts.stream().filter(i -> action.equals(i.getAction())).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void audioCallIsDialledAnsweredHeldMutedSentDtmfAndHungUp() {
        CallSession session = CallApi.initiateAudioCall(PEER);
        assertEquals(0, session.getErrCode());
        SciStandIn.settle();
        // Once settled, a dialled call reports two changes, from 1 to 3 and then from 3 to 4, and
        // the later steps build on that state.
        assertEquals(Arrays.asList("1>3", "3>4"), statusChanges());

        session.hold();
        SciStandIn.settle();
        // Index 2 is the third change, right after the two from dialling.
        assertEquals("4>5", statusChanges().get(2));
        assertEquals(0, last("com.hihonor.rcs.call.EVENT_CALL_HOLD_RESULT").getIntExtra("call_operate_result", -1));
        session.unHold();
        SciStandIn.settle();
        assertEquals(4, session.getStatus());

        session.mute();
        assertTrue(SciCall.isStopAudioNative(session.getSessionId()));
        session.sendDtmf("#");
        assertEquals((char) 11, SciStandIn.lastCall("SciCall.dtmf").args[1]);

        session.terminate();
        SciStandIn.settle();
        assertEquals("4>0", statusChanges().get(statusChanges().size() - 1));
        assertTrue(SciStandIn.callIds().isEmpty());
        assertNull(CallApi.getCallSessionById(session.getSessionId()));
    }

    @Test
    public void incomingVideoCallIsAnnouncedAndAnsweredUntilThePeerHangsUp() {
        long callId = SciStandIn.incomingCall(PEER, true);
        SciStandIn.settle();
        CallSession session = (CallSession) last(CallApi.EVENT_CALL_INVITATION).getSerializableExtra("call_session");
        assertEquals(callId, session.getSessionId());
        assertEquals(PEER, session.getPeer().getNumber());
        assertEquals(CallSession.TYPE_VIDEO, session.getType());

        session.accept(CallSession.TYPE_VIDEO);
        SciStandIn.settle();
        SciStandIn.remoteHangUp(callId);
        SciStandIn.settle();
        // The invitation alone adds no status change: the first recorded change comes from
        // accepting, from 2 to 4.
        assertEquals(Arrays.asList("2>4", "4>0"), statusChanges());
        assertTrue(session.isTerminatedByPeer());
    }

    @Test
    public void videoShareReportsEachStepWithTheStatusItLeft() {
        CallSession share = CallApi.initiateVideoShareReq(PEER);
        assertEquals(0, share.getErrCode());
        SciStandIn.settle();
        share.termVideoShareReq();
        SciStandIn.settle();
        // An outgoing share changes status as a call does, from 1 to 3 to 4, and its end goes from
        // 4 to 0.
        assertEquals(Arrays.asList("1>3", "3>4", "4>0"), statusChanges());

        // A share the peer offers is announced and, accepted, talks.
        long offered = SciStandIn.incomingVideoShare(PEER);
        SciStandIn.settle();
        CallSession incoming = (CallSession) last(CallApi.EVENT_CALL_INVITATION).getSerializableExtra("call_session");
        assertEquals(offered, incoming.getSessionId());
        assertEquals(0, incoming.acceptVideoShare());
        SciStandIn.settle();
        // Index 3 comes after the outgoing share's three changes; the offered share starts from 2.
        assertEquals("2>4", statusChanges().get(3));
    }

    @Test
    public void conferenceIsCreatedAndParticipantsInvitedAndRemoved() {
        CallSession conf = ConferenceApi.createConf(null, Arrays.asList("+8613800000002", "+8613800000003"), null);
        SciStandIn.settle();
        // After settling, createConf with two numbers is expected to report conference_status 1.
        assertEquals(1, last("com.hihonor.rcs.call.CONF_STATUS_CHANGED").getIntExtra("conference_status", -1));
        assertTrue(ConferenceApi.isConferenceEstablished());

        assertEquals(0, conf.inviteParticipant(null, Arrays.asList("+8613800000004"), null));
        SciStandIn.settle();
        ConfParticipant invited = (ConfParticipant) last("com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT")
                .getSerializableExtra("conference_participant");
        assertEquals("+8613800000004", invited.getPeerInfo().getNumber());
        assertEquals(ConfParticipant.CALL_CONF_PTPT_STATUS_CONNECTED, invited.getStatus());

        assertEquals(0, conf.kickParticipant(Arrays.asList("+8613800000004"), null));
        SciStandIn.settle();
        Intent kicked = last("com.hihonor.rcs.call.CONF_PTPT_OPERATTE_RESULLT");
        assertEquals(ConfParticipant.CALL_CONF_PTPT_STATUS_DISCONNECTED,
                ((ConfParticipant) kicked.getSerializableExtra("conference_participant")).getStatus());
        assertEquals(0, kicked.getIntExtra("conference_participant_error_code", -1));
        // Only the two numbers the conference was created with remain once the invited one is
        // kicked.
        assertEquals(2, ConferenceApi.getConfParticipantList().size());

        ConferenceApi.muteConference();
        assertTrue(ConferenceApi.isAudioStop(conf.getSessionId()));
        conf.terminate();
        SciStandIn.settle();
        assertFalse(ConferenceApi.isConferenceEstablished());
    }

    @Test
    public void meetingIsJoinedOnceWithTheStoredConferenceInfo() {
        MeetingApi.setConferenceInfo("20240101", "1234");
        CallSession meeting = MeetingApi.initiateAudioCall(PEER);
        SciStandIn.settle();
        assertEquals(4, meeting.getStatus());
        assertTrue(meeting.isConf());
        // A second meeting call while the first is up returns null, not a session.
        assertNull(MeetingApi.initiateAudioCall(PEER));
        meeting.terminate();
        SciStandIn.settle();
    }
}
