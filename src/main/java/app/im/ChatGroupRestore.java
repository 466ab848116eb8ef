/*
 * Restores the user's group chats from the server in two phases: it subscribes to the group list,
 * matches each listed group against local store entries, then subscribes to each group's
 * conference info to rebuild its member rows. restoreStatus, subGroupConfMap and
 * groupConfResultMap are shared by the notify and failure callbacks, the Handler timeouts and a
 * background subscribe thread. subGroupConfMap holds groups still waiting for conference info,
 * keyed by chat URI, and groupConfResultMap records a result code per group name. setContext must
 * be called before startRestore, because every broadcast is sent through that context. Once the
 * pending map empties, checkOrProcRestoreComplete sends one summary broadcast and clearState
 * resets the run.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.radar.ErrorMonitor;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciPartp;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatGroupRestore {
    public static Logger logger = Logger.getLogger(ChatGroupRestore.class.getName());

    /**
     * Phases of a run in the order the code sets them: INIT after initRestore, GROUPLIST while
     * waiting for the list, GROUPLISTEND once it arrives, GROUPCONFS while conference
     * subscriptions are pending, and COMPLETE at the end; null means no run has been initialised
     * or clearState has reset it.
     */
    public enum RestoreStatus {
        RSTINIT("restore_init"),
        RSTGROUPLIST("restore_grouplist"),
        RSTGROUPLISTEND("restore_grouplist_end"),
        RSTGROUPCONFS("restore_conference"),
        RSTCOMPLETE("restore_completed"),
        ;

        public String label;

        RestoreStatus(String label) {
            this.label = label;
        }
    }

    public Context context;

    /**
     * Normalised local address set by initRestore. It is also the obj of the MSG_TIMEOUT message,
     * so removeMessages(MSG_TIMEOUT, myAddress) cancels that timeout only while the field still
     * holds the same reference.
     */
    public String myAddress = null;

    private static final int MSG_TIMEOUT = 1;

    /**
     * Per-group conference timeout; its obj is the ChatGroupInfo queued in subGroupConfMap, which
     * lets one group's timeout be cancelled without touching the others.
     */
    private static final int MSG_CONFS_TIMOUT = 2;

    /**
     * The subscribe thread pauses 2 s after every this-many subscriptions; with 45 groups and 20
     * it pauses after the 20th and 40th. startRestore overwrites it from the intent.
     */
    public int maxConcurrentSubNum = 20;

    public RestoreStatus restoreStatus = null;

    /**
     * Created as a ConcurrentHashMap in initRestore because the subscribe thread iterates it while
     * callbacks and timeouts remove entries from it.
     */
    public Map<String, ChatGroupInfo> subGroupConfMap = null;

    /**
     * Group name to result: 0 when the members were stored, -1 on timeout, -2 on failure or an
     * unusable member list.
     */
    public Map<String, Integer> groupConfResultMap = null;

    /**
     * Start of the current run; canStartRestore uses it to let a new run replace one that has been
     * active for over 180 s.
     */
    public long startTime = 0;

    /**
     * The no-argument Handler posts to the Looper of the thread that constructs this object, so
     * both timeouts run there rather than on the subscribe thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                logger.debug("ChatGroupRestore handleMessage msg is null");
                return;
            }
            logger.debug("ChatGroupRestore handleMessage msg.what=" + msg.what + ",restoreStatus=" + restoreStatus);
            String tempStr = null;
            ChatGroupInfo info = null;
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // A list that arrived earlier has already moved the status past GROUPLIST, so
                    // a late timeout does nothing; otherwise status -1 with count 0 is broadcast
                    // and the run ends without a summary broadcast.
                    if (restoreStatus == RestoreStatus.RSTGROUPLIST) {
                        tempStr = (String) msg.obj;
                        broadcastGroupListUpdate(0, tempStr, -1);
                        setRestoreStatus(RestoreStatus.RSTCOMPLETE);
                        clearState();
                    }
                    break;
                case MSG_CONFS_TIMOUT:
                    // The containsKey check means a group already answered or failed is not marked
                    // again; either way the completion check runs, so the last timed-out group can
                    // finish the run.
                    if (restoreStatus == RestoreStatus.RSTGROUPCONFS) {
                        info = (ChatGroupInfo) msg.obj;
                        if (null != info && subGroupConfMap.containsKey(info.getCreatorUri())) {
                            info = subGroupConfMap.remove(info.getCreatorUri());
                            groupConfResultMap.put(info.getName(), -1);
                            broadcastGroupInfoUpdate(info, -1, true);
                        }
                        checkOrProcRestoreComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts only during the list phase: it cancels the list timeout, broadcasts list status -2
     * and reports a radar event when a network is available. It always returns 0.
     */
    public int procSubGroupListFailed(long errorCode) {
        logger.debug("procSubGroupListFailed enter, restoreStatus=" + restoreStatus);
        if (restoreStatus == RestoreStatus.RSTGROUPLIST) {
            handler.removeMessages(MSG_TIMEOUT, myAddress);
            broadcastGroupListUpdate(0, myAddress, -2);
            clearState();
            if (SysApi.NetUtils.isNetworkAvailable(context)) {
                ErrorMonitor.reportRadarEvent(10, 1, (int) errorCode, 0L);
            }
        }
        // Runs even outside the list phase and after clearState, so this path leaves the status at
        // COMPLETE rather than null; canStartRestore accepts both.
        setRestoreStatus(RestoreStatus.RSTCOMPLETE);
        return 0;
    }

    /**
     * Returns 1 when a run is still active or no local address is available, otherwise 0. A retry
     * that finds no stored groups falls back to a full group-list restore.
     */
    public int startRestore(Intent intent) {
        if (!canStartRestore()) {
            logger.error("Currently not allowed to execute restore, try again later.");
            return 1;
        }

        boolean retryFlag = false;
        if (null != intent) {
            if (1 == intent.getIntExtra("retryFlag", 0)) {
                retryFlag = true;
            }
            // Defaults to 20 when the extra is absent; with a null intent the value from the
            // previous run is kept.
            maxConcurrentSubNum = intent.getIntExtra("persubConfNum", 20);
        }

        logger.debug("restore ChatGroup: retryFlag = " + retryFlag + ", maxConcurrentSubNum=" + maxConcurrentSubNum);

        if (!initRestore()) {
            logger.error("initRestore failed.");
            return 1;
        }

        if (retryFlag && prepareRetry()) {
            procSubGroupConf();
        } else {
            startSubGroupList();
        }
        return 0;
    }

    /**
     * Only the first non-null context is kept; later calls are ignored, but a null first call
     * leaves it unset.
     */
    public void setContext(Context context) {
        if (null != this.context) {
            return;
        }
        this.context = context;
    }

    /**
     * Reads participants from the native list handle and rebuilds the member rows for the entry's
     * thread. It returns false without changing the store when the list is empty or grpConfState
     * is non-zero. Slot 0 is URL-decoded into a display name and slot 1 gives the URI whose user
     * part becomes the number; slots 2 to 4 are parsed with Integer.parseInt, so a non-numeric
     * value throws out of this method.
     */
    public final boolean updateChatGroupMembers(ChatGroupInfo entry, long dwPartpLstIdS, int grpConfState) {
        long groupId = entry.getThreadId();
        String userNum = null;
        String sdkStatus;
        String templ;
        String strAddr = null;
        int memeberstatus = 0;
        int role = 0;
        int etype = 0;
        String address = entry.getAlias();
        int lstSize = SciPartp.lstGetSizeNative(dwPartpLstIdS);

        logger.debug("updateChatGroupMembers (include me) lstSize = " + lstSize + ",myAddress=" + address + ",grpConfState=" + grpConfState);
        if (lstSize <= 0 || grpConfState != 0) {
            return false;
        }

        String partpInfo[] = new String[5];
        // Existing member rows are deleted before the loop, so the list is rebuilt from the server
        // data alone.
        int rows = ImMessageStore.getInstance().deleteMessagesByThreadId(groupId); //删除要更新的成员信息
        logger.debug("updateChatGroupMembers, delete old chat members: " + rows);
        for (int i = 0; i < lstSize; i++) {
            SciPartp.lstGetPartpNative(dwPartpLstIdS, i, partpInfo);
            // Reset for every participant so an empty slot yields 0 instead of the previous
            // participant's value.
            memeberstatus = 0;
            role = 0;
            etype = 0;
            if (!TextUtils.isEmpty(partpInfo[0])) {
                strAddr = UrlCodec.urlDecode(partpInfo[0]);
            } else {
                strAddr = null;
            }
            // A participant without a URI cannot be matched or stored, so it is skipped.
            if (!TextUtils.isEmpty(partpInfo[1])) {
                userNum = SciCfg.getUriUserPartNative(partpInfo[1]);
            } else {
                logger.debug("updateGroupPartpLstMember userNum == null");
                continue;
            }
            if (!TextUtils.isEmpty(partpInfo[2])) {
                memeberstatus = ChatMemberTable.shiftToOneBased(Integer.parseInt(partpInfo[2]));
            }
            if (!TextUtils.isEmpty(partpInfo[3])) {
                role = ChatMemberTable.mapRoleCode(Integer.parseInt(partpInfo[3]));
            }
            if (!TextUtils.isEmpty(partpInfo[4])) {
                etype = ChatMemberTable.toBinaryFlag(Integer.parseInt(partpInfo[4]));
            }

            templ = SysApi.PhoneUtils.getOnlyUri(userNum);
            sdkStatus = partpInfo[2];
            logger.debug("updateGroupPartpLstMember number = " + userNum + ",SDK status:" + sdkStatus + ",SA status:" + memeberstatus + " role:" + role + ",etype:" + etype + " displayname:****** getOnlyUri address:" + templ);
            // members in these states are not written to the store
            if (memeberstatus == 3
                    || memeberstatus == 6
                    || memeberstatus == 7) {
                // The converted status drives this filter; sdkStatus keeps the raw string only for
                // the log.
                continue;
            }

            // The local user gets no member row; only the group's display name for the user is
            // updated, and only when one was sent.
            if (!SysApi.PhoneUtils.compareUri(address, userNum)) { //更新非自己的成员信息
                ImMessageStore.getInstance().addFileEntry(groupId, strAddr, userNum, memeberstatus, role, etype);
            } else {//更新自己的成员信息
                if (!TextUtils.isEmpty(strAddr)) {
                    ImMessageStore.getInstance().updateChatGroupMyDispName(groupId, strAddr);
                }
            }

            // Role 2 marks the chairman; when that is the local user, the group type is also set
            // to 2.
            if (role == 2) { //更新群组会议信息
                ImMessageStore.getInstance().updateChatGroupChairMan(groupId, userNum);
                if (SysApi.PhoneUtils.compareUri(address, userNum)) { //如果群组creator
                    ImMessageStore.getInstance().updateChatGroupType(groupId, 2L);
                }
            }
        }
        return true;
    }

    public final void setRestoreStatus(RestoreStatus restoreStatus) {
        this.restoreStatus = restoreStatus;
    }

    /**
     * A null entry is logged and dropped; group_id carries the entry's name and number carries its
     * alias.
     */
    public final void broadcastGroupInfoUpdate(ChatGroupInfo entry, int iStatus, boolean isUpdateFromServer) {
        if (null == entry) {
            logger.error("brocastGroupInfoUpdate entry is null.");
            return;
        }

        String groupid = entry.getName();
        String userNum = entry.getAlias();
        logger.debug("brocastGroupInfoUpdate: groupName = " + groupid + ",iStatus=" + iStatus + ",isUpdateFromServer=" + isUpdateFromServer);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_GROUP_INFO_CHANGE");
        intent.putExtra("group_id", groupid); //GroupID
        intent.putExtra("number", userNum); //userNum
        intent.putExtra("status", iStatus);
        intent.putExtra("is_update_from_server", isUpdateFromServer); //true:Update from Server,false:other
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Status 0 carries the server's group count; the timeout path sends -1 and the failure path
     * sends -2, both with count 0.
     */
    public final void broadcastGroupListUpdate(int groupCount, String userNum, int iStatus) {
        logger.debug("brocastGroupListUpdate: userNum = " + userNum + ",iStatus=" + iStatus + ",groupCount=" + groupCount);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_GROUP_LIST_CHANGE");
        intent.putExtra("group_count", groupCount); //group count
        intent.putExtra("number", userNum); //userNum
        intent.putExtra("status", iStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent once per run; the two lists are aligned by index, so group_id_list[i] has result
     * status_code_list[i].
     */
    public final void broadcastGroupUpdateComplete(String userNum, int iResult, int groupCount, ArrayList<String> groupIdList, ArrayList<Integer> resultCodeList) {
        logger.debug("broadcastGroupUpdateComplete: userNum = " + userNum + ",iResult=" + iResult);
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_GROUPS_UPDATE_COMPLETE");
        intent.putExtra("number", userNum);
        intent.putExtra("result", iResult);
        intent.putExtra("group_count", groupCount);
        intent.putStringArrayListExtra("group_id_list", groupIdList);
        intent.putIntegerArrayListExtra("status_code_list", resultCodeList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Example: a run started at time t and not finished blocks a new start at t+100 s but allows
     * one at t+181 s.
     */
    public final boolean canStartRestore() {
        logger.debug("checkCanRestore: current restore status is " + restoreStatus);
        if (null == restoreStatus || RestoreStatus.RSTCOMPLETE == restoreStatus) {
            return true;
        }
        long current = System.currentTimeMillis();
        if ((current - startTime) > 180 * 1000) {
            return true;
        }
        return false;
    }

    public final void checkOrProcRestoreComplete() {
        // The check and the switch to COMPLETE are done under the lock, so only one caller passes
        // and sends the summary while the others see COMPLETE and return.
        synchronized (this) {
            if (null == restoreStatus || RestoreStatus.RSTCOMPLETE == restoreStatus) {
                logger.debug("checkOrProcRestoreComplete restoreStatus = " + restoreStatus);
                return;
            }

            if (null != subGroupConfMap && !subGroupConfMap.isEmpty()) {
                return;
            }
            setRestoreStatus(RestoreStatus.RSTCOMPLETE);
        }

        // Overall result is 0 only when every recorded group code is 0; for example codes {0, -2}
        // give -1. An empty map gives 0 with count 0.
        ArrayList<String> groupNameList = new ArrayList<String>();
        ArrayList<Integer> statusList = new ArrayList<Integer>();
        int result = 0;
        int size = 0;
        if (null != groupConfResultMap) {
            size = groupConfResultMap.size();
            for (Map.Entry<String, Integer> entry : groupConfResultMap.entrySet()) {
                groupNameList.add(entry.getKey());
                statusList.add(entry.getValue());
                if (entry.getValue() != 0) {
                    result = -1;
                }
            }
            groupConfResultMap.clear();
        }
        broadcastGroupUpdateComplete(myAddress, result, size, groupNameList, statusList);
        clearState();
        return;
    }

    /**
     * Builds the entry for a server group that has no usable local match: groupSubject is the
     * display name, groupUri the chat URI and uuidStr the conversation id. The thread id stays 0
     * until the store assigns one, and status 7 is the value procGroupListNotify also gives to
     * reused groups.
     */
    public final ChatGroupInfo createGroupInfo(String groupSubject, String groupUri, String uuidStr) {
        String groupName = ImMessageStore.getInstance().generateGroupName();

        String global_group_id = SciIm.imGenerateGlobalGrpId();
        ChatGroupInfo entry = new ChatGroupInfo();
        entry.setAlias(myAddress);
        entry.setThreadId(0);
        entry.setScGroupId(0);
        // The avatar path slot holds the conversation id on a China Mobile login and the generated
        // global group id otherwise.
        if (LoginApi.getIsChinaMobile()) {
            entry.setAvatarPath(uuidStr);
        } else {
            entry.setAvatarPath(global_group_id);
        }
        entry.setCreatorUri(groupUri);
        entry.setLastTime(System.currentTimeMillis());
        entry.setName(groupName);
        entry.setRemark(groupSubject);
        entry.setAnnouncement(groupSubject);
        entry.setType(1);
        entry.setStatus(7);
        entry.setMute(0);
        entry.setPinned(1);
        entry.setSubject(uuidStr);
        entry.setExtra(global_group_id);
        entry.setTag(null);
        return entry;
    }

    /**
     * For each list entry whose slots 1 and 2 are both non-empty, asks the store to delete a
     * matching group for this user; it always returns 0.
     */
    public final int saveGroupList(long groupListPtr) {
        int lstSize = SciPartp.lstGetGrpListSizeNative(groupListPtr);
        String groupInfo[] = new String[3];

        for (int i = 0; i < lstSize; i++) {
            SciPartp.lstGetGrpInfoNative(groupListPtr, i, groupInfo);
            String sGroupSubject = groupInfo[1];
            String sCreator = groupInfo[2];
            if (!TextUtils.isEmpty(sGroupSubject) && !TextUtils.isEmpty(sCreator)) {
                ImMessageStore.getInstance().deleteSameGroup(sGroupSubject, sCreator, myAddress);
            }
        }
        return 0;
    }

    /**
     * Resetting restoreStatus to null is what lets canStartRestore allow the next run. Pending
     * Handler messages are not removed here.
     */
    public final void clearState() {
        logger.debug("ChatGroupRestore destory start.");
        startTime = 0;
        myAddress = null;
        restoreStatus = null;
        subGroupConfMap = null;
        groupConfResultMap = null;
    }

    public final String getMyAddress() {
        return ImMessageStore.normalizeAddress(ImMessageStore.getInstance().getMyAddress());
    }

    /**
     * Fresh maps each run drop any results or pending groups left from an earlier run.
     */
    public final boolean initRestore() {
        logger.debug("ChatGroupRestore init start.");

        myAddress = getMyAddress();
        if (TextUtils.isEmpty(myAddress)) {
            logger.error("ChatGroupRestore init myAddress failed.");
            return false;
        }
        subGroupConfMap = new ConcurrentHashMap<String, ChatGroupInfo>();
        groupConfResultMap = new ConcurrentHashMap<String, Integer>();
        startTime = System.currentTimeMillis();
        setRestoreStatus(RestoreStatus.RSTINIT);
        return true;
    }

    /**
     * Loads stored group entries for this user into the pending map so a retry can skip the list
     * request; it returns false when there are none.
     */
    public final boolean prepareRetry() {
        logger.debug("prepareRetry start.");
        Map<String, ChatGroupInfo> subGroupfailedMap = ImMessageStore.getInstance().getGroupEntriesByName(myAddress);
        if (null == subGroupfailedMap || subGroupfailedMap.isEmpty()) {
            logger.error("prepareRetry mSubGroupConfFaildList is empty.");
            return false;
        }

        subGroupConfMap.putAll(subGroupfailedMap);
        subGroupfailedMap.clear();
        logger.debug("prepareRetry end. result=true");
        return true;
    }

    /**
     * Handles conference info for one group, and only during the conference phase. Removing the
     * chat URI first turns a duplicate or late notification into a no-op. Success needs a positive
     * list handle and a true result from updateChatGroupMembers and records 0; any other case
     * records -2. Both outcomes run the completion check.
     */
    public void procGroupConfNotify(long dwPartpLstIdS, int grpConfState, String pcChatUri) {
        logger.debug("procGroupConfNotify start. pcChatUri=" + pcChatUri);
        if (restoreStatus != RestoreStatus.RSTGROUPCONFS) {
            logger.debug("procGroupConfNotify restoreStatus=" + restoreStatus);
            return;
        }

        ChatGroupInfo info = subGroupConfMap.remove(pcChatUri);
        if (info == null) {
            logger.debug("procGroupConfNotify info is null.");
            return;
        }
        // Cancels by identity against the same entry object that procSubGroupConf queued with its
        // timeout.
        handler.removeMessages(MSG_CONFS_TIMOUT, info);
        if ((0 < dwPartpLstIdS) && updateChatGroupMembers(info, dwPartpLstIdS, grpConfState)) {
            ImMessageStore.getInstance().hasFileMessageKind1(info.getThreadId());
            groupConfResultMap.put(info.getName(), 0);
            broadcastGroupInfoUpdate(info, 0, true);
        } else {
            groupConfResultMap.put(info.getName(), -2);
            broadcastGroupInfoUpdate(info, -2, true);
            logger.error("procGroupConfNotify error,dwPartpLstIdS=" + dwPartpLstIdS);
            checkOrProcRestoreComplete();
            return;
        }
        checkOrProcRestoreComplete();
    }

    /**
     * Reconciles the server group list with local groups keyed by chat URI. Example: the server
     * lists A and B and the store holds A and C. A with the same conversation id is reused and
     * queued, B is created and queued, and C is left in localMap and marked status 3. Returns 1
     * outside the list phase, otherwise 0.
     */
    public int procGroupListNotify(long groupListPtr) {
        boolean isInsert = false;
        ChatGroupInfo entry = null;
        ChatGroupInfo info = null;
        logger.debug("procGroupListNotify start.");
        if (restoreStatus != RestoreStatus.RSTGROUPLIST) {
            logger.debug("procGroupListNotify restoreStatus=" + restoreStatus);
            return 1;
        }
        handler.removeMessages(MSG_TIMEOUT, myAddress);
        // Moving past GROUPLIST first means a second list notification or a late timeout is
        // ignored.
        setRestoreStatus(RestoreStatus.RSTGROUPLISTEND);

        int lstSize = SciPartp.lstGetGrpListSizeNative(groupListPtr);
        String sDspGroupName = null;
        String sGroupCreator = null;
        String sGroupSubject = null;
        String sGroupConfID = null;
        long groupId = 0;
        // Runs before the local snapshot below is read.
        if (SciCfg.getChinaMobileFlag()) {
            saveGroupList(groupListPtr);
        }

        Map<String, ChatGroupInfo> localMap = ImMessageStore.getInstance().getAddressMap(myAddress);
        int localGroupSize = null != localMap ? localMap.size() : 0;
        logger.debug("procGroupListNotify: lstSize=" + lstSize + ",localGrpSize=" + localGroupSize);

        String groupInfo[] = new String[3];
        // The count sent is the raw list size and includes entries later skipped for an empty URI
        // or conversation id.
        broadcastGroupListUpdate(lstSize, myAddress, 0);
        for (int i = 0; i < lstSize; i++) {
            SciPartp.lstGetGrpInfoNative(groupListPtr, i, groupInfo);
            sDspGroupName = UrlCodec.urlDecode(groupInfo[0]);
            sGroupCreator = groupInfo[1];
            sGroupSubject = groupInfo[2];
            logger.debug("procGroupListNotify, group chat uri=" + sGroupCreator + ",conversation id=" + sGroupSubject);
            if (!TextUtils.isEmpty(sGroupCreator) && !TextUtils.isEmpty(sGroupSubject)) {
                isInsert = false;
                info = null;
                // Removing matched groups leaves localMap with only the local groups the server no
                // longer lists.
                if (null != localMap && localMap.containsKey(sGroupCreator)) {
                    info = localMap.remove(sGroupCreator);
                    if (sGroupSubject.equals(info.getSubject())) {
                        if (!TextUtils.equals(sDspGroupName, info.getExtra()))
                            ImMessageStore.getInstance().updateServerGroupSubject(info.getThreadId(), sDspGroupName);
                        ImMessageStore.getInstance().updateChatGroupStatus(info.getThreadId(), 7);
                        subGroupConfMap.put(sGroupCreator, info);
                    } else {
                        logger.debug("procGroupListNotify updateChatGroupStatus to STATUS_END");
                        // Same chat URI but a different conversation id: the old local group is
                        // closed with status 3 and a new entry is inserted for the server group.
                        ImMessageStore.getInstance().updateChatGroupStatus(info.getThreadId(), 3);
                        isInsert = true;
                    }
                } else {
                    isInsert = true;
                }
                if (isInsert) {
                    entry = createGroupInfo(sDspGroupName, sGroupCreator, sGroupSubject);
                    groupId = ImMessageStore.getInstance().addExtChatGroupEntry(entry);
                    ImMessageStore.getInstance().hasGroupMember(groupId, groupId);
                    entry.setThreadId(groupId);
                    sGroupConfID = sGroupCreator;
                    subGroupConfMap.put(sGroupConfID, entry);
                }
            } else {
                logger.error("procGroupListNotify, group chat uri=" + sGroupCreator + ",conversation id=" + sGroupSubject);
            }

        }
        // Local groups missing from the server list are closed and broadcast with
        // isUpdateFromServer false.
        if (null != localMap && !localMap.isEmpty()) {
            for (ChatGroupInfo deleteEntry : localMap.values()) {
                ImMessageStore.getInstance().updateChatGroupStatus(deleteEntry.getThreadId(), 3);
                broadcastGroupInfoUpdate(deleteEntry, 0, false);
            }
        }

        // With nothing to query, the run completes at once with whatever results are recorded,
        // possibly none.
        if (null == subGroupConfMap || subGroupConfMap.isEmpty()) {
            checkOrProcRestoreComplete();
        } else {
            procSubGroupConf();
        }
        logger.debug("procGroupListNotify end.");
        return 0;
    }

    /**
     * Returns 1 outside the conference phase or when the URI or map is null, and 0 otherwise,
     * including for an unknown URI.
     */
    public int procSubGroupConfFailed(String pcChatUri, long errorCode) {
        logger.debug("procSubGroupConfFailed enter, pcChatUri=" + pcChatUri + ",restoreStatus=" + restoreStatus);
        if (restoreStatus != RestoreStatus.RSTGROUPCONFS) {
            return 1;
        }
        if (null != pcChatUri && null != subGroupConfMap) {
            if (subGroupConfMap.containsKey(pcChatUri)) {
                ChatGroupInfo entry = subGroupConfMap.remove(pcChatUri);
                handler.removeMessages(MSG_CONFS_TIMOUT, entry);
                groupConfResultMap.put(entry.getName(), -2);
                broadcastGroupInfoUpdate(entry, -2, true);
                // The completion check runs before the radar report, so the last failed group's
                // report is sent after the summary broadcast.
                checkOrProcRestoreComplete();
                if (SysApi.NetUtils.isNetworkAvailable(context)) {
                    ErrorMonitor.reportRadarEvent(10, 1, (int) errorCode, entry.getThreadId());
                }
            }
            return 0;
        }
        logger.debug("procSubGroupConfFailed pcChatUri or mSubGroupConfMap is null.");
        return 1;
    }

    /**
     * The status is set before the thread starts, so notifications that arrive while subscriptions
     * are still being sent are accepted.
     */
    public final void procSubGroupConf() {
        logger.debug("procSubGroupConf start.");
        setRestoreStatus(RestoreStatus.RSTGROUPCONFS);
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                // The concurrent map's iterator is weakly consistent: groups answered and removed
                // during the loop may not be subscribed again.
                for (ChatGroupInfo entry : subGroupConfMap.values()) {
                    SciIm.subConfNative(entry.getCreatorUri());
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CONFS_TIMOUT, entry), 60 * 1000);
                    count++;
                    if (0 == (count % maxConcurrentSubNum)) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            logger.error("procSubGroupConf sleep exception.");
                        }
                    }
                }
            }
        }.start();
    }

    public final int startSubGroupList() {
        setRestoreStatus(RestoreStatus.RSTGROUPLIST);
        // The timeout is queued before the subscription is sent, so an immediate response can
        // still cancel it.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT, myAddress), 60 * 1000);
        SciIm.subConfList();
        return 0;
    }
}
