/*
 * Sends one-to-one, group and mass texts and files by first writing a row to the local message
 * tables, marking it sending, and then handing it to the shared ImProcessor. When the processor
 * accepts a send, its global id or local file path is queued on ResendManager2's resend list. When
 * the processor refuses, the row is marked failed and EVENT_MESSAGE_STATUS_CHANGED is broadcast
 * in-process. Both resend managers call back through textSender and fileSender, whose numeric
 * event types lead back into the same send and fail helpers. getOrCreate must run first: until it
 * does, getInstance returns null and no native callback or resend sender is attached.
 */
package app.im;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messaging engine behind AppContext, the conversations and the messages: it stores each
 * outgoing message or file, hands it to ImProcessor, and keeps the settings that AppContext.setConfig
 * passes in. getOrCreate (from AppContext.init) registers the native callbacks with their listeners
 * and attaches the senders of both resend managers.
 */
public class MessagingManager {
    public static final String TAG = "IM_MessagingManager";
    public static final String EVENT_MESSAGE_STATUS_CHANGED = "com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
    public static final String EVENT_MESSAGE_PROGRESS_CHANGED = "com.hihonor.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED";
    public static final String EVENT_MESSAGE_INCOMING = "com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING";
    public static final String EVENT_GROUP_CREATE = "com.hihonor.rcs.message.EVENT_GROUP_CREATE";

    /**
     * File states of the file_share table: waiting for accept, accepted, transferring, done,
     * rejected, canceled, failed.
     */
    public static final int FT_WAITING = 0;
    public static final int FT_ACCEPTED = 1;
    public static final int FT_TRANSFERRING = 2;
    public static final int FT_DONE = 3;
    public static final int FT_REJECTED = 4;
    public static final int FT_CANCELED = 5;
    public static final int FT_FAILED = 7;

    /**
     * Group and mass message states of rcs_group_message: sending, sent, delivered, displayed,
     * failed.
     */
    public static final int GRP_SENDING = 0;
    public static final int GRP_SENT = 1;
    public static final int GRP_DELIVERED = 2;
    public static final int GRP_DISPLAYED = 3;
    public static final int GRP_FAILED = 4;

    /**
     * Assigned only inside the synchronized getOrCreate, so getInstance returns null until the
     * first call to getOrCreate with a non-null context.
     */
    public static MessagingManager instance = null;

    /**
     * Config 211. While false the callbacks skip the global-id lookups and drop notices.
     */
    public static boolean enabled = true;

    /**
     * Kept from construction for this instance; the static broadcast helpers use
     * AppContext.context instead, so they work without a manager.
     */
    public Context context;
    /**
     * Taken once from ImProcessor.getInstance(). Every send, accept, reject, cancel and group call
     * in this class goes through this one processor.
     */
    public ImProcessor processor;

    // Settings from AppContext.setConfig, named after the keys RcsService reads for them.
    /** 201 CONFIG_MAJOR_IS_AUTO_ACCEPT */
    public boolean fileAutoAccept;
    /** 202 CONFIG_MAJOR_VS_AUTO_ACCEPT */
    public boolean videoShareAutoAccept;
    /** 203 CONFIG_MAJOR_GROUP_FT_AUTO_ACCEPT */
    public boolean groupFileAutoAccept;
    /** 205 CONFIG_MAJOR_GROUP_IDLE_EXIT_SEND_BYE */
    public boolean groupIdleExitBye;
    /** 207 CONFIG_MAJOR_VCARD_FILE_ANALYSIS */
    public boolean vcardAnalysis;
    /** 208 CONFIG_MAJOR_GROUP_REJOIN_WITH_RECIPIENT_LIST */
    public boolean groupRejoinWithList;
    /** 209 CONFIG_MAJOR_GROUP_MEMBER_ENTER_INFO_ENABLE */
    public boolean memberEnterInfo = true;
    /** 210 CONFIG_MAJOR_SUPPORT_GROUP_LOCATION_VIA_FILETRANSFER */
    public boolean groupLocationViaFile = true;
    /** 212 */
    public boolean groupRetention;
    /** 214 */
    public boolean imSending = true;
    /** 29 */
    public boolean groupSync;

    /**
     * Resends of both resend managers come back here: 1, 3 and 14 report a one-to-one, group or
     * mass text as failed, 5, 6, 8, 11 and 16 resend a stored text, 10 and 13 create a group
     * again, 19 sends what waited for the connection and 20 sends an undelivered text as SMS.
     */
    public final SketchEventListener textSender = new SketchEventListener() {
        @Override
        public void onSketchEvent(int eventType, long id, long extraId, Object data) {
            // All four values are forwarded. Only event types 10 and 13 use id (as a thread id),
            // and only type 5 uses extraId (as a send mode).
            onTextSenderEvent(eventType, id, extraId, data);
        }
    };

    /**
     * 2, 4 and 15 report a one-to-one, group or mass file as failed, 7, 9, 17 and 18 send a stored
     * file again and 20 sends an undelivered file as SMS.
     */
    public final SketchEventListener fileSender = new SketchEventListener() {
        @Override
        public void onSketchEvent(int eventType, long id, long extraId, Object data) {
            // Only the event type and data reach onFileSenderEvent; id and extraId are dropped
            // here.
            onFileSenderEvent(eventType, data);
        }
    };

    public MessagingManager(Context context) {
        this.context = context;
        this.processor = ImProcessor.getInstance();
    }

    public static MessagingManager getInstance() {
        return instance;
    }

    /**
     * Creates the engine once, registers the listeners with the native callbacks and attaches the
     * senders of both resend managers.
     */
    public static synchronized MessagingManager getOrCreate(Context context) {
        // A null context with no instance yet returns null and builds nothing. Once an instance
        // exists, later calls return it without registering the callbacks again.
        if (instance == null && context != null) {
            MessagingManager manager = new MessagingManager(context);
            // Native IM events go to an ImEventListenerImpl and share events to a
            // MessageStoreImpl, each built with the same context.
            manager.processor.registerImCallbacks(new ImEventListenerImpl(context));
            manager.processor.registerShareCallbacks(new MessageStoreImpl(context));
            ResendManager helper = Singletons.getHelper();
            // Both senders are set on the first resend manager before its init(context) runs.
            helper.setTextSender(manager.textSender);
            helper.setFileSender(manager.fileSender);
            helper.init(context);
            ResendManager2 resender = Singletons.getThreadManager();
            // The second resend manager gets the same two listener objects, so resends from either
            // manager end in onTextSenderEvent or onFileSenderEvent.
            resender.attachTextSender(manager.textSender);
            resender.attachFileSender(manager.fileSender);
            resender.setContext(context);
            Singletons.getDataManager().setContext(context);
            FileMessage3.setAppContext(context);
            // The manager is published only after every registration above has run.
            instance = manager;
        }
        return instance;
    }

