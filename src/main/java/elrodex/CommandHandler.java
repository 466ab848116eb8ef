/*
 * Receives command messages on a looper thread and turns each one into a call on the messaging
 * SDK. handleMessage passes the message's integer code and data Bundle to seven dispatch switches,
 * and their case codes do not overlap, so a code reaches at most one handler. Each handler reads
 * its keys from the Bundle, resolves a one-to-one, group, mass or post-call conversation, and then
 * sends, cancels, accepts, deletes or queries. After a successful send, most paths record the
 * result through RcsService.prepareSyncRcsDatabase or its Ext variant, passing a table code, a
 * mode of 1 or 2 (2 for a nonzero local_msg_id, though the test on its sign differs between paths)
 * and the SDK message key. Incoming message ids are usually first mapped to SDK ids through
 * GroupOperateCodes.toSdkMsgId, and a few results go back to the ElroDexImpl listener through
 * postEvent.
 */
package elrodex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login.LoginCfg;
import com.hihonor.rcs.login.UserInfo;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcsserviceapplication.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.common.AddressUtils;
import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsFileUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.filetrans.FileTransHandlerHelper;
import callback.CallbackDispatcher;
import callback.FileTransferHandler;
import app.im.ChatSession;
import app.im.FileMessage2;
import messaging.GroupConversation;
import app.im.GroupMessageDao;
import app.im.ImMessageStore;
import app.im.ImageMessage;
import app.im.MassConversation;
import app.im.Message2;
import app.im.AppContext;
import app.im.PostCallManager;
import app.im.TextMessage;
import msgid.GroupOperateCodes;
import rcs.capability.RcsCapabilityUtil;
import filetype.BlackWhiteList;
import thumbnail.ThumbnailCreator;
import transfer.FileTransferArgs;

/**
 * Because the class extends Handler, messages delivered through this instance are processed one at
 * a time on the thread of the looper given to the constructor.
 */
public class CommandHandler extends Handler {

    /**
     * Used to copy content URIs into the cache, build thumbnails, map ids through toSdkMsgId,
     * reach the content resolver in resendFile and start capability queries.
     */
    public Context mContext;

    /**
     * Receives the events built here: 1109 after an image share, 1701 after a post-call note and
     * 1702 after a post-call audio message. requestCapabilities2 also passes it to the local
     * capability query. The event posts check it for null first, even though the constructor marks
     * it non-null.
     */
    public ElroDexImpl mLister;

    /**
     * The looper decides which thread runs handleMessage. The context and the listener are stored
     * as given and used by later commands.
     */
    public CommandHandler(@NonNull Looper looper, @NonNull Context context, @NonNull ElroDexImpl listener) {
        super(looper);
        mContext = context;
        mLister = listener;
    }

