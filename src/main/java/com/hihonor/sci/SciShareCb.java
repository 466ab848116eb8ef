/*
 * Forwards file-sharing events to whichever listeners are registered in this class: send progress,
 * success, failure and cancellation, acceptance, rejection, and received files, images, voice
 * clips (ptt) and videos. Each static shareCb method checks one static listener field and returns
 * that listener's int result, or 1 when no listener is set. One-to-one events go to the Callback
 * stored by setCallback. Group receive events go to the GrpShareCallback stored by
 * setGrpShareCallback. The fields are static, so one listener of each kind serves the whole
 * process, and a later set call replaces the earlier one. A listener must be registered before
 * events arrive, or they are dropped with result 1.
 */
package com.hihonor.sci;

/**
 * share call back
 *
 */
public class SciShareCb {

    /**
     * Receiver for one-to-one share events. Each method's int result goes back unchanged to
     * whoever called the matching static forwarder below, so the implementation decides what
     * success and error codes mean.
     */
    public interface Callback {
        /**
         * share send ok.
         */
        int sciShareCbSetSendOk(long fileId, long cookie, String userId, String toUserId, int error);

        /**
         * share send canceled.
         */
        int sciShareCbSetSendCanceled(long fileId, long cookie, String userId);

        /**
         * share send failed.
         */
        int sciShareCbSetSendFailed(ShareSendStateInfo shareSendState);

        /**
         * share sending.
         */
        int sciShareCbSetSending(long fileId, long cookie, long process, long filesize);

        /**
         * share file accepted ok.
         */
        int sciShareCbSetAccepted(long fileId, long cookie, String fromUserId, String fromAlias);

        /**
         * share file receiving completed.
         */
        int sciShareCbSetRecvOk(long fileId, long cookie);

        /**
         * share file received.
         */
        int sciShareCbSetRecvFile(String typeString, long fileId, String userId, String userAlias, String toNumber,
                String messageId, long cookie, String filename, String mimeType, String md5,
                long fileSize, long sendTime, String content, long fileHandle, int fileType, String extInfo,
                String duration, String olPttState, int msgType, String pos_text, int direction, int scType);

        /**
         * share message received (image).
         */
        int sciShareCbSetRecvImage(long serviceId, String userId, String userName, String toNumber,
                String messageId, long cookie, String extInfo, String filePath, String thumbPath, String textMsg,
                String duration, String msgClass, boolean isGroup, int smsClass);

        /**
         * share message received (ptt).
         */
        int sciShareCbSetRecvPtt(long serviceId, String userId, String userName, String toNumber, String messageId,
                long cookie, long fileId, String extInfo, String filePath, String thumbPath,
                String textMsg, String duration, String msgClass, boolean isGroup, int smsClass);

        /**
         * share message received (video).
         */
        int sciShareCbSetRecvVideo(long serviceId, String userId, String userName, String toNumber,
                String messageId, long cookie, long fileId, String extInfo, String filePath, String thumbName,
                String textMsg, String duration, String msgClass, boolean isGroup, int smsClass);

        /**
         * share file rejected.
         */
        int sciShareCbSetRejected(long fileId, long cookie, long messageId);

        /**
         * share file canceled by sender.
         */
        int sciShareCbSetRecvCanceled(long fileId, long cookie, String messageId);

        /**
         * share file receiving failed.
         */
        int sciShareCbSetRecvFailed(long fileId, long cookie, long msgErrorCause, int msgErrorType);

        /**
         * share file receiving process.
         */
        int sciShareCbSetRecving(long fileId, long cookie, long process, long filesize);

    }

    /**
     * Plain holder with public mutable fields, used only as the argument of the send-failed event.
     * The forwarder passes the same instance on without reading or checking any field, so the
     * caller fills it in and the listener interprets it.
     */
    public static class ShareSendStateInfo {
        public long mShareId;
        public long mCookie;
        public String mServiceId;
        public long mStateCode;
        public int mSendState;
        public int mErrorType;
        public boolean mIsUploadOnly;
    }

    /**
     * Stays null until setCallback is called. While it is null, every one-to-one forwarder returns
     * 1 and the event is lost. Group events do not read this field.
     */
    public static Callback mCallback;

