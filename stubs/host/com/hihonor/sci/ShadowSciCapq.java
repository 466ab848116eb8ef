package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the native SCI library's capability and presence queries (SciCapq) and the network
 * behind them. The network holds each RCS user's capability bits (CapabilityApi.EN_CAP_*), set by
 * SciStandIn.setCapabilities. A query of a number (getContactCap, getContactListCap, query,
 * optionQuery) is answered for each number on the library's thread: first its devices
 * (capqCbNtyPeerCapInfoEx: status 0 with one CONTACT_CAP_INFO, the peer's tel URI, its bits and
 * the time, for an RCS user; status 2 reason 2 without any for another number), then in the form
 * the app takes a number's flags from: capqDbWriteCapInfo, then capqCbNtyPeerCapInfo, each (0, the
 * peer's tel URI, CAP_INFO): an RCS user (type 0) online with its bits as flags, or a number that
 * is not an RCS user (type 255) without any. publishMyCap answers capqCbNtyPublish(23, 1, 0)
 * (publish response, OK). The user's presence items, buddy list and presence rules are changed on
 * the presence server, the library keeping what it knows of the user and the buddies in the app
 * (capqDbRead/WriteMyInfo, capqDbRead/WriteBuddyInfo) and answering each change with its result
 * (capqCbPresOperRst, capqCbPresenceRulesOperRst; result 0 = done). The CS call and charge states
 * the app reports are recorded.
 */
@DoNotInstrument
@Implements(value = SciCapq.class, isInAndroidSdk = false)
public class ShadowSciCapq {
    static final int NOT_RCS_USER = 2;
    static final int REASON_NO_CAPABILITIES = 2;
    static final int PUBLISH_RESPONSE = 23;
    static final int PUBLISH_OK = 1;
    /** Result types of capqCbPresOperRst as the app reads them (CapabilityApi.EN_CAPQ_*). */
    static final int ADD_BUDDY_TO_GRP = 4;
    static final int RMV_BUDDY_FROM_GRP = 6;
    static final int SET_NOTENAME = 16;
    /**
     * The result type of each presence item (SciCapq.EN_CAPQ_PRES_UPLOAD_*): note 13, nickname 10,
     * home page 11, social network 12, status 14, icon 15 (CapabilityApi.EN_CAPQ_SET_*).
     */
    static final int[] SET_TYPES = {13, 10, 11, 12, 14, 15};
    /** CAP_INFO.iRCSType of an RCS user. */
    static final int RCS_USER = 0;

    static final class State {
        /** Capability bits by the user part of the peer's URI (e.g. "+8613800000001"). */
        final Map<String, Long> caps = new HashMap<>();
        final Map<String, String> cfg = new HashMap<>();
        /** The privilege of each URI in the user's presence rules on the server. */
        final Map<String, Integer> rules = new HashMap<>();
        /** Presence started (initPres) and not stopped (destroyPres). */
        boolean presence;
        /** The IS/VS mode the app set (0 both, 1 none, 2 IS only, 3 VS only), -1 before any. */
        int isVsMode = -1;
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    static void setCapabilities(String number, Long capBits) {
        State st = st();
        synchronized (st) {
            if (capBits == null) {
                st.caps.remove(ShadowSciCfg.userKey(number));
            } else {
                st.caps.put(ShadowSciCfg.userKey(number), capBits);
            }
        }
    }

    /**
     * The capability bits the network holds for the number, null for a non-RCS user.
     */
    private static Long bits(String number) {
        State st = st();
        synchronized (st) {
            return st.caps.get(ShadowSciCfg.userKey(number));
        }
    }

    /**
     * Tells the app the capabilities the network holds for the number: its devices first
     * (capqCbNtyPeerCapInfoEx), then the flags the app takes from the two that follow.
     */
    static void notifyPeer(String number) {
        Long bits = bits(number);
        String uri = uri(number);
        SciCapqCb.CAP_INFO_EX info = new SciCapqCb.CAP_INFO_EX();
        info.iLastCheckTime = System.currentTimeMillis() / 1000;
        if (bits == null) {
            info.iStatus = NOT_RCS_USER;
            info.iReason = REASON_NO_CAPABILITIES;
            SciCapq.capqCbNtyPeerCapInfoEx(uri, null, info, 0, new SciCapqCb.CONTACT_CAP_INFO[0]);
        } else {
            SciCapqCb.CONTACT_CAP_INFO cap = new SciCapqCb.CONTACT_CAP_INFO();
            cap.pcContactUri = uri;
            cap.dwCap = bits;
            cap.dwTimeStamp = info.iLastCheckTime;
            SciCapq.capqCbNtyPeerCapInfoEx(uri, null, info, 1, new SciCapqCb.CONTACT_CAP_INFO[] {cap});
        }
        SciCapqCb.CAP_INFO capInfo = capInfo(bits, info.iLastCheckTime);
        SciCapq.capqDbWriteCapInfo(0, uri, capInfo);
        SciCapq.capqCbNtyPeerCapInfo(0, uri, capInfo);
    }