    /**
     * 消息命令处理
     */
    public final void dispatchMessageCommands(int command, Bundle bundle) {
        switch (command) {
            case 202:
                handleSendMessage(bundle);
                break;
            case 203:
                handleComposeState(bundle);
                break;
            case 209:
                handleGroupComposeState(bundle);
                break;
            case 208:
                handleSetDeliveryReport(bundle);
                break;
            case 413:
                handleMassLocation(bundle);
                break;
            case 443:
                handleGroupSendIm(bundle);
                break;
            case 444:
                handleMassSendIm(bundle);
                break;
            case 450:
                handleRemoveConversation(bundle);
                break;
            case 451:
                handleDeleteMessageItem(bundle);
                break;
            case 210:
                handleRevokeMessage(bundle);
                break;
            case 211:
                handleReportChatbot(bundle);
                break;
            case 212:
                handleSendChatbotResponse(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 文件传输命令处理
     */
    public final void dispatchFileCommands(int command, Bundle bundle) {
        switch (command) {
            case 401:
                handleReceiveFile(bundle);
                break;
            case 402:
                handleSendFile(bundle);
                break;
            case 403:
                handleCancelFile(bundle);
                break;
            case 404:
                handleRejectFile(bundle);
                break;
            case 409:
                handleGroupSendFile(bundle);
                break;
            case 416:
                handleResendFile(bundle);
                break;
            case 412:
                handleMassSendFile(bundle);
                break;
            case 410:
                handleReceiveImage(bundle);
                break;
            case 411:
                handleCancelImage(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 位置、图片与语音命令处理
     */
    public final void dispatchLocationCommands(int command, Bundle bundle) {
        switch (command) {
            case 408:
                handleSendLocation(bundle);
                break;
            case 405:
                handleSendImage(bundle);
                break;
            case 407:
                handleSendVoice(bundle);
                break;
            case 442:
                handleGroupSendVoice(bundle);
                break;
            case 441:
                handleSendGroupLocation(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 报告命令处理
     */
    public final void dispatchReportCommands(int command, Bundle bundle) {
        switch (command) {
            case 204:
                handleImReadReport(bundle);
                break;
            case 205:
                handleSetImDeliveryReport(bundle);
                break;
            case 206:
                handleSetImDisplayReport(bundle);
                break;
            case 207:
                handleSetDisplayReportResponse(bundle);
                break;
            case 415:
                handleFileReadReport(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 大群/会议成员与名称命令处理
     */
    public final void dispatchMassCommands(int command, Bundle bundle) {
        switch (command) {
            case 421:
                handleAddMember(bundle);
                break;
            case 422:
                handleRemoveMember(bundle);
                break;
            case 423:
                handleGroupDisplayName(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 通话后便签、音频与消息删除命令处理
     */
    public final void dispatchConversationCommands(int command, Bundle bundle) {
        switch (command) {
            case 602:
                handleSendAudio(bundle);
                break;
            case 601:
                handleSendNoteCommand(bundle);
                break;
            case 603:
                handleDeleteLocalMessage(bundle);
                break;
            case 604:
                handleDeleteRemoteMessage(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 能力与账号
     */
    public final void dispatchQueryCommands(int command, Bundle bundle) {
        switch (command) {
            case 101:
                handleLogin(bundle);
                break;
            case 301:
                handleQueryCap(bundle);
                break;
            case 302:
                handleQueryCapEx(bundle);
                break;
            case 303:
                handleQueryMultiCap(bundle);
                break;
            case 304:
                handleUpdateNonCap(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 处理发送文本消息
     * map.data.address
     * map.data.msgIms
     * map.data.local_msg_id
     */
    public final void handleSendMessage(Bundle bundle) {
        // Reads the peer address and the text, each defaulting to an empty string when absent,
        // plus the caller's local row id. That id decides which sync mode sendTextMessage uses.
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_MESSAGE_IM");
        String address = SafeInterfaceUtils.getBundleStringOr(bundle, "address", "");
        String msgIms = SafeInterfaceUtils.getBundleStringOr(bundle, "msgIms", "");

        long localId = SafeInterfaceUtils.getBundleLong(bundle, "local_msg_id");

        sendTextMessage(msgIms, address, localId);
    }

    /**
     * 使用MessageConversation，发送文本消息
     */
    public final void sendTextMessage(String msgIms, String address, long localId) {
        // sendText returns the SDK message, whose key ties the sync request to the sent message. A
        // null return is only logged, and nothing is synced.
        Message2 locMsg = AppContext.getConversation(address).sendText(msgIms);
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.sendText()");
        if (locMsg == null) {
            RcsLog.logError("RcsService: ChatCmdHandler", "sendText return null");
        } else {
            // A local id of exactly 0 syncs in mode 1 with only the message key. Any other value,
            // negative included, syncs in mode 2 and carries local_msg_id in the extra bundle; for
            // example, localId 17 gives prepareSyncRcsDatabase(101, 2, key, {local_msg_id: 17}).
            // sendGroupText and sendMassMessage2 test the sign instead, so a negative id takes
            // mode 1 there.
            if (localId == 0) {
                RcsService.prepareSyncRcsDatabase(101, 1, locMsg.getMessageKeyId());
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("local_msg_id", localId);
                RcsService.prepareSyncRcsDatabase(101, 2, locMsg.getMessageKeyId(), bundle);
            }
        }
    }

    /**
     * map.data.composingType
     * map.data.address
     */
    public final void handleComposeState(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_COMPOSESTATE");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");
        int composingType = SafeInterfaceUtils.getBundleInt(map, "composingType");

        // Only composingType 1 maps to true. Every other value, including 0 and values outside the
        // documented pair, maps to false.
        boolean isComposing = (composingType == 1);
        sendComposeState(address, isComposing);
    }

    /**
     * composingType 0为正常结束，1为正在输入
     */
    public final int sendComposeState(String address, boolean isComposing) {
        // Only the typing state has an effect: it passes the address to
        // AppContext.updateTelNumber. The stopped state does nothing. The method returns 0 in both
        // cases, and handleComposeState ignores that value.
        if (isComposing) {
            AppContext.updateTelNumber(address);
        }
        return 0;
    }

    /**
     * map.data.groupId
     * map.data.composingType
     */
    public final void handleGroupComposeState(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_GROUP_COMPOSESTATE");
        // The group variant sends only when typing starts. Any other composingType, including the
        // end state, sends nothing.
        int composingType = SafeInterfaceUtils.getBundleInt(map, "composingType");
        String groupId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");

        //composingType 0为正常结束，1为正在输入
        if (composingType == 1) {
            sendGroupComposeState(groupId);
        }
    }

    public final int sendGroupComposeState(String groupId) {
        // An unknown group id yields no conversation, and then no composing notice goes out. The
        // return value is 0 either way.
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);

        if (groupConversation != null) {
            groupConversation.sendComposing();
        }
        return 0;
    }

    /**
     * map.data.reportparam
     */
    public final void handleSetDeliveryReport(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_GROUP_CHAT_SET_DELIVERY_REPORT");
        boolean reportParam = SafeInterfaceUtils.getBundleBoolean(map, "reportparam", false);
        // The boolean becomes the text "1" or "0" because setConfig takes a string value. A
        // missing key reads as false and stores "0". The 26 and Integer.MAX_VALUE arguments are
        // fixed values passed through unchanged.
        String reportparam = reportParam ? "1" : "0";
        AppContext.setConfig(26, Integer.MAX_VALUE, reportparam);
    }

    /**
     * map.data.file_content
     * map.data.ftvoiceduration
     * map.data.address
     */
    public final void handleSendVoice(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_VOICE");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");
        int duration = SafeInterfaceUtils.getBundleInt(map, "ftvoiceduration");

        // The voice note is sent first. The returned message goes to syncSentVoice with chat type
        // 1; it is null when the address has no conversation or the send failed, and then the
        // command ends without a database write.
        syncSentVoice(map, sendVoiceMessage(filePath, address, duration), 1);
    }

    public final FileMessage2 sendVoiceMessage(String filePath, String address, int duration) {
        ChatSession conversation = AppContext.getConversation(address);
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.sendVoice(), msgId = msgId");
        // A missing conversation returns null, so the caller skips syncing instead of failing.
        if (conversation != null) {
            return conversation.sendVoice(filePath, duration);
        }
        return null;
    }

    /**
     * Mirrors a voice note that went out as 402/409 mirror their files: the command's file values
     * with the SDK ids and status 1007, to table 102 (one-to-one) or 106 (group).
     */
    private void syncSentVoice(Bundle data, FileMessage2 voice, int chatType) {
        if (voice == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The row fields come from the same command bundle, so keys a voice command does not
        // carry, such as file_name or file_size, are written from the getters' fallbacks.
        putFileValues(values, data, chatType);
        values.put("global_trans_id", voice.getGlobalTransId());
        values.put("msg_id", voice.getMessageKeyId());
        values.put("transfer_status", 1007);
        Bundle map = new Bundle();
        map.putParcelable("insertFileMap", values);
        // Only group voice notes get the group flag and the group id, which is read again from the
        // command's groupId key. One-to-one notes carry only the row values.
        if (chatType == 2) {
            map.putBoolean("rcs_group_message_operate_code", true);
            map.putString("rcsGroupId", SafeInterfaceUtils.getBundleStringOr(data, "groupId", ""));
        }
        // Voice notes always sync in mode 1, because neither voice command reads a local_msg_id.
        RcsService.prepareSyncRcsDatabase(chatType == 2 ? 106 : 102, 1, voice.getMessageKeyId(), map);
    }

    /**
     * 处理发送文件
     * map.data.address
     * map.data.fturi
     * map.data.file_content
     * map.data.file_type
     * map.data.thread_id
     * map.data.file_name
     * map.data.file_size
     * map.data.trans_size
     * map.data.local_msg_id
     */
    public final void handleSendFile(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():handleChatSendFile");
        // MessageRecord carries values between handleSendFile and sendFileMessage, with its fields
        // holding other meanings: text holds the peer address, read holds isUploadOnly, status
        // holds the duration, address holds the file path, callId holds the thumbnail path and
        // timestamp holds the local message id. sendFileMessage reads them back through the
        // matching getters, so the two methods must change together.
        MessageRecord name = new MessageRecord();
        name.setRowId(0);
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");
        String ftUri = SafeInterfaceUtils.getBundleStringOr(map, "fturi", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");

        name.setText(address);
        name.setRead(SafeInterfaceUtils.getBundleBoolean(map, "isUploadOnly", false));
        // The duration defaults to -1 when the command has no file_message_duration.
        // sendFileMessage forwards it only when isChinaProfile is true.
        name.setStatus(SafeInterfaceUtils.getBundleIntOr(map, "file_message_duration", -1));

        File file = new File(filePath);
        // If the given path cannot be read and fturi is a content or file URI, the URI is copied
        // into the cache. Suppose file_content is missing and fturi is a content URI: a copy that
        // returns a new path rewrites file_content in the bundle and becomes the path to send. An
        // empty result, or one equal to the URI, leaves the bundle alone, and the URI itself
        // becomes the path.
        if (!file.exists() || !file.canRead()) {
            if (RcsFileUtils.isContentOrFileUri(ftUri)) {
                String fileDestPath = RcsFileUtils.copyUriToCache(mContext, Uri.parse(ftUri), filePath);
                if (!TextUtils.isEmpty(fileDestPath) && !fileDestPath.equals(ftUri)) {
                    // Rewriting the bundle matters because putFileValues below reads file_content
                    // from it. The stored row then names the cached copy, not the unreadable
                    // original.
                    map.putString("file_content", fileDestPath);
                    ftUri = fileDestPath;
                }
                // falls back to the uri itself when the copy did not succeed
                filePath = ftUri;
            }
        }
        // The path is stored only after the fallback, so sendFileMessage sends the copy or the URI
        // when the original could not be read.
        name.setAddress(filePath);

        ContentValues values = new ContentValues();
        // The thumbnail is built first, then the file fields. They write different keys, so the
        // order does not change the row. The returned thumbnail path is also kept for the send
        // itself.
        String fileThumbPath = putThumbnail(values, map, filePath);
        putFileValues(values, map, 1);

        long localMsgId = SafeInterfaceUtils.getBundleLong(map, "local_msg_id");
        name.setValues(values);
        name.setCallId(fileThumbPath);
        // A local id of 0 later selects sync mode 1 in sendFileMessage; any other value selects
        // mode 2.
        name.setTimestamp(localMsgId);
        sendFileMessage(name);
    }

    public final void sendFileMessage(MessageRecord name) {
        String filePath = name.getAddress();
        String address = name.getText();
        String fileThumbPath = name.getCallId();
        int duration = name.getStatus();

        // The conversation is chosen by the address carried in the record's text field.
        ChatSession conversation = AppContext.getConversation(address);
        Intent intent = new Intent();
        // The duration extra is added only when CommonUtils.isChinaProfile is true. Otherwise the
        // intent carries only the upload-only flag.
        if (CommonUtils.isChinaProfile()) {
            intent.putExtra("fileDuration", duration);
        }
        RcsLog.logDebugFormat("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.sendFile(), fileThumbPath is empty: %s ",
                TextUtils.isEmpty(fileThumbPath) ? "true" : "false");
        intent.putExtra("isUploadOnly", name.isRead());
        // The SDK returns the outgoing file message. Null means the transfer did not start, and
        // then no row is synced.
        FileMessage2 mFileMsg = conversation.sendFile(filePath, fileThumbPath, intent);
        // 文件传输异常
        if (mFileMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "mFileMsg is null,can't sendFile");
            return;
        }
        long msgId = mFileMsg.getMessageKeyId();
        String globalTransId = mFileMsg.getGlobalTransId();
        ContentValues values = name.getValues();
        // The SDK key and the global transfer id, together with status 1007, complete the row that
        // handleSendFile built. A record without values still syncs, with a null insertFileMap.
        if (values != null) {
            values.put("global_trans_id", globalTransId);
            values.put("msg_id", msgId);
            values.put("transfer_status", 1007);
        }
        Bundle map = new Bundle();
        map.putParcelable("insertFileMap", values);
        long localId = name.getTimestamp();
        // A nonzero local id, negative included, gives mode 2 with local_msg_id in the bundle; 0
        // gives mode 1. Both write through table code 102 with the SDK message key.
        if (localId != 0) {
            map.putLong("local_msg_id", localId);
            RcsService.prepareSyncRcsDatabase(102, 2, mFileMsg.getMessageKeyId(), map);
        } else {
            RcsService.prepareSyncRcsDatabase(102, 1, mFileMsg.getMessageKeyId(), map);
        }
    }

    /**
     * map.data.file_type
     * map.data.thread_id
     * map.data.file_name
     * map.data.file_content
     * map.data.trans_size
     * map.data.file_size
     */
    public final void putFileValues(ContentValues values, Bundle data, int chatType) {
        // Copies the shared file fields from the command bundle into the row and stamps it with
        // the current time. chatType is written as given: handleSendFile and syncSentVoice pass 1,
        // the group paths pass 2 and sendMassFile2 passes 3. The later send step adds msg_id,
        // global_trans_id and transfer_status.
        values.put("file_type", SafeInterfaceUtils.getBundleStringOr(data, "file_type", ""));
        values.put("thread_id", SafeInterfaceUtils.getBundleLong(data, "thread_id"));
        values.put("file_name", SafeInterfaceUtils.getBundleStringOr(data, "file_name", ""));
        values.put("file_content", SafeInterfaceUtils.getBundleStringOr(data, "file_content", ""));
        values.put("trans_size", SafeInterfaceUtils.getBundleLong(data, "trans_size"));
        values.put("file_size", SafeInterfaceUtils.getBundleLong(data, "file_size"));
        values.put("date", System.currentTimeMillis());
        values.put("chat_type", chatType);
    }

    /**
     * 生成缩略图并写入 file_icon
     */
    public final String putThumbnail(ContentValues values, Bundle data, String filePath) {
        String fileName = SafeInterfaceUtils.getBundleStringOr(data, "file_name", "");
        String fileType = "";

        // When the thumbnail feature is off, the empty string is kept, so file_icon is written as
        // empty and sendFile gets an empty thumbnail path. When it is on, getThumbnailPath's
        // result is registered with RcsFileUtils.addTempPath, even when that result is empty for a
        // file type that gets no thumbnail.
        boolean isFtThumbNailEnable = RcsService.getIsFtThumbNailEnable();
        if (isFtThumbNailEnable) {
            fileType = getThumbnailPath(fileName, filePath);

            RcsFileUtils.addTempPath(fileType);
        }
        // Only a null from the thumbnail creator skips file_icon. The returned value is the path
        // the callers pass to sendFile.
        if (fileType != null) {
            values.put("file_icon", fileType);
        }
        return fileType;
    }

    public final String getThumbnailPath(String fileName, String filePath) {
        // The type comes from the file path, not from the file_name key. Images and videos get a
        // thumbnail built from the name and the path; any other type, or an unrecognised one,
        // yields the empty string.
        BlackWhiteList.FileTypeInfo type = BlackWhiteList.getFileTypeInfo(filePath).orElse(null);
        if (type != null) {
            if (BlackWhiteList.isImage(type.getMediaType())) {
                return ThumbnailCreator.createImageThumbnail(mContext, fileName, filePath);
            }
            if (BlackWhiteList.isVideo(type.getMediaType())) {
                return ThumbnailCreator.createVideoThumbnail(mContext, fileName, filePath);
            }
        }
        return "";
    }

    /**
     * map.data.groupId
     * map.data.fturi
     * map.data.file_content
     * map.data.local_msg_id
     */
    public final void handleGroupSendFile(Bundle map) {

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():handleGroupChatSendFile");
        String ftUri = SafeInterfaceUtils.getBundleStringOr(map, "fturi", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");
        File file = new File(filePath);
        // As in handleSendFile, an unreadable path with a content or file fturi is copied into the
        // cache.
        if (!file.exists() || !file.canRead()) {
            if (RcsFileUtils.isContentOrFileUri(ftUri)) {
                String fileDestPath = RcsFileUtils.copyUriToCache(mContext, Uri.parse(ftUri), filePath);
                if (!TextUtils.isEmpty(fileDestPath) && !fileDestPath.equals(ftUri)) {
                    // sendGroupFile reads file_content from the bundle again, so only a successful
                    // copy changes what is sent. When the copy fails, the URI fallback reaches the
                    // thumbnail, but the send still uses the original file_content.
                    map.putString("file_content", fileDestPath);
                    ftUri = fileDestPath;
                }
                // falls back to the uri itself when the copy did not succeed
                filePath = ftUri;
            }
        }

        ContentValues values = new ContentValues();
        // putFileValues reads file_content after any rewrite above. The thumbnail is built from
        // the local path, which may be the URI.
        putFileValues(values, map, 2);
        String fileThumbPath = putThumbnail(values, map, filePath);

        // A missing local id reads as 0, which sendGroupFile turns into sync mode 1.
        long localId = SafeInterfaceUtils.getBundleLongOr(map, "local_msg_id", 0L);
        sendGroupFile(map, values, fileThumbPath, localId);
    }

    /**
     * map.data.groupId
     * map.data.file_content
     * map.data.file_message_duration
     */
    public final void sendGroupFile(Bundle freePack, ContentValues values, String fileThumbPath, long localId) {
        // groupId falls back to the empty string. An id with no group conversation ends the send
        // with only a log entry.
        String groupId = SafeInterfaceUtils.getBundleStringOr(freePack, "groupId", "");
        if (groupId == null) {
            RcsLog.logError("RcsService: FileTrans: ", "groupId is null");
            return;
        }
        GroupConversation mGroupConversation = GroupConversation.getByGroupId(groupId);
        if (mGroupConversation == null) {
            RcsLog.logError("RcsService: FileTrans: ", "groupConversation is null");
            return;
        }
        String filePath = SafeInterfaceUtils.getBundleStringOr(freePack, "file_content", "");
        Intent intent = null;
        // The intent stays null unless isChinaProfile is true and the bundle actually holds
        // file_message_duration; in every other case the SDK gets no extras.
        if (CommonUtils.isChinaProfile() && freePack.containsKey("file_message_duration")) {
            int duration = SafeInterfaceUtils.getBundleIntOr(freePack, "file_message_duration", -1);
            intent = new Intent();
            intent.putExtra("fileDuration", duration);
        }
        RcsLog.logDebugFormat("RcsService: FileTrans: ", "RCS==>SDK groupConversation.sendFile(), fileThumbPath is empty: %s, intent is null: %s",
                TextUtils.isEmpty(fileThumbPath), intent == null);
        // A null result means the SDK did not start the transfer. The values row is then dropped
        // without a write.
        FileMessage2 mFileMsg = mGroupConversation.sendFile(filePath, fileThumbPath, intent);
        if (mFileMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "groupSendFile return null");
            return;
        }
        long msgId = mFileMsg.getMessageKeyId();
        String globalTransId = mFileMsg.getGlobalTransId();
        values.put("global_trans_id", globalTransId);

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "filemsg global_trans_id -> " + globalTransId);

        values.put("msg_id", msgId);
        values.put("transfer_status", 1007);
        Bundle map = new Bundle();
        map.putParcelable("insertFileMap", values);
        map.putBoolean("rcs_group_message_operate_code", true);
        map.putString("rcsGroupId", groupId);
        // local_msg_id is put even when it is 0, and only the mode reflects its value. 0 gives
        // mode 1 and any other value gives mode 2, both with table code 106, the group flag and
        // the group id.
        map.putLong("local_msg_id", localId);
        // 写入数据库
        if (localId == 0) {
            RcsService.prepareSyncRcsDatabase(106, 1, mFileMsg.getMessageKeyId(), map);
        } else {
            RcsService.prepareSyncRcsDatabase(106, 2, mFileMsg.getMessageKeyId(), map);
        }
        RcsLog.logDebug("RcsService: FileTrans: ", "groupSendFile msgId" + msgId);
    }

    /**
     * map.data.msgId
     * map.data.chatType
     */
    public final void handleReceiveFile(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_RECEIVE_FILE");
        // The id and the chat type arrive as longs. The chat type goes through
        // getFileTransChatType for the id mapping, while acceptFile receives the raw value from
        // the bundle.
        long fimmsgIdTransId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        long chatType = SafeInterfaceUtils.getBundleLong(map, "chatType");

        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "CMD_RECEIVE_FILE  " + fimmsgIdTransId);
        int fileChatType = FileTransHandlerHelper.getFileTransChatType(chatType);
        // The incoming id is always mapped through toSdkMsgId. The negated-id rule in
        // getFileMsgId is not applied on this path.
        long fileMsgId = GroupOperateCodes.toSdkMsgId(fimmsgIdTransId, fileChatType, mContext);
        CommonMethodUtils.acceptFile(fileMsgId, chatType);
    }

    public final void handleCancelFile(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_CANCEL_FILE");
        // The id may be negative, and getFileMsgId handles that case. The isOutGoing value from
        // the bundle is passed through to cancelFileSend.
        Long fimmsgId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        Long chatType = SafeInterfaceUtils.getBundleLong(map, "chatType");
        boolean isOutGoing = SafeInterfaceUtils.getBundleBoolean(map, "isOutGoing", false);

        long fileMsgId = getFileMsgId(fimmsgId, chatType);
        cancelFileSend(fileMsgId, isOutGoing, chatType);
    }

    /**
     * 取消发送文件消息
     *
     * @param fileMsgId 文件的id
     */
    public final void cancelFileSend(long fileMsgId, boolean isOutGoing, long chatType) {
        // A negative id stops the cancel with a log entry before any lookup.
        if (fileMsgId < 0) {
            RcsLog.logError("RcsService: FileTrans: ", "cancelFileSend error ,msg is illegal");
            return;
        }

        int fileMsgChatType = FileTransHandlerHelper.getFileTransChatType(chatType);
        // The message is looked up with the converted chat type and the fixed 4 argument. Anything
        // other than a FileMessage2, including no message at all, ends the cancel silently.
        Message2 baseMessage = AppContext.getMessageByMsgId2(fileMsgId, fileMsgChatType, 4);
        if (!(baseMessage instanceof FileMessage2)) {
            return;
        }
        FileMessage2 fileMessage = (FileMessage2) baseMessage;

        // The id is marked as user-handled before anything is cancelled. handleResendFile removes
        // the same mark after a resend, so both must use the same id and chat-type conversion.
        FileTransferHandler.addUserHandleMsgId(fileMsgId, fileMsgChatType);
        // 保留resume点状态，重置状态
        if (FileTransferHandler.isKeepResumeEnabled()) {
            // When resume points are kept, the stored transfer state is reset first. This step
            // uses the message's own sender flag, not the isOutGoing value from the command.
            cancelFileSendStatus(fileMessage, fileMsgId, chatType, fileMessage.isSender());
        }

        // Only a message in delivery status 32, or one that this side sent, is cancelled. Other
        // incoming transfers keep running, and only a warning is logged.
        if (fileMessage.getDeliveryStatus() == 32 || fileMessage.isSender()) {
            RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK FileMessage.cancel(), status = " + fileMessage.getDeliveryStatus());
            fileMessage.cancel();

            // 取消下载时，删除文件
            if (!fileMessage.isSender()) {
                // For a receiver, the partial download is deleted after cancel. A failed delete is
                // logged as a warning and does not stop the command.
                String filepath = fileMessage.getFilePath();
                File file = new File(filepath);

                if (!file.delete()) {
                    RcsLog.logWarn("RcsService: FileTrans: ", "file delete error!");
                }
                RcsLog.logDebug("RcsService: FileTrans: ", "RCS<==>RCS delete the cancelFileRcv.");
            }
        } else {
            RcsLog.logWarn("RcsService: FileTrans: ", "the file can't cancel ,the status is STATUS_PROGRESSING");
        }
    }

    public final void cancelFileSendStatus(FileMessage2 fileMessage, long fileMsgId, long chatType, boolean isOutGoing) {
        // 传输中的文件更新状态为失败
        int fileMsgStatus = FileTransHandlerHelper.queryTransferStatus(this.mContext, fileMsgId, chatType);
        RcsLog.logDebug("RcsService: FileTrans: ", " cancel fileMsgStatus :" + fileMsgStatus);
        if (fileMsgStatus == 7) {
            ContentValues values = new ContentValues();
            values.put("msg_id", fileMsgId);
            values.put("transfer_status", 1001);
            Bundle map = new Bundle();
            values.put("chat_type", chatType);
            map.putParcelable("insertFileMap", values);
            FileTransferHandler.sendBroadcastFtFailed(fileMessage, (int) chatType, values, fileMsgId, map);
        }

        FileTransferHandler fileTransHandler = CallbackDispatcher.getFileTransHandler();
        // The resume cleanup runs whatever the stored status was. It is skipped only when
        // CallbackDispatcher has no file transfer handler.
        if (fileTransHandler != null) {
            // 停止发送中的保留文件消息
            fileTransHandler.removeResumeFileMsgLater(isOutGoing, fileMessage);
        }
    }

    public final void handleCancelImage(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_CANCEL_IMAGE");
        // Images use the ft.msg_id key and are cancelled by that id directly, with no toSdkMsgId
        // conversion.
        Long msgId = SafeInterfaceUtils.getBundleLong(map, "ft.msg_id");
        cancelImageSend2(msgId);
    }

    /**
     * 处理消息撤回
     * map.data.msgId
     */
    public final void handleRevokeMessage(Bundle map) {
        // The id is passed on as given, with no toSdkMsgId conversion.
        long msgId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        sendRevokeMessage(msgId);
    }

    public final void sendRevokeMessage(long msgId) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.handleSendRevokeMessageIm()");
        // The address comes from the stored message, not from the command, so the revoke goes
        // through the conversation the message belongs to. With no conversation, only a log entry
        // is written.
        String number = ImMessageStore.getAddressByMsgId(msgId);
        ChatSession conversation = AppContext.getConversation(number);
        if (conversation != null) {
            conversation.revoke(msgId);
        } else {
            RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "handleSendRevokeMessageIm conversation == null.");
        }
    }

    /**
     * 举报chatBot
     * map.data.serviceId Bot号码
     * map.data.reportContent 举报内容
     */
    public final void handleReportChatbot(Bundle map) {
        String serviceId = SafeInterfaceUtils.getBundleStringOr(map, "serviceId", "");
        String reportContent = SafeInterfaceUtils.getBundleStringOr(map, "reportContent", "");
        reportChatbotOrSpam(serviceId, reportContent);
    }

    public final void reportChatbotOrSpam(String reportNumber, String reportContent) {
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK handleReportChatbotOrSpamIm.");
        // The service id is used as the conversation address, so a chatbot report goes through the
        // same lookup as a one-to-one chat.
        AppContext.getConversation(reportNumber).report(reportContent);
    }

    /**
     * 向chatbot发送回复
     * map.data.serviceId Bot号码
     * map.data.trafficType
     * map.data.displayText 文本内容
     * map.data.jsonResponse
     * map.data.replyToContributionId
     */
    public final void handleSendChatbotResponse(Bundle map) {
        String serviceId = SafeInterfaceUtils.getBundleStringOr(map, "serviceId", "");
        String trafficType = SafeInterfaceUtils.getBundleStringOr(map, "trafficType", "");
        String displayText = SafeInterfaceUtils.getBundleStringOr(map, "displayText", "");
        String jsonString = SafeInterfaceUtils.getBundleStringOr(map, "jsonResponse", "");
        String replyToContributionId = SafeInterfaceUtils.getBundleStringOr(map, "replyToContributionId", "");
        sendChatbotResponse(serviceId, trafficType, displayText, jsonString, replyToContributionId);
    }

    public final void sendChatbotResponse(String serviceId, String trafficType, String displayText, String jsonString, String replyToContributionId) {
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK handleSendResponseToChatbotIm.");
        ChatSession conversation = AppContext.getConversation(serviceId);
        // The reply's traffic type, text, JSON payload and contribution id go to the SDK in one
        // call.
        Message2 locMsg = conversation.sendResponse(trafficType, displayText, jsonString, replyToContributionId);
        if (locMsg == null) {
            RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "send response to chat bot return null.");
        } else {
            // Only replies with display text are synced, in mode 1 with table code 101. A reply
            // carrying only a JSON payload is sent but not recorded on this path.
            if (!TextUtils.isEmpty(displayText)) {
                RcsService.prepareSyncRcsDatabase(101, 1, locMsg.getMessageKeyId());
            }
        }
    }

    /**
     * 发送群聊消息
     * map.data.groupId
     * map.data.msgIms
     * map.data.local_msg_id
     */
    public final void handleGroupSendIm(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_GROUP_SEND_IM");
        String groupId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        String sendMsg = SafeInterfaceUtils.getBundleStringOr(map, "msgIms", "");
        long localId = SafeInterfaceUtils.getBundleLong(map, "local_msg_id");
        sendGroupText(groupId, sendMsg, localId);
    }

    /**
     * 发送群组消息
     */
    public final void sendGroupText(String groupId, String text, long localId) {
        // A missing group, or null or empty text, sends nothing and writes nothing.
        GroupConversation mGroupConversation = GroupConversation.getByGroupId(groupId);
        if (mGroupConversation != null) {
            if (text != null && text.length() > 0) {
                RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK GroupConversation.sendText()");
                Message2 locMsg = mGroupConversation.sendText(text);
                if (locMsg == null) {
                    RcsLog.logWarn("RcsService: ChatCmdHandler", "sendText return null");
                } else {
                    // Group text syncs carry the group flag, the group id and the local id. A
                    // local id of 0 or below gives mode 1 and a positive one gives mode 2, both
                    // with table code 105.
                    Bundle map = new Bundle();
                    map.putBoolean("rcs_group_message_operate_code", true);
                    map.putString("rcsGroupId", groupId);
                    map.putLong("local_msg_id", localId);
                    // 写入数据库
                    if (localId <= 0) {
                        RcsService.prepareSyncRcsDatabase(105, 1, locMsg.getMessageKeyId(), map);
                    } else {
                        RcsService.prepareSyncRcsDatabase(105, 2, locMsg.getMessageKeyId(), map);
                    }
                }

            }
        }
    }

    /**
     * map.data.groupId
     * map.data.file_content
     * map.data.ftvoiceduration
     */
    public final void handleGroupSendVoice(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_GROUP_SEND_VOICE");
        String groupId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");
        int duration = SafeInterfaceUtils.getBundleInt(map, "ftvoiceduration");
        // Group voice uses chat type 2, so syncSentVoice adds the group flag and reads groupId
        // again from the same bundle. The 0 passed as msgId is not used by the send.
        syncSentVoice(map, sendGroupVoice(0, filePath, groupId, duration), 2);
    }

    /**
     * 发送群组语音
     */
    public final FileMessage2 sendGroupVoice(long msgId, String filePath, String groupId, int duration) {
        // An unknown group returns null, which makes the caller skip the sync.
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.groupSendVoice(), msgId = msgId");
        if (groupConversation != null) {
            return groupConversation.sendVoice(filePath, duration);
        }
        return null;
    }

    /**
     * map.data.groupId
     * map.data.ftlocationlatitude
     * map.data.ftlocationlongitude
     * map.data.location_with_text
     * map.data.ftlocationtitle
     * map.data.ftlocationsubtitle
     */
    public final void handleSendGroupLocation(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_GROUP_SEND_LOCATION");

        // The group is resolved before any location field is read, so an unknown group ends the
        // command early.
        String groupId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        if (groupId == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendGroupLocation groupId is null");
            return;
        }
        GroupConversation mGroupConversation = GroupConversation.getByGroupId(groupId);
        if (mGroupConversation == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendGroupLocation groupConversation is null");
            return;
        }

        double latitude = SafeInterfaceUtils.getBundleDouble(map, "ftlocationlatitude");
        double longitude = SafeInterfaceUtils.getBundleDouble(map, "ftlocationlongitude");
        boolean isLocationWithText = SafeInterfaceUtils.getBundleBoolean(map, "location_with_text", false);
        // location_with_text true gives 0, and false or a missing key gives 1. For groups, this
        // number is sent as the serviceKind extra. The one-to-one path instead sends it as
        // location_type and fixes serviceKind at 6.
        int locationType = isLocationWithText ? 0 : 1;

        Intent intent = new Intent();
        // Coordinates are sent as decimal strings built by concatenation, so 39.5 becomes "39.5".
        // Accuracy is fixed at the string "0".
        intent.putExtra("latitude", "" + latitude);
        intent.putExtra("longitude", "" + longitude);
        intent.putExtra("accuracy", "0");
        intent.putExtra("serviceKind", locationType);

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK GroupConversation.sendText()");
        String title = SafeInterfaceUtils.getBundleStringOr(map, "ftlocationtitle", "");
        String subTitle = SafeInterfaceUtils.getBundleStringOr(map, "ftlocationsubtitle", "");
        TextMessage locMsg;
        // When both title and subtitle are empty, the message text is null. Otherwise the two are
        // joined with a semicolon, so title "Park" with an empty subtitle gives "Park;".
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            locMsg = mGroupConversation.sendMessage(null, intent);
        } else {
            locMsg = mGroupConversation.sendMessage(title + ";" + subTitle, intent);
        }
        if (locMsg == null) {
            RcsLog.logWarn("RcsService: FileTrans: ", "sendGroupLocation textMessage is null");
            return;
        }
        long msgId = locMsg.getMessageKeyId();

        ContentValues values = new ContentValues();
        values.put("thread_id", locMsg.getThreadId());
        values.put("msg_id", msgId);
        // The row reuses file_type for the SDK message priority and repeats the coordinates and
        // titles as sent. chat_type 2 matches the value the group file paths write.
        values.put("file_type", locMsg.getPriority());
        values.put("latitude", "" + latitude);
        values.put("longitude", "" + longitude);
        values.put("title", title);
        values.put("subTitle", subTitle);
        values.put("chat_type", 2);

        syncGroupLocation(groupId, locMsg, msgId, values);
    }

    public final void syncGroupLocation(String groupId, TextMessage locMsg,
                                        long msgId, ContentValues values) {
        ContentValues chatBuffer = new ContentValues();

        // A content type of 0 is stored as service_kind 6, and any other type is kept, so this
        // value is never 0.
        int serviceKind = locMsg.getContentType();
        if (serviceKind == 0) {
            serviceKind = 6;
        }
        chatBuffer.put("service_kind", serviceKind);

        RcsLog.logDebug("RcsService: FileTrans: ", "sendGroupLocation: service_kind = " + locMsg.getContentType());

        Bundle freePack = new Bundle();
        freePack.putParcelable("insertFileMap", values);
        freePack.putBoolean("rcs_group_message_operate_code", true);
        freePack.putString("rcsGroupId", groupId);

        // The ext sync carries the service kind apart from the row, using table code 106, mode 1
        // and the fixed 3003 value, plus the group flag and the group id.
        RcsService.prepareSyncRcsExtDatabase(106, 1, locMsg.getMessageKeyId(),
                chatBuffer, 3003, freePack);
        RcsLog.logDebug("RcsService: FileTrans: ", "Send Group Location msgId=" + msgId);
    }

    /**
     * 处理位置消息
     * map.data.ftlocationlatitude
     * map.data.ftlocationlongitude
     * map.data.location_with_text
     * map.data.ftlocationtitle
     * map.data.ftlocationsubtitle
     */
    public final void handleSendLocation(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_LOCATION");
        double latitude = SafeInterfaceUtils.getBundleDouble(map, "ftlocationlatitude");
        double longitude = SafeInterfaceUtils.getBundleDouble(map, "ftlocationlongitude");
        boolean isLocationWithText = SafeInterfaceUtils.getBundleBoolean(map, "location_with_text", false);
        int locationType = isLocationWithText ? 0 : 1;

        String isGoogle = ConfigReader.getString("FOR_GOOGLE_RCS_SERVER");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ",
                "RCS==>SDK chatSendLocation isForGoogleServer : " + isGoogle);
        // When the config value is "1" or the address passes isCarrierRcsAllowed, the text flag
        // is overridden and location_type is forced to 0.
        if ("1".equals(isGoogle) || ElroDexHelper.isCarrierRcsAllowed(address)) {
            locationType = 0;
        }

        Intent intent = new Intent();
        intent.putExtra("latitude", "" + latitude);
        intent.putExtra("longitude", "" + longitude);
        intent.putExtra("accuracy", "0");
        intent.putExtra("location_type", locationType);
        // The one-to-one intent always carries serviceKind 6. The text choice goes in
        // location_type, which the override above may have forced to 0.
        intent.putExtra("serviceKind", 6);

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ",
                "RCS==>SDK MessageConversation.sendText()");
        // The conversation comes from ChatSession.fromAddress here, while the other one-to-one
        // sends use AppContext.getConversation.
        ChatSession conversation = ChatSession.fromAddress(address);
        String title = SafeInterfaceUtils.getBundleStringOr(map, "ftlocationtitle", "");
        String subTitle = SafeInterfaceUtils.getBundleStringOr(map, "ftlocationsubtitle", "");
        TextMessage locMsg;
        // The text rule is the same as on the group path: null when both titles are empty,
        // otherwise title and subtitle joined by a semicolon.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            locMsg = conversation.sendLocation(null, intent);
        } else {
            locMsg = conversation.sendLocation(title + ";" + subTitle, intent);
        }
        if (locMsg == null) {
            RcsLog.logWarn("RcsService: FileTrans: ", "locMsg is null");
            return;
        }
        // Only a successful send reaches the sync. A null message ends the command with a warning.
        syncLocationMessage(latitude, longitude, title, subTitle, locMsg);
    }

    public final void syncLocationMessage(double latitude, double longitude,
                                          String title, String subTitle, TextMessage locMsg) {
        // Builds the same row shape as the group path, with chat_type 1, and syncs it through the
        // ext call with table code 102 and the fixed 3001 value. No local id or group flag is
        // carried, so location syncs here always use mode 1.
        long msgId = locMsg.getMessageKeyId();

        ContentValues values = new ContentValues();
        values.put("thread_id", locMsg.getThreadId());
        values.put("msg_id", msgId);
        values.put("file_type", locMsg.getPriority());
        values.put("latitude", "" + latitude);
        values.put("longitude", "" + longitude);
        values.put("title", title);
        values.put("subTitle", subTitle);
        values.put("chat_type", 1);

        ContentValues chatBuffer = new ContentValues();
        // Content type 0 is stored as 6, and any other value is kept; a message reporting content
        // type 3 keeps 3.
        int serviceKind = locMsg.getContentType();
        if (serviceKind == 0) {
            serviceKind = 6;
        }
        chatBuffer.put("service_kind", serviceKind);
        RcsLog.logDebug("RcsService: FileTrans: ", "send location: serviceKind = " + locMsg.getContentType());
        Bundle freePack = new Bundle();
        freePack.putParcelable("insertFileMap", values);
        RcsService.prepareSyncRcsExtDatabase(102, 1, locMsg.getMessageKeyId(),
                chatBuffer, 3001, freePack);
        RcsLog.logDebug("RcsService: FileTrans: ", "Send Location msgId=" + msgId);
    }

    /**
     * 发送图片
     * map.data.address
     * map.data.file_content
     */
    public final void handleSendImage(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_IMAGE");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");
        // Image shares carry no local id, so 0 is passed. shareImage uses it only in its log line.
        final long nullId = 0;
        shareImage(nullId, filePath, address);
    }

    /**
     * 发送图片
     */
    public final void shareImage(long msgId, String filePath, String address) {
        ChatSession conversation = AppContext.getConversation(address);
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK MessageConversation.shareImage()");
        // The conversation for the address is asked to share the image. A null result logs an
        // error and posts no event.
        ImageMessage imageMsg2 = conversation.shareImage(filePath);
        if (imageMsg2 == null) {
            RcsLog.logError("RcsService: ChatCmdHandler", "imageMsg is null");
            return;
        }
        String mImagePath = imageMsg2.getFilePath();
        // The name is the text after the last slash, so "/a/b/pic.jpg" gives "pic.jpg". For a path
        // with no slash, lastIndexOf gives -1, and adding 1 keeps the whole path.
        String mImageName = mImagePath.substring(mImagePath.lastIndexOf("/") + 1);
        Bundle map = new Bundle();
        map.putLong("ft.msg_id", imageMsg2.getMessageKeyId());
        map.putLong("rcs.ft.progress.totalsize", imageMsg2.getFileSize());
        map.putString("InCallUIFileType", "IMAGE");
        map.putString("ImagePath", mImagePath);
        map.putString("ImageName", mImageName);

        if (mLister != null) {
            // Unlike the other sends, no database row is written here. The listener gets event
            // 1109 with the SDK key, the total size, the type "IMAGE", the path and the name.
            mLister.postEvent(1109, map);
        }
        RcsLog.logDebug("RcsService: FileTrans: ", "Send Image msgId=" + msgId);
    }

    /**
     * 发送定位(大群/会议)
     * map.data.groupId
     * map.data.mass_members
     * map.data.latitude
     * map.data.longitude
     * map.data.title
     * map.data.subtitle
     */
    public final void handleMassLocation(Bundle map) {
        // These keys are read without defaults, so absent values stay null. The group id becomes a
        // thread id through GroupMessageDao, with null as its first argument.
        String groupId = SafeInterfaceUtils.getBundleString(map, "groupId");
        long threadId = GroupMessageDao.getThreadIdByGroupName(null, groupId);
        List<String> members = SafeInterfaceUtils.getBundleStringList(map, "mass_members");

        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "SDK --> RCS sendMassLocation()  threadId is " + threadId + ", massId is " + groupId);
        // The member list is passed as read, whereas the mass file and mass text paths first
        // normalize it with CommonMethodUtils.normalizeMemberList.
        MassConversation massConversation = MassConversation.createMassByThreadId(threadId, members);
        if (massConversation == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassLocation: massConversation is null");
            return;
        }

        // Mass locations send serviceKind 1 when isChinaProfile is true and 0 otherwise. The
        // coordinates are forwarded as the strings received, with no conversion.
        int serviceKind = CommonUtils.isChinaProfile() ? 1 : 0;
        String latitude = SafeInterfaceUtils.getBundleString(map, "latitude");
        String longitude = SafeInterfaceUtils.getBundleString(map, "longitude");
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("accuracy", "0");
        intent.putExtra("serviceKind", serviceKind);

        String title = SafeInterfaceUtils.getBundleString(map, "title");
        String subTitle = SafeInterfaceUtils.getBundleString(map, "subtitle");
        TextMessage locMsg;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            // The text rule matches the other location sends: null when both titles are empty,
            // otherwise joined with a semicolon.
            locMsg = massConversation.sendText(null, intent);
        } else {
            locMsg = massConversation.sendText(title + ";" + subTitle, intent);
        }

        if (locMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassLocation: locMsg is null");
            return;
        }
        syncMassLocation(latitude, longitude, title, subTitle, locMsg);
    }

    public final void syncMassLocation(String latitude, String longitude, String title, String subTitle, TextMessage locMsg) {
        long msgId = locMsg.getMessageKeyId();

        // Mass location rows use chat_type 3 and the received coordinate strings directly. The
        // sync uses table code 106 and the fixed 3003 value, as on the group path, but omits the
        // group flag and the group id.
        ContentValues values = new ContentValues();
        values.put("thread_id", locMsg.getThreadId());
        values.put("msg_id", msgId);
        values.put("file_type", locMsg.getPriority());
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("title", title);
        values.put("subTitle", subTitle);
        values.put("chat_type", 3);

        ContentValues chatBuffer = new ContentValues();
        int serviceKind = locMsg.getContentType();
        if (serviceKind == 0) {
            serviceKind = 6;
        }
        chatBuffer.put("service_kind", serviceKind);
        RcsLog.logDebug("RcsService: ChatCmdHandler", "sendMassLocation: service_kind = " + serviceKind);
        Bundle freePack = new Bundle();
        freePack.putParcelable("insertFileMap", values);
        RcsService.prepareSyncRcsExtDatabase(106, 1, locMsg.getMessageKeyId(),
                chatBuffer, 3003, freePack);
    }

    /**
     * 大群/会议要添加的人员
     * map.data.groupId
     * map.data.number
     */
    public final void handleAddMember(Bundle map) {
        String massId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        String number = SafeInterfaceUtils.getBundleStringOr(map, "number", "");
        // The groupId value is looked up as a group conversation. With no match, the member change
        // is dropped without a log entry.
        GroupConversation group = GroupConversation.getByGroupId(massId);
        if (group != null) {
            // Adding takes PeerInfo objects while removing below takes plain number strings, so
            // each call wraps the single number in a one-element list of the form its SDK method
            // expects.
            group.addMembers(Collections.singletonList(new PeerInfo(number)));
        }
    }

    /**
     * 大群/会议要删除的人员
     * map.data.groupId
     * map.data.number
     */
    public final void handleRemoveMember(Bundle map) {
        String massId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        String number = SafeInterfaceUtils.getBundleStringOr(map, "number", "");
        GroupConversation group = GroupConversation.getByGroupId(massId);
        if (group != null) {
            group.removeMembersByNumbers(Collections.singletonList(number));
        }
    }

    /**
     * 修改群组 DisplayName
     * map.data.groupId
     * map.data.displayName
     */
    public final void handleGroupDisplayName(Bundle bundle) {
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "groupId", "");
        String displayName = SafeInterfaceUtils.getBundleStringOr(bundle, "displayName", "");
        modifyGroupDisplayName(groupId, displayName);
    }

    public final void modifyGroupDisplayName(String groupId, String groupDisplayName) {
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
        // An unknown group id logs an error and leaves the name unchanged. Otherwise the new name
        // is passed as read, even when it is empty.
        if (groupConversation == null) {
            RcsLog.logError("RcsService: ChatCmdHandler", "handleGroupModifyDisplayName, groupConversation is null");
            return;
        }
        groupConversation.modifyDisplayName(groupDisplayName);
    }

    /**
     * 大群发送文件
     * map.data.groupId
     * map.data.mass_members
     * map.data.local_msg_id
     */
    public final void handleMassSendFile(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_MASS_SEND_FILE");

        String massId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        List<String> members = SafeInterfaceUtils.getBundleStringList(map, "mass_members");
        long localId = SafeInterfaceUtils.getBundleLong(map, "local_msg_id");
        sendMassFile2(massId, members, map, localId);
    }

    public final int sendMassFile2(String massId, List<String> members, Bundle map, long localId) {
        // Returns 1 on each failure (no members, no bundle, no mass conversation, no file message)
        // and 0 after syncing; handleMassSendFile ignores the value. A null or empty member list
        // stops the send before any file work.
        if (members == null || members.size() <= 0 || map == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassFile members is null");
            return 1;
        }

        // The group id is resolved to a thread id, from which the mass conversation is created
        // further down.
        long threadId = GroupMessageDao.getThreadIdByGroupName(null, massId);
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "SDK --> RCS sendMassFile()  threadId is " + threadId + ", massId is " + massId + "localId is " + localId);

        String ftUri = SafeInterfaceUtils.getBundleStringOr(map, "fturi", "");
        String filePath = SafeInterfaceUtils.getBundleStringOr(map, "file_content", "");
        File file = new File(filePath);
        // This cache fallback changes only the local path, because the bundle is not rewritten.
        // putFileValues therefore stores the original file_content, while the copy or the URI is
        // what gets sent.
        if (!file.exists() || !file.canRead()) {
            if (RcsFileUtils.isContentOrFileUri(ftUri)) {
                String fileDestPath = RcsFileUtils.copyUriToCache(mContext, Uri.parse(ftUri), filePath);
                if (!TextUtils.isEmpty(fileDestPath) && !fileDestPath.equals(ftUri)) {
                    filePath = fileDestPath;
                } else {
                    filePath = ftUri;
                }
            }
        }

        Intent intent = null;
        // As in sendGroupFile, the intent exists only when isChinaProfile is true and
        // file_message_duration is present; otherwise it stays null.
        if (CommonUtils.isChinaProfile() && map.containsKey("file_message_duration")) {
            int duration = SafeInterfaceUtils.getBundleIntOr(map, "file_message_duration", -1);
            intent = new Intent();
            intent.putExtra("fileDuration", duration);
        }
        ContentValues values = new ContentValues();
        // The thumbnail comes first, from the path that will be sent, then the shared fields with
        // chat_type 3.
        String fileThumbPath = putThumbnail(values, map, filePath);
        putFileValues(values, map, 3);
        // Members are normalized before the mass conversation is created for the thread.
        MassConversation massConversation = MassConversation.createMassByThreadId(threadId, CommonMethodUtils.normalizeMemberList(members));
        if (massConversation == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassFile: massConversation is null");
            return 1;
        }
        FileMessage2 mFileMsg = massConversation.sendFile(filePath, fileThumbPath, intent);
        if (mFileMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassFile return null");
            return 1;
        }
        // Only a non-null file message reaches the sync, so a send the SDK refused writes no row.
        syncMassFile(massId, localId, values, mFileMsg);
        return 0;
    }

    public final void syncMassFile(String massId, long localId,
                                   ContentValues values, FileMessage2 mFileMsg) {
        long msgId = mFileMsg.getMessageKeyId();

        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "sendMassFile  msgId" + msgId);
        String globalTransId = mFileMsg.getGlobalTransId();
        // The SDK key and the transfer id, with status 1007, complete the row.
        values.put("global_trans_id", globalTransId);
        values.put("msg_id", msgId);
        values.put("transfer_status", 1007);
        Bundle freePack = new Bundle();
        freePack.putParcelable("insertFileMap", values);
        freePack.putBoolean("rcs_group_message_operate_code", true);
        freePack.putString("rcsGroupId", massId);
        freePack.putLong("local_msg_id", localId);
        // 写入数据库
        if (localId == 0) {
            // local_msg_id is always in the bundle. 0 selects mode 1 and any other value selects
            // mode 2, both with table code 106 and the group flag.
            RcsService.prepareSyncRcsDatabase(106, 1, msgId, freePack);
        } else {
            RcsService.prepareSyncRcsDatabase(106, 2, msgId, freePack);
        }
    }

    /**
     * map.data.groupId
     * map.data.msgIms
     * map.data.mass_members
     * map.data.local_msg_id
     */
    public final void handleMassSendIm(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_MASS_SEND_IM");

        String massId = SafeInterfaceUtils.getBundleStringOr(map, "groupId", "");
        String sendMsg = SafeInterfaceUtils.getBundleStringOr(map, "msgIms", "");
        if (massId == null || sendMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "handleMassSendIm but massId or sendMsg is null.");
        } else {
            List<String> members = SafeInterfaceUtils.getBundleStringList(map, "mass_members");
            long localId = SafeInterfaceUtils.getBundleLong(map, "local_msg_id");
            // Both strings come from getBundleStringOr with an empty default, and the text is sent
            // even when it is empty.
            sendMassMessage2(massId, members, sendMsg, localId);
        }
    }

    public final int sendMassMessage2(String massId, List<String> members,
                                      String sendMsg, long localId) {
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "SDK --> RCS sendMassMessage() localId is " + localId);
        // Members are normalized, the group id is resolved to a thread, and a mass conversation is
        // built for that thread and those numbers. A failure at creation or at send returns 1 with
        // a log entry.
        List<String> numbers = CommonMethodUtils.normalizeMemberList(members);
        long threadId = GroupMessageDao.getThreadIdByGroupName(null, massId);
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "SDK --> RCS sendMassMessage()  threadId is " + threadId + ", massId is " + massId);
        MassConversation mMassConversation = MassConversation.createMassByThreadId(threadId, numbers);

        if (mMassConversation == null) {
            RcsLog.logError("RcsService: FileTrans: ", "massSendMessage: mMassConversation is null");
            return 1;
        }
        Message2 locMsg = mMassConversation.sendText(sendMsg);
        if (locMsg == null) {
            RcsLog.logError("RcsService: FileTrans: ", "sendMassMessage: locmsg is null");
            return 1;
        }
        long msg_id = locMsg.getMessageKeyId();

        RcsLog.logDebug("RcsService: FileTrans: ", "sendMassMessage  msg_id" + msg_id);
        Bundle freePack = new Bundle();
        freePack.putBoolean("rcs_group_message_operate_code", true);
        freePack.putString("rcsGroupId", massId);
        freePack.putLong("local_msg_id", localId);
        // Mass text uses table code 105, like group text, and the same sign rule. Mode 2 applies
        // only to a positive local id, so 0 and negative ids give mode 1.
        RcsService.prepareSyncRcsDatabase(105,
                (localId > 0) ? 2 : 1,
                msg_id, freePack);
        return 0;
    }

    /**
     * 删除会话
     * map.data.address
     */
    public final void handleRemoveConversation(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK handleRemoveConversation");
        // The address is read without a default, and a null or empty value ends the command.
        String address = SafeInterfaceUtils.getBundleString(map, "address");
        if (TextUtils.isEmpty(address)) {
            return;
        }
        String number;
        // Chatbot URIs keep only their user part. Other addresses have their letters stripped, are
        // normalized by PhoneNumberUtils and then go through
        // CommonMethodUtils.removeGermanZeroPrefix before the lookup.
        if (AddressUtils.isBotplatformUri(address)) {
            number = (String) AddressUtils.extractUserPart(address).orElse("");
        } else {
            number = CommonMethodUtils.removeGermanZeroPrefix(PhoneNumberUtils.normalizeNumber(CommonMethodUtils.stripLetters(address)));
        }
        // If either branch produces an empty number, the command stops before any conversation is
        // touched.
        if (TextUtils.isEmpty(number)) {
            RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "removeConversation parameter invalid");
            return;
        }
        ChatSession conversation = AppContext.getConversation(number);
        if (conversation != null) {
            RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK MessageConversation.remove()");
            conversation.remove();
        }
    }

