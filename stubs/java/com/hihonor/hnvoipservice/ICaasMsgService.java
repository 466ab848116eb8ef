/*
 * Stand-in for the AIDL interface of the vendor's CaaS messaging service (package com.hihonor.hnvoipservice, bound by
 * com.hihonor.caas.common.CaasMsgServiceWrapper through the action HwVoipConfig.CAAS_SERVICE_VOIP_INTENTS_ACTION).
 * That service is another app and can't be had here: this file has only the calls the wrapper makes, and a Stub whose
 * asInterface hands out the service object published in the binder. The real service's transaction codes are unknown,
 * so no Proxy speaks to another process.
 */
package com.hihonor.hnvoipservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;

/**
 * Declares the calls the messaging wrapper makes on the service, plus a Stub that only attaches
 * itself under its descriptor; unlike AIDL-generated code, nothing here marshals arguments or
 * dispatches transactions.
 */
public interface ICaasMsgService extends IInterface {
    void acceptGroupChatInvite(String groupId, String inviter) throws RemoteException;

    void addCaasGroupMembers(String groupId, List<PeerInformation> members) throws RemoteException;

    void addGroupMembers(String groupId, List<String> members) throws RemoteException;

    int cancelSendFile(long messageId, boolean isGroup, long fileId) throws RemoteException;

    void checkAndPerformRcsLogin() throws RemoteException;

    void checkRcsAccount() throws RemoteException;

    boolean compareUri(String uri, String otherUri) throws RemoteException;

    String createCaasGroup(String subject, List<PeerInformation> members) throws RemoteException;

    String createGroup(String subject, List<String> members) throws RemoteException;

    String[] createMassByMemberList(List<String> members) throws RemoteException;

    void deleteFile(long messageId, String filePath) throws RemoteException;

    void dismissGroup(String groupId, boolean deleteHistory) throws RemoteException;

    int downloadFile(long messageId, long fileId) throws RemoteException;

    void exitGroup(String groupId, boolean deleteHistory) throws RemoteException;

    Capabilities getContactCapabilities(String number) throws RemoteException;

    int getContactCapabilityValidTime() throws RemoteException;

    String getCurrentLoginUserNumber() throws RemoteException;

    String getDmConfig(int configKey) throws RemoteException;

    String getGlobalNickname() throws RemoteException;

    String getGroupName(String groupId) throws RemoteException;

    int getGroupSyncState() throws RemoteException;

    String getLocalPhoneNumber() throws RemoteException;

    boolean getLoginState() throws RemoteException;

    int getMaxFileSizePermitted() throws RemoteException;

    int getMaxGroupMemberSize() throws RemoteException;

    int getMsgCapValidityTime() throws RemoteException;

    int getNumMatch() throws RemoteException;

    void getSubscribeInfo(String number) throws RemoteException;

    int getWarFileSizePermitted() throws RemoteException;

    int groupSendFile(String groupId, Bundle fileInfo, long messageId) throws RemoteException;

    int groupSendLocation(String groupId, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException;

    boolean isDataWarningRemindChecked() throws RemoteException;

    boolean isGroupOwner(String groupId) throws RemoteException;

    boolean isRcsUser(String number) throws RemoteException;

    void readGroupChatMessage(String groupId) throws RemoteException;

    void refreshGroupList() throws RemoteException;

    int registerCallback(IInterface callback, String packageName) throws RemoteException;

    void registerDevice(String packageName, String className) throws RemoteException;

    int rejectFile(long messageId, long fileId) throws RemoteException;

    void rejectGroupChatInvite(String groupId, String inviter) throws RemoteException;

    void removeMembers(String groupId, List<String> members) throws RemoteException;

    int reportStatisticalEvent(int eventId, String eventInfo) throws RemoteException;

    int requestContactCapabilities(String number) throws RemoteException;

    void requestSmsVerification(String number) throws RemoteException;

    int resendFile(long messageId, long fileId) throws RemoteException;

    int resendGroupMessageLocation(long messageId, String groupId) throws RemoteException;

    int resendMessage(long messageId, String groupId) throws RemoteException;

    int sendComposingState(String recipient, int state) throws RemoteException;

    int sendFile(String recipient, String groupId, long messageId, Bundle fileInfo) throws RemoteException;

    int sendFileReadReport(long messageId, long fileId) throws RemoteException;

    int sendGroupComposingState(String groupId, int state) throws RemoteException;

    void sendGroupMessage(String recipient, String groupId, long messageId) throws RemoteException;

    void sendGroupMessageWithAt(String recipient, String message, long messageId, List<String> atList) throws RemoteException;

    int sendImReadReportFromNotification(long messageId) throws RemoteException;

    int sendLocation(String recipient, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException;

    int sendMassFile(String recipient, List<String> recipientList, Bundle fileInfo, long messageId) throws RemoteException;

    int sendMassLocation(String recipient, List<String> recipientList, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException;

    int sendMassMessage(String recipient, List<String> groupIds, String content, long messageId) throws RemoteException;

    int sendMessage(long messageId, String groupId, String content) throws RemoteException;

    int sendMessageReadReport(String recipient) throws RemoteException;

    int sendRevokeMessageIm(long messageId) throws RemoteException;

    int setAllowSendDisplayStatus(boolean allow) throws RemoteException;

    void setAutoAcceptGroupInvite(boolean autoAccept) throws RemoteException;

    void setDataWarningRemindChecked() throws RemoteException;

    int setGlobalNickname(String nickname) throws RemoteException;

    int setGroupMessageRequestDeliveryStatus(boolean request) throws RemoteException;

    void setGroupNickName(String nickName, String groupId) throws RemoteException;

    int setRequestDeliveryStatus(boolean request) throws RemoteException;

    void setRequestDisplayStatus(boolean request) throws RemoteException;

    void transferChairman(String groupId, String newChairman) throws RemoteException;

    int unregisterCallback(String packageName) throws RemoteException;

    void updateGroupName(String groupId, String groupName) throws RemoteException;

    void updateGroupNameLocally(String groupId, String groupName) throws RemoteException;

    int updatePrivacyDisagreeStatus(String number, long time) throws RemoteException;

    /**
     * Stub does not override onTransact, so a transaction arriving over the binder never reaches
     * these methods, whereas an AIDL-generated Stub unmarshals it and calls the matching one.
     */
    abstract class Stub extends Binder implements ICaasMsgService {
        private static final String DESCRIPTOR = "com.hihonor.hnvoipservice.ICaasMsgService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object behind the binder, or null for a null binder or one without it.
         */
        public static ICaasMsgService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process answers queryLocalInterface with null, so this returns
            // null where AIDL-generated code would wrap the binder in a Proxy.
            return local instanceof ICaasMsgService ? (ICaasMsgService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
