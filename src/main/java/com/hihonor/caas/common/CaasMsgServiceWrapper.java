/*
 * Turns a binder handle into a null-tolerant facade over the ICaasMsgService messaging interface.
 * asInterface converts the IBinder through the generated stub once and stores the result, and
 * every instance method then checks that stored service before passing its arguments on unchanged.
 * When the service is null, no call crosses the binder and each method returns a fixed fallback
 * chosen by return type: INVALID_INT for int, INVALID_STRING for String, a shared zero-length
 * array for String[], false for boolean, null for Capabilities, and nothing for void. A
 * RemoteException raised by a live service is declared, not caught, so it reaches the caller. The
 * wrapper keeps no state beyond the service reference and imposes no call order of its own.
 */
package com.hihonor.caas.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.hnvoipservice.ICaasMsgService;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;

/**
 * ICaasMsgService Wrapper
 *
 */
public class CaasMsgServiceWrapper {
    /**
     * Fallback returned by each String-returning method, such as getGroupName, createGroup or
     * getDmConfig, when no service is held; it stands in for the remote result and is built
     * locally.
     */
    private static final String INVALID_STRING = "";

    /**
     * Fallback for every int-returning method when no service is held; for example, with a null
     * service downloadFile(5L, 7L) returns this value straight away and sends no binder
     * transaction.
     */
    private static final int INVALID_INT = -1;

    /**
     * Shared fallback for createMassByMemberList; a zero-length array has no elements that anyone
     * could change, so one instance can be handed to every caller.
     */
    private static final String[] EMPTY_STRING_ARR = new String[0];

    /**
     * Assigned only in the constructor and final, so a wrapper whose binder gave no service stays
     * inert for its whole life; getting a working one needs a new call to asInterface.
     */
    private final ICaasMsgService mCaasMsgService;

    /**
     * Private, so asInterface is the only way to build a wrapper and the stub conversion lives in
     * one place.
     */
    private CaasMsgServiceWrapper(ICaasMsgService caasMsgService) {
        mCaasMsgService = caasMsgService;
    }

    /**
     * The generated stub's asInterface yields either a local implementation or a proxy for the
     * binder; its result is stored without a null check, and a null result is absorbed later by
     * the per-method guards.
     */
    public static CaasMsgServiceWrapper asInterface(IBinder binder) {
        return new CaasMsgServiceWrapper(ICaasMsgService.Stub.asInterface(binder));
    }

    public void acceptGroupChatInvite(String groupId, String inviter) throws RemoteException {
        // This guard opens every instance method and keeps a null service from throwing
        // NullPointerException; for void methods like this one the skip is silent, so the caller
        // gets no sign that nothing was sent.
        if (mCaasMsgService == null) {
            return;
        }
        // Arguments go through untouched; a RemoteException from the binder transaction is
        // declared rather than handled here, leaving the caller to decide how to react to a failed
        // call.
        mCaasMsgService.acceptGroupChatInvite(groupId, inviter);
    }