    /**
     * 删除消息
     * map.data.msgId
     * map.data.chatType
     */
    public final void handleDeleteMessageItem(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK handleDeleteMessageItem");

        long messageId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        // chatType is a string here. Only "groupChat" selects 2; any other value, or a missing
        // key, selects 1. The same number serves as the chat type for toSdkMsgId and for the
        // delete.
        boolean isChat = "groupChat".equals(SafeInterfaceUtils.getBundleString(map, "chatType"));
        int fileChatType = isChat ? 2 : 1;
        int chatType = isChat ? 2 : 1;
        long fileMsgId = GroupOperateCodes.toSdkMsgId(messageId, fileChatType, mContext);
        AppContext.deleteMessageByMsgId2(fileMsgId, chatType);

    }

    /**
     * map.data.note
     * map.data.address
     */
    public final void handleSendNoteCommand(Bundle map) {
        String note = SafeInterfaceUtils.getBundleStringOr(map, "note", "");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");
        handleSendNote(note, address);
    }

    public final void handleSendNote(String note, String address) {
        // A post-call manager is created for the address on each command. The SDK's note id is
        // posted to the listener as event 1701 under ft.send_note_id.
        PostCallManager postCallManager = PostCallManager.create(address);
        Bundle parameters = new Bundle();
        int noteId = postCallManager.sendNote(note);
        parameters.putInt("ft.send_note_id", noteId);

        if (mLister != null) {
            mLister.postEvent(1701, parameters);
        }
    }

