/*
 * Holds the state of one file transfer as a mutable bean: record, thread, message and transfer
 * ids, several file paths, size, progress, status, direction, retry and pause data. Every field is
 * public and each accessor reads or writes exactly one field. Several accessors are named
 * differently from the field they touch, so callers can bypass or mismatch them. Identity rests on
 * recordId alone, and toString prints a compact subset for logs.
 */
package app.im;

import android.content.Context;

import com.hihonor.rcs.log.LogApi;

public class FileTransferEntry {

    /**
     * Sole basis of equals and hashCode, so entries with the same record id are equal whatever
     * else differs, and all entries left at the default 0 equal one another.
     */
    public long recordId;
    public long threadId;
    public String description;
    public long fileSize = 0;
    /**
     * Backs getLocalPath and setLocalPath; fileName is kept separately and never derived from it.
     */
    public String filePath;
    public String fileName;
    /**
     * Backs getPreviewPath and setPreviewPath.
     */
    public String bitmapPath2;
    /**
     * Backs getRemotePath and setRemotePath.
     */
    public String transfer;
    /**
     * Separate from transferStatus; setState and setTransferStatus each touch only their own
     * field.
     */
    public int state;
    public long progress;
    /**
     * Backs getThumbnailPath and setThumbnailPath.
     */
    public String thumbPath;
    public long messageId;
    public String sender;
    public String recipient;
    public String mimeType;
    public boolean isUploadOnly;
    /**
     * Read by getTransferType but written by setTransferTypeCode; there is no setTransferType.
     */
    public int transferTypeCode;
    public int direction;
    public int transferStatus;
    /**
     * Backs getErrorCode and setErrorCode.
     */
    public int failureReason;
    public String caption;
    public long lastUpdateTime;
    public int retryCount;
    public boolean isPaused;
    public long transferId;
    public String sourcePath;
    public String destinationPath;
    public String downloadUrl;
    public long validity;
    public String remark;
    public String tempPath;

    /**
     * Neither constructor sets anything: the context argument is ignored and every field starts at
     * its Java default, with fileSize explicitly 0.
     */
    public FileTransferEntry(Context context) {
    }

    public FileTransferEntry() {
    }

    public int getState() {
        return state;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getTransferId() {
        return transferId;
    }

    public int getTransferType() {
        return transferTypeCode;
    }

    public int getDirection() {
        return direction;
    }

    public void setTransferStatus(int status) {
        transferStatus = status;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setErrorCode(int code) {
        failureReason = code;
    }

    public void setThumbnailPath(String path) {
        thumbPath = path;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setValidity(long validity) {
        this.validity = validity;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPreviewPath(String path) {
        bitmapPath2 = path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemotePath(String remotePath) {
        transfer = remotePath;
    }

    public void setLocalPath(String localPath) {
        filePath = localPath;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setUploadOnly(boolean upload) {
        isUploadOnly = upload;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void setSender(String senderAddr) {
        sender = senderAddr;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getCaption() {
        return caption;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getErrorCode() {
        return failureReason;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public String getThumbnailPath() {
        return thumbPath;
    }

    public void setLastUpdateTime(long updateTime) {
        lastUpdateTime = updateTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTransferId(long transferId) {
        this.transferId = transferId;
    }

    public long getValidity() {
        return validity;
    }

    public void setTransferTypeCode(int type) {
        transferTypeCode = type;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPreviewPath() {
        return bitmapPath2;
    }

    public String getDescription() {
        return description;
    }

    public String getRemotePath() {
        return transfer;
    }

    public String getLocalPath() {
        return filePath;
    }

    public boolean isUploadOnly() {
        return isUploadOnly;
    }

    public long getMessageId() {
        return messageId;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public long getProgress() {
        return progress;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getRemark() {
        return remark;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Checks whether the given object is a FileTransferEntry with the same record id as this one.
     *
     * @param obj a FileTransferEntry object
     * @return true if obj is a FileTransferEntry with the same record id
     */
    @Override
    public boolean equals(Object obj) {
        // Logs before returning false, so a null comparison shows up as an error in the log.
        if (obj == null) {
            LogApi.e("FileTransferEntry", "equals: obj is null.");
            return false;
        }

        if (obj == this)
            return true;

        if (!(obj instanceof FileTransferEntry))
            return false;

        return ((FileTransferEntry) obj).getRecordId() == getRecordId();
    }


    @Override
    public int hashCode() {
        // Folds the 64-bit record id into 32 bits by XOR of its halves, as Long.hashCode does: 5
        // gives 5, and 4294967297 (2^32 + 1) gives 0. Changing recordId while the entry sits in a
        // hash-based collection makes it unfindable.
        return (int) (recordId ^ (recordId >>> 32));
    }

    @Override
    public String toString() {
        // Prints ids, name, size, progress, URL, validity, type code and the upload-only flag;
        // paths, sender and recipient are left out.
        return "FileTransferEntry: recordId=" + recordId + "; threadId=" + threadId + "; transferId=" + transferId
                + "; filename=" + fileName + "; filesize=" + fileSize + ";progress=" + progress + "; downloadUrl="
                + downloadUrl + ";validity=" + validity + "; transferType=" + transferTypeCode + " isUploadOnly="
                + isUploadOnly;
    }

}
