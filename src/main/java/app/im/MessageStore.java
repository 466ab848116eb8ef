package app.im;

/**
 * Storage contract for chat and file messages. Most methods take long runs of String parameters in
 * a fixed order, so swapped arguments still compile. Match each call to the order declared here.
 */
public interface MessageStore {

  boolean isRecordPresent(long transferId, long messageId);

  long findRowId(long transferId, String address);

  void insertMessage(long msgId, String sender, String receiver, String subject, String body,
          String contentType, String chatId, long timestamp, String messageId, String conversationId,
          String contributionId, long threadId, String extension, long size, int status,
          String fileName, String filePath, String thumbPath, String extra);

  void insertChatMessage(long msgId, String sender, String body, String chatId, int chatType,
          long timestamp, String messageId, String conversationId, String contributionId,
          String extension, long threadId, int status, String groupId, String extra,
          boolean isRead, int direction);

  boolean hasFileTransfer(long threadId, String address);

  /**
   * Unlike insertMessage, this takes a sentTime after timestamp and a groupId after extension.
   */
  void insertFileMessage(long msgId, String sender, String receiver, String subject, String body,
          String contentType, String chatId, long timestamp, long sentTime, String messageId,
          String conversationId, String contributionId, long threadId, String extension,
          String groupId, long size, int status, String fileName, String filePath,
          String thumbPath, String extra);

  /**
   * Takes a receiver and no timestamp, unlike insertChatMessage.
   */
  void insertGroupChatMessage(long msgId, String sender, String body, String chatId, int chatType,
          String receiver, String messageId, String conversationId, String contributionId,
          String extension, long threadId, int status, String groupId, String extra,
          boolean isRead, int direction);

  void updateMessageStatus(long msgId, long timestamp, String messageId, int status);

  void deleteMessage(long messageId, long threadId);

  long findRecordId(String address);

  /**
   * Takes an int readStatus in place of boolean isRead, and adds fileName, fileStatus and fileSize
   * before direction.
   */
  void insertFileChatMessage(long msgId, String sender, String body, String chatId, int chatType,
          String receiver, String messageId, String conversationId, String contributionId,
          String extension, long threadId, int status, String groupId, String extra,
          int readStatus, String fileName, int fileStatus, long fileSize, int direction);

  /**
   * Same as insertFileMessage but without a groupId.
   */
  void insertFileRecord(long msgId, String sender, String receiver, String subject, String body,
          String contentType, String chatId, long timestamp, long sentTime, String messageId,
          String conversationId, String contributionId, long threadId, String extension,
          long size, int status, String fileName, String filePath, String thumbPath,
          String extra);

  /**
   * transferId is a String here, whereas isRecordPresent, findRowId and updateProgress take it as
   * a long.
   */
  void deleteByFileId(long fileId, String transferId);

  /**
   * Same as insertFileMessage but without sentTime.
   */
  void insertExtendedRecord(long msgId, String sender, String receiver, String subject, String body,
          String contentType, String chatId, long timestamp, String messageId,
          String conversationId, String contributionId, long threadId, String extension,
          String groupId, long size, int status, String fileName, String filePath,
          String thumbPath, String extra);

  void updateTransferStatus(long messageId, long timestamp, int status, int reason);

  /**
   * Takes both receiver and timestamp, with timestamp placed after conversationId.
   */
  void insertRecord(long msgId, String sender, String body, String chatId, int chatType,
          String receiver, String messageId, String conversationId, long timestamp,
          String contributionId, String extension, long threadId, int status, String groupId,
          String extra, boolean isRead, int direction);

  void updateProgress(long transferId, long progress, long fileSize);

  void updateRecordId(long messageId, long recordId);

  void updateDownloadability(long messageId, long recordId, long timestamp, int status,
          boolean downloadable);

  /**
   * Same parameter list as insertGroupChatMessage.
   */
  void insertTransferEntry(long msgId, String sender, String body, String chatId, int chatType,
          String receiver, String messageId, String conversationId, String contributionId,
          String extension, long threadId, int status, String groupId, String extra,
          boolean isRead, int direction);

  /**
   * insertExtendedRecord's parameters plus a trailing duration.
   */
  void insertMediaMessage(long msgId, String sender, String receiver, String subject, String body,
          String contentType, String chatId, long timestamp, String messageId,
          String conversationId, String contributionId, long threadId, String extension,
          String groupId, long size, int status, String fileName, String filePath,
          String thumbPath, String extra, long duration);
}
