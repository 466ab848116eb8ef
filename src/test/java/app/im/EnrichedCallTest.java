/*
 * Checks the enriched-call features end to end: each test drives a post-call, call-composer or
 * shared-sketch object, calls SciStandIn.settle, then reads back the native calls SciStandIn
 * recorded (lastCall) and the newest local broadcast of an action (MessagingTestSupport.last).
 * setUp starts the messaging layer and logs in before every test. tearDown sets the carrier
 * RCS-version value back to 0 and empties the two static session maps, so a session made in one
 * test is not in those maps for the next. Every send is followed by settle before its recorded
 * call or broadcast is checked.
 */
package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.SciImCb;
import com.hihonor.sci.SciStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Enriched calling over the messaging stack: post-call note and audio, call composer, shared sketch.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrichedCallTest {
    /**
     * One peer number in international form serves every test, and the sketch test later looks its
     * conversation up by this same string.
     */
    private static final String PEER = "+8613800000001";

    private Context context;

    @Before
    public void setUp() {
        context = MessagingTestSupport.start();
        MessagingTestSupport.login();
    }

    /** The app keeps its enriched-call conversations in statics; later tests start without them. */
    @After
    public void tearDown() {
        // Version 0 undoes the 2 that callComposerSessionCarriesInfoImageAndImportance sets for
        // its HTTP picture path.
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_CARRIER_CONFIG,
                LoginApi.CARRIER_CONFIG_MINOR_TYPE_HW_RCS_VERSION, 0);
        CallComposerConversation.conversationMap.clear();
        ShareSketchConversation.sessions.clear();
    }

    @Test
    public void postCallNoteAndAudioGoToThePeer() {
        // sendNote returns its result code at once, while the native call and the result broadcast
        // are checked only after settle.
        PostCallManager postCall = PostCallManager.create(PEER);
        assertEquals(PostCallManager.POST_CALL_RESULT_SUCCESS, postCall.sendNote("Call me back"));
        SciStandIn.settle();
        // Argument index 2 of the recorded native call holds the note text.
        assertEquals("Call me back", SciStandIn.lastCall("SciIm.imSendPostCallNote").args[2]);
        Intent result = MessagingTestSupport.last(PostCallManager.ACTION_SEND_INFO_RESULT);
        assertEquals(PostCallManager.POST_CALL_RESULT_SUCCESS, result.getIntExtra(PostCallManager.EXTRA_RESULT, -1));
        assertEquals("Call me back", result.getStringExtra(PostCallManager.EXTRA_NOTE));

        // A 256-byte file in the test context, sent with 5 as the second argument of
        // sendAudioMessage.
        File audio = MessagingTestSupport.file(context, "voice.amr", 256);
        assertEquals(PostCallManager.POST_CALL_RESULT_SUCCESS, postCall.sendAudioMessage(audio.getPath(), 5));
        SciStandIn.settle();
        assertEquals(audio.getPath(), SciStandIn.lastCall("SciShare.sendPostCallAudioMessage").args[2]);
        // Its delivery is reported to the dialer as the audio's send result.
        result = MessagingTestSupport.last(PostCallManager.ACTION_SEND_INFO_RESULT);
        // Reading last again returns the newer broadcast, the one for the audio, which its info
        // type tells apart from the note's result.
        assertEquals(PostCallManager.POST_CALL_INFO_TYPE_AUDIO,
                result.getIntExtra(PostCallManager.EXTRA_INFO_TYPE, -1));
        assertEquals(PostCallManager.POST_CALL_RESULT_SUCCESS, result.getIntExtra(PostCallManager.EXTRA_RESULT, -1));
    }

    @Test
    public void postCallNoteAndAudioOfThePeerReachTheDialer() {
        // Both incoming items are queued before the MSA handler is drained, so received holds them
        // in arrival order: the note first, the audio second.
        SciStandIn.incomingPostCallNote(PEER, "Sorry, busy");
        SciStandIn.incomingPostCallAudio(PEER, "reply.amr", new byte[64], 3);
        MessagingTestSupport.settleMsaHandler();
        List<Intent> received = MessagingTestSupport.broadcasts(PostCallManager.ACTION_RECEIVE_POST_CALL_INFO_NTY);
        assertEquals(2, received.size());
        assertEquals("Sorry, busy", received.get(0).getStringExtra(PostCallManager.EXTRA_NOTE));
        assertEquals(PostCallManager.POST_CALL_INFO_TYPE_AUDIO,
                received.get(1).getIntExtra(PostCallManager.EXTRA_INFO_TYPE, -1));
        assertEquals(PEER, received.get(1).getStringExtra(PostCallManager.EXTRA_NUMBER));
    }

    @Test
    public void callComposerSessionCarriesInfoImageAndImportance() {
        // An operator on the universal profile: pictures go over HTTP, to the content server.
        LoginApi.setConfig(LoginApi.CONFIG_MAJOR_TYPE_CARRIER_CONFIG,
                LoginApi.CARRIER_CONFIG_MINOR_TYPE_HW_RCS_VERSION, 2);
        // Settling after createCallSession lets its setup work run before the first send.
        CallComposerConversation composer = CallComposerConversation.createCallSession(PEER);
        SciStandIn.settle();
        Bundle info = new Bundle();
        info.putString("title", "Lunch?");
        info.putString("callComposerId", "cc-1");
        info.putInt("isImportant", 1);
        assertEquals(0, composer.sendComposerInfo(info));
        SciStandIn.settle();
        // Index 0 is the composer id, 2 the title and 8 the importance, matching the bundle keys
        // callComposerId, title and isImportant.
        Object[] sent = SciStandIn.lastCall("SciIm.imSharePreCallInfo").args;
        assertEquals("cc-1", sent[0]);
        assertEquals("Lunch?", sent[2]);
        assertEquals(1, sent[8]);
        // 0 is the success result both as the return value and as the broadcast's result extra.
        assertEquals(0, MessagingTestSupport.last("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT").getIntExtra("result", -1));

        File image = MessagingTestSupport.file(context, "composer.jpg", 1024);
        assertEquals(0, composer.sendImage(image.getPath()));
        SciStandIn.settle();
        assertEquals(image.getPath(), SciStandIn.lastCall("SciShare.sendPreCallImage").args[2]);
        // lastCall now returns the info call that followed the image, not the one from the first
        // send.
        sent = SciStandIn.lastCall("SciIm.imSharePreCallInfo").args;
        // The sent image is followed by the image info alone: its URL on the content server, no
        // title, importance -1.
        assertEquals("https://ft.example.org/composer.jpg", sent[3]);
        assertNull(sent[2]);
        assertEquals(-1, sent[8]);

        // Importance sent on its own lands at index 8; 0 here replaces the earlier 1.
        assertEquals(0, composer.shareComposerImportant(0));
        SciStandIn.settle();
        assertEquals(0, SciStandIn.lastCall("SciIm.imSharePreCallInfo").args[8]);
    }

    @Test
    public void sketchSessionOpensAndCarriesTheDrawing() {
        // createSketchSession starts the session with a version action, found at argument index 2
        // of imShareSketch.
        ShareSketchConversation sketch = ShareSketchConversation.getOrCreateConversation(PEER, 0);
        assertEquals(0, sketch.createSketchSession());
        SciStandIn.settle();
        assertEquals("version", SciStandIn.lastCall("SciIm.imShareSketch").args[2]);

        // The drawing is read by key name; its four DrawPoints values come out as count 4 at index
        // 1, the action at 2 and the colour at 3.
        Bundle drawing = new Bundle();
        drawing.putString("Action", "draw");
        drawing.putInt("DrawColor", 0xff0000);
        drawing.putFloat("DrawWidth", 2.5f);
        drawing.putDoubleArray("DrawPoints", new double[] {1, 2, 3, 4});
        assertEquals(0, sketch.shareSketch(drawing));
        SciStandIn.settle();
        Object[] sent = SciStandIn.lastCall("SciIm.imShareSketch").args;
        assertEquals(4, sent[1]);
        assertEquals("draw", sent[2]);
        assertEquals(0xff0000, sent[3]);
        Intent result = MessagingTestSupport.last("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO_SEND_RESULT");
        assertEquals(0, result.getIntExtra("SketchInfoSendResult", -1));
        // The test expects ActionId 2 for this drawing, the second imShareSketch action after the
        // version one.
        assertEquals(2L, result.getLongExtra("ActionId", -1));
    }

    @Test
    public void aSketchSessionEndedHereIsReportedAsEndedHereWhenTheNetworkReleasesIt() {
        ShareSketchConversation sketch = ShareSketchConversation.getOrCreateConversation(PEER, 0);
        sketch.createSketchSession();
        SciStandIn.settle();
        // terminate sends a close action; the release callback is then fired by hand with the
        // session's own number and enrichType.
        assertEquals(0, sketch.terminate());
        SciStandIn.settle();
        assertEquals("close", SciStandIn.lastCall("SciIm.imShareSketch").args[2]);

        SciImCb.imCbSetCallSessReleased(sketch.number, sketch.enrichType, 0);
        SciStandIn.settle();
        Intent status = MessagingTestSupport.last("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_SESSION_STATUS");
        // The test expects status 6 for a session ended on this side, and after the release the
        // conversation is no longer found.
        assertEquals(6, status.getIntExtra("SessionStatus", -1));
        assertNull(ShareSketchConversation.findConversation(PEER));
    }
}
