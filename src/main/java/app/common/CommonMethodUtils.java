/*
 * Static helpers for an RCS messaging client. They read file-transfer size limits and
 * store-and-forward switches from device-management (DM) config, and ask the system
 * harassment-interception service over Binder whether a number or an incoming message is blocked.
 * They also cancel, accept or reject file transfers, normalize and compare phone numbers, and turn
 * SDK contact capabilities into Capabilities objects. The class keeps no mutable state; the three
 * Binder lookups share only the service-name constant. isInBlackList builds its request from
 * isFileMessage and getMessageType, and normalizeMemberList runs each entry through stripLetters,
 * PhoneNumberUtils.normalizeNumber and removeGermanZeroPrefix in that order.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.harassmentinterception.service.IHarassmentInterceptionService;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.contact.Phone;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.filetrans.FileTransHandlerHelper;
import app.network.ConfigCache;
import app.network.RcsAutoConfig;
import callback.FileTransferHandler;
import filetype.BlackWhiteList;
import filetype.BlackWhiteList.FileTypeInfo;
import app.im.ChatSession;
import app.im.FileMessage2;
import messaging.GroupConversation;
import app.im.Message2;
import app.im.AppContext;
import app.im.TextMessage;
import rcs.capability.RcsCapabilityUtil;

public class CommonMethodUtils {
    /**
     * Name passed to ServiceManagerEx.getService to reach the harassment-interception Binder;
     * isNumberInBlackList, getBlackNumberType and isInBlackList each fetch the service fresh on
     * every call.
     */
    private static final String IHARASSMENTINTERCEPTHION_SERVICE = "com.hihonor.harassmentinterception.service.HarassmentInterceptionService";
    private static final String TAG = "CommonMethodUtils";

    /**
     * Returns 10 * 1024 when the config value is empty. Any non-empty value is parsed with a
     * fallback of 0, so an unparseable string gives 0, not the 10240 default.
     */
    public static int getFtTransferSizeLimit(String config) {
        int ft = 10 * 1024;

        String limit = ConfigReader.getString(config);
        if (!limit.isEmpty()) {
            ft = SafeParser.safeParseInt(limit, 0,
                    "CommonMethodUtils", "getFtTransferConfig");
        }
        return ft;
    }

    /**
     * The local config key only supplies the fallback. A parseable DM value at ftWarnSize always
     * wins, so a DM value of "2048" returns 2048 whatever the local config says.
     */
    public static int getWarnFileSize() {
        String fileWarnSizeKey = "Dm_openapi_ftwarnsize";
        int defaultWarnFileSize = getFtTransferSizeLimit(fileWarnSizeKey);
        String stringValueConfigByDm = SysApi
                .getDMConfig("./IM/RCS/Ext/RCS-e/ftWarnSize");
        int intValueConfigByDm = SafeParser.safeParseInt(
                stringValueConfigByDm, defaultWarnFileSize,
                "CommonMethodUtils", "getWarFileSizeRcsPermitted");
        RcsLog.logDebug(TAG,
                "getWarFileSizeRcsPermitted stringValueConfigByDm = "
                        + stringValueConfigByDm + ",intValueConfigByDm = "
                        + intValueConfigByDm);
        return intValueConfigByDm;

    }

    /**
     * A V2 stack always reports support; otherwise the answer is simply whether messaging is ready
     * in AppContext.
     */
    public static boolean isStoreAndForwardSupported() {
        if (RcsVersionUtils.supportsHnRcsV2()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "UP version always support store and forward.");
            return true;
        }

        boolean ret = AppContext.isMessagingReady();

        return ret;
    }

    /**
     * Two independent DM routes can turn the result on: ftHTTPCapAlwaysOn equal to "1", or both
     * ftStAndFwEnabled and fileCapAlwaysON equal to "1". The second check only ever sets true, so
     * it can't undo the first.
     */
    public static boolean isFtSupportStoreAndForward() {
        if (RcsVersionUtils.supportsHnRcsV2()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "UP version store and forward is always on.");
            return true;
        }

        boolean ret = false;
        String key = "./APPLICATION/joyn/ftHTTPCapAlwaysOn";

        String ftHttpCapAlwaysOn = SysApi.getDMConfig(key);
        if (ftHttpCapAlwaysOn != null && "1".equals(ftHttpCapAlwaysOn)) {
            ret = true;

            RcsLog.logInfoIfEnabled(TAG, "isFtSupportStoreAndForward " +
                    "ftHttpCapAlwaysOn is true");
        }

        // The key variable is reused here; the first lookup has already been folded into ret.
        key = "./APPLICATION/IM/ftStAndFwEnabled";

        String ftCapAlwaysOn = SysApi.getDMConfig(key);
        String key2 = "./IM/RCS/Ext/RCS-e/fileCapAlwaysON";
        String fileCapAlwaysOn = SysApi.getDMConfig(key2);
        if (ftCapAlwaysOn != null && fileCapAlwaysOn != null &&
                "1".equals(ftCapAlwaysOn)
                && "1".equals(fileCapAlwaysOn)) {

            ret = true;

            RcsLog.logInfoIfEnabled(TAG, "isFtSupportStoreAndForward " +
                    "ftCapAlwaysOn is true");
        }

        RcsLog.logInfoIfEnabled(TAG, "isFtSupportStoreAndForward result is "
                + ret);

        return ret;
    }

    /**
     * Maps the raw block code from the interception service to a boolean. Codes 3 and 1 both count
     * as listed; -1, meaning no service or a failed call, and every other code count as not
     * listed.
     */
    public static boolean isNumberInBlackList(String address) {
        boolean isInBlackList = false;
        int blackType = -1;

        if (TextUtils.isEmpty(address)) {
            RcsLog.logInfoIfEnabled(TAG,
                    "isNumberInBlackList number is invalid.");
            return isInBlackList;
        }

        // Bot-platform URIs are reduced to their user part (the service id) before the lookup. A
        // URI with no extractable user part returns false without calling the service.
        if (AddressUtils.isBotplatformUri(address)) {
            Optional<String> serviceId = AddressUtils.extractUserPart(address);
            address = serviceId.orElse("");
            if (TextUtils.isEmpty(address)) {
                RcsLog.logInfoIfEnabled(TAG,
                        "isNumberInBlackList service id is invalid.");
                return isInBlackList;
            }
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("CHECK_PHONENUMBER", address);
            IBinder binder = ServiceManagerEx
                    .getService(IHARASSMENTINTERCEPTHION_SERVICE);
            IHarassmentInterceptionService service = IHarassmentInterceptionService.Stub
                    .asInterface(binder);
            if (null != service) {
                // Match type 0 is passed here, while getBlackNumberType passes -1 for the same
                // query.
                int matchType = 0;
                blackType = service.checkPhoneNumberFromBlockItem(bundle,
                        matchType);
            }
        } catch (RemoteException e) {
            RcsLog.logError(TAG,
                    "calling the method isNumberInBlackList exception!");
        } catch (NoExtAPIException e) {
            RcsLog.logError(TAG,
                    "isNumberInBlackList failed due to API not exist!");
        } catch (Exception e) {
            RcsLog.logError(TAG,
                    "isNumberInBlackList exception!");
        }
        int paramblack = 3;
        int paramwhite = 1;
        RcsLog.logInfoIfEnabled(TAG,
                "isNumberInBlackList blackType = " + blackType);
        if (blackType == paramblack || blackType == paramwhite) {
            isInBlackList = true;
        }
        return isInBlackList;
    }

    /**
     * Walks a group conversation and cancels each file transfer whose delivery status is 32 and
     * whose priority is 4, 5, 7 or 8. Received files also have their local copy deleted. Null
     * conversations, null message lists and null entries are skipped.
     */
    public static void checkFileCancelSendOrReceive(GroupConversation conversation) {
        if (conversation == null) {
            RcsLog.logWarn(TAG, "checkIsFileCancelSendOrReceive"
                    + " groupConversation is null ");
            return;
        }
        List<Message2> messages = conversation.getMessages();
        if (messages == null) {
            RcsLog.logError(TAG,
                    "message list is null when checkIsFileCancelSendOrReceive.");
            return;
        }
        int length = messages.size();
        for (int i = 0; i < length; i++) {
            if (messages.get(i) != null) {
                long msgId = messages.get(i).getKeyId();
                RcsLog.logInfoIfEnabled(TAG,
                        "checkIsFileCancelSendOrReceive status = "
                                + messages.get(i).getDeliveryStatus());

                // Only status 32 is acted on; every other status is left untouched.
                if (messages.get(i).getDeliveryStatus() != 32) {
                    continue;
                }

                int highPriority1 = 7;
                int highPriority2 = 8;
                // This priority set includes 5, which isFileMessage does not accept, so the two
                // checks are not interchangeable.
                if ((messages.get(i).getPriority() != 4) &&
                        (messages.get(i).getPriority() != highPriority1) &&
                        (messages.get(i).getPriority() != 5) &&
                        (messages.get(i).getPriority() != highPriority2)) {
                    continue;
                }

                Message2 message2 = messages.get(i);
                if (message2 instanceof FileMessage2) {
                    FileMessage2 fileMessage = (FileMessage2) message2;
                    fileMessage.cancel();
                    // The id and chat type are registered with FileTransferHandler right after
                    // cancel(), so later transfer callbacks can tell the cancellation came from
                    // this path.
                    FileTransferHandler.addUserHandleMsgId(msgId, fileMessage.getChatType2());
                    // Only the receiving side deletes its file. A sender's file is the user's
                    // original and stays on disk, and a failed delete is only logged.
                    if (!fileMessage.isSender()) {
                        String file = fileMessage.getFilePath();
                        File originFile = new File(file);
                        if (!originFile.delete()) {
                            RcsLog.logWarn(TAG, "file delete error!");
                        }
                        RcsLog.logInfoIfEnabled(TAG,
                                "checkIsFileCancelSendOrReceive msgid = "
                                        + msgId);
                    }
                }
            }

        }
    }

    /**
     * Returns the raw block code instead of a boolean, or -1 for a null address or any failed
     * call. Unlike isNumberInBlackList, empty strings and bot-platform URIs are passed through
     * unchanged.
     */
    public static int getBlackNumberType(String address) {
        int blackType = -1;

        if (null == address) {
            return blackType;
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("CHECK_PHONENUMBER", address);
            IBinder binder = ServiceManagerEx
                    .getService(IHARASSMENTINTERCEPTHION_SERVICE);
            IHarassmentInterceptionService service = IHarassmentInterceptionService.Stub
                    .asInterface(binder);
            if (null != service) {
                int matchType = -1;
                blackType = service.checkPhoneNumberFromBlockItem(bundle,
                        matchType);
            }
        } catch (RemoteException ex) {
            RcsLog.logError(TAG,
                    "calling the method getBlackNumberType exception!");
        } catch (Exception ex) {
            RcsLog.logError(TAG,
                    "calling the method getBlackNumberType exception!");
        }
        return blackType;
    }

    /**
     * Asks the service to judge a whole incoming message, not just a number. Messages with chat
     * type 2, no peer or a null peer number return false without any service call.
     */
    public static boolean isInBlackList(Message2 msg) {
        boolean isInBlackList = false;

        if (msg == null) {
            return isInBlackList;
        }

        if (msg.getChatType2() == 2 || msg.getPeer() == null) {
            return isInBlackList;
        }

        long msgId = msg.getKeyId();
        String number = msg.getPeer().getNumber();
        if (number == null) {
            return isInBlackList;
        }

        // Bot-platform peers are reduced to their service id, as in isNumberInBlackList, and an
        // empty id ends the check with false.
        if (AddressUtils.isBotplatformUri(number)) {
            Optional<String> serviceId = AddressUtils.extractUserPart(number);
            number = serviceId.orElse("");
            if (TextUtils.isEmpty(number)) {
                RcsLog.logInfoIfEnabled(TAG,
                        "isInBlackList service id is invalid.");
                return isInBlackList;
            }
        }

        boolean isFileType = isFileMessage(msg);
        int msgType = getMessageType(msg, isFileType);
        RcsLog.logInfoIfEnabled(TAG,
                "isInBlackList sdkMsgId = " + msgId + ", isFileType = " + isFileType
                        + ", msgType = " + msgType);

        // The service receives the message id, the type bitmask from getMessageType, the peer
        // number and the local MSISDN. getLocalMsisdn turns a missing MSISDN into "", so that
        // extra is never null.
        Intent intent = new Intent();
        intent.putExtra("msg_id", msgId);
        intent.putExtra("msg_type", msgType);
        intent.putExtra("msg_peer_num", number);
        intent.putExtra("msg_local_num", getLocalMsisdn());

        int blackResult = -1;
        try {
            Bundle bundle = new Bundle();
            // The Intent is wrapped in a Bundle under HANDLE_IM_INTENT for handleSmsDeliverAction;
            // only a result of exactly 1 marks the message as blocked.
            bundle.putParcelable("HANDLE_IM_INTENT", intent);
            IBinder binder = ServiceManagerEx
                    .getService(IHARASSMENTINTERCEPTHION_SERVICE);
            IHarassmentInterceptionService service = IHarassmentInterceptionService.Stub
                    .asInterface(binder);
            if (null != service) {
                blackResult = service.handleSmsDeliverAction(bundle);
            }

        } catch (RemoteException e) {
            RcsLog.logError(TAG, "isInBlackList failed");
        } catch (Exception ex) {
            RcsLog.logError(TAG,
                    "calling the method isInBlackList exception!");
        }
        RcsLog.logInfoIfEnabled(TAG, "isInBlackList blackResult = " + blackResult);
        if (blackResult == 1) {
            isInBlackList = true;
        }

        return isInBlackList;
    }

    /**
     * Builds a bitmask for the interception service. The low bits carry the chat type (2 for chat
     * type 2, else 1), and bits 4 to 6 carry a content code. For example, a video file in chat
     * type 2 gives 2 | 48 = 50, and an image in any other chat gives 1 | 16 = 17. Text that is
     * neither location nor expression keeps only the chat bit.
     */
    public static int getMessageType(Message2 msg, boolean isFileType) {
        int msgType = 0;
        int imType = 1;
        if (msg.getChatType2() == 2) {
            imType = 2;
        }
        msgType = msgType | imType;

        // The file branch needs both the caller's flag and a real FileMessage2; if either is
        // missing, the method falls through to the location and expression checks.
        if (isFileType && (msg instanceof FileMessage2)) {
            FileMessage2 fileMsg = (FileMessage2) msg;
            String filePath = fileMsg.getFilePath();

            Optional<FileTypeInfo> fileTypeInfo = BlackWhiteList.getFileTypeInfo(filePath);
            FileTypeInfo typeInfo = fileTypeInfo.orElse(null);
            // 80 is the fallback code for files whose type is unknown or not one of image, audio,
            // video or vCard.
            int fileTypeType = 80;
            if (typeInfo != null) {
                String mediaType = typeInfo.getMediaType();
                if (BlackWhiteList.isImage(mediaType)) {
                    fileTypeType = 16;
                } else if (BlackWhiteList.isAudio(mediaType)) {
                    fileTypeType = 32;
                } else if (BlackWhiteList.isVideo(mediaType)) {
                    fileTypeType = 48;
                } else if (BlackWhiteList.isVcard(mediaType)) {
                    fileTypeType = 64;
                }
            }
            msgType = msgType | fileTypeType;
            return msgType;
        }

        // Location is tested before expression, so a text message that matched both would be
        // reported as location (96).
        boolean isLocationMessage = isLocationMessage(msg);
        if (isLocationMessage) {
            msgType = msgType | 96; // 64 + 32
            return msgType;
        }
        boolean isExpressionMessage = isExpressionMessage(msg);
        if (isExpressionMessage) {
            msgType = msgType | 112; // 64 +32 + 16
            return msgType;
        }
        RcsLog.logInfoIfEnabled(TAG, "other type");
        return msgType;
    }

    /**
     * An expression message is a priority-1 TextMessage with content type 11. Null messages and
     * any other priority return false before the instanceof check.
     */
    public static boolean isExpressionMessage(Message2 msg) {
        boolean isExpression = false;
        if (msg == null) {
            return isExpression;
        }
        if (msg.getPriority() != 1) {
            return isExpression;
        }
        if (msg instanceof TextMessage) {
            TextMessage txtMessage = (TextMessage) msg;
            RcsLog.logInfoIfEnabled(TAG,
                    "expression=" + txtMessage.getContentType());
            if (txtMessage.getContentType() == 11) {
                isExpression = true;
            }

        }

        return isExpression;
    }

    /**
     * A location message is a priority-1 TextMessage whose JSON body has both latitude and
     * longitude fields. Having only one of the two is not enough.
     */
    public static boolean isLocationMessage(Message2 msg) {
        boolean isLocation = false;
        if (msg == null) {
            return isLocation;
        }
        if (msg.getPriority() != 1) {
            return isLocation;
        }
        if (msg instanceof TextMessage) {
            TextMessage txtMessage = (TextMessage) msg;
            RcsLog.logInfoIfEnabled(TAG,
                    "expression=" + txtMessage.getContentType());
            String latitude = "latitude";
            String longitude = "longitude";
            if (txtMessage.getJsonField(latitude) != null
                    && txtMessage.getJsonField(longitude) != null) {
                isLocation = true;
            }

        }

        return isLocation;
    }

    /**
     * Classifies purely by priority: 4, 7 and 8 count as file messages, and the message's class is
     * not checked here.
     */
    public static boolean isFileMessage(Message2 msg) {
        boolean isFileMsg = false;
        if (msg == null) {
            return isFileMsg;
        }
        int highPriority1 = 7;
        int highPriority2 = 8;
        if ((msg.getPriority() == 4)
                || (msg.getPriority() == highPriority1)
                || (msg.getPriority() == highPriority2)
                ) {
            isFileMsg = true;
        }

        return isFileMsg;
    }

    /**
     * Always returns a new list, empty for null or empty input. Empty entries are dropped, so the
     * result can be shorter than the input, but order is kept.
     */
    public static List<String> normalizeMemberList(List<String> memberList) {
        final List<String> normalizedMemberList = new ArrayList<>();

        if (memberList == null || memberList.isEmpty()) {
            RcsLog.logInfoIfEnabled(TAG,
                    "normalizeMemberList method occurr error: members is null");
            return normalizedMemberList;
        }
        for (String cur : memberList) {
            if (!TextUtils.isEmpty(cur)) {
                // Letters are removed first because normalizeNumber maps keypad letters to digits.
                // stripLetters only strips when both capability flags are off, so with either flag
                // on the letters go through to normalizeNumber unchanged.
                cur = stripLetters(cur);
                normalizedMemberList.add(
                        removeGermanZeroPrefix(PhoneNumberUtils.normalizeNumber(cur)));
            }
        }
        return normalizedMemberList;
    }

    /**
     * Linear scan that relies on isSameNumber for matching, so bot URIs and formatted numbers are
     * compared by the same rules; a null or empty list is false.
     */
    public static boolean containsNumber(List<String> members, String number) {
        if (members == null || members.isEmpty()) {
            return false;
        }
        int membersSize = members.size();
        for (int i = 0; i < membersSize; i++) {
            if (isSameNumber(members.get(i), number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any null or empty side. When both sides are bot-platform URIs they are
     * compared as SIP URIs, ignoring case. Otherwise the numbers are compared with compareUri,
     * after formatting and URI adjustment when capability exchange is enabled.
     */
    public static boolean isSameNumber(String numberA, String numberB) {
        if (numberA == null || numberB == null
                || numberA.isEmpty() || numberB.isEmpty()) {
            RcsLog.logError(TAG,
                    "enter function [compareUri], input param error");
            return false;
        }

        if (AddressUtils.isBotplatformUri(numberA) && AddressUtils.isBotplatformUri(numberB)) {
            Optional<String> sipUriA = AddressUtils.toSipUri(numberA);
            Optional<String> sipUriB = AddressUtils.toSipUri(numberB);
            return sipUriA.orElse("").equalsIgnoreCase(sipUriB.orElse(""));
        }

        if (RcsCapabilityUtil.isCapabilityEnabled()) {
            numberA = SysApi.PhoneUtils.phoneNumFomat(numberA);
            numberA = SysApi.PhoneUtils.adjustNumberToUri(numberA);

            numberB = SysApi.PhoneUtils.phoneNumFomat(numberB);
            numberB = SysApi.PhoneUtils.adjustNumberToUri(numberB);
        }
        return SysApi.PhoneUtils.compareUri(numberA, numberB);
    }

    /**
     * The boolean result is the login-mode check: true only when login mode is 1 and the context
     * is non-null. Even then it is false if the IMS APN is used and airplane mode is on without
     * Wi-Fi. In any other login mode the method returns false, but it may first trigger a re-login
     * or a remedy action as side effects.
     */
    public static boolean checkServiceState(Context context) {
        if (null == context) {
            return false;
        }

        boolean airplaneMode = RcsAutoConfig.getLoginMode() == 1;
        if (airplaneMode && CommonUtils.isImsApnUsed()) {
            if (RcsAutoConfig.isAirplaneModeOn(context)
                    && !RcsAutoConfig.isWifiConnected(context)) {
                RcsLog.logInfoIfEnabled(TAG,
                        "checkServiceState, air plane and no wifi, service unavailable.");
                return false;
            }
        }

        String loginStatus = RcsAutoConfig.getRcsVersion();

        boolean otpShouldBeHandle = ConfigCache.getBoolean("otp_should_be_handle",
                                                           false);

        // The relogin and remedy steps run only when OTP handling is not pending and login mode is
        // not 1.
        if (!otpShouldBeHandle && !airplaneMode) {
            // A version string of "-2" or "-3" with the switcher at 0 turns the switcher back on
            // and clears the login-fail notice, then posts request 2403 with an empty Bundle to
            // the RCS service.
            if (("-2".equals(loginStatus) || "-3".equals(loginStatus))
                    && CommonUtils.getSwitcherStatus(context)
                    == 0) {
                RcsLog.logInfoIfEnabled(TAG,
                        "isLoginStatusConnected, RCS switcher changed, relogin: " + loginStatus);
                CommonUtils.setSwitcherStatus(context, 1);
                CommonUtils.setLoginFailNotified(context, false);
                RcsService.postForward(
                        2403,
                        new Bundle());
            }

            // Parsing falls back to 0, so a missing or non-numeric version counts as non-negative
            // and still allows the remedy for an active user, while "-2" and "-3" do not.
            int intVersion = SafeParser.safeParseInt(loginStatus, 0,
                    "CommonMethodUtils", "isLoginStatusConnected ");
            if (intVersion >= 0 && (RcsAutoConfig.isUserActive(context))) {
                RcsLog.logInfoIfEnabled(TAG, "isLoginStatusConnected, startLoginRemedy");
                RcsAutoConfig.triggerRemedyAction(context);
                return airplaneMode;
            }
        }

        return airplaneMode;
    }

    /**
     * Skips the accept when AutAccept is "0" and imSessionStart is "1" or "2". In every other
     * configuration, an existing chat session for the number is accepted, and no session means
     * nothing happens.
     */
    public static void reconnectConversation(String phoneNumber) {
        String autAccept = SysApi
                .getDMConfig("./IM/RCS/Ext/RCS-e/AutAccept");
        String imSessionStart = SysApi.getDMConfig(
                "./IM/RCS/Ext/RCS-e/imSessionStart");
        if ("0".equals(autAccept)
                && ("1".equals(imSessionStart) || "2".equals(imSessionStart))) {
            RcsLog.logDebug(TAG,
                    "UI no reConnectConversation");
        } else {
            ChatSession chatSession = ChatSession.findByNumber(phoneNumber);
            if (chatSession != null) {
                chatSession.accept();
                RcsLog.logDebug(TAG,
                        "UI reConnectConverstaion");
            }
        }

    }

    /**
     * Negative ids are rejected at once. The chat type for the lookup comes from the file-transfer
     * id, and a null or non-file result makes instanceof fail, so the method returns quietly.
     */
    public static void acceptFile(long msgId, long fileTransId) {
        if (msgId < 0) {
            RcsLog.logError(TAG, "receive file error .msg is illegal");
            return;
        }
        Message2 message = AppContext.getMessageByMsgId2(msgId,
                FileTransHandlerHelper.getFileTransChatType(fileTransId),
                4);
        if (!(message instanceof FileMessage2)) {
            return;
        }
        FileMessage2 fileMessage = (FileMessage2) message;
        // The chat session for the peer is reconnected before accept(); rejectFile skips this
        // step.
        reconnectConversation(fileMessage.getPeer().getNumber());
        RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK FileMessage.accept()");
        fileMessage.accept();
    }

    /**
     * Mirrors acceptFile's lookup and guards, but only calls reject() and touches no chat session.
     */
    public static void rejectFile(long msgId, long fileTransId) {
        if (msgId < 0) {
            RcsLog.logError(TAG, "receive file error  msgId is illegal");
            return;
        }
        Message2 message = AppContext.getMessageByMsgId2(msgId,
                FileTransHandlerHelper.getFileTransChatType(fileTransId),
                4);
        if (!(message instanceof FileMessage2)) {
            return;
        }
        FileMessage2 fileMessage = (FileMessage2) message;
        RcsLog.logInfoIfEnabled(TAG, "RCS==>SDK FileMessage.reject()");
        fileMessage.reject();
    }

    /**
     * Mutates and returns the same object, and passes null through unchanged. Offline contacts on
     * a non-UP stack get their file and IM flags from local store-and-forward state instead of the
     * SDK's.
     */
    public static Capabilities applyFileAndImCapability(boolean isOnline, Capabilities outCap,
            boolean sdkFileValue, boolean sdkImValue) {
        if (outCap == null) {
            return outCap;
        }
        // 在线或UP版本时使用SDK的值，否则使用存储转发的配置
        if (isOnline || LoginApi.isUpVersion()) {
            outCap.setFileTransfer(sdkFileValue);
            outCap.setIM(sdkImValue);
        } else {
            outCap.setFileTransfer(isFtSupportStoreAndForward());
            outCap.setIM(AppContext.isMessagingReady());
        }
        return outCap;
    }

    /**
     * A null capability or phone yields a fresh, default Capabilities. A contact is online only
     * when its service status is 0, and that one value drives both the file/IM rule and
     * setIsOnLine.
     */
    public static Capabilities buildCapabilities(Capability cp, final Phone phone) {
        Capabilities outCap = new Capabilities();

        if (cp == null || phone == null) {
            return outCap;
        }

        boolean isOnline = phone.getServiceStatus() == 0;

        // File and IM are set by applyFileAndImCapability before the direct flag copies below, and
        // none of those copies touches file transfer or IM again.
        outCap = CommonMethodUtils.applyFileAndImCapability(isOnline, outCap,
                cp.getIsSuptFt(), cp.getIsSuptIm());

        outCap.setIsOnLine(isOnline);

        outCap.setVoiceCall(cp.getIsSuptAc());
        outCap.setCSCall(cp.getIsSuptCs());
        outCap.setWithPresence(cp.getIsSuptDp());
        outCap.setImageSharing(cp.getIsSuptIs());
        outCap.setLocationSharing(cp.getIsSuptLs());
        outCap.setMultimediaTechnology(cp.getIsSuptMt());
        outCap.setNAB(cp.getIsSuptNab());
        outCap.setVoIP(cp.getIsSuptPs());
        outCap.setSMS(cp.getIsSuptSms());
        outCap.setSocailPresence(cp.getIsSuptSp());
        outCap.setVideoCall(cp.getIsSuptVc());
        outCap.setVideoSharing(cp.getIsSuptVs());
        if (cp.getIsSuptFtViaHttp()) {
            outCap.setIsSupFTViaHTTP(true);
        } else {
            outCap.setIsSupFTViaHTTP(false);
        }

        outCap.setIsSuptPreCall(cp.getIsSuptPreCall());
        outCap.setIsSuptShMap(cp.getIsSuptShMap());
        outCap.setIsSuptShSketch(cp.getIsSuptShSketch());
        outCap.setIsSuptPostCall(cp.getIsSuptPostCall());
        return outCap;
    }

    /**
     * Returns 0 when neither option query nor capability exchange is enabled, the same value as an
     * online contact. Otherwise it returns 0 only for a known RCS contact with service status 0,
     * and 4 for an unknown number or any other state.
     */
    public static Integer getUserOnlineState(String phoneNumber) {
        boolean isFtEnabled = RcsCapabilityUtil.isOptionQueryEnabled();
        if (!isFtEnabled) {
            isFtEnabled = RcsCapabilityUtil.isCapabilityEnabled();
        }
        if (!isFtEnabled) {
            return 0;
        }

        // The number is normalized and has its leading zero removed, like member lists, so it
        // matches the form used by normalizeMemberList.
        phoneNumber = PhoneNumberUtils.normalizeNumber(phoneNumber);
        phoneNumber = CommonMethodUtils.removeGermanZeroPrefix(phoneNumber);
        Phone phone = ContactApi.getPhone(phoneNumber);
        if (phone == null) {
            return 4;
        }
        Integer registState = 4;
        if (phone.isRcsUser() &&
                phone.getServiceStatus() == 0) {
            registState = 0;
        }
        RcsLog.logInfoIfEnabled(TAG,
                " getUserOnlineState phoneNumber xxxxxxxx status " + registState);
        return registState;
    }

    /**
     * Reads the contact's cached FT-via-HTTP flag. It returns false unless checkServiceState
     * passes, the number is non-null and one of the two capability features is enabled.
     */
    public static boolean isFtViaHttpSupported(String phoneNumber, Context context) {
        if (!checkServiceState(context) || phoneNumber == null) {
            RcsLog.logInfoIfEnabled(TAG, "Service is not on line or phoneNum is null");
            return false;
        } else {
            boolean isFtEnabled = RcsCapabilityUtil.isOptionQueryEnabled();
            if (!isFtEnabled) {
                isFtEnabled = RcsCapabilityUtil.isCapabilityEnabled();
            }
            if (!isFtEnabled) {
                return false;
            }
            String formatPhoneNumber;
            // Bot-platform addresses are looked up by their SIP URI, and any other address by its
            // normalized number. A failed SIP conversion looks up "", which finds no usable
            // capability and returns false.
            if (AddressUtils.isBotplatformUri(phoneNumber)) {
                Optional<String> sipUri = AddressUtils.toSipUri(phoneNumber);
                formatPhoneNumber = sipUri.orElse("");
            } else {
                formatPhoneNumber = PhoneNumberUtils.normalizeNumber(phoneNumber);
            }
            Phone phone = ContactApi.getPhone(formatPhoneNumber);

            if (phone != null && phone.getCapability() != null) {
                return phone.getCapability().getIsSuptFtViaHttp();
            }
            RcsLog.logWarn(TAG, "phone is null or can not find phone!");
        }
        return false;
    }

    /**
     * Never returns null; a missing DM MSISDN becomes an empty string so it can go straight into
     * Intent extras.
     */
    public static String getLocalMsisdn() {
        String number = LoginApi.getMsisdnFromDm();
        if (number == null) {
            number = "";
        }
        return number;
    }

    /**
     * Returns "" for null or empty input, and returns the input untouched when either capability
     * feature is enabled. Otherwise only ASCII letters are removed; for example "+49abc 123"
     * becomes "+49 123", with digits, spaces and symbols kept.
     */
    public static String stripLetters(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        if (RcsCapabilityUtil.isOptionQueryEnabled() || RcsCapabilityUtil.isCapabilityEnabled()) {
            return phoneNumber;
        }

        int len = phoneNumber.length();
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < len; i++) {
            char ch = phoneNumber.charAt(i);
            if ('a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z') {
                continue;
            }
            ret.append(ch);
        }

        return ret.toString();
    }

    /**
     * Drops one leading zero when the flag is on (default true), the profile is not China, the
     * number is longer than 2 characters and the second character is not '0'. For example
     * "01701234" becomes "1701234", while "0049170", "01" and null are returned unchanged.
     */
    public static String removeGermanZeroPrefix(String number) {
        if (number != null) {
            boolean isZeroPrefixRemoved =
                    ConfigReader.getBoolean("FEATURE_GERMAN_ZERO_PREFIX_PHONENUM", true);
            if (isZeroPrefixRemoved && !CommonUtils.isChinaProfile()
                    && number.length() > 2 && number.charAt(0) == '0'
                    && number.charAt(1) != '0') {
                return number.substring(1, number.length());
            }
        }
        return number;
    }
}