    /**
     * An RCS user's capabilities as flags, from the bits (CapabilityApi.EN_CAP_*: IM 0x1, FT 0x2,
     * IS 0x4, VS 0x8, DP 0x20, MT 0x40, AC 0x100, VC 0x200, FT over HTTP 0x4000); without bits, a
     * number that is not an RCS user.
     */
    static SciCapqCb.CAP_INFO capInfo(Long bits, long checkTime) {
        SciCapqCb.CAP_INFO info = new SciCapqCb.CAP_INFO();
        info.iLastCheckTime = checkTime;
        SciCapqCb.CAP cap = new SciCapqCb.CAP();
        info.stCap = cap;
        if (bits == null) {
            info.iRCSType = SciCapqCb.USER_TYPE_NOT_RCS;
            info.iActiveStatus = SciCapqCb.STAT_OFFLINE;
            return info;
        }
        info.iRCSType = RCS_USER;
        info.iActiveStatus = SciCapqCb.STAT_ONLINE;
        cap.bIsSuptIm = (bits & 0x1) != 0;
        cap.bIsSuptFt = (bits & 0x2) != 0;
        cap.bIsSuptIs = (bits & 0x4) != 0;
        cap.bIsSuptVs = (bits & 0x8) != 0;
        cap.bIsSuptDp = (bits & 0x20) != 0;
        cap.bIsSuptMt = (bits & 0x40) != 0;
        cap.bIsSuptAc = (bits & 0x100) != 0;
        cap.bIsSuptVc = (bits & 0x200) != 0;
        cap.bIsSuptFTvHTTP = (bits & 0x4000) != 0;
        return info;
    }

    private static int queryNumbers(String... numbers) {
        for (String number : numbers) {
            if (number != null) {
                SciStandIn.post(() -> notifyPeer(number));
            }
        }
        return 0;
    }

    @Implementation
    protected static int init() {
        SciStandIn.record("SciCapq.init");
        return 0;
    }

    @Implementation
    protected static int initPres() {
        SciStandIn.record("SciCapq.initPres");
        setPresence(true);
        return 0;
    }

    @Implementation
    protected static int destroyPres() {
        setPresence(false);
        return 0;
    }

    private static void setPresence(boolean on) {
        State st = st();
        synchronized (st) {
            st.presence = on;
        }
    }

    /**
     * Whether presence items are shown and uploaded: while presence runs.
     */
    @Implementation
    protected static boolean getDispControl(long code) {
        State st = st();
        synchronized (st) {
            return st.presence;
        }
    }

    @Implementation
    protected static int getContactCap(long line, String number, boolean ignoreOptionResponse, int count) {
        SciStandIn.record("SciCapq.getContactCap", line, number, ignoreOptionResponse, count);
        return queryNumbers(number);
    }

    @Implementation
    protected static int getContactListCap(long line, String[] numbers, int count) {
        SciStandIn.record("SciCapq.getContactListCap", line, numbers, count);
        return queryNumbers(numbers);
    }

    @Implementation
    protected static int query(long reqId, String peerAddr, boolean isVoLTEVideoAvail) {
        SciStandIn.record("SciCapq.query", reqId, peerAddr, isVoLTEVideoAvail);
        return queryNumbers(peerAddr);
    }

    @Implementation
    protected static int optionQuery(long reqId, String peerAddr) {
        SciStandIn.record("SciCapq.optionQuery", reqId, peerAddr);
        return queryNumbers(peerAddr);
    }

    @Implementation
    protected static int publishMyCap(boolean isSendOptions) {
        SciStandIn.record("SciCapq.publishMyCap", isSendOptions);
        SciStandIn.post(() -> SciCapq.capqCbNtyPublish(PUBLISH_RESPONSE, PUBLISH_OK, 0));
        return 0;
    }

    @Implementation
    protected static int setSupIsVsCap(int mode) {
        State st = st();
        synchronized (st) {
            st.isVsMode = mode;
        }
        return 0;
    }

    /**
     * This device's capabilities as the app set them: image and video sharing by the IS/VS mode.
     */
    @Implementation
    protected static int getMyCap(SciCapqCb.CAP status) {
        State st = st();
        synchronized (st) {
            status.bIsSuptIs = st.isVsMode == 0 || st.isVsMode == 2;
            status.bIsSuptVs = st.isVsMode == 0 || st.isVsMode == 3;
        }
        return 0;
    }