    /**
     * map.data.audio_file_path
     * map.data.duration
     * map.data.address
     */
    public final void handleSendAudio(Bundle map) {
        String audioFilePath = SafeInterfaceUtils.getBundleStringOr(map, "audio_file_path", "");
        int duration = SafeInterfaceUtils.getBundleInt(map, "duration");
        String address = SafeInterfaceUtils.getBundleStringOr(map, "address", "");

        if (audioFilePath != null && address != null) {
            sendAudioMessage(audioFilePath, duration, address);
        }
    }

    public final void sendAudioMessage(String audioFilePath, int duration, String address) {
        PostCallManager postCallManager = PostCallManager.create(address);
        Bundle parameters = new Bundle();
        // The SDK's audio message id is posted as event 1702 under ft.send_audio_message_id. No
        // row is synced here.
        int audioMsgId = postCallManager.sendAudioMessage(audioFilePath, duration);
        parameters.putInt("ft.send_audio_message_id", audioMsgId);
        if (mLister != null) {
            mLister.postEvent(1702, parameters);
        }
    }

    /**
     * map.data.msgId
     * map.data.address
     */
    public final void handleDeleteLocalMessage(Bundle map) {
        deleteLocalMessage(SafeInterfaceUtils.getBundleLong(map, "msgId"), SafeInterfaceUtils.getBundleStringOr(map, "address", ""));
    }

