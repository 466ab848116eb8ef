/*
 * Mirrors RCS chat, group, member and file-transfer data from the provider URIs in MessageUris
 * into the rcsim content provider, then tells other components through broadcasts and events
 * posted on the callback. Messages arrive in handleMessage and go through the same steps: for
 * codes 1001 and 1002 the sdk row is read into ContentValues first, buildSyncBundle picks a
 * preparation step by message code, and processSyncLocalDatabase2 either hands the code to a
 * group-specific routine or inserts, updates or deletes by operateType. postSyncDatabase2 then
 * handles file transfer, callback codes and the after-sync action. The context and callback fields
 * are shared by all paths, and setCallback must run before any message that posts an event.
 * sendSyncMessage and sendGroupSyncMessage re-enter handleMessage synchronously, so nested syncs
 * finish before the outer step goes on.
 */
package callback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.common.CommonUtils;
import app.common.RcsFeatureEnabler;
import app.common.RcsLog;
import app.common.RcsUris;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;
import app.common.TransferState;
import app.filetrans.FileTransHandlerHelper;
import app.filetrans.RcsSyncHelper;
import app.network.RcsAutoConfig;
import elrodex.ElroDexImpl;
import msgid.GroupOperateCodes;
import app.im.MessageUris;

/**
 * Runs on the looper given to the constructor, but the nested syncs started by sendSyncMessage and
 * sendGroupSyncMessage call handleMessage directly and so run on whichever thread is already
 * inside a handler step, not through the message queue.
 */
public class ProviderSyncHandler extends Handler {
    /**
     * Prefix for the debug logs written when shouldSkipUpdate looks at a group message's stored
     * status, built from TAG in the static block below.
     */
    public static final String FILE_TRANS_TAG;
    public static final String TAG;
    /**
     * Receives events through postEvent. The 1012 branch of handleMessage checks it for null,
     * while the other event posts in this class call it directly, so setCallback has to be called
     * before messages that post events are handled.
     */
    public ElroDexImpl callback = null;
    /**
     * Can be null. The constructor logs this but still builds the handler, and the database
     * methods check it and return early, or return their neutral value, when it is missing.
     */
    public Context context;

    static {
        // TAG is the simple class name, and FILE_TRANS_TAG is that name with a file-transfer
        // suffix, so both prefixes stay in step if the class is renamed.
        Class<ProviderSyncHandler> cls = ProviderSyncHandler.class;
        TAG = cls.getSimpleName();
        FILE_TRANS_TAG = TAG + " FileTrans: ";
    }

