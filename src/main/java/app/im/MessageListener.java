package app.im;

import com.hihonor.rcs.common.PeerInfo;

import java.util.List;

/**
 * Callbacks for file transfers, keyed by file record id. Incoming transfers also carry the message
 * id, the sender contact and the file and cache URIs.
 */
public interface MessageListener {
    //on file transfer progress
    void onFileTransferProgress(long fileRecordId, int currentSize, int totalSize);

    //on file transfer completed
    void onFileTransferCompleted(long fileRecordId);

    //on file transfer cancelled
    void onFileTransferCancelled(long fileRecordId);

    //on file transfer aborted
    void onFileTransferAborted(long fileRecordId);

    //on file transfer rejected
    void onFileTransferRejected(long fileRecordId);

    //on file transfer Incoming
    void onFileTransferIncoming(
            long messageId, long fileRecordId, String fromContact,
            String fileUri, int fileSize, String cacheUri);

    void onFileSessionRemoved(long fileRecordId);

    void onFileChatGroupPartpInfoChange(String sCode, int infoType, List<PeerInfo> snList);
}
