/*
 * Bridges Java code to a native capability and presence query module through JNI. Calls into
 * native code go through private native methods, each wrapped by a public ...Native method; most
 * wrappers return 1 without calling native code when a required reference argument is null. The
 * static capqCb... and capqDb... methods pass their arguments unchanged to the one callback object
 * held in SciCapqCb.mCallback, and return a fixed value when none is registered. capqInital must
 * run before anything else: it loads the native libraries, initializes the native side, switches
 * off detailed buddy logging and creates the single-thread executor that the capqAsync... methods
 * queue their native background tasks on.
 */
package com.hihonor.sci;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so the class holds only process-wide state: the executor and three lock
 * objects declared near the end.
 */
public class SciCapq {

    /*****************************************************************************
     *      Public C Enum
     *****************************************************************************/
    public static final int EN_CPS_CFG_MAJOR_SERVICES_NUMBER                    = 0;

    /**
     * Three discover-mode values follow, numbered 0 to 2 from manual to automatic.
     */
    public static final int EN_CPS_CFG_MAJOR_BUDDY_DISCOVER_MODE                = 1;
    public static final int EN_CPS_BUDDY_DISCOVER_MODE_VALUE_MANUAL             = 0;
    public static final int EN_CPS_BUDDY_DISCOVER_MODE_VALUE_CFG                = 1;
    public static final int EN_CPS_BUDDY_DISCOVER_MODE_VALUE_AUTO               = 2;

    public static final int EN_CPS_CFG_MAJOR_BUDDY_DISCOVER_USER_SET            = 2;
    public static final int EN_CPS_BUDDY_DISCOVER_USER_SET_VALUE_MANUAL         = 0;
    public static final int EN_CPS_BUDDY_DISCOVER_USER_SET_VALUE_AUTO           = 1;

    /**
     * The discover type values 0 to 2 select between option, message and CAB discovery.
     */
    public static final int EN_CPS_CFG_MAJOR_BUDDY_DISCOVER_TYPE                = 3;
    public static final int EN_CPS_BUDDY_DISCOVER_TYPE_VALUE_OPTION             = 0;
    public static final int EN_CPS_BUDDY_DISCOVER_TYPE_VALUE_MESSAGE            = 1;
    public static final int EN_CPS_BUDDY_DISCOVER_TYPE_VALUE_CAB                = 2;

    public static final int EN_CPS_CFG_MAJOR_BUDDY_DISCOVER_MESSAGE             = 4;

    /**
     * The XCAP type values 0 to 2 follow; the server address and port keys come after them as
     * separate items.
     */
    public static final int EN_CPS_CFG_MAJOR_XCAP_TYPE                          = 5;
    public static final int EN_CPS_XCAP_TYPE_VALUE_HTTP                         = 0;
    public static final int EN_CPS_XCAP_TYPE_VALUE_HTTPS                        = 1;
    public static final int EN_CPS_XCAP_TYPE_VALUE_SVN                          = 2;

    public static final int EN_CPS_CFG_MAJOR_XCAP_GROUP_SERVER_IP               = 6;
    public static final int EN_CPS_CFG_MAJOR_XCAP_GROUP_SERVER_PORT             = 7;
    public static final int EN_CPS_CFG_MAJOR_XCAP_AGENT_PROXY_IP                = 8;
    public static final int EN_CPS_CFG_MAJOR_XCAP_AGENT_PROXY_PORT              = 9;
    public static final int EN_CPS_CFG_MAJOR_PRES_POLLING_PERIOD                = 10;
    public static final int EN_CPS_CFG_MAJOR_FT_ON_2G                           = 11;
    public static final int EN_CPS_CFG_MAJOR_OPTION_QUERY_PERIOD               = 12;
    public static final int EN_CPS_CFG_MAJOR_OPTION_POLLING_PERIOD              = 13;
    public static final int EN_CPS_CFG_MAJOR_OPTION_EXPIRES                     = 14;
    public static final int EN_CPS_CFG_MAJOR_RVK_DURATION                       = 15;