    /**
     * The operator's service number: the configured one (setCfgValue of SERVICES_NUMBER).
     */
    @Implementation
    protected static int getServicesNumber(String[] number) {
        String configured = getCfgValue(SciCapq.EN_CPS_CFG_MAJOR_SERVICES_NUMBER,
                SciCapq.EN_CPS_CFG_MINOR_BUTT);
        if (configured == null || number.length == 0) {
            return 1;
        }
        number[0] = configured;
        return 0;
    }

    private static String uri(String number) {
        return ShadowSciCfg.adjustNumberToUriXNative(ShadowSciCfg.userKey(number));
    }

    /**
     * Uploads one presence item of the user (type SciCapq.EN_CAPQ_PRES_UPLOAD_*: note, nickname, home
     * page, social network, status, icon file): the stored info with the item changed is written back
     * and notified (capqCbNtyMyInfo), then the item's result is answered.
     */
    @Implementation
    protected static int uploadMyInfo(long type, String value) {
        SciStandIn.record("SciCapq.uploadMyInfo", type, value);
        if (type < 0 || type >= SET_TYPES.length) {
            return 1;
        }
        SciLoginUserInfo user = ShadowSciLogin.currentUserInfo();
        String me = user == null ? null : uri(user.userName);
        SciStandIn.post(() -> {
            SciCapqCb.MY_PRES_DB_INFO[] stored = {new SciCapqCb.MY_PRES_DB_INFO()};
            SciCapq.capqDbReadMyInfo(me, stored);
            SciCapqCb.MY_PRES_DB_INFO my = stored[0];
            switch ((int) type) {
                case SciCapq.EN_CAPQ_PRES_UPLOAD_NOTE -> my.pcSelfNote = value;
                case SciCapq.EN_CAPQ_PRES_UPLOAD_NICKNAME -> my.pcNickName = value;
                case SciCapq.EN_CAPQ_PRES_UPLOAD_HOMEPAGE -> my.pcHomePage = value;
                case SciCapq.EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK -> my.pcSocialNetwork = value;
                case SciCapq.EN_CAPQ_PRES_UPLOAD_STATUS -> my.iActiveStatus = Integer.parseInt(value);
                default -> my.pcIconPath = new File(value).getName();
            }
            SciCapq.capqDbWriteMyInfo(me, my);
            SciCapqCb.MY_PRES_NTY_INFO nty = new SciCapqCb.MY_PRES_NTY_INFO();
            nty.pcMyURI = my.pcMyURI;
            nty.pcNickName = my.pcNickName;
            nty.iActiveStatus = my.iActiveStatus;
            nty.iRealStatus = my.iRealStatus;
            nty.pcIconPath = my.pcIconPath;
            nty.pcHDIconPath = my.pcHDIconPath;
            nty.pcSocialNetwork = my.pcSocialNetwork;
            nty.pcHomePage = my.pcHomePage;
            nty.pcSelfNote = my.pcSelfNote;
            SciCapq.capqCbNtyMyInfo(nty);
            SciCapq.capqCbPresOperRst(0, SET_TYPES[(int) type], me, null, SciCapqCb.EN_CAPQ_OPERATE_SUCCESS);
        });
        return 0;
    }

    /**
     * Changes a buddy on the server: what the app stores of the buddy (or, for a number it does not
     * know, what the network holds) is written back changed, then the result of the given type is
     * answered (none for a negative type).
     */
    private static int changeBuddy(String number, String group, int resultType,
            Consumer<SciCapqCb.BUDDY_PRES_DB_INFO> change) {
        String uri = uri(number);
        SciStandIn.post(() -> {
            SciCapqCb.BUDDY_PRES_DB_INFO[] buddy = {new SciCapqCb.BUDDY_PRES_DB_INFO()};
            buddy[0].pcBuddyURI = uri;
            if (SciCapq.capqDbReadBuddyInfo(buddy) != 0) {
                SciCapqCb.CAP_INFO known = capInfo(bits(number), System.currentTimeMillis() / 1000);
                buddy[0].iRCSType = known.iRCSType;
                buddy[0].iActiveStatus = known.iActiveStatus;
                buddy[0].iLastCheckTime = known.iLastCheckTime;
                buddy[0].stCap = known.stCap;
            }
            change.accept(buddy[0]);
            SciCapq.capqDbWriteBuddyInfo(buddy);
            if (resultType >= 0) {
                SciCapq.capqCbPresOperRst(0, resultType, uri, group, SciCapqCb.EN_CAPQ_OPERATE_SUCCESS);
            }
        });
        return 0;
    }

    /** The app hands the group first, then the buddy's number and name (CapabilityApi.addBuddy). */
    @Implementation
    protected static int addBuddy(long reqId, String group, String number, String name) {
        SciStandIn.record("SciCapq.addBuddy", reqId, group, number, name);
        return changeBuddy(number, group, ADD_BUDDY_TO_GRP, buddy -> {
            buddy.pcGrpName = group;
            buddy.iFriendRelation = SciCapqCb.EN_CAPQ_PRES_PENDING;
        });
    }

