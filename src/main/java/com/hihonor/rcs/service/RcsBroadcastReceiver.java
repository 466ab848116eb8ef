/*
 * Receives RCS service broadcasts and turns each one into follow-up work. That work can be events
 * or commands posted through an ElroDexImpl, provider-sync or forward requests queued on
 * RcsService, counter updates in RcsAutoConfig, reads and writes on the rcsim content provider
 * tables, or re-broadcasts guarded by a permission. onReceive matches the action against fixed
 * strings and passes any action it does not match to dealActionExtra, then to
 * dealActionExtraOther, then to the MaaP group, and logs when nothing matches. Handlers read typed
 * extras through SafeInterfaceUtils with defaults, so a missing extra yields a default value
 * rather than ending the handler. Two static fields keep the PS-access retry count and time, and
 * every instance in the process shares them.
 */
package com.hihonor.rcs.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.hihonor.rcs.call.CallSession;
import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import callback.FileTransferHandler;
import rcs.capability.RcsCapabilityUtil;
import app.common.AddressUtils;
import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.RcsVersionUtils;
import app.common.SafeInterfaceUtils;
import app.filetrans.FileTransHandlerHelper;
import elrodex.ElroDexImpl;
import app.im.ChatSession;
import messaging.GroupConversation;
import app.im.Message2;
import app.im.AppContext;
import app.im.TextMessage;
import app.network.ConfigAlertDialog;
import app.network.ConfigCache;
import app.network.RcsAutoConfig;
import msgid.GroupOperateCodes;

/**
 * A single instance holds the ElroDexImpl given at construction, and most handlers post their
 * results through it. The remaining state is either constant or static and is shared across
 * instances.
 */