    /**
     * The key numbering is dense from 0 to 23 and then jumps to 25, so these keys cannot be used
     * as indices into a compact table.
     */
    public static final int EN_CPS_CFG_MAJOR_XCAP_ROOT                          = 16;
    public static final int EN_CPS_CFG_MAJOR_QUERY_TIMES_PER_SECOND             = 17;
    public static final int EN_CPS_CFG_MAJOR_SUPPORT_ACTIVE_STATUS              = 18;
    public static final int EN_CPS_CFG_MAJOR_SUPPORT_PRV_ACTIVE_STATUS          = 19;
    public static final int EN_CPS_CFG_MAJOR_SUPPORT_BARCYCLE                   = 20;
    public static final int EN_CPS_CFG_MAJOR_SEND_OPTIONS_ONCALL                = 21;
    public static final int EN_CPS_CFG_MAJOR_BATCH_QUERY_SECOND                 = 22;
    public static final int EN_CPS_CFG_MAJOR_REFRESH_OFFLINE_IF_DISCED          = 23;
    public static final int EN_CPS_CFG_MAJOR_OPTION_WAIT_RSP_TMR_LEN            = 25;

    /**
     * The main and backup address values share 0 and 1 with other code groups, so the meaning of a
     * value depends on which call it is passed to.
     */
    public static final int EN_CPS_CFG_BACKUP_ADDR                              = 1;
    public static final int EN_CPS_CFG_MAIN_ADDR                                = 0;
    /**
     * 0x7fffffff equals Integer.MAX_VALUE, the largest positive int, and lies far above every
     * other code in this class.
     */
    public static final int EN_CPS_CFG_MINOR_BUTT                               = 0x7fffffff;

    /**
     * Two display control codes, 0 and 1; getDispControlNative takes a long, so an int code passed
     * to it widens without change.
     */
    public static final int EN_CAPQ_DISP_CONTROL_UPLOAD_MY_INFO                 = 0;
    public static final int EN_CAPQ_DISP_CONTROL_SHOW_ONLINE_LIST               = 1;

    /**
     * Presence upload field codes; LOCALNICKNAME has the value 7, which places it after BUT at 6
     * rather than among the first six fields.
     */
    public static final int EN_CAPQ_PRES_UPLOAD_NOTE            = 0;
    public static final int EN_CAPQ_PRES_UPLOAD_NICKNAME        = 1;
    public static final int EN_CAPQ_PRES_UPLOAD_HOMEPAGE        = 2;
    public static final int EN_CAPQ_PRES_UPLOAD_SOCIALNETWORK   = 3;
    public static final int EN_CAPQ_PRES_UPLOAD_STATUS          = 4;
    public static final int EN_CAPQ_PRES_UPLOAD_ICON            = 5;
    public static final int EN_CAPQ_PRES_UPLOAD_BUT             = 6;
    public static final int EN_CAPQ_PRES_UPLOAD_LOCALNICKNAME   = 7;

    /**
     * Four circuit-switched call states numbered 0 to 3, starting from idle.
     */
    public static final int EN_CAPQ_CS_CALL_STATE_IDLE    = 0;
    public static final int EN_CAPQ_CS_CALL_STATE_OFFHOOK = 1;
    public static final int EN_CAPQ_CS_CALL_STATE_INCOMING= 2;
    public static final int EN_CAPQ_CS_CALL_STATE_OUTGOING= 3;

    /*****************************************************************************
     *      Public JAVA Fun
     *****************************************************************************/
    public static int capqInital() {
        // "pres" is loaded before "sci_capq"; init() and every other native method here fail with
        // UnsatisfiedLinkError unless the libraries holding them have been loaded.
        SciSys.loadLib("pres");
        SciSys.loadLib("sci_capq");

        // The result of init() is kept for the caller, but the steps below run whether it
        // succeeded or not.
        int iRlt = init();

        // Detailed buddy logging starts off after each initialization;
        // setPrintBuddyDetailLogNative can switch it on later.
        setPrintBuddyDetailLogNative(false);
        // The executor is created last; capqAsyncDbDealBuddyLoad, capqAsyncDbDealPres and
        // capqAsyncDbWrite read mExecutorService, so calling them before this point throws
        // NullPointerException.
        startNewThread();

        return iRlt;
    }