    /**
     * Replaces any earlier listener; passing null unregisters it, and later one-to-one events then
     * return 1. No other state is reset.
     */
    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Passes all 22 arguments in declaration order, with posText becoming the interface's
     * pos_text. Many neighbouring parameters are Strings or longs, so reordering them here would
     * still compile but would hand the listener the wrong values.
     */
    public static int shareCbSetRecvFile(String typeString, long fileId, String userId, String userAlias,
            String toNumber, String messageId, long cookie, String filename, String mimeType, String md5,
            long fileSize, long sendTime, String content, long fileHandle, int fileType, String extInfo,
            String duration, String olPttState, int msgType, String posText, int direction, int scType) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvFile(typeString, fileId, userId, userAlias,
                    toNumber, messageId, cookie,
                    filename, mimeType, md5,
                    fileSize, sendTime, content,
                    fileHandle, fileType, extInfo,
                    duration, olPttState, msgType, posText, direction, scType);
        } else {
            // 1 is the result when no listener is registered. The caller cannot tell this apart
            // from a listener that itself returned 1.
            return 1;
        }
    }

    /**
     * share file received ok. 
     */
    public static int shareCbSetRecvOk(long fileId, long cookie) {
        // Carries only the file id and cookie. The listener has to match them to the earlier
        // accepted or received event to know which transfer finished.
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvOk(fileId, cookie);
        } else {
            return 1;
        }
    }

    /**
     * The first argument, named shareServiceId here, goes into the interface's fileId parameter,
     * and progress goes into process. Both are forwarded as they are, with no check against
     * fileSize, for example 512 of 2048.
     */
    public static int shareCbSetSending(long shareServiceId, long cookie, long progress, long fileSize) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetSending(shareServiceId, cookie, progress, fileSize);
        } else {
            return 1;
        }
    }

    /**
     * Forwards the holder object as it is, even if it is null. Unlike the other send events, the
     * failure details arrive bundled in ShareSendStateInfo rather than as separate arguments.
     */
    public static int shareCbSetSendFailed(ShareSendStateInfo shareInfo) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetSendFailed(shareInfo);
        } else {
            return 1;
        }
    }

    /**
     * share send ok.
     */
    public static int shareCbSetSendOk(long serviceId, long cookie, String userAlias, String toUserId,
            int errorType) {
        // Argument names differ from the interface: serviceId becomes fileId, userAlias becomes
        // userId, and errorType becomes error. The order is kept, so the listener receives the
        // alias in its userId slot.
        if (null != mCallback) {
            return mCallback.sciShareCbSetSendOk(serviceId, cookie, userAlias, toUserId, errorType);
        } else {
            return 1;
        }
    }

    /**
     * Receive-side counterpart of shareCbSetSending, with the same argument mapping:
     * shareServiceId becomes fileId and progress becomes process.
     */
    public static int shareCbSetRecving(long shareServiceId, long cookie, long progress, long fileSize) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecving(shareServiceId, cookie, progress, fileSize);
        } else {
            return 1;
        }
    }

    /**
     * Notify the client that the file was canceled by the sender
     */
    public static int shareCbSetRecvCanceled(long shareServiceId, long cookie, String messageId) {
        // Reports a transfer the sender cancelled. Here messageId is a String, while
        // shareCbSetRejected passes a long into a parameter with the same name.
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvCanceled(shareServiceId, cookie, messageId);
        } else {
            return 1;
        }
    }

    /**
     * errCause becomes the interface's msgErrorCause and errorType becomes msgErrorType. Both are
     * forwarded without mapping, so the listener must know the code values.
     */
    public static int shareCbSetRecvFailed(long shareServiceId, long cookie, long errCause, int errorType) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvFailed(shareServiceId, cookie, errCause, errorType);
        } else {
            return 1;
        }
    }

    /**
     * userId and userAlias become the interface's fromUserId and fromAlias, so the listener sees
     * them as the remote sender's identity.
     */
    public static int shareCbSetAccepted(long shareServiceId, long cookie, String userId, String userAlias) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetAccepted(shareServiceId, cookie, userId, userAlias);
        } else {
            return 1;
        }
    }

    /**
     * stateCode is passed into the interface's long messageId parameter. A listener implementing
     * sciShareCbSetRejected therefore receives this state code under that name.
     */
    public static int shareCbSetRejected(long shareServiceId, long cookie, long stateCode) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetRejected(shareServiceId, cookie, stateCode);
        } else {
            return 1;
        }
    }

    /**
     * Notify the client that sending was canceled.
     */
    public static int shareCbSetSendCanceled(long shareServiceId, long cookie, String userAlias) {
        // userAlias becomes the interface's userId parameter, matching how shareCbSetSendOk maps
        // its alias argument.
        if (null != mCallback) {
            return mCallback.sciShareCbSetSendCanceled(shareServiceId, cookie, userAlias);
        } else {
            return 1;
        }
    }

    /**
     * Video receive event. It carries both a serviceId and a fileId, and the thumbnail is named
     * thumbName rather than thumbPath. All 15 arguments are forwarded in order.
     */
    public static int shareCbSetRecvVideo(long serviceId, String userId, String userName, String toNumber,
            String messageId, long cookie, long fileId, String extInfo, String filePath, String thumbName,
            String textMsg, String duration, String msgClass, boolean isGroup, int smsClass) {
        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvVideo(serviceId, userId, userName, toNumber, messageId, cookie,
                    fileId, extInfo, filePath, thumbName, textMsg, duration, msgClass, isGroup, smsClass);
        } else {
            return 1;
        }
    }

    /**
     * Voice-clip (ptt) receive event. Its parameter list matches the video event's in order and
     * type, so the two differ only in which listener method is called.
     */
    public static int shareCbSetRecvPtt(long serviceId, String userId, String userName, String toNumber, String messageId,
            long cookie, long fileId, String extInfo, String filePath, String thumbPath,
            String textMsg, String duration, String msgClass, boolean isGroup, int smsClass) {

        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvPtt(serviceId, userId, userName, toNumber, messageId, cookie,
                    fileId, extInfo, filePath, thumbPath, textMsg, duration, msgClass, isGroup, smsClass);
        } else {
            return 1;
        }
    }

    /**
     * Image receive event. Unlike the ptt and video events, it has no fileId, so the cookie comes
     * straight after messageId. Take care when adding arguments.
     */
    public static int shareCbSetRecvImage(long serviceId, String userId, String userName, String toNumber,
            String messageId, long cookie, String extInfo, String filePath, String thumbPath, String textMsg,
            String duration, String msgClass, boolean isGroup, int smsClass) {

        if (null != mCallback) {
            return mCallback.sciShareCbSetRecvImage(serviceId, userId, userName, toNumber, messageId, cookie,
                    extInfo, filePath, thumbPath, textMsg, duration, msgClass, isGroup, smsClass);
        } else {
            return 1;
        }
    }

    /**
     * Group forwarders check only mGrpShareCallback. A client that registers just Callback gets 1
     * back for every group event, and the reverse holds too.
     */
    public static int shareCbSetRecvGrpFile(long grpId, String comvoId, String userId, String userName, String toNumber,
            long cookie, String extInfo, String filePath, String thumbPath, String textMsg, String duration,
            String msgClass, long fileSize, long errCode, long errType, String dataIndex, long timeStamp,
            int smsClass, String mediaName, String mediaFlagValue, String mimeType, String uuid) {

        if (null != mGrpShareCallback) {
            return mGrpShareCallback.sciShareCbSetRecvGrpFile(grpId, comvoId, userId, userName, toNumber, cookie,
                    extInfo, filePath, thumbPath, textMsg, duration, msgClass, fileSize, errCode, errType, dataIndex,
                    timeStamp, smsClass, mediaName, mediaFlagValue, mimeType, uuid);
        } else {
            return 1;
        }
    }

    /**
     * Group image event. It has no errCode, unlike the file, ptt and video group events, but it
     * keeps fileSize and uuid for the listener.
     */
    public static int shareCbSetRecvGrpImage(long grpId, String comvoId, String userId, String userName,
            String toNumber,
            long cookie, String extInfo, String filePath, String thumbPath, String textMsg, String duration,
            String msgClass, long fileSize, String mediaName, String mediaFlagValue, String mimeType, String uuid) {

        if (null != mGrpShareCallback) {
            return mGrpShareCallback.sciShareCbSetRecvGrpImage(grpId, comvoId, userId, userName, toNumber, cookie,
                    extInfo, filePath, thumbPath, textMsg, duration, msgClass, fileSize, mediaName, mediaFlagValue,
                    mimeType, uuid);
        } else {
            return 1;
        }
    }

    /**
     * In the group events, isGroup is a long rather than the boolean used by the one-to-one
     * events, so the listener decides which values count as group.
     */
    public static int shareCbSetRecvGrpPtt(long grpId, String comvoId, String userId, String userName, String toNumber,
            long cookie, long errCode, String extInfo, String filePath, String thumbPath, String textMsg,
            String duration, String msgClass, long isGroup, String mediaName, String mediaFlagValue, String mimeType,
            String uuid) {

        if (null != mGrpShareCallback) {
            return mGrpShareCallback.sciShareCbSetRecvGrpPtt(grpId, comvoId, userId, userName, toNumber, cookie,
                    errCode, extInfo, filePath, thumbPath, textMsg, duration, msgClass, isGroup, mediaName,
                    mediaFlagValue, mimeType, uuid);
        } else {
            return 1;
        }
    }

    /**
     * Same argument list as shareCbSetRecvGrpPtt. Only the listener method called differs, so the
     * two must change together if the interface changes.
     */
    public static int shareCbSetRecvGrpVideo(long grpId, String comvoId, String userId, String userName, String toNumber,
            long cookie, long errCode, String extInfo, String filePath, String thumbPath, String textMsg,
            String duration, String msgClass, long isGroup, String mediaName, String mediaFlagValue, String mimeType,
            String uuid) {
        if (null != mGrpShareCallback) {
            return mGrpShareCallback.sciShareCbSetRecvGrpVideo(grpId, comvoId, userId, userName, toNumber, cookie,
                    errCode, extInfo, filePath, thumbPath, textMsg, duration, msgClass, isGroup, mediaName,
                    mediaFlagValue, mimeType, uuid);
        } else {
            return 1;
        }
    }

    /**
     * Stays null until setGrpShareCallback is called. It is independent of mCallback, and while it
     * is null the four group forwarders return 1.
     */
    public static GrpShareCallback mGrpShareCallback;

    /**
     * Receiver for group media events. Each method has its own parameter list, and only the file
     * variant carries errType, dataIndex, timeStamp and smsClass.
     */
    public interface GrpShareCallback {
        int sciShareCbSetRecvGrpFile(long grpId, String comvoId, String userId, String userName, String toNumber,
                long cookie, String extInfo, String filePath, String thumbPath, String textMsg, String duration,
                String msgClass, long fileSize, long errCode, long errType, String dataIndex, long timeStamp,
                int smsClass, String mediaName, String mediaFlagValue, String mimeType, String uuid);

        int sciShareCbSetRecvGrpImage(long grpId, String comvoId, String userId, String userName, String toNumber,
                long cookie, String extInfo, String filePath, String thumbPath, String textMsg, String duration,
                String msgClass, long fileSize, String mediaName, String mediaFlagValue, String mimeType, String uuid);

        int sciShareCbSetRecvGrpPtt(long grpId, String comvoId, String userId, String userName, String toNumber,
                long cookie, long errCode, String extInfo, String filePath, String thumbPath, String textMsg,
                String duration, String msgClass, long isGroup, String mediaName, String mediaFlagValue,
                String mimeType, String uuid);

        int sciShareCbSetRecvGrpVideo(long grpId, String comvoId, String userId, String userName, String toNumber,
                long cookie, long errCode, String extInfo, String filePath, String thumbPath, String textMsg,
                String duration, String msgClass, long isGroup, String mediaName, String mediaFlagValue,
                String mimeType, String uuid);
    }

    /**
     * Replaces any earlier group listener; passing null unregisters it, and group events then
     * return 1. mCallback is left unchanged.
     */
    public static void setGrpShareCallback(GrpShareCallback callback) {
        mGrpShareCallback = callback;
    }
}
