package app.im;

/**
 * Storage contract for file shares, called by SciShareCallbackImpl, GroupFileShareReceiver and
 * ImProcessor. A record id is the cookie handed to the native share calls, a share id is the
 * native share handle. Most methods take long runs of String parameters in a fixed order, so
 * swapped arguments still compile. Match each call to the order declared here.
 */
public interface MessageStore {
  /**
   * Stores the transfer id the native layer assigned to an outgoing record.
   */
  boolean isRecordPresent(long recordId, long transferId);
  /**
   * Stores the global message id of a record.
   */
  long findRowId(long recordId, String globalMsgId);
  /**
   * Group file of share type 7: no duration, no preview.
   */
  void insertMessage(long shareId, String globalGroupId, String member, String description,
          String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
          String fileType, String globalTransId, long partpListId, String iconInfoStr,
          long iconTimeStamp, int msgSubType, String peerIcon, String contributionId, String iconUrl,
          String iconInfo);
  /**
   * One-to-one voice message.
   */
  void onRecvPtt(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
          long duration, String globalMsgId, String globalMsgTime, String globalTransId,
          String downloadUrl, long validity, int transferType, String contributionId,
          String replyToContributionId, boolean needDisplay, int serviceKind);
  /**
   * Stores the global transfer id of a record.
   */
  boolean hasFileTransfer(long recordId, String globalTransId);
  /**
   * Group video: duration and preview.
   */
  void insertChatMessage(long shareId, String globalGroupId, String member, String description,
          String peerDisplayName, String senderNumber, String fileName, long fileSize, long duration,
          String fileExt, String fileType, String globalTransId, long partpListId, String previewPath,
          String iconInfoStr, long iconTimeStamp, int msgSubType, String peerIcon,
          String contributionId, String iconUrl, String iconInfo);
  /**
   * One-to-one image.
   */
  void onRecvImage(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
          String globalMsgId, String globalMsgTime, String globalTransId, String previewPath,
          String downloadUrl, long validity, int transferType, String contributionId,
          String replyToContributionId, boolean needDisplay, int serviceKind);
  /**
   * The share was sent or received completely.
   */
  void onShareComplete(long recordId, long shareId, String globalTransId, int fallbackType);
  /**
   * The peer accepted an outgoing share.
   */
  void deleteMessage(long recordId, long shareId);
  long findRecordIdByFileId(String globalMsgId);
  /**
   * One-to-one file of any other share type, or any share with an enrich type.
   */
  void onRecvFile(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
          String globalMsgId, String globalMsgTime, String globalTransId, String previewPath,
          String downloadUrl, long validity, int transferType, String contributionId,
          String replyToContributionId, int notificationDisposition, String fileId, int serviceKind,
          long duration, int enrichType);
  /**
   * Group voice message: duration, no preview.
   */
  void insertMessageRecord(long shareId, String globalGroupId, String member, String description,
          String peerDisplayName, String senderNumber, String fileName, long fileSize, long duration,
          String fileExt, String fileType, String globalTransId, long partpListId, String iconInfoStr,
          long iconTimeStamp, int msgSubType, String peerIcon, String contributionId, String iconUrl,
          String iconInfo);
  /**
   * An outgoing share refused by the server (403 with a service id): the record goes away.
   */
  void deleteByFileId(long shareId, String serviceId);
  /**
   * Group image: preview, no duration.
   */
  void insertSharedRecord(long shareId, String globalGroupId, String member, String description,
          String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
          String fileType, String globalTransId, long partpListId, String previewPath,
          String iconInfoStr, long iconTimeStamp, int msgSubType, String peerIcon,
          String contributionId, String iconUrl, String iconInfo);
  void onShareProgress(long recordId, long shareId, int cmd, int ratio);
  /**
   * One-to-one video.
   */
  void onRecvVideo(long shareId, String peerUri, String peerDisplayName, String fileName, int fileSize,
          String globalMsgId, String globalMsgTime, String globalTransId, long duration,
          String previewPath, String downloadUrl, long validity, int transferType,
          String contributionId, String replyToContributionId, boolean needDisplay, int serviceKind);
  /**
   * The peer, or the local user through ImProcessor, rejected the share.
   */
  void onShareRejected(long recordId, long shareId, long stateCode);
  /**
   * The share was canceled.
   */
  void updateRecordId(long recordId, long shareId);
  /**
   * Sending or receiving failed.
   */
  void updateValidity(long recordId, long shareId, long stateCode, int errorType, boolean uploadOnly);
  /**
   * One-to-one file of share type 7, same parameters as onRecvImage.
   */
  void onRecvType7File(long shareId, String peerUri, String peerDisplayName, String fileName,
          int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
          String previewPath, String downloadUrl, long validity, int transferType,
          String contributionId, String replyToContributionId, boolean needDisplay, int serviceKind);
  /**
   * Group file of any other share type: preview, and the duration last.
   */
  void insertExtendedRecord(long shareId, String globalGroupId, String member, String description,
          String peerDisplayName, String senderNumber, String fileName, long fileSize, String fileExt,
          String fileType, String globalTransId, long partpListId, String previewPath,
          String iconInfoStr, long iconTimeStamp, int msgSubType, String peerIcon,
          String contributionId, String iconUrl, String iconInfo, long duration);
}
