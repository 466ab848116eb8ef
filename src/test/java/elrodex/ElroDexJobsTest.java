package elrodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.storage.StorageManager;

import com.hihonor.rcs.FreshProcessRunner;
import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.commonInterface.ElroDex;
import com.hihonor.rcs.commonInterface.ElroDexCb;
import com.hihonor.rcs.commonInterface.IfRcsUtilsService;
import com.hihonor.rcs.commonInterface.IfUIBindService;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciStandIn;
import com.hihonor.sci.SciSys;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The binders as other apps get them: the app boots as on a phone (RcsStart), a client binds
 * RcsService with each action, sends the commands of the jobs and receives the events back.
 */
@RunWith(FreshProcessRunner.class)
public class ElroDexJobsTest {

    /** A client's callback; events come on the service's event thread. */
    static final class Client extends ElroDexCb.Stub {
        private final List<Integer> events = new ArrayList<>();

        private final List<Bundle> bundles = new ArrayList<>();

        @Override
        public synchronized void handleEvent(int event, Bundle bundle) {
            events.add(event);
            bundles.add(bundle);
        }

        synchronized Bundle find(int event, String key, String value) {
            for (int i = 0; i < events.size(); i++) {
                Bundle bundle = bundles.get(i);
                if (events.get(i) == event && (key == null || value.equals(String.valueOf(bundle.get(key))))) {
                    return bundle == null ? Bundle.EMPTY : bundle;
                }
            }
            return null;
        }

        synchronized List<Integer> events() {
            return new ArrayList<>(events);
        }

        Bundle await(int event, String key, String value) {
            for (int second = 0; second < 20; second++) {
                Bundle found = find(event, key, value);
                if (found != null) {
                    return found;
                }
                RcsStart.runFor(1);
            }
            fail("no event " + event + (key == null ? "" : " with " + key + "=" + value) + " in " + events());
            return null;
        }
    }

    private RcsStart.Boot boot;

    private IBinder bind(String action) {
        boot = boot != null ? boot : RcsStart.boot();
        if (SciStandIn.loginStatus() != 1) {
            boot.awaitStatus(1, 60);
        }
        return boot.service().onBind(action == null ? new Intent() : new Intent(action));
    }