    /**
     * Takes PeerInformation objects where addGroupMembers takes plain strings; the list is
     * forwarded as-is, with no empty or null check on this side.
     */
    public void addCaasGroupMembers(String groupId, List<PeerInformation> members)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.addCaasGroupMembers(groupId, members);
    }

    public void addGroupMembers(String groupId, List<String> members) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.addGroupMembers(groupId, members);
    }

    /**
     * With a service the int comes unchanged from the remote side; without one it is INVALID_INT,
     * computed locally, so the same value can stand for either case.
     */
    public int cancelSendFile(long messageId, boolean isGroup, long fileId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.cancelSendFile(messageId, isGroup, fileId);
    }

    public void checkAndPerformRcsLogin() throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.checkAndPerformRcsLogin();
    }

    public void checkRcsAccount() throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.checkRcsAccount();
    }

    /**
     * The comparison is left entirely to the service and no local fallback comparison is tried, so
     * with no service compareUri("a", "a") returns false even though the strings are equal.
     */
    public boolean compareUri(String uri, String otherUri) throws RemoteException {
        if (mCaasMsgService == null) {
            return false;
        }
        return mCaasMsgService.compareUri(uri, otherUri);
    }

    /**
     * Returns the remote result as given; with no service it returns INVALID_STRING, and no group
     * is created anywhere.
     */
    public String createCaasGroup(String subject, List<PeerInformation> members)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.createCaasGroup(subject, members);
    }

    public String createGroup(String subject, List<String> members) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.createGroup(subject, members);
    }

    /**
     * Without a service callers get the shared zero-length array rather than null, so a loop over
     * the result simply runs zero times; with a service, whatever it returns is passed on
     * unchanged.
     */
    public String[] createMassByMemberList(List<String> members) throws RemoteException {
        if (mCaasMsgService == null) {
            return EMPTY_STRING_ARR;
        }
        return mCaasMsgService.createMassByMemberList(members);
    }

    public void deleteFile(long messageId, String filePath) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.deleteFile(messageId, filePath);
    }

    public void dismissGroup(String groupId, boolean deleteHistory) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.dismissGroup(groupId, deleteHistory);
    }

    public int downloadFile(long messageId, long fileId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.downloadFile(messageId, fileId);
    }

    public void exitGroup(String groupId, boolean deleteHistory) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.exitGroup(groupId, deleteHistory);
    }

    /**
     * The only method whose no-service fallback is null rather than a sentinel, so callers must
     * null-check the Capabilities result before reading it.
     */
    public Capabilities getContactCapabilities(String number) throws RemoteException {
        if (mCaasMsgService == null) {
            return null;
        }
        return mCaasMsgService.getContactCapabilities(number);
    }

    /**
     * Plain int query; with no service it yields INVALID_INT rather than any stored or default
     * time.
     */
    public int getContactCapabilityValidTime() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getContactCapabilityValidTime();
    }

    public String getCurrentLoginUserNumber() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.getCurrentLoginUserNumber();
    }

    /**
     * configKey is forwarded without any range check on this side; its meaning is set by the
     * service.
     */
    public String getDmConfig(int configKey) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.getDmConfig(configKey);
    }

    public String getGlobalNickname() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.getGlobalNickname();
    }

    public String getGroupName(String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.getGroupName(groupId);
    }

    public int getGroupSyncState() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getGroupSyncState();
    }

    public String getLocalPhoneNumber() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_STRING;
        }
        return mCaasMsgService.getLocalPhoneNumber();
    }

    /**
     * A false result covers both a false answer from the service and a missing service; the
     * wrapper gives no way to tell those two apart.
     */
    public boolean getLoginState() throws RemoteException {
        if (mCaasMsgService == null) {
            return false;
        }
        return mCaasMsgService.getLoginState();
    }

    /**
     * Without a service this returns INVALID_INT, a negative number, so a check such as fileSize
     * <= limit fails for any size, even 0 bytes, if the fallback is used as a limit unchecked.
     */
    public int getMaxFileSizePermitted() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getMaxFileSizePermitted();
    }

    public int getMaxGroupMemberSize() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getMaxGroupMemberSize();
    }

    public int getMsgCapValidityTime() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getMsgCapValidityTime();
    }

    public int getNumMatch() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getNumMatch();
    }

    /**
     * Returns nothing: the number is handed to the service and the wrapper exposes no result from
     * this call.
     */
    public void getSubscribeInfo(String number) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.getSubscribeInfo(number);
    }

    public int getWarFileSizePermitted() throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.getWarFileSizePermitted();
    }

    /**
     * Argument order differs from sendFile, which takes recipient, groupId, messageId and then the
     * Bundle; here it is groupId, Bundle, messageId. The Bundle is forwarded without being
     * inspected.
     */
    public int groupSendFile(String groupId, Bundle fileInfo, long messageId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.groupSendFile(groupId, fileInfo, messageId);
    }

    /**
     * Latitude and longitude go through as raw doubles; no range or NaN check is made here.
     */
    public int groupSendLocation(String groupId, double latitude, double longitude, String placeName, String placeAddress)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.groupSendLocation(groupId, latitude, longitude, placeName, placeAddress);
    }

    public boolean isDataWarningRemindChecked() throws RemoteException {
        if (mCaasMsgService == null) {
            return false;
        }
        return mCaasMsgService.isDataWarningRemindChecked();
    }

    public boolean isGroupOwner(String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return false;
        }
        return mCaasMsgService.isGroupOwner(groupId);
    }

    public boolean isRcsUser(String number) throws RemoteException {
        if (mCaasMsgService == null) {
            return false;
        }
        return mCaasMsgService.isRcsUser(number);
    }

    public void readGroupChatMessage(String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.readGroupChatMessage(groupId);
    }

    public void refreshGroupList() throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.refreshGroupList();
    }

    /**
     * unregisterCallback takes only a package name, not the callback object, so the packageName
     * given here is the only handle this wrapper offers for undoing the registration.
     */
    public int registerCallback(CaasMsgCallbackStub callback, String packageName)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.registerCallback(callback, packageName);
    }

    /**
     * Both names are forwarded as given; being void, this reports nothing back, and with no
     * service it is skipped silently.
     */
    public void registerDevice(String packageName, String className) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.registerDevice(packageName, className);
    }

    public int rejectFile(long messageId, long fileId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.rejectFile(messageId, fileId);
    }

    public void rejectGroupChatInvite(String groupId, String inviter) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.rejectGroupChatInvite(groupId, inviter);
    }

    public void removeMembers(String groupId, List<String> members) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.removeMembers(groupId, members);
    }

    /**
     * eventId and eventInfo pass through unchanged; the int status is the service's, or
     * INVALID_INT with no service.
     */
    public int reportStatisticalEvent(int eventId, String eventInfo) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.reportStatisticalEvent(eventId, eventInfo);
    }

    public int requestContactCapabilities(String number) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.requestContactCapabilities(number);
    }

    public void requestSmsVerification(String number) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.requestSmsVerification(number);
    }

    public int resendFile(long messageId, long fileId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.resendFile(messageId, fileId);
    }

    /**
     * Same argument order as resendMessage, messageId first and then groupId, and the same
     * INVALID_INT fallback.
     */
    public int resendGroupMessageLocation(long messageId, String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.resendGroupMessageLocation(messageId, groupId);
    }

    public int resendMessage(long messageId, String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.resendMessage(messageId, groupId);
    }

    public int sendComposingState(String recipient, int state) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendComposingState(recipient, state);
    }

    /**
     * The file Bundle is the last argument here, while groupSendFile puts it second; both forward
     * it untouched.
     */
    public int sendFile(String recipient, String groupId, long messageId, Bundle fileInfo) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendFile(recipient, groupId, messageId, fileInfo);
    }

    public int sendFileReadReport(long messageId, long fileId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendFileReadReport(messageId, fileId);
    }

    public int sendGroupComposingState(String groupId, int state) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendGroupComposingState(groupId, state);
    }

    /**
     * Unlike sendMessage, this returns no status, so neither a remote result nor a skipped call is
     * visible to the caller.
     */
    public void sendGroupMessage(String recipient, String groupId, long messageId) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.sendGroupMessage(recipient, groupId, messageId);
    }

    /**
     * The atList is forwarded as given, with no filtering or duplicate removal on this side.
     */
    public void sendGroupMessageWithAt(String recipient, String message, long messageId, List<String> atList) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.sendGroupMessageWithAt(recipient, message, messageId, atList);
    }

    public int sendImReadReportFromNotification(long messageId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendImReadReportFromNotification(messageId);
    }

    public int sendLocation(String recipient, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendLocation(recipient, latitude, longitude, placeName, placeAddress);
    }

    /**
     * Both the single recipient and recipientList are forwarded; the wrapper does not merge or
     * check them against each other.
     */
    public int sendMassFile(String recipient, List<String> recipientList, Bundle fileInfo, long messageId)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendMassFile(recipient, recipientList, fileInfo, messageId);
    }

    public int sendMassLocation(String recipient, List<String> recipientList, double latitude, double longitude, String placeName, String placeAddress)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendMassLocation(recipient, recipientList, latitude, longitude, placeName, placeAddress);
    }

    /**
     * The groupIds list and content are passed as given; with no service the result is INVALID_INT
     * and nothing is sent.
     */
    public int sendMassMessage(String recipient, List<String> groupIds, String content, long messageId)
            throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendMassMessage(recipient, groupIds, content, messageId);
    }

    public int sendMessage(long messageId, String groupId, String content) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendMessage(messageId, groupId, content);
    }

    public int sendMessageReadReport(String recipient) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendMessageReadReport(recipient);
    }

    /**
     * Only the message id is sent; the int result comes from the service, or is INVALID_INT when
     * there is none.
     */
    public int sendRevokeMessageIm(long messageId) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.sendRevokeMessageIm(messageId);
    }

    /**
     * The wrapper stores no copy of this setting, so a call skipped for lack of a service leaves
     * nothing behind; it must be made again through a wrapper that holds a service.
     */
    public int setAllowSendDisplayStatus(boolean allow) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.setAllowSendDisplayStatus(allow);
    }

    public void setAutoAcceptGroupInvite(boolean autoAccept) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.setAutoAcceptGroupInvite(autoAccept);
    }

    /**
     * Takes no argument and returns nothing; whether the flag took effect can be read back only
     * through isDataWarningRemindChecked.
     */
    public void setDataWarningRemindChecked() throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.setDataWarningRemindChecked();
    }

    public int setGlobalNickname(String nickname) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.setGlobalNickname(nickname);
    }

    /**
     * Setter with an int status; as with the other setters, no value is remembered locally when
     * the service is missing.
     */
    public int setGroupMessageRequestDeliveryStatus(boolean request) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.setGroupMessageRequestDeliveryStatus(request);
    }

    public void setGroupNickName(String nickName, String groupId) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.setGroupNickName(nickName, groupId);
    }

    public int setRequestDeliveryStatus(boolean request) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.setRequestDeliveryStatus(request);
    }

    public void setRequestDisplayStatus(boolean request) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.setRequestDisplayStatus(request);
    }

    public void transferChairman(String groupId, String newChairman) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.transferChairman(groupId, newChairman);
    }

    /**
     * Keyed by package name alone, matching the packageName passed to registerCallback; returns
     * INVALID_INT without a service.
     */
    public int unregisterCallback(String packageName) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.unregisterCallback(packageName);
    }

    public void updateGroupName(String groupId, String groupName) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.updateGroupName(groupId, groupName);
    }

    /**
     * Same arguments as updateGroupName but forwarded to a separate remote method; the wrapper
     * adds no local step for either.
     */
    public void updateGroupNameLocally(String groupId, String groupName) throws RemoteException {
        if (mCaasMsgService == null) {
            return;
        }
        mCaasMsgService.updateGroupNameLocally(groupId, groupName);
    }

    /**
     * The long time value is forwarded without any unit conversion or range check here.
     */
    public int updatePrivacyDisagreeStatus(String number, long time) throws RemoteException {
        if (mCaasMsgService == null) {
            return INVALID_INT;
        }
        return mCaasMsgService.updatePrivacyDisagreeStatus(number, time);
    }
}
