package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native SCI library's capability and presence queries (SciCapq) and the network
 * behind them. The network holds each RCS user's capability bits (CapabilityApi.EN_CAP_*), set by
 * SciStandIn.setCapabilities. A query of a number (getContactCap, getContactListCap, query,
 * optionQuery) is answered for each number on the library's thread in the form the app takes a
 * number's flags from: capqDbWriteCapInfo, then capqCbNtyPeerCapInfo, each (0, the peer's tel URI,
 * CAP_INFO): an RCS user (type 0) online with its bits as flags, or a number that is not an RCS
 * user (type 255) without any. publishMyCap answers capqCbNtyPublish(23, 1, 0)
 * (publish response, OK). The CS call and charge states the app reports are recorded.
 */
@DoNotInstrument
@Implements(value = SciCapq.class, isInAndroidSdk = false)
public class ShadowSciCapq {
    static final int PUBLISH_RESPONSE = 23;
    static final int PUBLISH_OK = 1;
    /** CAP_INFO.iRCSType of an RCS user. */
    static final int RCS_USER = 0;

    static final class State {
        /** Capability bits by the user part of the peer's URI (e.g. "+8613800000001"). */
        final Map<String, Long> caps = new HashMap<>();
        final Map<String, String> cfg = new HashMap<>();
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
     * Tells the app the capabilities the network holds for the number.
     */
    static void notifyPeer(String number) {
        Long bits;
        State st = st();
        synchronized (st) {
            bits = st.caps.get(ShadowSciCfg.userKey(number));
        }
        String uri = ShadowSciCfg.adjustNumberToUriXNative(ShadowSciCfg.userKey(number));
        SciCapqCb.CAP_INFO capInfo = capInfo(bits, System.currentTimeMillis() / 1000);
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
        return 0;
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

    /**
     * This device's capabilities: what its messaging configuration supports.
     */
    @Implementation
    protected static int getMyCap(SciCapqCb.CAP status) {
        if (status == null) {
            return 1;
        }
        status.bIsSuptIm = true;
        status.bIsSuptFt = true;
        status.bIsSuptFTvHTTP = true;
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