    private String row(String table, String column, String where, String... args) {
        ContentResolver resolver = boot.app.getContentResolver();
        try (Cursor cursor = resolver.query(Uri.parse("content://rcsim/" + table), new String[] {column}, where,
                args, "_id")) {
            return cursor != null && cursor.moveToLast() ? cursor.getString(0) : null;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void until(Condition condition) throws Exception {
        for (int second = 0; second < 20 && !condition.holds(); second++) {
            RcsStart.runFor(1);
        }
        assertTrue(condition.holds());
    }

    static Bundle bundle(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private static PeerInformation peer(String name, String number) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeString(number);
        parcel.setDataPosition(0);
        PeerInformation info = PeerInformation.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return info;
    }

    @Test
    public void oneToOneChatThroughTheMainBinder() throws Exception {
        ElroDex service = new ElroDex.Stub.Proxy(bind(null));
        Client client = new Client();
        service.registerCallback(client);

        // J4: text 202 goes to the network and is mirrored to the messaging app's provider.
        service.postCmd(202, bundle("address", "+8613800000001", "msgIms", "hello"));
        RcsStart.runFor(2);
        assertEquals("hello", SciStandIn.lastCall("SciIm.imSendMsgG").args[2]);
        assertEquals("hello", row("chat", "body", "address = ? AND type = 2", "+8613800000001"));

        // Composing 203, revoke 210 of the sent message (by its id in the service's store).
        Bundle composing = bundle("address", "+8613800000001");
        composing.putInt("composingType", 1);
        service.postCmd(203, composing);
        String sdkId = row("chat", "sdk_sms_id", "address = ? AND type = 2", "+8613800000001");
        Bundle revoke = new Bundle();
        revoke.putLong("msgId", Long.parseLong(sdkId));
        service.postCmd(210, revoke);
        RcsStart.runFor(2);
        assertEquals(1, SciStandIn.calls("SciIm.imSendCompStatus").size());
        assertEquals(1, SciStandIn.calls("SciIm.imRevokeMsg").size());

        // An incoming message is stored, mirrored and announced to the client (1303).
        SciStandIn.incomingMessage("+8613800000002", "hi there");
        client.await(1303, "address", "+8613800000002");
        assertEquals("hi there", row("chat", "body", "address = ? AND type = 1", "+8613800000002"));

        // J8: read report 204 of that conversation, then delete its conversation 450.
        service.postCmd(204, bundle("address", "+8613800000002"));
        RcsStart.runFor(2);
        assertEquals(1, SciStandIn.calls("SciIm.imReadMsg").size());
        service.postCmd(450, bundle("address", "+8613800000002"));
        RcsStart.runFor(2);
        assertEquals(1, SciStandIn.calls("SciIm.imClearRecord").size());
    }

    @Test
    public void groupAndMassThroughTheMainBinder() throws Exception {
        ElroDex service = new ElroDex.Stub.Proxy(bind(null));
        Client client = new Client();
        service.registerCallback(client);

        // J5: a group made by the client, announced (1310) and mirrored with its members.
        String groupId = service.createGroup("Team",
                new ArrayList<>(Arrays.asList(peer("Bob", "+8613800000011"), peer("Carl", "+8613800000012"))));
        assertNotNull(groupId);
        Bundle created = client.await(1310, "groupId", groupId);
        assertEquals("Team", created.getString("topic"));
        assertEquals("Team", row("rcs_groups", "subject", "name = ?", groupId));
        assertEquals("Team", service.getGroupName(groupId));
        assertEquals(3, service.getGroupMemberCount(groupId));

        service.postCmd(443, bundle("groupId", groupId, "msgIms", "hi all"));
        service.postCmd(421, bundle("groupId", groupId, "number", "+8613800000013"));
        service.postCmd(422, bundle("groupId", groupId, "number", "+8613800000012"));
        RcsStart.runFor(2);
        assertEquals("hi all", SciStandIn.lastCall("SciIm.imSendGrpMsgG").args[3]);
        assertEquals("hi all", row("rcs_group_message", "body", "type = 4"));
        assertArrayEquals(new String[] {"+8613800000013"}, memberNumbers(SciStandIn.lastCall("SciIm.imAddMemberX")));
        assertArrayEquals(new String[] {"+8613800000012"},
                memberNumbers(SciStandIn.lastCall("SciIm.imRemoveMemberX")));
        // A member's message comes in through the group chat handler and is mirrored.
        SciStandIn.incomingGroupMessage(row("rcs_groups", "global_group_id", "name = ?", groupId), "+8613800000011",
                "hello team");
        until(() -> row("rcs_group_message", "global_id", "address = ? AND type = 1", "+8613800000011") != null);

        // J6: a mass of two members and a text to them over the operator's mass server.
        SciCfg.setDmParamNative("./IM/RCS/AS_URI", "sip:mass@as.example.org");
        String[] mass = service.createMassByMemberList2(Arrays.asList("+8613800000021", "+8613800000022"));
        assertTrue(mass[1].startsWith("Mass_"));
        Bundle text = bundle("groupId", mass[1], "msgIms", "to all");
        text.putStringArrayList("mass_members", new ArrayList<>(Arrays.asList("+8613800000021", "+8613800000022")));
        service.postCmd(444, text);
        RcsStart.runFor(2);
        SciStandIn.Call sent = SciStandIn.lastCall("SciIm.imSendMassMsg");
        assertEquals("to all", sent.args[2]);
    }

    private static String[] memberNumbers(SciStandIn.Call call) {
        @SuppressWarnings("unchecked")
        List<String[]> members = (List<String[]>) call.args[1];
        String[] numbers = new String[members.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = SciCfg.getUriUserPartNative(members.get(i)[1]);
        }
        return numbers;
    }

    @Test
    public void filesCapabilitiesAndEnrichedCallsThroughTheMainBinder() throws Exception {
        ElroDex service = new ElroDex.Stub.Proxy(bind(null));
        Client client = new Client();
        service.registerCallback(client);

        // J9: a capability query 301 answers as events 1501... with the number's capabilities.
        SciStandIn.setCapabilities("+8613800000041", 0x3L);
        service.postCmd(301, bundle("phonenumber", "+8613800000041"));
        client.await(1501, "phonenumber", "+8613800000041");
        assertTrue(service.requestContactCapabilities2("+8613800000041") != null);
        // ... and is mirrored to the contacts app's capability table (1502 when the row is new).
        client.await(1502, null, null);
        try (Cursor cursor = boot.app.getContentResolver().query(
                Uri.parse("content://com.android.contacts.rcs/rcs_capability"), new String[] {"bIsSuptIm"},
                "sip_number = ?", new String[] {"+8613800000041"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }

        // J7: a file to a peer: progress 1108, then 1107 send_ok, mirrored to file_trans.
        File photo = new File(boot.app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        Bundle file = bundle("address", "+8613800000042", "file_content", photo.getPath(), "fturi", photo.getPath(),
                "file_name", "photo.jpg");
        file.putLong("file_size", 2048);
        service.postCmd(402, file);
        client.await(1108, null, null);
        assertEquals("send_ok", client.await(1107, "ImageName", "photo.jpg").getString("rcs.ft.status"));
        assertEquals("photo.jpg", row("file_trans", "file_name", "file_name = ?", "photo.jpg"));

        // A file still under way is cancelled by 403 with its id in the service's store (negative).
        SciStandIn.holdTransfers(true);
        File clip = new File(boot.app.getFilesDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        service.postCmd(402, bundle("address", "+8613800000042", "file_content", clip.getPath(), "fturi",
                clip.getPath(), "file_name", "clip.jpg"));
        until(() -> row("chat", "sdk_sms_id", "body = ?", "clip.jpg") != null);
        Bundle cancel = new Bundle();
        cancel.putLong("msgId", -Long.parseLong(row("chat", "sdk_sms_id", "body = ?", "clip.jpg")));
        cancel.putLong("chatType", 1);
        cancel.putBoolean("isOutGoing", true);
        service.postCmd(403, cancel);
        until(() -> SciStandIn.lastCall("SciShare.cancel") != null);
        SciStandIn.holdTransfers(false);

        // An incoming vCard is auto-accepted when the phone has room for it, and mirrored.
        File internal = boot.app.getDataDir();
        Shadows.shadowOf(boot.app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", internal, "internal", Process.myUserHandle(), "mounted")
                        .setIsEmulated(true).setIsRemovable(false).setIsPrimary(true).build());
        ShadowStatFs.registerStats(internal, 1 << 20, 1 << 19, 1 << 19);
        long transfer = SciStandIn.incomingFile("+8613800000043", "card.vcf", "text/x-vcard",
                "BEGIN:VCARD\nVERSION:3.0\nFN:Dan\nEND:VCARD\n".getBytes());
        Bundle received = client.await(1101, "rcs.ft.status", "send_recv_ok");
        assertEquals(transfer, SciStandIn.lastCall("SciShare.accept").args[0]);
        assertEquals(String.valueOf(received.getLong("ft.msg_id")), row("file_trans", "msg_id", "file_name = ?", "card"));

        // J13: a post-call note 601 on the command entry goes out (1701 with result 0 = sent) ...
        service.postCmd(601, bundle("note", "call me back", "address", "+8613800000044"));
        assertEquals(0, client.await(1701, null, null).getInt("ft.send_note_id"));
        assertEquals(1, SciStandIn.calls("SciIm.imSendPostCallNote").size());
        // ... while shared sketch and pre-call composer events come through their own entries.
        service.postShareSketchCmd(751, bundle("shareSketchNumber", "+8613800000045"));
        client.await(1801, "shareSketchNumber", "+8613800000045");
        service.postCallCmd2(611, bundle("peerNumber", "+8613800000046", "title", "urgent"));
        assertEquals("urgent", client.await(1601, "peerNumber", "+8613800000046").getString("title"));
    }

    @Test
    public void ipCallsThroughTheIpCallBinder() throws Exception {
        ElroDex calls = new ElroDex.Stub.Proxy(bind("com.hihonor.ipcall.IfIPCallplus"));
        Client client = new Client();
        calls.registerCallback(client);

        // J11: dial 501, the current calls 552, mute 530, DTMF 505, hang up 503.
        Bundle dial = bundle("DialString", "+8613800000031");
        dial.putInt("CallType", 0);
        calls.postCmd(501, dial);
        RcsStart.runFor(2);
        assertEquals(1, SciStandIn.callIds().size());
        calls.postCmd(552, new Bundle());
        ArrayList<Bundle> list = client.await(1403, null, null).getParcelableArrayList("callList");
        assertEquals("+8613800000031", list.get(0).getString("number"));
        Bundle mute = new Bundle();
        mute.putInt("MuteStatus", 1);
        calls.postCmd(530, mute);
        Bundle dtmf = new Bundle();
        dtmf.putChar("DtmfChar", '5');
        calls.postCmd(505, dtmf);
        calls.postCmd(503, new Bundle());
        client.await(1401, "callStatusChanged", "0");
        assertEquals(1, SciStandIn.calls("SciCall.audioStop").size());
        // The library takes the digit as its key number.
        assertEquals((char) 5, SciStandIn.lastCall("SciCall.dtmf").args[1]);
        assertTrue(SciStandIn.callIds().isEmpty());
    }

    @Test
    public void uiAndSdkBindersAnswerABoundClient() throws Exception {
        IfRcsUtilsService utils = new IfRcsUtilsService.Stub.Proxy(
                bind("com.hihonor.rcs.commonInterface.IfRcsUtilsService"));
        assertEquals(SciSys.getVersion(), utils.getSDKVersion());
        assertEquals(SciSys.getBuildTime(), utils.getSDKBuildTime());

        // J3: the UI binder sees the registration, logs out and logs in again with the IMSI.
        IfUIBindService ui = new IfUIBindService.Stub.Proxy(bind("com.hihonor.msgplus.IfUIBindService"));
        // The login state machine records each status on its own thread: let it finish them.
        until(() -> ui.getConfigurationAndRegisterSuccess());
        RcsStart.runFor(2);
        // The identity the network gave is the SIM's number.
        assertEquals(RcsStart.MSISDN, ui.getMsisdnFromDm());
        ui.logout(false);
        until(() -> SciStandIn.loginStatus() == 0 && !ui.getConfigurationAndRegisterSuccess());
        ui.loginWithTypeAndArgs(new Bundle(), 1);
        boot.awaitStatus(1, 30);
        until(() -> ui.getConfigurationAndRegisterSuccess());
    }
}