public class RcsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Initial capacity for the one-entry HashMaps that wrap a single Message2 under "incomingfile"
     * or "incomingIm" before it is forwarded.
     */
    private static final int DEFAULT_MAP_SIZE = 1;
    /**
     * Stored as the "type" column of the notice row that insertGroupCreateFailNotificationMessage
     * adds to rcs_group_message.
     */
    private static final int GROUP_CREATE_FAIL = 255;
    /**
     * Initial capacity of the ContentValues in insertGroupCreateNoticeMsg, which puts exactly
     * three columns: thread_id, type and date.
     */
    private static final int DEFAULT_CONTENT_VALUES_SIZE = 3;
    private static final String GROUP_CHAT_CREATE = "com.hihonor.groupchat.create";
    private static final String PARA_GROUP_CREATE_RECREAT_STATE = "recreateStatus";

    /**
     * Window for the PS-access retry budget. Once more than this many milliseconds have passed
     * since the last retry, the retry counter starts again from zero.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000L;
    /**
     * handleLoginStatusChanged skips the PS-connection retry whenever the counter is a nonzero
     * multiple of this value.
     */
    private static final int PS_ACCESS_RETRY_MAX_COUNT = 3;
    private static final int PS_ACCESS_DEFAULT_VALUE = 0;
    private ElroDexImpl mElroDexImpl;
    /**
     * Time of the last PS-connection attempt, in epoch milliseconds. It is static, so it survives
     * across receiver instances within the process, and it is updated only when an attempt is
     * actually made.
     */
    private static long sLastPsAccessRetryTime = 0;
    /**
     * Number of PS-connection attempts made inside the current one-hour window. It is static and
     * shared the same way as sLastPsAccessRetryTime.
     */
    private static int sReasonNeedPsAccessRetryCount = PS_ACCESS_DEFAULT_VALUE;
    /**
     * Compared with the DM value at "./IM/RCS/Ext/RCS-e/AutAccept". Only an exact match enables
     * auto-accept of single-chat location sessions.
     */
    private static final String AUTO_RECEIVEING = "1";
    private static final String TAG = "RcsBroadcastReceiver";
    private static final String FT_TAG = "RcsBroadcastReceiver_FileTrans: ";
    /**
     * The REASON_* values are what the group-management failure handlers put under "reason" once a
     * server state code has been mapped.
     */
    private static final int REASON_REACHED_LIMIT = 1;
    private static final int REASON_NETWORK_ERROR = 0;
    private static final int REASON_MEMBER_QUITED = 2;

    /**
     * Sentinel that getMsgStatusInDb returns when the context is null, no row matches, or the
     * query throws. It is kept distinct from INVALID_VALUE so that callers can tell a stored
     * status of -1 apart from the absence of a row.
     */
    private static final int INVALID_DB_STATUS = -128;
    /**
     * Column read from each cursor row by sendCapabilityOptionQuery. Every caller passes a
     * projection with a single column, so index 0 is that column.
     */
    private static final int NUMBER_COLUMN_INDEX = 0;

    /**
     * Default for int and long extras that are missing, and also the stored message status that
     * handleTextOrLocationSingleMessageFail checks for.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * The impl may be null. In that case onReceive drops every broadcast instead of calling into
     * it.
     */
    public RcsBroadcastReceiver(ElroDexImpl impl) {
        mElroDexImpl = impl;
    }

    /**
     * The status extra is read here only for the log line and plays no part in dispatch. Matching
     * works by exact string equality on the action, and the first matching branch wins.
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A receiver built without an ElroDexImpl ignores every broadcast, since nearly every
        // handler posts through it.
        if (intent == null || ctx == null || mElroDexImpl == null) {
            RcsLog.logError(TAG, "onReceive: mElroDexImpl, intent or context is null");
            return;
        }
        // An empty action is rejected before any comparison, so the chained equals checks below
        // never see an empty string.
        String action = intent.getAction();
        RcsLog.logDebug(TAG,
                "onReceive action = " + action
                + ", new_status = " + SafeInterfaceUtils.getIntentInt(intent, "new_status",
                        INVALID_VALUE));
        if (TextUtils.isEmpty(action)) {
            RcsLog.logDebug(TAG, "onReceive: ignore empty action");
            return;
        }
        if ("com.hihonor.rcs.login.STATUS_CHANGED".equals(action)) {
            handleLoginStatusChanged(ctx, intent);
        } else if (isNeedHandleLoginResponse(action)) {
            handleLoginResponse(action, intent);
        } else if ("com.hihonor.rcs.login.IMS_REGISTERED".equals(action)) {
            handleImsRegistered(action);
        } else if ("com.hihonor.rcs.call.STATUS_CHANGED".equals(action)) {
            handleCallStatusChanged(intent);
        } else if ("com.hihonor.rcs.call.INVITATION".equals(action)) {
            handleCallInvitation(intent);
        } else if ("com.hihonor.rcs.call.EVENT_CALL_DIAGNOSES_REPORT".equals(action)) {
            handleCallDiaReport(intent);
        } else if ("com.hihonor.rcs.message.COMPOSING".equals(action)) {
            handleMessageComposing(intent);
        } else if ("EVENT_MESSAGE_ERROR_NOTIFY".equals(action)) {
            handleMessageErrorNotify(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING".equals(action)) {
            handleMessageInComing(intent);
        } else if ("com.hihonor.rcs.contact.PHONEINFO_CHANGED".equals(action)) {
            handlePhoneInfoChanged(intent);
        } else if ("com.hihonor.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED".equals(action)) {
            handleMessageProgressChanged(intent);
        } else if ("com.hihonor.rcs.message.EVENT_MESSAGE_STATUS_CHANGED".equals(action)) {
            handleMessageStatusChanged(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_CREATE".equals(action)) {
            handleGroupCreate(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_INVITE".equals(action)) {
            handleGroupInvite(intent);
        } else {
            // Actions that match none of these branches continue down the chain, so a new action
            // can be added to whichever dealAction method has room for it.
            dealActionExtra(ctx, intent, action);
        }
    }

    /**
     * Second stage of the dispatch chain. It covers group member and info changes, session
     * release, call composer, post-call and share-sketch actions. Anything it does not match goes
     * on to dealActionExtraOther.
     */
    private void dealActionExtra(Context ctx, Intent intent, String action) {
        if ("com.hihonor.rcs.message.EVENT_GROUP_INVITE_STATUS_CHANGE".equals(action)) {
            handleGroupInviteStatusChange(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_CHANGE".equals(action)) {
            handleGroupMemberChanged(intent);
        } else if ("com.hihonor.rcs.message.EVENT_SESSION_RELEASED".equals(action)) {
            handleSessionReleased(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE".equals(action)) {
            handleGroupPartpInfoChanged(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_DISPLAYNAME_CHANGE".equals(action)) {
            handleGroupMyDisplayNameChanged(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_DISPNAME_MODIFY_RESULT".equals(action)) {
            handleGroupMyDisplayNameModifyResult(intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT".equals(action)) {
            handleCallComposerSendResult(intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_RECEIVE_COMPOSER_INFO_NTY".equals(action)) {
            handleCallComposerRecieveResult(intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_NTY".equals(action)) {
            handleCallComposerInvite(ctx, intent);
        } else if ("com.hihonor.rcs.postcall.ACTION_RECEIVE_POST_CALL_INFO_NTY".equals(action)) {
            handlePostCallReceiveMessage(ctx, intent);
        } else if ("com.hihonor.rcs.postcall.ACTION_SEND_INFO_RESULT".equals(action)) {
            handlePostCallSendMessage(intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_CREATE_SHARESKETCH_SESSION_NTY".equals(
                action)) {
            handleShareSketchInvite(ctx, intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_SESSION_STATUS".equals(
                action)) {
            handleShareSketchSessionStatusChanged(ctx, intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO".equals(action)) {
            handleShareSketchReceiveInfo(ctx, intent);
        } else if ("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO_SEND_RESULT"
                .equals(action)) {
            handleShareSketchSendResult(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_LIST_CHANGE".equals(action)) {
            handleGroupListChange(intent);
        } else {
            dealActionExtraOther(ctx, intent, action);
        }
    }

    /**
     * Last stage of the dispatch chain. It handles the remaining group results, the fallback,
     * revoke and delivery-type actions, and the four MaaP actions. Anything left over is only
     * logged.
     */
    private void dealActionExtraOther(Context ctx, Intent intent, String action) {
        if ("com.hihonor.rcs.message.EVENT_GROUP_INFO_CHANGE".equals(action)) {
            handleGroupInfoChange(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUPS_UPDATE_COMPLETE".equals(action)) {
            handleGroupUpdateComplete(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_MODIFY_RESULT".equals(action)) {
            // Both the modify-result action and the change notification go to the same handler,
            // and the flag tells them apart. The result action passes false, so its bundle reports
            // failure and goes to the event path. The change notification passes true and goes to
            // the provider-sync path.
            handleGroupTopicChangedViaServer(intent, false);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_SUBJECT_CHANGE".equals(action)) {
            handleGroupTopicChangedViaServer(intent, true);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_TRANSFER_RIGHT_RESULT".equals(action)) {
            handleGroupChairmanTransferFailed(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT".equals(action)) {
            handleGroupMemberRemoveFailed(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_DELETED".equals(action)) {
            handleRemovedFromGroup(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_DISMISS_RESULT".equals(action)) {
            handleDismissResult(intent);
        } else if ("com.hihonor.rcs.message.EVENT_GROUP_EXIT_RESULT".equals(action)) {
            handleExitGroupResult(intent);
        } else if ("com.hihonor.rcs.message.EVENT_FILE_FALLBACK_SMS_LINK".equals(action)) {
            handleFileFallbackSmsLink(ctx, intent);
        } else if ("com.hihonor.rcs.messgage.EVENT_CHAT_FALLBACK_SMS_ACTION".equals(action)) {
            handleChatFallBackSmsAction(ctx, intent);
        } else if ("com.hihonor.rcs.MESSAGE.EVENT_REVOKE_MESSAGE_RESPONSE_ACTION".equals(
                action)) {
            handleRevokeMessageResponseAction(ctx, intent);
        } else if ("com.hihonor.rcs.message.EVENT_MESSAGE_DELIVERY_TYPE".equals(action)) {
            handleMessageDeliveryTypeAction(ctx, intent);
        } else if (isActionForMaap(action)) {
            handleMaapAction(ctx, intent, action);
        } else {
            RcsLog.logError(TAG, "Do nothing");
        }
    }

    /**
     * Despite its name, this method sends nothing itself. It queues provider sync request 1012
     * with the account number and the overall status derived in handleGroupUpdateComplete.
     */
    private void delaySendGroupUpdateCompleteBroadcast(String number, int status) {
        Bundle bd = new Bundle();
        bd.putString("number", number);
        bd.putInt("status", status);
        RcsService.postProviderSync(1012, bd);
    }

    /**
     * Builds the payload for both topic paths. isSuccess goes into "group_management_result"
     * directly, so the flag the caller chooses, not any extra in the intent, decides the result
     * that is reported.
     */
    private Bundle getGroupToipicData(boolean isSuccess, String groupId, String topic,
            long stateCode) {
        Bundle groupToipicData = new Bundle();
        groupToipicData.putString("rcsGroupId", groupId);
        groupToipicData.putString("groupchat_topic_on_server", topic);
        groupToipicData.putBoolean("group_management_result", isSuccess);
        groupToipicData.putLong("state_code", stateCode);
        return groupToipicData;
    }

    private int getMsgStatusInDb(Context ctx, long msgId) {
        if (ctx == null) {
            return INVALID_DB_STATUS;
        }
        int status = INVALID_DB_STATUS;
        try {
            Uri rcsChatUri = Uri.parse("content://rcsim/chat");
            try (Cursor cursor = ctx.getContentResolver()
                    .query(rcsChatUri, null, "_id = ?", new String[]{String.valueOf(msgId)},
                            null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int statusIndex = cursor.getColumnIndexOrThrow("status");
                    status = cursor.getInt(statusIndex);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "getMsgStatusInDb error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "getMsgStatusInDb: error");
        }
        return status;
    }

    /**
     * Extracts the "peer_info" list and keeps only the elements that are PeerInfo. The result is
     * never null: a missing extra, or one that is not an ArrayList, gives an empty list, so
     * callers can size() it without a check.
     */
    private ArrayList<PeerInfo> getPeerInfoList(Intent intent) {
        ArrayList<PeerInfo> peerInfoList = new ArrayList<>();
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "peer_info", null);
        if (!(serializable instanceof ArrayList<?>)) {
            return peerInfoList;
        }
        ArrayList<?> tmpPeerInfoList = (ArrayList<?>) serializable;
        int length = tmpPeerInfoList.size();
        for (int i = 0; i < length; i++) {
            Object object = tmpPeerInfoList.get(i);
            if (object instanceof PeerInfo) {
                PeerInfo peerInfo = (PeerInfo) object;
                peerInfoList.add(peerInfo);
            }
        }
        return peerInfoList;
    }

    /**
     * The returned bundle always holds rcsGroupId. topic, callbackCode 3005 and status are added
     * only when needSend is true and the group conversation can be found. Otherwise the provider
     * sync sees only the group id.
     */
    private Bundle getSyncBundleWhenGroupCreate(String rcsGroupId, boolean needSend,
            boolean isSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        if (needSend) {
            GroupConversation groupConversation = GroupConversation.getByGroupId(rcsGroupId);
            if (groupConversation != null) {
                bundle.putString("topic", groupConversation.getTopic());
                bundle.putInt("callbackCode", 3005);
                bundle.putBoolean("status", isSuccess);
            }
        }
        return bundle;
    }

    /**
     * Forwards only the peer number from a call-composer session invitation, as call command 612.
     * Any other extras are not passed on.
     */
    private void handleCallComposerInvite(Context ctx, Intent intent) {
        Bundle data = new Bundle();
        data.putString("peerNumber", SafeInterfaceUtils.getIntentString(intent, "peerNumber"));
        mElroDexImpl.postCallCmd2(612, data);
    }

    /**
     * Each optional composer field is copied only when it is non-empty, so a receiver of command
     * 611 must treat a missing key as "not sent". callComposerId (default "") and isImportant
     * (default -1) are always present. The "subtitle" extra is renamed to "subTitle" in the
     * outgoing bundle.
     */
    private void handleCallComposerRecieveResult(Intent intent) {
        String number = SafeInterfaceUtils.getIntentString(intent, "peerNumber");
        Bundle bd = new Bundle();
        if (!TextUtils.isEmpty(number)) {
            bd.putString("peerNumber", number);
        }
        String title = SafeInterfaceUtils.getIntentString(intent, "title");
        if (!TextUtils.isEmpty(title)) {
            bd.putString("title", title);
        }
        String latitude = SafeInterfaceUtils.getIntentString(intent, "latitude");
        if (!TextUtils.isEmpty(latitude)) {
            bd.putString("latitude", latitude);
        }
        String longitude = SafeInterfaceUtils.getIntentString(intent, "longitude");
        if (!TextUtils.isEmpty(longitude)) {
            bd.putString("longitude", longitude);
        }
        String imageinfo = SafeInterfaceUtils.getIntentString(intent, "imageInfo");
        if (!TextUtils.isEmpty(imageinfo)) {
            bd.putString("imageInfo", imageinfo);
        }
        String addressTitle = SafeInterfaceUtils.getIntentString(intent, "addressTitle");
        if (!TextUtils.isEmpty(addressTitle)) {
            bd.putString("addressTitle", addressTitle);
        }
        String subTitle = SafeInterfaceUtils.getIntentString(intent, "subtitle");
        if (!TextUtils.isEmpty(subTitle)) {
            bd.putString("subTitle", subTitle);
        }
        String callComposerId = SafeInterfaceUtils.getIntentStringOr(intent, "callComposerId",
                "");
        bd.putString("callComposerId", callComposerId);
        int isImportant = SafeInterfaceUtils.getIntentInt(intent, "isImportant",
                INVALID_VALUE);
        bd.putInt("isImportant", isImportant);
        mElroDexImpl.postCallCmd2(611, bd);
    }

    /**
     * The "localNumber" extra is sent out under the key "peerNumber" in event 1603, together with
     * the result, which defaults to -1.
     */
    private void handleCallComposerSendResult(Intent intent) {
        Bundle bd = new Bundle();
        bd.putString("peerNumber", SafeInterfaceUtils.getIntentString(intent, "localNumber"));
        bd.putInt("result", SafeInterfaceUtils.getIntentInt(intent, "result", INVALID_VALUE));
        mElroDexImpl.postEvent(1603, bd);
    }

    /**
     * Diagnosis reports without a valid CallSession are dropped. A missing result defaults to 0
     * and a missing source defaults to 15 before both are passed to procDiagnosesReport.
     */
    private void handleCallDiaReport(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "call_session", null);
        if (!(serializable instanceof CallSession)) {
            RcsLog.logWarn(FT_TAG, "handleCallDiaReport callSession is invalid ");
            return;
        }
        CallSession callSession = (CallSession) serializable;
        int resultCode = SafeInterfaceUtils.getIntentInt(intent, "call_diagnoses_result",
                0);
        int sourceCode = SafeInterfaceUtils.getIntentInt(intent, "call_diagnoses_src",
                15);
        RcsLog.logDebug(FT_TAG, "handleCallDiaReport result = "
                + resultCode + " sourceCode=" + sourceCode);
        mElroDexImpl.procDiagnosesReport(callSession, resultCode, sourceCode);
    }

    /**
     * The order of the steps matters. The session is stored first so that handlers of event 1423
     * can read it, then the call status is set to 2 and event 1401 reports that same status.
     */
    private void handleCallInvitation(Intent intent) {
        RcsLog.logDebug(TAG, "handleCallInvitation");
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "call_session", null);
        if (!(serializable instanceof CallSession)) {
            RcsLog.logWarn(FT_TAG, "handleCallInvitation callSession is invalid ");
            return;
        }
        CallSession callSession = (CallSession) serializable;
        mElroDexImpl.setCallSession(callSession);
        Bundle data = new Bundle();
        mElroDexImpl.postEvent(1423, data);
        mElroDexImpl.setCallStatus(2);
        Bundle bd = new Bundle();
        bd.putInt("callStatusChanged", 2);
        mElroDexImpl.postEvent(1401, bd);
    }

    /**
     * The operation result is only logged. Only the new status, default 0, reaches
     * procCallStatusChange.
     */
    private void handleCallStatusChanged(Intent intent) {
        int newStatus = SafeInterfaceUtils.getIntentInt(intent, "new_status",
                0);
        long statusResult = SafeInterfaceUtils.getIntentLong(intent,
                "call_operate_result", 0L);
        RcsLog.logDebug(TAG, "handleCallStatusChanged newStatus = " + newStatus
                + " statusResult = " + statusResult);
        mElroDexImpl.procCallStatusChange(newStatus);
    }

    /**
     * The message extra is optional. Without a Message2 the rebroadcast still goes out with
     * sdk_msg_id 0 and chat_type 0. Only holders of the RCS_USE_CHAT permission receive it.
     */
    private void handleChatFallBackSmsAction(Context context, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        long msgId = 0;
        int chatType = 0;
        if (serializable instanceof Message2) {
            Message2 message2 = (Message2) serializable;
            msgId = message2.getKeyId();
            chatType = message2.getChatType2();
        }
        RcsLog.logDebug(TAG, "handleChatFallBackSmsAction :msgId = "
                + msgId + " chatType = " + chatType);
        Intent chatFallBackIntent = new Intent();
        chatFallBackIntent.setAction("com.hihonor.rcs.ACTION_CHAT_FALL_BACK_TO_SMS");
        chatFallBackIntent.putExtra("sdk_msg_id", msgId);
        chatFallBackIntent.putExtra("chat_type", chatType);
        context.sendBroadcast(chatFallBackIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * On success, provider sync 1018 is queued with status 3 and the UI is not notified. On
     * failure, event 1004 carries the false result. In both cases the group's messages are synced
     * again afterwards.
     */
    private void handleDismissResult(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        boolean status = SafeInterfaceUtils.getIntentBoolean(intent, "status", false);
        RcsLog.logDebug(TAG, "handleDismissResult groupId=" + rcsGroupId + " status: " + status);
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putBoolean("group_management_result", status);
        if (status) {
            bundle.putInt("status", 3);
            RcsService.postProviderSync(1018, bundle);
        } else {
            mElroDexImpl.postEvent(1004, bundle);
        }
        RcsService.prepareSyncRcsGroupsMessages(rcsGroupId);
    }

    /**
     * Sends one nickname sync request for each peer, each carrying the group id, the peer's number
     * and the peer's name. An empty list sends nothing.
     */
    private void handleDisplayNameChanged(ArrayList<PeerInfo> peerInfoList, String id) {
        int length = peerInfoList.size();
        for (int i = 0; i < length; i++) {
            PeerInfo peerInfo = peerInfoList.get(i);
            Bundle bd = new Bundle();
            bd.putString("group_id", id);
            bd.putString("address", peerInfo.getNumber());
            bd.putString("nickName", peerInfo.getName());
            RcsService.prepareSyncRcsGroupsMembersNickname(bd);
        }
    }

    /**
     * Called when group creation returns state code 403. A recreate attempt skips the local
     * failure notice, but the file transfer failure handling runs in both cases.
     */
    private void handleEventCreateGroupFiled(Context ctx, String groupId, boolean isRecreate) {
        if (!isRecreate) {
            insertGroupCreateFailNotificationMessage(groupId, ctx);
        }
        FileTransferHandler.handleCreateGroupFailed(groupId);
    }

    /**
     * Mirrors handleDismissResult, with isExitGroup set. On success, provider sync 1004 runs and
     * pending file sends or receives for the conversation are cancelled. On failure, event 1010 is
     * posted instead. The messages are resynced in both cases.
     */
    private void handleExitGroupResult(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        boolean status = SafeInterfaceUtils.getIntentBoolean(intent, "status", false);
        RcsLog.logDebug(TAG, "handleExitGroupResult groupId=" + rcsGroupId + " status: " + status);
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putBoolean("group_management_result", status);
        bundle.putBoolean("isExitGroup", true);
        if (status) {
            RcsService.postProviderSync(1004, bundle);
            GroupConversation conv = GroupConversation.getByGroupId(rcsGroupId);
            CommonMethodUtils.checkFileCancelSendOrReceive(conv);
        } else {
            mElroDexImpl.postEvent(1010, bundle);
        }
        RcsService.prepareSyncRcsGroupsMessages(rcsGroupId);
    }

    /**
     * Relays the fallback SMS link and the upload-only flag to chat apps under the same action
     * name. A missing link is forwarded as null, and a missing message becomes id 0 with chat type
     * 0.
     */
    private void handleFileFallbackSmsLink(Context context, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        long msgId = 0;
        int chatType = 0;
        if (serializable instanceof Message2) {
            Message2 message2 = (Message2) serializable;
            msgId = message2.getKeyId();
            chatType = message2.getChatType2();
        }
        String fileUploadUrl = SafeInterfaceUtils.getIntentStringOr(intent, "smsLink", null);
        RcsLog.logDebug(TAG, "handleFileFallbackSmsLink :fileUploadUrl = " + fileUploadUrl);
        boolean isUploadOnly = SafeInterfaceUtils.getIntentBoolean(intent,
                "isUploadOnly", false);
        Intent fileFallBackIntent = new Intent();
        fileFallBackIntent.setAction("com.hihonor.rcs.message.EVENT_FILE_FALLBACK_SMS_LINK");
        fileFallBackIntent.putExtra("isUploadOnly", isUploadOnly);
        fileFallBackIntent.putExtra("smsLink", fileUploadUrl);
        fileFallBackIntent.putExtra("sdk_msg_id", msgId);
        fileFallBackIntent.putExtra("chat_type", chatType);
        context.sendBroadcast(fileFallBackIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Wraps the file message under "incomingfile" and forwards it as request 2304. messageType
     * appears only in the log.
     */
    private void handleFileMessageStatusChange(int messageType, Message2 msg) {
        RcsLog.logDebug(FT_TAG, "handleMessageStatusChanged type = " + messageType);
        HashMap<String, Message2> chatInvitationMap = new HashMap<>(DEFAULT_MAP_SIZE);
        chatInvitationMap.put("incomingfile", msg);
        Bundle data = new Bundle();
        data.putSerializable("chatInvitationMap", chatInvitationMap);
        RcsService.postForward(2304, data);
    }

    /**
     * Maps the server state code onto the REASON_* values. 58826 becomes REASON_REACHED_LIMIT,
     * 58229 becomes REASON_MEMBER_QUITED, and any other value, including a missing code (0),
     * becomes REASON_NETWORK_ERROR. The result is reported through event 1009 as a failure.
     */
    private void handleGroupChairmanTransferFailed(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        long stateCode = SafeInterfaceUtils.getIntentLong(intent, "state_code", 0);
        int reason;
        if (stateCode == 58826L) {
            reason = REASON_REACHED_LIMIT;
        } else if (stateCode == 58229L) {
            reason = REASON_MEMBER_QUITED;
        } else {
            reason = REASON_NETWORK_ERROR;
        }
        RcsLog.logDebug(TAG, "handleGroupChairmanTransferFailed groupId="
                + rcsGroupId + ", reason = " + reason);
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putBoolean("group_management_result", false);
        bundle.putInt("reason", reason);
        mElroDexImpl.postEvent(1009, bundle);
    }

    /**
     * The order matters. A 403 state code triggers failure handling even if status is true, then
     * the create status is synced or the failure is handled. The outgoing intent is built next,
     * but it and event 1310 are sent only when the group conversation exists, because both carry
     * its topic.
     */
    private void handleGroupCreate(Context ctx, Intent intent) {
        if (ctx == null) {
            return;
        }
        // A missing is_creator extra defaults to true, so the receivers treat an unmarked create
        // as one made by the local user.
        boolean isGroupCreated = SafeInterfaceUtils.getIntentBoolean(intent, "status", false);
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        boolean isCreator = SafeInterfaceUtils.getIntentBoolean(intent, "is_creator", true);
        int stateCode = SafeInterfaceUtils.getIntentInt(intent, "state_code", 0);
        int warningCode = SafeInterfaceUtils.getIntentInt(intent, "warning_code", 0);
        boolean isRecreate = SafeInterfaceUtils.getIntentBoolean(intent,
                "recreat_state", false);
        RcsLog.logInfoIfEnabled(TAG, "handleGroupCreate isGroupCreated = "
                + isGroupCreated + " isCreator = " + isCreator
                + " groupId = " + rcsGroupId
                + " stateCode = " + stateCode
                + " warningCode = " + warningCode
                + "isRecreate = " + isRecreate);
        if (stateCode == 403) {
            handleEventCreateGroupFiled(ctx, rcsGroupId, isRecreate);
        }
        if (!isGroupCreated) {
            handleGroupCreateFail(ctx, rcsGroupId);
        } else {
            // needSendRcsGroupCreateBroadCast is evaluated here and may insert a group-create
            // notice row before this sync request is queued.
            RcsService.postProviderSync(1004,
                    getSyncBundleWhenGroupCreate(rcsGroupId,
                            needSendRcsGroupCreateBroadCast(ctx, rcsGroupId),
                            isGroupCreated));
        }
        String globalGroupId = SafeInterfaceUtils.getIntentStringOr(intent,
                "global_group_id", "");
        Intent createGroupIntent = new Intent(GROUP_CHAT_CREATE);
        createGroupIntent.putExtra("globalGroupId", globalGroupId);
        createGroupIntent.putExtra("groupId", rcsGroupId);
        createGroupIntent.putExtra("isCreator", isCreator);
        createGroupIntent.putExtra("status", isGroupCreated);
        createGroupIntent.putExtra("errorCode", stateCode);
        createGroupIntent.putExtra("warningCode", warningCode);
        createGroupIntent.putExtra(PARA_GROUP_CREATE_RECREAT_STATE, isRecreate);
        // If the conversation cannot be found, event 1310 and the GROUP_CHAT_CREATE broadcast are
        // both skipped, even though the provider sync above has already run.
        GroupConversation conv = GroupConversation.getByGroupId(rcsGroupId);
        if (conv == null) {
            RcsLog.logError(TAG, "current groupId is illegal.");
            return;
        }
        Bundle data = new Bundle();
        data.putString("globalGroupId", globalGroupId);
        data.putString("groupId", rcsGroupId);
        data.putBoolean("isCreator", isCreator);
        data.putBoolean("status", isGroupCreated);
        data.putInt("errorCode", stateCode);
        data.putInt("warningCode", warningCode);
        data.putBoolean(PARA_GROUP_CREATE_RECREAT_STATE, isRecreate);
        data.putString("topic", conv.getTopic());
        mElroDexImpl.postEvent(1310, data);
        createGroupIntent.putExtra("topic", conv.getTopic());
        // Only holders of the RCS_FILETRANSFER_READ permission receive this group-create
        // broadcast.
        ctx.sendBroadcast(createGroupIntent, "org.gsma.joyn.RCS_FILETRANSFER_READ");
    }

    /**
     * Finds the group row by name. When its is_saved_to_contact column equals 88, the method shows
     * a create-failed toast (outside the China profile) and resets the owner-create flag. A
     * missing row or any other value does nothing beyond the final debug log, which runs on every
     * path except the early return.
     */
    private void handleGroupCreateFail(Context context, String rcsGroupId) {
        try {
            Uri uri = Uri.parse("content://rcsim/rcs_groups");
            try (Cursor cursor = context.getContentResolver()
                    .query(uri, null, "name = ?", new String[]{rcsGroupId},
                            null)) {
                boolean found = cursor != null && cursor.getCount() != 0 && cursor.moveToFirst();
                if (!found) {
                    return;
                }
                int idx = cursor.getColumnIndexOrThrow("is_saved_to_contact");
                int intValue = cursor.getInt(idx);
                if (intValue == 88) {
                    if (!CommonUtils.isChinaProfile()) {
                        GroupOperateCodes.showToast(context, R.string.create_group_failed);
                    }
                    RcsService.resetRcsGroupsOwnerCreateFlag(rcsGroupId);
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "EVENT_GROUP_CREATE error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "handleGroupCreateFail: error");
        }
        RcsLog.logDebug(TAG, rcsGroupId + " is created failed");
    }

    /**
     * Only status 0 does anything. A missing or any other status falls through silently.
     */
    private void handleGroupInfoChange(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        int status = SafeInterfaceUtils.getIntentInt(intent, "status", INVALID_VALUE);
        boolean needRestart = SafeInterfaceUtils.getIntentBoolean(intent,
                "is_update_from_server", true);
        RcsLog.logDebug(TAG, "handleGroupInfoChange groupid=" + rcsGroupId + ",status = " + status
                + "isUpdateFromServer = " + needRestart);
        switch (status) {
            case 0:
                // is_update_from_server defaults to true, so a missing extra also bumps the login
                // attempt counter. The poll counter is incremented in every case.
                if (needRestart) {
                    RcsAutoConfig.incrementLoginAttempts();
                }
                RcsAutoConfig.incrementPollCount();
                Bundle data = new Bundle();
                data.putString("rcsGroupId", rcsGroupId);
                data.putString("isSyncRcsGroupsList", "true");
                // Marking the sync as a group-list sync and then syncing the members keeps the
                // group row and its member rows refreshed together.
                RcsService.postProviderSync(1004, data);
                RcsService.prepareSyncRcsGroupsMembersWhenSyncGroup(rcsGroupId);
                break;
            default:
        }
    }

    private void handleGroupInvite(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "conversion",
                null);
        if (!(serializable instanceof GroupConversation)) {
            RcsLog.logWarn(TAG, "handleGroupInvite groupConversation is invalid ");
            return;
        }
        GroupConversation conversation = (GroupConversation) serializable;
        String creator = conversation.getCreator();
        String globalGroupId = conversation.getChairmanUri();
        RcsLog.logDebug(TAG, "handleGroupInvite globalGroupId : " + globalGroupId);
        // With auto-accept, the chairman URI and creator go straight to AppContext.setSmsCenter.
        // Otherwise a pending invitation is stored with operateType 1 and status 0, keyed by
        // message_id, which is 0 when absent.
        if (CommonUtils.isGroupInviteAutoAccept()) {
            AppContext.setSmsCenter(globalGroupId, creator);
        } else {
            Bundle data = new Bundle();
            data.putString("rcsGroupId", globalGroupId);
            data.putLong("sdk_msg_id",
                    SafeInterfaceUtils.getIntentLong(intent, "message_id", 0));
            data.putInt("table", 101);
            data.putInt("operateType", 1);
            String topic = conversation.getTopic();
            if (topic != null) {
                data.putString("groupchat_topic", topic);
            }
            data.putInt("status", 0);
            data.putString("address", creator);
            RcsService.postProviderSync(1021, data);
        }
    }

    /**
     * Invite status updates need both a group id and a number, and the method returns early if
     * either is empty. The update goes to table 101 as operateType 2 with sdk_msg_id 0. This is
     * unlike new invitations, which use operateType 1.
     */
    private void handleGroupInviteStatusChange(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        int status = SafeInterfaceUtils.getIntentInt(intent, "status",
                0);
        String number = SafeInterfaceUtils.getIntentStringOr(intent, "number", "");
        RcsLog.logDebug(TAG, "handleGroupInviteStatusChange, groupId="
                + rcsGroupId + ", status=" + status);
        if (TextUtils.isEmpty(rcsGroupId) || TextUtils.isEmpty(number)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("rcsGroupId", rcsGroupId);
        data.putLong("sdk_msg_id", 0);
        data.putInt("table", 101);
        data.putInt("operateType", 2);
        data.putInt("status", status);
        data.putString("address", number);
        RcsService.postProviderSync(1021, data);
    }

    /**
     * The status (default -1) is recorded through RcsAutoConfig.setStateCode before it is
     * forwarded as request 2408 together with the number and the group count.
     */
    private void handleGroupListChange(Intent intent) {
        String phoneNumber = SafeInterfaceUtils.getIntentStringOr(intent, "number", "");
        int status = SafeInterfaceUtils.getIntentInt(intent, "status", INVALID_VALUE);
        int groupCount = SafeInterfaceUtils.getIntentInt(intent, "group_count", 0);
        RcsLog.logDebug(TAG, "handleGroupListChange group count = "
                + groupCount + "status = " + status);
        Bundle data = new Bundle();
        data.putString("number", phoneNumber);
        data.putInt("groupCount", groupCount);
        data.putInt("status", status);
        RcsAutoConfig.setStateCode(status);
        RcsService.postForward(2408, data);
    }

    /**
     * Passes the whole peer list, unfiltered, to the manage-type sync in one request, which is
     * unlike the per-peer loop used for display names.
     */
    private void handleGroupManageTypeChanged(ArrayList<PeerInfo> peerInfoList, String id) {
        Bundle bd = new Bundle();
        bd.putSerializable("partpList", peerInfoList);
        bd.putString("rcsGroupId", id);
        RcsService.prepareSyncRcsGroupsManageType(bd);
    }

    /**
     * The member change type comes from the message's priority. Without a Message2 it stays -1. An
     * empty group id stops the method before either the member sync or the file-transfer
     * notification.
     */
    private void handleGroupMemberChanged(Intent intent) {
        int count = SafeInterfaceUtils.getIntentInt(intent, "count", INVALID_VALUE);
        int type = -1;
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (serializable instanceof Message2) {
            type = ((Message2) serializable).getPriority();
        }
        RcsLog.logInfoIfEnabled(TAG, "handleGroupMemberChanged count=" + count
                + " groupId=" + rcsGroupId + " type = " + type);
        if (TextUtils.isEmpty(rcsGroupId)) {
            return;
        }
        RcsService.prepareSyncRcsGroupsMembersWhenChanged(rcsGroupId, type);
        FileTransHandlerHelper.onGroupMemberChanged(count, rcsGroupId);
    }

    /**
     * Only state code 58229 maps to REASON_MEMBER_QUITED. Every other code is reported as a
     * network error through event 1006.
     */
    private void handleGroupMemberRemoveFailed(Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        long errCode = SafeInterfaceUtils.getIntentLong(intent, "state_code", 0);
        int reason = (errCode == 58229L)
                ? REASON_MEMBER_QUITED : REASON_NETWORK_ERROR;
        RcsLog.logDebug(TAG, "handleGroupMemberRemoveFailed groupId="
                + rcsGroupId + " reason = " + reason);
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putBoolean("group_management_result", false);
        bundle.putInt("reason", reason);
        mElroDexImpl.postEvent(1006, bundle);
    }

    /**
     * Two queries are involved. First, the thread_id rows of the failed group message are read,
     * looking up the message by its local id (SDK id converted with chat type 2). Then, for each
     * thread, the rcs_id of each member is read, and sendCapabilityOptionQuery requests
     * capabilities for every one of them.
     */
    private void handleGroupMessageSendFailed(Context context, Message2 msg) {
        String[] threadIdProjection = new String[]{"thread_id"};
        String whereClause = String.valueOf(GroupOperateCodes
                .toLocalMsgId(msg.getKeyId(), 2, context));
        Uri rcsGroupMessageUri = Uri.parse("content://rcsim/rcs_group_message");
        rcsGroupMessageUri = rcsGroupMessageUri.buildUpon().appendPath(whereClause).build();
        try {
            try (Cursor threadIdCursor = context.getContentResolver()
                    .query(rcsGroupMessageUri, threadIdProjection, null, null, null)) {
                if (threadIdCursor == null || !threadIdCursor.moveToFirst()) {
                    return;
                }
                do {
                    int threadIdColumn = 0;
                    int threadId = threadIdCursor.getInt(threadIdColumn);
                    // buildUpon().build() with no changes leaves the members URI as parsed. Rows
                    // are filtered by the thread_id selection instead.
                    Uri groupMemberUri = 
                            Uri.parse("content://rcsim/rcs_group_members")
                                    .buildUpon()
                                    .build();
                    String[] projection = new String[]{"rcs_id"};
                    String selection = "thread_id = ?";
                    String[] selectionArgs = new String[] {String.valueOf(threadId)};
                    sendCapabilityOptionQuery(context, groupMemberUri, projection,
                            selection, selectionArgs);
                } while (threadIdCursor.moveToNext());
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(FT_TAG, "sendCapabilityOptionQueryGroupOrMass: query error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "handleGroupMessageSendFailed: error");
        }
    }

    /**
     * Syncs the local user's display name for the group. A missing display name is sent as an
     * empty string, but a missing group id stops the method.
     */
    private void handleGroupMyDisplayNameChanged(Context context, Intent intent) {
        String groupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        RcsLog.logInfoIfEnabled(TAG, "handleGroupMyDisplayNameChanged groupId = " + groupId);
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        String displayName = SafeInterfaceUtils.getIntentStringOr(intent, "displayname", "");
        Bundle data = new Bundle();
        data.putString("group_id", groupId);
        data.putString("nickName", displayName);
        RcsService.prepareSyncRcsGroupMyDisplayName(data);
    }

    /**
     * Only failures are reported, through event 1323, which carries the group id under "name" and
     * the state code. Success needs no action here.
     */
    private void handleGroupMyDisplayNameModifyResult(Intent intent) {
        String groupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        boolean isSuccess = SafeInterfaceUtils.getIntentBoolean(intent, "status", false);
        long errCode = SafeInterfaceUtils.getIntentLong(intent, "state_code", 0);
        if (!isSuccess) {
            Bundle data = new Bundle();
            data.putString("name", groupId);
            data.putLong("errorCode", errCode);
            mElroDexImpl.postEvent(1323, data);
        }
    }

    /**
     * The info type picks the sync. 2 updates each peer's nickname, 1 updates a role, and 3
     * updates the manage type. The peer list is parsed before the switch, so every case receives a
     * list that is possibly empty but never null.
     */
    private void handleGroupPartpInfoChanged(Intent intent) {
        String id = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        int type = SafeInterfaceUtils.getIntentInt(intent, "param_type_partp_info",
                INVALID_VALUE);
        RcsLog.logDebug(TAG, "handleGroupPartpInfoChanged groupId = " + id + " infoType=" + type);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ArrayList<PeerInfo> peerInfoList = getPeerInfoList(intent);
        switch (type) {
            case 2:
                handleDisplayNameChanged(peerInfoList, id);
                break;
            case 1:
                handleGroupRoleChanged(peerInfoList, id);
                break;
            case 3:
                handleGroupManageTypeChanged(peerInfoList, id);
                break;
            default:
                RcsLog.logDebug(TAG, "handleGroupPartpInfoChanged: no cases matched");
                break;
        }
    }

    /**
     * A role update is sent only for exactly one peer whose number is non-empty. In every case the
     * group's messages are resynced exactly once, either in the early return or at the end.
     */
    private void handleGroupRoleChanged(ArrayList<PeerInfo> peerInfoList, String id) {
        if (peerInfoList != null && peerInfoList.size() == 1) {
            PeerInfo peerInfo = peerInfoList.get(0);
            String address = peerInfo.getNumber();
            if (TextUtils.isEmpty(address)) {
                RcsService.prepareSyncRcsGroupsMessages(id);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("rcsGroupId", id);
            bundle.putString("address", address);
            bundle.putBoolean("group_management_result", true);
            RcsService.prepareSyncRcsGroupsRole(bundle);
        }
        RcsService.prepareSyncRcsGroupsMessages(id);
    }

    /**
     * isUpdateRequest chooses the path. Server-side subject changes go to provider sync 1014, and
     * the results of modify attempts go to event 1003 with result false and the server state code.
     */
    private void handleGroupTopicChangedViaServer(Intent intent, boolean isUpdateRequest) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        long errCode = SafeInterfaceUtils.getIntentLong(intent, "state_code", 0);
        String topic = SafeInterfaceUtils.getIntentStringOr(intent, "subject", "");
        RcsLog.logDebug(TAG, "handleGroupTopicChangedViaServer groupId=" + rcsGroupId
        + " succeed =" + isUpdateRequest + ", stateCode = " + errCode);
        Bundle bd = getGroupToipicData(isUpdateRequest, rcsGroupId, topic, errCode);
        if (isUpdateRequest) {
            RcsService.postProviderSync(1014, bd);
        } else {
            mElroDexImpl.postEvent(1003, bd);
        }
        RcsService.prepareSyncRcsGroupsMessages(rcsGroupId);
    }

    /**
     * Works out one overall status for the group list sync. result 0 gives status 0 directly.
     * Otherwise the per-group codes are scanned: any -1 gives -1 immediately, else any -2 gives
     * -2, else 0. For example, [0, -2, 0] gives -2, [-2, -1] gives -1, and an empty list gives 0.
     * A missing list stops the method before any counter changes.
     */
    private void handleGroupUpdateComplete(Context ctx, Intent intent) {
        if (intent == null) {
            return;
        }
        int status = -1;
        int result = SafeInterfaceUtils.getIntentInt(intent, "result", -1);
        String phoneNumber = SafeInterfaceUtils.getIntentStringOr(intent, "number", "");
        if (result == 0) {
            status = 0;
        } else {
            ArrayList<Integer> statusList = SafeInterfaceUtils.getIntentIntegerArrayList(
                    intent, "status_code_list",
                    null);
            if (statusList == null) {
                RcsLog.logError(TAG, "handleGroupUpdateComplete: get "
                        + "MessagingApi.PARAM_STATUS_LIST error!");
                return;
            }
            status = 0;
            int listSize = statusList.size();
            boolean hasFailWithUpdate = false;
            RcsLog.logInfoIfEnabled(TAG, "handleGroupUpdateComplete: statusList = " + listSize);
            for (int i = 0; i < listSize; i++) {
                if (statusList.get(i) == -1) {
                    status = -1;
                    break;
                }
                if (statusList.get(i) == -2) {
                    hasFailWithUpdate = true;
                }
            }
            // a failure with update only counts when no plain failure was reported
            if (hasFailWithUpdate
                    && status == 0) {
                status = -2;
            }
        }
        // The derived status is stored before branching, so both the completion path and the retry
        // path leave RcsAutoConfig with the latest code.
        RcsAutoConfig.setStateCode(status);
        RcsLog.logDebug(TAG, "handleGroupUpdateComplete status = "
                + status + " result = " + result);
        // Only a result of 0 resets the sync counters. Any other result increments the failure
        // count first, so retrySyncGroup's decision sees the failure that was just counted.
        if (result == 0) {
            RcsAutoConfig.resetAllCounters();
            RcsLog.logDebug(TAG, "handleGroupUpdateComplete: "
                    + "send broadcast group sync complete delay");
            delaySendGroupUpdateCompleteBroadcast(phoneNumber, status);
        } else {
            RcsAutoConfig.incrementGroupSyncFailedCount();
            retrySyncGroup(phoneNumber, status);
        }
    }

    /**
     * Every IMS registration action is forwarded as request 2402 with is_ims_reg_action true. The
     * action string itself is only logged.
     */
    private void handleImsRegistered(String action) {
        RcsLog.logDebug(TAG, "handleImsRegistered action= " + action);
        Bundle data = new Bundle();
        data.putBoolean("is_ims_reg_action", true);
        RcsService.postForward(2402, data);
    }

    /**
     * Relays a chatbot info inquiry to chat apps, renaming serviceId to service_id.
     */
    private void handleInquiryChatbotInfoAction(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        RcsLog.logDebug(TAG, "handleInquiryChatbotInfoAction");
        String serviceId =
                SafeInterfaceUtils.getIntentString(intent, "serviceId");
        Intent inquiryChatbotInfoIntent = new Intent();
        inquiryChatbotInfoIntent.setAction("com.hihonor.rcs.ACTION_INQUIRY_CHATBOT_INFO");
        inquiryChatbotInfoIntent.putExtra("service_id", serviceId);
        context.sendBroadcast(inquiryChatbotInfoIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * All four failure actions send the same new and old status of 2, together with the reason,
     * default -1. otp_should_be_handle is set true only for PASSWORD_MISSED and false for the
     * other three.
     */
    private void handleLoginResponse(String action, Intent intent) {
        RcsLog.logDebug(TAG, "handleLoginResponse action= " + action);
        ConfigCache.put(
                "otp_should_be_handle", "com.hihonor.rcs.login.PASSWORD_MISSED".equals(action));

        Bundle data = new Bundle();
        ConfigCache.put("loginFlagWhenNetworkInstability", true);
        int newStatus = 2;
        data.putInt("Login_New_Status", newStatus);
        int oldStatus = 2;
        data.putInt("Login_Old_Status", oldStatus);
        int failedReason = SafeInterfaceUtils.getIntentInt(intent, "reason", INVALID_VALUE);
        data.putInt("Login_Reason", failedReason);
        RcsService.postForward(2401, data);
    }

    /**
     * otp_should_be_handle is cleared on every status change, so only a later PASSWORD_MISSED
     * response can set it again. When a cached value exists, the mms package is told to clear its
     * group invites.
     */
    private void handleLoginStatusChanged(Context ctx, Intent intent) {
        ConfigCache.put("otp_should_be_handle", false);

        if (CommonUtils.hasCachedValue()) {
            Intent intent_fo = new Intent("com.hihonor.rcs.message.groupinvite");
            intent_fo.putExtra("group_invite_clear", true);
            intent_fo.setPackage("com.hihonor.mms");
            ctx.sendBroadcast(intent_fo, "org.gsma.joyn.RCS_USE_CHAT");
        }
        int newStatus = SafeInterfaceUtils.getIntentInt(intent, "new_status", INVALID_VALUE);
        RcsAutoConfig.setLoginMode(newStatus);
        Bundle data = new Bundle();
        data.putInt("Login_New_Status", newStatus);
        int oldStatus = SafeInterfaceUtils.getIntentInt(intent, "old_status", INVALID_VALUE);
        data.putInt("Login_Old_Status", oldStatus);
        int failedReason = SafeInterfaceUtils.getIntentInt(intent, "reason", INVALID_VALUE);
        data.putInt("Login_Reason", failedReason);
        long failedDetailReason = SafeInterfaceUtils.getIntentLong(intent, "detailreason",
                INVALID_VALUE);
        data.putLong("Login_Detail_Reason", failedDetailReason);
        boolean isIdleState = SafeInterfaceUtils.getIntentBoolean(intent, "isIdleState", false);
        data.putBoolean("isIdleState", isIdleState);
        // Status 2 with reason 47 attempts to open a PS connection, with a budget of three
        // attempts per hour. For example, three attempts raise the count to 3. Further events
        // within the hour are skipped, because 3 % 3 == 0 and the count does not change. An event
        // more than an hour after the last attempt resets the count to 0 and tries again.
        if (newStatus == 2) {
            if (failedReason == 47) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - sLastPsAccessRetryTime > ONE_HOUR) {
                    sReasonNeedPsAccessRetryCount = 0;
                }
                if (sReasonNeedPsAccessRetryCount != 0
                        && sReasonNeedPsAccessRetryCount % PS_ACCESS_RETRY_MAX_COUNT == 0) {
                    RcsLog.logDebug(TAG, "need to open ps connection, but meet "
                            + "max retry time, stop.");
                } else {
                    RcsLog.logDebug(TAG, "need to open ps connection, retry count: "
                            + sReasonNeedPsAccessRetryCount);
                    RcsAutoConfig.tryOpenPsConnectForLogin(ctx);
                    sReasonNeedPsAccessRetryCount++;
                    sLastPsAccessRetryTime = currentTime;
                }
            }
            // Set for every status-2 change, whether or not a PS retry happened.
            ConfigCache.put("loginFlagWhenNetworkInstability", true);
        }
        // For status 2 the capability validity map is reset before the new status is posted below.
        resetCapaValiMapWhenLogout(newStatus);

        // For status 1, the connected handling runs before the broadcast data is forwarded as
        // request 2401 and event 1201. The data bundle itself is the same for every status.
        if (newStatus == 1) {
            handleLoginStatusConnected();
        }
        RcsService.postForward(2401, data);
        mElroDexImpl.postEvent(1201, data);
    }

    /**
     * Runs once the login reaches the connected state. It dismisses login dialogs and, on the
     * China profile, sets the DM parameter according to the RCS version and caches the group chat
     * authorisation config. It then starts the first group list fetch if one is needed, and a
     * capability sync when option queries are enabled.
     */
    private void handleLoginStatusConnected() {
        ConfigAlertDialog.dismissLoginErrorDialog();
        ConfigAlertDialog.dismissLoginDialogAndNotify(false);
        if (CommonUtils.isChinaProfile()) {
            // A version below 5 gets "900". Version 5 and above gets "1300".
            if (RcsVersionUtils.getHnRcsVersion() < 5) {
                LoginApi.setDmParam(0, "900");
            } else {
                LoginApi.setDmParam(0, "1300");
            }
            CommonUtils.setCachedValue(
                    SysApi.getDMConfig("./APPLICATION/SERVICES/GroupChatAuth"));
        }
        // The counters are reset before the fetch starts. retryFlag 0 marks this as the initial
        // fetch, unlike retrySyncGroup, which uses 1.
        if (RcsAutoConfig.isNeedSyncGroup()) {
            RcsAutoConfig.resetAllCounters();
            Intent intent = new Intent();
            intent.putExtra("retryFlag", 0);
            intent.putExtra("persubConfNum", 20);
            GroupConversation.fetchGroupListForFirstLogin(intent);
            RcsLog.logDebug(TAG, "handleLoginStatusConnected: getGroupListForFstLogin begin");
        }
        if (RcsCapabilityUtil.isOptionQueryEnabled()) {
            RcsService.startSyncSdkCapToContacts(false);
        }
    }

    /**
     * Handles the four actions that isActionForMaap accepts. Both methods must list the same
     * strings, or an action will reach this method and only be logged.
     */
    private void handleMaapAction(Context context, Intent intent, String action) {
        if ("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING_SUGGESTION".equals(action)) {
            handleMessageSuggestionAction(context, intent);
        } else if ("com.hihonor.rcs.message.EVENT_UPDATE_CHATBOT_NET_BLACKLIST".equals(action)) {
            handleUpdateChatbotNetBlacklistAction(context, intent);
        } else if ("com.hihonor.rcs.message.EVENT_NEED_RESEND_WITH_NEWURI".equals(action)) {
            handleNeedResendWithNewUriAction(context, intent);
        } else if ("com.hihonor.rcs.message.EVENT_INQUIRY_CHATBOT_INFO".equals(action)) {
            handleInquiryChatbotInfoAction(context, intent);
        } else {
            RcsLog.logError(TAG, "not maap action");
        }
    }

    /**
     * A composing event goes out only when the extra holds a PeerInfo with a non-null number. The
     * group id is added only when non-empty, so a missing group_id marks a one-to-one chat for
     * receivers of event 1301.
     */
    private void handleMessageComposing(Intent intent) {
        boolean isComposing = SafeInterfaceUtils.getIntentBoolean(intent, "composing_status", false);
        String groupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        RcsLog.logDebug(TAG, "handleMessageComposing isComposing = "
                + isComposing + " groupId = " + groupId);
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "peer_info", null);
        if (!(serializable instanceof PeerInfo)) {
            return;
        }
        PeerInfo peerInfo = (PeerInfo) serializable;
        if (peerInfo.getNumber() != null) {
            Bundle data = new Bundle();
            data.putBoolean("rcs.composing.status", isComposing);
            data.putString("rcs.composing.peer", peerInfo.getNumber());
            if (!TextUtils.isEmpty(groupId)) {
                data.putString("group_id", groupId);
            }
            mElroDexImpl.postEvent(1301, data);
        }
    }

    /**
     * Relays the delivery type, default 0, with the message's SDK id and chat type, which are 0
     * and 0 when the message is missing.
     */
    private void handleMessageDeliveryTypeAction(Context context, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        long msgId = 0;
        int chatType = 0;
        if (serializable instanceof Message2) {
            Message2 message2 = (Message2) serializable;
            msgId = message2.getKeyId();
            chatType = message2.getChatType2();
        }
        int deliveryType = SafeInterfaceUtils.getIntentInt(intent, "delivery_type", 0);
        RcsLog.logDebug(TAG, "handleMessageDeliveryTypeAction :deliveryType = " + deliveryType);
        Intent messageDeliveryTypeIntent = new Intent();
        messageDeliveryTypeIntent.setAction("com.hihonor.rcs.ACTION_CHAT_DELIVERY_TYPE");
        messageDeliveryTypeIntent.putExtra("delivery_type", deliveryType);
        messageDeliveryTypeIntent.putExtra("sdk_msg_id", msgId);
        messageDeliveryTypeIntent.putExtra("chat_type", chatType);
        context.sendBroadcast(messageDeliveryTypeIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Forwards the error type to the mms package only. A missing PARAM_MESSAGE_ERROR_TYPE defaults
     * to 6.
     */
    private void handleMessageErrorNotify(Context ctx, Intent intent) {
        if (ctx == null) {
            return;
        }
        int errorMessage = SafeInterfaceUtils.getIntentInt(intent, "PARAM_MESSAGE_ERROR_TYPE",
                6);
        RcsLog.logDebug(TAG, "handleMessageErrorNotify errorMessage = " + errorMessage);
        Intent errorMsgIntent = new Intent("com.hihonor.rcs.message.errorcode");
        errorMsgIntent.putExtra("rcs.message.error", errorMessage);
        errorMsgIntent.setPackage("com.hihonor.mms");
        ctx.sendBroadcast(errorMsgIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * The capability validity time is refreshed before dispatch, so even priorities that are
     * otherwise ignored still refresh it. Priority 0 or 1 goes to text handling. Priority 4, 5, 7
     * or 8 goes to file handling. All others are dropped.
     */
    private void handleMessageInComing(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (!(serializable instanceof Message2)) {
            RcsLog.logError(TAG, "handleMessageInComing msg is invalid");
            return;
        }
        int msgType;
        Message2 msg = (Message2) serializable;
        msgType = msg.getPriority();
        RcsLog.logDebug(TAG, "handleMessageInComing, msgType = " + msgType);
        updateCapValiTimeMapWhenMessageInComing(msg);
        switch (msgType) {
            case 1:
            case 0:
                handleTextOrSmsMsgIncoming(msg);
                break;
            case 4:
            case 5:
            case 7:
            case 8:
                processIncomingFtMessage(msg);
                break;
            default:
        }
    }

    /**
     * Progress updates are forwarded unchanged under "incomingfile" as request 2305. A missing or
     * wrongly typed message is only logged.
     */
    private void handleMessageProgressChanged(Intent intent) {
        RcsLog.logDebug(FT_TAG, "handleMessageProgressChanged");
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (!(serializable instanceof Message2)) {
            RcsLog.logWarn(TAG, "handleMessageProgressChanged msg is invalid ");
            return;
        }
        HashMap<String, Message2> chatInvitationMap = new HashMap<>(DEFAULT_MAP_SIZE);
        chatInvitationMap.put("incomingfile", (Message2) serializable);
        Bundle data = new Bundle();
        data.putSerializable("chatInvitationMap", chatInvitationMap);
        RcsService.postForward(2305, data);
    }

    /**
     * Only chat type 1 (single) and chat types 2 and 3 (group) start capability queries. Other
     * chat types are ignored.
     */
    private void handleMessageSendFailed(Context ctx, Message2 msg, int chatType) {
        if (chatType == 1) {
            handleSingleMessageSendFailed(ctx, msg);
        } else if (chatType == 2 || chatType == 3) {
            handleGroupMessageSendFailed(ctx, msg);
        }
    }

    /**
     * Three steps run in order for every valid message. The capability validity time is updated on
     * delivery, capability queries run on status 64, and then priority picks the follow-up: file
     * types 4, 5, 7 and 8, or text and location types 1 and 3.
     */
    private void handleMessageStatusChanged(Context ctx, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (!(serializable instanceof Message2)) {
            RcsLog.logWarn(TAG, "handleMessageStatusChanged msg is invalid ");
            return;
        }
        int messageType;
        Message2 msg = (Message2) serializable;
        int msgStatus = msg.getDeliveryStatus();
        int chatType = msg.getChatType2();
        messageType = msg.getPriority();
        RcsLog.logInfoIfEnabled(TAG, "handleMessageStatusChanged msgStatus=" + msgStatus
                + " chatType=" + chatType
                + " type=" + messageType);
        updateCapValiTimeMapWhenMessStatusChanged(msg, msgStatus);
        if (msgStatus == 64) {
            handleMessageSendFailed(ctx, msg, chatType);
        }
        switch (messageType) {
            case 4:
            case 7:
            case 5:
            case 8:
                handleFileMessageStatusChange(messageType, msg);
                break;
            case 1:
            case 3:
                handleTextOrLocationMessageStatusChange(ctx, msgStatus, chatType, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Relays a chatbot suggestion to chat apps. msg_send_uri becomes service_id and msg_content
     * becomes suggestion_content.
     */
    private void handleMessageSuggestionAction(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        RcsLog.logDebug(TAG, "handleMessageSuggestionAction");
        String sendUri = SafeInterfaceUtils.getIntentString(intent, "msg_send_uri");
        String content =
                SafeInterfaceUtils.getIntentString(intent, "msg_content");
        Intent messageSuggestionIntent = new Intent();
        messageSuggestionIntent.setAction("com.hihonor.rcs.ACTION_MESSAGE_RECEIVE_SUGGESTION");
        messageSuggestionIntent.putExtra("service_id", sendUri);
        messageSuggestionIntent.putExtra("suggestion_content", content);
        context.sendBroadcast(messageSuggestionIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Relays the resend request with the service id and the message id, default 0.
     */
    private void handleNeedResendWithNewUriAction(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        RcsLog.logDebug(TAG, "handleNeedResendWithNewUriAction");
        String serviceId =
                SafeInterfaceUtils.getIntentString(intent, "serviceId");
        long msgId = SafeInterfaceUtils.getIntentLong(intent, "msg_id", 0);
        Intent inquiryChatbotInfoIntent = new Intent();
        inquiryChatbotInfoIntent.setAction("com.hihonor.rcs.ACTION_NEED_RESEND_WITH_NEWURI");
        inquiryChatbotInfoIntent.putExtra("service_id", serviceId);
        inquiryChatbotInfoIntent.putExtra("msgId", msgId);
        context.sendBroadcast(inquiryChatbotInfoIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Extras that are not a Phone are ignored. Capabilities are built only for RCS users with a
     * capability object, and everyone else gets an empty Capabilities. The capability data is
     * synced before the query is sent.
     */
    private void handlePhoneInfoChanged(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "phone", null);
        if (serializable instanceof Phone) {
            Phone phone = (Phone) serializable;
            Capability rcsCapability = phone.getCapability();
            Capabilities rcsCaps;
            if (phone.isRcsUser() && rcsCapability != null) {
                rcsCaps = CommonMethodUtils.buildCapabilities(rcsCapability, phone);
            } else {
                rcsCaps = new Capabilities();
            }
            RcsService.prepareSyncCapData(phone);
            RcsCapabilityUtil.sendCapabilityQuery(phone.getNumber(), rcsCaps, mElroDexImpl);
        }
    }

    /**
     * Copies the number, note, audio path and result (default -1) from the post-call intent into a
     * bundle, along with an empty postCallInviteMap. Both post-call handlers share this bundle
     * shape.
     */
    private Bundle handlePostCallMessage(Intent intent) {
        String postCallNumber = SafeInterfaceUtils.getIntentString(intent, "number");
        String postCallNote = SafeInterfaceUtils.getIntentString(intent, "note");
        String postCallAudioPath =
                SafeInterfaceUtils.getIntentString(intent, "audio_message_path");
        int postCallResult = SafeInterfaceUtils.getIntentInt(intent, "result", INVALID_VALUE);
        HashMap<String, String> postCallInviteMap = new HashMap<>();
        Bundle data = new Bundle();
        data.putString("postcallnumber", postCallNumber);
        data.putString("postcallnote", postCallNote);
        data.putString("postcallpath", postCallAudioPath);
        data.putInt("postcallresult", postCallResult);
        data.putSerializable("postCallInviteMap", postCallInviteMap);
        return data;
    }

    /**
     * Incoming post-call info is routed by message priority. 1 goes to 2501 and every other value
     * to 2601. The extras themselves are read from the intent, not from the message.
     */
    private void handlePostCallReceiveMessage(Context context, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (!(serializable instanceof Message2)) {
            return;
        }
        Bundle data = handlePostCallMessage(intent);
        Message2 msg = (Message2) serializable;
        if (msg.getPriority() == 1) {
            RcsService.postForward(2501, data);
        } else {
            RcsService.postForward(2601, data);
        }
    }

    /**
     * Without a message, only the send result is reported: info_type 1 posts event 1306 and any
     * other value posts 1307. With a message, the full post-call bundle is forwarded to 2701 for
     * priority 1 and to 2801 otherwise.
     */
    private void handlePostCallSendMessage(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        if (!(serializable instanceof Message2)) {
            int postCallSendResult = SafeInterfaceUtils.getIntentInt(intent, "result",
                    INVALID_VALUE);
            Bundle data = new Bundle();
            data.putInt("result", postCallSendResult);
            int postCallSendType = SafeInterfaceUtils.getIntentInt(intent, "info_type",
                    INVALID_VALUE);
            if (postCallSendType == 1) {
                mElroDexImpl.postEvent(1306, data);
            } else {
                mElroDexImpl.postEvent(1307, data);
            }
            return;
        }
        Bundle data = handlePostCallMessage(intent);
        Message2 msg = (Message2) serializable;
        int type = msg.getPriority();
        RcsService.postForward((type == 1)
                ? 2701
                : 2801, data);
    }

    /**
     * Being removed from a group is recorded with status 3 and the reason (default -1) through
     * provider sync 1015, and then the group's messages are resynced.
     */
    private void handleRemovedFromGroup(Context ctx, Intent intent) {
        String rcsGroupId = SafeInterfaceUtils.getIntentStringOr(intent, "group_id", "");
        int reason = SafeInterfaceUtils.getIntentInt(intent, "reason", INVALID_VALUE);
        RcsLog.logDebug(TAG, "handleRemovedFromGroup groupId=" + rcsGroupId + " reason = " + reason);
        Bundle bundle = new Bundle();
        bundle.putString("rcsGroupId", rcsGroupId);
        bundle.putInt("status", 3);
        bundle.putInt("reason", reason);
        RcsService.postProviderSync(1015, bundle);
        RcsService.prepareSyncRcsGroupsMessages(rcsGroupId);
    }

    /**
     * Relays a revoke response. A missing revokeResponseStatus defaults to 1, and a missing
     * message gives sdk_msg_id 0 and chat_type 0.
     */
    private void handleRevokeMessageResponseAction(Context context, Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializable(intent,
                "message", null);
        long msgId = 0;
        int chatType = 0;
        if (serializable instanceof Message2) {
            Message2 message2 = (Message2) serializable;
            msgId = message2.getKeyId();
            chatType = message2.getChatType2();
        }
        RcsLog.logDebug(TAG, "handleChatFallBackSmsAction :msgId = "
                + msgId + " chatType = " + chatType);
        int revokeResult = SafeInterfaceUtils.getIntentInt(intent, "revokeResponseStatus", 1);
        Intent responseIntent = new Intent();
        responseIntent.putExtra("revokeResponseStatus", revokeResult);
        responseIntent.setAction("com.hihonor.rcs.ACTION_MESSAGE_RESPONSE_ACTION");
        responseIntent.putExtra("sdk_msg_id", msgId);
        responseIntent.putExtra("chat_type", chatType);
        context.sendBroadcast(responseIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * A released session leads to a fresh capability request for the peer. The release type is
     * only logged, and an empty number stops the method.
     */
    private void handleSessionReleased(Intent intent) {
        int releasedType = SafeInterfaceUtils.getIntentInt(intent, "status", INVALID_VALUE);
        String phoneNumber = SafeInterfaceUtils.getIntentStringOr(intent, "number", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            RcsLog.logError(TAG, "handleSessionReleased phoneNumber is null or empty, return");
            return;
        }
        RcsLog.logDebug(TAG, "handleSessionReleased releasedType is [" + releasedType + "]");
        RcsLog.logDebug(TAG, "handleSessionReleased call function [requestContactCapabilities]");
        mElroDexImpl.requestContactCapabilities2(phoneNumber);
    }

    /**
     * Share-sketch events become commands 751 to 754 (invite, status, info, send result). The
     * invite carries the peer number and the sketch type, default 0.
     */
    private void handleShareSketchInvite(Context ctx, Intent intent) {
        Bundle data = new Bundle();
        data.putString("shareSketchNumber", SafeInterfaceUtils.getIntentString(intent,
                "Number"));
        data.putInt("shareSketchType", SafeInterfaceUtils.getIntentInt(intent,
                "SketchType", 0));
        mElroDexImpl.postShareSketchCmd(
                751, data);
    }

    /**
     * The four point arrays stay null when missing and are stored as null in the bundle, so
     * receivers of command 753 must check for null. Numeric and boolean fields default to 0 or
     * false.
     */
    private void handleShareSketchReceiveInfo(Context ctx, Intent intent) {
        double[] drawPoints = SafeInterfaceUtils.getIntentDoubleArray(intent,
                "DrawPoints",
                null);
        double[] boundsPoints = SafeInterfaceUtils.getIntentDoubleArray(intent,
                "BoundsPoints",
                null);
        double[] markerPoint = SafeInterfaceUtils.getIntentDoubleArray(intent,
                "MarkerPoint",
                null);
        double[] userPoint = SafeInterfaceUtils.getIntentDoubleArray(intent,
                "UserPoint",
                null);

        Bundle data = new Bundle();
        data.putString("shareSketchNumber", SafeInterfaceUtils.getIntentString(intent,
                "Number"));
        data.putString("shareSketchAction", SafeInterfaceUtils.getIntentString(intent,
                "Action"));
        data.putInt("shareSketchDrawColor", SafeInterfaceUtils.getIntentInt(intent,
                "DrawColor",
                0));
        data.putFloat("shareSketchDrawWidth", SafeInterfaceUtils.getIntentFloat(intent,
                "DrawWidth",
                0));
        data.putBoolean("shareSketchIsErase", SafeInterfaceUtils.getIntentBoolean(intent,
                "IsErase",
                false));
        data.putString("shareSketchImage", SafeInterfaceUtils.getIntentString(intent,
                "Image"));
        data.putDoubleArray("shareSketchDrawPoints",
                drawPoints);
        data.putInt("shareSketchBackgroundColor", SafeInterfaceUtils.getIntentInt(intent,
                "BackGroundColor",
                0));
        data.putDoubleArray("shareSketchBoundsPoints", boundsPoints
        );
        data.putString("shareSketchMarkerTitle", SafeInterfaceUtils.getIntentString(intent,
                "MarkerTitle"));
        data.putString("shareSketchMarkerSnippet", SafeInterfaceUtils.getIntentString(intent,
                "MarkerSnippet"));
        data.putDoubleArray("shareSketchMarkerPoint", markerPoint);
        data.putString("shareSketchMarkerId", SafeInterfaceUtils.getIntentString(intent,
                "MarkerId"));
        data.putString("shareSketchRemoveId", SafeInterfaceUtils.getIntentString(intent,
                "RemoveId"));
        data.putDoubleArray("shareSketchUserPoint", userPoint);
        mElroDexImpl.postShareSketchCmd(
                753, data);
    }

    /**
     * Unlike the other share-sketch handlers, a missing number here becomes "" rather than
     * whatever getIntentString returns.
     */
    private void handleShareSketchSendResult(Intent intent) {
        Bundle data = new Bundle();
        data.putInt("shareSketchInfoSendResult",
                SafeInterfaceUtils.getIntentInt(intent, "SketchInfoSendResult", 0));
        data.putString("shareSketchNumber",
                SafeInterfaceUtils.getIntentStringOr(intent, "Number", ""));
        mElroDexImpl.postShareSketchCmd(
                754, data);
    }

    private void handleShareSketchSessionStatusChanged(Context ctx, Intent intent) {
        Bundle data = new Bundle();
        data.putInt("shareSketchSessionStatus",
                SafeInterfaceUtils.getIntentInt(intent, "SessionStatus", 0));
        data.putString("shareSketchNumber", SafeInterfaceUtils.getIntentString(intent,
                "Number"));
        mElroDexImpl.postShareSketchCmd(752,
                data);
    }

    /**
     * Converts the SDK message id into a local id for chat type 1. That id is appended as a path
     * segment to the chat URI, and the row's "address" column is read, so capabilities are
     * requested for that single peer.
     */
    private void handleSingleMessageSendFailed(Context ctx, Message2 msg) {
        String delSelectionArgs =
                String.valueOf(GroupOperateCodes.toLocalMsgId(msg.getKeyId(), 1, ctx));
        Uri delUri = Uri.parse("content://rcsim/chat");
        delUri = delUri.buildUpon().appendPath(delSelectionArgs).build();
        String[] projection = new String[]{"address"};
        sendCapabilityOptionQuery(ctx, delUri, projection, null, null);
    }

    /**
     * Status 64 marks the group message failed through the fail sync. Any other status updates the
     * per-peer delivery status of the group message.
     */
    private void handleTextOrLocationGroupMsgStatusChange(int msgStatus, Message2 msg) {
        if (msgStatus == 64) {
            RcsService.prepareSyncRcsDatabaseWhenMsgFail(105, 2,
                    msg.getKeyId());
        } else {
            RcsService.prepareGroupMessageStatus(msg.getKeyId(), msg.getPeer(), msgStatus);
        }
    }

    /**
     * Messages without a peer are ignored. Group chats (2 and 3) go to the group status update.
     * Single chats (1) sync the status and then may send a report toast. Status 8 sends
     * messagestatus 1 and status 0 sends messagestatus 2. Other statuses, including 64, send no
     * toast.
     */
    private void handleTextOrLocationMessageStatusChange(Context context, int msgStatus,
            int chatType, Message2 msg) {
        if (msg.getPeer() == null) {
            return;
        }
        switch (chatType) {
            case 3:
            case 2:
                handleTextOrLocationGroupMsgStatusChange(msgStatus, msg);
                break;

            case 1:
                if (msgStatus == 64) {
                    handleTextOrLocationSingleMessageFail(context, msg);
                } else if (msgStatus != 9
                        || !RcsService.isGraceUndelivered()
                        || CommonMethodUtils.checkServiceState(context)) {
                    if (msgStatus == 9) {
                        RcsService.prepareSyncRcsDatabaseMsgAsUndelivered(
                                101, 2,
                                msg.getKeyId());
                    } else {
                        RcsService.prepareSyncRcsDatabase(101,
                                2, msg.getKeyId());
                    }
                    // The undelivered popup (event 1302) is posted only for status 9 and only when
                    // popups are enabled. It carries the local message id and the peer number.
                    if (msgStatus == 9
                            && RcsService.getPopupWhenUndelivered()) {
                        Bundle data = new Bundle();
                        data.putLong("msgId",
                                GroupOperateCodes.toLocalMsgId(msg.getKeyId(),
                                        1, context));
                        data.putString("address", msg.getPeer().getNumber());
                        mElroDexImpl.postEvent(
                                1302, data);
                    }
                }
                Intent intent = new Intent("com.hihonor.reporttoast");
                intent.putExtra("peername", msg.getPeer().getNumber());
                switch (msgStatus) {
                    case 8:
                        intent.putExtra("messagestatus", 1);
                        context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
                        break;
                    case 0:
                        intent.putExtra("messagestatus", 2);
                        context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * The failed single message is marked undelivered, and reported through event 1302, only when
     * store-and-forward is unsupported, the stored chat status equals -1 and grace handling is
     * off. If no row is found, getMsgStatusInDb returns -128, so that case takes the plain fail
     * sync instead.
     */
    private void handleTextOrLocationSingleMessageFail(Context context, Message2 msg) {
        long mmsMsgId = GroupOperateCodes.toLocalMsgId(msg.getKeyId(),
                1, context);
        int msgStatusInDb = getMsgStatusInDb(context, mmsMsgId);
        RcsLog.logDebug(TAG, "handleMessageStatusChanged mmsMsgId=" + mmsMsgId
                + " msgStatusInDb=" + msgStatusInDb);
        if (!CommonMethodUtils.isStoreAndForwardSupported()
                && msgStatusInDb == INVALID_VALUE
                && !RcsService.isGraceUndelivered()) {
            RcsService.prepareSyncRcsDatabaseMsgAsUndelivered(101,
                    2, msg.getKeyId());
            RcsLog.logDebug(TAG, "STATUS_SEND_FAILED sdkMsgId="
                    + msg.getKeyId() + ",mmsMsgId=" + mmsMsgId);
            Bundle data = new Bundle();
            data.putLong("msgId",
                    mmsMsgId);
            data.putString("address", msg.getPeer().getNumber());
            // When auto-resend is enabled, the status is read a second time. The auto-resend flag
            // is added only if it is still -1 at this point.
            if (RcsService.isUndeliveredAutoResendEnable()) {
                int dbStatus = getMsgStatusInDb(context, mmsMsgId);
                RcsLog.logDebug(TAG, "STATUS_SEND_FAILED dbStatus=" + dbStatus);
                if (dbStatus == INVALID_VALUE) {
                    data.putBoolean("undelivered_auto_resend", true);
                }
            }
            mElroDexImpl.postEvent(1302, data);
        } else {
            RcsService.prepareSyncRcsDatabaseWhenMsgFail(101,
                    2,
                    msg.getKeyId());
        }
    }

    /**
     * Only TextMessage instances are handled. A message counts as a location only when both the
     * latitude and longitude JSON fields are present. Otherwise it is processed as ordinary
     * incoming chat.
     */
    private void handleTextOrSmsMsgIncoming(Message2 msg) {
        if (!(msg instanceof TextMessage)) {
            return;
        }
        TextMessage textmsg = (TextMessage) msg;
        if (textmsg.getJsonField("latitude") == null
                || textmsg.getJsonField("longitude") == null) {
            processInComingChatMessage(msg);
        } else {
            ChatSession sess = null;
            if (msg.getPeer() != null) {
                sess = ChatSession.findByNumber(msg.getPeer().getNumber());
            }
            // Blacklisted location messages are not stored, and their chat session, if one is
            // found by peer number, is rejected.
            if (CommonMethodUtils.isInBlackList(msg)) {
                if (sess != null) {
                    sess.reject();
                    RcsLog.logDebug(TAG, "after decline");
                }
                RcsLog.logDebug(FT_TAG, "the location msg is in black list.");
            } else {
                processInComingLocationMessage(textmsg);
                RcsLog.logDebug(TAG, "before accept");
                // Auto-accept needs a single chat, a DM AutAccept value of exactly "1", and a
                // session found for the peer. The location is stored first, whether or not the
                // session is accepted.
                if (textmsg.getChatType2() == 1
                        && AUTO_RECEIVEING.equals(SysApi.getDMConfig(
                                "./IM/RCS/Ext/RCS-e/AutAccept"))
                        && sess != null) {
                    sess.accept();
                    RcsLog.logDebug(TAG, "after accept");
                }
            }
        }
    }

    /**
     * The blacklist update is relayed only when the impl reports a non-empty chatbot URL list.
     */
    private void handleUpdateChatbotNetBlacklistAction(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        if (TextUtils.isEmpty(mElroDexImpl.getChatbotUrls())) {
            //not support specific chatbot intent
            RcsLog.logDebug(TAG,
                    "handleUpdateChatbotNetBlacklistAction not support specific chatbot.");
            return;
        }
        RcsLog.logDebug(TAG, "handleUpdateChatbotNetBlacklistAction");
        String serviceId = SafeInterfaceUtils.getIntentString(intent, "serviceId");
        Intent updateChatbotBlacklistIntent = new Intent();
        updateChatbotBlacklistIntent.setAction("com.hihonor.rcs.ACTION_UPDATE_CHATBOT_BLACKLIST");
        updateChatbotBlacklistIntent.putExtra("service_id", serviceId);
        context.sendBroadcast(updateChatbotBlacklistIntent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Looks up the group's thread_id by name and inserts a row of type GROUP_CREATE_FAIL into that
     * thread. If there is no group row, threadId stays -1 and nothing is inserted.
     */
    private void insertGroupCreateFailNotificationMessage(String id, Context ctx) {
        if (ctx == null || TextUtils.isEmpty(id)) {
            return;
        }
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri uri = Uri.parse("content://rcsim/rcs_groups");
        try {
            long threadId = -1;
            try (Cursor cursor = contentResolver.query(uri,
                    new String[]{"thread_id"},
                    "name = ?", new String[]{id}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int threadIdIndex = cursor.getColumnIndexOrThrow("thread_id");
                    threadId = cursor.getLong(threadIdIndex);

                    RcsLog.logDebug(TAG,
                            "insertGroupCreateFailNotificationMessage threadId = " + threadId);
                }
                if (threadId < 0) {
                    RcsLog.logError(TAG, "insertGroupCreateFailNotificationMessage failed");
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("type", GROUP_CREATE_FAIL);
                values.put("thread_id", threadId);
                values.put("date", System.currentTimeMillis());
                contentResolver.insert(
                        Uri.parse("content://rcsim/rcs_group_message"), values);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "Get thread id error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "getMsgStatusInDb: error");
        }
    }

    /**
     * Inserts a type-30 notice row into the given thread. needSendRcsGroupCreateBroadCast calls
     * this when it finds an ended group being created again.
     */
    private void insertGroupCreateNoticeMsg(Context context, long threadId) {
        if (context == null) {
            return;
        }
        try {
            RcsLog.logDebug(TAG, "insertGroupCreateNoticeMsg threadId:" + threadId);
            ContentValues values = new ContentValues(DEFAULT_CONTENT_VALUES_SIZE);
            values.put("thread_id", threadId);
            values.put("type", 30);
            values.put("date", System.currentTimeMillis());

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.insert(Uri.parse("content://rcsim/rcs_group_message"), values);
            values.clear();
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "insertGroupCreateNoticeMsg error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "insertGroupCreateNoticeMsg: error");
        }
    }

    /**
     * Membership test for the MaaP actions. It must stay in step with the branches of
     * handleMaapAction.
     */
    private boolean isActionForMaap(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING_SUGGESTION":
            case "com.hihonor.rcs.message.EVENT_INQUIRY_CHATBOT_INFO":
            case "com.hihonor.rcs.message.EVENT_UPDATE_CHATBOT_NET_BLACKLIST":
            case "com.hihonor.rcs.message.EVENT_NEED_RESEND_WITH_NEWURI":
                return true;
            default:
                return false;
        }
    }

    /**
     * These four actions are the ones that handleLoginResponse handles.
     */
    private boolean isNeedHandleLoginResponse(String action) {
        return "com.hihonor.rcs.login.NETWORK_AUTH_FAILED".equals(action)
        || "com.hihonor.rcs.login.MSISDN_INVALID".equals(action)
        || "com.hihonor.rcs.login.PASSWORD_MISSED".equals(action)
        || "com.hihonor.rcs.login.PARAM_RECONFIG".equals(action);
    }

    /**
     * Decides whether the group-create sync includes the topic and callback. That happens when no
     * group row exists, or when the row's status is 3, in which case a create notice is also
     * inserted into its thread. A null cursor, any other status, or an error returns false.
     */
    private boolean needSendRcsGroupCreateBroadCast(Context ctx, String groupId) {
        boolean isNeedSend = false;
        RcsLog.logDebug(TAG, "needSendRcsGroupCreateBroadCast groupId:" + groupId);
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            Uri uri = Uri.parse("content://rcsim/rcs_groups");
            try (Cursor cursor = contentResolver.query(uri, null, "name = ?",
                    new String[]{groupId}, null)) {
                if (cursor == null) {
                    return false;
                }

                if (cursor.getCount() == 0) {
                    RcsLog.logDebug(TAG, "needSendRcsGroupCreateBroadCast group chat not found");
                    isNeedSend = true;
                } else {
                    cursor.moveToFirst();
                    int statusIndex = cursor.getColumnIndexOrThrow("status");
                    int status = cursor.getInt(statusIndex);
                    if (status == 3) {
                        RcsLog.logDebug(TAG, "needSendRcsGroupCreateBroadCast group chat is end");
                        isNeedSend = true;
                        int threadIdIndex = cursor.getColumnIndexOrThrow("thread_id");
                        long threadId = cursor.getLong(threadIdIndex);
                        insertGroupCreateNoticeMsg(ctx, threadId);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "getCurrentGroupChatStatus error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "needSendRcsGroupCreateBroadCast: error");
        }
        return isNeedSend;
    }

    /**
     * Wraps the message under "incomingIm". A single chat is forwarded as 2101 and also posts
     * event 1303 with the peer number. A group chat is forwarded as 2201. Other chat types are
     * dropped.
     */
    private void processInComingChatMessage(Message2 msg) {
        int messageType = msg.getChatType2();
        String chatInvitationKey = "incomingIm";
        HashMap<String, Message2> chatInvitationMap =
                new HashMap<>(DEFAULT_MAP_SIZE);
        chatInvitationMap.put(chatInvitationKey, msg);
        Bundle data = new Bundle();
        data.putSerializable("chatInvitationMap", chatInvitationMap);
        RcsLog.logDebug(TAG, "processInComingChatMessage chatType = " + messageType);
        switch (messageType) {
            case 1:
                RcsService.postForward(
                        2101, data);
                if (msg.getPeer() != null) {
                    Bundle bd = new Bundle();
                    bd.putString("address", msg.getPeer().getNumber());
                    mElroDexImpl.postEvent(1303, bd);
                }
                break;
            case 2:
                RcsService.postForward(
                        2201, data);
                break;
            default:
        }
    }

    /**
     * Builds the location row and picks the target table from the chat type. Single chats use 102.
     * Group chats use 106 when CMCC group management is enabled and -1 otherwise. Any other chat
     * type returns without syncing. The message body fills both title and subTitle.
     */
    private void processInComingLocationMessage(TextMessage textMessage) {
        ContentValues values = new ContentValues();
        values.put("thread_id", textMessage.getThreadId());
        values.put("msg_id", textMessage.getKeyId());
        values.put("file_type", textMessage.getPriority());
        values.put("latitude", textMessage.getJsonField("latitude"));
        values.put("longitude", textMessage.getJsonField("longitude"));
        values.put("title", textMessage.getBody());
        values.put("subTitle", textMessage.getBody());
        int provideTable = 0;
        switch (textMessage.getChatType2()) {
            case 1:
                provideTable = 102;
                values.put("chat_type", 1);
                break;

            case 2:
                if (CommonUtils.isCmccGpManageEnabled()) {
                    provideTable = 106;
                    values.put("chat_type", 2);
                } else {
                    provideTable = INVALID_VALUE;
                }
                break;
            default:
                RcsLog.logError(FT_TAG, "processInComingLocationMessage, unknown chat type");
                return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("insertFileMap", values);
        // The delivery status is reused as service_kind, and 0 is replaced by 6. For example,
        // status 0 stores service_kind 6 and status 3 stores 3.
        int serviceKind = textMessage.getDeliveryStatus();
        if (serviceKind == 0) {
            serviceKind = 6;
        }
        ContentValues extensionInfo = new ContentValues();
        extensionInfo.put("service_kind", serviceKind);
        RcsLog.logDebug(FT_TAG,
                "processInComingLocationMessage chatType=" + textMessage.getChatType2()
                        + " serviceKind=" + serviceKind + " msgId=" + textMessage.getKeyId());
        RcsService.prepareSyncRcsExtDatabase(provideTable, 1,
                textMessage.getKeyId(), extensionInfo,
                3001, bundle);
    }

    /**
     * Group file messages are dropped unless CMCC group management is enabled. All others are
     * forwarded under "incomingfile" as request 2303.
     */
    private void processIncomingFtMessage(Message2 msg) {
        RcsLog.logDebug(FT_TAG, "processIncomingFtMessage");
        if (msg.getChatType2() == 2
                && !CommonUtils.isCmccGpManageEnabled()) {
            RcsLog.logInfoIfEnabled(FT_TAG,
                    "not process group file Message for not support in cmcc!");
            return;
        }
        HashMap<String, Message2> chatInvitationMap =
                new HashMap<>(DEFAULT_MAP_SIZE);
        chatInvitationMap.put("incomingfile", msg);
        Bundle data = new Bundle();
        data.putSerializable("chatInvitationMap", chatInvitationMap);
        RcsService.postForward(2303, data);
    }

    private void resetCapaValiMapWhenLogout(int loginMode) {
        // Only status 2 resets the map. Other statuses leave it in place.
        if (loginMode == 2) {
            mElroDexImpl.resetCapabilityMap();
            RcsLog.logDebug(TAG, "resetCapaValiMapWhenLogout resetCapValidityMap");
        }
    }

    /**
     * While RcsAutoConfig still allows retries, the group list fetch is restarted with retryFlag
     * 1. Once retries are exhausted, event 1002 reports the number and the final status.
     */
    private void retrySyncGroup(String number, int status) {
        if (RcsAutoConfig.isNeedRetrySyncGroup()) {
            Intent intent = new Intent();
            intent.putExtra("retryFlag", 1);
            intent.putExtra("persubConfNum", 20);
            RcsLog.logDebug(TAG, "handleGroupUpdateComplete: retry from failed");
            GroupConversation.fetchGroupListForFirstLogin(intent);
        } else {
            RcsLog.logDebug(TAG, "handleGroupUpdateComplete: send event group "
                    + "sync complete failed");
            Bundle bd = new Bundle();
            bd.putString("number", number);
            bd.putInt("status", status);
            mElroDexImpl.postEvent(1002, bd);
        }
    }

    /**
     * Runs the query and requests capabilities for the value in column 0 of every row. Bot
     * platform URIs are converted to SIP URIs, with "" when conversion yields nothing. Other
     * values are normalized as phone numbers. Empty results are skipped. An empty or null cursor,
     * or a query error, requests nothing.
     */
    private void sendCapabilityOptionQuery(Context ctx, Uri uri, String[] projection,
            String selection, String[] options) {
        try {
            ContentResolver cr = ctx.getContentResolver();
            try (Cursor cursor = cr.query(uri, projection, selection,
                    options, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                do {
                    String number = cursor.getString(NUMBER_COLUMN_INDEX);
                    if (AddressUtils.isBotplatformUri(number)) {
                        String chatbotSipUri = AddressUtils.toSipUri(number)
                                .orElse("");
                        number = chatbotSipUri;
                    } else {
                        number = PhoneNumberUtils.normalizeNumber(number);
                    }
                    if (!TextUtils.isEmpty(number)) {
                        RcsLog.logDebug(TAG,
                                "EVENT_MESSAGE_STATUS_CHANGED capabilities = "
                                        + mElroDexImpl.requestContactCapabilities2(number));
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(FT_TAG, "sendCapabilityOptionQuerySingle: query data error");
        } catch (Exception e) {
            // catch unknown error
            RcsLog.logError(TAG, "sendCapabilityOptionQuery: error");
        }
    }

    /**
     * Runs only for delivered messages (status 8) that have a peer. File types 4, 5, 7 and 8
     * refresh the peer in any chat type. Text and location types 1 and 3 refresh it only in single
     * chat.
     */
    private void updateCapValiTimeMapWhenMessStatusChanged(Message2 msg, int msgStatus) {
        if (msgStatus != 8 || msg.getPeer() == null) {
            return;
        }
        RcsLog.logInfoIfEnabled(TAG,
                "updateCapValiTimeMapWhenMessStatusChanged, "
                        + "msgStatus is STATUS_DELIVERY_OK");
        if (msg.getPriority() == 4
                || msg.getPriority() == 7
                || msg.getPriority() == 5
                || msg.getPriority() == 8) {
            RcsLog.logDebug(TAG,
                    "updateCapValiTimeMapWhenMessStatusChanged STATUS_DELIVERY_OK for FT");
            updateCapaValiMap(msg.getPeer().getNumber());
        }
        if ((msg.getPriority() == 1
                || msg.getPriority() == 3)
                && msg.getChatType2() == 1) {
            RcsLog.logDebug(TAG,
                    "updateCapValiTimeMapWhenMessStatusChanged STATUS_DELIVERY_OK for IM");
            updateCapaValiMap(msg.getPeer().getNumber());
        }
    }

    /**
     * Only single-chat messages that have a peer refresh the capability validity time. Group chat
     * messages are only logged.
     */
    private void updateCapValiTimeMapWhenMessageInComing(Message2 msg) {
        if (msg.getChatType2() != 1) {
            RcsLog.logDebug(TAG,
                    "updateCapValiTimeMapWhenMessageInComing for group chat");
        } else if (msg.getPeer() != null) {
            updateCapaValiMap(msg.getPeer().getNumber());
        }
    }

    private void updateCapaValiMap(String number) {
        //update remote cap expired time after message send or received
        mElroDexImpl.setConversationInfo(number);
    }
}
