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
import com.hihonor.rcs.call.CallLog;
import com.hihonor.rcs.call.CallLogApi;
import com.hihonor.rcs.commonInterface.ElroDex;
import com.hihonor.rcs.commonInterface.ElroDexCb;
import com.hihonor.rcs.commonInterface.IfRcsUtilsService;
import com.hihonor.rcs.commonInterface.IfUIBindService;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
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

import app.im.ChatGroupStore;
import app.im.ImEventListenerImpl;

import messaging.GroupConversation;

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

    private String mirrored(String number, String column) {
        try (Cursor cursor = boot.app.getContentResolver().query(
                Uri.parse("content://com.android.contacts.rcs/rcs_capability"), new String[] {column},
                "sip_number = ?", new String[] {number}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The service flags of a Capabilities as the client apps read them from its parcel. */
    private static int flags(Capabilities capabilities) {
        Parcel parcel = Parcel.obtain();
        capabilities.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        int flags = parcel.readInt();
        parcel.recycle();
        return flags;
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

        // Text 202 goes to the network and is mirrored to the messaging app's provider.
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

        // Read report 204 of that conversation, then delete its conversation 450.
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

        // A group made by the client, announced (1310) and mirrored with its members.
        String groupId = service.createGroup("Team",
                new ArrayList<>(Arrays.asList(peer("Bob", "+8613800000011"), peer("Carl", "+8613800000012"))));
        assertNotNull(groupId);
        Bundle created = client.await(1310, "groupId", groupId);
        assertEquals("Team", created.getString("topic"));
        assertEquals("Team", row("rcs_groups", "subject", "name = ?", groupId));
        assertEquals("Team", service.getGroupName(groupId));
        assertEquals(3, service.getGroupMemberCount(groupId));
        // A rename: the network is asked for the new subject; the stored and mirrored topic follow.
        service.updateGroupTopic(groupId, "Crew");
        until(() -> "Crew".equals(row("rcs_groups", "subject", "name = ?", groupId)));
        assertEquals("Crew", SciStandIn.lastCall("SciIm.imModifySubject").args[1]);
        assertEquals("Crew", service.getGroupName(groupId));

        service.postCmd(443, bundle("groupId", groupId, "msgIms", "hi all"));
        service.postCmd(421, bundle("groupId", groupId, "number", "+8613800000013"));
        service.postCmd(422, bundle("groupId", groupId, "number", "+8613800000012"));
        RcsStart.runFor(2);
        assertEquals("hi all", SciStandIn.lastCall("SciIm.imSendGrpMsgG").args[3]);
        assertEquals("hi all", row("rcs_group_message", "body", "type = 4"));
        // A text with mentions (call 37) keeps them, stored and mirrored.
        service.sendGroupTextWithLocalId(groupId, "hi Bob and Carl", 0L,
                Arrays.asList("+8613800000011", "+8613800000012"));
        until(() -> row("rcs_group_message", "mention_list", "body = ?", "hi Bob and Carl") != null);
        assertEquals("+8613800000011,+8613800000012",
                row("rcs_group_message", "mention_list", "body = ?", "hi Bob and Carl"));
        assertArrayEquals(new String[] {"+8613800000013"}, memberNumbers(SciStandIn.lastCall("SciIm.imAddMemberX")));
        assertArrayEquals(new String[] {"+8613800000012"},
                memberNumbers(SciStandIn.lastCall("SciIm.imRemoveMemberX")));
        // A member's message comes in through the group chat handler and is mirrored.
        String globalGroupId = row("rcs_groups", "global_group_id", "name = ?", groupId);
        SciStandIn.incomingGroupMessage(globalGroupId, "+8613800000011", "hello team");
        until(() -> row("rcs_group_message", "global_id", "address = ? AND type = 1", "+8613800000011") != null);
        assertEquals("hello team", row("rcs_group_message", "body", "address = ? AND type = 1", "+8613800000011"));
        // Each member's delivery of the text is mirrored under the member's number.
        until(() -> row("rcs_group_message_delivery_report", "addr", "addr LIKE ?", "%13800000011") != null);

        // A voice note 442 to the group is mirrored as 409 files are.
        File note = new File(boot.app.getFilesDir(), "team.amr");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[512]);
        }
        service.postCmd(442, bundle("groupId", groupId, "file_content", note.getPath()));
        until(() -> row("file_trans", "chat_type", "file_content = ?", note.getPath()) != null);

        // The group list restore of a first login brings back a group this device lost; a text to
        // it goes out, and its owner is the chairman the network names.
        String chatUri = ImEventListenerImpl.groupOfGlobalId(globalGroupId).getCreatorUri();
        boot.app.getContentResolver().delete(ChatGroupStore.CONTENT_URI, "name = ?", new String[] {groupId});
        Intent restore = new Intent();
        restore.putExtra("retryFlag", 0);
        restore.putExtra("persubConfNum", 20);
        GroupConversation.fetchGroupListForFirstLogin(restore);
        until(() -> ImEventListenerImpl.groupBy("chat_uri", chatUri) != null);
        RcsStart.runFor(2);
        String restored = ImEventListenerImpl.groupBy("chat_uri", chatUri).getName();
        assertNotNull(service.getGroupOwner(restored));
        service.postCmd(443, bundle("groupId", restored, "msgIms", "we are back"));
        until(() -> "2".equals(row("rcs_group_message", "status", "body = ?", "we are back")));

        // A mass of two members and a text to them over the mass server the configuration gave.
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

        // A capability query 301 answers as events 1501... with the number's devices, then its
        // capabilities (FT 0x1, IM 0x2), which the getter of the main binder gives.
        SciStandIn.setCapabilities("+8613800000041", 0x3L);
        service.postCmd(301, bundle("phonenumber", "+8613800000041"));
        client.await(1501, "phonenumber", "+8613800000041");
        until(() -> (flags(service.requestContactCapabilities2("+8613800000041")) & 0x3) == 0x3);
        // ... and is mirrored to the contacts app's capability table (1502 when the row is new),
        // a number that is not an RCS user with type 255.
        client.await(1502, null, null);
        assertEquals("1", mirrored("+8613800000041", "bIsSuptIm"));
        service.postCmd(301, bundle("phonenumber", "+8613800000047"));
        until(() -> "255".equals(mirrored("+8613800000047", "iRCSType")));

        // A file to a peer: progress 1108, then 1107 send_ok, mirrored to file_trans.
        File photo = new File(boot.app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        Bundle file = bundle("address", "+8613800000042", "file_content", photo.getPath(), "fturi", photo.getPath(),
                "file_name", "photo.jpg");
        file.putLong("file_size", 2048);
        service.postCmd(402, file);
        until(() -> row("file_trans", "msg_id", "file_name = ?", "photo.jpg") != null);
        client.await(1102, "ft.msg_id", row("file_trans", "msg_id", "file_name = ?", "photo.jpg"));
        client.await(1101, "ft.msg_id", row("file_trans", "msg_id", "file_name = ?", "photo.jpg"));
        until(() -> !"1007".equals(row("file_trans", "transfer_status", "file_name = ?", "photo.jpg")));

        // A voice note 407 is mirrored and ends as a file does.
        File note = new File(boot.app.getFilesDir(), "note.amr");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[512]);
        }
        Bundle voice = bundle("address", "+8613800000042", "file_content", note.getPath());
        voice.putInt("ftvoiceduration", 3);
        service.postCmd(407, voice);
        until(() -> row("file_trans", "msg_id", "file_content = ?", note.getPath()) != null);
        client.await(1101, "ft.msg_id", row("file_trans", "msg_id", "file_content = ?", note.getPath()));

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
        // So is a voice note; a chat photo on mobile data is mirrored as an offer.
        long voiceNote = SciStandIn.incomingFile("+8613800000047", "hi.amr", "audio/amr", new byte[256]);
        until(() -> Long.valueOf(voiceNote).equals(SciStandIn.lastCall("SciShare.accept").args[0]));
        client.await(1101, "ft.msg_id", row("file_trans", "msg_id", "file_name LIKE ?", "hi%"));
        SciStandIn.incomingChatFile("+8613800000048", "beach.jpg", "image/jpeg", new byte[256]);
        until(() -> row("file_trans", "msg_id", "file_name LIKE ?", "beach%") != null);

        // A post-call note 601 on the command entry goes out (1701 with result 0 = sent) ...
        service.postCmd(601, bundle("note", "call me back", "address", "+8613800000044"));
        assertEquals(0, client.await(1701, null, null).getInt("ft.send_note_id"));
        assertEquals(1, SciStandIn.calls("SciIm.imSendPostCallNote").size());
        // ... while a peer's shared sketch and call composer come from the network to their own events ...
        SciStandIn.incomingSketch("+8613800000045", "draw", 0xff0000, 2.5f);
        client.await(1801, "shareSketchNumber", "+8613800000045");
        assertEquals("draw", client.await(1803, "shareSketchNumber", "+8613800000045").getString("shareSketchAction"));
        SciStandIn.incomingCallComposer("+8613800000046", "cc-1", "urgent", 1, null, null, null);
        assertEquals("urgent", client.await(1601, "peerNumber", "+8613800000046").getString("title"));
        // ... and a composer sent to a peer reports its result for that peer (1603, 0 = sent).
        service.postCallCmd2(601, bundle("address", "+8613800000047"));
        service.postCallCmd2(608, bundle("address", "+8613800000047", "title", "lunch"));
        assertEquals(0, client.await(1603, "peerNumber", "+8613800000047").getInt("result"));
    }

    /**
     * A file that the messaging app hands on only by its URI is copied into the cache; the same
     * name, with no extension to number, sent while the first copy is still under way is copied
     * there too.
     */
    @Test
    public void aFileWithoutExtensionGivenByItsUriIsCopiedIntoTheCacheEachTime() throws Exception {
        ElroDex service = new ElroDex.Stub.Proxy(bind(null));
        File notes = new File(boot.app.getFilesDir(), "notes");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(new byte[256]);
        }
        Bundle file = bundle("address", "+8613800000042", "file_content", "notes", "fturi",
                Uri.fromFile(notes).toString(), "file_name", "notes");
        SciStandIn.holdTransfers(true);
        service.postCmd(402, file);
        until(() -> row("file_trans", "_id", "file_name = ?", "notes") != null);
        String first = row("file_trans", "_id", "file_name = ?", "notes");
        service.postCmd(402, file);
        until(() -> !first.equals(row("file_trans", "_id", "file_name = ?", "notes")));

        File copy = new File(row("file_trans", "file_content", "file_name = ?", "notes"));
        assertEquals(256, copy.length());
        SciStandIn.holdTransfers(false);
    }

    @Test
    public void ipCallsThroughTheIpCallBinder() throws Exception {
        ElroDex calls = new ElroDex.Stub.Proxy(bind("com.hihonor.ipcall.IfIPCallplus"));
        Client client = new Client();
        calls.registerCallback(client);

        // Dial 501, the current calls 552, mute 530, DTMF 505, hang up 503.
        Bundle dial = bundle("DialString", "+8613800000031");
        dial.putInt("CallType", 0);
        calls.postCmd(501, dial);
        // The first call of the process reaches talking (1401 with status 4).
        client.await(1401, "callStatusChanged", "4");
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

        // A missed call the messaging network tells of is logged as missed for its caller.
        SciStandIn.missedCall("+8613800000032");
        until(() -> !CallLogApi.getCallLogListByNumber("+8613800000032").isEmpty());
        assertEquals(CallLog.TYPE_AUDIO_MISSING, CallLogApi.getCallLogListByNumber("+8613800000032").get(0).getType());
    }

    @Test
    public void uiAndSdkBindersAnswerABoundClient() throws Exception {
        IfRcsUtilsService utils = new IfRcsUtilsService.Stub.Proxy(
                bind("com.hihonor.rcs.commonInterface.IfRcsUtilsService"));
        assertEquals(SciSys.getVersion(), utils.getSDKVersion());
        assertEquals(SciSys.getBuildTime(), utils.getSDKBuildTime());

        // The UI binder sees the registration, logs out and logs in again with the IMSI.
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