    public static boolean isEnabled() {
        // A static flag shared by all code in the process, not per instance.
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    // ---------------------------------------------------------------- settings

    public void setFileAutoAccept(boolean value) {
        fileAutoAccept = value;
    }

    public boolean isFileAutoAccept() {
        return fileAutoAccept;
    }

    public void setFileCompression(boolean value) {
        // The value is stored in videoShareAutoAccept (config 202), and isFileCompression reads
        // back that same field.
        videoShareAutoAccept = value;
    }

    public boolean isFileCompression() {
        return videoShareAutoAccept;
    }

    public void setFileTransferPaused(boolean value) {
        // Stored in groupFileAutoAccept (config 203), which isFileTransferPaused returns.
        groupFileAutoAccept = value;
    }

    public boolean isFileTransferPaused() {
        return groupFileAutoAccept;
    }

    /**
     * Config 204 CONFIG_MAJOR_AUTO_RESEND_POLICY, kept by ResendManager2.
     */
    public void setAutoDownloadMedia(boolean value) {
        // Kept as static state of ResendManager2, so the value outlives this manager and
        // isMediaAutoDownload reads the static field directly.
        ResendManager2.setSupAutoResend(value);
    }

    public boolean isMediaAutoDownload() {
        return ResendManager2.supAutoResend;
    }

    public void setFeatureEnabled(boolean value) {
        // Stored in groupIdleExitBye (config 205); isFeatureEnabled returns it.
        groupIdleExitBye = value;
    }

    public boolean isFeatureEnabled() {
        return groupIdleExitBye;
    }

    public void setGroupNotifyEnabled(boolean value) {
        // Stored in vcardAnalysis (config 207). This class has no getter for it.
        vcardAnalysis = value;
    }

    public void setAutoAcceptGroupChat(boolean value) {
        // Stored in groupRejoinWithList (config 208).
        groupRejoinWithList = value;
    }

    public void setFileWarnEnabled(boolean value) {
        // Stored in memberEnterInfo (config 209), which starts out true.
        memberEnterInfo = value;
    }

    public void setFileSecured(boolean value) {
        // Stored in groupLocationViaFile (config 210). transferGroupLocationFile checks this field
        // before writing any location file.
        groupLocationViaFile = value;
    }

    public boolean isFileSecured() {
        return groupLocationViaFile;
    }

    public void setGroupRetentionEnabled(boolean value) {
        groupRetention = value;
    }

    public void setImSendingEnabled(boolean value) {
        imSending = value;
    }

    /**
     * Config 215 CONFIG_MAJOR_DELAY_BROADCAST_FAILURE, kept by ResendManager2.
     */
    public void setAutoDownloadVideo(boolean value) {
        // Like setAutoDownloadMedia, this setting lives as static state of ResendManager2.
        ResendManager2.setSupBroadFailure(value);
    }

    public void setGroupSyncEnabled(boolean value) {
        groupSync = value;
    }

    /**
     * The IM feature level from AppContext.setFeatureLevel; a level above 0 turns the IM feature
     * on.
     */
    public void setImServiceParam(int featureLevel, boolean enable) {
        // For example, (3, true) stores level 3 and (3, false) stores 0, which leaves the IM
        // feature off whatever level was passed.
        ImConfig.getInstance().setFeatureLevel(enable ? featureLevel : 0);
    }

    public void setSentDeliveryEnabled(boolean enable) {
        // Passed straight to the native IM layer; no copy is kept here.
        SciIm.imSetSentDeliNative(enable);
    }

    public void setSentDisplayEnabled(boolean enable) {
        SciIm.imSetSentDispNative(enable);
    }

    public boolean isGroupFeatureEnabled() {
        // Inverts the AppContext flag, so the group feature counts as enabled unless AppContext
        // marks it disabled.
        return !AppContext.isGroupFeatureDisabled();
    }

    public boolean isImFeatureEnabled() {
        return ImConfig.getInstance().isImFeatureEnabled();
    }

    public boolean isOfflineSendSupported() {
        return SciIm.isSupOfflineSend();
    }

    public boolean isShareAt2GSupported() {
        return SciIm.imShareIsSupAt2G();
    }

    // ---------------------------------------------------------------- limits (KB, seconds)

    public long getMaxFileSize() {
        // Each of these limits is read from the native share layer on every call; nothing is
        // cached in this class.
        return SciIm.imShareGetMaxFileSize();
    }

    public long getMaxImageSize() {
        return SciIm.imShareGetMaxImageSize();
    }

    public long getMaxFileSizeLimit() {
        return SciIm.imShareGetMaxFileIncomingSize();
    }

    public long getMaxRramDuration() {
        return SciIm.imShareGetMaxRRAMDuration();
    }

    public long getWarnFileSize() {
        return SciIm.imShareGetWarnFileSize();
    }

    // ---------------------------------------------------------------- helpers

    public static ImMessageStore store() {
        // Every storage step in this class goes through this singleton store.
        return ImMessageStore.getInstance();
    }

    public static ContentResolver resolver() {
        // The static resolver of the store, passed to every DAO call in this class.
        return ImMessageStore.resolver;
    }

    public static void broadcast(String action, Message2 message) {
        // The broadcast is dropped without notice when the application context is unset or the
        // message lookup returned null, so a failed row that cannot be read back notifies no one.
        if (AppContext.context == null || message == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("message", message);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process get the event.
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }

    public static void broadcast(Intent intent) {
        if (AppContext.context != null) {
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        }
    }

    /**
     * The stored service center of each content type: 4 file, 5 image, 6 voice, 7 video, 8 vCard.
     */
    public static String fileTypeOf(int contentType) {
        // Content type 4, and any value not listed (for example 25), falls through to "rcs.file".
        switch (contentType) {
            case 5:
                return "rcs.image";
            case 6:
                return "rcs.ptt";
            case 7:
                return "rcs.video";
            case 8:
                return "rcs.vcard";
            default:
                return "rcs.file";
        }
    }

    /**
     * The content type of a file by its extension, for sends that do not name one: chat images and
     * audio go as files (4), as the file-transfer dispatchers carry them; 5 is the in-call image
     * share only.
     */
    public static int contentTypeOf(String filePath) {
        // Lower-casing with Locale.ROOT makes "CLIP.MP4" give "mp4" whatever the device language
        // is. A null path becomes "" and so ends as type 4.
        String name = filePath == null ? "" : filePath.toLowerCase(java.util.Locale.ROOT);
        // Only the last dot counts, even if it sits in a directory name. "/sdcard/a.b/photo" gives
        // "b/photo" and so type 4, while "card.VCF" gives "vcf" and type 8.
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "mp4":
            case "3gp":
            case "avi":
            case "mkv":
                return 7;
            case "vcf":
                return 8;
            default:
                return 4;
        }
    }

    public static long fileSizeOf(String filePath) {
        // An empty path, a directory, or a file that does not exist all give size 0 rather than an
        // error.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : 0;
    }

    public static String fileNameOf(String filePath) {
        if (filePath == null) {
            return null;
        }
        // For example, "/sdcard/Download/a.pdf" gives "a.pdf". A path with no slash comes back
        // whole, because lastIndexOf returns -1 and the substring starts at 0.
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * A new thread id for a group or mass conversation, above every group and SMS thread.
     */
    public long newGroupThreadId() {
        // Takes the larger of the group and SMS maximum thread ids. For example, 41 and 57 give
        // 58. If both tables are empty and return negative values, the clamp to 0 yields 1.
        long max = Math.max(store().getMaxThreadId(), store().getMaxThreadIdFromSms2());
        return Math.max(max, 0) + 1;
    }

    public static String[] numbersOf(List<Participant> members) {
        // Null participants and participants with an empty uri are skipped, and the input order is
        // kept. A null list gives an empty array.
        List<String> numbers = new ArrayList<>();
        if (members != null) {
            for (Participant member : members) {
                if (member != null && !TextUtils.isEmpty(member.getUri())) {
                    numbers.add(member.getUri());
                }
            }
        }
        return numbers.toArray(new String[0]);
    }

    public static String[] memberNumbers(long threadId) {
        // A null result from the DAO becomes an empty array, so the native group calls never
        // receive null.
        List<String> members = GroupMessageDao.getMemberNumbers(threadId);
        return members == null ? new String[0] : members.toArray(new String[0]);
    }

    /**
     * Marks a one-to-one text failed and tells the listeners.
     */
    public void failSingleText(long msgId) {
        // The row is marked failed first and then read back as chat type 1, so the broadcast
        // carries the failed state.
        store().markOutgoingTextMessageStatusAsFailure2(msgId);
        broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getMessageByMessageId2(msgId, 1));
    }

    /**
     * Marks a group or mass message failed and tells the listeners.
     */
    public void failGroupText(long msgId, int chatType) {
        // Callers pass chat type 2 for a group and 3 for a mass message; this chooses which table
        // the message is read back from for the broadcast.
        store().markGroupMessageStatus(msgId, GRP_FAILED);
        broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getMessageByMessageId2(msgId, chatType));
    }