    /**
     * map.data.msgId
     * map.data.address
     */
    public final void handleDeleteRemoteMessage(Bundle map) {
        deleteRemoteMessage(SafeInterfaceUtils.getBundleLong(map, "msgId"), SafeInterfaceUtils.getBundleStringOr(map, "address", ""));
    }

    public final void deleteLocalMessage(long msgId, String address) {
        // The manager is created for the address but not kept. The local copy is then deleted with
        // chat type 1 and the raw id, with no toSdkMsgId conversion.
        PostCallManager.create(address);
        AppContext.deleteMessageByMsgId2(msgId, 1);
    }

    public final void deleteRemoteMessage(long msgId, String address) {
        // The remote variant also creates the manager first, then rejects the audio message by the
        // raw id through the static PostCallManager call.
        PostCallManager.create(address);
        PostCallManager.rejectAudioMessage(msgId);
    }

    /**
     * map.data.Login_Cmd_Username
     * map.data.Login_Cmd_Password
     */
    public final void handleLogin(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_LOGIN_SERVER");
        String username = SafeInterfaceUtils.getBundleStringOr(map, "Login_Cmd_Username", "");
        String password = SafeInterfaceUtils.getBundleStringOr(map, "Login_Cmd_Password", "");
        loginServer(username, password);
    }

