/*
 * Represents a file in a chat as a TextMessage carrying the file's path, name, size, id and
 * status. It also offers static helpers that parse a "<path> size:<bytes>" body, cut a file name
 * from a path and hand a file to MessagingManager. An instance whose fileStatus is 0 can arm a
 * one-shot 20-second timeout. When the timeout fires, it re-reads the status from ImMessageStore
 * and, if the status is still 0, stores 8 and sends a local EVENT_FILE_DISABLED broadcast through
 * the static appContext.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;

import java.util.Timer;
import java.util.TimerTask;

public class FileMessage3 extends TextMessage{
    /**
     * Transient, so a deserialized message has no timer; scheduleFileTimeout creates it and the
     * timer task cancels it.
     */
    public transient Timer fileTimer;
    public static final String TAG2 = "IM_" + FileMessage3.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and used by broadcastFileDisabled, so setAppContext must run before
     * any timeout fires.
     */
    public static Context appContext;
    public String fileId;
    public String fileName;
    public String filePath;
    public long fileSize;
    public int fileStatus;

    public FileMessage3(Message2 message, String filePath, long fileSize, String fileId, int fileStatus) {
        // Takes only the other message's key id, sender flag and peer, with no subject or text,
        // chat type 25 and read status 1.
        super(message.getKeyId(), message.isSender(),message.getPeer(), null,null,25,1);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        // Derived from the path rather than passed in, so a null or slash-free path becomes the
        // name itself.
        this.fileName = getFileNameFromPath(filePath);
    }

    public FileMessage3(long keyId, boolean isSender, PeerInfo peer, String subject, String text,
                        int chatType, int readStatus, String filePath, long fileSize, String fileId, int fileStatus) {
        super(keyId,isSender,peer,subject,text,chatType,readStatus);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        this.fileName = getFileNameFromPath(filePath);
    }

    /**
     * These static accessors are how the anonymous task in scheduleFileTimeout reaches its
     * enclosing instance.
     */
    public static String getFileId(FileMessage3 instance) {
        return instance.fileId;
    }

    public static Timer getFileTimer(FileMessage3 instance) {
        return instance.fileTimer;
    }

    public static void notifyFileDisabled(FileMessage3 instance, String fileId, boolean isSender) {
        instance.broadcastFileDisabled(fileId, isSender);
    }

    public static String getFileNameFromPath(String filePath) {
        String fileName = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            // Keeps what follows the last slash: "/sdcard/a/b.jpg" gives "b.jpg" and "dir/" gives
            // an empty name; with no slash the whole path is returned and an error logged.
            int index = filePath.lastIndexOf("/");
            if (-1 != index) {
                fileName = filePath.substring(index + 1);
            } else {
                LogApi.e(TAG2, "getFileNameFromFilePath fileName not found");
            }
        }
        return fileName;
    }

    public static String getFilePathFromBody(String body) {
        if (TextUtils.isEmpty(body)) {
            LogApi.e(TAG2, "getFilePathFromBody body is empty");
            return null;
        }

        // The first occurrence of the marker splits the body, so "/x/a.png size:1024" gives
        // "/x/a.png"; a body that starts with the marker gives null.
        final int index = body.indexOf(" size:");
        //body is error
        if (-1 == index) {
            LogApi.e(TAG2, "getFilePathFromBody body is error");
            return null;
        }

        String filePath = body.substring(0, index);
        if (TextUtils.isEmpty(filePath)) {
            LogApi.e(TAG2, "getFilePathFromBody filePath is empty");
            return null;
        }
        return filePath;
    }

    public static long getFileSizeFromBody(String body) {

        if (TextUtils.isEmpty(body)) {
            LogApi.e(TAG2, "getFileSizeFromBody body is empty");
            return -1;
        }

        int index = body.indexOf(" size:");

        //body is error
        if (-1 == index) {
            LogApi.e(TAG2, "getFileSizeFromBody body is error");
            return -1;
        }

        String strFileName = body.substring(0, index);
        if (TextUtils.isEmpty(strFileName)) {
            LogApi.e(TAG2, "getFileSizeFromBody fileName is empty");
            return -1;
        }

        // Parses everything after the marker, so "/x/a.png size:1024" gives 1024; an empty or
        // non-numeric tail, such as " 1024" with a space, gives -1 like every other failure.
        String strFileSize = body.substring(index + " size:".length());
        if (TextUtils.isEmpty(strFileSize)) {
            LogApi.e(TAG2, "getFileSizeFromBody strFileSize is empty");
            return -1;
        } else {
            try {
                return Long.parseLong(strFileSize);
            } catch (NumberFormatException e) {
                LogApi.e(TAG2, "getFileSizeFromBody parseLong");
                return -1;
            }
        }
    }

    /**
     * Returns 1 when the manager is absent, the file check reports an error or no message id
     * matches fileId; 0 only means transferFileExt was called.
     */
    public static int sendFileExt(String receiver, String filename, String fileId) {
        MessagingManager messagingManager = MessagingManager.getInstance();
        if (messagingManager == null) {
            LogApi.e(TAG2, "sendFileExt instance is empty");
            return 1;
        }

        if (AppContext. checkFileError(filename, false)) {
            LogApi.e(TAG2, "sendFileExt filePath is error");
            return 1;
        }

        long messageId = ImMessageStore.queryMsgIdByFileId(fileId);
        if (messageId < 0) {
            LogApi.e(TAG2, "sendFileExt msgId is error");
            return 1;
        }
        messagingManager.transferFileExt(receiver, filename, messageId, fileId);
        return 0;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public final void broadcastFileDisabled(String fileId, boolean isIsSender) {
        LogApi.d(TAG2, "broadcastFileDisabled fileId : " + fileId + " isSender : " + isIsSender);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the file id and sender flag.
        Intent intent = new Intent("EVENT_FILE_DISABLED");
        intent.putExtra("PARAM_FILE_ID", fileId);
        intent.putExtra("PARAM_IS_SENDER", isIsSender);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
    /**
     * Set file timer
     */
    public void scheduleFileTimeout() {
        // Only a file still at status 0 gets a timeout; any other status is logged and skipped.
        if (this.fileStatus != 0) {
            LogApi.i(TAG2, "setFileTimerTask fileId : " + fileId + " fileStatus : " + fileStatus);
            return;
        }
        LogApi.i(TAG2, "setFileTimerTask fileId : " + fileId + " isSender : " + sender);
        // Each call makes a new Timer, which runs its own thread, and stores it in fileTimer for
        // the task to cancel.
        fileTimer = new Timer();
        fileTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Re-reads the status by fileId because it may have changed while waiting; a
                // non-zero value means the timer is simply cancelled.
                int fileStatusDB = ImMessageStore.getInstance().queryFileStatusByFileId(getFileId(FileMessage3.this));
                if (fileStatusDB != 0 ){
                    LogApi.i(TAG2, "setFileTimerTask fileId : " + getFileId(FileMessage3.this) + " fileStatusDB : " + fileStatusDB);
                    getFileTimer(FileMessage3.this).cancel();
                    return;
                }

                LogApi.i(TAG2, "setFileTimerTask broadcastFileDisabled fileId : " + getFileId(FileMessage3.this)
                        + " fileStatusDB : " + fileStatusDB + " isSender : " + FileMessage3.this.sender);
                // Persists status 8 before broadcasting, so a receiver that reads the store
                // already sees it.
                ImMessageStore.getInstance().saveFileStatusByFileId(getFileId(FileMessage3.this),8);
                notifyFileDisabled(FileMessage3.this,getFileId(FileMessage3.this),FileMessage3.this.sender);

                // The task runs once, and cancelling then ends the timer's thread.
                getFileTimer(FileMessage3.this).cancel();
            }
        }, 20 * 1000);
    }

    /**
     * Adds no file fields to equality; two file messages compare and hash as TextMessage decides.
     */
    @Override
    public boolean equals(Object otherObj) {
        return super.equals(otherObj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