    /** The app hands the group first, then the buddy's number (CapabilityApi.rmvBuddy). */
    @Implementation
    protected static int rmvBuddy(long reqId, String group, String number) {
        SciStandIn.record("SciCapq.rmvBuddy", reqId, group, number);
        return changeBuddy(number, group, RMV_BUDDY_FROM_GRP, buddy -> {
            buddy.pcGrpName = null;
            buddy.iFriendRelation = SciCapqCb.EN_CAPQ_PRES_NORMAL;
        });
    }

    /** Turns down the peer's request to become a buddy; the app waits for no result of it. */
    @Implementation
    protected static int refuseBuddy(long reqId, String peer) {
        SciStandIn.record("SciCapq.refuseBuddy", reqId, peer);
        return changeBuddy(peer, null, -1, buddy -> buddy.iFriendRelation = SciCapqCb.EN_CAPQ_PRES_NORMAL);
    }

    /**
     * The app hands the group first, then the buddy's number and its new local name
     * (CapabilityApi.setNoteName).
     */
    @Implementation
    protected static int setBuddyNickName(long reqId, String group, String number, String name) {
        SciStandIn.record("SciCapq.setBuddyNickName", reqId, group, number, name);
        return changeBuddy(number, group, SET_NOTENAME, buddy -> buddy.pcLocalNickName = name);
    }

    /**
     * The user's presence rule for a URI, answered as a buffer holding the URI and its privilege
     * (SciCapqCb.EN_CAPQ_PRESENCE_RULES_LST_URI / _ACT_PRIVILEDGE), empty without a rule.
     */
    @Implementation
    protected static int getPresenceRules(long cookie, String uri) {
        Integer rule;
        State st = st();
        synchronized (st) {
            rule = st.rules.get(uri);
        }
        long buffer = rule == null ? ShadowSciXBuffer.create()
                : ShadowSciXBuffer.create(SciCapqCb.EN_CAPQ_PRESENCE_RULES_LST_URI, uri,
                        SciCapqCb.EN_CAPQ_PRESENCE_RULES_LST_ACT_PRIVILEDGE, rule);
        return rulesChanged(cookie, SciCapqCb.EN_COPS_NTY_GET_PRE_RULES, buffer);
    }

    @Implementation
    protected static int putPresenceRules(long cookie, String uri, int privilege) {
        State st = st();
        synchronized (st) {
            st.rules.put(uri, privilege);
        }
        return rulesChanged(cookie, SciCapqCb.EN_COPS_NTY_MOD_PRE_RULES, 0);
    }

    @Implementation
    protected static int delPresenceRules(long cookie, String uri) {
        State st = st();
        synchronized (st) {
            st.rules.remove(uri);
        }
        return rulesChanged(cookie, SciCapqCb.EN_COPS_NTY_DEL_PRE_RULES, 0);
    }

    private static int rulesChanged(long cookie, int type, long buffer) {
        SciStandIn.post(() -> SciCapq.capqCbPresenceRulesOperRst(cookie, type,
                SciCapqCb.EN_CAPQ_OPERATE_SUCCESS, buffer));
        return 0;
    }

    @Implementation
    protected static int notifyCsCallState(String number, int state) {
        SciStandIn.record("SciCapq.notifyCsCallState", number, state);
        return 0;
    }

    @Implementation
    protected static int notifyChargeState(int state) {
        SciStandIn.record("SciCapq.notifyChargeState", state);
        return 0;
    }

    @Implementation
    protected static String getCfgValue(int group, int item) {
        State st = st();
        synchronized (st) {
            return st.cfg.get(group + "/" + item);
        }
    }

    @Implementation
    protected static int setCfgValue(int group, int item, String value) {
        SciStandIn.record("SciCapq.setCfgValue", group, item, value);
        State st = st();
        synchronized (st) {
            st.cfg.put(group + "/" + item, value);
        }
        return 0;
    }

    @Implementation
    protected static int batchSetContactInfo(SciCapqCb.CAP_READ_NUMBERS_INFO[] numbers, boolean sort) {
        SciStandIn.record("SciCapq.batchSetContactInfo", numbers, sort);
        return 0;
    }

    @Implementation
    protected static int batchSetBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] buddies, boolean sort) {
        SciStandIn.record("SciCapq.batchSetBuddyInfo", buddies, sort);
        return 0;
    }

    @Implementation
    protected static int startBatRcsUserDiscovery() {
        SciStandIn.record("SciCapq.startBatRcsUserDiscovery");
        return 0;
    }

    @Implementation
    protected static int onSimCardChanged() {
        SciStandIn.record("SciCapq.onSimCardChanged");
        return 0;
    }
}
