package elrodex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.hihonor.rcs.commonInterface.ElroDex;
import com.hihonor.rcs.commonInterface.ElroDexCb;

import java.util.ArrayList;
import java.util.List;

import app.im.AppContext;

import host.HarassmentService;
import host.HostApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The dispatch rules of the main binder, built as RcsService.initRcsInternal builds it (on its own
 * event thread) and driven through the AIDL proxy a client holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ElroDexImplTest {

    private HandlerThread eventThread;

    private ElroDexImpl impl;

    private ElroDex client;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The messaging context RcsService.initRcsSdk sets up (pre-call sessions listen on it).
        AppContext.context = context;
        eventThread = new HandlerThread("RCSE_EVENT_THREAD");
        eventThread.start();
        impl = new ElroDexImpl(context, eventThread.getLooper());
        client = new ElroDex.Stub.Proxy(impl);
    }

    @After
    public void tearDown() {
        eventThread.quitSafely();
        AppContext.context = null;
    }

    private void idle() {
        Looper looper = eventThread.getLooper();
        Shadows.shadowOf(looper).idle();
    }

    @Test
    public void eachEntryRoutesItsCodesToItsOwnHandler() throws Exception {
        ElroDexJobsTest.Client recorder = new ElroDexJobsTest.Client();
        client.registerCallback(recorder);

        // 601 through the command entry is the post-call note of CommandHandler (answered by 1701);
        // through postCallCmd2 it is the pre-call create of EnrichedCallHandler, which answers nothing.
        Bundle note = ElroDexJobsTest.bundle("address", "+8613800000001");
        note.putString("note", "");
        client.postCmd(601, note);
        idle();
        assertEquals(List.of(1701), recorder.events());
        client.postCallCmd2(601, ElroDexJobsTest.bundle("address", "+8613800000001"));
        idle();
        assertEquals(List.of(1701), recorder.events());

        // Sketch codes run only through their entry: 751 comes back as 1801 with the client's bundle.
        client.postCmd(751, ElroDexJobsTest.bundle("shareSketchNumber", "+8613800000002"));
        client.postShareSketchCmd(751, ElroDexJobsTest.bundle("shareSketchNumber", "+8613800000002"));
        idle();
        assertEquals(List.of(1701, 1801), recorder.events());
        assertEquals("+8613800000002", recorder.find(1801, null, null).getString("shareSketchNumber"));

        // IP call codes of the command entry reach CallCommandHandler: 551 answers the service
        // status (not registered: LoginApi.STATUS_DISCONNECTED).
        client.postCmd(551, new Bundle());
        idle();
        assertEquals(List.of(1701, 1801, 1402), recorder.events());
        assertEquals(2, recorder.find(1402, null, null).getInt("serviceStatus"));
    }

    @Test
    public void eventsReachOnlyRegisteredClientsAndNoneAfterClear() throws Exception {
        ElroDexJobsTest.Client first = new ElroDexJobsTest.Client();
        ElroDexJobsTest.Client second = new ElroDexJobsTest.Client();
        client.registerCallback(first);
        // A callback of another process: the event crosses the binder as a parcel.
        client.registerCallback(new ElroDexCb.Stub.Proxy(second));

        impl.postEvent(1201, ElroDexJobsTest.bundle("k", "v"));
        idle();
        assertEquals(List.of(1201), first.events());
        assertEquals(List.of(1201), second.events());
        assertEquals("v", second.find(1201, null, null).getString("k"));

        client.unregisterCallback(first);
        impl.postEvent(1202, null);
        idle();
        assertEquals(List.of(1201), first.events());
        assertEquals(List.of(1201, 1202), second.events());

        // The service going away drops every client; a late registration is refused.
        impl.clearCallbacks();
        client.registerCallback(first);
        impl.postEvent(1203, null);
        idle();
        assertEquals(List.of(1201), first.events());
        assertEquals(List.of(1201, 1202), second.events());
    }

    @Test
    public void preCallInviteFromBlockedNumberIsRejectedOthersAccepted() {
        HostApps apps = HostApps.install();
        apps.harassment.putNumber("+8613800000004", HarassmentService.TYPE_BLACK);
        // 612 asks EnrichedCallHandler to decide; the answer comes back through preCallAccept /
        // preCallReject as pre-call 603 / 604 on the same entry, never as CommandHandler's
        // post-call deletes of the same codes.
        List<Integer> routed = new ArrayList<>();
        ElroDexImpl spy = new ElroDexImpl(RuntimeEnvironment.getApplication(), eventThread.getLooper()) {
            @Override
            public void postCallCmd2(int what, Bundle data) {
                routed.add(what);
                super.postCallCmd2(what, data);
            }

            @Override
            public void postCmd(int what, Bundle data) {
                routed.add(-what);
                super.postCmd(what, data);
            }
        };
        spy.postCallCmd2(612, ElroDexJobsTest.bundle("peerNumber", "+8613800000003"));
        idle();
        spy.postCallCmd2(612, ElroDexJobsTest.bundle("peerNumber", "+8613800000004"));
        idle();
        assertEquals(List.of(612, 603, 612, 604), routed);
    }
}