    /**
     * The only forwarder returning boolean; with no callback registered it answers false, meaning
     * the number is reported as not found.
     */
    public static boolean capqCbFindIfInContact(String strNumber, String[] numbers) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbFindIfInContact(strNumber, numbers);
        }

        return false;
    }

    /**
     * Like the forwarders after it, this returns 1 when no callback is registered, and otherwise
     * returns whatever the callback returns.
     */
    public static int capqCbRcvAddBuddyReq(String strNumber, String name) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbRcvAddBuddyReq(strNumber, name);
        }

        return 1;
    }

    /**
     * The whole array of buddy presence records is handed over in one call, not one record at a
     * time.
     */
    public static int capqCbNtyBuddyInfo(SciCapqCb.BUDDY_PRES_NTY_INFO[] strBuddy) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyBuddyInfo(strBuddy);
        }

        return 1;
    }

    /**
     * The long arguments are passed through unchanged to the callback.
     */
    public static int capqCbPresenceRulesOperRst(long errCode, int operCode, long dlgId, long hReq) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbPresenceRulesOperRst(errCode, operCode, dlgId, hReq);
        }

        return 1;
    }

    public static int capqCbNtyMyInfo(SciCapqCb.MY_PRES_NTY_INFO strMyInfo) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyMyInfo(strMyInfo);
        }

        return 1;
    }

    /**
     * Result of a presence operation: the error code, the operation code, the buddy, the URL and
     * the context value reach the callback in the same order.
     */
    public static int capqCbPresOperRst(long errCode, long operCode, String strBuddy, String url, long context) {
        if(SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbPresOperRst(errCode, operCode, strBuddy, url, context);
        }

        return 1;
    }

    public static int capqCbNtyRefreshOffline() {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyRefreshOffline();
        }

        return 1;
    }

    /**
     * The six subscription retry values are passed in the same order to sciCapqCbNtySubRetry;
     * ulRetryTimes is the only int among them.
     */
    public static int capqCbNtySubRetry(
            long etSubEvent,
            long enSubState,
            String[] astrSubInfo,
            long ulExpires,
            long ulRetriesAfter,
            int ulRetryTimes
    ) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtySubRetry(etSubEvent, enSubState, astrSubInfo, ulExpires, ulRetriesAfter, ulRetryTimes);
        }

        return 1;
    }

    /**
     * The line, error code and input values are passed as longs and forwarded without being
     * checked.
     */
    public static int capqCbNtyPublish(
            long    ulLine,
            long    ulErrorCode,
            long    etInput
    ) {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyPublish(ulLine, ulErrorCode, etInput);
        }

        return 1;
    }

    /**
     * Forwards the operation code, the peer number and the peer capability object to the callback.
     */
    public static int capqCbNtyPeerCapInfo(
            long ulOperCode,
            String strPeerNumber,
            SciCapqCb.CAP_INFO strPeerCap
    )
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyPeerCapInfo(ulOperCode, strPeerNumber, strPeerCap);
        }

        return 1;
    }

    /**
     * ulCtActiveCapCount travels beside the strCtActiveCaps array and is not compared with its
     * length here.
     */
    public static int capqCbNtyPeerCapInfoEx(
            String strFriendlyName,
            String strPeerNumber,
            SciCapqCb.CAP_INFO_EX strPeerCap,
            int ulCtActiveCapCount,
            SciCapqCb.CONTACT_CAP_INFO[] strCtActiveCaps
    )
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyPeerCapInfoEx(strFriendlyName, strPeerNumber, strPeerCap, ulCtActiveCapCount, strCtActiveCaps);
        }

        return 1;
    }

    /**
     * Forwards both the user info and the capability info of one peer in a single call.
     */
    public static int capqCbNtyPeerUserInfo(
            long ulOperCode,
            String strPeerNumber,
            SciCapqCb.USER_INFO strUserInfo,
            SciCapqCb.CAP_INFO strPeerCap
    )
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyPeerUserInfo(ulOperCode, strPeerNumber, strUserInfo, strPeerCap);
        }

        return 1;
    }

    /**
     * Takes no arguments; with a callback present its result is returned, otherwise 1.
     */
    public static int capqCbBatFinishNty()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbBatFinishNty();
        }

        return 1;
    }

    /**
     * Forwards a clear notification; capqDbClear further down is a separate entry with its own
     * callback method.
     */
    public static int capqCbNtyClear()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbNtyClear();
        }

        return 1;
    }

    /**
     * The white list array reaches the callback as is; a null array is not rejected here.
     */
    public static int capqRefreshWhiteList(String[] astrWhiteList)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqCbRefreshWhiteList(astrWhiteList);
        }

        return 1;
    }

    /**
     * Arrays are passed by reference, so values the callback stores into elements of pstrCaps are
     * visible to the caller after this returns.
     */
    public static int capqDbReadCapInfo(long ulActiveStatus, String strUrl, SciCapqCb.CAP_INFO[] pstrCaps)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbReadCapInfo(ulActiveStatus, strUrl, pstrCaps);
        }

        return 1;
    }

    /**
     * Single-object write counterpart of capqDbReadCapInfo, keyed by the active status and the
     * URL.
     */
    public static int capqDbWriteCapInfo(long ulActiveStatus, String strUrl, SciCapqCb.CAP_INFO strCaps)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbWriteCapInfo(ulActiveStatus, strUrl, strCaps);
        }

        return 1;
    }

    /**
     * Forwards one number and its presence record for storage.
     */
    public static int capqDbWriteMyInfo(String strPeerNumber, SciCapqCb.MY_PRES_DB_INFO strMyPresDbInfo)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbWriteMyInfo(strPeerNumber, strMyPresDbInfo);
        }

        return 1;
    }

    /**
     * As with capqDbReadCapInfo, the caller sees anything the callback stores into
     * pstrMyPresDbInfo's elements.
     */
    public static int capqDbReadMyInfo(String strPeerNumber, SciCapqCb.MY_PRES_DB_INFO[] pstrMyPresDbInfo)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbReadMyInfo(strPeerNumber, pstrMyPresDbInfo);
        }

        return 1;
    }

    /**
     * Neither this nor capqDbReadAllContactInfo takes arguments; any data read has to come back by
     * another route.
     */
    public static int capqDbReadAllBuddyInfo()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbReadAllBuddyInfo();
        }

        return 1;
    }

    public static int capqDbReadAllContactInfo()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbReadAllContactInfo();
        }

        return 1;
    }

    /**
     * The same array type serves both this read and capqDbWriteBuddyInfo, so elements filled here
     * can be handed on to the write.
     */
    public static int capqDbReadBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] pstrBuddyPresInfo)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbReadBuddyInfo(pstrBuddyPresInfo);
        }

        return 1;
    }

    public static int capqDbWriteBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] pstrBuddyPresInfo)
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbWriteBuddyInfo(pstrBuddyPresInfo);
        }

        return 1;
    }

    /**
     * Storage side of the offline refresh; capqCbNtyRefreshOffline forwards to a different
     * callback method.
     */
    public static int capqDbRefreshOffline()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbRefreshOffline();
        }

        return 1;
    }

    /**
     * Forwards a storage clear request to the callback.
     */
    public static int capqDbClear()
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbClear();
        }

        return 1;
    }

    /**
     * Writes user info and capability info for one peer together with its active status.
     */
    public static int capqDbWriteUserInfo(long actStatus, java.lang.String strPeerNumber,                  SciCapqCb.USER_INFO strUserInfo,                  SciCapqCb.CAP_INFO strCapInfo
    )
    {
        if (SciCapqCb.mCallback != null){
            return SciCapqCb.mCallback.sciCapqDbWriteUserInfo(actStatus, strPeerNumber, strUserInfo, strCapInfo);
        }

        return 1;
    }


    /**
     * getCfgValueNative passes both numbers straight through with no range check.
     */
    private native static String getCfgValue(int ulGroup, int ulItem);
    public static String getCfgValueNative(int ulGroup, int ulItem) {
        return getCfgValue(ulGroup, ulItem);
    }
    private native static int setCfgValue(int ulGroup,int ulItem,java.lang.String strValue);
    public static int setCfgValueNative(int ulGroup, int ulItem, String strValue) {
        // A null value is rejected with 1, the same value the forwarders above return when no
        // callback is registered.
        if (strValue == null) {
            return 1;
        }
        return setCfgValue(ulGroup, ulItem, strValue);
    }

    /*****************************************************************************
     *      Public JAVA Fun
     *****************************************************************************/
    private native static int notifyCsCallState(String number, int state);
    /**
     * number and state are forwarded without any null or range check.
     */
    public static int notifyCsCallStateNative(String number, int state) {
        return notifyCsCallState(number, state);
    }
    /**
     * The charge state integer is forwarded unchanged.
     */
    private native static int notifyChargeState(int state);
    public static int notifyChargeStateNative(int state) {
        return notifyChargeState(state);
    }
    /**
     * The code is a long here, while the display control constants above are ints.
     */
    private native static boolean getDispControl(long ulCapqCode);
    public static boolean getDispControlNative(long ulCapqCode) {
        return getDispControl(ulCapqCode);
    }
    /**
     * Public native method with no Java wrapper or argument check.
     */
    public native static int onSimCardChanged();
    private native static int addBuddy(long uReqId,java.lang.String strNumber,java.lang.String strName,java.lang.String strGrpId);
    public static int addBuddyNative(long uReqId, String strNumber, String strName, String strGrpId) {
        // Both the number and the name are required; strGrpId may be null and is still passed on.
        if (strNumber != null && strName != null) {
            return addBuddy(uReqId, strNumber, strName, strGrpId);
        }
        return 1;
    }
    private native static int addGrp(long uReqId,java.lang.String strGrpId,java.lang.String strGroupName);
    /**
     * Only the group id is required; a null group name is passed through.
     */
    public static int addGrpNative(long uReqId, String strGrpId, String strGroupName) {
        if (strGrpId == null) {
            return 1;
        }
        return addGrp(uReqId, strGrpId, strGroupName);
    }
    private native static int addBlkBuddy(long uReqId,java.lang.String strNumber,java.lang.String strGrpId);
    /**
     * The number is required, the group id is optional.
     */
    public static int addBlkBuddyNative(long uReqId, String strNumber, String strGrpId) {
        if (strNumber == null) {
            return 1;
        }
        return addBlkBuddy(uReqId, strNumber, strGrpId);
    }
    private native static int uploadMyInfo(long uReqId,java.lang.String strData);
    /**
     * The upload data string is the one required argument.
     */
    public static int uploadMyInfoNative(long uReqId, String strData) {
        if (strData == null) {
            return 1;
        }
        return uploadMyInfo(uReqId, strData);
    }
    private native static int refuseBuddy(long uReqId,java.lang.String peerAddr);
    /**
     * Returns 1 without a native call when the peer address is null.
     */
    public static int refuseBuddyNative(long uReqId, String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return refuseBuddy(uReqId, peerAddr);
    }
    private native static int rmvOneBuddyForLLT(java.lang.String peerAddr);
    /**
     * The request id is not part of this call, unlike most buddy operations.
     */
    public static int rmvOneBuddyForLLTNative(String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return rmvOneBuddyForLLT(peerAddr);
    }
    private native static int rmvOneRevokeForLL(java.lang.String peerAddr);
    /**
     * Same null check as rmvOneBuddyForLLTNative; only the native target differs.
     */
    public static int rmvOneRevokeForLLNative(String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return rmvOneRevokeForLL(peerAddr);
    }
    private native static int setBuddyNickName(long uReqId,java.lang.String otherAddr,java.lang.String oldNickName,java.lang.String newNickName);
    public static int setBuddyNickNameNative(long uReqId, String otherAddr, String oldNickName, String newNickName) {
        // The address and old nickname are required; newNickName may be null and is forwarded.
        if (otherAddr != null && oldNickName != null) {
            return setBuddyNickName(uReqId, otherAddr, oldNickName, newNickName);
        }
        return 1;
    }
    private native static int rmvBuddy(long uReqId,java.lang.String strNumber,java.lang.String strGrpId);
    public static int rmvBuddyNative(long uReqId, String strNumber, String strGrpId) {
        // Unlike addBuddyNative, removal requires a non-null group id as well as the number.
        if (strNumber != null && strGrpId != null) {
            return rmvBuddy(uReqId, strNumber, strGrpId);
        }
        return 1;
    }
    private native static int rmvGrp(long uReqId,java.lang.String strGrpId);
    /**
     * The group id is the only argument checked.
     */
    public static int rmvGrpNative(long uReqId, String strGrpId) {
        if (strGrpId == null) {
            return 1;
        }
        return rmvGrp(uReqId, strGrpId);
    }
    private native static int rmvBlkBuddy(long uReqId,java.lang.String strNumber);
    /**
     * Removal from the block list needs only the number, while adding also takes a group id.
     */
    public static int rmvBlkBuddyNative(long uReqId, String strNumber) {
        if (strNumber == null) {
            return 1;
        }
        return rmvBlkBuddy(uReqId, strNumber);
    }
    private native static int query(long uReqId,java.lang.String peerAddr,boolean isVoLTEVideoAvail);
    /**
     * The boolean flag is forwarded unchanged together with the peer address.
     */
    public static int queryNative(long uReqId, String peerAddr, boolean isVoLTEVideoAvail) {
        if (peerAddr == null) {
            return 1;
        }
        return query(uReqId, peerAddr, isVoLTEVideoAvail);
    }
    private native static int optionQuery(long uReqId,java.lang.String peerAddr);
    /**
     * Returns 1 for a null peer address, otherwise the native result.
     */
    public static int optionQueryNative(long uReqId, String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return optionQuery(uReqId, peerAddr);
    }
    private native static int getPresenceRules(long uReqId,java.lang.String peerAddr);
    /**
     * getPresenceRulesNative and delPresenceRulesNative share the same null check on the peer
     * address.
     */
    public static int getPresenceRulesNative(long uReqId, String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return getPresenceRules(uReqId, peerAddr);
    }
    private native static int delPresenceRules(long uReqId,java.lang.String peerAddr);
    public static int delPresenceRulesNative(long uReqId, String peerAddr) {
        if (peerAddr == null) {
            return 1;
        }
        return delPresenceRules(uReqId, peerAddr);
    }
    private native static int putPresenceRules(long uReqId,java.lang.String strRuleContent,int actRuleNum);
    /**
     * Only the rule content is checked; actRuleNum is forwarded as given.
     */
    public static int putPresenceRulesNative(long uReqId, String strRuleContent, int actRuleNum) {
        if (strRuleContent == null) {
            return 1;
        }
        return putPresenceRules(uReqId, strRuleContent, actRuleNum);
    }
    private native static int getMyCap(SciCapqCb.CAP pstStatus);
    /**
     * A null target object is rejected before the native call receives it.
     */
    public static int getMyCapNative(SciCapqCb.CAP pstStatus) {
        if (pstStatus == null) {
            return 1;
        }
        return getMyCap(pstStatus);
    }
    private native static int publishMyCap(boolean bIsSendOptions);
    /**
     * Forwards the flag without any check.
     */
    public static int publishMyCapNative(boolean bIsSendOptions) {
        return publishMyCap(bIsSendOptions);
    }
    /**
     * destroy and destroyPres are public natives with no Java wrapper.
     */
    public native static int destroy();
    public native static int destroyPres();
    private native static int getContactCap(                long                        uiLine,                java.lang.String            strContactCapNumber,                boolean                     bAlwaysIgnoreOptRsp,                int    ulContactsNum        );
    /**
     * The contact string must be non-null; the flag and the count are forwarded unchanged.
     */
    public static int getContactCapNative(long uiLine, String strContactCapNumber, boolean bAlwaysIgnoreOptRsp, int ulContactsNum) {
        if (strContactCapNumber == null) {
            return 1;
        }
        return getContactCap(uiLine, strContactCapNumber, bAlwaysIgnoreOptRsp, ulContactsNum);
    }
    private native static int getContactListCap(        long                        uiLine,                java.lang.String[]          astrContactCapNumber,
                                                       int                         ulContactsNum        );
    /**
     * Only the array reference is checked; ulContactsNum is not compared with the array length.
     */
    public static int getContactListCapNative(long uiLine, String[] astrContactCapNumber, int ulContactsNum) {
        if (astrContactCapNumber == null) {
            return 1;
        }
        return getContactListCap(uiLine, astrContactCapNumber, ulContactsNum);
    }
    private native static int getServicesNumber(String[] ActVoLTEImpuList);
    /**
     * A null list returns 1; an empty array is forwarded.
     */
    public static int getServicesNumberNative(String[] ActVoLTEImpuList) {
        if (ActVoLTEImpuList == null) {
            return 1;
        }
        return getServicesNumber(ActVoLTEImpuList);
    }
    /**
     * Called by capqInital after both libraries are loaded; its result becomes capqInital's
     * result.
     */
    public native static int init();
    /**
     * Takes a boolean, while setSupIsVsCapNative below takes an int for its switch.
     */
    public static int setSupIsVsCheckSDPNative(boolean OnOff) {
        return setSupIsVsCheckSDP(OnOff);
    }
    private native static int setSupIsVsCheckSDP(boolean OnOff);
    public static int setSupIsVsCapNative(int OnOff) {
        return setSupIsVsCap(OnOff);
    }
    private native static int setSupIsVsCap(int OnOff);
    private native static int setPrintBuddyDetailLog(boolean bOnOff);
    /**
     * capqInital calls this with false; other callers may switch the logging back on.
     */
    public static int setPrintBuddyDetailLogNative(boolean bOnOff) {
        return setPrintBuddyDetailLog(bOnOff);
    }
    /**
     * Public native, separate from init(); capqInital does not call it.
     */
    public native static int initPres();
    private native static int batchSetBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] pBuddyList, boolean bSortInfo);
    private native static int batchSetContactInfo(SciCapqCb.CAP_READ_NUMBERS_INFO[] AddInfo,boolean bSortInfo);

    /**
     * Reached only through buddyTaskWriteDbNative, which capqAsyncDbWrite runs on the executor.
     */
    private native static int buddyTaskWriteDb(boolean bTimerTask);
    /**
     * Both methods are public, so besides the async wrappers below they can also be called
     * directly, without the locks those wrappers take.
     */
    public native static int buddyTaskDealBuddyLoad();
    public native static int buddyTaskDealPres();

    /**
     * A null list returns 1; bSortInfo is forwarded as given.
     */
    public static int batchSetBuddyInfoNative(SciCapqCb.BUDDY_PRES_DB_INFO[] pBuddyList, boolean bSortInfo) {
        if (pBuddyList == null) {
            return 1;
        }
        return batchSetBuddyInfo(pBuddyList, bSortInfo);
    }
    /**
     * Same null check as batchSetBuddyInfoNative, for the contact info array.
     */
    public static int batchSetContactInfoNative(SciCapqCb.CAP_READ_NUMBERS_INFO[] AddInfo, boolean bSortInfo) {
        if (AddInfo == null) {
            return 1;
        }
        return batchSetContactInfo(AddInfo, bSortInfo);
    }
    /**
     * Plain pass-through, with no lock of its own; capqAsyncDbWrite supplies the lock.
     */
    public static int buddyTaskWriteDbNative(boolean bTimerTask) {
        return buddyTaskWriteDb(bTimerTask);
    }

    /**
     * Public natives without wrappers or checks.
     */
    public native static int startBatRcsUserDiscovery();
    public native static boolean supportCabDiscovery();

    /*****************************************************************************
     *      static 成员变量
     *****************************************************************************/
    private static ExecutorService mExecutorService;
    /**
     * One lock per task kind; the objects are private, so only the three async tasks below ever
     * take them.
     */
    private static final Object mDbWriteLock = new Object();
    private static final Object mDelPreLock = new Object();
    private static final Object mDelBuddyLock = new Object();

    // 启动新的线程
    private static void startNewThread() {
        // A single worker thread runs queued tasks one at a time in submission order, so a load, a
        // presence task and a write never overlap when they come from one executor.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    // 在单线程池中异步执行
    public static int capqAsyncDbDealBuddyLoad() {
        // The task is queued and 0 is returned at once; the native result is discarded, so 0 only
        // means the task was handed to the executor.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (mDelBuddyLock) {
                    buddyTaskDealBuddyLoad();
                }
            }
        };
        mExecutorService.execute(task);
        return 0;
    }
    // 在单线程池中异步执行
    public static int capqAsyncDbDealPres() {
        // Same pattern as capqAsyncDbDealBuddyLoad, guarded by mDelPreLock.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (mDelPreLock) {
                    buddyTaskDealPres();
                }
            }
        };
        mExecutorService.execute(task);
        return 0;
    }
    // 在单线程池中异步执行
    public static int capqAsyncDbWrite(boolean bTimerTask) {
        // bTimerTask is captured by the anonymous class, which Java allows because the parameter
        // is never reassigned.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (mDbWriteLock) {
                    // Goes through the public wrapper, so the flag reaches buddyTaskWriteDb
                    // unchanged.
                    buddyTaskWriteDbNative(bTimerTask);
                }
            }
        };
        mExecutorService.execute(task);
        return 0;
    }
}
