/*
 * Wraps an RCS messaging stack behind one helper: most methods read device-management
 * configuration through SysApi.getDMConfig and turn it into a flag, size, URL or count, while
 * others normalize numbers and forward group, mass, session or capability calls to SDK classes.
 * Each instance keeps a map of per-number capability-query timestamps, which
 * isInCapValidityPeriod, updateCapValidityTime and checkCapabilityValidity share through
 * findCapMapKey and resetCapabilityMap clears, all measured against mInterval seconds.
 * getGbaAuthResult blocks on a latch while a pooled GetGbaAuthResultTask starts GBA authentication
 * and a local broadcast receiver delivers the matching result. Nicknames live in SharedPreferences
 * under a hex hash of the own number.
 */
package elrodex;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;
import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.contact.CapabilityApi;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.auth.HttpAuthManager;
import app.common.AddressUtils;
import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.HashUtils;
import app.common.RcsLog;
import app.common.RcsVersionUtils;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;
import app.network.CountryCodeUtil2;
import app.network.RcsAutoConfig;
import msgid.GroupOperateCodes;
import app.im.ChatSession;
import messaging.GroupConversation;
import app.im.GroupMessageDao;
import app.im.MassConversation;
import app.im.Message2;
import app.im.AppContext;
import app.im.TextMessage;
import rcs.capability.RcsCapabilityUtil;

/**
 * Static members need no instance; the others use mContext, mCapValidityMap or mInterval, which
 * each instance holds separately, so capability stamps recorded on one instance are not visible to
 * another.
 */
public class ElroDexHelper {
    private static final String TAG = "ElroDexHelper";

    private static final String WHERE_IDS = "name=?";

    /**
     * Shared by all instances for GBA tasks. Because the LinkedBlockingQueue is unbounded,
     * ThreadPoolExecutor runs at most the four core threads and queues further tasks instead of
     * growing toward eight.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 8, 10L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Used for service-state checks, SharedPreferences, the local broadcast manager and the
     * country-code lookup; several methods return early or keep "+86" as the country code when it
     * is null.
     */
    private Context mContext;

    /**
     * Maps a number, in the form it was first stored, to the wall-clock millisecond time of its
     * last capability query; findCapMapKey lets the same number be found with or without the local
     * country code.
     */
    private HashMap<String, Long> mCapValidityMap = new HashMap<>();

    /**
     * Capability validity window in seconds, or -1 when the DM node is missing; non-positive
     * values are reloaded lazily, and while it stays non-positive no number counts as inside its
     * validity period.
     */
    private int mInterval;

    /**
     * Constructor of this Class
     * @param context application context
     */
    public ElroDexHelper(@NonNull Context context) {
        mContext = context;
        // Read once here; if the DM node is not populated yet it becomes -1 and is read again by
        // the later capability checks.
        mInterval = getCapValidityTime();
        RcsLog.logDebug(TAG, "enter function [ElroDexImpl], mInterval value is [" + mInterval
                + "]");
    }

    /**
     * interface for get nickname by hash value
     * @param context ApplicationContext
     * @param msisdn The msisdn
     * @param mode The encryption algorithm
     * @return The nickname
     */
    public static String getNicknameByHash(Context context, String msisdn, String mode) {
        // The hex digest of the number's UTF-8 bytes, computed with the given algorithm name, is
        // the SharedPreferences key; an empty digest returns an empty nickname before the
        // preferences are opened.
        String sha = HashUtils.toHexStr(msisdn.getBytes(StandardCharsets.UTF_8), mode);
        if (TextUtils.isEmpty(sha)) {
            RcsLog.logError(TAG, "getSha is empty.");
            return "";
        }
        // A number with no stored entry yields the default empty string.
        return context.getSharedPreferences("sp_nickname", Context.MODE_PRIVATE)
                .getString(sha,"");
    }

    /**
     * Check whether the operator login allows the address: a botplatform uri or RCS version above 4.
     */
    public static boolean isCarrierRcsAllowed(String sipUri) {
        // Both conditions must hold: the LoginApi operator flag, and either a botplatform address
        // or an RCS version above 4, so at version 4 only botplatform URIs pass.
        return LoginApi.getIsChinaMobile()
                && (AddressUtils.isBotplatformUri(sipUri) || RcsVersionUtils.getHnRcsVersion() > 4);
    }

    /**
     * Get the nickname saved for the own number
     * @param context ApplicationContext
     * @return The nickname, or empty if none is found
     */
    public static String getNickname(Context context) {
        // A null context or an unknown own number returns an empty string before any hashing.
        String msisdn = LoginApi.getMsisdnFromDm();
        if (context == null || TextUtils.isEmpty(msisdn)) {
            RcsLog.logError(TAG, "context is null or number is empty.");
            return "";
        }
        // The SHA-256 key is tried first because saveNickname writes with sha256Hex; the SHA-1 key
        // is only a lookup fallback, and nothing in this class writes it.
        String nickname = getNicknameByHash(context, msisdn, "SHA-256");
        if (TextUtils.isEmpty(nickname)) {
            nickname = getNicknameByHash(context, msisdn, "SHA-1");
        }
        return nickname;
    }

    /**
     * Callback on auth result on each request
     */
    public interface AuthResultCallback {
        /**
         * when the number request completed, will call back this interface
         * @param requestCode The callback to return the request id
         * @param authResult The request auth result
         */
        void onResult(long requestCode, String authResult);
    }

    /**
     * Get file max size
     * @return The file max size
     */
    public int getMaxFileSizePermitted() {
        String stringValueConfigedByDm = SysApi.getDMConfig("./IM/RCS/Ext/RCS/MaxSizeFileTr");
        // This fallback survives only when the DM string fails parseIntOrThrow; otherwise the DM
        // number is multiplied by 1024, so "500" becomes 512000.
        int iValueConfigedByDm = CommonMethodUtils.getFtTransferSizeLimit(
                "Dm_openapi_maxsizefiletr");
        try {
            iValueConfigedByDm = SafeParser.parseIntOrThrow(stringValueConfigedByDm) * 1024;
        } catch (IllegalArgumentException e) {
            RcsLog.logError(TAG, "getMaxFileSizePermited occured exception.");
        }
        RcsLog.logInfoFormatIfEnabled(TAG, "RCS<==>RCS getMaxFileSizePermited() sValueConfigedByDM = %s, "
                + "iValueConfigedByDM = %s", stringValueConfigedByDm, iValueConfigedByDm);
        return iValueConfigedByDm;
    }

    /**
     * Get the max number of one-to-many recipients
     * @return max recipients
     */
    public int getMaxOneToManyRecipients() {
        String stringMaxOneToManyRecipients = SysApi.getDMConfig("./IM/RCS/MAX-1-TO-MANY"
                + "-RECIPIENTS");
        RcsLog.logInfoIfEnabled(TAG, "stringMaxOneToManyRecipients is :" + stringMaxOneToManyRecipients);
        // A missing or unparsable value yields the default 1000 passed to SafeParser.
        return SafeParser.safeParseInt(stringMaxOneToManyRecipients, 1000, TAG,
                "getMaxOneToManyRecipients");
    }

    /**
     * Get the CapaValidity time
     * @return Capability validity period
     */
    private int getCapValidityTime() {
        String validityTimeStr = SysApi.getDMConfig("./CapDiscovery/Ext/RCS-e/msgCapValidity");
        // Missing config returns -1 without parsing, and a value that fails to parse also gives -1
        // through the safeParseInt default, so every caller treats a non-positive result as not
        // configured.
        if (validityTimeStr == null || validityTimeStr.isEmpty()) {
            RcsLog.logError(TAG, "enter function [getMsgCapValidityTime],"
                    + " call SysApi.getDMConfig() failed");
            return -1;
        }
        int validityTime = SafeParser.safeParseInt(validityTimeStr, -1, TAG,
                "getMsgCapValidityTimeLocal");
        RcsLog.logInfoFormatIfEnabled(TAG, "enter function [getMsgCapValidityTime], validityTime "
                + "is [ %s ]", validityTimeStr);
        return validityTime;
    }

