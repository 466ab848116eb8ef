/*
 * Replaces SciIm's native methods under Robolectric with Java code that keeps one shared State,
 * fetched through SciStandIn.state. The code locks that State object around its maps and counters,
 * and locks a Group around its member list. Most calls record their arguments with
 * SciStandIn.record and return 0, then hand their SciImCb answers to SciStandIn.post. Group ids
 * count up from 1 and invite sessions count up from 1000. Config values are stored under the key
 * "major/minor", and getCfgValue gives null for a key that was never set.
 */
package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the native SCI library's messaging (SciIm) and the messaging network behind it.
 * Each request is recorded and answered on the library's thread through SciImCb for the same id:
 * a 1-1 message is sent (imCbSendMsgStatus with STATUS_SEND_OK and the delivery type) and then
 * delivered (imCbSetDeliverOk) unless its peer is offline, or refused (STATUS_SEND_FAILED with the
 * error code) when the test asked for that; a group message is sent (imCbGroupSendMsgOk) and delivered to each
 * member; a read report is confirmed (imCbSetSendDisplayOk); a revoke succeeds. The network keeps
 * the groups (id, global id, chat URI, subject, conversation id, members): creating one answers
 * imCbGroupCreated and the member list (imCbGroupUpdate); members, subject, display name, chairman,
 * exit and dismiss get their results; subConfList lists the user's groups. Enriched-call sessions
 * (call composer, shared sketch) are accepted by the peer, and composer info and sketch actions
 * reach it. Incoming messages, group messages and invites come from SciStandIn's injection
 * calls.
 */
@DoNotInstrument
@Implements(value = SciIm.class, isInAndroidSdk = false)
public class ShadowSciIm {
    private static final long DEFAULT_MAX_SIZE = 10L * 1024 * 1024;
    /** The notifications a peer asks for with its message (MessageUtil's bits). */
    static final int NOTIFY_DISPLAY = 1;
    static final int NOTIFY_DELIVERY = 2;

    /** A group on the network. */
    static final class Group {
        long scId;
        long sessionId;
        String globalId;
        String chatUri;
        String subject;
        String convId;
        boolean joined;
        final List<String[]> members = new ArrayList<>();
    }

    static final class State {
        final Map<String, String> cfg = new HashMap<>();
        final Map<Long, Group> groups = new LinkedHashMap<>();
        final Map<Long, Group> invites = new HashMap<>();
        long nextGroupId = 1;
        long nextSession = 1000;
        boolean backUp;
        /** Peers (user parts) that take messages over IMS but never report delivery. */
        final java.util.Set<String> offlinePeers = new java.util.HashSet<>();
        /** The error code that refuses the next 1-1 send, or null. */
        Integer failNextSend;
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    static String uri(String number) {
        return ShadowSciCfg.adjustNumberToUriXNative(number);
    }

    /**
     * The message time as the network writes it: UTC, ISO 8601.
     */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    // ---- config and helpers ----

    @Implementation
    protected static String getCfgValue(int major, int minor) {
        State st = st();
        synchronized (st) {
            return st.cfg.get(major + "/" + minor);
        }
    }

    @Implementation
    protected static int setCfgValue(int major, int minor, String value) {
        SciStandIn.record("SciIm.setCfgValue", major, minor, value);
        State st = st();
        synchronized (st) {
            st.cfg.put(major + "/" + minor, value);
        }
        return 0;
    }

    private static String cfg(int major) {
        return getCfgValue(major, SciIm.IM_CFG_MINOR_BUTT);
    }

    static boolean cfgOn(int major) {
        return "1".equals(cfg(major));
    }