    /**
     * 登录到服务器
     *
     * @param username 用户名
     * @param password 密码
     */
    public final void loginServer(String username, String password) {
        UserInfo mUserInfo = new UserInfo();
        // The pattern is matched against the literal "86", not against the username. It matches,
        // so the login block runs on every call, with country code "86", auto-login on, and
        // password remembering and verification off.
        String reg = "([+]|[0-9])\\d{0,4}";
        if ("86".matches(reg)) {
            mUserInfo.countryCode = "86";
            mUserInfo.username = username;
            mUserInfo.password = password;
            LoginCfg loginCfg = new LoginCfg();
            loginCfg.isAutoLogin = true;
            loginCfg.isRememberPassword = false;
            loginCfg.isVerified = false;
            LoginApi.login(mUserInfo, loginCfg);
        }
    }

    /**
     * 查询某个用户能力
     * map.data.phonenumber
     */
    public final void handleQueryCap(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_QUERY_CAP");
        String phoneNumber = SafeInterfaceUtils.getBundleStringOr(map, "phonenumber", "");
        requestCapabilities2(phoneNumber);
    }

    /**
     * Rcs communication capability query
     *
     * @param phoneNumber the phone number you want request to query capabilities
     */
    public final void requestCapabilities2(String phoneNumber) {
        // When isOptionQueryEnabled or isCapabilityEnabled is true, the SDK Phone runs the query,
        // provided ContactApi returns one for the number. Otherwise a local query goes through
        // RcsCapabilityUtil with the listener.
        if (RcsCapabilityUtil.isOptionQueryEnabled() || RcsCapabilityUtil.isCapabilityEnabled()) {
            Phone phone = ContactApi.getPhone(phoneNumber);
            if (phone != null) {
                phone.setNumber(phoneNumber);
                RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK requestCapabilities()");
                phone.queryCapability(mContext);
            }
        } else {
            RcsCapabilityUtil.sendLocalCapabilityQuery(phoneNumber, mLister);
        }

    }