    /**
     * Marks a file record failed, with its message row, and tells the listeners.
     */
    public void failFile(FileTransferEntry entry) {
        if (entry == null) {
            return;
        }
        // Progress is reset to 0 of 0 together with the failed state.
        FileTransferDao.updateTransferStatusAndProgress(resolver(), entry.getRecordId(), FT_FAILED, 0, 0);
        // getTransferStatus is read here as the chat type, as in resendFile. A value of 1 marks
        // the row in the one-to-one message table; any other value marks it in the group table.
        if (entry.getTransferStatus() == 1) {
            store().markOutgoingTextMessageStatusAsFailure2(entry.getMessageId());
        } else {
            store().markGroupMessageStatus(entry.getMessageId(), GRP_FAILED);
        }
        broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getFileMessageByRecordId(entry.getRecordId()));
    }

    // ---------------------------------------------------------------- one-to-one text

    /**
     * Stores the text as sending and hands it to the native layer. Returns the message id, or -1
     * when nothing could be stored. A refused send is stored as failed.
     */
    public long sendTextMessage(String number, String text, Intent intent) {
        // A missing number or a null text returns -1 before anything is stored. An empty text ""
        // still goes through.
        if (TextUtils.isEmpty(number) || text == null) {
            return -1;
        }
        // The same normalized address is used for the thread lookup and for the native send, so
        // the thread and the peer match.
        String address = ImMessageStore.normalizeAddress(number);
        long threadId = store().getOrCreateThreadId(address);
        // Each extra defaults to 0 or null when there is no intent or the key is absent.
        int enrichCallType = intent != null ? intent.getIntExtra("enriched_calling_type", 0) : 0;
        int serviceKind = intent != null ? intent.getIntExtra("serviceKind", 0) : 0;
        int sendMode = intent != null ? intent.getIntExtra("sendMode", 0) : 0;
        String trafficType = intent != null ? intent.getStringExtra("trafficType") : null;
        String replyToContId = intent != null ? intent.getStringExtra("replyToContributionId") : null;
        // The global id is made before the row is written, so the stored row, the native send and
        // the resend entry all share it.
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        boolean isLocation = isLocationText(text);
        // A body that parses as location JSON is stored under "rcs.location" and every other body
        // under "rcs.im"; the same flag chooses the native call below.
        long msgId = store().addMessageEntryToUri(threadId, address, text, isLocation ? "rcs.location" : "rcs.im",
                globalMsgId, null, true, true, null, null, replyToContId, null, true, -1L, serviceKind, null,
                enrichCallType);
        // If the store fails, nothing is sent and -1 comes back.
        if (msgId <= 0) {
            return -1;
        }
        // The row is set to sending before the native call, so a refusal below can move it to
        // failed.
        ImMessageStore.markOutgoingTextMessageStatusAsSending(msgId);
        String conversationId = store().getConversationId(threadId);
        boolean sent;
        if (isLocation) {
            sent = processor.sendTextLocationMsg(msgId, address, text, 0, globalMsgId, false, conversationId,
                    null, replyToContId, null);
        } else {
            sent = processor.sendTextMessage(msgId, address, text, globalMsgId, sendMode, 0, 0, 0,
                    conversationId, null, replyToContId, null, serviceKind, trafficType);
        }
        LogApi.d(TAG, "sendTextMessage msgId:" + msgId + ", sent:" + sent);
        if (sent) {
            // Type 3 queues a location and 1 a text. The third argument, 1, is the chat type, and
            // the group and mass sends in this class pass 2 and 3.
            Singletons.getThreadManager().addToResendListWithMode(globalMsgId, isLocation ? 3 : 1, 1, enrichCallType);
        } else {
            // A refused send keeps its row but marks it failed, and the id is still returned. A
            // caller cannot tell refusal from success by the return value alone.
            failSingleText(msgId);
        }
        return msgId;
    }

    public static boolean isLocationText(String text) {
        // A cheap check comes first: only text that starts with "{" is parsed as JSON.
        if (TextUtils.isEmpty(text) || !text.startsWith("{")) {
            return false;
        }
        try {
            // optString returns "" for a missing key, so {"longitude":116.3,"latitude":39.9} is a
            // location while {"latitude":39.9} is not. Text that is not valid JSON gives false.
            return !TextUtils.isEmpty(new JSONObject(text).optString("longitude"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sends a stored one-to-one text or location (priority 3) again (TextMessage.attachContext and
     * the resend of a location).
     */
    public boolean updateGroupFileState(String number, String body, long msgId, int priority) {
        String address = ImMessageStore.normalizeAddress(number);
        // The stored global id is reused so the resend carries the same id as the first attempt; a
        // new one is generated only when none is stored.
        String globalMsgId = store().queryGlobalMsgId(msgId);
        if (TextUtils.isEmpty(globalMsgId)) {
            globalMsgId = SciIm.imGenerateGlobalMsgId();
        }
        // If the row cannot be set to sending, the method returns false before any broadcast or
        // native call.
        if (!ImMessageStore.markOutgoingTextMessageStatusAsSending(msgId)) {
            return false;
        }
        // Listeners see the sending state before the native call is made.
        broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getMessageByMessageId2(msgId, 1));
        long threadId = ImMessageStore.getConversationIdByMessageId(msgId);
        boolean sent;
        // Priority 3 forces the location path even when the body does not parse as location JSON.
        if (priority == 3 || isLocationText(body)) {
            sent = processor.sendTextLocationMsg(msgId, address, body, 0, globalMsgId, false,
                    store().getConversationId(threadId), null, null, null);
        } else {
            sent = processor.sendTextMessage(msgId, address, body, globalMsgId, 0, 0, 0, 0,
                    store().getConversationId(threadId), null, null, null, 0, null);
        }
        if (sent) {
            // Unlike sendTextMessage, this queues without an enriched call type.
            Singletons.getThreadManager().addToResendList(globalMsgId, priority == 3 ? 3 : 1, 1);
        } else {
            failSingleText(msgId);
        }
        return sent;
    }

    /**
     * A read report for a received one-to-one message, when the sender asked for one.
     */
    public boolean sendDisplayNotification(String number, long msgId, boolean requested) {
        // When no read report was asked for, nothing is sent and the read state is left unchanged.
        if (!requested) {
            return false;
        }
        String globalMsgId = store().queryGlobalMsgId(msgId);
        long threadId = ImMessageStore.getConversationIdByMessageId(msgId);
        // The local message id, as a string, goes in next to the global id.
        boolean sent = processor.sendDisplayIndicator(msgId, number, globalMsgId, String.valueOf(msgId),
                store().getConversationId(threadId), null, null);
        // The message is marked read only after the processor accepts the indicator.
        if (sent) {
            store().markIncomingTextMessageAsRead(msgId);
        }
        return sent;
    }

    /**
     * Revokes a sent one-to-one message by its global id.
     */
    public boolean revokeMessage(String number, long msgId) {
        String globalMsgId = store().queryGlobalMsgId(msgId);
        // A message with no stored global id cannot be revoked, so false comes back without a
        // native call.
        if (TextUtils.isEmpty(globalMsgId)) {
            return false;
        }
        long threadId = ImMessageStore.getConversationIdByMessageId(msgId);
        // The number goes to the processor as given, without the normalization the sends apply.
        return processor.sendRevokeMessage(number, globalMsgId, null, store().getConversationId(threadId), null);
    }

    // ---------------------------------------------------------------- files

    /**
     * Adds the file record of a message and returns its id, -1 on failure.
     */
    public static long addFileRecord(long msgId, long threadId, boolean outgoing, String filePath, String thumbPath,
            int contentType, long fileSize, int duration, long transferId, int state, String peerName, String peer,
            String globalMsgId, String globalTransId, int chatType, int serviceKind) {
        // Direction 2 marks an outgoing file and 1 an incoming one; setFileTransferProgress reads
        // direction 1 as incoming. The service center comes from fileTypeOf.
        Uri uri = FileTransferDao.addFileTransferEntry(resolver(), msgId, threadId, outgoing ? 2 : 1, filePath,
                thumbPath, fileTypeOf(contentType), fileSize, null, duration, transferId, state, peerName, peer,
                globalMsgId, globalTransId, null, chatType, null, 0, 0, null, null, null, null, false, null,
                serviceKind);
        // The record id is the last path segment of the returned Uri, and a null Uri gives -1.
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Starts a one-to-one transfer of the file record. A refused start marks it failed.
     */
    public TransferTask startSingleTransfer(long recordId, String address, String filePath, String thumbPath,
            int duration, int serviceKind, boolean uploadOnly) {
        // The entry is read before the native call so failFile has it on refusal. failFile returns
        // quietly if the entry is null.
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        boolean sent = processor.transferFile(recordId, address, filePath, thumbPath, duration, 0, serviceKind,
                uploadOnly);
        LogApi.d(TAG, "startSingleTransfer recordId:" + recordId + ", sent:" + sent);
        if (!sent) {
            failFile(entry);
            return null;
        }
        // Only an accepted start moves the record to FT_ACCEPTED.
        FileTransferDao.updateTransferStatusAndProgress(resolver(), recordId, FT_ACCEPTED, 0, 0);
        if (entry != null) {
            // The resend entry is keyed by the entry's local path. Its kind is mapped from the
            // preview path and tagged with the message's enriched call type.
            Singletons.getThreadManager().addToResendListWithMode(entry.getLocalPath(),
                    ImMessageStore.mapServiceKind(entry.getPreviewPath()), 1,
                    store().getEnrichedCallType(entry.getMessageId()));
        }
        // The returned task carries the record id, path, peer and duration for the caller.
        TransferTask task = new TransferTask(recordId, null);
        task.setFilePath(filePath);
        task.setPeerNumber(address);
        task.setDuration(duration);
        return task;
    }

    /**
     * Sends a file to one peer. msgId -1 stores a new message; an existing id sends that message
     * again. Returns null when the file could not be handed over.
     */
    public TransferTask transferGenericFile(String number, String filePath, long msgId, String thumbPath,
            int contentType, int duration, int enrichCallType) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        String address = ImMessageStore.normalizeAddress(number);
        long threadId = store().getOrCreateThreadId(address);
        // Any msgId of 0 or below stores a new message whose body is the file name. A positive id
        // reuses that message row.
        if (msgId <= 0) {
            msgId = store().addMessageEntryToUri(threadId, address, fileNameOf(filePath), fileTypeOf(contentType),
                    null, null, true, true, null, null, null, null, true, -1L, 0, null, enrichCallType);
            if (msgId <= 0) {
                return null;
            }
        }
        // Existing messages are also set back to sending before the new file record is added.
        ImMessageStore.markOutgoingTextMessageStatusAsSending(msgId);
        // Each call adds a new record with chat type 1, the current file size, state FT_WAITING
        // and a freshly generated global transfer id. An existing message therefore gains another
        // record on every resend.
        long recordId = addFileRecord(msgId, threadId, true, filePath, thumbPath, contentType, fileSizeOf(filePath),
                duration, 0, FT_WAITING, null, address, null, SciShare.genGlobalTransferId(), 1, 0);
        // If the record cannot be stored, the message is marked failed so it does not stay in the
        // sending state.
        if (recordId <= 0) {
            failSingleText(msgId);
            return null;
        }
        return startSingleTransfer(recordId, address, filePath, thumbPath, duration, 0, false);
    }

    public TransferTask transferGenericFileEx(String number, String filePath, long msgId, String thumbPath,
            int contentType, int duration, int serviceKind, boolean uploadOnly) {
        return transferGenericFile(number, filePath, msgId, thumbPath, contentType, duration, 0);
    }

    public TransferTask retransferLocationFile(String number, String filePath, long msgId, String thumbPath,
            int contentType, int duration) {
        return transferGenericFile(number, filePath, msgId, thumbPath, contentType, duration, 0);
    }

    public TransferTask transferPtt(String number, String filePath, int duration, long msgId, int contentType) {
        // Voice notes go as content type 4, stored under "rcs.file".
        return transferGenericFile(number, filePath, msgId, null, 4, duration, 0);
    }

    public TransferTask transferVcardFile(String number, String filePath, long msgId, String thumbPath) {
        return transferGenericFile(number, filePath, msgId, thumbPath, 8, 0, 0);
    }

    public TransferTask transferVideoFile(String number, String filePath, long msgId, String thumbPath,
            int contentType) {
        return transferGenericFile(number, filePath, msgId, thumbPath, 7, 0, 0);
    }

    public TransferTask transferImageFileEx(String number, String filePath, long msgId, String thumbPath,
            boolean readReport) {
        // Content type 5 stores the record under "rcs.image".
        return transferGenericFile(number, filePath, msgId, thumbPath, 5, 0, 0);
    }

    /**
     * The call composer picture: a file of chat type 6 to the peer of the call.
     */
    public TransferTask transferEnCallImage(String number, String filePath, long msgId, String thumbPath,
            int contentType) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        String address = ImMessageStore.normalizeAddress(number);
        // No message row or thread is created here. The record uses the given msgId, thread 0,
        // content type 5 and chat type 6, and the message status is not touched.
        long recordId = addFileRecord(msgId, 0, true, filePath, thumbPath, 5, fileSizeOf(filePath), 0, 0, FT_WAITING,
                null, address, null, SciShare.genGlobalTransferId(), 6, 0);
        if (recordId <= 0) {
            return null;
        }
        return startSingleTransfer(recordId, address, filePath, thumbPath, 0, 0, false);
    }

    /**
     * A file over IM (content type 25, FileMessage3).
     */
    public int transferFileExt(String receiver, String filePath, long msgId, String fileId) {
        // The native int result is returned unchanged. The size is that of the local file, 0 if it
        // is missing.
        return SciIm.imSendFileMsgExtNative(ImMessageStore.normalizeAddress(receiver), filePath, fileSizeOf(filePath),
                null, fileNameOf(filePath), fileId, 0, msgId);
    }

    public void broadcastFileDisabled(String fileId, boolean isSender) {
        // A plain action string, separate from the EVENT_ constants, carrying the file id and the
        // sender flag.
        Intent intent = new Intent("EVENT_FILE_DISABLED");
        intent.putExtra("fileId", fileId);
        intent.putExtra("isSender", isSender);
        broadcast(intent);
    }

    /**
     * Accepts an incoming file (FileMessage2.accept): the native share is told to download into
     * the stored path, with the record id as its cookie.
     */
    public boolean setFileTransferState(long msgId, int chatType) {
        FileTransferEntry entry = store().getFileTransferEntryByMsgId(msgId, chatType);
        // No record for that message and chat type means there is nothing to accept, so false
        // comes back.
        if (entry == null) {
            return false;
        }
        return acceptEntry(entry);
    }

    public boolean acceptEntry(FileTransferEntry entry) {
        boolean accepted = processor.acceptFileTransfer(entry.getRecordId(), entry.getTransferId(),
                entry.getFileName(), entry.getRetryCount());
        if (accepted) {
            // The record moves to FT_ACCEPTED and listeners are told only when the processor
            // accepts; a refusal leaves the record as it was.
            FileTransferDao.updateTransferStatusAndProgress(resolver(), entry.getRecordId(), FT_ACCEPTED, 0, 0);
            broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getFileMessageByRecordId(entry.getRecordId()));
        }
        return accepted;
    }

    /**
     * Accepts the file of a record id (post-call audio).
     */
    public boolean acceptFileTransfer(long recordId) {
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        // A missing record gives false without a native call.
        return entry != null && acceptEntry(entry);
    }

    /**
     * The call composer accepts its picture by record id.
     */
    public boolean confirmFileTransfer(long recordId) {
        return acceptFileTransfer(recordId);
    }

    /**
     * Cancels a file that is not moving yet: an incoming one is rejected, an outgoing one
     * canceled.
     */
    public boolean setFileTransferProgress(long msgId, int chatType) {
        FileTransferEntry entry = store().getFileTransferEntryByMsgId(msgId, chatType);
        if (entry == null) {
            return false;
        }
        // An incoming record (direction 1) still in FT_WAITING is rejected. Anything else, such as
        // an outgoing waiting file or an incoming file already transferring, goes to cancelEntry.
        if (entry.getDirection() == 1 && entry.getState() == FT_WAITING) {
            return rejectEntry(entry);
        }
        return cancelEntry(entry);
    }

    /**
     * Cancels a file in transfer (FileMessage2.cancel on status 32, and deletes).
     */
    public boolean setFileSessionOption(long msgId, int chatType) {
        FileTransferEntry entry = store().getFileTransferEntryByMsgId(msgId, chatType);
        return entry != null && cancelEntry(entry);
    }

    public boolean cancelEntry(FileTransferEntry entry) {
        boolean canceled = processor.cancelFileTransfer2(entry.getRecordId(), entry.getTransferId());
        if (!canceled) {
            FileTransferDao.updateTransferStatusAndProgress(resolver(), entry.getRecordId(), FT_CANCELED, 0, 0);
            broadcast(EVENT_MESSAGE_STATUS_CHANGED, store().getFileMessageByRecordId(entry.getRecordId()));
        }
        return canceled;
    }

    /**
     * Rejects an incoming file that has no file record left to reject (FileMessage2.reject).
     */
    public boolean setFileSessionFlag(long msgId, int chatType) {
        FileTransferEntry entry = store().getFileTransferEntryByMsgId(msgId, chatType);
        return entry != null && rejectEntry(entry);
    }

    public boolean rejectEntry(FileTransferEntry entry) {
        // Rejecting changes no stored state and sends no broadcast in this class.
        return processor.rejectFileTransfer(entry.getRecordId(), entry.getTransferId(), entry.getRetryCount());
    }

    /**
     * Rejects the file of a record id (post-call audio).
     */
    public boolean rejectFileTransfer(long recordId, int chatType) {
        FileTransferEntry entry = store().getFileTransferEntryByRecordId(recordId);
        return entry != null && rejectEntry(entry);
    }

    // ---------------------------------------------------------------- groups

    public ChatGroupInfo groupOf(String groupName) {
        // An empty name gives null without a store query. Every group operation below starts here
        // and does nothing when the group is unknown.
        return TextUtils.isEmpty(groupName) ? null : store().getChatGroupEntryByGroupName(groupName);
    }

    /**
     * Creates the group row and its members and asks the network for the group. Returns the group
     * name (the client group id), or null when nothing could be stored.
     */
    public String initiateGroupChat(String topic, List<Participant> members) {
        String[] numbers = numbersOf(members);
        // When no member has a usable number, nothing is stored and null comes back.
        if (numbers.length == 0) {
            return null;
        }
        String groupName = store().generateGroupName();
        long threadId = newGroupThreadId();
        // The group row is written under the new thread id with the client group name and the
        // topic, before any member rows.
        Uri uri = ChatGroupStore.insertChatGroup(resolver(), store().getMyAddress(), threadId, 0, null, null,
                System.currentTimeMillis(), groupName, topic, 2, 0, 0, 1, null, null, null);
        if (uri == null) {
            return null;
        }
        // Members are stored against the new thread straight from the given list, with their name
        // and uri.
        for (Participant member : members) {
            ChatMemberTable.insertChatMember(resolver(), threadId, 0, member.getName(), member.getUri(), 0, 0, 0);
        }
        ChatGroupInfo info = store().getChatGroupEntryByThreadId(threadId);
        // The group is queued for recreation before the create request, so a creation that is
        // never confirmed can be asked for again through events 10 and 13 and recreateGroup.
        Singletons.getThreadManager().addToReCreateGroupList(threadId, info);
        // A refused create is only logged; the stored group stays queued and its name is still
        // returned.
        if (!processor.createGroup(threadId, topic, numbers)) {
            LogApi.e(TAG, "initiateGroupChat createGroup failed, threadId:" + threadId);
        }
        return groupName;
    }

    public long sendGroupTextMessage(String groupName, String message, Intent intent) {
        ChatGroupInfo info = groupOf(groupName);
        // An unknown group or a null message gives -1 with nothing stored.
        if (info == null || message == null) {
            return -1;
        }
        int serviceKind = intent != null ? intent.getIntExtra("serviceKind", 0) : 0;
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        long msgId = store().addOutgoingTextGroupMessage(info.getThreadId(), message, globalMsgId, GRP_SENDING, -1L,
                serviceKind);
        if (msgId <= 0) {
            return -1;
        }
        // The mention list is saved on the row; it is null when no intent or extra was given.
        store().updateGroupCcMembers(msgId, intent != null ? intent.getStringArrayExtra("mention_list") : null);
        // The send result is not returned. A refused send leaves the row failed, but its id still
        // comes back.
        sendStoredGroupText(info, msgId, message, globalMsgId, serviceKind);
        return msgId;
    }

    public boolean sendStoredGroupText(ChatGroupInfo info, long msgId, String message, String globalMsgId,
            int serviceKind) {
        // The member numbers are read from the member table at each send, so later member changes
        // are picked up on resends.
        boolean sent = processor.sendGroupTextMessage(msgId, info.getScGroupId(), message, globalMsgId, serviceKind,
                memberNumbers(info.getThreadId()));
        if (sent) {
            // Chat type 2 queues the global id as a group text.
            Singletons.getThreadManager().addToResendList(globalMsgId, 1, 2);
        } else {
            // Read back as chat type 2 so the broadcast finds the group row.
            failGroupText(msgId, 2);
        }
        return sent;
    }

    /**
     * Sends a stored group text again (TextMessage.attachContext).
     */
    public boolean resendGroupTextMessage(String groupName, long msgId, String body) {
        ChatGroupInfo info = groupOf(groupName);
        if (info == null) {
            return false;
        }
        // The row is set to sending first; sendStoredGroupText moves it to failed again if the
        // processor refuses.
        store().markGroupMessageStatus(msgId, GRP_SENDING);
        String globalMsgId = store().getGlobalId(msgId);
        if (TextUtils.isEmpty(globalMsgId)) {
            globalMsgId = SciIm.imGenerateGlobalMsgId();
        }
        // Resends always use service kind 0.
        return sendStoredGroupText(info, msgId, body, globalMsgId, 0);
    }

    /**
     * A group location: sent as a location file when the carrier supports that (config 210),
     * otherwise null so that the caller sends it as text.
     */
    public TransferTask transferGroupLocationFile(String groupName, String locationJson, long recordId,
            int serviceKind) {
        // With config 210 off, no file is written and null tells the caller to send the location
        // as text.
        if (!groupLocationViaFile) {
            return null;
        }
        ChatGroupInfo info = groupOf(groupName);
        if (info == null) {
            return null;
        }
        // The JSON is written to a local file first; if that fails, null comes back.
        String filePath = Singletons.getContactManager().writeLocationFile(locationJson);
        if (filePath == null) {
            return null;
        }
        // The recordId given by the caller decides whether a new record is stored or an existing
        // one is sent again.
        return transferFile(groupName, filePath, recordId, null, 0);
    }

    public TransferTask retransferGroupLocationFile(String groupName, String filePath, long recordId,
            String thumbPath, int duration) {
        return transferFile(groupName, filePath, recordId, thumbPath, duration);
    }

    /**
     * Sends a file to a group. recordId -1 stores a new message and record, an existing record is
     * sent again.
     */
    public TransferTask transferFile(String groupName, String filePath, long recordId, String thumbPath,
            int duration) {
        ChatGroupInfo info = groupOf(groupName);
        if (info == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        long threadId = info.getThreadId();
        // A recordId of 0 or below, or one whose record no longer exists, leads to a new message
        // and record.
        FileTransferEntry entry = recordId > 0 ? store().getFileTransferEntryByRecordId(recordId) : null;
        if (entry == null) {
            // The content type is taken from the file extension, for example "clip.mp4" gives 7
            // and "photo.jpg" gives 4.
            int contentType = contentTypeOf(filePath);
            Uri msgUri = GroupMessageDao.insertGroupMessage(resolver(), threadId, 4, "", System.currentTimeMillis(),
                    1, GRP_SENDING, fileNameOf(filePath), null, 0, "", "", 1, null, null, null, null, contentType);
            if (msgUri == null) {
                return null;
            }
            // The new group message id is the last path segment of the inserted row's Uri.
            long msgId = Long.parseLong(msgUri.getLastPathSegment());
            // The record uses chat type 2, the group's creator uri as peer, and a new global
            // transfer id.
            recordId = addFileRecord(msgId, threadId, true, filePath, thumbPath, contentType, fileSizeOf(filePath),
                    duration, 0, FT_WAITING, null, info.getCreatorUri(), null, SciShare.genGlobalTransferId(), 2, 0);
            // The record is read back to get its local path. If it cannot be read, the message is
            // marked failed.
            entry = store().getFileTransferEntryByRecordId(recordId);
            if (entry == null) {
                failGroupText(msgId, 2);
                return null;
            }
        } else {
            // An existing record only has its message set back to sending.
            store().markGroupMessageStatus(entry.getMessageId(), GRP_SENDING);
        }
        // The members are read fresh from the thread, and the record's local path goes in next to
        // the given file path.
        boolean sent = processor.transferGroupFile(recordId, info.getAvatarPath(), info.getCreatorUri(),
                info.getRemark(), memberNumbers(threadId), filePath, duration, entry.getLocalPath(), thumbPath, 0,
                info.getSubject(), null, null);
        if (!sent) {
            failFile(entry);
            return null;
        }
        // Accepted transfers move to FT_ACCEPTED and are queued by local path with chat type 2.
        FileTransferDao.updateTransferStatusAndProgress(resolver(), recordId, FT_ACCEPTED, 0, 0);
        Singletons.getThreadManager().addToResendList(entry.getLocalPath(), contentTypeOf(filePath), 2);
        // Unlike the one-to-one task, this task carries no peer number.
        TransferTask task = new TransferTask(recordId, null);
        task.setFilePath(filePath);
        task.setDuration(duration);
        return task;
    }

    public TransferTask sendGroupPtt(String groupName, String filePath, int duration, long recordId) {
        return transferFile(groupName, filePath, recordId, null, duration);
    }

    public TransferTask transferVcard(String groupName, String filePath, long recordId, String thumbPath) {
        return transferFile(groupName, filePath, recordId, thumbPath, 0);
    }

    public TransferTask transferVideoGroupFile(String groupName, String filePath, long recordId, String thumbPath) {
        return transferFile(groupName, filePath, recordId, thumbPath, 0);
    }

    public TransferTask transferImageWithPreview(String groupName, String filePath, long recordId,
            String thumbPath) {
        return transferFile(groupName, filePath, recordId, thumbPath, 0);
    }

    /**
     * Stores a group file as failed without sending it (China Mobile with service kind 3).
     * Returns the record id, -1 when nothing was stored.
     */
    public long transferFailedFileDefault(String groupName, String filePath, String thumbPath) {
        // Writes the message as GRP_FAILED and the record as FT_FAILED, with no native call at
        // all. An unknown group gives -1.
        ChatGroupInfo info = groupOf(groupName);
        if (info == null) {
            return -1;
        }
        int contentType = contentTypeOf(filePath);
        Uri msgUri = GroupMessageDao.insertGroupMessage(resolver(), info.getThreadId(), 4, "",
                System.currentTimeMillis(), 1, GRP_FAILED, fileNameOf(filePath), null, 0, "", "", 1, null, null, null,
                null, contentType);
        if (msgUri == null) {
            return -1;
        }
        // The record id, not the message id, is returned.
        return addFileRecord(Long.parseLong(msgUri.getLastPathSegment()), info.getThreadId(), true, filePath,
                thumbPath, contentType, fileSizeOf(filePath), 0, 0, FT_FAILED, null, info.getCreatorUri(), null,
                SciShare.genGlobalTransferId(), 2, 0);
    }

    public void addGroupParticipants(String groupName, List<Participant> members) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null) {
            // Only the server is asked. The local member table is not changed here, and a null
            // list sends an empty array.
            processor.addGroupMembers(info.getThreadId(), info.getScGroupId(), numbersOf(members));
        }
    }

    public void removeGroupParticipants(String groupName, List<Participant> members) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null) {
            processor.removeGroupMembers(info.getThreadId(), info.getScGroupId(), numbersOf(members));
        }
    }

    public void transferChairRight(String groupName, Participant newChair) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null && newChair != null) {
            processor.transferChairmanRight(info.getThreadId(), info.getScGroupId(), newChair.getUri());
        }
    }

    /**
     * Renames the group on the server; the name is stored when the server confirms it.
     */
    public void modifyGroup(String groupName, String subject) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null) {
            // No local write here; updateGroup below also stores the subject without waiting.
            processor.modifySubject(info.getThreadId(), info.getScGroupId(), subject);
        }
    }

    /**
     * Renames the group on the server and stores the name at once.
     */
    public void updateGroup(String groupName, String subject) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null) {
            processor.modifySubject(info.getThreadId(), info.getScGroupId(), subject);
            // The subject is stored whether or not the processor accepted the change.
            store().updateGroupSubject(info.getThreadId(), subject);
        }
    }

    /**
     * Changes the own display name in the group.
     */
    public void setGroupPartnerName(String groupName, String displayName) {
        ChatGroupInfo info = groupOf(groupName);
        // The own display name is stored only when the processor accepts the change.
        if (info != null && processor.modifyMyDispName(info.getThreadId(), info.getScGroupId(), displayName)) {
            store().updateChatGroupMyDispName(info.getThreadId(), displayName);
        }
    }

    public void dismissGroup(String groupName, boolean clearRecord) {
        ChatGroupInfo info = groupOf(groupName);
        if (info == null) {
            return;
        }
        processor.dismissGroup(info.getThreadId(), info.getScGroupId(), info.getAvatarPath());
        if (clearRecord) {
            // The group's own thread is deleted after the dismiss request, whatever its result.
            store().deleteConversationByThreadId(info.getThreadId());
        }
    }

    public void exitGroup(String groupName, boolean clearRecord, long threadId) {
        ChatGroupInfo info = groupOf(groupName);
        if (info == null) {
            return;
        }
        processor.exitGroup(info.getThreadId(), info.getScGroupId(), info.getAvatarPath());
        if (clearRecord) {
            // Deletes the conversation of the threadId argument, not the thread found for the
            // group.
            store().deleteConversationByThreadId(threadId);
        }
    }

    /**
     * Leaves the session of the group so that the next message opens a fresh one.
     */
    public void leaveGroupSession(String groupName) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null && !TextUtils.isEmpty(info.getCreatorUri())) {
            // The group's creator uri is the session key passed to the native leave call.
            SciIm.imChatLeaveNative(info.getCreatorUri());
        }
    }

    /**
     * Tells the peer that the user is typing (AppContext.updateTelNumber, on a composing start).
     */
    public boolean removeGroupSession(String number) {
        // An empty number gives false without any native call.
        return !TextUtils.isEmpty(number) && processor.sendComposingStatus(number);
    }

    /**
     * Marks every message of the group read.
     */
    public void markGroupRead(String groupName) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null) {
            // Updates only the local rows; no read report is sent.
            GroupMessageDao.markAllMessagesRead(resolver(), info.getThreadId());
        }
    }

    /**
     * Asks the server for the group's information and members.
     */
    public void retrieveGroupChatSession(String groupName) {
        ChatGroupInfo info = groupOf(groupName);
        if (info != null && !TextUtils.isEmpty(info.getCreatorUri())) {
            SciIm.subGroupInfoNative(info.getCreatorUri());
        }
    }

    /**
     * Restores the group list from the server after the first login.
     */
    public int processIntent(Intent intent) {
        // The restore result from the data manager is returned unchanged.
        return Singletons.getDataManager().startRestore(intent);
    }

    /**
     * Accepts the pending invite to a group (AppContext.setSmsCenter): the group is named by its
     * global group id, the inviter by its number.
     */
    public boolean acceptGroupInvite(String globalGroupId, String inviter) {
        // Both the group and the pending invite session are looked up through ImEventListenerImpl
        // by the global group id.
        ChatGroupInfo info = ImEventListenerImpl.groupOfGlobalId(globalGroupId);
        if (info == null) {
            return false;
        }
        processor.acceptGroupInvite(ImEventListenerImpl.inviteSessionOf(globalGroupId), info.getScGroupId(),
                info.getCreatorUri(), inviter);
        // The processor's result is not checked: once the group is known, the invite is stored as
        // joined and true comes back.
        store().updateGroupInviteStatusJoined(globalGroupId);
        return true;
    }

    /**
     * Rejects the pending invite to a group (AppContext.setSmsCenterNumber).
     */
    public boolean rejectGroupInvite(String globalGroupId, String inviter) {
        ChatGroupInfo info = ImEventListenerImpl.groupOfGlobalId(globalGroupId);
        if (info == null) {
            return false;
        }
        processor.rejectGroupInvite(ImEventListenerImpl.inviteSessionOf(globalGroupId), info.getScGroupId(),
                info.getCreatorUri(), 603, inviter);
        // The invite is stored as rejected together with the inviter, again whatever the processor
        // returned.
        store().updateGroupInviteStatusRejected(globalGroupId, inviter);
        return true;
    }

    // ---------------------------------------------------------------- mass messages

    /**
     * Creates a mass conversation (a thread with its members) for the numbers.
     */
    public MassConversation initiateMassChat(List<String> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        // The generated mass name is stored as both the group name and the subject.
        String massName = store().generateMassName();
        long threadId = newGroupThreadId();
        Uri uri = ChatGroupStore.insertChatGroup(resolver(), store().getMyAddress(), threadId, 0, null, null,
                System.currentTimeMillis(), massName, massName, 2, 1, 0, 1, null, null, null);
        if (uri == null) {
            return null;
        }
        List<String> members = new ArrayList<>();
        for (String number : contacts) {
            // Each number is normalized before it is stored and returned. Duplicates are kept and
            // the order of contacts is preserved.
            String address = ImMessageStore.normalizeAddress(number);
            members.add(address);
            ChatMemberTable.insertChatMember(resolver(), threadId, 0, null, address, 0, 0, 0);
        }
        return new MassConversation(members, null, threadId, massName);
    }

    public static String massServerUri() {
        // The mass server uri is read from device management config on each call.
        return SysApi.getDMConfig("./IM/RCS/AS_URI");
    }

    public long sendMassMessage(long threadId, List<String> members, String message, Intent option) {
        // An empty member list or a null message gives -1 with nothing stored.
        if (members == null || members.isEmpty() || message == null) {
            return -1;
        }
        int serviceKind = option != null ? option.getIntExtra("serviceKind", 0) : 0;
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        Uri uri = GroupMessageDao.insertMassMessage(resolver(), threadId, 4, "", System.currentTimeMillis(), 1,
                GRP_SENDING, message, globalMsgId, 0, "", "", 0, null, null, null, serviceKind);
        if (uri == null) {
            return -1;
        }
        long msgId = Long.parseLong(uri.getLastPathSegment());
        // As with group texts, the id is returned even when the send is refused and the row marked
        // failed.
        sendStoredMassText(msgId, members, message, globalMsgId, serviceKind);
        return msgId;
    }

    public boolean sendStoredMassText(long msgId, List<String> members, String message, String globalMsgId,
            int serviceKind) {
        boolean sent = processor.sendMassTextMessage(msgId, massServerUri(), members, message, globalMsgId, null,
                null, null, null, serviceKind) == 0;
        if (sent) {
            // Chat type 3 queues the global id as a mass text.
            Singletons.getThreadManager().addToResendList(globalMsgId, 1, 3);
        } else {
            failGroupText(msgId, 3);
        }
        return sent;
    }

    /**
     * Sends a stored mass text again (TextMessage.attachContext).
     */
    public boolean resendMassTextMessage(long threadId, long msgId, String number, List<String> members, String body) {
        // The row is set to sending first; sendStoredMassText marks it failed again if the send is
        // refused.
        store().markGroupMessageStatus(msgId, GRP_SENDING);
        String globalMsgId = store().getGlobalId(msgId);
        if (TextUtils.isEmpty(globalMsgId)) {
            globalMsgId = SciIm.imGenerateGlobalMsgId();
        }
        return sendStoredMassText(msgId, members, body, globalMsgId, 0);
    }

    /**
     * Sends a file to the members of a mass conversation. recordId -1 stores a new record.
     */
    public TransferTask transferMassFile(long threadId, List<String> members, String filePath, long recordId,
            String thumbPath, int duration) {
        if (members == null || members.isEmpty() || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Like transferFile, a missing or non-positive recordId leads to a new mass message and
        // record.
        FileTransferEntry entry = recordId > 0 ? store().getFileTransferEntryByRecordId(recordId) : null;
        if (entry == null) {
            int contentType = contentTypeOf(filePath);
            Uri msgUri = GroupMessageDao.insertMassMessage(resolver(), threadId, 4, "", System.currentTimeMillis(), 1,
                    GRP_SENDING, fileNameOf(filePath), null, 0, "", "", 1, null, null, null, contentType);
            if (msgUri == null) {
                return null;
            }
            long msgId = Long.parseLong(msgUri.getLastPathSegment());
            // The record uses chat type 3 and the mass server uri as its peer.
            recordId = addFileRecord(msgId, threadId, true, filePath, thumbPath, contentType, fileSizeOf(filePath),
                    duration, 0, FT_WAITING, null, massServerUri(), null, SciShare.genGlobalTransferId(), 3, 0);
            // The record is read back for its local path; if it cannot be read, the message fails
            // as a mass message.
            entry = store().getFileTransferEntryByRecordId(recordId);
            if (entry == null) {
                failGroupText(msgId, 3);
                return null;
            }
        }
        // An existing record is sent as it is; its message status is not reset here.
        boolean sent = processor.transferMassFile(recordId, massServerUri(), members, filePath, duration,
                entry.getLocalPath(), thumbPath, 0, null, null, null);
        if (!sent) {
            failFile(entry);
            return null;
        }
        // Accepted transfers move to FT_ACCEPTED and are queued by local path with chat type 3.
        FileTransferDao.updateTransferStatusAndProgress(resolver(), recordId, FT_ACCEPTED, 0, 0);
        Singletons.getThreadManager().addToResendList(entry.getLocalPath(), contentTypeOf(filePath), 3);
        TransferTask task = new TransferTask(recordId, null);
        task.setFilePath(filePath);
        return task;
    }

    public TransferTask transferMassLocationFile(long threadId, List<String> members, String locationJson) {
        String filePath = Singletons.getContactManager().writeLocationFile(locationJson);
        // Always -1L, so each call stores a new record for a freshly written location file.
        return filePath == null ? null : transferMassFile(threadId, members, filePath, -1L, null, 0);
    }

    public TransferTask retransferMassLocationFile(long threadId, List<String> members, String locationJson,
            String filePath, long msgId, long recordId, String thumbPath, int duration) {
        return transferMassFile(threadId, members, filePath, recordId, thumbPath, duration);
    }

    /**
     * Stores a received post-call note as an incoming one-to-one text and returns its id.
     */
    public long sendGroupMessageRaw(String globalMsgId, String sipNumber, String peerNumber, String subject,
            String time, String payloadAttestation, String certRef, String payloadSignature, String encrypted,
            int protocol) {
        String address = ImMessageStore.normalizeAddress(peerNumber);
        long threadId = store().getOrCreateThreadId(address);
        // Stored as a received "rcs.im" row in the peer's one-to-one thread, with the given global
        // id and time. The return value is whatever id the store gives.
        return store().addMessageEntryToUri(threadId, address, subject, "rcs.im", globalMsgId, time, false, false,
                null, null, null, null, false, -1L, 0, null, 2);
    }

    // ---------------------------------------------------------------- resend events

    public void onTextSenderEvent(int eventType, long id, long extraId, Object data) {
        LogApi.d(TAG, "onTextSenderEvent type:" + eventType + ", id:" + id);
        switch (eventType) {
            case 1:
                // For types 1, 3 and 14, data is the global message id, which is mapped back to
                // the local id before the row is failed.
                failSingleText(ImMessageStore.queryMsgId((String) data));
                break;
            case 3:
                failGroupText(ImMessageStore.queryGroupMsgId((String) data), 2);
                break;
            case 14:
                failGroupText(ImMessageStore.queryGroupMsgId((String) data), 3);
                break;
            case 5:
                if (data instanceof ConversationEntry) {
                    ConversationEntry entry = (ConversationEntry) data;
                    // extraId carries the send mode kept by the resend manager, narrowed to int.
                    resendSingleText(entry.getMsgId(), entry.getGlobalMsgId(), (int) extraId);
                }
                break;
            case 6:
                if (data instanceof ConversationEntry) {
                    // The entry carries the stored location JSON; a Message2 read back has only its label.
                    ConversationEntry entry = (ConversationEntry) data;
                    // Priority 3 sends the stored JSON on the location path.
                    updateGroupFileState(entry.getAddress(), entry.body, entry.getMsgId(), 3);
                }
                break;
            case 8:
            case 11:
                if (data instanceof ShareRecord) {
                    // GroupMessageDao.cursorToMessage keeps the thread id, the body and the global id
                    // of the row in the record.
                    ShareRecord record = (ShareRecord) data;
                    ChatGroupInfo info = store().getChatGroupEntryByThreadId(record.getThreadId());
                    // If the group of the thread no longer exists, the resend is skipped without
                    // notice.
                    if (info != null) {
                        sendStoredGroupText(info, record.getMsgId(), record.getConversationId(), record.getGlobalId(), 0);
                    }
                }
                break;
            case 16:
                if (data instanceof ShareRecord) {
                    ShareRecord record = (ShareRecord) data;
                    // Mass members are read from the thread at resend time.
                    sendStoredMassText(record.getMsgId(), GroupMessageDao.getMemberNumbers(record.getThreadId()),
                            record.getConversationId(), record.getGlobalId(), 0);
                }
                break;
            case 10:
            case 13:
                // For these types, id is the thread id of the group to create again.
                recreateGroup(id);
                break;
            case 19:
                // Sending what waited for the connection is handed back to ResendManager2 itself.
                Singletons.getThreadManager().reSendChatMessage();
                break;
            case 20:
                // data is the global id of the undelivered text.
                fallbackToSms((String) data);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a stored one-to-one text again with the send mode the resend manager kept (2 = as
     * SMS).
     */
    public boolean resendSingleText(long msgId, String globalMsgId, int sendMode) {
        Message2 message = store().getMessageByMessageId2(msgId, 1);
        // No stored message or peer means there is nothing to resend, so false comes back.
        if (message == null || message.getPeer() == null) {
            return false;
        }
        String body = message.getBody();
        long threadId = ImMessageStore.getConversationIdByMessageId(msgId);
        ImMessageStore.markOutgoingTextMessageStatusAsSending(msgId);
        // The peer number comes from the stored message. Unlike sendTextMessage, a successful
        // resend is not queued on the resend list again.
        boolean sent = processor.sendTextMessage(msgId, message.getPeer().getNumber(), body, globalMsgId, sendMode,
                0, 0, 0, store().getConversationId(threadId), null, null, null, 0, null);
        if (!sent) {
            failSingleText(msgId);
        }
        return sent;
    }

    /**
     * An undelivered one-to-one text goes out again as SMS over IMS.
     */
    public void fallbackToSms(String globalMsgId) {
        long msgId = ImMessageStore.queryMsgId(globalMsgId);
        // An unknown global id (0 or below) is ignored. Otherwise the text is sent again with send
        // mode 2, for example msgId 17 goes out as SMS.
        if (msgId > 0) {
            resendSingleText(msgId, globalMsgId, 2);
        }
    }

    /**
     * Asks the network again for a group whose creation has not been confirmed.
     */
    public void recreateGroup(long threadId) {
        ChatGroupInfo info = store().getChatGroupEntryByThreadId(threadId);
        if (info == null) {
            return;
        }
        // The stored remark serves as the subject and the members come from the thread. A failure
        // is only logged.
        if (!processor.createGroup(threadId, info.getRemark(), memberNumbers(threadId))) {
            LogApi.e(TAG, "recreateGroup failed, threadId:" + threadId);
        }
    }

    public void onFileSenderEvent(int eventType, Object data) {
        LogApi.d(TAG, "onFileSenderEvent type:" + eventType);
        switch (eventType) {
            case 2:
            case 4:
            case 15:
                // data is a global transfer id; failFile ignores a lookup that finds no record.
                failFile(store().getFileTransferEntryByGlobalTransId((String) data));
                break;
            case 7:
            case 9:
            case 17:
            case 18:
                if (data instanceof FileTransferEntry) {
                    // Here the resend manager passes the entry itself, not an id.
                    resendFile((FileTransferEntry) data);
                }
                break;
            case 20:
                FileTransferEntry entry = store().getFileTransferEntryByGlobalTransId((String) data);
                if (entry != null) {
                    // The record's file name, mime type and error code fill the path, thumbnail
                    // and duration arguments, as in resendFile, with upload-only set.
                    startSingleTransfer(entry.getRecordId(), entry.getRecipient(), entry.getFileName(),
                            entry.getMimeType(), entry.getErrorCode(), 0, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a stored file record again to its one-to-one peer, group or mass members.
     */
    public void resendFile(FileTransferEntry entry) {
        // The transfer status is read as the chat type: 2 resends to the group of the thread
        // (skipped if the group is gone), 3 resends to the thread's mass members, and any other
        // value resends one-to-one.
        switch (entry.getTransferStatus()) {
            case 2: {
                ChatGroupInfo info = store().getChatGroupEntryByThreadId(entry.getThreadId());
                if (info != null) {
                    transferFile(info.getName(), entry.getFileName(), entry.getRecordId(), entry.getMimeType(),
                            entry.getErrorCode());
                }
                break;
            }
            case 3:
                transferMassFile(entry.getThreadId(), GroupMessageDao.getMemberNumbers(entry.getThreadId()),
                        entry.getFileName(), entry.getRecordId(), entry.getMimeType(), entry.getErrorCode());
                break;
            default:
                // For one-to-one, the retry count goes in as the service kind and the record's
                // upload flag is kept.
                startSingleTransfer(entry.getRecordId(), entry.getRecipient(), entry.getFileName(),
                        entry.getMimeType(), entry.getErrorCode(), entry.getRetryCount(), entry.isUploadOnly());
                break;
        }
    }
}