    private static long cfgLong(int major, long defValue) {
        try {
            String value = cfg(major);
            return value == null ? defValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Implementation
    protected static int imInit() {
        SciStandIn.record("SciIm.imInit");
        return 0;
    }

    @Implementation
    protected static String imGenerateGlobalMsgId() {
        return newId();
    }

    @Implementation
    protected static String imGenerateGlobalGrpId() {
        return newId();
    }

    @Implementation
    protected static boolean getIMBackUpFlag() {
        return st().backUp;
    }

    @Implementation
    protected static int setIMBackUpFlag(boolean backUp) {
        st().backUp = backUp;
        return 0;
    }

    @Implementation
    protected static boolean isSupOfflineSend() {
        return cfgOn(SciIm.IM_CFG_MAJOR_IM_IS_SUP_OFFLINE_SEND);
    }

    @Implementation
    protected static long imShareGetMaxFileSize() {
        return cfgLong(SciIm.IM_CFG_MAJOR_SHARE_MAX_FILE_SIZE, DEFAULT_MAX_SIZE);
    }

    @Implementation
    protected static long imShareGetMaxImageSize() {
        return cfgLong(SciIm.IM_CFG_MAJOR_SHARE_MAX_IMAGE_SIZE, DEFAULT_MAX_SIZE);
    }

    @Implementation
    protected static long imShareGetMaxFileIncomingSize() {
        return cfgLong(SciIm.IM_CFG_MAJOR_SHARE_MAX_FILE_SIZE, DEFAULT_MAX_SIZE);
    }

    @Implementation
    protected static long imShareGetWarnFileSize() {
        return imShareGetMaxFileSize() / 2;
    }

    @Implementation
    protected static boolean imShareIsSupAt2G() {
        return cfgOn(SciIm.IM_CFG_MAJOR_SHARE_IS_SUP_AT_2G);
    }

    @Implementation
    protected static long convertGMTToUTC(String gmtTime) {
        if (gmtTime == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(gmtTime.trim()).getTime() / 1000;
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    @Implementation
    protected static long UTCToLocalTimeSec(long utcTime) {
        return utcTime + TimeZone.getDefault().getOffset(utcTime * 1000) / 1000;
    }

    @Implementation
    protected static String UTCToLocalTime(long utcTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(utcTime * 1000));
    }

    // ---- 1-1 and mass messages ----

    /**
     * The network takes a 1-1 message: sent with the delivery type, then delivered by the peer.
     */
    private static void sendOneToOne(long userData, String peer, String globalMsgId, String convId,
            String contId, int deliverType) {
        String gid = globalMsgId == null || globalMsgId.isEmpty() ? newId() : globalMsgId;
        Integer failure;
        boolean offline;
        State st = st();
        synchronized (st) {
            failure = st.failNextSend;
            st.failNextSend = null;
            offline = deliverType == SciIm.DELIVER_RCS && st.offlinePeers.contains(ShadowSciCfg.userKey(peer));
        }
        SciStandIn.post(() -> {
            if (failure != null) {
                SciImCb.imCbSendMsgStatus(userData, SciIm.STATUS_SEND_FAILED, gid, convId, contId, failure, 0,
                        deliverType, null);
                return;
            }
            SciImCb.imCbSendMsgStatus(userData, SciIm.STATUS_SEND_OK, gid, convId, contId, 0, 0, deliverType, null);
            if (!offline) {
                SciImCb.imCbSetDeliverOk(uri(peer), gid, 0);
            }
        });
    }

    @Implementation
    protected static int imSendMsgG(long userData, String uri, String content, String msgId, int mode,
            String conversationId, String contributionId, String extension, String contentType, int deliverType,
            String globalMsgId) {
        SciStandIn.record("SciIm.imSendMsgG", userData, uri, content, msgId, mode, conversationId, contributionId,
                extension, contentType, deliverType, globalMsgId);
        sendOneToOne(userData, uri, msgId, conversationId, contributionId, SciIm.DELIVER_RCS);
        return 0;
    }

    @Implementation
    protected static int imSendMsg(long userData, String uri, String content, int mode) {
        SciStandIn.record("SciIm.imSendMsg", userData, uri, content, mode);
        sendOneToOne(userData, uri, null, null, null, SciIm.DELIVER_RCS);
        return 0;
    }

    @Implementation
    protected static int imSendMsgSMS(long userData, String uri, String content, String msgId, int mode,
            long validity, long priority, long sendTime, String conversationId, String contributionId,
            String extension, String contentType) {
        SciStandIn.record("SciIm.imSendMsgSMS", userData, uri, content, msgId, mode, validity, priority, sendTime,
                conversationId, contributionId, extension, contentType);
        sendOneToOne(userData, uri, msgId, conversationId, contributionId, SciIm.DELIVER_SMS);
        return 0;
    }

    @Implementation
    protected static int imSendRcsLoc(long msgId, String uri, String body, String globalMsgId, String longitude,
            String latitude, String accuracy, String conversationId, String contributionId, String replyToContId,
            String replyToGlobalMsgId) {
        // The slots as ImProcessor.sendTextLocationMsg fills them, as imSendGrpRcsLoc reads its own.
        SciStandIn.record("SciIm.imSendRcsLoc", msgId, uri, body, globalMsgId, longitude, latitude, accuracy,
                conversationId, contributionId, replyToContId, replyToGlobalMsgId);
        sendOneToOne(msgId, uri, globalMsgId, conversationId, contributionId, SciIm.DELIVER_RCS);
        return 0;
    }

    @Implementation
    protected static int imSendLocPosG(long userData, String uri, String content, String msgId, int mode) {
        SciStandIn.record("SciIm.imSendLocPosG", userData, uri, content, msgId, mode);
        sendOneToOne(userData, uri, msgId, null, null, SciIm.DELIVER_RCS);
        return 0;
    }

    @Implementation
    protected static int imSendLocPos(long userData, String uri, String content) {
        SciStandIn.record("SciIm.imSendLocPos", userData, uri, content);
        sendOneToOne(userData, uri, null, null, null, SciIm.DELIVER_RCS);
        return 0;
    }

    /**
     * A post-call note is a message to the peer; its result goes to imCbSendPostCallNoteOk.
     */
    @Implementation
    protected static int imSendPostCallNote(long userData, String uri, String content, String msgId, int mode,
            String conversationId, String contributionId, String extension, String contentType, int deliverType) {
        SciStandIn.record("SciIm.imSendPostCallNote", userData, uri, content, msgId, mode, conversationId,
                contributionId, extension, contentType, deliverType);
        sendOneToOne(userData, uri, msgId, conversationId, contributionId, SciIm.DELIVER_RCS);
        SciStandIn.post(() -> SciImCb.imCbSendPostCallNoteOk(userData, null));
        return 0;
    }

    /**
     * A mass message goes to each participant of the list: the status names how many took it.
     */
    @Implementation
    protected static int imSendMassMsg(long userData, String uri, String content, String msgId, int mode,
            long listId, String conversationId, String contributionId, String extension, String contentType,
            int deliverType) {
        List<String[]> members = ShadowSciPartp.participants(listId);
        SciStandIn.record("SciIm.imSendMassMsg", userData, uri, content, msgId, mode, members, conversationId,
                contributionId, extension, contentType, deliverType);
        String gid = msgId == null || msgId.isEmpty() ? newId() : msgId;
        SciStandIn.post(() -> {
            SciImCb.imCbSendMassMsgStatus(userData, SciIm.STATUS_SEND_OK, gid, 0, members.size());
            for (String[] member : members) {
                SciImCb.imCbSetDeliverOk(member[1], gid, 0);
            }
        });
        return 0;
    }

    @Implementation
    protected static int imSendFileMsgExt(String uri, String filePath, long fileSize, String contentType,
            String fileName, String extension, int mode, long userData) {
        SciStandIn.record("SciIm.imSendFileMsgExt", uri, filePath, fileSize, contentType, fileName, extension, mode,
                userData);
        sendOneToOne(userData, uri, null, null, null, SciIm.DELIVER_RCS);
        return 0;
    }

    @Implementation
    protected static int imSendCompStatus(String uri) {
        SciStandIn.record("SciIm.imSendCompStatus", uri);
        return 0;
    }

    @Implementation
    protected static int imSendGroupCompStatus(String groupUri, boolean composing) {
        SciStandIn.record("SciIm.imSendGroupCompStatus", groupUri, composing);
        return 0;
    }

    @Implementation
    protected static int imDeliverMsg(String uri, String msgId, String conversationId, String contributionId) {
        SciStandIn.record("SciIm.imDeliverMsg", uri, msgId, conversationId, contributionId);
        return 0;
    }

    /**
     * A read report: the network confirms it for the message's global id.
     */
    @Implementation
    protected static int imReadMsg(String uri, String msgId, String conversationId, String contributionId,
            String imdnId, String extension) {
        SciStandIn.record("SciIm.imReadMsg", uri, msgId, conversationId, contributionId, imdnId, extension);
        SciStandIn.post(() -> SciImCb.imCbSetSendDisplayOk(msgId));
        return 0;
    }

    @Implementation
    protected static int imSendEnrichDisplayRpt(String uri, String msgId, String conversationId,
            String contributionId, String imdnId, String extension) {
        SciStandIn.record("SciIm.imSendEnrichDisplayRpt", uri, msgId, conversationId, contributionId, imdnId,
                extension);
        return 0;
    }

    /**
     * revokeInfo: uri, global message id, conversation id, contribution id, extension. The peer
     * takes the revoke (status 0).
     */
    @Implementation
    protected static int imRevokeMsg(String[] revokeInfo) {
        SciStandIn.record("SciIm.imRevokeMsg", (Object) revokeInfo);
        SciStandIn.post(() -> SciImCb.imCbMsgRevokeStatus(revokeInfo[0], revokeInfo[1], 0));
        return 0;
    }

    @Implementation
    protected static int imClearRecord(String uri) {
        SciStandIn.record("SciIm.imClearRecord", uri);
        return 0;
    }

    @Implementation
    protected static int imChatLeave(String uri) {
        SciStandIn.record("SciIm.imChatLeave", uri);
        return 0;
    }

    @Implementation
    protected static int imInviteAccept(long sessionId, String uri, String displayName) {
        SciStandIn.record("SciIm.imInviteAccept", sessionId, uri, displayName);
        return 0;
    }

    @Implementation
    protected static int imInviteDecline(long sessionId, String uri, long reason) {
        SciStandIn.record("SciIm.imInviteDecline", sessionId, uri, reason);
        return 0;
    }

    // ---- groups ----

    private static String myUri() {
        String msisdn = ShadowSciLogin.msisdn();
        if (msisdn != null) {
            return uri(msisdn);
        }
        String impu = ShadowSciCfg.dmParam(String.format(ShadowSciLogin.DM_IMPU, 0));
        return impu != null ? impu : "sip:me@ims.3gppnetwork.org";
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    static Group newGroup(long sessionId, String subject, String globalId, String convId, List<String[]> members) {
        Group group = new Group();
        State st = st();
        synchronized (st) {
            group.scId = st.nextGroupId++;
            st.groups.put(group.scId, group);
        }
        group.sessionId = sessionId;
        group.subject = subject;
        group.globalId = globalId == null || globalId.isEmpty() ? newId() : globalId;
        group.convId = convId == null || convId.isEmpty() ? newId() : convId;
        group.chatUri = "sip:group-" + group.globalId + "@conf.ims.3gppnetwork.org";
        group.members.addAll(members);
        return group;
    }

    static Group group(long scId) {
        State st = st();
        synchronized (st) {
            return st.groups.get(scId);
        }
    }

    static Group groupByUri(String chatUriOrGlobalId) {
        State st = st();
        synchronized (st) {
            for (Group group : st.groups.values()) {
                if (group.chatUri.equals(chatUriOrGlobalId) || group.globalId.equals(chatUriOrGlobalId)) {
                    return group;
                }
            }
            return null;
        }
    }

    private static long memberList(Group group) {
        List<String[]> members;
        synchronized (group) {
            members = new ArrayList<>(group.members);
        }
        return ShadowSciPartp.createList(members);
    }

    /**
     * Creates the group with this device as chairman and the listed participants: created, then
     * the full member list (conference state 0).
     */
    private static int createGroup(long userData, String subject, long listId, String globalId, String convId,
            long[] groupIds) {
        List<String[]> members = new ArrayList<>();
        members.add(new String[] {"", myUri(), ShadowSciPartp.STATUS_JOINED, ShadowSciPartp.ROLE_CHAIRMAN, "0"});
        members.addAll(ShadowSciPartp.participants(listId));
        return announce(newGroup(userData, subject, globalId, convId, members), userData, groupIds);
    }

    /**
     * The user is in the group: its id goes out, then imCbGroupCreated and the full member list.
     */
    private static int announce(Group group, long userData, long[] groupIds) {
        group.joined = true;
        if (groupIds != null && groupIds.length > 0) {
            groupIds[0] = group.scId;
        }
        SciStandIn.post(() -> {
            SciImCb.imCbGroupCreated(group.scId, userData, group.globalId, group.chatUri, group.subject, group.convId,
                    null);
            SciImCb.imCbGroupUpdate(group.scId, userData, memberList(group), 0, group.chatUri, 0);
        });
        return 0;
    }

    @Implementation
    protected static int imCreateGroup(long userData, String subject, long listId, long[] groupIds) {
        SciStandIn.record("SciIm.imCreateGroup", userData, subject, ShadowSciPartp.participants(listId));
        return createGroup(userData, subject, listId, null, null, groupIds);
    }

    /**
     * The app passes: thread id, subject, participant list, global group id, own URI, conversation
     * id, contribution id, extension, the out group id.
     */
    @Implementation
    protected static int imCreateGroupX(long userData, String subject, long listId, String globalGroupId,
            String ownUri, String conversationId, String contributionId, String extension, long[] groupIds) {
        SciStandIn.record("SciIm.imCreateGroupX", userData, subject, ShadowSciPartp.participants(listId),
                globalGroupId, ownUri, conversationId, contributionId, extension);
        return createGroup(userData, subject, listId, globalGroupId, conversationId, groupIds);
    }

    /**
     * Re-creates a group the network knows by its global id (with its members), else a new one.
     */
    @Implementation
    protected static int imReCreatePubGroup(long userData, String subject, String globalGroupId, String ownUri,
            long[] groupIds) {
        SciStandIn.record("SciIm.imReCreatePubGroup", userData, subject, globalGroupId, ownUri);
        Group known = groupByUri(globalGroupId);
        if (known == null) {
            return createGroup(userData, subject, 0, globalGroupId, null, groupIds);
        }
        known.sessionId = userData;
        return announce(known, userData, groupIds);
    }

    @Implementation
    protected static int imCheckGrpIsExist(String groupUri, String conversationId, long[] groupIds) {
        Group group = groupByUri(groupUri);
        if (group == null || !group.joined) {
            return 1;
        }
        if (groupIds != null && groupIds.length > 0) {
            groupIds[0] = group.scId;
        }
        return 0;
    }

    @Implementation
    protected static long getGroupByIndex(int index) {
        List<Group> groups = joinedGroups();
        return index >= 0 && index < groups.size() ? groups.get(index).scId : 0;
    }

    private static List<Group> joinedGroups() {
        List<Group> out = new ArrayList<>();
        State st = st();
        synchronized (st) {
            for (Group group : st.groups.values()) {
                if (group.joined) {
                    out.add(group);
                }
            }
        }
        return out;
    }

    @Implementation
    protected static long imGetPartpLstIdS(long groupId) {
        Group group = group(groupId);
        return group == null ? 0 : memberList(group);
    }

    @Implementation
    protected static long imGetPartpLstIdC(long groupId) {
        return imGetPartpLstIdS(groupId);
    }

    /**
     * The app passes: message record id, group id, global message id, text, service kind, the
     * members. Sent, then delivered to each member.
     */
    private static int sendToGroup(long msgId, long scGroupId, String globalMsgId) {
        Group group = group(scGroupId);
        if (group == null || !group.joined) {
            SciStandIn.post(() -> SciImCb.imCbGroupSendMsgFailed(msgId, 404, 0));
            return 0;
        }
        SciStandIn.post(() -> {
            SciImCb.imCbGroupSendMsgOk(msgId);
            String me = myUri();
            List<String[]> members;
            synchronized (group) {
                members = new ArrayList<>(group.members);
            }
            for (String[] member : members) {
                if (!ShadowSciCfg.compareUriNative(member[1], me)) {
                    SciImCb.imCbSetDeliverOk(member[1], globalMsgId, 0);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected static int imSendGrpMsgG(long msgId, long scGroupId, String globalMsgId, String content, int mode,
            String[] extensions) {
        SciStandIn.record("SciIm.imSendGrpMsgG", msgId, scGroupId, globalMsgId, content, mode, extensions);
        return sendToGroup(msgId, scGroupId, globalMsgId);
    }

    @Implementation
    protected static int imSendGrpMsgExt(long msgId, long scGroupId, String groupUri, String globalMsgId,
            String content, int mode) {
        SciStandIn.record("SciIm.imSendGrpMsgExt", msgId, scGroupId, groupUri, globalMsgId, content, mode);
        return sendToGroup(msgId, scGroupId, globalMsgId);
    }

    @Implementation
    protected static int imSendGrpMsg(long scGroupId, long msgId, String content) {
        SciStandIn.record("SciIm.imSendGrpMsg", scGroupId, msgId, content);
        return sendToGroup(msgId, scGroupId, newId());
    }

    @Implementation
    protected static int imSendGrpRcsLoc(long msgId, long scGroupId, String globalMsgId, String latitude,
            String longitude, String altitude, String label) {
        SciStandIn.record("SciIm.imSendGrpRcsLoc", msgId, scGroupId, globalMsgId, latitude, longitude, altitude,
                label);
        return sendToGroup(msgId, scGroupId, globalMsgId);
    }

    private static int changeMembers(long groupId, long listId, boolean add) {
        Group group = group(groupId);
        List<String[]> changed = ShadowSciPartp.participants(listId);
        if (group == null) {
            return 1;
        }
        synchronized (group) {
            for (String[] partp : changed) {
                group.members.removeIf(member -> ShadowSciCfg.compareUriNative(member[1], partp[1]));
                if (add) {
                    group.members.add(partp);
                }
            }
        }
        SciStandIn.post(() -> {
            long list = ShadowSciPartp.createList(changed);
            if (add) {
                SciImCb.imCbGroupPartpAddOk(groupId, group.sessionId, list);
            } else {
                SciImCb.imCbGroupPartpRemoveOk(groupId, group.sessionId, list);
            }
        });
        return 0;
    }

    @Implementation
    protected static int imAddMemberX(long groupId, long listId) {
        SciStandIn.record("SciIm.imAddMemberX", groupId, ShadowSciPartp.participants(listId));
        return changeMembers(groupId, listId, true);
    }

    @Implementation
    protected static int imRemoveMemberX(long groupId, long listId) {
        SciStandIn.record("SciIm.imRemoveMemberX", groupId, ShadowSciPartp.participants(listId));
        return changeMembers(groupId, listId, false);
    }

    private static int infoChange(long groupId, String content, int kind) {
        Group group = group(groupId);
        if (group == null) {
            return 1;
        }
        SciStandIn.post(() -> SciImCb.imCbGrpInfoUpdateResult(groupId, group.sessionId, 200, content, kind));
        return 0;
    }

    @Implementation
    protected static int imModifySubject(long groupId, String subject) {
        SciStandIn.record("SciIm.imModifySubject", groupId, subject);
        Group group = group(groupId);
        if (group != null) {
            group.subject = subject;
        }
        return infoChange(groupId, subject, 1);
    }

    @Implementation
    protected static int imModifyDispName(long groupId, String displayName) {
        SciStandIn.record("SciIm.imModifyDispName", groupId, displayName);
        return infoChange(groupId, displayName, 2);
    }

    @Implementation
    protected static int imTransferChairmanRight(long groupId, String uri) {
        SciStandIn.record("SciIm.imTransferChairmanRight", groupId, uri);
        Group group = group(groupId);
        if (group != null) {
            synchronized (group) {
                for (String[] member : group.members) {
                    member[3] = ShadowSciCfg.compareUriNative(member[1], uri) ? ShadowSciPartp.ROLE_CHAIRMAN : "0";
                }
            }
        }
        return infoChange(groupId, uri, 3);
    }

    /**
     * Leaving (sub type 0) or dismissing (1) a group the user is in: imCbGrpEndResult, status 200.
     */
    private static int endGroup(Group group, int subType) {
        if (group == null) {
            return 1;
        }
        group.joined = false;
        if (subType == 1) {
            State st = st();
            synchronized (st) {
                st.groups.remove(group.scId);
            }
        }
        SciStandIn.post(() -> SciImCb.imCbGrpEndResult(group.scId, group.globalId, group.chatUri, subType, true, 200));
        return 0;
    }

    @Implementation
    protected static int imExitGroup(long groupId, String uri) {
        SciStandIn.record("SciIm.imExitGroup", groupId, uri);
        return endGroup(group(groupId), 0);
    }

    /**
     * The app passes: own URI, global group id, chat URI, conversation id.
     */
    @Implementation
    protected static int imExitGroupX(String ownUri, String globalGroupId, String chatUri, String conversationId) {
        SciStandIn.record("SciIm.imExitGroupX", ownUri, globalGroupId, chatUri, conversationId);
        return endGroup(groupByUri(globalGroupId), 0);
    }

    @Implementation
    protected static int imDismissGroup(long groupId, String uri) {
        SciStandIn.record("SciIm.imDismissGroup", groupId, uri);
        return endGroup(group(groupId), 1);
    }

    @Implementation
    protected static int imDismissGroupByGlobalId(String chatUri, String globalGroupId, String conversationId,
            String contributionId) {
        SciStandIn.record("SciIm.imDismissGroupByGlobalId", chatUri, globalGroupId, conversationId, contributionId);
        Group group = groupByUri(globalGroupId);
        return endGroup(group != null ? group : groupByUri(chatUri), 1);
    }

    @Implementation
    protected static int imDeleteGroup(long groupId, String uri) {
        SciStandIn.record("SciIm.imDeleteGroup", groupId, uri);
        Group group = group(groupId);
        if (group == null) {
            return 1;
        }
        State st = st();
        synchronized (st) {
            st.groups.remove(groupId);
        }
        SciStandIn.post(() -> SciImCb.imCbGroupDeleted(groupId, group.sessionId, 200, 0, null, group.chatUri));
        return 0;
    }

    /**
     * The app passes: invite session id, group id, chat URI, own session. The user joins the group
     * of the invite: imCbGroupInvited, then the member list.
     */
    @Implementation
    protected static int groupInviteAccept(long sessionId, long groupId, String chatUri, String ownSession) {
        SciStandIn.record("SciIm.groupInviteAccept", sessionId, groupId, chatUri, ownSession);
        Group group;
        State st = st();
        synchronized (st) {
            group = st.invites.remove(sessionId);
        }
        if (group == null) {
            return 1;
        }
        group.joined = true;
        synchronized (group) {
            group.members.add(new String[] {"", myUri(), ShadowSciPartp.STATUS_JOINED, "0", "0"});
        }
        SciStandIn.post(() -> {
            SciImCb.imCbGroupInvited(group.scId, group.subject, group.globalId, group.chatUri, group.convId, null,
                    null);
            SciImCb.imCbGroupUpdate(group.scId, sessionId, memberList(group), 0, group.chatUri, 0);
        });
        return 0;
    }

    @Implementation
    protected static int groupInviteReject(long sessionId, long groupId, String chatUri, long reason,
            String extension) {
        SciStandIn.record("SciIm.groupInviteReject", sessionId, groupId, chatUri, reason, extension);
        State st = st();
        synchronized (st) {
            return st.invites.remove(sessionId) != null ? 0 : 1;
        }
    }

    /**
     * The user's groups on the network: imCbRecvSubGroupList with a group list (URL-encoded
     * subject, chat URI, conversation id).
     */
    @Implementation
    protected static int subConfList() {
        SciStandIn.record("SciIm.subConfList");
        SciStandIn.post(() -> {
            List<String[]> entries = new ArrayList<>();
            for (Group group : joinedGroups()) {
                entries.add(new String[] {encode(group.subject), group.chatUri, group.convId});
            }
            SciImCb.imCbRecvSubGroupList(ShadowSciPartp.createGroupList(entries));
        });
        return 0;
    }

    /**
     * The state of one group: its member list (imCbGroupUpdate), or imCbRecvSubGroupConfFailed
     * (404) for a group the network does not know.
     */
    @Implementation
    protected static int subConf(String uri) {
        SciStandIn.record("SciIm.subConf", uri);
        return conferenceState(uri);
    }

    @Implementation
    protected static int subGroupInfo(String groupUri) {
        SciStandIn.record("SciIm.subGroupInfo", groupUri);
        return conferenceState(groupUri);
    }

    private static int conferenceState(String chatUri) {
        Group group = groupByUri(chatUri);
        SciStandIn.post(() -> {
            if (group == null || !group.joined) {
                SciImCb.imCbRecvSubGroupConfFailed(chatUri, 404, false);
            } else {
                SciImCb.imCbGroupUpdate(group.scId, group.sessionId, memberList(group), 0, group.chatUri, 0);
            }
        });
        return 0;
    }

    // ---- enriched-call sessions (call composer, post call, shared sketch) ----

    /**
     * A call session of the enrich type with the peer: the peer accepts it (imCbSetCallSessAccepted
     * with its URI and the type) unless SciStandIn.setPeerAnswers(false).
     */
    @Implementation
    protected static int imCreateCallSession(String uri, int type, boolean enable) {
        SciStandIn.record("SciIm.imCreateCallSession", uri, type, enable);
        if (ShadowSciCall.st().peerAnswers) {
            SciStandIn.post(() -> SciImCb.imCbSetCallSessAccepted(uri(uri), type));
        }
        return 0;
    }

    @Implementation
    protected static int imAcceptCallSession(long sessionId, String uri, int type) {
        SciStandIn.record("SciIm.imAcceptCallSession", sessionId, uri, type);
        return 0;
    }

    @Implementation
    protected static int imRejectCallSession(long sessionId, String uri, int reason) {
        SciStandIn.record("SciIm.imRejectCallSession", sessionId, uri, reason);
        return 0;
    }

    /**
     * Cancelling or deleting a session releases it (imCbSetCallSessReleased, status 0).
     */
    @Implementation
    protected static int imCancelCallSession(String uri, int type) {
        SciStandIn.record("SciIm.imCancelCallSession", uri, type);
        SciStandIn.post(() -> SciImCb.imCbSetCallSessReleased(uri(uri), type, 0));
        return 0;
    }

    @Implementation
    protected static int imDeleteCallSession(String uri, int type) {
        SciStandIn.record("SciIm.imDeleteCallSession", uri, type);
        SciStandIn.post(() -> SciImCb.imCbSetCallSessReleased(uri(uri), type, 0));
        return 0;
    }

    /**
     * The composer info (call composer, enrich type 1) reaches the peer: imCbSetSharePreCallInfoOk.
     */
    @Implementation
    protected static int imSharePreCallInfo(String msgId, String uri, String subject, String importance,
            String latitude, String longitude, String picturePath, String extension, int type) {
        SciStandIn.record("SciIm.imSharePreCallInfo", msgId, uri, subject, importance, latitude, longitude,
                picturePath, extension, type);
        SciStandIn.post(() -> SciImCb.imCbSetSharePreCallInfoOk(uri(uri), 1, 0));
        return 0;
    }

    /**
     * A sketch action reaches the peer in the session of its type: imCbSetSharePreCallInfoOk with that
     * type and the action's sequence number.
     */
    @Implementation
    protected static int imShareSketch(String uri, int sketchType, String color, int width, String points,
            int drawMode, String image, String backgroundColor, int backgroundType, String msgId,
            String conversationId, String contributionId, String extension, String content, String contentType,
            String callId, long userData) {
        SciStandIn.record("SciIm.imShareSketch", uri, sketchType, color, width, points, drawMode, image,
                backgroundColor, backgroundType, msgId, conversationId, contributionId, extension, content,
                contentType, callId, userData);
        SciStandIn.post(() -> SciImCb.imCbSetSharePreCallInfoOk(uri(uri), sketchType, userData));
        return 0;
    }

    // ---- events from the network (SciStandIn's injection calls) ----

    static void incomingMessage(String from, String text, String convId, String contId) {
        String gid = newId();
        SciStandIn.post(() -> SciImCb.imCbRecvMsg(gid, now(), null, uri(from),
                text.getBytes(StandardCharsets.UTF_8), convId, contId, null, null, NOTIFY_DISPLAY | NOTIFY_DELIVERY, 0,
                null));
    }

    static void incomingIpSms(String from, String text) {
        String gid = newId();
        SciImCb.IPSMS ipsms = new SciImCb.IPSMS();
        ipsms.pcMsgId = gid;
        ipsms.pcMsgType = "SM";
        ipsms.dwCurrentSeqNum = 1;
        ipsms.dwTotalNum = 1;
        ipsms.dwRefNum = 1;
        SciStandIn.post(() -> SciImCb.imCbRecvIPSMSMsg(gid, now(), null, uri(from),
                text.getBytes(StandardCharsets.UTF_8), ipsms));
    }

    static void incomingGroupMessage(String chatUriOrGlobalId, String from, String text) {
        Group group = groupByUri(chatUriOrGlobalId);
        if (group == null) {
            throw new IllegalArgumentException("no such group on the network: " + chatUriOrGlobalId);
        }
        String gid = newId();
        SciStandIn.post(() -> SciImCb.imCbRecvGrpMsg(gid, now(), group.scId, uri(from), uri(from),
                text.getBytes(StandardCharsets.UTF_8), null, 0, null));
    }

    static String groupInvite(String from, String subject, String[] members) {
        List<String[]> list = new ArrayList<>();
        list.add(new String[] {"", uri(from), ShadowSciPartp.STATUS_JOINED, ShadowSciPartp.ROLE_CHAIRMAN, "0"});
        for (String member : members) {
            list.add(new String[] {"", uri(member), ShadowSciPartp.STATUS_JOINED, "0", "0"});
        }
        long session;
        State st = st();
        synchronized (st) {
            session = st.nextSession++;
        }
        Group group = newGroup(session, subject, null, null, list);
        synchronized (st) {
            st.invites.put(session, group);
        }
        SciStandIn.post(() -> SciImCb.imCbGroupInvite(session, memberList(group), false, uri(from), group.globalId,
                group.subject, group.chatUri, group.convId, null, null));
        return group.globalId;
    }
}