    /**
     * 查询某个用户能力
     * map.data.phonenumber
     * map.data.fetchNonRCS
     */
    public final void handleQueryCapEx(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_QUERY_CAP_EX");
        String phoneNumber = SafeInterfaceUtils.getBundleStringOr(map, "phonenumber", "");
        boolean fetchNonRCS = SafeInterfaceUtils.getBundleBoolean(map, "fetchNonRCS", false);
        requestCapabilitiesEx(phoneNumber, fetchNonRCS);
    }

    /**
     * Rcs communication capability query
     *
     * @param phoneNumber the phone number you want request to query capabilities
     * @param fetchNon    whether request to query the non-rcs number capabilities
     */
    public final void requestCapabilitiesEx(String phoneNumber, boolean fetchNon) {

        // This variant skips the enablement check made in requestCapabilities2 and goes to the SDK
        // whenever a Phone is found. fetchNon is forwarded to queryCapability.
        Phone phone = ContactApi.getPhone(phoneNumber);
        if (phone != null) {
            phone.setNumber(phoneNumber);
            RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK requestCapabilities() fetchNon=" + fetchNon);
            phone.queryCapability(mContext, fetchNon);
        } else {
            RcsLog.logInfoIfEnabled("RcsService: ChatCmdHandler", "RCS==>SDK requestCapabilities() can't get phone");
        }
    }

    public final void handleQueryMultiCap(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_QUERY_MULTI_CAP");
        List<String> phoneList = SafeInterfaceUtils.getBundleStringList(map, "phonenumberList");
        // The whole phonenumberList list goes to the SubscribeManager singleton in one call,
        // without the enablement check.
        SubscribeManager.getInstance().queryList(phoneList);
    }

    /**
     * 更新未知号码能力
     */
    public final void handleUpdateNonCap(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_UPDATE_NON_CAP");
        String phoneNumber = SafeInterfaceUtils.getBundleStringOr(map, "phonenumber", "");
        // Unknown numbers reuse requestCapabilitiesEx with fetchNonRCS forced to true.
        boolean fetchNonRCS = true;
        requestCapabilitiesEx(phoneNumber, fetchNonRCS);
    }

    /**
     * map.data.ft.msg_id
     * map.data.imageRecvHandle
     */
    public final void handleReceiveImage(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_RECEIVE_IMAGE");
        boolean isAccept = SafeInterfaceUtils.getBundleBoolean(map, "imageRecvHandle", false);
        Long msgId = SafeInterfaceUtils.getBundleLong(map, "ft.msg_id");
        handleIncomingImage2(msgId, isAccept);
    }

    /**
     * 接受或拒绝图片
     *
     * @param addtionInfo 图片消息 id
     * @param isAccept    是否接受图片请求
     */
    public final void handleIncomingImage2(long addtionInfo, boolean isAccept) {
        // Negative ids are rejected. The image is then looked up with chat type 1 and the fixed 5
        // argument, and the id is not passed through toSdkMsgId.
        if (addtionInfo < 0) {
            RcsLog.logError("RcsService: FileTrans: ", "RCS<==>RCS handleIncomingImage() error,msgId is illegal!");
            return;
        }

        Message2 baseMessage = AppContext.getMessageByMsgId2(addtionInfo, 1, 5);
        if (!(baseMessage instanceof ImageMessage)) {
            RcsLog.logError("RcsService: FileTrans: ", "RCS<==>RCS handleIncomingImage() error, msg is null!");
            return;
        }

        ImageMessage imageMsg = (ImageMessage) baseMessage;
        // A true imageRecvHandle accepts the image; false, or a missing key, rejects it.
        if (isAccept) {
            RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK ImageMessage.accept()");
            imageMsg.accept();
        } else {
            RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK ImageMessage.reject()");
            imageMsg.reject();
        }
    }

