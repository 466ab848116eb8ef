/*
 * Drives whole messaging jobs through the app's entry points and checks their effects in three
 * places: the native calls SciStandIn records, the local broadcasts MessagingTestSupport collects,
 * and the stored rows read back with AppContext.getMessageByMsgId2. Within a test the steps build
 * on each other, so a message sent earlier is revoked, resent or canceled later. SciStandIn.settle
 * is called after each action and before its outcome is checked. Timed behaviour is driven by
 * idling the main looper for a given number of seconds, and tearDown calls
 * MessagingTestSupport.reset after every test.
 */
package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import messaging.GroupConversation;

/**
 * One test a job of the messaging layer, started as the program starts it (AppContext.init) and
 * run against the SCI stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    /**
     * Peer number without a country code; hasNumber matches by suffix, so a stored number with
     * extra digits in front of these still counts.
     */
    private static final String PEER = "13800000001";

    private Context context;

    @Before
    public void setUp() {
        context = MessagingTestSupport.start();
    }

    @After
    public void tearDown() {
        MessagingTestSupport.reset();
    }

    /**
     * A text goes out and is stored with its status moving to sent and delivered; typing, the
     * read report and a revoke go out; an incoming text is stored and broadcast.
     */
    @Test
    public void oneToOneChat() {
        ChatSession chat = AppContext.getConversation(PEER);
        TextMessage sent = chat.sendText("hello");
        assertNotNull(sent);
        SciStandIn.settle();
        assertEquals("hello", SciStandIn.lastCall("SciIm.imSendMsgG").args[2]);
        // The stored status history is 16 then 8, and the final 8 is read again through
        // getMessageByMsgId2 with the arguments 1, 1.
        assertEquals(Arrays.asList(16, 8), MessagingTestSupport.statuses(sent.getKeyId()));
        assertEquals(8, AppContext.getMessageByMsgId2(sent.getKeyId(), 1, 1).getDeliveryStatus());

        // updateTelNumber is expected to produce exactly one SciIm.imSendCompStatus call for this
        // peer.
        AppContext.updateTelNumber(PEER);
        assertEquals(1, SciStandIn.calls("SciIm.imSendCompStatus").size());

        // revoke returns true at once; its outcome comes as a broadcast whose revokeResponseStatus
        // of 0 is checked after settle.
        assertTrue(chat.revoke(sent.getKeyId()));
        SciStandIn.settle();
        assertEquals(0, MessagingTestSupport.last("com.hihonor.rcs.MESSAGE.EVENT_REVOKE_MESSAGE_RESPONSE_ACTION")
                .getIntExtra("revokeResponseStatus", -1));

        SciStandIn.incomingMessage(PEER, "hi back");
        SciStandIn.settle();
        // The incoming message is taken from the broadcast extra, then looked up by its key id to
        // show that it was also stored.
        Message2 incoming = (Message2) MessagingTestSupport.last(MessagingManager.EVENT_MESSAGE_INCOMING)
                .getSerializableExtra("message");
        assertEquals("hi back", incoming.getBody());
        assertFalse(incoming.isSender());
        assertEquals(incoming.getKeyId(), AppContext.getMessageByMsgId2(incoming.getKeyId(), 1, 1).getKeyId());
        // Marking it read sends exactly one read report through SciIm.imReadMsg.
        incoming.markAsRead();
        SciStandIn.settle();
        assertEquals(1, SciStandIn.calls("SciIm.imReadMsg").size());
    }

    /**
     * True when any non-null entry ends with number; null entries are skipped, and an empty list
     * gives false.
     */
    private static boolean hasNumber(List<String> numbers, String number) {
        for (String each : numbers) {
            if (each != null && each.endsWith(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A group is created, a text sent to it, members removed and added, the group renamed on
     * the server, and an invite to another group accepted.
     */
    @Test
    public void groupChat() {
        // The returned group id is the key for every later lookup; the create broadcast checked
        // after settle must carry that id and status true.
        String groupName = GroupConversation.createGroupByNumbers("team", Arrays.asList("13800000002", "13800000003"));
        assertNotNull(groupName);
        SciStandIn.settle();
        Intent created = MessagingTestSupport.last(MessagingManager.EVENT_GROUP_CREATE);
        assertEquals(groupName, created.getStringExtra("group_id"));
        assertTrue(created.getBooleanExtra("status", false));
        GroupConversation group = GroupConversation.getByGroupId(groupName);
        // Members are read by thread id rather than group id, so the thread id is fetched once
        // here.
        long threadId = group.getThreadId();
        assertTrue(hasNumber(GroupMessageDao.getMemberNumbers(threadId), "13800000003"));

        TextMessage text = group.sendText("hi all");
        assertNotNull(text);
        SciStandIn.settle();
        // In the group send the text is at argument index 3, one place later than in the 1-1 send.
        assertEquals("hi all", SciStandIn.lastCall("SciIm.imSendGrpMsgG").args[3]);
        assertTrue(MessagingTestSupport.statuses(text.getKeyId()).contains(16));

        // Both member changes are queued before a single settle; the list then lacks the removed
        // number and holds the added one.
        group.removeMembersByNumbers(Arrays.asList("13800000003"));
        group.addMembers(Arrays.asList(new PeerInfo("13800000004")));
        SciStandIn.settle();
        List<String> members = GroupMessageDao.getMemberNumbers(threadId);
        assertFalse(hasNumber(members, "13800000003"));
        assertTrue(hasNumber(members, "13800000004"));

        // The new topic is stored as the group entry's remark.
        assertTrue(group.updateServerTopic("renamed"));
        SciStandIn.settle();
        assertEquals("renamed", ImMessageStore.getInstance().getChatGroupEntryByGroupName(groupName).getRemark());

        // incomingGroupInvite returns the global group id, which the broadcast conversation
        // exposes as its chairman URI.
        String globalGroupId = SciStandIn.incomingGroupInvite("13800000009", "party", "13800000008");
        SciStandIn.settle();
        GroupConversation invited = (GroupConversation) MessagingTestSupport.last("com.hihonor.rcs.message.EVENT_GROUP_INVITE")
                .getSerializableExtra("conversion");
        assertEquals(globalGroupId, invited.getChairmanUri());
        // setSmsCenter with the chairman URI and creator accepts the invite here; the join shows
        // as a create broadcast with is_creator false, and the group's status becomes 1.
        AppContext.setSmsCenter(invited.getChairmanUri(), invited.getCreator());
        SciStandIn.settle();
        Intent joined = MessagingTestSupport.last(MessagingManager.EVENT_GROUP_CREATE);
        assertFalse(joined.getBooleanExtra("is_creator", true));
        assertEquals(1, ImEventListenerImpl.groupOfGlobalId(globalGroupId).getStatus());
    }

    /**
     * A mass text goes to every number of the mass conversation and to the mass server that
     * the configuration gave, in one request, and is stored as sent; sent again by the resend
     * manager before its answer, it keeps its global id.
     */
    @Test
    public void massMessage() {
        // Unlike oneToOneChat, this test logs in before creating the mass conversation.
        MessagingTestSupport.login();
        MassConversation mass = MassConversation.createMassConversation(
                Arrays.asList("13800000002", "13800000003", "13800000004"));
        assertNotNull(mass);
        TextMessage text = mass.sendText("to all");
        assertNotNull(text);
        // The global id is read from argument 3 of the first send, so the resent call can be
        // checked for the same id.
        String globalMsgId = (String) SciStandIn.lastCall("SciIm.imSendMassMsg").args[3];
        ResendManager2.retrySend(globalMsgId, 1, 3);
        SciStandIn.settle();
        // Two imSendMassMsg calls in all: the first send and the resend.
        assertEquals(2, SciStandIn.calls("SciIm.imSendMassMsg").size());
        SciStandIn.Call call = SciStandIn.lastCall("SciIm.imSendMassMsg");
        assertEquals("to all", call.args[2]);
        assertEquals(globalMsgId, call.args[3]);
        // The three numbers, then the mass server.
        assertEquals(4, ((List<?>) call.args[5]).size());
        // Sent status 16 must appear in the stored text's status history.
        assertTrue(MessagingTestSupport.statuses(text.getKeyId()).contains(16));
    }

    /**
     * A file, an image, a voice note and a vCard go to a peer with progress and end sent; a
     * group location goes as a location file; an incoming file is accepted and received; a
     * transfer canceled in flight is sent again.
     */
    @Test
    public void fileTransfer() {
        ChatSession chat = AppContext.getConversation(PEER);
        // The four sends share one settle; only the file name sets contact.vcf apart from
        // report.pdf, yet it comes back as a VCardMessage.
        FileMessage2 file = chat.sendFile(MessagingTestSupport.file(context, "report.pdf", 2048).getPath(), null, null);
        ImageMessage image = chat.shareImage(MessagingTestSupport.file(context, "photo.png", 1024).getPath());
        FileMessage2 voice = chat.sendVoice(MessagingTestSupport.file(context, "note.amr", 512).getPath(), 3);
        FileMessage2 vcard = chat.sendFile(MessagingTestSupport.file(context, "contact.vcf", 128).getPath(), null, null);
        assertNotNull(file);
        assertNotNull(image);
        assertNotNull(voice);
        assertTrue(vcard instanceof VCardMessage);
        SciStandIn.settle();
        assertEquals(4, SciStandIn.calls("SciShare.sendFile").size());
        assertFalse(MessagingTestSupport.broadcasts(MessagingManager.EVENT_MESSAGE_PROGRESS_CHANGED).isEmpty());
        // Each of the four is read back with type argument 4 and is expected at status 16.
        for (FileMessage2 sent : new FileMessage2[] {file, image, voice, vcard}) {
            assertEquals(16, AppContext.getMessageByMsgId2(sent.getKeyId(), 1, 4).getDeliveryStatus());
        }

        String groupName = GroupConversation.createGroupByNumbers("trip", Arrays.asList("13800000002"));
        SciStandIn.settle();
        Intent location = new Intent();
        location.putExtra("latitude", "39.9");
        location.putExtra("longitude", "116.4");
        location.putExtra("serviceKind", 1);
        // A location intent with serviceKind 1, sent into a group, goes out as exactly one group
        // file transfer.
        assertNotNull(GroupConversation.getByGroupId(groupName).sendMessage("here", location));
        SciStandIn.settle();
        assertEquals(1, SciStandIn.calls("SciShare.sendGrpFile").size());

        SciStandIn.incomingFile(PEER, "holiday.jpg", "image/jpeg", new byte[300]);
        SciStandIn.settle();
        FileMessage2 offered = (FileMessage2) MessagingTestSupport.last(MessagingManager.EVENT_MESSAGE_INCOMING).getSerializableExtra("message");
        // Accepting is completed by draining the MSA handler; the stored message then has status 4
        // and a file of the full 300 bytes.
        offered.accept();
        MessagingTestSupport.settleMsaHandler();
        FileMessage2 received = (FileMessage2) AppContext.getMessageByMsgId2(offered.getKeyId(), 1, 5);
        assertEquals(4, received.getDeliveryStatus());
        assertEquals(300, new java.io.File(received.getFilePath()).length());

        // Holding transfers keeps the big file in flight; refreshDeliveryStatus then reads its
        // in-progress status 32.
        SciStandIn.holdTransfers(true);
        FileMessage2 big = chat.sendFile(MessagingTestSupport.file(context, "big.zip", 4096).getPath(), null, null);
        SciStandIn.settle();
        big.refreshDeliveryStatus();
        assertEquals(32, big.getDeliveryStatus());
        // Cancel leaves status 64; after the hold is released, attaching a context sends it again,
        // and it ends at 16.
        big.cancel();
        SciStandIn.settle();
        FileMessage2 canceled = (FileMessage2) AppContext.getMessageByMsgId2(big.getKeyId(), 1, 4);
        assertEquals(64, canceled.getDeliveryStatus());
        SciStandIn.holdTransfers(false);
        canceled.attachContext(context);
        SciStandIn.settle();
        assertEquals(16, AppContext.getMessageByMsgId2(big.getKeyId(), 1, 4).getDeliveryStatus());
    }

    /**
     * An SMS over IMS is stored and broadcast as an SMS; a text to a peer that never reports
     * delivery goes again as SMS over IMS when the delivery timer runs out; a refused text and a
     * refused location are sent again when the user is registered again.
     */
    @Test
    public void smsOverImsAndFallback() {
        MessagingTestSupport.login();
        // The reconnect guard that follows a registration runs out first.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        SciStandIn.incomingIpSms(PEER, "by sms");
        SciStandIn.settle();
        Message2 sms = (Message2) MessagingTestSupport.last(MessagingManager.EVENT_MESSAGE_INCOMING)
                .getSerializableExtra("message");
        assertEquals("by sms", sms.getBody());
        // The incoming SMS over IMS reads back as kind 17.
        assertEquals(17, sms.getPriority());

        // This fallback case runs with setting 213 on, a ChatRevokeTimer of 30 and the peer
        // offline, so no delivery report comes back.
        AppContext.setConfig(213, Integer.MAX_VALUE, "1");
        SciCfg.setDmParamNative("./APPLICATION/MESSAGING/Chat/ChatRevokeTimer", "30");
        SciStandIn.setPeerOffline(PEER, true);
        ChatSession chat = AppContext.getConversation(PEER);
        TextMessage text = chat.sendText("are you there");
        SciStandIn.settle();
        assertEquals(Arrays.asList(16), MessagingTestSupport.statuses(text.getKeyId()));
        // At 29 seconds no SMS has gone; one more second reaches the timer's 30, and exactly one
        // imSendMsgSMS goes out with the same text.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        MessagingTestSupport.settleResendSender();
        assertEquals(0, SciStandIn.calls("SciIm.imSendMsgSMS").size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MessagingTestSupport.settleResendSender();
        assertEquals(1, SciStandIn.calls("SciIm.imSendMsgSMS").size());
        assertEquals("are you there", SciStandIn.lastCall("SciIm.imSendMsgSMS").args[2]);
        assertEquals(1, MessagingTestSupport.broadcasts("com.hihonor.rcs.messgage.EVENT_CHAT_FALLBACK_SMS_ACTION")
                .size());
        // After the fallback the stored text reads status 8, and exactly one fallback broadcast
        // was sent.
        assertEquals(8, AppContext.getMessageByMsgId2(text.getKeyId(), 1, 1).getDeliveryStatus());

        SciStandIn.setPeerOffline(PEER, false);
        SciStandIn.failNextSend(500);
        TextMessage refused = chat.sendText("again");
        SciStandIn.settle();
        assertEquals(64, AppContext.getMessageByMsgId2(refused.getKeyId(), 1, 1).getDeliveryStatus());
        // A failure is armed again before the location so that it is refused too.
        SciStandIn.failNextSend(500);
        Intent where = new Intent();
        where.putExtra("latitude", "39.9");
        where.putExtra("longitude", "116.4");
        TextMessage refusedLocation = chat.sendLocation("here", where);
        SciStandIn.settle();
        assertEquals(64, AppContext.getMessageByMsgId2(refusedLocation.getKeyId(), 1, 1).getDeliveryStatus());
        // reconnect resends both refused messages: both end at 8, and imSendRcsLoc was called
        // twice, once for the refused try and once for the resend.
        MessagingTestSupport.reconnect();
        assertEquals(8, AppContext.getMessageByMsgId2(refused.getKeyId(), 1, 1).getDeliveryStatus());
        assertEquals(2, SciStandIn.calls("SciIm.imSendRcsLoc").size());
        assertEquals(8, AppContext.getMessageByMsgId2(refusedLocation.getKeyId(), 1, 1).getDeliveryStatus());
    }
}