    /**
     * turn a PeerInformation list into a PeerInfo list
     * @param peerInfos peerInfos info list
     * @return PeerInfo list
     */
    public List<PeerInfo> toPeerInfos(List<PeerInformation> peerInfos) {
        List<PeerInfo> infos = new ArrayList<>();
        // A new list is returned even for null or empty input, so callers can iterate without a
        // null check.
        if (peerInfos == null || peerInfos.isEmpty()) {
            return infos;
        }
        // Null entries and entries with empty numbers are dropped, so the result can be shorter
        // than the input; names pass through unchanged.
        for (PeerInformation i : peerInfos) {
            if (i == null) {
                continue;
            }
            String number = i.getNumber();
            if (!TextUtils.isEmpty(number)) {
                // PhoneNumberUtils.normalizeNumber drops separators such as spaces and dashes
                // before removeGermanZeroPrefix runs, the same chain the contact lookups in this
                // class use.
                number = PhoneNumberUtils.normalizeNumber(number);
                number = CommonMethodUtils.removeGermanZeroPrefix(number);
                infos.add(new PeerInfo(i.getName(), number));
            }
        }
        return infos;
    }

    /**
     * Get chat bot url
     * @return url of chatbot
     */
    public String getSpecificChatbotsUrl() {
        // Chatbot features are gated on ChatbotMsgTech: a missing, unparsable or non-positive
        // value returns an empty string before the list URL is read, the same gate
        // getChatbotDirectoryUrl and getChatbotInfoUrl apply.
        String msgTechStr = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "ChatbotMsgTech");
        int msgTech = 0;
        if (!TextUtils.isEmpty(msgTechStr)) {
            msgTech = SafeParser.safeParseInt(msgTechStr, 0, TAG,
                    "getSpecificChatbotsUrl: ");
        }
        if (msgTech <= 0) {
            RcsLog.logInfoIfEnabled(TAG, "getChatbotDirectoryUrl, msgTech: " + msgTech);
            return "";
        }
        String specificChatUrl = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "SpecificChatbotsList");
        if (TextUtils.isEmpty(specificChatUrl)) {
            RcsLog.logInfoIfEnabled(TAG, "Specific chat bots url not found");
            return "";
        }
        // A value without a scheme is given https; anything already starting with http is returned
        // unchanged.
        if (!specificChatUrl.startsWith("http")) {
            specificChatUrl = "https://" + specificChatUrl;
        }
        return specificChatUrl;
    }

    /**
     * to get state of each number
     * @param numberList list of number
     * @return map number with state
     */
    public Map getCapabilityMapForNumbers(List<String> numberList) {
        Map<String, Boolean> stateMap = new HashMap<>();
        // An offline service and a null or empty list both return an empty map, so an empty result
        // does not tell these cases apart.
        if (!CommonMethodUtils.checkServiceState(mContext) || numberList == null
                || numberList.isEmpty()) {
            RcsLog.logInfoIfEnabled(TAG, "Service is not on line or parameter is invalid");
            return stateMap;
        }
        int numCount = numberList.size();
        for (int i = 0; i < numCount; i++) {
            String number = numberList.get(i);
            // A number is marked true only when getUserOnlineState returns 0; a duplicate number
            // overwrites its own entry with a fresh lookup.
            boolean state = CommonMethodUtils.getUserOnlineState(number) == 0;
            stateMap.put(number, state);
        }
        return stateMap;
    }

    /**
     * Get the warning filesize
     * @return The allowed size of warning filesize
     */
    public int getWarnFileSize() {
        // Starts from getFtTransferSizeLimit and lets a parsable DM ftWarnSize replace it; unlike
        // getMaxFileSizePermitted, the DM number is returned without the 1024 scaling.
        int iValueConfigByDm = CommonMethodUtils.getFtTransferSizeLimit(
                "Dm_openapi_ftwarnsize");
        String stringValueConfigByDm = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/ftWarnSize");
        iValueConfigByDm = SafeParser.safeParseInt(stringValueConfigByDm, iValueConfigByDm, TAG,
                "getWarFileSizePermitted");
        RcsLog.logInfoFormatIfEnabled(TAG, "RCS<==>RCS getWarFileSizePermited() stringValueConfigByDm = %s, "
                + "intValueConfigByDm = %s", stringValueConfigByDm, iValueConfigByDm);
        return iValueConfigByDm;
    }

    /**
     * Produces the number form used for capability map keys: 0044123 becomes +44123, and
     * replaceFirst hits the leading pair because the check guarantees the string starts with 00.
     * Plus-prefixed and other inputs are returned unchanged.
     */
    private String normalizeMsisdn(String address) {
        // convert 00** to +** but not affect urn:service-identifier:botplatform:test001 or
        // 0001234@cn-service-identifier
        if (address.startsWith("00") && !address.startsWith("000")) {
            return address.replaceFirst("00", "+");
        }
        return address;
    }

    /**
     * insert group left notice messages in SQLite DB
     * @param context Context of Application
     * @param groupName String of the group name
     */
    public void insertGroupLeftNotification(Context context, String groupName) {
        if (context == null || groupName == null){
            return;
        }
        // The group's thread id is looked up by group name in the rcs_groups provider, and only
        // the first matching row is used.
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://rcsim/rcs_groups");
        long threadId = -1L;
        try (Cursor mCursor = contentResolver.query(uri, new String[]{"thread_id"}, WHERE_IDS,
                new String[]{groupName}, null)) {
            if (mCursor != null && mCursor.moveToFirst()) {
                int columnIdx = mCursor.getColumnIndexOrThrow("thread_id");
                threadId = mCursor.getLong(columnIdx);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "Get thread id error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "insertGroupLeftNotificationMessage: error");
        }

        // A missing group, a failed query or a null cursor all leave threadId at -1, so no notice
        // row is written.
        if (threadId < 0L) {
            return;
        }
        long curTime = System.currentTimeMillis();
        Uri grpMsgUri = Uri.parse("content://rcsim/rcs_group_message");
        ContentValues contentValues = new ContentValues();
        // The notice row carries only a type code, the group's thread and the current time; the
        // insert sits outside the try block, so exceptions from it reach the caller.
        contentValues.put("type", 256);
        contentValues.put("thread_id", threadId);
        contentValues.put("date", curTime);
        contentResolver.insert(grpMsgUri, contentValues);
    }

    /**
     * Whether group chat is triggered in DIRECT_FALLBACK mode, that is cfsTrigger is not 1.
     * Returns false when RCS V2 is not supported.
     * @return DIRECT_FALLBACK mode around group chat
     */
    public boolean isDirectTriggerCfs() {
        // Without RCS V2 support the DM node is not read and the answer is false.
        if (!RcsVersionUtils.supportsHnRcsV2()) {
            return false;
        }
        String strCfsTrigger = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chat/"
                + "cfsTrigger");
        if (TextUtils.isEmpty(strCfsTrigger)) {
            RcsLog.logInfoIfEnabled(TAG,
                    "'getCfsTrigger' not found, using default value (0: DIRECT_FALLBACK).");
            return true;
        }
        // Only a parsed value of exactly 1 returns false; 0, 2, negative numbers and unparsable
        // text (default 0) all return true, as does a missing node.
        int cfsTrigger = SafeParser.safeParseInt(strCfsTrigger, 0, TAG, "isDirectTriggerCfs");
        return cfsTrigger != 1;
    }

    /**
     * Check whether the peer number is reachable over RCS
     */
    public boolean isRcsReachable(String phoneNum) {
        if (phoneNum == null) {
            RcsLog.logWarn(TAG, "phoneNum is null");
            return false;
        }
        // With both option query and capability discovery disabled there is nothing to check, so
        // every non-null number counts as reachable.
        if (!RcsCapabilityUtil.isOptionQueryEnabled() && !RcsCapabilityUtil.isCapabilityEnabled()) {
            return true;
        }
        // Botplatform addresses are looked up in SIP URI form; other numbers are normalized and
        // passed through removeGermanZeroPrefix before the contact lookup.
        String contact;
        // Get contact
        if (AddressUtils.isBotplatformUri(phoneNum)) {
            contact = AddressUtils.toSipUri(phoneNum).orElse("");
        } else {
            String anum = PhoneNumberUtils.normalizeNumber(phoneNum);
            contact = CommonMethodUtils.removeGermanZeroPrefix(anum);
        }
        Phone phone = ContactApi.getPhone(contact);
        // Unknown contacts and contacts without the RCS flag are unreachable regardless of
        // store-and-forward support.
        if (phone == null || !phone.isRcsUser()) {
            RcsLog.logDebug(TAG, "can not find phone or phone is not RcsUser!");
            return false;
        }
        // A service status of 0 counts as online, the same test isImAvailable uses.
        if (phone.getServiceStatus() == 0) {
            RcsLog.logDebug(TAG, "phone is online!");
            return true;
        }
        // An offline RCS user is still reachable when file transfer supports store-and-forward.
        boolean isFtAvailable = CommonMethodUtils.isFtSupportStoreAndForward();
        RcsLog.logInfoIfEnabled(TAG, "isFtAvailable result is " + isFtAvailable);
        return isFtAvailable;
    }

    /**
     * check if dest num is rcs user,and queries query/notify back capability,return result
     * @param dstNum number
     * @param isForMegatext for mega text or not
     * @return if RCS IM is available
     */
    public boolean isImAvailable(String dstNum, boolean isForMegatext) {
        if (dstNum == null) {
            RcsLog.logWarn(TAG, "phoneNum is null");
            return false;
        }
        // Same contact normalization as isRcsReachable; the capability freshness check below
        // receives the raw dstNum and normalizes it itself.
        String contact;
        if (AddressUtils.isBotplatformUri(dstNum)) {
            // For botplatform, contact is sip-uri format
            contact = AddressUtils.toSipUri(dstNum).orElse("");
        } else {
            contact = PhoneNumberUtils.normalizeNumber(dstNum);
            contact = CommonMethodUtils.removeGermanZeroPrefix(contact);
        }
        Phone phone = ContactApi.getPhone(contact);
        if (phone == null || !phone.isRcsUser()) {
            RcsLog.logInfoFormatIfEnabled(TAG, "can not find phone or RCS "
                    + "isImAvailableWithTimeOut(), ignoreTimeOut = %s ,"
                    + "dest num is not rcs user return false!", isForMegatext);
            return false;
        }
        // if megatext, send
        boolean isOnline = false;
        // Megatext needs only an online status; a normal message also needs the last capability
        // query of dstNum to be inside the validity window, so a stale or never-queried number
        // falls through to the store-and-forward answer even when the contact shows online.
        if (isForMegatext && phone.getServiceStatus() == 0) {
            isOnline = true;
        } else if (!isForMegatext && checkCapabilityValidity(dstNum)
                && phone.getServiceStatus() == 0) {
            isOnline = true;
        }
        if (isOnline) {
            return true;
        }
        RcsLog.logInfoFormatIfEnabled(TAG, "RCS<==>RCS "
                        + "isImAvailableWithTimeOut(), MessagingApi.isSupOfflineSend():%s "
                        + "ignoreTimeOut = %s",
                AppContext.isMessagingReady(), isForMegatext);
        // Offline or stale peers still count as available when the stack supports
        // store-and-forward messaging; the logged messaging readiness does not affect the result.
        return CommonMethodUtils.isStoreAndForwardSupported();
    }

    /**
     * Whether to switch to MMS mode when FT HTTP fails, that is ftHTTPFallback is not 1.
     * Returns false when RCS V2 is not supported.
     * @return True if need to switch to MMS mode
     */
    public boolean isMmsForFtHttp() {
        // Mirrors isDirectTriggerCfs: without V2 the answer is false, a missing ftHTTPFallback
        // node gives true, and only a parsed 1 gives false.
        if (!RcsVersionUtils.supportsHnRcsV2()) {
            return false;
        }
        String strFthttpFallback = SysApi.getDMConfig("./APPLICATION/MESSAGING/FileTransfer/"
                + "ftHTTPFallback");
        if (TextUtils.isEmpty(strFthttpFallback)) {
            RcsLog.logInfoIfEnabled(TAG, "'getFthttpFallback' not found,"
                    + " using default value (0: SEND_MMS).");
            return true;
        }
        int fthttpFallback = SafeParser.safeParseInt(strFthttpFallback, 0, TAG,
                "isMmsForFtHttp");
        return fthttpFallback != 1;
    }

    /**
     * Check if the number is still in its capability validity period based on the current time, so
     * that no new query is needed
     */
    public boolean isInCapValidityPeriod(String currentNum) {
        // Empty input reports true, which tells the caller to skip the query rather than query a
        // blank number.
        if (currentNum == null || currentNum.isEmpty()) {
            RcsLog.logInfoIfEnabled(TAG, "enter function [isNeedQueryInCapaValitidyPeriod],"
                    + " input parameter is error");
            return true;
        }
        // A non-positive interval is reloaded before use; if the config is still missing it stays
        // -1, and the check below can then never return true.
        if (mInterval <= 0) {
            mInterval = getCapValidityTime();
            RcsLog.logInfoIfEnabled(TAG, "enter function [isNeedQueryInCapaValitidyPeriod], "
                    + "mInterval value is [" + mInterval + "]");
        }
        // Only the 00-to-plus rewrite is applied here, so a new key keeps the input otherwise as
        // given; findCapMapKey also tries the form with or without the local country code.
        String telNum = normalizeMsisdn(currentNum);
        String mapKey = findCapMapKey(telNum);
        if (!TextUtils.isEmpty(mapKey)) {
            // Elapsed time is wall-clock milliseconds since the stored stamp, truncated to whole
            // seconds; a stamp 59,900 ms old counts as 59 s and is inside a 60 s window.
            Long duration = System.currentTimeMillis() - mCapValidityMap.get(mapKey);
            // millisecond to second
            Long havePassTime = duration / 1000;
            RcsLog.logInfoIfEnabled(TAG, "enter function [isNeedQueryInCapaValitidyPeriod],"
                    + " time gone [" + havePassTime + "s]");
            // the difference between current time stamp and last query time stamp is larger
            // than the validity time, need query the contact capability again
            if (havePassTime >= 0 && mInterval > 0 && havePassTime < mInterval) {
                RcsLog.logInfoIfEnabled(TAG, "enter function [isNeedQueryInCapaValitidyPeriod],"
                        + " time not reach [" + mInterval + "], "
                        + "do not send the capability request");
                return true;
            }
            // Outside the window, including a negative elapsed time after a clock change, the
            // stamp is renewed and false is returned, so an immediate second call for the same
            // number returns true.
            mCapValidityMap.put(mapKey, System.currentTimeMillis());
            return false;
        }
        // A number with no matching key is recorded under its normalized form, making this first
        // call false and the next call inside the window true.
        mCapValidityMap.put(telNum, System.currentTimeMillis());
        return false;
    }

    /**
     * check if RCS is provisioned
     * @return if RCS provisioned
     */
    public boolean isRcsProvisioned() {
        RcsLog.logDebug(TAG, "isRcsProvisioned");
        // A positive integer in the DM version node means provisioned; empty, zero, negative or
        // unparsable values all give false.
        String version = SysApi.getDMConfig("./HonorExt/VERS/version");
        boolean isRcsProvisioned = false;
        if (TextUtils.isEmpty(version)) {
            RcsLog.logWarn(TAG, "isRcsProvisioned version is empty.");
            return isRcsProvisioned;
        }
        try {
            isRcsProvisioned = SafeParser.parseIntOrThrow(version) > 0;
        } catch (IllegalArgumentException e) {
            RcsLog.logWarn(TAG, "isRcsProvisioned has exception ");
            return isRcsProvisioned;
        }
        return isRcsProvisioned;
    }

    /**
     * To get whether seamless switch is enabled
     * @return if seamless switch is disabled
     */
    public boolean isSeamlessExtraSwitchDisabled() {
        // Only a parsed 1 in msgTDSwitch enables the switch; a missing node, 0, other numbers or
        // unparsable text all report it as disabled.
        String strMsgTechDispSwitch = SysApi.getDMConfig("./APPLICATION/UP/UX/"
                + "msgTDSwitch");
        if (TextUtils.isEmpty(strMsgTechDispSwitch)) {
            RcsLog.logInfoIfEnabled(TAG, "'msgTechDispSwitch' not found,"
                    + " using default value (0: OFF).");
            return true;
        }
        int msgTechDispSwitch = SafeParser.safeParseInt(strMsgTechDispSwitch, 0, TAG,
                "isSeamlessExtraSwitch");
        return msgTechDispSwitch != 1;
    }

    /**
     * To get whether seamless switch is enabled
     * @return if seamless switch is disabled
     */
    public boolean isSeamlessSwitchDisabled() {
        // Same rule for messagingUX: anything but a parsed 1, including a missing node, counts as
        // disabled.
        String strMessagingUx = SysApi.getDMConfig("./APPLICATION/UP/UX/messagingUX");
        if (TextUtils.isEmpty(strMessagingUx)) {
            RcsLog.logInfoIfEnabled(TAG, "'messagingUx' not found, using default value "
                    + "(0: SEAMLESS_MESSAGING).");
            return true;
        }
        int messagingUx = SafeParser.safeParseInt(strMessagingUx, 0, TAG, "isSeamlessSwith");
        return messagingUx != 1;
    }

    /**
     * Request to sync group list for first login
     */
    public void reGetGroupListForFstLogin() {
        final String LOG_TAG = "reGetGroupListForFstLogin";
        // A non-zero auto-config step marks the request as a retry; step 0 sends retryFlag 0.
        int configStep = RcsAutoConfig.getConfigStep();
        int retryFlag = 0;
        if (configStep != 0) {
            retryFlag = 1;
        }
        // The completion flag, state code and failure counter are reset before the fetch is
        // issued.
        RcsAutoConfig.recordRcsInfo("groupListSyncCompleted", false);
        RcsAutoConfig.setStateCode(0);
        RcsAutoConfig.setGroupSyncFailedCount(0);
        RcsLog.logInfoIfEnabled(TAG, LOG_TAG + ": retry = " + retryFlag);

        // The fetch parameters travel as intent extras: the retry flag and a fixed persubConfNum
        // of 20.
        Intent intent = new Intent();
        intent.putExtra("retryFlag", retryFlag);
        intent.putExtra("persubConfNum", 20);
        GroupConversation.fetchGroupListForFirstLogin(intent);
    }

    /**
     * Registers a receiver for the HTTP-auth result broadcast and then starts the request, with
     * requestCode serving as the id that ties a broadcast to this call; registering first puts the
     * receiver in place before any result can be sent.
     */
    private void requestGbaAuthResult(long requestCode, String number, String apnName,
            String fqdn, AuthResultCallback callback) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    return;
                }
                try {
                    RcsLog.logInfoIfEnabled(TAG,"Receive: " + intent.getAction()
                            + ", requestCode[" + requestCode + "]");
                    // A broadcast without request_id reads as 0, which does not match a
                    // millisecond-timestamp request code, so results for other requests are only
                    // logged.
                    long temRequestCode = SafeInterfaceUtils.getIntentLong(intent,
                            "request_id", 0L);
                    if (temRequestCode == requestCode) {
                        // The receiver removes itself only after its matching result, so later
                        // broadcasts no longer reach it; a missing http_auth_result extra is
                        // delivered as an empty string.
                        LocalBroadcastManager.getInstance(mContext)
                                .unregisterReceiver(this);
                        String result = SafeInterfaceUtils.
                                getIntentStringOr(intent, "http_auth_result", "");
                        callback.onResult(requestCode, result);
                    } else {
                        RcsLog.logInfoIfEnabled(TAG,
                                "requestGbaAuthResult BroadcastReceiver requestCode not match");
                    }
                } catch (StackOverflowError e) {
                    RcsLog.logWarn(TAG, "requestGbaAuthResult: onReceive StackOverflowError.");
                } catch (ClassCastException e) {
                    RcsLog.logWarn(TAG, "requestGbaAuthResult: onReceive ClassCastException.");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(
                "com.hihonor.rcs.httpauth.EVENT_HTTP_AUTHENTICATE_RESULT");
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(broadcastReceiver, intentFilter);
        RcsLog.logInfoIfEnabled(TAG, "getHttpAuthResult start");
        // The request is issued on the pool thread, and run returns right after; the result
        // arrives later through the receiver.
        HttpAuthManager.getInstance().getHttpAuthResult(requestCode, number, apnName,
                fqdn);
        RcsLog.logInfoIfEnabled(TAG, "getHttpAuthResult end");
    }

    /**
     * Get gba authResult
     * @param number The number
     * @param apnName The nameName
     * @param fqdn The fqdn url
     * @return The auth result
     */
    public String getGbaAuthResult(String number, String apnName, String fqdn) {
        RcsLog.logInfoIfEnabled(TAG, "Get gba authResult enter.");
        // A single-count latch links this caller to the callback, which counts it down after each
        // delivered result.
        CountDownLatch latch = new CountDownLatch(1);
        GetGbaAuthResultTask task = new GetGbaAuthResultTask(latch, number, apnName, fqdn);
        try {
            EXECUTOR.execute(task);
            // The wait is capped at 10 seconds; a timeout or interruption returns an empty string
            // without reading the task's result.
            if (!latch.await(10000, TimeUnit.MILLISECONDS)) {
                RcsLog.logError(TAG, "Get gba auth result timeout.");
                return "";
            }
        } catch (InterruptedException e) {
            RcsLog.logError(TAG, "Get gba auth result failed.");
            return "";
        }
        // The countDown in the callback happens-before the successful await, so the value the
        // callback wrote is visible here.
        return task.mResult;
    }

    /**
     * Retry for ft
     * @param requestId of ft
     * @param groupId of retry ft
     * @return request result for ft
     */
    public int retryFileTransfer(long requestId, String groupId) {
        // Returns 1 for an offline service, an empty group id, an unknown group, a request id with
        // no SDK message id, or a message that is not a TextMessage; 0 only when a text message
        // was found and given the context.
        if (!CommonMethodUtils.checkServiceState(mContext) || TextUtils.isEmpty(groupId)) {
            return 1;
        }
        // is mass
        if (!groupId.startsWith("Mass_")) {
            // is group
            GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
            // Ids starting with Mass_ skip this lookup; any other id must name an existing group
            // conversation.
            if (groupConversation == null) {
                return 1;
            }
        }
        // The app-side request id is translated to an SDK message id, and 0 means no mapping
        // exists.
        long sdkId = GroupOperateCodes.toSdkMsgId(requestId, 2,
                mContext);
        if (sdkId == 0) {
            return 1;
        }
        Message2 message = AppContext.getMessageByMsgId2(sdkId, 2, 1);
        if (message instanceof TextMessage) {
            TextMessage textMsg = (TextMessage)message;
            textMsg.attachContext(mContext);
        } else {
            return 1;
        }
        return 0;
    }

    /**
     * To reset MCapabilityMap
     */
    public void resetCapabilityMap() {
        // An already-empty map returns without logging; otherwise every stamp is dropped, so the
        // next capability checks treat each number as never queried.
        if (mCapValidityMap == null || mCapValidityMap.isEmpty()) {
            return;
        }
        mCapValidityMap.clear();
        RcsLog.logInfoIfEnabled(TAG, "enter function [resetCapValidityMap], clear the mCapabilityMap");
    }

    /**
     * to save nickname
     * @param strPartyName The nickName string
     * @return error code
     */
    public int saveNickname(String strPartyName) {
        // Starts at 1 so every early return reports failure; once LoginApi.setConfig runs, its
        // result is what gets returned.
        int errorCode = 1;
        String msisdn = "";
        if (!TextUtils.isEmpty(strPartyName)) {
            msisdn = LoginApi.getMsisdnFromDm();
            if (mContext == null || TextUtils.isEmpty(msisdn)) {
                return errorCode;
            }
            try {
                // The key is the SHA-256 hex of the own number's UTF-8 bytes, matching the first
                // key getNickname tries.
                msisdn = HashUtils.sha256Hex(msisdn.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                RcsLog.logError(TAG, "saveNickname UnsupportedEncodingException");
            }
            if (TextUtils.isEmpty(msisdn)) {
                return errorCode;
            }
            // A non-empty name is pushed to LoginApi config item 14 and then cached locally under
            // the hashed number.
            errorCode = LoginApi.setConfig(
                    14, Integer.MAX_VALUE, strPartyName);
            SharedPreferences.Editor mEditor = mContext.getSharedPreferences("sp_nickname",
                    Context.MODE_PRIVATE).edit();
            mEditor.putString(msisdn, strPartyName);
            // commit writes synchronously, so the preference change is stored before this method
            // returns.
            mEditor.commit();
        } else {
            // An empty name clears the nickname: config item 14 is set to the own number itself
            // and the cached entry is removed.
            msisdn = LoginApi.getMsisdnFromDm();
            if (TextUtils.isEmpty(msisdn) || mContext == null) {
                return errorCode;
            }
            errorCode = LoginApi.setConfig(14,
                    Integer.MAX_VALUE, msisdn);
            try {
                msisdn = HashUtils.sha256Hex(msisdn.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                RcsLog.logError(TAG, "saveNickname UnsupportedEncodingException");
            }
            if (TextUtils.isEmpty(msisdn)) {
                return errorCode;
            }
            SharedPreferences.Editor mEditor = mContext.getSharedPreferences("sp_nickname",
                    Context.MODE_PRIVATE).edit();
            mEditor.remove(msisdn);
            mEditor.commit();
        }
        return errorCode;
    }

    /**
     * sendGroupText
     * @param groupId The group id
     * @param text the message content
     */
    public void sendGroupText(String groupId, String text) {
        // Null or empty text and unknown group ids are silently ignored.
        if (text == null || text.isEmpty()) {
            return;
        }
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
        if (groupConversation != null) {
            RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK groupConversation.sendText()");
            Message2 message = groupConversation.sendText(text);
            if (message == null) {
                RcsLog.logWarn(TAG, "sendText return null");
                return;
            }
            // Once the SDK returns the message, its key id is passed on for database sync, tagged
            // as a group message with the group id.
            Bundle paraBundle = new Bundle();
            paraBundle.putBoolean("rcs_group_message_operate_code", true);
            paraBundle.putString("rcsGroupId", groupId);
            RcsService.prepareSyncRcsDatabase(
                    105, 1, message.getKeyId(), paraBundle);
        }
    }

    /**
     * sendGroupText
     * @param groupId  The group id
     * @param text  The message content
     * @param oldRequestId  The request id of the message
     * @param numberList The number list to be sent
     */
    public void sendGroupTextWithLocalId(String groupId, String text, long oldRequestId,
            List<String> numberList) {
        // A null text or empty group id is logged; an empty text or unknown group is dropped
        // without logging.
        if (TextUtils.isEmpty(groupId) || text == null) {
            RcsLog.logError(TAG, "sendGroupMessageWithLocalId: groupId can not be empty.");
            return;
        }
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
        if (groupConversation != null && text.length() > 0) {
            Intent intent = new Intent();
            // Mentioned numbers are copied into a String array and attached as the mention_list
            // extra; with no list the extra is absent.
            if (numberList != null && numberList.size() > 0) {
                int size = numberList.size();
                RcsLog.logInfoIfEnabled(TAG, "sendGroupTextMessage:  members.size =" + size);
                String[] recipientsAt = new String[size];
                for (int i = 0; i < size; i++) {
                    recipientsAt[i] = numberList.get(i);
                }
                intent.putExtra("mention_list", recipientsAt);
            }
            RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK GroupConversation.sendText() WithLocalIdAt ");
            Message2 message = groupConversation.sendMessage(text, intent);
            if (message == null) {
                RcsLog.logWarn(TAG, "sendText return null");
                return;
            }
            Bundle paraBundle = new Bundle();
            paraBundle.putBoolean("rcs_group_message_operate_code", true);
            paraBundle.putString("rcsGroupId", groupId);
            paraBundle.putLong("local_msg_id", oldRequestId);
            // The local message id is always in the bundle; a non-positive oldRequestId passes 1
            // as the second sync argument, as sendGroupText does, and a positive one passes 2.
            if (oldRequestId <= 0) {
                RcsService.prepareSyncRcsDatabase(105,
                        1, message.getKeyId(), paraBundle);
            } else {
                RcsService.prepareSyncRcsDatabase(105,
                        2, message.getKeyId(), paraBundle);
            }
        }
    }

    /**
     * Call the session interface to receive the session request
     * @param strRemote the remote number
     */
    public void acceptImSession(String strRemote) {
        // Nothing happens when the service is offline, the address is empty, normalization leaves
        // nothing, or no chat session exists for the contact.
        if (!CommonMethodUtils.checkServiceState(mContext)) {
            RcsLog.logInfoIfEnabled(TAG, "acceptImSession Service is not on line");
            return;
        }
        // Para check
        if (TextUtils.isEmpty(strRemote)) {
            return;
        }
        String contact;
        // Get contact
        if (AddressUtils.isBotplatformUri(strRemote)) {
            contact = AddressUtils.toSipUri(strRemote).orElse("");
        } else {
            // Phone numbers lose letters first, then are normalized and passed through
            // removeGermanZeroPrefix, the same chain createGroupByNumList and buildLocationBundle
            // use.
            String anum = CommonMethodUtils.stripLetters(strRemote);
            anum = PhoneNumberUtils.normalizeNumber(anum);
            contact = CommonMethodUtils.removeGermanZeroPrefix(anum);
        }

        if (TextUtils.isEmpty(contact)) {
            RcsLog.logInfoIfEnabled(TAG, "acceptImSession parameter invalid");
            return;
        }
        ChatSession chatSession = ChatSession.findByNumber(contact);
        if (chatSession != null) {
            chatSession.accept();
        }
    }

    /**
     * To update and put the latest capability stamp to mCapabilityMap
     * @param currentNum current phone number
     */
    public void updateCapValidityTime(String currentNum) {
        // Unlike isInCapValidityPeriod this stamps unconditionally: an existing matching key keeps
        // its form and gets the current time, otherwise the normalized number becomes a new key.
        if (currentNum == null || currentNum.isEmpty()) {
            RcsLog.logInfoIfEnabled(TAG, "enter function [updateCapaValidityTimeMap],"
                    + " input parameter is error");
            return;
        }
        String telNum = normalizeMsisdn(currentNum);
        String mapKey = findCapMapKey(telNum);
        if (!TextUtils.isEmpty(mapKey)) {
            mCapValidityMap.put(mapKey, System.currentTimeMillis());
            return;
        }
        mCapValidityMap.put(telNum, System.currentTimeMillis());
    }

    /**
     * To update the subject of a specified group
     * @param groupId The group id
     * @param topic Group subject
     */
    public void updateGroupTopic(String groupId, String topic) {
        GroupConversation groupConversation = GroupConversation.getByGroupId(groupId);
        if (groupConversation != null) {
            RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK GroupConversation.updateTopic()");
            groupConversation.updateTopic(topic);
            RcsService.prepareSyncRcsGroupTopic(groupId, topic);
        }
    }

    /**
     * Returns the key already in the map for this number, or an empty string; an exact match wins,
     * otherwise only the one alternative form with or without the local country code is tried.
     */
    private String findCapMapKey(String number) {
        if (mCapValidityMap.isEmpty()) {
            return "";
        }
        if (mCapValidityMap.containsKey(number)) {
            return number;
        }
        // +86 is used only when there is no context; with a context the code comes from
        // CountryCodeUtil2.
        String countryCode = "+86";
        if (mContext != null) {
            countryCode = CountryCodeUtil2.getCountryCode(mContext);
        }
        RcsLog.logInfoIfEnabled(TAG, "enter function [checkIfContainedInMap]");
        String curNum = number;
        // The "+" branch cuts off the local country code only when the number starts with it.
        if (number.startsWith("+")) {
            // With code +86, +86123456 is looked up as 123456, while +44123456 cannot match beyond
            // the exact lookup and returns empty.
            if (!number.startsWith(countryCode)) {
                return "";
            }
            curNum = number.substring(countryCode.length());
        } else if (number.startsWith("s") || number.startsWith("S") || number.startsWith("t")
                || number.startsWith("T")) {
            // Inputs beginning with s, S, t or T are not treated as numbers, so they match only
            // through the exact lookup above.
            RcsLog.logInfoIfEnabled(TAG, "enter function [checkIfContainedInMap],"
                    + " number format is error");
            return "";
        } else {
            // A bare national number is looked up with the code prepended, so 123456 finds a stamp
            // stored as +86123456.
            curNum = countryCode + number;
        }
        if (!mCapValidityMap.containsKey(curNum)) {
            curNum = "";
        }
        return curNum;
    }

    /**
     * Check if the capability is in the validity period based on the current time
     * @param number The dest number
     * @return true or false
     */
    private boolean checkCapabilityValidity(String number) {
        // Null or empty numbers never count as inside the validity period.
        if (number == null || number.isEmpty() || mCapValidityMap == null) {
            RcsLog.logInfoIfEnabled(TAG, "enter function [checkValidityOfCapability],"
                    + " input parameter error");
            return false;
        }
        String contact;
        // Get contact
        if (AddressUtils.isBotplatformUri(number)) {
            contact = AddressUtils.toSipUri(number).orElse("");
        } else {
            String anum = PhoneNumberUtils.normalizeNumber(number);
            anum = CommonMethodUtils.removeGermanZeroPrefix(anum);
            // Here the number passes normalizeNumber and removeGermanZeroPrefix before
            // normalizeMsisdn, so its key can differ from the one stored for the raw input;
            // findCapMapKey bridges only the country-code difference.
            contact = normalizeMsisdn(anum);
        }
        if (TextUtils.isEmpty(contact)) {
            RcsLog.logInfoIfEnabled(TAG,"enter function [checkValidityOfCapability], "
                    + "input number is invalid");
            return false;
        }
        // A number never stamped counts as outside the validity period, so isImAvailable falls
        // back to store-and-forward for it.
        String mapKey = findCapMapKey(contact);
        if (TextUtils.isEmpty(mapKey)) {
            RcsLog.logInfoIfEnabled(TAG, "enter function [checkValidityOfCapability],"
                    + " input number is not query capability before");
            return false;
        }
        // Reloaded as in isInCapValidityPeriod; a still-negative interval makes every elapsed time
        // exceed it.
        if (mInterval <= 0) {
            mInterval = getCapValidityTime();
        }
        Long nowTime = System.currentTimeMillis();
        // Elapsed seconds are truncated and the window is inclusive here: with a 60 s interval,
        // exactly 60 s still counts as valid, while isInCapValidityPeriod already rejects it.
        Long duration = nowTime - mCapValidityMap.get(mapKey);
        Long havePassTime = duration / 1000;
        RcsLog.logInfoIfEnabled(TAG, "enter function [checkValidityOfCapability], "
                + "time gone [" + havePassTime + "s]");
        // Need query the contact capability again
        // When the difference between current time stamp and last query time stamp is larger
        // than the validity time
        if (havePassTime < 0) {
            // A stamp in the future, for example after the clock was set back, counts as expired.
            return false;
        }
        if (havePassTime > mInterval) {
            return false;
        }
        RcsLog.logInfoIfEnabled(TAG, "enter function [checkValidityOfCapability], "
                + "time not reach [" + mInterval + "], the capability"
                + " is not out of data");
        return true;
    }

    /**
     * create a group chat
     * @param groupSubject The group name
     * @param peerInfos the memberlist info
     * @param context the context
     * @return group id
     */
    public String createGroup(String groupSubject, List<PeerInformation> peerInfos,
            Context context) {
        // A subject, a non-empty member list and a context are required; otherwise no group is
        // created and an empty id is returned.
        if (TextUtils.isEmpty(groupSubject) || peerInfos == null || peerInfos.isEmpty()
                || context == null) {
            return "";
        }
        // if the member list contains the login number, remove it
        int size = peerInfos.size();
        // Removes at most the first entry matching the own number, directly from the caller's
        // list, so the caller sees the shortened list afterwards.
        for (int i = 0; i < size; i++) {
            if (peerInfos.get(i) != null
                    && CommonMethodUtils.isSameNumber(peerInfos.get(i).getNumber(), getSelfMsisdn())) {
                peerInfos.remove(i);
                break;
            }
        }
        // The invitation text is built from the PeerInformation list before conversion, so it
        // keeps the numbers as given, while the SDK receives the normalized PeerInfo list.
        StringBuffer memberNames = getCreatedGroupMsgBuffer(peerInfos, context);
        List<PeerInfo> ps = toPeerInfos(peerInfos);
        RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK GroupConversation.createGroup()");
        final String groupId = GroupConversation.createGroup(groupSubject, ps);

        // The owner-side group record is synced with the member text and code 3004 under whatever
        // id createGroup returned.
        RcsService.prepareSyncRcsGroupsWhenOwnerCreate(groupId, memberNames.toString(),
                3004);
        return groupId;
    }

    /**
     * @param groupSubject The group name
     * @param contacts The members list
     * @return group id
     */
    public String createGroupByNumList(String groupSubject, List<String> contacts) {
        // A null or empty list returns an empty id without calling the SDK.
        if (contacts  == null) {
            return "";
        }
        if (contacts.size() <= 0) {
            return "";
        }
        List<String> numbers = new ArrayList<>();
        // Empty entries are skipped; each remaining one loses letters, is normalized and passes
        // through removeGermanZeroPrefix before the SDK builds the group.
        for (String number : contacts) {
            if (!TextUtils.isEmpty(number)) {
                String anum = CommonMethodUtils.stripLetters(number);
                anum = PhoneNumberUtils.normalizeNumber(anum);
                anum = CommonMethodUtils.removeGermanZeroPrefix(anum);
                numbers.add(anum);
            }
        }
        RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK GroupConversation.createGroupByNumList()");
        return GroupConversation.createGroupByNumbers(groupSubject, numbers);
    }

    /**
     * create a mass chat group
     * @param numberList list of number
     * @return array, index 0 for mass thread id, 1 for mass id
     */
    public String[] createMassByMemberList2(List<String> numberList) {
        // Index 0 holds the thread id as a string and index 1 the mass id; for null or empty input
        // both slots stay null.
        String[] result = new String[2];
        if (numberList == null || numberList.isEmpty()) {
            return result;
        }
        // Member numbers are normalized by CommonMethodUtils before the mass id is derived from
        // them, and the thread is then found with the mass id as group name.
        List<String> nOt139Mail = CommonMethodUtils.normalizeMemberList(numberList);
        String massId = MassConversation.createMassIdByMembers(nOt139Mail);
        long massThreadId = GroupMessageDao.getThreadIdByGroupName(null, massId);
        RcsLog.logInfoIfEnabled(TAG, "SDK --> RCS createMassByMemberList() massId is " + massId
                + ", threadId is " + massThreadId);
        result[0] = String.valueOf(massThreadId);
        result[1] = massId;
        return result;
    }

    /**
     * combine video capabilities
     * @param isVSupport is support video call
     * @param capabilities the capabilities
     * @param context the context
     * @return Capability
     */
    public Capability combineVideoCapability(boolean isVSupport, Capability capabilities,
            Context context) {
        // Only a non-null context with video support can yield a combined capability, and with the
        // UCE switch off that path returns the input unchanged; every other case replaces the
        // input with a new empty Capability.
        Capability cap = capabilities;
        if (context != null && isVSupport) {
            if (!LoginApi.getIsUceSwitchOff()) {
                cap = CapabilityApi.getInstance(context)
                        .combineMyVideoCapability(capabilities);
            }
        } else {
            cap = new Capability();
        }
        return cap;
    }

    /**
     * get contact capabilities for Phone number
     * @param peerNum the number
     * @param context the context
     * @return Capabilities
     */
    public Capabilities getContactCapabilities2(String peerNum, Context context) {
        // Early exits return a fresh empty Capabilities object rather than null.
        Capabilities capabilities = new Capabilities();
        if (context == null || !CommonMethodUtils.checkServiceState(context)) {
            RcsLog.logInfoIfEnabled(TAG, "Service is not on line");
            return capabilities;
        }
        // With option query or capability discovery enabled, the peer's capabilities come from the
        // contact store; with both disabled, the local capabilities are returned instead, or an
        // empty object when those are null.
        if (RcsCapabilityUtil.isOptionQueryEnabled() || RcsCapabilityUtil.isCapabilityEnabled()) {
            String contact = null;
            // Get contact
            boolean botFlag = AddressUtils.isBotplatformUri(peerNum);
            if (botFlag) {
                contact = AddressUtils.toSipUri(peerNum).orElse("");
            } else {
                String anum = PhoneNumberUtils.normalizeNumber(peerNum);
                contact = CommonMethodUtils.removeGermanZeroPrefix(anum);
            }
            // Under capability discovery, phone numbers also pass through
            // AddressUtils.normalizePhoneNumber and SysApi.PhoneUtils.adjustNumber; a number that
            // cannot be normalized ends with empty capabilities.
            if (RcsCapabilityUtil.isCapabilityEnabled() && !botFlag) {
                String normalizePhoneNumber = AddressUtils.normalizePhoneNumber(contact)
                        .orElse("");
                if (TextUtils.isEmpty(normalizePhoneNumber)) {
                    RcsLog.logInfoIfEnabled(TAG, "RCS<==>RCS getContactCapabilities(), contact is invalid.");
                    return capabilities;
                }
                contact = SysApi.PhoneUtils.adjustNumber(normalizePhoneNumber);
            }
            Phone sdkPhone = ContactApi.getPhone(contact);
            Capability sdkCapabilities = null;
            if (sdkPhone != null) {
                sdkCapabilities = sdkPhone.getCapability();
            } else {
                RcsLog.logInfoIfEnabled(TAG, "getContactCapabilities sdkCapabilities is null ");
            }
            boolean isRcsUser = false;
            if (sdkPhone != null) {
                isRcsUser = sdkPhone.isRcsUser();
            } else {
                RcsLog.logInfoIfEnabled(TAG, "getContactCapabilities phone is null ");
            }
            // A missing contact, a missing capability or a non-RCS contact yields empty
            // capabilities rather than partial ones.
            if (sdkCapabilities == null || !isRcsUser) {
                RcsLog.logInfoIfEnabled(TAG, "getContactCapabilities isRcsUser " + isRcsUser);
                return capabilities;
            }
            capabilities = CommonMethodUtils.buildCapabilities(sdkCapabilities, sdkPhone);
        } else {
            capabilities = RcsCapabilityUtil.getLocalCapabilities();
            if (capabilities == null) {
                capabilities = new Capabilities();
            }
        }
        return capabilities;
    }

    /**
     * Worked example outside the China profile: a DM MaxSize of 8192 becomes 7680 after the
     * reserve, and with base64 on that becomes 5760. A missing, zero or unparsable value keeps the
     * profile default, and values of 512 or less are used without the reserve.
     */
    private final String getChatMaxSize() {
        // 8K for the China profile, 7.5K otherwise
        int maxSize;
        if (!CommonUtils.isChinaProfile()) {
            maxSize = 7680;
        } else {
            maxSize = 8192;
        }
        String strMaxSize = SysApi.getDMConfig(
                "./APPLICATION/MESSAGING/Chat/MaxSize");
        if (!TextUtils.isEmpty(strMaxSize)) {
            int configSize = SafeParser.safeParseInt(strMaxSize, 0, TAG,
                    "getChatMaxSizeForUpVersion");
            // keep 512 bytes in reserve outside the China profile
            if (configSize > 512 && !CommonUtils.isChinaProfile()) {
                configSize -= 512;
            }
            // a configured size of 0 keeps the default
            if (configSize != 0) {
                maxSize = configSize;
            }
        }

        if (ConfigReader.getInt("CONFIG_MAJOR_IM_USE_BASE64", 0) == 1) {
            // BASE64 takes 4/3 of the raw size, keep the raw size a multiple of 3
            int rawSize = maxSize * 3 / 4;
            // For example 1010 gives 757, which is rounded down to 756.
            maxSize = rawSize - rawSize % 3;
        }

        return String.valueOf(maxSize);
    }

    /**
     * Get chat bot directory url
     * @return chat bot directory url
     */
    public String getChatbotDirectoryUrl() {
        // Same ChatbotMsgTech gate as getSpecificChatbotsUrl; the ChatbotDirectory node is read
        // only once the gate passes.
        String msgTechStr = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "ChatbotMsgTech");
        int msgTech = 0;
        if (!TextUtils.isEmpty(msgTechStr)) {
            msgTech = SafeParser.safeParseInt(msgTechStr, 0, TAG,
                    "getChatbotDirectoryUrl: ");
        }
        if (msgTech <= 0) {
            RcsLog.logInfoIfEnabled(TAG, "getChatbotDirectoryUrl, msgTech: " + msgTech);
            return "";
        }
        String directoryUrl = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "ChatbotDirectory");
        if (TextUtils.isEmpty(directoryUrl)) {
            RcsLog.logInfoIfEnabled(TAG, "Chat bot directory url not found.");
            return "";
        }
        if (!directoryUrl.startsWith("http")) {
            directoryUrl = "https://" + directoryUrl;
        }
        return directoryUrl;
    }

    /**
     * Get chatbot information url
     * @return chat bot information url
     */
    public String getChatbotInfoUrl() {
        // Same ChatbotMsgTech gate again; the BotinfoFQDNRoot node is read only after it passes.
        String chatbotTech = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "ChatbotMsgTech");
        int msgTech = 0;
        if (!TextUtils.isEmpty(chatbotTech)) {
            msgTech = SafeParser.safeParseInt(chatbotTech, 0, TAG,
                    "getChatbotInfoUrl: ");
        }
        if (msgTech <= 0) {
            RcsLog.logInfoIfEnabled(TAG, "getChatbotInfoUrl, msgTech: " + msgTech);
            return "";
        }
        String botInfoUrl = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "BotinfoFQDNRoot");
        if (TextUtils.isEmpty(botInfoUrl)) {
            RcsLog.logInfoIfEnabled(TAG, "Chat bot info url not found");
            return "";
        }
        if (!botInfoUrl.startsWith("http")) {
            botInfoUrl = "https://" + botInfoUrl;
        }
        // A host without a scheme ends up with both the https scheme and the /bot suffix; a value
        // already ending in /bot is not extended again.
        if (!botInfoUrl.endsWith("/bot")) {
            botInfoUrl = botInfoUrl + "/bot";
        }
        return botInfoUrl;
    }

    /**
     * get created group message buffer
     * @param peerInfos peer info list
     * @param context application context
     * @return buffer string
     */
    public StringBuffer getCreatedGroupMsgBuffer(List<PeerInformation> peerInfos, Context context) {
        StringBuffer memberNames = new StringBuffer();
        // Null input, a null context or more than 2000 members return an empty buffer.
        if (peerInfos == null || context == null) {
            return memberNames;
        }
        int memberSize = peerInfos.size();
        final int maxMemberSize = 2000;
        if (memberSize > maxMemberSize) {
            RcsLog.logError(TAG, "getCreatedGroupMsgBuffer: memberSize more than "
                    + maxMemberSize);
            return memberNames;
        }
        // Outside the China profile, names are joined with the localized separator from resources;
        // the China profile joins numbers with plain commas and appends an invitation sentence.
        if (!CommonUtils.isChinaProfile()) {
            for (int index = 0; index < memberSize; index++) {
                if (index == memberSize - 1) {
                    memberNames.append(peerInfos.get(index).getName());
                } else {
                    memberNames.append(peerInfos.get(index).getName());
                    memberNames.append(context.getResources().getString(R.string.comma_between_numbers));
                }
                // stop with an ellipsis after the eleventh name
                final int maxAddresses = 10;
                // The check runs after index 10 has been appended, so at most eleven names appear:
                // with 15 members the text ends with the eleventh name, a separator and ..., with
                // exactly 11 members the last name is followed directly by ....
                if (index >= maxAddresses) {
                    memberNames.append("...");
                    break;
                }
            }
        } else {
            // Numbers A and B give "A,B is invited to this group chat"; an empty list gives an
            // empty buffer.
            for (int index = 0; index < memberSize; index++) {
                if (index == memberSize - 1) {
                    memberNames.append(peerInfos.get(index).getNumber());
                    memberNames.append(" is invited to this group chat");
                } else {
                    memberNames.append(peerInfos.get(index).getNumber());
                    memberNames.append(",");
                }
            }
        }
        return memberNames;
    }

    /**
     * get self msisdn
     * @return msisdn string
     */
    public String getSelfMsisdn() {
        // A null DM value becomes an empty string, so callers such as createGroup can compare it
        // without a null check.
        String myMsisdn = LoginApi.getMsisdnFromDm();
        if (myMsisdn == null) {
            myMsisdn = "";
        }
        return myMsisdn;
    }

    /**
     * Get the MAX config size
     * @param configNum The configuration item
     * @return The ma size
     */
    public String getMaxSizeConfig(int configNum) {
        // Item 1 reads the one-to-one node and item 2 the group node; with RCS V2 both share
        // getChatMaxSize, and any other item returns an empty string.
        switch (configNum) {
            case 1:
                if (RcsVersionUtils.supportsHnRcsV2()) {
                    return getChatMaxSize();
                } else {
                    return SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/maxSize1to1Im");
                }
            case 2:
                if (RcsVersionUtils.supportsHnRcsV2()) {
                    return getChatMaxSize();
                } else {
                    return SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/maxSizeGroupIm");
                }
            default:
                RcsLog.logInfoIfEnabled(TAG, "invalid configNum: " + configNum);
                return "";
        }
    }

    /**
     * Get the max number of one-to-many file transfer recipients
     * @return The max one to many recipients
     */
    public int getFtMaxOneToManyRecipients() {
        String stringFtMaxOneToManyRecipients = SysApi.getDMConfig("./IM/RCS/FT-MAX-1-TO-MANY"
                + "-RECIPIENTS");
        RcsLog.logInfoIfEnabled(TAG, "stringFtMaxOneToManyRecipients is :" + stringFtMaxOneToManyRecipients);
        // Defaults to 1000 when the DM node is missing or unparsable, like
        // getMaxOneToManyRecipients.
        return SafeParser.safeParseInt(stringFtMaxOneToManyRecipients, 1000, TAG,
                "getFtMaxOneToManyRecipients");
    }

    /**
     * get self msisdn without the country code
     * @return number string
     */
    public String getSelfNumberWithoutCountryCode() {
        String mobileNum = getSelfMsisdn();
        String codeString = "";
        if (mContext != null) {
            codeString = CountryCodeUtil2.getCountryCode(mContext);
        }
        // Falls back to +86 when there is no context or the lookup returns an empty code.
        if (TextUtils.isEmpty(codeString)) {
            codeString = "+86";
        }
        String withoutCountry = mobileNum;
        // Only numbers with a leading plus are cut, by the length of the code rather than by
        // matching it, so +86123456 with code +86 gives 123456; numbers without a plus are
        // returned whole.
        if (!TextUtils.isEmpty(mobileNum) && mobileNum.startsWith("+")) {
            withoutCountry = mobileNum.substring(codeString.length());
        }
        return withoutCountry;
    }

    /**
     * This method set whole location bundle for message ft.
     * @param sipUri peer address
     * @param latitude lat
     * @param longitude long
     * @param title location string
     * @param subTitle location name
     * @return location bundle
     */
    @NonNull
    public Bundle buildLocationBundle(String sipUri, double latitude,
                                      double longitude, String title,
                                      String subTitle) {
        // Botplatform URIs become SIP URIs; other addresses lose letters, are normalized and pass
        // through removeGermanZeroPrefix.
        String contact;
        if (AddressUtils.isBotplatformUri(sipUri)) {
            contact = AddressUtils.toSipUri(sipUri).orElse("");
        } else {
            String anum = CommonMethodUtils.stripLetters(sipUri);
            anum = PhoneNumberUtils.normalizeNumber(anum);
            contact = CommonMethodUtils.removeGermanZeroPrefix(anum);
        }
        // Title and subtitle are stored as given, so they may be null in the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("address", contact);
        bundle.putDouble("ftlocationlatitude", latitude);
        bundle.putDouble("ftlocationlongitude", longitude);
        bundle.putString("ftlocationtitle", title);
        bundle.putString("ftlocationsubtitle", subTitle);
        return bundle;
    }

    /**
     * Task to get gba auth result
     */
    public class GetGbaAuthResultTask implements Runnable {
        /**
         * Serializes callback runs, so the result write and the latch release happen together for
         * each delivered result.
         */
        private final Object mLock = new Object();

        /**
         * Counted down by the callback after each result; a null latch simply skips the release.
         */
        private CountDownLatch mLatch;

        /**
         * Written under mLock by the callback and read by getGbaAuthResult after the latch opens.
         */
        private String mResult;

        private String number;

        private String apnName;

        private String fqdn;

        public GetGbaAuthResultTask(CountDownLatch latch, String number, String apnName,
                String fqdn) {
            mLatch = latch;
            this.number = number;
            this.apnName = apnName;
            this.fqdn = fqdn;
        }

        @Override
        public void run() {
            // The start time in milliseconds doubles as the request id, which the receiver
            // compares with request_id in each broadcast.
            final long startTime = System.currentTimeMillis();
            RcsLog.logInfoIfEnabled(TAG, "GetGbaAuthResultTask executor start");
            AuthResultCallback callback = new AuthResultCallback() {
                @Override
                public void onResult(long requestCode, String result) {
                    synchronized (mLock) {
                        try {
                            // The receiver passes its own requestCode, which is this startTime, so
                            // this comparison holds for every result delivered to this callback.
                            if (startTime == requestCode) {
                                mResult = result;
                            }
                            RcsLog.logInfoIfEnabled(TAG, "Get gba auth finished, result: "
                                    + result);
                        } finally {
                            if (mLatch != null) {
                                mLatch.countDown();
                            }
                        }
                    }
                }
            };
            // run returns as soon as the request is issued; the pool thread does not wait for the
            // result.
            requestGbaAuthResult(startTime, number, apnName, fqdn, callback);
            RcsLog.logInfoIfEnabled(TAG, "GetGbaAuthResultTask executor end");
        }
    }

    /**
     * @param groupId the group id
     * @return the group name
     */
    public String getGroupName(String groupId) {
        // Returns the conversation's topic, or an empty string for an unknown group id.
        GroupConversation conversation = GroupConversation.getByGroupId(groupId);
        if (conversation != null) {
            return conversation.getTopic();
        }
        return "";
    }

    /**
     * @param groupId the group id
     * @return the group member count
     */
    public int getGroupMemberCount(String groupId) {
        // An unknown group id gives 0.
        GroupConversation conversation = GroupConversation.getByGroupId(groupId);
        if (conversation != null) {
            return conversation.getManageType();
        }
        return 0;
    }

    /**
     * @param groupId the group id
     * @return the group owner
     */
    public String getGroupOwner(String groupId) {
        // The owner is reported as the conversation's chairman URI; an unknown id gives an empty
        // string.
        GroupConversation conversation = GroupConversation.getByGroupId(groupId);
        if (conversation != null) {
            return conversation.getChairmanUri();
        }
        return "";
    }

    /**
     * Get chat bot url
     * @return chat bot identity url
     */
    public String getIdentityInEnrichedSearch() {
        // Unlike the other chatbot URLs, this value is not gated on ChatbotMsgTech and gets no
        // https prefix; a missing node becomes an empty string.
        String identityUrl = SysApi.getDMConfig("./APPLICATION/MESSAGING/Chatbot/"
                + "IdentityInEnrichedSearch");
        if (TextUtils.isEmpty(identityUrl)) {
            RcsLog.logInfoIfEnabled(TAG, "Identity in search not found");
            identityUrl = "";
        }
        return identityUrl;
    }
}