    /**
     * The looper decides which thread runs queued messages. A null context is logged but accepted,
     * so later calls fall back to their null-context branches instead of the constructor throwing.
     */
    public ProviderSyncHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
        if (context == null) {
            RcsLog.logError(TAG, "ProviderSyncHandler mContext is null");
        }
    }

    /**
     * Tells the messaging package that a group chat message has arrived. The sdk message id is
     * mapped to a local id with chat type 2, the same value that goes into msgChatType, and the
     * broadcast reaches only receivers holding the RCS chat permission.
     */
    public final void processGroupChatCallBack(Bundle bundle) {
        if (bundle == null || this.context == null) {
            RcsLog.logError(TAG, "processGroupChatCallBack bundle or context is null.");
            return;
        }
        Intent intent = new Intent("com.hihonor.im.broadcast.MESSAGE");
        intent.setPackage("com.hihonor.mms");
        intent.putExtra("msgChatType", 2);
        // The mapping needs the context, which is why the method stops earlier when the context is
        // null instead of sending a broadcast without an id.
        intent.putExtra("msgId", GroupOperateCodes.toLocalMsgId(SafeInterfaceUtils.getBundleLong(bundle, "msgId"), 2, this.context));
        this.context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * One-to-one version of processGroupChatCallBack. It maps the id with chat type 1 and also
     * forwards the peer address and name. Missing keys become empty strings, so the receiver never
     * gets null extras for those two fields.
     */
    public final void process1To1ChatCallBack(Bundle bundle) {
        if (bundle == null || this.context == null) {
            RcsLog.logError(TAG, "process1To1ChatCallBack bundle or context is null.");
            return;
        }
        Intent intent = new Intent("com.hihonor.im.broadcast.MESSAGE");
        intent.setPackage("com.hihonor.mms");
        intent.putExtra("msgChatType", 1);
        intent.putExtra("msgId", GroupOperateCodes.toLocalMsgId(SafeInterfaceUtils.getBundleLong(bundle, "msgId"), 1, this.context));
        intent.putExtra("address", SafeInterfaceUtils.getBundleStringOr(bundle, "address", ""));
        intent.putExtra("peername", SafeInterfaceUtils.getBundleStringOr(bundle, "peername", ""));
        this.context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Reports the result of creating a group twice, first as event 1311 on the callback and then
     * as a broadcast restricted to the messaging package. Both carry the same group id, status and
     * topic, read once from the incoming bundle.
     */
    public final void processGroupSendBroadcastCallBack(Bundle bundle) {
        if (bundle == null || this.context == null) {
            RcsLog.logError(TAG, "processGroupSendBroadcastCallBack bundle or context is null.");
            return;
        }
        Bundle eventBundle = new Bundle();
        // The incoming key rcsGroupId is sent out as groupId, both in the event bundle and in the
        // intent extra.
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        eventBundle.putString("groupId", groupId);
        boolean status = SafeInterfaceUtils.getBundleBoolean(bundle, "status", false);
        eventBundle.putBoolean("status", status);
        String topic = SafeInterfaceUtils.getBundleStringOr(bundle, "topic", "");
        eventBundle.putString("topic", topic);
        this.callback.postEvent(1311, eventBundle);
        Intent intent = new Intent("com.hihonor.rcs.message.groupcreated");
        intent.putExtra("groupId", groupId);
        intent.putExtra("status", status);
        intent.putExtra("topic", topic);
        intent.setPackage("com.hihonor.mms");
        this.context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Handles dispatch code 1018. The status int is turned into a string because
     * updateGroupsTableRelevant takes its value as text and parses it back for 1015 and 1018:
     * status 5 becomes "5" and is stored as 5. Event 1004 is then posted with the unchanged
     * incoming bundle.
     */
    public final void processDismissSucceedLocalDb(Bundle bundle, int msgCode) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processDismissSucceedLocalDb bundle is null.");
            return;
        }
        updateGroupsTableRelevant(SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""), String.valueOf(SafeInterfaceUtils.getBundleInt(bundle, "status")), msgCode);
        this.callback.postEvent(1004, bundle);
    }

    /**
     * Handles dispatch code 1016. Each PeerInfo in partpList gives one member update and adds its
     * number to the list posted as event 1008. An empty or missing list still posts the event,
     * with an empty number list.
     */
    public final void processUpdateGroupManageTypeLocalDb(Bundle bundle, int msgCode) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processUpdateGroupManageTypeLocalDb bundle is null.");
            return;
        }
        // partpList must arrive as an ArrayList whose elements are PeerInfo. Any other
        // serializable type is logged and treated as an empty list, and the elements are cast to
        // PeerInfo further down.
        Serializable serializable = bundle.getSerializable("partpList");
        ArrayList peerList = null;
        if (serializable instanceof ArrayList) {
            peerList = (ArrayList) serializable;
        } else {
            RcsLog.logError(TAG, "processUpdateGroupManageTypeLocalDb partpList is not array list.");
        }
        // The numbers keep the order of partpList, so the event lists members in the order the sdk
        // sent them.
        ArrayList<String> numberList = new ArrayList<>();
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        if (peerList == null || peerList.size() == 0) {
            RcsLog.logInfoIfEnabled(TAG, "MSG_SYNC_UPDATE_GROUP_MANAGE_TYPE list is null or manage type is unchanged.");
        } else {
            int size = peerList.size();
            for (int i = 0; i < size; i++) {
                PeerInfo peerInfo = (PeerInfo) peerList.get(i);
                String number = peerInfo.getNumber();
                numberList.add(number);
                // Each member's manage type is written under msgCode, which must be 1016 to reach
                // the groupmanagetype column.
                updateMembersTableRelevant(groupId, number, peerInfo.getGrpManageType(), msgCode);
            }
        }
        // The event carries plain numbers under partpList, not the PeerInfo objects, so receivers
        // see the same key with a different element type.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("rcsGroupId", groupId);
        eventBundle.putSerializable("partpList", numberList);
        this.callback.postEvent(1008, eventBundle);
    }

    /**
     * Handles dispatch code 1017, a transfer of the group owner role. The current chair_man is
     * read from rcs_groups before anything is written, because updateGroupsTableRelevant later
     * overwrites that column with the new address. The old owner gets role 1 and the new one role
     * 2, and event 1009 forwards the incoming bundle.
     */
    public final void processUpdateGroupRoleLocalDb(Bundle bundle, int msgCode) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processUpdateGroupRoleLocalDb bundle is null.");
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        // getGroupColumn returns null unless exactly one rcs_groups row has this name, in which
        // case the member update receives a null address.
        updateMembersTableRelevant(groupId, getGroupColumn(groupId, "chair_man"), 1, msgCode);
        String address = SafeInterfaceUtils.getBundleStringOr(bundle, "address", "");
        // The new address gets role 2 and becomes chair_man. Both writes need msgCode to be 1017.
        updateMembersTableRelevant(groupId, address, 2, msgCode);
        // This runs after both member rows are written, so the groups row names the new owner only
        // after the role change has been applied.
        updateGroupsTableRelevant(groupId, address, msgCode);
        this.callback.postEvent(1009, bundle);
    }

    /**
     * Handles dispatch code 1020 by copying the group's newer sdk event messages into rcsim
     * through updateMembersTableRelevantUpdate. A missing group id becomes the empty string and is
     * passed on as such.
     */
    public final void processRcsGroupsMessageLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processRcsGroupsMessageLocalDb bundle is null.");
        } else {
            updateMembersTableRelevantUpdate(SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""));
        }
    }

    /**
     * Handles dispatch code 1021. operateType 1 means a new invitation, which is copied into the
     * local chat table. Any other value is read as a change to an existing invitation's status.
     */
    public final void processRcsGroupInviteStatueLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processRcsGroupInviteStatueLocalDb bundle is null.");
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS MSG_SYNC_RCS_GROUPS_INVITE_STATUS groupId=" + groupId);
        String address = SafeInterfaceUtils.getBundleStringOr(bundle, "address", "");
        // sdk_msg_id defaults to 0 when absent, and insertGroupInviteMessage then looks up sms._id
        // 0.
        if (SafeInterfaceUtils.getBundleInt(bundle, "operateType") == 1) {
            insertGroupInviteMessage(groupId, SafeInterfaceUtils.getBundleLongOr(bundle, "sdk_msg_id", 0L), address, SafeInterfaceUtils.getBundleStringOr(bundle, "groupchat_topic", ""));
        } else {
            updateGroupInviteStatus(groupId, address, SafeInterfaceUtils.getBundleInt(bundle, "status"));
        }
    }

    /**
     * Handles dispatch code 1014. The server-side topic is stored in the server_subject column of
     * the group row, chosen by msgCode 1014 inside updateGroupsTableRelevant, and event 1003
     * forwards the incoming bundle.
     */
    public final void processGroupChatTopicOnServerLocalDb(Bundle bundle, int msgCode) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processGroupChatTopicOnServerLocalDb bundle is null.");
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        String topicOnServer = SafeInterfaceUtils.getBundleStringOr(bundle, "groupchat_topic_on_server", "");
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS MSG_SYNC_GROUPCHAT_TOPIC_ON_SERVER groupId=" + groupId);
        updateGroupsTableRelevant(groupId, topicOnServer, msgCode);
        this.callback.postEvent(1003, bundle);
    }

    /**
     * Handles dispatch code 1022. Unlike most group handlers here, it reads the group id from the
     * key group_id, not rcsGroupId.
     */
    public final void processGroupDisplayNameChangeLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processGroupDisplayNameChangeLocalDb bundle is null.");
        } else {
            updateGroupChatMyDisplayName(SafeInterfaceUtils.getBundleStringOr(bundle, "group_id", ""), SafeInterfaceUtils.getBundleStringOr(bundle, "nickName", ""));
        }
    }

    /**
     * Handles dispatch code 1011. It also reads group_id, and passes the member address and new
     * nickname on to updateGroupChatNickName, which picks its table rows by profile.
     */
    public final void processUpdateGroupMembersNickNameLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processUpdateGroupMembersNickNameLocalDb bundle is null.");
        } else {
            updateGroupChatNickName(SafeInterfaceUtils.getBundleStringOr(bundle, "group_id", ""), SafeInterfaceUtils.getBundleStringOr(bundle, "address", ""), SafeInterfaceUtils.getBundleStringOr(bundle, "nickName", ""));
        }
    }

    /**
     * Entry point for dispatch code 1024. It only delegates, so the copy of conversation ids runs
     * on the handler step that received the message.
     */
    public final void processBatchUpdateGroupConvId() {
        batchUpdateGroupConvId();
    }

    /**
     * Copies conversation_id from each sdk group conversation onto the rcsim rcs_groups row with
     * the same name, one update per sdk row. It records tp_convid_sync_end as true after the loop
     * and false after an exception. A null cursor returns without recording anything.
     */
    public final void batchUpdateGroupConvId() {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "batchUpdateGroupConvId mContext is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "batchUpdateGroupConvId ContentResolver is null");
            return;
        }
        try (Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupConversation, new String[]{"name", "conversation_id"}, null, null, null)) {
            if (cursorQuery == null) {
                RcsLog.logInfoIfEnabled(TAG, "batchUpdateGroupConvId cursor is null");
                return;
            }
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
            // skipped, a count of 0 is logged and the sync is still recorded as finished.
            cursorQuery.moveToFirst();
            while (!cursorQuery.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("conversation_id", cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("conversation_id")));
                String name = cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("name"));
                // A name with no local row updates nothing and is not reported. Matching is by
                // exact name, with no uniqueness check on the rcsim side.
                contentResolver.update(Uri.parse("content://rcsim/rcs_groups"), contentValues, "name = ?", new String[]{name});
                cursorQuery.moveToNext();
            }
            RcsAutoConfig.recordRcsInfo("tp_convid_sync_end", true);
            RcsLog.logInfoIfEnabled(TAG, "batchUpdateGroupConvId group count " + cursorQuery.getCount());
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "batchUpdateGroupConvId run error");
            RcsAutoConfig.recordRcsInfo("tp_convid_sync_end", false);
        } catch (Exception e) {
            RcsLog.logError(TAG, "batchUpdateGroupConvId: error");
            RcsAutoConfig.recordRcsInfo("tp_convid_sync_end", false);
        }
    }

    /**
     * Renames the local group row so that its name matches the sdk group named groupId. It finds
     * the single sdk row with that name and hands its chat_uri, owner_addr, name and
     * conversation_id to updateGroupIdToTp. Returns the number of rows updated, or 0 when
     * conversation ids are unsupported, the sdk count is not 1, or a query fails.
     */
    public final int updateGroupIdByConvId(String groupId) {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "updateGroupIdByConvId mContext is null");
            return 0;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "updateGroupIdByConvId resolver is null");
            return 0;
        }
        if (!RcsFeatureEnabler.getInstance().isConversationIdSupported()) {
            RcsLog.logError(TAG, "updateGroupIdByConvId tp not support convId");
            return 0;
        }
        String chatUri;
        String ownerAddr;
        String name;
        String conversationId;
        try {
            // The null projection returns all columns, which covers the four columns read below.
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupConversation, null, "name = ?", new String[]{groupId}, null);
            try {
                if (cursorQuery == null) {
                    RcsLog.logError(TAG, "updateGroupIdByConvId sdk count is null");
                    // With a null cursor the four values stay null, and updateGroupIdToTp then
                    // refuses them as empty and returns the 0 passed in.
                    chatUri = null;
                    ownerAddr = null;
                    name = null;
                    conversationId = null;
                } else {
                    // Zero rows or several rows with the same name are both treated as nothing to
                    // rename, so an ambiguous group is never renamed.
                    if (cursorQuery.getCount() != 1 || !cursorQuery.moveToFirst()) {
                        RcsLog.logInfoIfEnabled(TAG, "updateGroupIdByConvId sdk count is " + cursorQuery.getCount());
                        cursorQuery.close();
                        return 0;
                    }
                    chatUri = cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("chat_uri"));
                    ownerAddr = cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("owner_addr"));
                    name = cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("name"));
                    conversationId = cursorQuery.getString(cursorQuery.getColumnIndexOrThrow("conversation_id"));
                }
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "updateGroupIdByConvId query Exception");
            return 0;
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateGroupIdByConvId: error");
            return 0;
        }
        // 0 is the fallback result, so a refused or failed update makes this method return 0 as
        // well.
        int renamedCount = updateGroupIdToTp(chatUri, name, ownerAddr, conversationId, 0);
        RcsLog.logInfoIfEnabled(TAG, "updateGroupIdByConvId sdk final count is " + renamedCount);
        return renamedCount;
    }

    /**
     * resultCount is returned unchanged unless the update runs. All four values must be non-empty.
     */
    public final int updateGroupIdToTp(String chatUri, String name, String ownerAddr, String conversationId, int resultCount) {
        // Both the context and its resolver are checked before any work, and the caller's
        // resultCount comes back unchanged when either is missing.
        Context context = this.context;
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG, "updateGroupIdToTp context or resolver is null");
            return resultCount;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        if (!TextUtils.isEmpty(chatUri) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(ownerAddr) && !TextUtils.isEmpty(conversationId)) {
            // Only the name column is written. The row is found by owner, chat uri and
            // conversation id, so a local group row holding those three values takes on the sdk
            // name. For example, an sdk row named g1 with owner a, chat uri u and conversation c
            // sets name to g1 on the local row holding a, u and c.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("name", name);
            try {
                // resultCount becomes the number of rows updated. If update throws, the caller's
                // value is returned.
                resultCount = contentResolver.update(Uri.parse("content://rcsim/rcs_groups"), contentValues, " owner_addr = ? and chat_uri = ? and conversation_id = ? ", new String[]{ownerAddr, chatUri, conversationId});
                RcsLog.logInfoIfEnabled(TAG, "updateGroupIdByConvId resultCount " + resultCount);
            } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "updateGroupIdToTp update exception");
            } catch (Exception e) {
                RcsLog.logError(TAG, "updateGroupIdToTp: error");
            }
        } else {
            RcsLog.logError(TAG, "updateGroupIdByConvId update failed");
        }
        return resultCount;
    }

    /**
     * sdkMsgId is the chat row id on the sdk side. That row is copied into rcsim chat together with its
     * group id and owner address.
     */
    public final void insertGroupInviteMessage(String globalGroupId, long sdkMsgId, String address, String topic) {
        // Copies one invitation message from the sdk chat table into rcsim chat, then announces
        // it. The broadcast and event 1309 follow only when the local insert returns a uri, so a
        // failed copy stays silent apart from the log.
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "insertGroupInviteMessageToChatTable context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // A null address stops the method before any query, because the address is sent out later
        // as the group's chairMan.
        if (contentResolver == null || address == null) {
            RcsLog.logError(TAG, "insertGroupInviteMessageToChatTable, ContentResolver or address is null");
            return;
        }
        Uri uri = null;
        // The selection names the sms table, so the sdk chat uri is expected to return a join in
        // which _id is ambiguous without that prefix.
        try (Cursor cursorQuery = contentResolver.query(MessageUris.ChatUris.chat, null, "sms._id=?", new String[]{String.valueOf(sdkMsgId)}, null)) {
            if (cursorQuery != null && cursorQuery.moveToFirst()) {
                RcsLog.logInfoIfEnabled(TAG, "insertGroupInviteMessageToChatTable, globalGroupId=" + globalGroupId + ", messageId=" + sdkMsgId);
                // readSmsRecord builds the base values from the sdk row. global_group_id and
                // owner_addr are added from the same row so that updateGroupInviteStatus can later
                // find the invitation by group id.
                ContentValues contentValues = RcsSyncHelper.readSmsRecord(cursorQuery);
                contentValues.put("global_group_id", cursorQuery.getString(cursorQuery.getColumnIndex("global_group_id")));
                contentValues.put("owner_addr", cursorQuery.getString(cursorQuery.getColumnIndex("owner_addr")));
                uri = contentResolver.insert(Uri.parse("content://rcsim/chat"), contentValues);
            } else {
                RcsLog.logError(TAG, "insertGroupInviteMessageToChatTable, insert error, messageId=" + sdkMsgId);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "insertGroupInviteMessageToChatTable run error.");
        } catch (Exception e) {
            RcsLog.logError(TAG, "insertGroupInviteMessageToChatTable: error");
        }
        // The broadcast also depends on CommonUtils.isEnabled, but event 1309 is posted whenever
        // the insert returned a uri.
        if (uri != null) {
            if (CommonUtils.isEnabled()) {
                sendGroupInviteBroadcast(uri, globalGroupId, address, topic);
            }
            Bundle bundle = new Bundle();
            bundle.putString("globalgroupId", globalGroupId);
            bundle.putString("address", address);
            bundle.putString("topic", topic);
            this.callback.postEvent(1309, bundle);
        }
    }

    /**
     * Sets the status of pending invitations, meaning rows with status 0, in rcsim chat and stamps
     * them with the current time. Event 1308 is posted after the try block, so it goes out even
     * when the update threw.
     */
    public final void updateGroupInviteStatus(String globalGroupId, String address, int status) {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "updateGroupInviteStatusToChatTable context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "updateGroupInviteStatusToChatTable, ContentResolver is null");
            return;
        }
        RcsLog.logInfoIfEnabled(TAG, "updateGroupInviteStatusToChatTable, globalGroupId = " + globalGroupId + ", status = " + status);
        try {
            ContentValues contentValues = new ContentValues();
            // status is boxed into the values; the same int also chooses the selection below and
            // goes into the event.
            contentValues.put("status", Integer.valueOf(status));
            contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
            // Statuses 1 and 3 update every pending invite of the group. Any other status updates
            // only the row whose address matches the address argument.
            if (status == 1) {
                contentResolver.update(Uri.parse("content://rcsim/chat"), contentValues, "global_group_id=? AND status=?", new String[]{globalGroupId, String.valueOf(0)});
            } else if (status == 3) {
                contentResolver.update(Uri.parse("content://rcsim/chat"), contentValues, "global_group_id=? AND status=?", new String[]{globalGroupId, String.valueOf(0)});
            } else {
                // PHONE_NUMBERS_EQUAL compares the two numbers as phone numbers rather than as
                // exact strings, so formatting differences in address do not prevent a match.
                contentResolver.update(Uri.parse("content://rcsim/chat"), contentValues, "global_group_id=? AND status=? AND PHONE_NUMBERS_EQUAL(address, ?)", new String[]{globalGroupId, String.valueOf(0), address});
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "updateGroupInviteStatusToChatTable run error.");
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateGroupInviteStatusToChatTable: error");
        }
        Bundle bundle = new Bundle();
        bundle.putString("globalgroupId", globalGroupId);
        bundle.putString("address", address);
        bundle.putInt("status", status);
        this.callback.postEvent(1308, bundle);
    }

    /**
     * The code is passed on as msgCode. updateGroupsTableRelevant and updateMembersTableRelevant choose
     * their column by the same value, so 1014 to 1018 must stay aligned with those switches.
     */
    public final boolean dispatchLocalDbOperation(Bundle bundle, int msgCode) {
        // Codes listed here are handled completely by their own routines and make
        // processSyncLocalDatabase2 return at once. Any other code returns false, and the caller
        // falls back to the generic insert, update or delete on the uri taken from the bundle.
        switch (msgCode) {
            case 1004:
                processRcsGroupLocalDb(bundle);
                return true;
            case 1006:
                processRcsGroupMemberChangedLocalDb(bundle);
                return true;
            case 1009:
                processRcsResetGroupOwnerCreateFlagLocalDb(bundle);
                return true;
            case 1011:
                processUpdateGroupMembersNickNameLocalDb(bundle);
                return true;
            case 1013:
                processRcsGroupMemberUpdateLocalDb(bundle);
                return true;
            case 1014:
                processGroupChatTopicOnServerLocalDb(bundle, msgCode);
                return true;
            case 1015:
                processRemovedFromGroupLocalDb(bundle, msgCode);
                return true;
            case 1016:
                processUpdateGroupManageTypeLocalDb(bundle, msgCode);
                return true;
            case 1017:
                processUpdateGroupRoleLocalDb(bundle, msgCode);
                return true;
            case 1018:
                processDismissSucceedLocalDb(bundle, msgCode);
                return true;
            case 1020:
                processRcsGroupsMessageLocalDb(bundle);
                return true;
            case 1021:
                processRcsGroupInviteStatueLocalDb(bundle);
                return true;
            case 1022:
                processGroupDisplayNameChangeLocalDb(bundle);
                return true;
            case 1023:
                markAllFailed();
                return true;
            case 1024:
                processBatchUpdateGroupConvId();
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs the three failure passes in a fixed order: pending one-to-one chat rows, then pending
     * group messages, then stalled file transfers. The last pass does nothing while TransferState
     * reports active transfers.
     */
    public final void markAllFailed() {
        markAllSendingMsgAsFailed();
        markAllSendingGroupMsgFailed();
        markAllTransferingFileMsgFailed();
    }

    /**
     * Sets status 4 on group messages whose type is 4 and status is 0. Rows that already have
     * another status are left alone.
     */
    public final void markAllSendingGroupMsgFailed() {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "markAllSendingGroupMsgFailed context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "markAllSendingMsgAsFailed ContentResolver is null");
            return;
        }
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("status", Integer.valueOf(4));
        try {
            // The values are sent as selection arguments, so the provider compares them with the
            // type and status columns as bound strings.
            int updatedCount = contentResolver.update(Uri.parse("content://rcsim/rcs_group_message"), contentValues, "type = ?  AND status = ?", new String[]{String.valueOf(4), String.valueOf(0)});
            RcsLog.logInfoIfEnabled(TAG, "markAllSendingGroupMsgFailed count is " + updatedCount);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "markAllSendingGroupMsgFailed error!");
        } catch (Exception e) {
            RcsLog.logError(TAG, "markAllSendingGroupMsgFailed: error");
        }
    }

    /**
     * Moves one-to-one chat rows of type 4 to type 5 with status 64. Every type 4 row is changed
     * whatever its current status, unlike the group pass, which also requires status 0.
     */
    public final void markAllSendingMsgAsFailed() {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "markAllSendingMsgAsFailed context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "markAllSendingMsgAsFailed ContentResolver is null");
            return;
        }
        ContentValues contentValues = new ContentValues(2);
        contentValues.put("type", (Integer) 5);
        contentValues.put("status", Integer.valueOf(64));
        try {
            int updatedCount = contentResolver.update(Uri.parse("content://rcsim/chat"), contentValues, "type = ?", new String[]{String.valueOf(4)});
            RcsLog.logInfoIfEnabled(TAG, "markAllSendingMsgAsFailed count is " + updatedCount);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "markAllSendingMsgAsFailed error !");
        } catch (Exception e) {
            RcsLog.logError(TAG, "markAllSendingMsgAsFailed: error");
        }
    }

    /**
     * Applies prepared values to rcsim. Dispatched codes stop at the first step. Otherwise the uri
     * comes from the bundle and operateType decides: 1 inserts, 2 updates, 3 deletes, and any
     * other value is only logged. Insert and update skip null or empty values, while delete does
     * not use them.
     */
    public final void processSyncLocalDatabase2(ContentValues contentValues, Bundle bundle, int msgCode) {
        if (dispatchLocalDbOperation(bundle, msgCode)) {
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS has process sync local database batch successful return.");
            return;
        }
        // The target uri depends on the bundle, probably its table and id. A null uri ends the
        // step with a warning and no database change.
        Uri localUri = RcsSyncHelper.getLocalUri2(bundle);
        if (localUri == null || this.context == null || this.context.getContentResolver() == null) {
            RcsLog.logWarn(TAG, "RCS<==>RCS processSyncLocalDatabase() error");
            return;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        // The selection is non-null only for message 1003 with rcsGroupId. For every other code,
        // which rows change is decided by localUri alone.
        String selection = preprocessGroupSelection(bundle, msgCode);
        int operateType = SafeInterfaceUtils.getBundleInt(bundle, "operateType");
        if (operateType != 1) {
            if (operateType == 2) {
                // An update needs non-empty values and must not be one that shouldSkipUpdate
                // rejects. handleVcfBody may then rewrite the body of a vCard message before the
                // values are written.
                if (contentValues != null && contentValues.size() > 0 && !shouldSkipUpdate(contentValues, localUri, contentResolver)) {
                    handleVcfBody(contentValues, bundle);
                    // selectionArgs is null because the one non-null selection already contains
                    // the escaped group name as a literal.
                    contentResolver.update(localUri, contentValues, selection, null);
                }
            } else if (operateType != 3) {
                RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS processSyncLocalDatabase() unknow operate type.");
            } else {
                // Delete uses only the uri and the optional group-name selection, so it runs even
                // when the values are empty.
                contentResolver.delete(localUri, selection, null);
            }
        } else if (contentValues != null && contentValues.size() > 0) {
            contentResolver.insert(localUri, contentValues);
        }
    }

    public final boolean shouldSkipUpdate(ContentValues contentValues, Uri uri, ContentResolver contentResolver) {
        if (URI_MATCHER.match(uri) != 2) {
            return false;
        }
        Long sdkGroupMsgId = contentValues.getAsLong("sdk_rcs_group_message_id");
        if (sdkGroupMsgId == null) {
            return false;
        }
        // queryRcsGroupMsgStatus returns 0 when no row matches, so an unknown message never counts
        // as status 101.
        int groupMsgStatus = queryRcsGroupMsgStatus(sdkGroupMsgId, contentResolver);
        String tag = FILE_TRANS_TAG;
        RcsLog.logDebug(tag, "updateLocalData sdkId: " + sdkGroupMsgId + ", dbStatus: " + groupMsgStatus);
        if (groupMsgStatus == 101) {
            RcsLog.logDebug(tag, "when the rcs group chat message send status is 101(Delivered), don't update db");
            return true;
        }
        return false;
    }

    /**
     * Reads status from the first rcsim group message carrying this sdk id. It returns 0 when
     * there is no row and when the query throws, so callers cannot tell a missing row from a
     * stored 0.
     */
    public final int queryRcsGroupMsgStatus(long sdkGroupMsgId, ContentResolver contentResolver) {
        int status = 0;
        try (Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_group_message"), null, "sdk_rcs_group_message_id = ?", new String[]{String.valueOf(sdkGroupMsgId)}, null)) {
            if (cursorQuery != null && cursorQuery.getCount() != 0 && cursorQuery.moveToFirst()) {
                status = cursorQuery.getInt(cursorQuery.getColumnIndexOrThrow("status"));
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "MSG_RCS_GROUPS_MESSAGE_STATUS error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "queryRcsGroupMsgStatus: error");
        }
        return status;
    }

    /**
     * Handles dispatch code 1004. The rename by conversation id runs first, so a local row
     * matching owner, chat uri and conversation id already has groupId as its name when
     * processInsertOrUpdateGroupData looks it up, and it is updated instead of being inserted
     * again. Group user names are then stored under the local thread id.
     */
    public final void processRcsGroupLocalDb(Bundle bundle) {
        if (bundle != null) {
            Context context = this.context;
            if (context != null) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver == null) {
                    return;
                }
                String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
                updateGroupIdByConvId(groupId);
                processInsertOrUpdateGroupData(bundle, contentResolver, groupId);
                // An empty value skips the lookup of the local thread id altogether.
                String groupUserNames = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupUserNames", "");
                if (!TextUtils.isEmpty(groupUserNames)) {
                    String rcsGroupThreadId = RcsSyncHelper.getRcsGroupThreadId(this.context, groupId);
                    RcsSyncHelper.saveGroupUserNames(this.context, rcsGroupThreadId, groupUserNames);
                }
                return;
            }
        }
        RcsLog.logError(TAG, "processRcsGroupLocalDb bundle or context is null.");
    }

    /**
     * Inserts the group and its messages and members when rcsim has no row with this name, and
     * re-syncs the row otherwise. A missing sync flag becomes "false". When the China profile is
     * active and the bundle marks an exit, a left-group message is added and event 1010 posted,
     * after either branch.
     */
    public final void processInsertOrUpdateGroupData(Bundle bundle, ContentResolver contentResolver, String groupId) {
        if (bundle == null || contentResolver == null) {
            RcsLog.logError(TAG, "processInsertOrUpdateGroupData bundle or resolver is null.");
            return;
        }
        String syncGroupsList = SafeInterfaceUtils.getBundleStringOr(bundle, "isSyncRcsGroupsList", "");
        if (TextUtils.isEmpty(syncGroupsList)) {
            syncGroupsList = String.valueOf(false);
        }
        try {
            // The null projection keeps every column, including thread_id, which
            // updateExistingGroup reads from this same cursor.
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_groups"), null, "name = ?", new String[]{groupId}, null);
            try {
                if (cursorQuery == null) {
                    return;
                }
                if (cursorQuery.getCount() == 0) {
                    // The same flag is passed as both the notify value and the list value.
                    insertRcsGroup(contentResolver, groupId, syncGroupsList, syncGroupsList);
                } else {
                    updateExistingGroup(groupId, syncGroupsList, cursorQuery);
                }
                boolean isExitGroup = SafeInterfaceUtils.getBundleBoolean(bundle, "isExitGroup", false);
                // isExitGroup defaults to false, so the left-group message and event need the key
                // to be present and true.
                if (CommonUtils.isChinaProfile() && isExitGroup) {
                    RcsSyncHelper.insertGroupLeftMessage(this.context, groupId);
                    this.callback.postEvent(1010, bundle);
                }
                cursorQuery.close();
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "MSG_SYNC_RCS_GROUPS error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "processInsertOrUpdateRcsGroupData: error");
        }
    }

    /**
     * Builds the local copy of a new group from the single sdk conversation with this name: the
     * group row, then a type 30 group message dated with the sdk date, then the members. If there
     * is not exactly one sdk row, nothing is inserted.
     */
    public final void insertRcsGroup(ContentResolver contentResolver, String groupId, String syncGroupListNotify, String syncGroupList) {
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS MSG_SYNC_RCS_GROUPS doesn't exist groupId=" + groupId + " syncGroupLists = " + syncGroupList + "syncGroupLIstNotifys = " + syncGroupListNotify);
        try {
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupConversation, null, "name = ?", new String[]{groupId}, null);
            try {
                if (cursorQuery != null && cursorQuery.getCount() == 1) {
                    cursorQuery.moveToFirst();
                    long sdkThreadId = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("thread_id"));
                    long date = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("date"));
                    insertRcsGroupRow(contentResolver, syncGroupListNotify, cursorQuery);
                    // The local thread id is read after the group row is inserted. If parsing it
                    // throws, the catch blocks below log the error, and the group row stays
                    // without its type 30 message and members.
                    long tpThreadId = SafeParser.parseLongOrThrow(RcsSyncHelper.getRcsGroupThreadId(this.context, groupId));
                    insertRcsGroupMessage(contentResolver, syncGroupListNotify, date, tpThreadId);
                    insertRcsGroupMembers(contentResolver, syncGroupListNotify, sdkThreadId, tpThreadId);
                }
                if (cursorQuery != null) {
                    cursorQuery.close();
                }
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logInfoIfEnabled(TAG, "processInsertRcsGroupData has error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "processInsertRcsGroupData: error");
        }
    }

    /**
     * The cursor is the rcsim row for the group, so the thread_id read here is the local one, and
     * it goes to getSdkCursor2 as the fallback for table 104 when the name lookup cannot be
     * parsed.
     */
    public final void updateExistingGroup(String groupId, String syncGroupsList, Cursor cursor) {
        String tag = TAG;
        RcsLog.logInfoIfEnabled(tag, "RCS<==>RCS MSG_SYNC_RCS_GROUPS already exist groupId=" + groupId);
        // The cursor is fresh from the query, so it must be moved to the first row before any
        // column can be read.
        if (cursor.moveToFirst()) {
            long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
            RcsLog.logInfoIfEnabled(tag, "RCS<==>RCS MSG_SYNC_RCS_GROUPS already exist threadIdFromSms = " + threadId);
            // This re-syncs table 104 as an update through a nested synchronous handleMessage.
            // Here threadId is the local thread_id.
            sendGroupSyncMessage(104, threadId, syncGroupsList, groupId);
        }
    }

    /**
     * The sync flag is passed to the provider as the query parameter isSyncRcsGroupsList instead
     * of being stored as a column.
     */
    public final void insertRcsGroupRow(ContentResolver contentResolver, String syncGroupsList, Cursor cursor) {
        ContentValues rcsGroup = RcsSyncHelper.readRcsGroup(cursor);
        contentResolver.insert(Uri.parse("content://rcsim/rcs_groups").buildUpon().appendQueryParameter("isSyncRcsGroupsList", syncGroupsList).build(), rcsGroup);
    }

    /**
     * Adds a single group message row of type 30 under the local thread, dated with the sdk
     * conversation date.
     */
    public final void insertRcsGroupMessage(ContentResolver contentResolver, String syncGroupsList, long date, long tpThreadId) {
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("thread_id", Long.valueOf(tpThreadId));
        contentValues.put("type", (Integer) 30);
        contentValues.put("date", Long.valueOf(date));
        contentResolver.insert(Uri.parse("content://rcsim/rcs_group_message").buildUpon().appendQueryParameter("isSyncRcsGroupsList", syncGroupsList).build(), contentValues);
    }

    /**
     * Members are read under the sdk thread sdkThreadId and written under the local thread tpThreadId.
     */
    public final void insertRcsGroupMembers(ContentResolver contentResolver, String syncGroupsList, long sdkThreadId, long tpThreadId) {
        // Copies every sdk member of the thread into one bulk insert. The array is sized from
        // getCount, and the i < count check keeps the writes inside it. With no members an empty
        // array is bulk inserted, and a null cursor inserts nothing.
        try {
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupAllMember, null, "thread_id = ?", new String[]{String.valueOf(sdkThreadId)}, null);
            try {
                if (cursorQuery == null) {
                    return;
                }
                int count = cursorQuery.getCount();
                String tag = TAG;
                RcsLog.logInfoIfEnabled(tag, "memCount = " + count);
                int i = 0;
                ContentValues[] contentValuesArr = new ContentValues[count];
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does
                // not run.
                cursorQuery.moveToFirst();
                while (!cursorQuery.isAfterLast()) {
                    if (i < count) {
                        contentValuesArr[i] = buildGroupMemberValues(cursorQuery, tpThreadId);
                        i++;
                    }
                    cursorQuery.moveToNext();
                }
                int insertedCount = contentResolver.bulkInsert(Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("isSyncRcsGroupsList", syncGroupsList).build(), contentValuesArr);
                RcsLog.logInfoIfEnabled(tag, "count = " + insertedCount);
                cursorQuery.close();
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logInfoIfEnabled(TAG, "insertRcsGroupMembers has error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "insertRcsGroupMembers: error");
        }
    }

    /**
     * thread_id is replaced with the local thread id tpThreadId; every other column is copied from the sdk
     * row.
     */
    public final ContentValues buildGroupMemberValues(Cursor cursor, long tpThreadId) {
        // role is read as a long and status as an int, matching the types GroupMember and
        // toContentValues use for the same columns.
        ContentValues contentValues = new ContentValues(6);
        contentValues.put("thread_id", Long.valueOf(tpThreadId));
        contentValues.put("nickname", cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
        contentValues.put("rcs_id", cursor.getString(cursor.getColumnIndexOrThrow("rcs_id")));
        contentValues.put("role", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("role"))));
        contentValues.put("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
        contentValues.put("groupmanagetype", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("groupmanagetype"))));
        return contentValues;
    }

    public final void sendGroupInviteBroadcast(Uri uri, String globalGroupId, String address, String topic) {
        if (this.context == null) {
            RcsLog.logError(TAG, "sendGroupInviteIntentBroadcast context is null.");
            return;
        }
        Intent intent = new Intent("com.hihonor.rcs.message.groupinvite");
        try {
            intent.putExtra("msgId", SafeParser.parseLongOrThrow(uri.getLastPathSegment()));
        } catch (IllegalArgumentException e) {
            RcsLog.logError(TAG, "groupInviteIntent get exception.");
        }
        intent.putExtra("globalgroupId", globalGroupId);
        intent.putExtra("chairMan", address);
        intent.putExtra("topic", topic);
        intent.setPackage("com.hihonor.mms");
        this.context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
    }

    /**
     * Stores a member nickname in one of two ways. Outside the China profile it writes a row with
     * thread_id 0 keyed by address, inserting or updating depending on isFoundGroupMemberNickname.
     * With the China profile it updates the member row of the group's own thread and posts event
     * 1321. That event is posted only on the China branch.
     */
    public final void updateGroupChatNickName(String groupId, String address, String nickname) {
        if (this.context != null && this.context.getContentResolver() != null) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = this.context.getContentResolver();
            if (!CommonUtils.isChinaProfile()) {
                // The existence check runs before the try, so an insert may be chosen from the
                // result of a lookup that failed and returned false.
                boolean isFound = isFoundGroupMemberNickname(address);
                try {
                    if (!isFound) {
                        // thread_id 0 keeps these nickname rows apart from the members of any one
                        // group thread.
                        contentValues.put("thread_id", Integer.valueOf(0));
                        contentValues.put("nickname", nickname);
                        contentValues.put("rcs_id", address);
                        contentResolver.insert(Uri.parse("content://rcsim/rcs_group_members"), contentValues);
                    } else {
                        contentValues.put("nickname", nickname);
                        contentResolver.update(Uri.parse("content://rcsim/rcs_group_members"), contentValues, "thread_id=0 AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{address});
                    }
                } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                    RcsLog.logError(TAG, "exception in updateGroupChatNickName.");
                } catch (Exception e) {
                    RcsLog.logError(TAG, "updateGroupChatNickName2: error");
                }
            } else {
                // threadId stays 0 when no group row is found or the query fails. The update is
                // then skipped, but event 1321 still goes out with thread_id 0.
                long threadId = 0;
                try {
                    Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_groups"), new String[]{"thread_id"}, "name=? ", new String[]{groupId}, null);
                    if (cursorQuery != null) {
                        try {
                            if (cursorQuery.moveToFirst()) {
                                threadId = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("thread_id"));
                            }
                        } catch (Throwable th) {
                            try {
                                cursorQuery.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                    RcsLog.logError(TAG, "exception in updateGroupChatNickName rcs china branch.");
                } catch (Exception e) {
                    RcsLog.logError(TAG, "updateGroupChatNickName1: error");
                }
                if (threadId > 0) {
                    contentValues.put("nickname", nickname);
                    // PHONE_NUMBERS_EQUAL is called with a third argument of 1, the same form used
                    // for every rcs_id match in this class.
                    contentResolver.update(Uri.parse("content://rcsim/rcs_group_members"), contentValues, "thread_id=? AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{String.valueOf(threadId), address});
                } else {
                    RcsLog.logError(TAG, "updateGroupChatNickName thread_id=0");
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", groupId);
                bundle.putLong("thread_id", threadId);
                bundle.putString("rcs_id", address);
                bundle.putString("nickname", nickname);
                this.callback.postEvent(1321, bundle);
            }
        } else {
            RcsLog.logError(TAG, "updateGroupChatNickName context or resolver is null.");
        }
    }

    /**
     * Returns true when a thread_id 0 member row matches the address as a phone number. Any
     * failure, including a missing context or resolver, returns false.
     */
    public final boolean isFoundGroupMemberNickname(String address) {
        Context context = this.context;
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG, "isFoundGroupMemberNickname context or resolver is null");
            return false;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        boolean found = false;
        try {
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_group_members"), new String[]{"nickname"}, "thread_id=0 AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{address}, null);
            if (cursorQuery != null) {
                try {
                    if (cursorQuery.moveToFirst()) {
                        found = true;
                    }
                } catch (Throwable th) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "isFoundGroupMemberNickname error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "isFoundGroupMemberNickname: error");
        }
        return found;
    }

    /**
     * Handles dispatch code 1006 by replacing the local member list completely. The local members
     * of the thread are deleted, and the sdk members are inserted under the local thread id. Newer
     * sdk group messages are then copied, unless the local thread id could not be parsed.
     */
    public final void processRcsGroupMemberChangedLocalDb(Bundle bundle) {
        if (bundle == null || this.context == null) {
            RcsLog.logError(TAG, "processRcsGroupMemberChangedLocalDb bundle or context is null.");
            return;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        if (contentResolver == null) {
            return;
        }
        String syncGroupsList = SafeInterfaceUtils.getBundleStringOr(bundle, "isSyncRcsGroupsList", "");
        if (TextUtils.isEmpty(syncGroupsList)) {
            syncGroupsList = String.valueOf(false);
        }
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS MSG_SYNC_RCS_GROUPS_MEMBERS_CHANGED groupId=" + groupId);
        try (Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupConversation, null, "name = ?", new String[]{groupId}, null)) {
            // The member list is replaced only when exactly one sdk conversation has this name, so
            // ambiguous or unknown groups keep their current members.
            if (cursorQuery != null && cursorQuery.getCount() == 1 && cursorQuery.moveToFirst()) {
                long sdkThreadId = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("thread_id"));
                long smsThreadId;
                try {
                    smsThreadId = SafeParser.parseLongOrThrow(RcsSyncHelper.getRcsGroupThreadId(this.context, groupId));
                } catch (IllegalArgumentException e) {
                    // Without a local thread id the group messages are not re-synced either.
                    RcsLog.logInfoIfEnabled(TAG, " MSG_SYNC_RCS_GROUPS has exception");
                    return;
                }
                // The delete comes before the insert, so the result mirrors the sdk list instead
                // of merging with it, and the delete is made without change notification.
                deleteGroupMembersByThread(contentResolver, smsThreadId);
                insertMembersFromSdk(bundle, syncGroupsList, syncGroupsList, sdkThreadId, smsThreadId);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "MEMBERS_CHANGED sync error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "processRcsGroupMemberChangedLocalDb: error");
        }
        // This runs after a failed query as well, because the exception is caught above.
        updateMembersTableRelevantUpdate(groupId);
    }

    /**
     * Handles dispatch code 1013. Unlike 1006, this path compares both member lists and changes
     * only the rows that differ, through updateGroupMembers.
     */
    public final void processRcsGroupMemberUpdateLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processRcsGroupMemberUpdateLocalDb bundle is null.");
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS MSG_SYNC_RCS_GROUPS_MEMBERS_UPDATE groupId=" + groupId);
        updateGroupMembers(groupId);
    }

    /**
     * The thread id is a long joined into the selection text, so no quoting is needed.
     * notify=false asks the provider not to announce this delete.
     */
    public final void deleteGroupMembersByThread(ContentResolver contentResolver, long tpThreadId) {
        contentResolver.delete(Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("notify", String.valueOf(false)).build(), "thread_id=" + tpThreadId, null);
    }

    /**
     * Bulk inserts the sdk members of sdkThreadId under tpThreadId and broadcasts the number of
     * rows inserted. Further steps depend on the inputs: an empty sdk list with flag "false"
     * outside the China profile sets status 33 on the group, and reason 27 posts event 1006.
     */
    public final void insertMembersFromSdk(Bundle bundle, String syncGroupsList, String groupListSyncFlag, long sdkThreadId, long tpThreadId) {
        if (this.context == null || this.context.getContentResolver() == null) {
            RcsLog.logError(TAG, "insertMembersFromSdk context or resolver is null");
            return;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        try {
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupAllMember, null, "thread_id = ?", new String[]{String.valueOf(sdkThreadId)}, null);
            try {
                if (cursorQuery == null) {
                    return;
                }
                int count = cursorQuery.getCount();
                RcsLog.logInfoIfEnabled(TAG, "memCount = " + count);
                ContentValues[] contentValuesArr = new ContentValues[count];
                int i = 0;
                cursorQuery.moveToFirst();
                while (!cursorQuery.isAfterLast()) {
                    if (i < count) {
                        contentValuesArr[i] = buildGroupMemberValues(cursorQuery, tpThreadId);
                        i++;
                    }
                    cursorQuery.moveToNext();
                }
                int insertedCount = contentResolver.bulkInsert(Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("isSyncRcsGroupsList", syncGroupsList).build(), contentValuesArr);
                RcsLog.logInfoIfEnabled(TAG, "count = " + insertedCount);
                // groupListSyncFlag is compared with the literal "false", which is the value
                // callers use when the bundle has no flag.
                if (count <= 0 && "false".equals(groupListSyncFlag) && !CommonUtils.isChinaProfile()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", Integer.valueOf(33));
                    contentResolver.update(Uri.parse("content://rcsim/rcs_groups_update"), contentValues, "thread_id=" + tpThreadId, null);
                }
                // reason defaults to -1, so the event requires the key to hold 27. The bundle is
                // changed in place and then posted.
                if (SafeInterfaceUtils.getBundleIntOr(bundle, "reason", -1) == 27) {
                    bundle.putBoolean("group_management_result", true);
                    this.callback.postEvent(1006, bundle);
                }
                // The memberchanged broadcast names no package and is limited only by the receiver
                // permission. Its count is the bulk insert's return value, not the sdk count.
                Intent intent = new Intent("com.hihonor.rcs.message.memberchanged");
                intent.putExtra("count", insertedCount);
                intent.putExtra("groupId", groupId);
                this.context.sendBroadcast(intent, "org.gsma.joyn.RCS_USE_CHAT");
                cursorQuery.close();
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "MEMBERS_CHANGED sync error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "insertMembersFromSdk: error");
        }
    }

    /**
     * Handles dispatch code 1009 by setting the group's saved-to-contact flag to 0. Callback code
     * 3004 in processMsgSyncCallback2 sets the same flag to 88.
     */
    public final void processRcsResetGroupOwnerCreateFlagLocalDb(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processRcsResetGroupOwnerCreateFlagLocalDb bundle is null.");
            return;
        }
        RcsSyncHelper.setGroupSavedToContactFlag(this.context, SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""), 0);
    }

    /**
     * Handles dispatch code 1015. Only reasons 2 and 3 write the status and post an event: 2 posts
     * 1005 and 3 posts 1007. Any other reason is logged and changes nothing.
     */
    public final void processRemovedFromGroupLocalDb(Bundle bundle, int msgCode) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processRemovedFromGroupLocalDb bundle is null.");
            return;
        }
        int reason = SafeInterfaceUtils.getBundleInt(bundle, "reason");
        if (reason != 2 && reason != 3) {
            RcsLog.logError(TAG, "GroupChat is in silent mode, no operation required.");
        } else {
            // The status goes through a string so that updateGroupsTableRelevant can parse it for
            // msgCode 1015. A reason 2 with status 4 stores 4 and posts 1005.
            updateGroupsTableRelevant(SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""), String.valueOf(SafeInterfaceUtils.getBundleInt(bundle, "status")), msgCode);
            int event = reason == 2 ? 1005 : 1007;
            this.callback.postEvent(event, bundle);
        }
    }

    /**
     * Fails file transfers left in listed transfer states. It runs only when TransferState reports
     * no active transfer, so transfers still running are not marked as failed.
     */
    public final void markAllTransferingFileMsgFailed() {
        if (TransferState.getActiveTransferCount() != 0) {
            return;
        }
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "markAllTransferingFileMsgFailed mContext is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "markAllTransferingFileMsgFailed ContentResolver is null");
            return;
        }
        RcsLog.logInfoIfEnabled(TAG, "markAllTransferingFileMsgFailed now");
        // The selection is built from five constants into a single IN list: transfer_status IN
        // (1000,1007,1019,1021,1022).
        String selection = "transfer_status IN (" + (1000 + "," + 1007 + "," + 1019 + "," + 1021 + "," + 1022) + ")";
        try {
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/file_trans"), FILE_TRANS_COLUMNS, selection, null, null);
            try {
                // Both builders start as "(" and collect ids, each followed by a comma, while
                // appendFileTransIds walks the cursor. markFileTransFailed then closes them into
                // SQL lists.
                StringBuilder chatIds = new StringBuilder();
                chatIds.append("(");
                StringBuilder groupMsgIds = new StringBuilder();
                groupMsgIds.append("(");
                // appendFileTransIds must finish before markFileTransFailed, because the second
                // call reads the ids the first one collected.
                appendFileTransIds(contentResolver, chatIds, groupMsgIds, cursorQuery);
                markFileTransFailed(contentResolver, chatIds, groupMsgIds);
                if (cursorQuery != null) {
                    cursorQuery.close();
                }
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "markAllTransferingFileMsgFailed error !");
        } catch (Exception e) {
            RcsLog.logError(TAG, "markAllTransferingFileMsgFailed: error");
        }
    }

    /**
     * For each file_trans row it sets transfer_status to 1001, files the msg_id under one-to-one
     * chat when chat_type is 1 and under group messages otherwise, and posts a failure event. A
     * null cursor adds no ids, so the later pass changes nothing.
     */
    public final void appendFileTransIds(ContentResolver contentResolver, StringBuilder chatIds, StringBuilder groupMsgIds, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // One ContentValues object is reused for every row, because all rows get the same
        // transfer_status.
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("transfer_status", (Integer) 1001);
        // A new cursor starts before the first row, so moveToNext reaches every row, the first
        // included.
        while (cursor.moveToNext()) {
            int msgId = cursor.getInt(cursor.getColumnIndexOrThrow("msg_id"));
            if (cursor.getInt(cursor.getColumnIndexOrThrow("chat_type")) == 1) {
                chatIds.append(msgId);
                chatIds.append(",");
            } else {
                groupMsgIds.append(msgId);
                groupMsgIds.append(",");
            }
            contentResolver.update(Uri.parse("content://rcsim/file_trans"), contentValues, "msg_id=?", new String[]{String.valueOf(msgId)});
            notifySendFailed(msgId);
        }
    }

    public final void markFileTransFailed(ContentResolver contentResolver, StringBuilder chatIds, StringBuilder groupMsgIds) {
        // Each builder starts with "(" and collects ids followed by ","; only act when at least one id was added.
        if (chatIds.length() > 2) {
            // For ids 12 and 15 the builder holds "(12,15,", which is longer than 2. Dropping the
            // last comma and adding ")" gives "(12,15)" for the IN clause.
            chatIds.setLength(chatIds.length() - 1);
            chatIds.append(")");
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("status", (Integer) 64);
            int updatedCount = contentResolver.update(Uri.parse("content://rcsim/chat"), contentValues, "_id IN " + chatIds.toString(), null);
            RcsLog.logInfoIfEnabled(TAG, "markAllTransferingFileMsgFailed single chat count= " + updatedCount);
        }
        // Group message ids get the same closing, but those rows are given status 4 instead of 64.
        if (groupMsgIds.length() > 2) {
            groupMsgIds.setLength(groupMsgIds.length() - 1);
            groupMsgIds.append(")");
            ContentValues groupValues = new ContentValues(1);
            groupValues.put("status", (Integer) 4);
            int groupUpdatedCount = contentResolver.update(Uri.parse("content://rcsim/rcs_group_message"), groupValues, "_id IN " + groupMsgIds.toString(), null);
            RcsLog.logInfoIfEnabled(TAG, "markAllTransferingFileMsgFailed group chat count= " + groupUpdatedCount);
        }
    }

    /**
     * msgId is the file_trans msg_id; event 1101 is posted once per failed row.
     */
    public final void notifySendFailed(long msgId) {
        Bundle bundle = new Bundle();
        // The id is read as an int in appendFileTransIds and widened to long here, so it travels
        // as a long extra.
        bundle.putString("rcs.ft.status", "send_failed");
        bundle.putLong("ft.msg_id", msgId);
        this.callback.postEvent(1101, bundle);
    }

    /**
     * Prepares code 1008. It first runs a nested sync of the table, operateType and sdk_msg_id in
     * the bundle, through handleMessage with code 1001. It then returns the incoming values with
     * after-sync code 2004, so the nested sync finishes before the outer database step starts.
     */
    public final Bundle prepareGroupListSync(ContentValues contentValues, Bundle bundle) {
        Bundle postSyncBundle = new Bundle();
        if (bundle == null) {
            return postSyncBundle;
        }
        String rawSyncGroupsList = SafeInterfaceUtils.getBundleStringOr(bundle, "isSyncRcsGroupsList", "");
        // Boolean.FALSE gives the same "false" string that the other methods use for a missing
        // flag.
        String syncGroupsList = TextUtils.isEmpty(rawSyncGroupsList) ? String.valueOf(Boolean.FALSE) : rawSyncGroupsList;
        sendSyncMessage(SafeInterfaceUtils.getBundleInt(bundle, "table"), SafeInterfaceUtils.getBundleInt(bundle, "operateType"), SafeInterfaceUtils.getBundleLong(bundle, "sdk_msg_id"), syncGroupsList);
        postSyncBundle.putInt("rcs_after_sync", 2004);
        postSyncBundle.putParcelable("rcs_sync_data", contentValues);
        return postSyncBundle;
    }

    /**
     * Runs after-sync code 2002. It re-reads one sdk group message, table 105 with operateType 2,
     * through a nested handleMessage call, so the local row is updated from the sdk before
     * postSyncDatabase2 returns.
     */
    public final void processReSyncRcsGroupMessage(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "RCS<==>RCS processReSyncRcsGroupMessage msgData is null.");
            return;
        }
        String syncGroupsList = SafeInterfaceUtils.getBundleStringOr(bundle, "isSyncRcsGroupsList", "");
        if (TextUtils.isEmpty(syncGroupsList)) {
            syncGroupsList = String.valueOf(false);
        }
        sendSyncMessage(105, 2, SafeInterfaceUtils.getBundleLong(bundle, "sdk_msg_id"), syncGroupsList);
    }

    /**
     * Prepares code 1010. Only table 101 with checkIfUpdateUndeliver true gives values, which are
     * the sdk row with the incoming values laid over it and status and type forced to 2. Otherwise
     * the values stay empty, so a later insert or update is skipped. After-sync code 2004 is
     * always set.
     */
    public final Bundle preDataMsgWhenMsgUndelivered(ContentValues contentValues, Bundle bundle) {
        Bundle postSyncBundle = new Bundle();
        int table = SafeInterfaceUtils.getBundleInt(bundle, "table");
        long sdkMsgId = SafeInterfaceUtils.getBundleLong(bundle, "sdk_msg_id");
        String groupId = SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", "");
        ContentValues syncData = new ContentValues();
        // try-with-resources closes the sdk cursor after it is read, including when the table is
        // not 101 and the cursor is not used.
        try (Cursor sdkCursor = getSdkCursor2(table, sdkMsgId, groupId)) {
            if (table == 101 && checkIfUpdateUndeliver(this.context, sdkMsgId)) {
                ContentValues updateData = prepareLocalUpdateData2(sdkCursor, bundle);
                // putAll lets the incoming values override the sdk values, and the two puts after
                // it override both for status and type.
                updateData.putAll(contentValues);
                updateData.put("status", (Integer) 2);
                updateData.put("type", (Integer) 2);
                syncData = updateData;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "preDataMsgWhenMsgUndelivered error");
        }
        postSyncBundle.putInt("rcs_after_sync", 2004);
        postSyncBundle.putParcelable("rcs_sync_data", syncData);
        return postSyncBundle;
    }

    /**
     * Returns false only when exactly one rcsim chat row has this sdk_sms_id and network_type
     * 9966, which blocks the forced update. A null context, a null cursor, several or no matching
     * rows, and any exception all return true.
     */
    public static boolean checkIfUpdateUndeliver(Context context, long sdkSmsId) {
        if (context == null) {
            return true;
        }
        try {
            Cursor cursorQuery = context.getContentResolver().query(Uri.parse("content://rcsim/chat"), null, "sdk_sms_id = ? and network_type = ?", new String[]{String.valueOf(sdkSmsId), String.valueOf(9966)}, null);
            boolean shouldUpdate = true;
            if (cursorQuery != null) {
                try {
                    if (cursorQuery.getCount() == 1) {
                        shouldUpdate = false;
                    }
                } catch (Throwable th) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (cursorQuery != null) {
                cursorQuery.close();
            }
            return shouldUpdate;
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "query chat table error");
            return true;
        } catch (Exception e) {
            RcsLog.logError(TAG, "checkIfUpdateUndeliver: error");
            return true;
        }
    }

    /**
     * In-memory copy of one rcs_group_members row, used to compare the sdk member list with the
     * local one by rcs_id and to write the sdk values back.
     */
    public static class GroupMember {
        public int groupManageType;
        public String nickname;
        public String rcsId;
        public long role;
        public long status;
        public long threadId;

        public GroupMember() {
        }

        /**
         * Returns 0 when nickname, role, status and manage type all match, and -1 otherwise or
         * when the argument is null. rcsId and threadId are not compared. When this object's
         * nickname is null, the nickname is not compared: a null local nickname against an sdk
         * value of Bob counts as equal.
         */
        public int diffFrom(GroupMember groupMember) {
            if (groupMember == null) {
                return -1;
            }
            String ownNickname = this.nickname;
            if (ownNickname != null && !ownNickname.equals(groupMember.nickname)) {
                return -1;
            }
            if (this.role != groupMember.role) {
                return -1;
            }
            if (this.status != groupMember.status) {
                return -1;
            }
            return this.groupManageType != groupMember.groupManageType ? -1 : 0;
        }

        /**
         * Includes threadId, so an update or insert also writes the thread id the member was
         * loaded under, which is the local thread for both the sdk and the tp lists.
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues(6);
            contentValues.put("thread_id", Long.valueOf(this.threadId));
            contentValues.put("nickname", this.nickname);
            contentValues.put("rcs_id", this.rcsId);
            contentValues.put("role", Long.valueOf(this.role));
            contentValues.put("status", Long.valueOf(this.status));
            contentValues.put("groupmanagetype", Integer.valueOf(this.groupManageType));
            return contentValues;
        }
    }

    /**
     * Turns the first sdk row into local values, choosing the reader by the table in the bundle:
     * 101 to 103 are chat rows, 104 a group row, and 105 and 106 group messages. A null, closed or
     * empty cursor, an unknown table, or an exception gives empty values.
     */
    public final ContentValues prepareLocalUpdateData2(Cursor cursor, Bundle bundle) {
        ContentValues updateData = new ContentValues();
        if (cursor == null || cursor.isClosed()) {
            RcsLog.logWarn(TAG, "RCS<==>RCS prepareLocalUpdateData, sdkCursor is null or is closed.");
            return updateData;
        }
        if (cursor.getCount() < 1) {
            RcsLog.logWarn(TAG, "RCS<==>RCS prepareLocalUpdateData(), sdk database has no record");
            // This closes the cursor on the empty case. Callers close it again afterwards.
            cursor.close();
            return updateData;
        }
        try {
            if (cursor.moveToFirst()) {
                switch (SafeInterfaceUtils.getBundleInt(bundle, "table")) {
                    case 101:
                    case 102:
                    case 103:
                        updateData = RcsSyncHelper.readSmsRecord(cursor);
                        break;
                    case 104:
                        updateData = RcsSyncHelper.readRcsGroupValues(cursor);
                        break;
                    case 105:
                    case 106:
                        updateData = buildMessageValues(cursor);
                        break;
                    default:
                        RcsLog.logWarn(TAG, "RCS<==>RCS prepareLocalUpdateData unknown MSG_TABLE");
                        break;
                }
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "RCS<==>RCS prepareLocalUpdateData error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "prepareLocalUpdateData: error");
        }
        return updateData;
    }

    /**
     * Reads a group message row, removes operate_code from the values and adds service_kind from
     * the same row.
     */
    public final ContentValues buildMessageValues(Cursor cursor) {
        ContentValues rcsGroupMessage = RcsSyncHelper.readRcsGroupMessage(this.context, cursor);
        rcsGroupMessage.remove("operate_code");
        rcsGroupMessage.put("service_kind", cursor.getString(cursor.getColumnIndexOrThrow("service_kind")));
        return rcsGroupMessage;
    }

    /**
     * Returns a selection only for code 1003 with a rcsGroupId key. sqlEscapeString quotes the
     * value and doubles any single quote, so the group id abc'd becomes name = 'abc''d'.
     */
    public final String preprocessGroupSelection(Bundle bundle, int msgCode) {
        String selection = null;
        if (bundle == null) {
            return null;
        }
        if (msgCode == 1003 && bundle.containsKey("rcsGroupId")) {
            selection = "name = " + DatabaseUtils.sqlEscapeString(SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""));
        }
        return selection;
    }

    /**
     * Writes one column of the group row chosen by msgCode and logs when the number of updated
     * rows is not exactly 1. Codes it does not know still run the update, with empty values.
     */
    public final void updateGroupsTableRelevant(String groupId, String columnValue, int msgCode) {
        Context context = this.context;
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG, "updateGroupsTableRelevant context or resolver is null.");
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            // 1014 writes server_subject and 1017 writes chair_man. 1015 and 1018 write status, so
            // columnValue must be a number. Any other code sends empty values.
            if (msgCode != 1014) {
                if (msgCode != 1015 && msgCode != 1018) {
                    if (msgCode != 1017) {
                        RcsLog.logInfoIfEnabled(TAG, "updateGroupsTableRelevant: no cases matched");
                    } else {
                        contentValues.put("chair_man", columnValue);
                    }
                } else {
                    // columnValue "3" stores 3. Text that does not parse throws, and the catch
                    // below logs it without updating the row.
                    contentValues.put("status", Integer.valueOf(SafeParser.parseIntOrThrow(columnValue)));
                }
            } else {
                contentValues.put("server_subject", columnValue);
            }
            if (this.context.getContentResolver().update(Uri.parse("content://rcsim/rcs_groups"), contentValues, "name = ?", new String[]{groupId}) != 1) {
                RcsLog.logError(TAG, "update groups table failed.");
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "exception occured in updateGroupChatTopicOnServer.");
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateGroupsTableRelevant: error");
        }
    }

    /**
     * Stores the user's own display name on the named group row. Event 1322 is posted after an
     * update that did not throw, whether or not a row matched, and is skipped after an exception.
     */
    public final void updateGroupChatMyDisplayName(String groupId, String displayName) {
        if (this.context != null && this.context.getContentResolver() != null) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = this.context.getContentResolver();
            contentValues.put("my_display_name", displayName);
            try {
                contentResolver.update(Uri.parse("content://rcsim/rcs_groups"), contentValues, "name = ?", new String[]{groupId});
            } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "updateGroupChatMyDisplayName run error.");
                return;
            } catch (Exception e) {
                RcsLog.logError(TAG, "updateGroupChatMyDisplayName: error");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", groupId);
            bundle.putString("my_display_name", displayName);
            this.callback.postEvent(1322, bundle);
            return;
        }
        RcsLog.logError(TAG, "updateGroupChatMyDisplayName context or resolver is null.");
    }

    /**
     * Reconciles the local member list with the sdk list. Both lists are loaded into maps keyed by
     * rcs_id, split into members to insert, to update and to delete, and written in that order.
     * When the sdk count is not 1, both thread ids are 0 and both loads query thread_id 0. A
     * failed load returns before any write.
     */
    public final void updateGroupMembers(String groupId) {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "updateGroupMembers context is null");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "ContentResolver is null");
            return;
        }
        try (Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupConversation, null, "name = ?", new String[]{groupId}, null)) {
            if (cursorQuery == null) {
                RcsLog.logError(TAG, "sdk CONVERSATION cursor is null");
                return;
            }
            long sdkThreadId;
            long tpThreadId;
            if (cursorQuery.getCount() == 1 && cursorQuery.moveToFirst()) {
                sdkThreadId = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("thread_id"));
                try {
                    tpThreadId = SafeParser.parseLongOrThrow(RcsSyncHelper.getRcsGroupThreadId(this.context, groupId));
                } catch (IllegalArgumentException e) {
                    RcsLog.logError(TAG, "updateGroupMembers get tp thread id error");
                    return;
                }
            } else {
                tpThreadId = 0L;
                sdkThreadId = 0L;
            }
            // Keys are rcs_id values, so a duplicate rcs_id keeps only the last row read for it.
            Map<String, GroupMember> sdkMembers = new HashMap<>();
            if (!loadSdkGroupMembers(contentResolver, sdkThreadId, tpThreadId, sdkMembers)) {
                return;
            }
            Map<String, GroupMember> tpMembers = new HashMap<>();
            if (!loadTpGroupMembers(contentResolver, tpThreadId, tpMembers)) {
                return;
            }
            RcsLog.logInfoIfEnabled(TAG, "sdkMember size = " + sdkMembers.size() + " tp member size = " + tpMembers.size());
            // All three lists are computed before any write, so the writes do not change what is
            // compared. For sdk {A,B} and tp {B,C}: A is inserted, B is updated if diffFrom finds
            // a change, and C is deleted.
            ArrayList<GroupMember> insertGroupMembers = getInsertGroupMembers(tpMembers, sdkMembers);
            ArrayList<GroupMember> updateGroupMembers = getUpdateGroupMembers(tpMembers, sdkMembers);
            ArrayList<GroupMember> deleteGroupMembers = getDeleteGroupMembers(tpMembers, sdkMembers);
            insertTpGroupMembers(insertGroupMembers, contentResolver);
            updateTpGroupMembers(updateGroupMembers, contentResolver);
            deleteTpGroupMembers(deleteGroupMembers, contentResolver);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "MEMBERS_CHANGED sync run error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateGroupMembers: error");
        }
        // Reached after normal completion and after a caught exception. The early returns above
        // skip it.
        updateMembersTableRelevantUpdate(groupId);
    }

    public final boolean loadSdkGroupMembers(ContentResolver contentResolver, long sdkThreadId, long tpThreadId, Map<String, GroupMember> sdkMembers) {
        try {
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupAllMember, null, "thread_id = ?", new String[]{String.valueOf(sdkThreadId)}, null);
            try {
                // A null cursor or a failed query stops the member sync.
                if (cursorQuery == null) {
                    RcsLog.logError(TAG, "setGroupMemberToMapFromSdk cursor is null");
                    return false;
                }
                RcsLog.logInfoIfEnabled(TAG, "sdkMemberCount = " + cursorQuery.getCount());
                cursorQuery.moveToFirst();
                while (!cursorQuery.isAfterLast()) {
                    // tpThreadId is passed instead of sdkThreadId, so the sdk members already carry the thread id they
                    // will be written under.
                    GroupMember member = buildGroupMember(cursorQuery, tpThreadId);
                    // A later sdk row with the same rcs_id replaces an earlier one in the map.
                    sdkMembers.put(member.rcsId, member);
                    cursorQuery.moveToNext();
                }
                cursorQuery.close();
                return true;
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            // A failed query returns false, so updateGroupMembers stops without changing any
            // member.
            RcsLog.logError(TAG, "setGroupMemberToMapFromSdk has exception");
            return false;
        } catch (Exception e) {
            RcsLog.logError(TAG, "setGroupMemberToMapFromSdk: error");
            return false;
        }
    }

    /**
     * Loads the local members of tpThreadId into the map, tagging each with tpThreadId so that
     * deletes later target the same thread.
     */
    public final boolean loadTpGroupMembers(ContentResolver contentResolver, long tpThreadId, Map<String, GroupMember> tpMembers) {
        try {
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_group_members"), null, "thread_id = ?", new String[]{String.valueOf(tpThreadId)}, null);
            try {
                if (cursorQuery == null) {
                    RcsLog.logError(TAG, "setGroupMemberToMapFromTp cursor is null");
                    return false;
                }
                RcsLog.logInfoIfEnabled(TAG, "tpMemberCount = " + cursorQuery.getCount());
                cursorQuery.moveToFirst();
                while (!cursorQuery.isAfterLast()) {
                    GroupMember member = buildGroupMember(cursorQuery, tpThreadId);
                    tpMembers.put(member.rcsId, member);
                    cursorQuery.moveToNext();
                }
                cursorQuery.close();
                return true;
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "setGroupMemberToMapFromTp has exception");
            // As with the sdk loader, an exception returns false, so no member is inserted,
            // updated or deleted.
            return false;
        } catch (Exception e) {
            RcsLog.logError(TAG, "setGroupMemberToMapFromTp: error");
            return false;
        }
    }

    /**
     * status is read with getInt and stored in a long field, so values outside the int range would
     * not survive the read.
     */
    public final GroupMember buildGroupMember(Cursor cursor, long threadId) {
        GroupMember groupMember = new GroupMember();
        groupMember.threadId = threadId;
        groupMember.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        groupMember.rcsId = cursor.getString(cursor.getColumnIndexOrThrow("rcs_id"));
        groupMember.role = cursor.getLong(cursor.getColumnIndexOrThrow("role"));
        groupMember.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        groupMember.groupManageType = cursor.getInt(cursor.getColumnIndexOrThrow("groupmanagetype"));
        return groupMember;
    }

    /**
     * Returns the sdk members whose rcs_id has no local entry. The sdk object is used, so the
     * insert carries the sdk values and the local thread id.
     */
    public final ArrayList<GroupMember> getInsertGroupMembers(Map<String, GroupMember> tpMembers, Map<String, GroupMember> sdkMembers) {
        RcsLog.logInfoIfEnabled(TAG, "insert tp size = " + tpMembers.size() + ", insert sdk size = " + sdkMembers.size());
        ArrayList<GroupMember> toInsert = new ArrayList<>();
        for (Map.Entry<String, GroupMember> entry : sdkMembers.entrySet()) {
            String key = entry.getKey();
            GroupMember value = entry.getValue();
            if (tpMembers.get(key) == null) {
                toInsert.add(value);
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "getInsertGroupMember num = " + toInsert.size());
        return toInsert;
    }

    /**
     * Returns the sdk member for each rcs_id found on both sides that diffFrom marks as changed.
     * diffFrom is called on the local member, so a null local nickname alone never triggers an
     * update.
     */
    public final ArrayList<GroupMember> getUpdateGroupMembers(Map<String, GroupMember> tpMembers, Map<String, GroupMember> sdkMembers) {
        RcsLog.logInfoIfEnabled(TAG, "update tp size = " + tpMembers.size() + ", update sdk size = " + sdkMembers.size());
        ArrayList<GroupMember> toUpdate = new ArrayList<>();
        for (Map.Entry<String, GroupMember> entry : sdkMembers.entrySet()) {
            String key = entry.getKey();
            GroupMember value = entry.getValue();
            GroupMember groupMember = tpMembers.get(key);
            if (groupMember != null && groupMember.diffFrom(value) != 0) {
                toUpdate.add(value);
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "getUpdateGroupMember num = " + toUpdate.size());
        return toUpdate;
    }

    /**
     * Returns the local members whose rcs_id is missing from the sdk map, keeping their own thread
     * id for the delete.
     */
    public final ArrayList<GroupMember> getDeleteGroupMembers(Map<String, GroupMember> tpMembers, Map<String, GroupMember> sdkMembers) {
        RcsLog.logInfoIfEnabled(TAG, "delete tp size = " + tpMembers.size() + ", delete sdk size = " + sdkMembers.size());
        ArrayList<GroupMember> toDelete = new ArrayList<>();
        for (Map.Entry<String, GroupMember> entry : tpMembers.entrySet()) {
            if (sdkMembers.get(entry.getKey()) == null) {
                toDelete.add(entry.getValue());
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "getDeleteGroupMember num = " + toDelete.size());
        return toDelete;
    }

    /**
     * Copies sdk group messages newer than the highest sdk id already stored in rcsim, restricted
     * to the listed types and to the group's thread, inserting one row at a time. A result of -1
     * from getMaxGroupMsgId, meaning no usable maximum, stops the copy.
     */
    public final void updateMembersTableRelevantUpdate(String groupId) {
        long maxGroupMsgId = getMaxGroupMsgId();
        if (maxGroupMsgId == -1) {
            RcsLog.logError(TAG, "updateGroupMessages INVALID_GROUP_MESSAGE_ID is invalid, or context is null.");
            return;
        }
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "updateGroupMessages INVALID_GROUP_MESSAGE_ID is invalid, or context is null.");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "updateGroupMessages ContentResolver is null");
            return;
        }
        // The thirteen type values are joined into one IN list, and the id bound and the thread id
        // stay as placeholders.
        String selection = "_id > ? AND type in (" + String.valueOf(50) + "," + String.valueOf(51) + "," + String.valueOf(52) + "," + String.valueOf(53) + "," + String.valueOf(54) + "," + String.valueOf(55) + "," + String.valueOf(56) + "," + String.valueOf(57) + "," + String.valueOf(62) + "," + String.valueOf(63) + "," + String.valueOf(64) + "," + String.valueOf(65) + "," + String.valueOf(66) + ") AND thread_id = ?";
        // The thread id comes from the group name. The same value is used by getSdkCursor2 for
        // table 104.
        String threadIdByGroupName = RcsSyncHelper.getThreadIdByGroupName(this.context, groupId);
        try {
            Cursor cursorQuery = contentResolver.query(MessageUris.GroupUris.groupAllMessage, null, selection, new String[]{String.valueOf(maxGroupMsgId), threadIdByGroupName}, null);
            try {
                if (cursorQuery == null) {
                    RcsLog.logInfoIfEnabled(TAG, "updateGroupMessages get all msg error");
                    return;
                }
                RcsLog.logInfoIfEnabled(TAG, "updateGroupMessages msg count " + cursorQuery.getCount());
                cursorQuery.moveToFirst();
                while (!cursorQuery.isAfterLast()) {
                    contentResolver.insert(Uri.parse("content://rcsim/rcs_group_message"), RcsSyncHelper.readRcsGroupMessage(this.context, cursorQuery));
                    cursorQuery.moveToNext();
                }
                cursorQuery.close();
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "updateGroupMessages run error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateGroupMessages: error");
        }
    }

    /**
     * Reads the maximum stored sdk group message id from the query_max_group_id uri. -1 is
     * returned for a missing context or resolver, a null or empty cursor, and any exception, and
     * updateMembersTableRelevantUpdate treats -1 as a reason to stop.
     */
    public final long getMaxGroupMsgId() {
        Context context = this.context;
        if (context == null) {
            RcsLog.logError(TAG, "getMaxGroupMsgId context is null.");
            return -1L;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logError(TAG, "getMaxGroupMsgId ContentResolver is null");
            return -1L;
        }
        try {
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/query_max_group_id"), new String[]{"sdk_rcs_group_message_id"}, null, null, null);
            try {
                if (cursorQuery == null || !cursorQuery.moveToFirst()) {
                    RcsLog.logInfoIfEnabled(TAG, "updateGroupMessages get sdkRcsGroupMessageId error");
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                    return -1L;
                }
                long sdkRcsGroupMessageId = cursorQuery.getInt(cursorQuery.getColumnIndexOrThrow("sdk_rcs_group_message_id"));
                RcsLog.logInfoIfEnabled(TAG, "updateGroupMessages sdkRcsGroupMessageId = " + sdkRcsGroupMessageId);
                cursorQuery.close();
                return sdkRcsGroupMessageId;
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "updateGroupMessages get sdk_rcs_group_message_id has error");
            return -1L;
        } catch (Exception e) {
            RcsLog.logError(TAG, "getMaxGroupMsgId: error");
            return -1L;
        }
    }

    /**
     * Writes all new members in one bulkInsert. When RcsAutoConfig reports the poll count reached,
     * the uri carries isSyncRcsGroupsList=true. An empty list returns before any call.
     */
    public final void insertTpGroupMembers(ArrayList<GroupMember> groupMembers, ContentResolver contentResolver) {
        if (contentResolver == null) {
            RcsLog.logError(TAG, "insertTpGroupMembers resolver is null");
            return;
        }
        if (groupMembers == null) {
            RcsLog.logError(TAG, "insertTpGroupMembers groupMembers is null");
            return;
        }
        int size = groupMembers.size();
        RcsLog.logInfoIfEnabled(TAG, "insertTpGroupMembers groupNum = " + size);
        if (size <= 0) {
            return;
        }
        ContentValues[] contentValuesArr = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            contentValuesArr[i] = groupMembers.get(i).toContentValues();
        }
        Uri uri = Uri.parse("content://rcsim/rcs_group_members");
        if (RcsAutoConfig.isPollCountReached()) {
            uri = Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("isSyncRcsGroupsList", "true").build();
        }
        int insertedCount = contentResolver.bulkInsert(uri, contentValuesArr);
        RcsLog.logInfoIfEnabled(TAG, "insertTpGroupMembers inserted count = " + insertedCount);
    }

    /**
     * Updates changed members one at a time, matching each by its thread and by rcs_id as a phone
     * number. The first size-1 rows use the notify=false uri. The last row uses the sync-flag uri
     * when the poll count is reached, and notify=false otherwise.
     */
    public final void updateTpGroupMembers(ArrayList<GroupMember> groupMembers, ContentResolver contentResolver) {
        if (contentResolver == null) {
            RcsLog.logError(TAG, "updateTpGroupMembers resolver is null");
            return;
        }
        if (groupMembers == null) {
            RcsLog.logError(TAG, "updateTpGroupMembers groupMembers is null");
            return;
        }
        Uri uri = Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("notify", String.valueOf(false)).build();
        int size = groupMembers.size();
        RcsLog.logInfoIfEnabled(TAG, "updateTpGroupMembers groupNum = " + size);
        if (size <= 0) {
            return;
        }
        // With three members, rows 0 and 1 are updated here and row 2 after the loop. With one
        // member the loop does not run.
        for (int i = 0; i < size - 1; i++) {
            GroupMember groupMember = groupMembers.get(i);
            contentResolver.update(uri, groupMember.toContentValues(), "thread_id=" + groupMember.threadId + " AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{groupMember.rcsId});
        }
        // Only the last row may carry the sync flag, so observers are notified once.
        if (RcsAutoConfig.isPollCountReached()) {
            uri = Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("isSyncRcsGroupsList", "true").build();
        }
        GroupMember lastMember = groupMembers.get(size - 1);
        contentResolver.update(uri, lastMember.toContentValues(), "thread_id=" + lastMember.threadId + " AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{lastMember.rcsId});
    }

    /**
     * Deletes removed members with the same pattern as updateTpGroupMembers: all but the last on
     * the notify=false uri, and the last on the sync-flag uri when the poll count is reached.
     */
    public final void deleteTpGroupMembers(ArrayList<GroupMember> groupMembers, ContentResolver contentResolver) {
        if (contentResolver == null) {
            RcsLog.logError(TAG, "delTpGroupMembers resolver is null.");
            return;
        }
        if (groupMembers == null) {
            RcsLog.logError(TAG, "delTpGroupMembers groupMembers is null.");
            return;
        }
        Uri uri = Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("notify", String.valueOf(false)).build();
        int size = groupMembers.size();
        RcsLog.logInfoIfEnabled(TAG, "delTpGroupMembers groupNum = " + size);
        if (size <= 0) {
            return;
        }
        // Each delete matches thread_id and rcs_id, so a number that is a member of other groups
        // keeps its rows in the other threads.
        for (int i = 0; i < size - 1; i++) {
            GroupMember groupMember = groupMembers.get(i);
            contentResolver.delete(uri, "thread_id=" + groupMember.threadId + " AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{groupMember.rcsId});
        }
        if (RcsAutoConfig.isPollCountReached()) {
            uri = Uri.parse("content://rcsim/rcs_group_members").buildUpon().appendQueryParameter("isSyncRcsGroupsList", "true").build();
        }
        GroupMember lastMember = groupMembers.get(size - 1);
        contentResolver.delete(uri, "thread_id=" + lastMember.threadId + " AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{lastMember.rcsId});
    }

    /**
     * Finds the local thread of the group and writes one member column chosen by msgCode: 1016
     * writes groupmanagetype and 1017 writes role. Nothing is written unless exactly one
     * rcs_groups row has the name. Any other code runs the update with empty values.
     */
    public final void updateMembersTableRelevant(String groupId, String address, int columnValue, int msgCode) {
        Context context = this.context;
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG, "updateMembersTableRelevant context or resolver is null.");
            return;
        }
        try (Cursor cursorQuery = this.context.getContentResolver().query(Uri.parse("content://rcsim/rcs_groups"), new String[]{"thread_id"}, "name = ?", new String[]{groupId}, null)) {
            if (cursorQuery != null && cursorQuery.getCount() == 1) {
                if (cursorQuery.moveToFirst()) {
                    long threadId = cursorQuery.getLong(cursorQuery.getColumnIndexOrThrow("thread_id"));
                    Uri uri = Uri.parse("content://rcsim/rcs_group_members");
                    ContentValues contentValues = new ContentValues();
                    if (msgCode != 1016) {
                        if (msgCode != 1017) {
                            RcsLog.logInfoIfEnabled(TAG, "updateMembersTableRelevant: no cases matched");
                        } else {
                            contentValues.put("role", Integer.valueOf(columnValue));
                        }
                    } else {
                        contentValues.put("groupmanagetype", Integer.valueOf(columnValue));
                    }
                    // The member is matched by thread id and by rcs_id compared as a phone number.
                    this.context.getContentResolver().update(uri, contentValues, "thread_id= ? AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)", new String[]{String.valueOf(threadId), address});
                    contentValues.clear();
                }
            } else {
                RcsLog.logInfoIfEnabled(TAG, "updateGroupManageType() - no or multipal data exist with groupId: " + groupId);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "exception occured in updateGroupManageType.");
        } catch (Exception e) {
            RcsLog.logError(TAG, "updateMembersTableRelevant: error");
        }
    }

    /**
     * Handles callback codes: 3002 and 3003 broadcast a new message for one-to-one and group chat,
     * 3004 sets the saved-to-contact flag to 88, and 3005 reports a group creation. Any other code
     * is only logged.
     */
    public final void processMsgSyncCallback2(Bundle bundle) {
        if (bundle == null) {
            RcsLog.logError(TAG, "processMsgSyncCallback bundle is null.");
            return;
        }
        switch (SafeInterfaceUtils.getBundleInt(bundle, "callbackCode")) {
            case 3002:
                RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS processMsgSyncCallback(): MSG_SYNC_1TO1_CHAT_CALLBACK_CODE");
                process1To1ChatCallBack(bundle);
                break;
            case 3003:
                RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS processMsgSyncCallback(): MSG_SYNC_GROUP_CHAT_CALLBACK_CODE");
                processGroupChatCallBack(bundle);
                break;
            case 3004:
                RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS processMsgSyncCallback(): MSG_SYNC_GROUP_WHEN_OWNER_CREATE_CALLBACK_CODE");
                RcsSyncHelper.setGroupSavedToContactFlag(this.context, SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""), 88);
                break;
            case 3005:
                RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS processMsgSyncCallback(): MSG_SYNC_GROUP_SEND_BROADCAST_CALLBACK_CODE");
                processGroupSendBroadcastCallBack(bundle);
                break;
            default:
                RcsLog.logWarn(TAG, "RCS<==>RCS Invalid callback code");
                break;
        }
    }

    /**
     * Only codes 1001, 1002 and 1004 produce a callback bundle. For any other code, callbackBundle stays
     * empty and nothing is sent.
     */
    public final void dispatchCallbackCode(Bundle bundle, int msgCode) {
        if (bundle == null || !bundle.containsKey("callbackCode")) {
            return;
        }
        // 3001 is used only if the key exists but has no readable int. It is not one of the codes
        // processMsgSyncCallback2 handles.
        int callbackCode = SafeInterfaceUtils.getBundleIntOr(bundle, "callbackCode", 3001);
        Bundle callbackBundle = new Bundle();
        if (msgCode != 1001 && msgCode != 1002) {
            if (msgCode == 1004) {
                callbackBundle.putInt("callbackCode", callbackCode);
                callbackBundle.putString("rcsGroupId", SafeInterfaceUtils.getBundleStringOr(bundle, "rcsGroupId", ""));
                callbackBundle.putBoolean("status", SafeInterfaceUtils.getBundleBoolean(bundle, "status", false));
                callbackBundle.putString("topic", SafeInterfaceUtils.getBundleStringOr(bundle, "topic", ""));
            }
        } else {
            callbackBundle.putInt("callbackCode", callbackCode);
            callbackBundle.putLong("msgId", SafeInterfaceUtils.getBundleLong(bundle, "sdk_msg_id"));
        }
        if (callbackBundle.isEmpty()) {
            return;
        }
        // Address and peer name are added to every bundle that gets this far, even though only the
        // one-to-one callback reads them.
        callbackBundle.putString("address", SafeInterfaceUtils.getBundleStringOr(bundle, "address", ""));
        callbackBundle.putString("peername", SafeInterfaceUtils.getBundleStringOr(bundle, "peername", ""));
        processMsgSyncCallback2(callbackBundle);
    }

    /**
     * Rewrites the body only for update values whose body ends in an extension equal to .vcf,
     * ignoring case. card.VCF qualifies. file. does not, because its dot is the last character.
     */
    public final void handleVcfBody(ContentValues contentValues, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (!contentValues.containsKey("body")) {
            return;
        }
        String body = contentValues.getAsString("body");
        if (TextUtils.isEmpty(body)) {
            return;
        }
        int dotIndex = body.lastIndexOf(".");
        if (dotIndex >= 0 && dotIndex < body.length() - 1) {
            if (!".vcf".equalsIgnoreCase(body.substring(dotIndex))) {
                return;
            }
            updateVcfMessageBody(contentValues, bundle, body);
        }
    }

    /**
     * Points the body of a vCard message at its file_trans row. The body a.vcf with row 9 becomes
     * "[Uri] " followed by FILE_TRANS_CONTENT_URI/9, a comma and a.vcf. A body that already holds
     * "[Uri] " is left alone, so repeated syncs do not add the prefix twice.
     */
    public final void updateVcfMessageBody(ContentValues contentValues, Bundle bundle, String body) {
        if (body.contains("[Uri] ")) {
            return;
        }
        ContentValues fileCvs = (ContentValues) bundle.getParcelable("insertFileMap");
        if (fileCvs == null) {
            RcsLog.logWarn(TAG, "updateVcfMessageBody fileCvs is null");
            return;
        }
        if (!fileCvs.containsKey("chat_type")) {
            RcsLog.logWarn(TAG, "updateVcfMessageBody fileCvs not contain chat type");
            return;
        }
        // chat_type 1 takes the id from sdk_sms_id. Any other type takes it from
        // sdk_rcs_group_message_id.
        int chatType = fileCvs.getAsInteger("chat_type");
        Long sdkMessageId = null;
        if (chatType == 1) {
            if (contentValues.containsKey("sdk_sms_id")) {
                sdkMessageId = contentValues.getAsLong("sdk_sms_id");
            }
        } else if (contentValues.containsKey("sdk_rcs_group_message_id")) {
            sdkMessageId = contentValues.getAsLong("sdk_rcs_group_message_id");
        }
        if (sdkMessageId == null) {
            RcsLog.logWarn(TAG, "updateVcfMessageBody sdkMessageId is null");
            return;
        }
        // A negative row id means no file_trans row was found, and the body stays as it was.
        long ftRowIdBySdkId = FileTransHandlerHelper.getFtRowIdBySdkId(this.context, chatType, sdkMessageId.longValue());
        if (ftRowIdBySdkId < 0) {
            RcsLog.logWarn(TAG, "updateVcfMessageBody rowId is invalid");
            return;
        }
        contentValues.put("body", "[Uri] " + ContentUris.withAppendedId(RcsUris.FILE_TRANS_CONTENT_URI, ftRowIdBySdkId).toString() + ", " + body);
    }

    /**
     * syncBundle is the result from buildSyncBundle, and msgData is the original message data.
     */
    public final void postSyncDatabase2(Bundle syncBundle, Bundle msgData, int msgCode) {
        // Finishes a sync. The file transfer step must succeed before anything else runs. Callback
        // codes are then dispatched, and the after-sync code picks one further action: 2002
        // re-syncs the group message, 2003 applies a delivery report, 2004 handles a send failure,
        // and 2001, the default, does nothing.
        if (msgData == null) {
            RcsLog.logError(TAG, "RCS<==>RCS postSyncDatabase msgData is null,return.");
            return;
        }
        if (!RcsSyncHelper.processFileTransfer(msgData, this.context)) {
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS postSyncDatabase updateFT() error.stop sync database continue.");
            return;
        }
        // Callback dispatch runs before the syncBundle check, so callbacks still go out when no
        // sync bundle was built.
        dispatchCallbackCode(msgData, msgCode);
        if (syncBundle == null) {
            return;
        }
        int afterSyncCode = SafeInterfaceUtils.getBundleIntOr(syncBundle, "rcs_after_sync", 2001);
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS postSyncDatabase: " + afterSyncCode);
        if (afterSyncCode == 2002) {
            processReSyncRcsGroupMessage(msgData);
        } else if (afterSyncCode == 2003) {
            RcsSyncHelper.processGroupDeliveryReport(this.context, syncBundle, msgData);
        } else if (afterSyncCode == 2004) {
            RcsSyncHelper.handleMsgSendFailure(this.context, msgData);
        }
    }

    /**
     * Opens the sdk cursor for the table: 101 to 103 query chat by sms._id, 104 the group
     * conversation by thread id, and 105 and 106 group messages by id. The caller must close the
     * returned cursor. An unknown table, a missing context or resolver, and a query exception all
     * return null.
     */
    public final Cursor getSdkCursor2(int table, long sdkMsgId, String groupId) {
        StringBuilder sb = new StringBuilder();
        String[] selectionArgs = new String[1];
        Uri uri;
        String selection;
        switch (table) {
            case 101:
            case 102:
            case 103:
                selection = sb.append("sms.").append("_id = ?").toString();
                selectionArgs[0] = String.valueOf(sdkMsgId);
                uri = MessageUris.ChatUris.chat;
                break;
            case 104: {
                uri = MessageUris.GroupUris.groupConversation;
                // The thread id is looked up from the group name. sdkMsgId is used only when that lookup
                // cannot be parsed.
                long threadId = SafeParser.safeParseLong(RcsSyncHelper.getThreadIdByGroupName(this.context, groupId), sdkMsgId, TAG, "getSdkCursor");
                selection = sb.append("rcs_groups.").append("thread_id = ?").toString();
                selectionArgs[0] = String.valueOf(threadId);
                break;
            }
            case 105:
            case 106:
                uri = MessageUris.GroupUris.groupAllMessage;
                selection = sb.append("rcs_group_message.").append("_id = ?").toString();
                selectionArgs[0] = String.valueOf(sdkMsgId);
                break;
            default:
                uri = null;
                selection = null;
                break;
        }
        if (uri == null || this.context == null || this.context.getContentResolver() == null) {
            RcsLog.logError(TAG, "uri is null");
            return null;
        }
        try {
            return this.context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "getSdkCursor has exception");
            return null;
        } catch (Exception e) {
            RcsLog.logError(TAG, "getSdkCursor: error");
            return null;
        }
    }

    /**
     * column is used both as the projection and as the column that is read. Returns null unless
     * exactly one row matches.
     */
    public final String getGroupColumn(String groupId, String column) {
        // Reads one column of the named group row. A missing row, several rows, a failed move and
        // any exception all give null, so callers cannot tell an absent row from a null value.
        if (this.context == null || this.context.getContentResolver() == null) {
            RcsLog.logError(TAG, "getDataFromGroupsTable context or resolver is null.");
            return null;
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        try {
            Cursor cursorQuery = contentResolver.query(Uri.parse("content://rcsim/rcs_groups"), new String[]{column}, "name = ?", new String[]{groupId}, null);
            try {
                if (cursorQuery == null || cursorQuery.getCount() != 1) {
                    RcsLog.logInfoIfEnabled(TAG, "getDataFromGroupsTable() - no or multipal data exist with groupId: " + groupId);
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                    return null;
                }
                String value = cursorQuery.moveToFirst() ? cursorQuery.getString(cursorQuery.getColumnIndexOrThrow(column)) : null;
                cursorQuery.close();
                return value;
            } catch (Throwable th) {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "exception occured in getDataFromGroupsTable.");
            return null;
        } catch (Exception e) {
            RcsLog.logError(TAG, "getDataFromGroupsTable: error");
            return null;
        }
    }

    /**
     * Codes 1001 and 1002 are the only ones that read the sdk row before preparation. Every other
     * code starts from empty values.
     */
    public final boolean shouldQuerySdk(int msgCode) {
        if (msgCode != 1001 && msgCode != 1002) {
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS skip query data from sdk database. Will jump step3 sync data now...");
            return false;
        }
        return true;
    }

    /**
     * Chooses the preparation for each message code. The codes that dispatchLocalDbOperation
     * handles get a bundle with empty sync data, so processSyncLocalDatabase2 still runs and
     * routes them. 1005 gets the same empty bundle but is not dispatched. An unknown code throws
     * IllegalArgumentException, which handleMessage uses to stop.
     */
    public final Bundle buildSyncBundle(Message message, Bundle bundle, ContentValues contentValues) {
        Bundle emptySyncBundle = new Bundle();
        // This bundle has no rcs_after_sync, so postSyncDatabase2 falls back to 2001 and takes no
        // after-sync action for these codes.
        emptySyncBundle.putParcelable("rcs_sync_data", new ContentValues());
        switch (message.what) {
            case 1001:
                return RcsSyncHelper.preprocessSyncData(this.context, contentValues, bundle);
            case 1002:
                return RcsSyncHelper.preprocessSyncExtData(this.context, contentValues, bundle);
            case 1003:
                return RcsSyncHelper.applyGroupInfo(contentValues, bundle);
            case 1004:
            case 1005:
            case 1006:
            case 1009:
            case 1011:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
            case 1024:
                return emptySyncBundle;
            case 1007:
                return RcsSyncHelper.preProcessGroupMessageStatus(this.context, contentValues, bundle);
            case 1008:
                return prepareGroupListSync(contentValues, bundle);
            case 1010:
                return preDataMsgWhenMsgUndelivered(contentValues, bundle);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Runs the five sync steps for one message. Code 1012 with a callback set only records that
     * the group list sync finished and posts event 1002. With no callback it goes on to
     * buildSyncBundle, which has no case for 1012, throws, and ends the handling.
     */
    @Override
    public void handleMessage(Message message) {
        if (message == null || message.getData() == null) {
            RcsLog.logWarn(TAG, "RCS<==>RCS handleMessage() msg data is null");
            return;
        }
        RcsSyncHelper.logSyncData(message.getData());
        Bundle data = message.getData();
        if (message.what == 1012 && this.callback != null) {
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS rcs group list sync finish");
            RcsAutoConfig.recordRcsInfo("groupListSyncCompleted", true);
            this.callback.postEvent(1002, data);
            return;
        }
        ContentValues contentValues = new ContentValues();
        // For codes that skip the sdk read, contentValues stays as the empty set built above.
        if (shouldQuerySdk(message.what)) {
            int table = SafeInterfaceUtils.getBundleInt(data, "table");
            long sdkMsgId = SafeInterfaceUtils.getBundleLong(data, "sdk_msg_id");
            String groupId = SafeInterfaceUtils.getBundleStringOr(data, "rcsGroupId", "");
            String tag = TAG;
            RcsLog.logInfoIfEnabled(tag, "RCS<==>RCS rcs sync step 1: getSdkCursor()");
            try {
                // The cursor is closed here once its values are read. getSdkCursor2 may return
                // null, and prepareLocalUpdateData2 then gives empty values.
                Cursor sdkCursor = getSdkCursor2(table, sdkMsgId, groupId);
                try {
                    RcsLog.logInfoIfEnabled(tag, "RCS<==>RCS rcs sync step 2: prepareLocalUpdateData()");
                    contentValues = prepareLocalUpdateData2(sdkCursor, data);
                    if (sdkCursor != null) {
                        sdkCursor.close();
                    }
                } catch (Throwable th) {
                    if (sdkCursor != null) {
                        try {
                            sdkCursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
            } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
                RcsLog.logError(TAG, "RCS<==>RCS rcs sync error");
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS rcs sync step 3: prepareLocalUpdateData, MSG:" + message.what);
        Bundle syncBundle;
        try {
            syncBundle = buildSyncBundle(message, data, contentValues);
        } catch (IllegalArgumentException e) {
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS rcs sync step 3: switch default, return.");
            return;
        }
        // Step 4 needs rcs_sync_data in the bundle, and step 5 runs whether or not step 4 did.
        if (syncBundle.containsKey("rcs_sync_data")) {
            ContentValues syncData = (ContentValues) syncBundle.getParcelable("rcs_sync_data");
            RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS rcs sync step 4: processSyncLocalDatabase()");
            processSyncLocalDatabase2(syncData, data, message.what);
        }
        RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS rcs sync step 5: postSyncDatabase()");
        postSyncDatabase2(syncBundle, data, message.what);
    }

    /**
     * Builds a code 1001 message and handles it at once on the current thread instead of queueing
     * it. The sdk row named by table and sdkMsgId is therefore read and applied before this call
     * returns.
     */
    public final void sendSyncMessage(int table, int operateType, long sdkMsgId, String syncGroupsList) {
        Message message = Message.obtain();
        message.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("table", table);
        bundle.putInt("operateType", operateType);
        bundle.putString("isSyncRcsGroupsList", syncGroupsList);
        bundle.putLong("sdk_msg_id", sdkMsgId);
        message.setData(bundle);
        handleMessage(message);
    }

    /**
     * Same as sendSyncMessage, but operateType is fixed at 2 and the group id is added, so table
     * 104 can find the sdk conversation through the group name.
     */
    public final void sendGroupSyncMessage(int table, long sdkMsgId, String syncGroupsList, String groupId) {
        Message message = Message.obtain();
        message.what = 1001;
        Bundle bundle = new Bundle();
        bundle.putInt("table", table);
        bundle.putInt("operateType", 2);
        bundle.putString("isSyncRcsGroupsList", syncGroupsList);
        bundle.putLong("sdk_msg_id", sdkMsgId);
        bundle.putString("rcsGroupId", groupId);
        message.setData(bundle);
        handleMessage(message);
    }

    /**
     * Stores the event receiver used by every postEvent call. It can be replaced at any time, and
     * later events go to the new receiver.
     */
    public void setCallback(ElroDexImpl elroDexImpl) {
        this.callback = elroDexImpl;
    }

    /**
     * Used by shouldSkipUpdate, which acts on match code 2. UriMatcher's # matches a numeric path
     * segment, and -1 is the result for unregistered uris.
     */
    public static UriMatcher URI_MATCHER;

    static {
        UriMatcher uriMatcher = new UriMatcher(-1);
        URI_MATCHER = uriMatcher;
        uriMatcher.addURI("rcsim", "chat/#", 1);
        URI_MATCHER.addURI("rcsim", "rcs_group_message/#", 2);
    }

    /**
     * Projection for the file_trans query in markAllTransferingFileMsgFailed. appendFileTransIds
     * reads both columns from each row.
     */
    public static final String[] FILE_TRANS_COLUMNS = {"msg_id", "chat_type"};
}
