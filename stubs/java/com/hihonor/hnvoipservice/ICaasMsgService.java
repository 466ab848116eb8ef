/*
 * Stand-in for the AIDL interface of the vendor's CaaS messaging service (package com.hihonor.hnvoipservice, bound by
 * com.hihonor.caas.common.CaasMsgServiceWrapper through the action HwVoipConfig.CAAS_SERVICE_VOIP_INTENTS_ACTION).
 * That service is another app and can't be had here: this file has only the calls the wrapper makes, in the usual AIDL
 * form (interface, Stub, Proxy). The transaction codes follow the alphabetical order of the calls; the real service's
 * codes are unknown. The callback of registerCallback travels as a binder, which the Stub hands to the service as an
 * IInterface.
 */
package com.hihonor.hnvoipservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;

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

    abstract class Stub extends Binder implements ICaasMsgService {
        private static final String DESCRIPTOR = "com.hihonor.hnvoipservice.ICaasMsgService";

        static final int TRANSACTION_acceptGroupChatInvite = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_addCaasGroupMembers = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addGroupMembers = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelSendFile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkAndPerformRcsLogin = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkRcsAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_compareUri = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_createCaasGroup = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_createGroup = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_createMassByMemberList = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_deleteFile = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_dismissGroup = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_downloadFile = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_exitGroup = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getContactCapabilities = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getContactCapabilityValidTime = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getCurrentLoginUserNumber = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getDmConfig = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getGlobalNickname = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getGroupName = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getGroupSyncState = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getLocalPhoneNumber = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getLoginState = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getMaxFileSizePermitted = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getMaxGroupMemberSize = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getMsgCapValidityTime = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getNumMatch = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getSubscribeInfo = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getWarFileSizePermitted = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_groupSendFile = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_groupSendLocation = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_isDataWarningRemindChecked = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_isGroupOwner = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_isRcsUser = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_readGroupChatMessage = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_refreshGroupList = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_registerDevice = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_rejectFile = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_rejectGroupChatInvite = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_removeMembers = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_reportStatisticalEvent = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_requestContactCapabilities = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_requestSmsVerification = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_resendFile = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_resendGroupMessageLocation = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_resendMessage = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_sendComposingState = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_sendFile = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_sendFileReadReport = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_sendGroupComposingState = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_sendGroupMessage = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_sendGroupMessageWithAt = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_sendImReadReportFromNotification = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_sendLocation = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_sendMassFile = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_sendMassLocation = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_sendMassMessage = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_sendMessageReadReport = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_sendRevokeMessageIm = IBinder.FIRST_CALL_TRANSACTION + 60;
        static final int TRANSACTION_setAllowSendDisplayStatus = IBinder.FIRST_CALL_TRANSACTION + 61;
        static final int TRANSACTION_setAutoAcceptGroupInvite = IBinder.FIRST_CALL_TRANSACTION + 62;
        static final int TRANSACTION_setDataWarningRemindChecked = IBinder.FIRST_CALL_TRANSACTION + 63;
        static final int TRANSACTION_setGlobalNickname = IBinder.FIRST_CALL_TRANSACTION + 64;
        static final int TRANSACTION_setGroupMessageRequestDeliveryStatus = IBinder.FIRST_CALL_TRANSACTION + 65;
        static final int TRANSACTION_setGroupNickName = IBinder.FIRST_CALL_TRANSACTION + 66;
        static final int TRANSACTION_setRequestDeliveryStatus = IBinder.FIRST_CALL_TRANSACTION + 67;
        static final int TRANSACTION_setRequestDisplayStatus = IBinder.FIRST_CALL_TRANSACTION + 68;
        static final int TRANSACTION_transferChairman = IBinder.FIRST_CALL_TRANSACTION + 69;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 70;
        static final int TRANSACTION_updateGroupName = IBinder.FIRST_CALL_TRANSACTION + 71;
        static final int TRANSACTION_updateGroupNameLocally = IBinder.FIRST_CALL_TRANSACTION + 72;
        static final int TRANSACTION_updatePrivacyDisagreeStatus = IBinder.FIRST_CALL_TRANSACTION + 73;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object for a Stub in this process, else a Proxy.
         */
        public static ICaasMsgService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICaasMsgService) {
                return (ICaasMsgService) local;
            }
            return new Proxy(binder);
        }

        /**
         * The callback as sent: the object itself within this process, else its binder.
         */
        private static IInterface asCallback(IBinder binder) {
            if (binder == null || binder instanceof IInterface) {
                return (IInterface) binder;
            }
            return () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_updatePrivacyDisagreeStatus) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_acceptGroupChatInvite: {
                    acceptGroupChatInvite(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addCaasGroupMembers: {
                    addCaasGroupMembers(data.readString(), data.createTypedArrayList(PeerInformation.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addGroupMembers: {
                    addGroupMembers(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSendFile: {
                    int result = cancelSendFile(data.readLong(), data.readInt() != 0, data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_checkAndPerformRcsLogin: {
                    checkAndPerformRcsLogin();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkRcsAccount: {
                    checkRcsAccount();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_compareUri: {
                    boolean result = compareUri(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_createCaasGroup: {
                    String result = createCaasGroup(data.readString(), data.createTypedArrayList(PeerInformation.CREATOR));
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_createGroup: {
                    String result = createGroup(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_createMassByMemberList: {
                    String[] result = createMassByMemberList(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeStringArray(result);
                    return true;
                }
                case TRANSACTION_deleteFile: {
                    deleteFile(data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dismissGroup: {
                    dismissGroup(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_downloadFile: {
                    int result = downloadFile(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_exitGroup: {
                    exitGroup(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getContactCapabilities: {
                    Capabilities result = getContactCapabilities(data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getContactCapabilityValidTime: {
                    int result = getContactCapabilityValidTime();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getCurrentLoginUserNumber: {
                    String result = getCurrentLoginUserNumber();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getDmConfig: {
                    String result = getDmConfig(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getGlobalNickname: {
                    String result = getGlobalNickname();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getGroupName: {
                    String result = getGroupName(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getGroupSyncState: {
                    int result = getGroupSyncState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLocalPhoneNumber: {
                    String result = getLocalPhoneNumber();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getLoginState: {
                    boolean result = getLoginState();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMaxFileSizePermitted: {
                    int result = getMaxFileSizePermitted();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMaxGroupMemberSize: {
                    int result = getMaxGroupMemberSize();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMsgCapValidityTime: {
                    int result = getMsgCapValidityTime();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNumMatch: {
                    int result = getNumMatch();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSubscribeInfo: {
                    getSubscribeInfo(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWarFileSizePermitted: {
                    int result = getWarFileSizePermitted();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_groupSendFile: {
                    int result = groupSendFile(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_groupSendLocation: {
                    int result = groupSendLocation(data.readString(), data.readDouble(), data.readDouble(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isDataWarningRemindChecked: {
                    boolean result = isDataWarningRemindChecked();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isGroupOwner: {
                    boolean result = isGroupOwner(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRcsUser: {
                    boolean result = isRcsUser(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_readGroupChatMessage: {
                    readGroupChatMessage(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refreshGroupList: {
                    refreshGroupList();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    int result = registerCallback(asCallback(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerDevice: {
                    registerDevice(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rejectFile: {
                    int result = rejectFile(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_rejectGroupChatInvite: {
                    rejectGroupChatInvite(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMembers: {
                    removeMembers(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportStatisticalEvent: {
                    int result = reportStatisticalEvent(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_requestContactCapabilities: {
                    int result = requestContactCapabilities(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_requestSmsVerification: {
                    requestSmsVerification(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resendFile: {
                    int result = resendFile(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_resendGroupMessageLocation: {
                    int result = resendGroupMessageLocation(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_resendMessage: {
                    int result = resendMessage(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendComposingState: {
                    int result = sendComposingState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendFile: {
                    int result = sendFile(data.readString(), data.readString(), data.readLong(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendFileReadReport: {
                    int result = sendFileReadReport(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendGroupComposingState: {
                    int result = sendGroupComposingState(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendGroupMessage: {
                    sendGroupMessage(data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupMessageWithAt: {
                    sendGroupMessageWithAt(data.readString(), data.readString(), data.readLong(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendImReadReportFromNotification: {
                    int result = sendImReadReportFromNotification(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendLocation: {
                    int result = sendLocation(data.readString(), data.readDouble(), data.readDouble(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMassFile: {
                    int result = sendMassFile(data.readString(), data.createStringArrayList(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMassLocation: {
                    int result = sendMassLocation(data.readString(), data.createStringArrayList(), data.readDouble(), data.readDouble(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMassMessage: {
                    int result = sendMassMessage(data.readString(), data.createStringArrayList(), data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    int result = sendMessage(data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendMessageReadReport: {
                    int result = sendMessageReadReport(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendRevokeMessageIm: {
                    int result = sendRevokeMessageIm(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAllowSendDisplayStatus: {
                    int result = setAllowSendDisplayStatus(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setAutoAcceptGroupInvite: {
                    setAutoAcceptGroupInvite(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDataWarningRemindChecked: {
                    setDataWarningRemindChecked();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGlobalNickname: {
                    int result = setGlobalNickname(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setGroupMessageRequestDeliveryStatus: {
                    int result = setGroupMessageRequestDeliveryStatus(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setGroupNickName: {
                    setGroupNickName(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRequestDeliveryStatus: {
                    int result = setRequestDeliveryStatus(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setRequestDisplayStatus: {
                    setRequestDisplayStatus(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferChairman: {
                    transferChairman(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    int result = unregisterCallback(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_updateGroupName: {
                    updateGroupName(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateGroupNameLocally: {
                    updateGroupNameLocally(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePrivacyDisagreeStatus: {
                    int result = updatePrivacyDisagreeStatus(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICaasMsgService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends data (and recycles it); the caller reads and recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void acceptGroupChatInvite(String groupId, String inviter) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeString(inviter);
                call(TRANSACTION_acceptGroupChatInvite, data).recycle();
            }

            @Override
            public void addCaasGroupMembers(String groupId, List<PeerInformation> members) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeTypedList(members);
                call(TRANSACTION_addCaasGroupMembers, data).recycle();
            }

            @Override
            public void addGroupMembers(String groupId, List<String> members) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeStringList(members);
                call(TRANSACTION_addGroupMembers, data).recycle();
            }

            @Override
            public int cancelSendFile(long messageId, boolean isGroup, long fileId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeInt(isGroup ? 1 : 0);
                data.writeLong(fileId);
                Parcel reply = call(TRANSACTION_cancelSendFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void checkAndPerformRcsLogin() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_checkAndPerformRcsLogin, data).recycle();
            }

            @Override
            public void checkRcsAccount() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_checkRcsAccount, data).recycle();
            }

            @Override
            public boolean compareUri(String uri, String otherUri) throws RemoteException {
                Parcel data = request();
                data.writeString(uri);
                data.writeString(otherUri);
                Parcel reply = call(TRANSACTION_compareUri, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String createCaasGroup(String subject, List<PeerInformation> members) throws RemoteException {
                Parcel data = request();
                data.writeString(subject);
                data.writeTypedList(members);
                Parcel reply = call(TRANSACTION_createCaasGroup, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String createGroup(String subject, List<String> members) throws RemoteException {
                Parcel data = request();
                data.writeString(subject);
                data.writeStringList(members);
                Parcel reply = call(TRANSACTION_createGroup, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String[] createMassByMemberList(List<String> members) throws RemoteException {
                Parcel data = request();
                data.writeStringList(members);
                Parcel reply = call(TRANSACTION_createMassByMemberList, data);
                try {
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void deleteFile(long messageId, String filePath) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeString(filePath);
                call(TRANSACTION_deleteFile, data).recycle();
            }

            @Override
            public void dismissGroup(String groupId, boolean deleteHistory) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeInt(deleteHistory ? 1 : 0);
                call(TRANSACTION_dismissGroup, data).recycle();
            }

            @Override
            public int downloadFile(long messageId, long fileId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeLong(fileId);
                Parcel reply = call(TRANSACTION_downloadFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void exitGroup(String groupId, boolean deleteHistory) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeInt(deleteHistory ? 1 : 0);
                call(TRANSACTION_exitGroup, data).recycle();
            }

            @Override
            public Capabilities getContactCapabilities(String number) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                Parcel reply = call(TRANSACTION_getContactCapabilities, data);
                try {
                    return reply.readInt() != 0 ? Capabilities.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getContactCapabilityValidTime() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getContactCapabilityValidTime, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCurrentLoginUserNumber() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getCurrentLoginUserNumber, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getDmConfig(int configKey) throws RemoteException {
                Parcel data = request();
                data.writeInt(configKey);
                Parcel reply = call(TRANSACTION_getDmConfig, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getGlobalNickname() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getGlobalNickname, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getGroupName(String groupId) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                Parcel reply = call(TRANSACTION_getGroupName, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getGroupSyncState() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getGroupSyncState, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getLocalPhoneNumber() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getLocalPhoneNumber, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean getLoginState() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getLoginState, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getMaxFileSizePermitted() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getMaxFileSizePermitted, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getMaxGroupMemberSize() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getMaxGroupMemberSize, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getMsgCapValidityTime() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getMsgCapValidityTime, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getNumMatch() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getNumMatch, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void getSubscribeInfo(String number) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                call(TRANSACTION_getSubscribeInfo, data).recycle();
            }

            @Override
            public int getWarFileSizePermitted() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getWarFileSizePermitted, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int groupSendFile(String groupId, Bundle fileInfo, long messageId) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                if (fileInfo != null) {
                    data.writeInt(1);
                    fileInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeLong(messageId);
                Parcel reply = call(TRANSACTION_groupSendFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int groupSendLocation(String groupId, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeDouble(latitude);
                data.writeDouble(longitude);
                data.writeString(placeName);
                data.writeString(placeAddress);
                Parcel reply = call(TRANSACTION_groupSendLocation, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isDataWarningRemindChecked() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_isDataWarningRemindChecked, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isGroupOwner(String groupId) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                Parcel reply = call(TRANSACTION_isGroupOwner, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isRcsUser(String number) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                Parcel reply = call(TRANSACTION_isRcsUser, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void readGroupChatMessage(String groupId) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                call(TRANSACTION_readGroupChatMessage, data).recycle();
            }

            @Override
            public void refreshGroupList() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_refreshGroupList, data).recycle();
            }

            @Override
            public int registerCallback(IInterface callback, String packageName) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_registerCallback, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerDevice(String packageName, String className) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                data.writeString(className);
                call(TRANSACTION_registerDevice, data).recycle();
            }

            @Override
            public int rejectFile(long messageId, long fileId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeLong(fileId);
                Parcel reply = call(TRANSACTION_rejectFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void rejectGroupChatInvite(String groupId, String inviter) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeString(inviter);
                call(TRANSACTION_rejectGroupChatInvite, data).recycle();
            }

            @Override
            public void removeMembers(String groupId, List<String> members) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeStringList(members);
                call(TRANSACTION_removeMembers, data).recycle();
            }

            @Override
            public int reportStatisticalEvent(int eventId, String eventInfo) throws RemoteException {
                Parcel data = request();
                data.writeInt(eventId);
                data.writeString(eventInfo);
                Parcel reply = call(TRANSACTION_reportStatisticalEvent, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int requestContactCapabilities(String number) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                Parcel reply = call(TRANSACTION_requestContactCapabilities, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void requestSmsVerification(String number) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                call(TRANSACTION_requestSmsVerification, data).recycle();
            }

            @Override
            public int resendFile(long messageId, long fileId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeLong(fileId);
                Parcel reply = call(TRANSACTION_resendFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int resendGroupMessageLocation(long messageId, String groupId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeString(groupId);
                Parcel reply = call(TRANSACTION_resendGroupMessageLocation, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int resendMessage(long messageId, String groupId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeString(groupId);
                Parcel reply = call(TRANSACTION_resendMessage, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendComposingState(String recipient, int state) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeInt(state);
                Parcel reply = call(TRANSACTION_sendComposingState, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendFile(String recipient, String groupId, long messageId, Bundle fileInfo) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeString(groupId);
                data.writeLong(messageId);
                if (fileInfo != null) {
                    data.writeInt(1);
                    fileInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = call(TRANSACTION_sendFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendFileReadReport(long messageId, long fileId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeLong(fileId);
                Parcel reply = call(TRANSACTION_sendFileReadReport, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendGroupComposingState(String groupId, int state) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeInt(state);
                Parcel reply = call(TRANSACTION_sendGroupComposingState, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void sendGroupMessage(String recipient, String groupId, long messageId) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeString(groupId);
                data.writeLong(messageId);
                call(TRANSACTION_sendGroupMessage, data).recycle();
            }

            @Override
            public void sendGroupMessageWithAt(String recipient, String message, long messageId, List<String> atList) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeString(message);
                data.writeLong(messageId);
                data.writeStringList(atList);
                call(TRANSACTION_sendGroupMessageWithAt, data).recycle();
            }

            @Override
            public int sendImReadReportFromNotification(long messageId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                Parcel reply = call(TRANSACTION_sendImReadReportFromNotification, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendLocation(String recipient, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeDouble(latitude);
                data.writeDouble(longitude);
                data.writeString(placeName);
                data.writeString(placeAddress);
                Parcel reply = call(TRANSACTION_sendLocation, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendMassFile(String recipient, List<String> recipientList, Bundle fileInfo, long messageId) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeStringList(recipientList);
                if (fileInfo != null) {
                    data.writeInt(1);
                    fileInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeLong(messageId);
                Parcel reply = call(TRANSACTION_sendMassFile, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendMassLocation(String recipient, List<String> recipientList, double latitude, double longitude, String placeName, String placeAddress) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeStringList(recipientList);
                data.writeDouble(latitude);
                data.writeDouble(longitude);
                data.writeString(placeName);
                data.writeString(placeAddress);
                Parcel reply = call(TRANSACTION_sendMassLocation, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendMassMessage(String recipient, List<String> groupIds, String content, long messageId) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                data.writeStringList(groupIds);
                data.writeString(content);
                data.writeLong(messageId);
                Parcel reply = call(TRANSACTION_sendMassMessage, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendMessage(long messageId, String groupId, String content) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                data.writeString(groupId);
                data.writeString(content);
                Parcel reply = call(TRANSACTION_sendMessage, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendMessageReadReport(String recipient) throws RemoteException {
                Parcel data = request();
                data.writeString(recipient);
                Parcel reply = call(TRANSACTION_sendMessageReadReport, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int sendRevokeMessageIm(long messageId) throws RemoteException {
                Parcel data = request();
                data.writeLong(messageId);
                Parcel reply = call(TRANSACTION_sendRevokeMessageIm, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int setAllowSendDisplayStatus(boolean allow) throws RemoteException {
                Parcel data = request();
                data.writeInt(allow ? 1 : 0);
                Parcel reply = call(TRANSACTION_setAllowSendDisplayStatus, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAutoAcceptGroupInvite(boolean autoAccept) throws RemoteException {
                Parcel data = request();
                data.writeInt(autoAccept ? 1 : 0);
                call(TRANSACTION_setAutoAcceptGroupInvite, data).recycle();
            }

            @Override
            public void setDataWarningRemindChecked() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_setDataWarningRemindChecked, data).recycle();
            }

            @Override
            public int setGlobalNickname(String nickname) throws RemoteException {
                Parcel data = request();
                data.writeString(nickname);
                Parcel reply = call(TRANSACTION_setGlobalNickname, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int setGroupMessageRequestDeliveryStatus(boolean request) throws RemoteException {
                Parcel data = request();
                data.writeInt(request ? 1 : 0);
                Parcel reply = call(TRANSACTION_setGroupMessageRequestDeliveryStatus, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setGroupNickName(String nickName, String groupId) throws RemoteException {
                Parcel data = request();
                data.writeString(nickName);
                data.writeString(groupId);
                call(TRANSACTION_setGroupNickName, data).recycle();
            }

            @Override
            public int setRequestDeliveryStatus(boolean request) throws RemoteException {
                Parcel data = request();
                data.writeInt(request ? 1 : 0);
                Parcel reply = call(TRANSACTION_setRequestDeliveryStatus, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setRequestDisplayStatus(boolean request) throws RemoteException {
                Parcel data = request();
                data.writeInt(request ? 1 : 0);
                call(TRANSACTION_setRequestDisplayStatus, data).recycle();
            }

            @Override
            public void transferChairman(String groupId, String newChairman) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeString(newChairman);
                call(TRANSACTION_transferChairman, data).recycle();
            }

            @Override
            public int unregisterCallback(String packageName) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_unregisterCallback, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void updateGroupName(String groupId, String groupName) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeString(groupName);
                call(TRANSACTION_updateGroupName, data).recycle();
            }

            @Override
            public void updateGroupNameLocally(String groupId, String groupName) throws RemoteException {
                Parcel data = request();
                data.writeString(groupId);
                data.writeString(groupName);
                call(TRANSACTION_updateGroupNameLocally, data).recycle();
            }

            @Override
            public int updatePrivacyDisagreeStatus(String number, long time) throws RemoteException {
                Parcel data = request();
                data.writeString(number);
                data.writeLong(time);
                Parcel reply = call(TRANSACTION_updatePrivacyDisagreeStatus, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