    /**
     * 取消发送图片
     *
     * @param fileMsgId image msg id
     */
    public final void cancelImageSend2(long fileMsgId) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS cancelImageSend(), msgId:" + fileMsgId);
        if (fileMsgId < 0) {
            RcsLog.logError("RcsService: FileTrans: ", "cancelFileSend error, msgId is illegal");
            return;
        }

        // The lookup is the same as in handleIncomingImage2. A result that is not an ImageMessage
        // logs a warning, and nothing is cancelled.
        Message2 baseMessage = AppContext.getMessageByMsgId2(fileMsgId, 1, 5);
        if (!(baseMessage instanceof ImageMessage)) {
            RcsLog.logWarn("RcsService: FileTrans: ", "cancelImageSend error,msg is null!");
            return;
        }

        ImageMessage imageMessage = (ImageMessage) baseMessage;
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK ImageMessage.cancel(), ImageMessage.isSender():" + imageMessage.isSender());
        imageMessage.cancel();
        // 接收端的情况下，cancel后删除文件
        if (!imageMessage.isSender()) {
            // Only the receiving side deletes its file after cancel. A failed delete is logged as
            // an error, and the method still finishes.
            String picPath = imageMessage.getFilePath();
            File file = new File(picPath);
            if (!file.delete()) {
                RcsLog.logError("RcsService: FileTrans: ", "image delete error!");
            }
            RcsLog.logWarn("RcsService: FileTrans: ", "RCS<==>RCS delete file.");
        }
    }

    /**
     * map.data.address
     */
    public final void handleImReadReport(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_IM_READ_REPORT");
        // fromAddress resolves the conversation, and a null result sends no read report.
        ChatSession conversation = ChatSession.fromAddress(SafeInterfaceUtils.getBundleStringOr(map, "address", ""));
        if (conversation != null) {
            conversation.sendReadReport();
        }
    }

    public final void handleSetImDeliveryReport(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_IM_SET_DELIVERY_REPORT");
        // Each of the three report commands reads reportparam as a boolean defaulting to false and
        // sets one AppContext flag, with no reply.
        AppContext.setSentDeliveryEnabled(SafeInterfaceUtils.getBundleBoolean(map, "reportparam", false));
    }

    public final void handleSetImDisplayReport(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_IM_SET_DISPLAY_REPORT");
        AppContext.setSentDisplayEnabled(SafeInterfaceUtils.getBundleBoolean(map, "reportparam", false));
    }

    public final void handleSetDisplayReportResponse(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_IM_SET_DISPLAY_REPORT_RESPONSE");
        AppContext.setSendRequestDisplayNotify(SafeInterfaceUtils.getBundleBoolean(map, "reportparam", false));
    }

    /**
     * 文件已读
     */
    public final void handleFileReadReport(Bundle map) {
        Long fimmsgId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        Long chatType = SafeInterfaceUtils.getBundleLong(map, "chatType");
        // The id is converted for every chat type, but only chat type 1 goes on; for other types
        // the command ends after the conversion.
        int fileChatType = FileTransHandlerHelper.getFileTransChatType(chatType);
        Long fileMsgId = GroupOperateCodes.toSdkMsgId(fimmsgId, fileChatType, mContext);

        if (chatType == 1L) {
            Message2 baseMessage = AppContext.getMessageByMsgId2(fileMsgId, fileChatType, 4);
            if (!(baseMessage instanceof FileMessage2)) {
                return;
            }

            FileMessage2 fileMsg = (FileMessage2) baseMessage;
            // isLocal serves as the already-read test: markAsRead is called only when it is false.
            // The logged isRead value is the one read before marking.
            boolean isRead = fileMsg.isLocal();
            if (!isRead) {
                fileMsg.markAsRead();
            }
            RcsLog.logDebugFormat("RcsService: FileTrans: ", "CMD_SEND_FT_READ_REPORT, msgId = %s, isRead = %s, chatType = %s",
                    fileMsgId, isRead, chatType);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message or a missing data bundle ends handling before any command runs. Otherwise
        // the base Handler.handleMessage runs first.
        if ((msg == null)) {
            return;
        }
        super.handleMessage(msg);
        Bundle map = msg.getData();
        if (map == null) {
            return;
        }
        // Each command is logged with the network data permission string before dispatch.
        RcsLog.logAuth("handleRcsMessage", mContext.getString(R.string.permission_netConn_tranData), "");
        // Every code is offered to all seven dispatchers. Their case values do not overlap, so at
        // most one handler runs, and a code that none of them lists is ignored.
        dispatchMessageCommands(msg.what, map);
        dispatchFileCommands(msg.what, map);
        dispatchLocationCommands(msg.what, map);
        dispatchReportCommands(msg.what, map);
        dispatchQueryCommands(msg.what, map);
        dispatchConversationCommands(msg.what, map);
        dispatchMassCommands(msg.what, map);
    }

    // 负数 id 直接取反作为文件消息 id
    public final long getFileMsgId(long fimmsgId, long chatType) {
        long fileMsgId;
        // Zero and positive ids go through toSdkMsgId with the converted chat type, while a
        // negative id is used as its absolute value, so -42 becomes 42 with no mapping.
        // handleCancelFile and handleRejectFile use this rule; handleReceiveFile, handleResendFile
        // and handleFileReadReport always map instead.
        if (fimmsgId >= 0) {
            int fileChatType = FileTransHandlerHelper.getFileTransChatType(chatType);
            fileMsgId = GroupOperateCodes.toSdkMsgId(fimmsgId, fileChatType, mContext);
        } else {
            fileMsgId = -fimmsgId;
        }
        return fileMsgId;
    }

    public final void resendFile(long msgId, int chatType, boolean isUploadonly) {
        // A negative id or chat type stops the resend with a log entry. The lookup must then
        // return a FileMessage2, or the method returns.
        if (msgId < 0 || chatType < 0) {
            RcsLog.logError("RcsService: FileTrans: ", "receive file error .msg is illegal");
            return;
        }

        // SQLite, argument and security exceptions from the lookup or the updates are caught and
        // logged; any other exception reaches the caller.
        try {
            Message2 baseMessage = AppContext.getMessageByMsgId2(msgId, chatType, 4);
            if (!(baseMessage instanceof FileMessage2)) {
                return;
            }
            ContentValues values = new ContentValues();
            long currentTimeMillis;
            currentTimeMillis = System.currentTimeMillis();
            // Both updates share one timestamp, so the transfer row and the message row get the
            // same date. The transfer row first gets status 1000 through processFtDatabase, with
            // the fixed 2 argument.
            values.put("date", currentTimeMillis);
            values.put("transfer_status", 1000);
            FileTransferHandler.processFtDatabase(mContext, values,
                    new FileTransferArgs(msgId, chatType, 2));

            values = new ContentValues();
            values.put("date", currentTimeMillis);
            ContentResolver contentResolver = mContext.getContentResolver();
            FileMessage2 fileMsg = (FileMessage2) baseMessage;
            // The upload-only flag from the command is passed to setAutoDownload.
            fileMsg.setAutoDownload(isUploadonly);
            // Chat type 1 updates the chat URI by sdk_sms_id, and types 2 and 3 update the group
            // message URI by sdk_rcs_group_message_id. Any other chat type updates no message row.
            if (chatType == 1) {
                contentResolver.update(Uri.parse("content://rcsim/chat"), values, " sdk_sms_id = ?",
                        new String[]{String.valueOf(fileMsg.getMessageKeyId())});
            } else if (chatType == 2 || chatType == 3) {
                contentResolver.update(Uri.parse("content://rcsim/rcs_group_message"), values,
                        " sdk_rcs_group_message_id = ?", new String[]{String.valueOf(fileMsg.getMessageKeyId())});
            }
            RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS==>SDK FileMessage.reSend()");
            // The final step hands the context to the message with attachContext, which the log
            // line names as a resend.
            fileMsg.attachContext(mContext);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError("RcsService: FileTrans: ", "resendMessageFt Exception");
        }
    }

    public final void handleResendFile(Bundle map) {
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_SEND_FT_RESEND");
        long msgId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        long chatType = SafeInterfaceUtils.getBundleLong(map, "chatType");
        int fileChatType = FileTransHandlerHelper.getFileTransChatType(chatType);
        boolean isUploadOnly = SafeInterfaceUtils.getBundleBoolean(map, "isUploadOnly", false);
        // The id is always mapped through toSdkMsgId, with no negative-id rule, and resendFile
        // gets the converted chat type.
        long fileMsgId = GroupOperateCodes.toSdkMsgId(msgId, fileChatType, mContext);
        resendFile(fileMsgId, fileChatType, isUploadOnly);
        // The user-handled mark that cancelFileSend added is removed after the resend attempt,
        // even when resendFile returned early.
        FileTransferHandler.removeUserHandleMsgId(fileMsgId, fileChatType);
    }

    // 拒绝请求
    public final void handleRejectFile(Bundle map) {
        long fimmsgId = SafeInterfaceUtils.getBundleLong(map, "msgId");
        long chatType = SafeInterfaceUtils.getBundleLong(map, "chatType");
        RcsLog.logInfoIfEnabled("RcsService: FileTrans: ", "RCS<==>RCS handleMessage():CMD_REJECT_FILE, msgId = "
                + fimmsgId + ", chatType:" + chatType);
        // Reject uses getFileMsgId, so a negative id is negated instead of mapped. rejectFile gets
        // the raw long chat type.
        long msgId = getFileMsgId(fimmsgId, chatType);
        CommonMethodUtils.rejectFile(msgId, chatType);
    }
}
