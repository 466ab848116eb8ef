/*
 * Sends and receives post-call notes and audio messages for one peer number, and reports each
 * outcome to the rest of the app through local broadcasts. An instance wraps a normalized peer
 * number and provides the outgoing paths, sendNote and sendAudioMessage. These check input, limits
 * and connectivity before handing the payload to MessagingManager. The static methods handle
 * incoming messages and results: they look up stored messages in ImMessageStore and accept, reject
 * or auto-decide incoming audio transfers. They also delete failed records and broadcast
 * ACTION_SEND_INFO_RESULT, ACTION_RECEIVE_POST_CALL_INFO_NTY or a generic incoming-message event.
 * Size and duration limits are read from MessagingManager on every call rather than cached.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;

import java.io.File;
import java.io.Serializable;

/**
 * Each instance is bound to one peer. The constants below are the broadcast actions and extra keys
 * that receivers read, plus the result and info-type codes carried in them.
 */
public class PostCallManager implements Serializable {
  public static final String TAG = "PostCall";

  private static final long serialVersionUID = -8688529867887797516L;

  // constants definition
  public static final String ACTION_RECEIVE_POST_CALL_INFO_NTY =
          "com.hihonor.rcs.postcall.ACTION_RECEIVE_POST_CALL_INFO_NTY";

  public static final String ACTION_SEND_INFO_RESULT =
          "com.hihonor.rcs.postcall.ACTION_SEND_INFO_RESULT";

  public static final String EXTRA_INFO_TYPE = "info_type";

  public static final String EXTRA_RESULT = "result";

  public static final String EXTRA_NUMBER = "number";

  public static final String EXTRA_NOTE = "note";

  public static final String EXTRA_AUDIO_MESSAGE_PATH = "audio_message_path";

  public static final String EXTRA_AUDIO_MESSAGE_SIZE = "audio_message_size";

  public static final String EXTRA_AUDIO_MESSAGE_DURATION = "audio_message_duration";

  public static final String EXTRA_AUDIO_MESSAGE_ID = "audio_message_id";

  /**
   * Result codes carried in EXTRA_RESULT and also returned by sendNote and sendAudioMessage;
   * success is 0 and failure is 1.
   */
  public static final int POST_CALL_RESULT_SUCCESS = 0;

  public static final int POST_CALL_RESULT_FAILURE = 1;

  /**
   * Info-type codes for EXTRA_INFO_TYPE: a note, a finished audio message, or an incoming audio
   * message that waits for the user to accept or reject it.
   */
  public static final int POST_CALL_INFO_TYPE_NOTE = 1;

  public static final int POST_CALL_INFO_TYPE_AUDIO = 2;

  public static final int POST_CALL_INFO_TYPE_AUDIO_REQUEST = 3;

  public static final String EXTRA_MESSAGE = "message";

  /**
   * Captured once at construction and read only by isNetAndImsOnline; the static methods use
   * AppContext.context instead.
   */
  public final Context context = AppContext.getContext();

  /**
   * Compared against String.length, so a 60-character note passes and a 61-character note fails.
   */
  public static final int MAX_NOTE_LENGTH = 60; // max length of note

  public final String number;

  public PostCallManager(String number) {
    // Normalizes the address, adjusts the number format and keeps only the user part of the
    // resulting URI, so every send from this instance targets that same string.
    this.number = SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(ImMessageStore.normalizeAddress(number)));
  }

  public int sendNote(String note) {
    SciLog.logApi(TAG, "sendNote enter");
    // Checks run in order: content, then length, then connectivity, then the messaging instance.
    // Each failure returns POST_CALL_RESULT_FAILURE without sending anything.
    if (note == null || TextUtils.isEmpty(note)) {
      SciLog.logApi(TAG, "sendNote note is empty");
      return POST_CALL_RESULT_FAILURE;
    }
    if (note.length() > MAX_NOTE_LENGTH) {
      SciLog.logApi(
          TAG, "sendNote note length[" + note.length() + "] exceed the limit[" + MAX_NOTE_LENGTH + "]");
      return POST_CALL_RESULT_FAILURE;
    }
    if (!isNetAndImsOnline()) {
      SciLog.logApi(TAG, "sendNote network unavailable");
      return POST_CALL_RESULT_FAILURE;
    }
    MessagingManager instance = MessagingManager.getInstance();
    if (instance == null) {
      SciLog.logApi(TAG, "sendNote no message instance");
      return POST_CALL_RESULT_FAILURE;
    }

    // send message
    Intent intent = new Intent();
    // Tags the outgoing text with enriched-calling type 2, the same value that acceptAudioMessage
    // and rejectAudioMessage require from getEnrichedCallType.
    intent.putExtra("enriched_calling_type", 2);

    long msgId = instance.sendTextMessage(number, note, intent);

    // Reloads the stored record by the returned id to reset its content type to 0; if no text
    // record is found, this step is skipped.
    Message2 msg = ImMessageStore.getInstance().getMessageByMessageId2(msgId, 1);
    if (msg != null && msg instanceof TextMessage) {
      TextMessage textMsg = (TextMessage) msg;
      textMsg.setContentType(0);
    }

    // Success depends only on the id being positive; for example, an id of -1 from sendTextMessage
    // yields POST_CALL_RESULT_FAILURE.
    return (msgId > 0) ? POST_CALL_RESULT_SUCCESS : POST_CALL_RESULT_FAILURE;
  }

  /**
   * This method is used to send audio message
   *
   * @param filePath File path
   * @param duration Duration of audio message
   * @return 0 on success, 1 on failure
   */
  public int sendAudioMessage(String filePath, int duration) {
    SciLog.logApi(TAG, "sendAudioMessage, path: '" + filePath + "', duration: " + duration);

    // check the parameters
    File file = new File(filePath);
    // Rejects missing paths and directories before any limit or network check, so a bad path never
    // reaches the transfer call.
    if (!file.exists() || !file.isFile()) {
      SciLog.logApi(TAG, "sendAudioMessage invalid file[" + filePath + "]");
      return POST_CALL_RESULT_FAILURE;
    }

    // check the duration
    Long maxDuration = getMaxDuration();

    // A limit of zero or less turns the check off. For example, with a limit of 120 a duration of
    // 121 fails, while with a limit of 0 any duration passes.
    if (maxDuration.compareTo(0L) > 0 && duration > maxDuration) {
      SciLog.logApi(TAG, "sendAudioMessage duration[" + duration + "] exceed the limit[" + maxDuration + "]");
      return POST_CALL_RESULT_FAILURE;
    }

    // check the file size
    Long maxFileSize = getMaxFileSize();
    // The size limit is in bytes (the configured value times 1024, see getMaxFileSize) and, like
    // the duration limit, is skipped when it is not positive.
    if (maxFileSize.compareTo(0L) > 0 && file.length() > maxFileSize) {
      SciLog.logApi(
          TAG, "sendAudioMessage file size[" + file.length() + "] exceed the limit[" + maxFileSize + "]");
      return POST_CALL_RESULT_FAILURE;
    }

    // check the network
    if (!isNetAndImsOnline()) {
      SciLog.logApi(TAG, "sendAudioMessage network unavailable");
      return POST_CALL_RESULT_FAILURE;
    }

    MessagingManager instance = MessagingManager.getInstance();

    if (instance == null) {
      SciLog.logApi(TAG, "sendAudioMessage no message instance");
      return POST_CALL_RESULT_FAILURE;
    }

    // Passes the file and its duration to the generic transfer with fixed mode arguments; only a
    // null return counts as failure here.
    if (instance.transferGenericFile(
            number,
            filePath,
            -1L,
            null,
            4,
            duration,
            2) == null) {
      SciLog.logApi(TAG, "instance.transferEnCallImageFile session is null.");
      return POST_CALL_RESULT_FAILURE;
    }

    return POST_CALL_RESULT_SUCCESS;
  }

  /**
   * This method is used to accept an audio message
   *
   * @param msgId Message ID
   */
  public static void acceptAudioMessage(long msgId) {
    SciLog.logApi(TAG, "acceptAudioMessage, msgId: " + msgId);

    // Only messages tagged with enriched-calling type 2 are handled; any other message is left
    // untouched.
    if (ImMessageStore.getInstance().getEnrichedCallType(msgId) != 2) {
      SciLog.logApi(TAG, "acceptAudioMessage failed, not postcall message");
      return;
    }

    // get the transfer entry according to the msgId
    FileTransferEntry entry = ImMessageStore.getInstance().getFileTransferEntryByRecordId(msgId, 1);
    if (entry == null) {
      SciLog.logApi(TAG, "acceptAudioMessage failed, transfer entry not found");
      return;
    }

    // check if the transfer record's type is incoming and the state is initial
    if ((entry.getDirection() != 1)
        || (entry.getState() != 0)) {
      SciLog.logApi(
          TAG,
          "acceptAudioMessage failed, type: "
              + entry.getDirection()
              + ", status: "
              + entry.getState());
      return;
    }

    // Reached only for an incoming entry (direction 1) that is still in its initial state (0);
    // setting transfer state 1 accepts it.
    MessagingManager.getInstance().setFileTransferState(msgId, 1);
  }

  /**
   * This method is used to reject audio message
   *
   * @param msgId Message ID
   */
  public static void rejectAudioMessage(long msgId) {
    SciLog.logApi(TAG, "rejectAudioMessage, msgId: " + msgId);

    if (ImMessageStore.getInstance().getEnrichedCallType(msgId) != 2) {
      SciLog.logApi(TAG, "rejectAudioMessage failed, not postcall message");
      return;
    }

    // get the transfer entry according to the msgId
    FileTransferEntry entry = ImMessageStore.getInstance().getFileTransferEntryByRecordId(msgId, 1);
    if (entry == null) {
      SciLog.logApi(TAG, "rejectAudioMessage failed, transfer entry not found");
      return;
    }

    // check if the transfer record's type is incoming and the state is initial
    if ((entry.getDirection() != 1)
        || (entry.getState() != 0)) {
      SciLog.logApi(
          TAG,
          "rejectAudioMessage failed, type: "
              + entry.getDirection()
              + ", status: "
              + entry.getState());
      return;
    }

    // Flags the file session first and then deletes the message record, so the rejected audio does
    // not remain as a message; a failed delete is only logged.
    MessagingManager.getInstance().setFileSessionFlag(msgId, 1);

    int result = AppContext.deleteMessageByMsgId2(msgId, 1);
    SciLog.d(TAG, "rejectAudioMessage delete the msg: " + (result > 0 ? "OK" : "FAILED"));
  }

  /**
   * This method is used to check if the mobile is online or not
   *
   * @return true if the network is available and IMS is connected
   */
  public final boolean isNetAndImsOnline() {
    // Both conditions must hold; because && short-circuits, IMS state is not queried when no
    // network is available.
    boolean status =
        (SysApi.NetUtils.isNetworkAvailable(context)) && (LoginApi.isImsConnected());
    SciLog.d(TAG, "getNetAndImsStatus: " + status);
    return status;
  }

  /**
   * This method is used to auto reject audio message
   *
   * @param id Message ID
   * @throws Exception Exception
   */
  public static void autoRejectAudioMessage(long id) throws Exception {
    // Rejects with reason code 3, then turns the record id into its message id through the
    // transfer entry and deletes that message. Any exception reaches the caller;
    // onReceiveAudioMessageNotification2 catches it.
    MessagingManager.getInstance().rejectFileTransfer(id, 3);
    int result = AppContext.deleteMessageByMsgId2(ImMessageStore.getInstance().getFileTransferEntryByRecordId(id).getMessageId(), 1);
    SciLog.d(TAG, "autoRejectAudioMessage delete the msg: " + (result > 0 ? "OK" : "FAILED"));
  }

  /**
   * This method is used to report audio message transfer is failed
   *
   * @param fileMessage Message
   * @param isSender Flag for sending
   */
  public static void reportAudioMessageTransferFailed(FileMessage2 fileMessage, boolean isSender) {
    if (fileMessage == null) {
      SciLog.logNty(TAG, "reportAudioMessageTransferFailed invalid message");
      return;
    }

    SciLog.logNty(
        TAG,
        "reportAudioMessageTransferFailed postcall report to user, msgId: "
            + fileMessage.getKeyId()
            + ", file '"
            + fileMessage.getFilePath()
            + "', duration "
            + fileMessage.getSubType()
            + ", peer number '"
            + fileMessage.getPeer().getNumber()
            + "', is sender? "
            + isSender);

    // delete the eMsgId from db
    int delResult = AppContext.deleteMessageByMsgId2(fileMessage.getKeyId(), 1);
    SciLog.d(
        TAG, "reportAudioMessageTransferFailed delete the msg: " + (delResult > 0 ? "OK" : "FAILED"));

    // The failed record is deleted in both directions, but only the sending side is told; the
    // receiving side gets no broadcast.
    if (!isSender) {
      return;
    }

    // broadcast ACTION_SEND_INFO_RESULT
    Intent intent = new Intent(ACTION_SEND_INFO_RESULT);
    // The file message's subtype is sent as the audio duration, matching what the log line above
    // prints as duration.
    intent.putExtra(EXTRA_RESULT, POST_CALL_RESULT_FAILURE);
    intent.putExtra(EXTRA_NUMBER, fileMessage.getPeer().getNumber());
    intent.putExtra(EXTRA_INFO_TYPE, POST_CALL_INFO_TYPE_AUDIO);
    intent.putExtra(EXTRA_AUDIO_MESSAGE_PATH, fileMessage.getFilePath());
    intent.putExtra(EXTRA_AUDIO_MESSAGE_DURATION, fileMessage.getSubType());
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
  }

  /**
   * This method is used to report audio message transfer is completed
   *
   * @param fileMessage Message
   * @param isSender Flag for sending
   */
  public static void reportAudioMessageTransferCompleted(
      FileMessage2 fileMessage, boolean isSender) {
    if (fileMessage == null) {
      SciLog.logNty(TAG, "reportAudioMessageTransferCompleted invalid message");
      return;
    }

    SciLog.logNty(
        TAG,
        "reportAudioMessageTransferCompleted postcall report to user, msgId: "
            + fileMessage.getKeyId()
            + ", file '"
            + fileMessage.getFilePath()
            + "', duration "
            + fileMessage.getSubType()
            + ", peer number '"
            + fileMessage.getPeer().getNumber()
            + "', is sender? "
            + isSender);

    Intent intent;
    // Receivers get a new-info notification, while senders get a result with success. Both carry
    // the same number, type, path, duration and the message itself, unlike the failure report,
    // which leaves the message out.
    if (!isSender) {
      intent = new Intent(ACTION_RECEIVE_POST_CALL_INFO_NTY); // receiver
    } else {
      intent = new Intent(ACTION_SEND_INFO_RESULT); // sender
      intent.putExtra(EXTRA_RESULT, POST_CALL_RESULT_SUCCESS);
    }

    intent.putExtra(EXTRA_NUMBER, fileMessage.getPeer().getNumber());
    intent.putExtra(EXTRA_INFO_TYPE, POST_CALL_INFO_TYPE_AUDIO);
    intent.putExtra(EXTRA_AUDIO_MESSAGE_PATH, fileMessage.getFilePath());
    intent.putExtra(EXTRA_AUDIO_MESSAGE_DURATION, fileMessage.getSubType());
    intent.putExtra(EXTRA_MESSAGE, fileMessage);
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
  }

  /**
   * This method is used to report audio message notification
   *
   * @param peerName peerName
   * @param peerNumber peerNumber
   * @param fileName fileName
   * @param fileSize fileSize
   * @param duration duration
   * @param recordId recordId
   */
  public static void reportAudioMessageNotification(
      String peerName, String peerNumber, String fileName, int fileSize, long duration, long recordId) {
    SciLog.logNty(
        TAG,
        "reportAudioMessageNotification postcall report to user,  recordId: "
            + recordId
            +", number '"
            + peerName
            + "'");

    // get the msgId according to the recordId
    Message2 message =
        ImMessageStore.getInstance().getFileMessageByRecordId(recordId);
    // EXTRA_AUDIO_MESSAGE_ID carries the stored message id rather than the record id passed in; an
    // unknown record stops here without broadcasting.
    if(message == null){
      SciLog.e(TAG, "reportAudioMessageNotification invalid recordId: " + recordId);
      return;
    }
    long msgId = message.getKeyId();
    SciLog.d(TAG, "reportAudioMessageNotification msgId '" + msgId + "'");

    Intent intent = new Intent(ACTION_RECEIVE_POST_CALL_INFO_NTY);
    intent.putExtra(EXTRA_NUMBER, peerNumber);
    intent.putExtra(EXTRA_INFO_TYPE, POST_CALL_INFO_TYPE_AUDIO_REQUEST);
    intent.putExtra(EXTRA_AUDIO_MESSAGE_SIZE, fileSize);
    intent.putExtra(EXTRA_AUDIO_MESSAGE_DURATION, duration);
    intent.putExtra(EXTRA_AUDIO_MESSAGE_ID, msgId);
    intent.putExtra(EXTRA_MESSAGE, message);
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
  }

  /**
   * This method is used to process audio message
   *
   * @param peerName peerName
   * @param peerNumber peerNumber
   * @param fileName fileName
   * @param fileSize fileSize
   * @param duration duration
   * @param recordId recordId
   */
  public static void onReceiveAudioMessageNotification2(
      String peerName, String peerNumber, String fileName, int fileSize, long duration, long recordId) {
    SciLog.d(
        TAG,
        "onReceiveAudioMessageNotification postcall displayName ******'', "
            + "fileName '"
            + fileName
            + "', fileSize "
            + fileSize
            + " bytes, duration "
            + duration);

    // get the values of 3 params related to max duration and max size
    Long maxDuration = getMaxDuration();
    Long maxRecvSize = getMaxReceiveSize();
    Long warnSize = getWarnFileSize();

    SciLog.d(
        TAG,
        "onReceiveAudioMessageNotification postcall ftMaxReceiveSize "
            + maxRecvSize
            + " bytes, "
            + "ftWarnSize "
            + warnSize
            + " bytes, "
            + "maxDuration "
            + maxDuration);

    try {
      // Branches are tried in order. With maxDuration 120, maxRecvSize 10240 and warnSize 5120: a
      // duration of 150 is rejected, a fileSize of 0 is rejected, a fileSize of 6000 asks the
      // user, and 3000 is accepted automatically. A negative warn size passes the != 0 test and
      // sends every remaining file to the user.
      if (maxDuration.compareTo(0L) > 0 && duration > maxDuration) {
        SciLog.d(TAG, "onReceiveAudioMessageNotification exceed max duration, auto reject");
        autoRejectAudioMessage(recordId);
      } else if (fileSize <= 0 || (maxRecvSize.compareTo(0L) > 0 && fileSize > maxRecvSize)) {
        SciLog.d(TAG, "onReceiveAudioMessageNotification exceed max recv size, auto reject");
        autoRejectAudioMessage(recordId);
      } else if ((warnSize.compareTo(0L) != 0) && (fileSize >= warnSize)) {
        SciLog.d(TAG, "onReceiveAudioMessageNotification notify user");
        // report to user
        reportAudioMessageNotification(peerName, peerNumber, fileName, fileSize, duration, recordId);
      } else {
        SciLog.d(TAG, "onReceiveAudioMessageNotification auto accept");
        // auto accept
        MessagingManager.getInstance().acceptFileTransfer(recordId);
      }
    } catch (Exception ex) {
      // Any exception, including one from autoRejectAudioMessage, is logged and swallowed, so
      // handling an incoming notification never throws.
      SciLog.d(TAG, "onReceiveAudioMessageNotification() Exception: " + ex.getMessage());
    }
  }

  /**
   * This method is used to report the result of sending a note
   *
   * @param spMsgId Message ID
   * @param pcGlobalMsgId Global message ID of the post-call note
   * @param result Result
   */
  public static void reportSendNoteResult(long spMsgId, String pcGlobalMsgId, int result) {
    Message2 message =
        ImMessageStore.getInstance().getMessageByMessageId2(spMsgId, 1);
    // Only text messages are reported; a missing or non-text record produces no broadcast.
    if (message == null) {
      return;
    }

    if (message instanceof TextMessage) {
      TextMessage textMessage = (TextMessage) message;

      String number = textMessage.getPeer().getNumber();
      String note = textMessage.getBody();

      SciLog.logNty(
          TAG,
          "reportSendNoteResult postcall result: msgId: "
              + spMsgId
              + ", pcGlobalMsgId: '"
              + pcGlobalMsgId
              + "', number: '"
              + number
              + "', note: "
              + "******'',"
              + " result: "
              + result);

      // send result to user
      Intent intent = new Intent(ACTION_SEND_INFO_RESULT);
      int retCode = POST_CALL_RESULT_SUCCESS;

      // A non-zero result means failure: the stored note is deleted and EXTRA_MESSAGE is left out.
      // The number and body were read beforehand, so they are still sent either way.
      if (result != 0) {
        retCode = POST_CALL_RESULT_FAILURE;

        // delete the eMsgId from db
        int delResult = AppContext.deleteMessageByMsgId2(spMsgId, 1);
        SciLog.d(
            TAG, "reportSendNoteResult delete the msg: " + (delResult > 0 ? "OK" : "FAILED"));
      } else {
        intent.putExtra(EXTRA_MESSAGE, textMessage);
      }

      intent.putExtra(EXTRA_NUMBER, number);
      intent.putExtra(EXTRA_INFO_TYPE, POST_CALL_INFO_TYPE_NOTE);
      intent.putExtra(EXTRA_NOTE, note);
      intent.putExtra(EXTRA_RESULT, retCode);
      LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }
  }

  /**
   * This method is used for get max duration
   *
   * @return long
   */
  public static long getMaxDuration() {
    return MessagingManager.getInstance().getMaxRramDuration();
  }

  /**
   * This method is used for get max receive size
   *
   * @return long
   */
  public static long getMaxReceiveSize() {
    // The configured value is multiplied by 1024 to get bytes; for example, 2048 becomes 2097152.
    // The 1024L operand makes the product a long.
    return MessagingManager.getInstance().getMaxFileSizeLimit()
        * 1024L;
  }

  /**
   * This method is used for get ft max file size
   *
   * @return long
   */
  public static long getMaxFileSize() {
    return MessagingManager.getInstance().getMaxFileSize()
        * 1024L;
  }

  /**
   * This method is used for get ft warn file size
   *
   * @return long
   */
  public static long getWarnFileSize() {
    return MessagingManager.getInstance().getWarnFileSize()
        * 1024L;
  }

  /**
   * Stores an incoming post-call note through sendGroupMessageRaw, whose return value is used as
   * the local message id. It then announces the note twice: once as post-call info and once as a
   * generic incoming message.
   */
  public static void onReceiveNewNote(
      String pcGlobalMsgId,
      String smsTime,
      String sipNumber,
      String peerNumber,
      String subject,
      String payloadAttestation,
      String mgCertRef,
      String payloadSignature,
      String encrypted,
      int protocol) {
    MessagingManager instance = MessagingManager.getInstance();
    if (instance == null) {
      SciLog.d(TAG, "onReceiveNewNote no messaging instance");
      return;
    }

    long spMsgId =
        instance.sendGroupMessageRaw(
            pcGlobalMsgId,
            sipNumber,
            peerNumber,
            subject,
            smsTime,
            payloadAttestation,
            mgCertRef,
            payloadSignature,
            encrypted,
            protocol);
    Message2 message =
        ImMessageStore.getInstance().getMessageByMessageId2(spMsgId, 1);
    // If the stored record cannot be loaded as text, neither broadcast is sent.
    if (message == null || !(message instanceof TextMessage)) {
      return;
    }

    TextMessage textMessage = (TextMessage) message;
    String number = textMessage.getPeer().getNumber();
    String note = textMessage.getBody();

    SciLog.d(
        TAG,
        "onReceiveNewNote number: '"
            + number
            + "', note: "
            + "******'',"
            + " globalMsgId: "
            + pcGlobalMsgId);

    // broadcast ACTION_RECEIVE_POST_CALL_INFO_NTY
    Intent intent = new Intent(ACTION_RECEIVE_POST_CALL_INFO_NTY);
    intent.putExtra(EXTRA_NUMBER, number);
    intent.putExtra(EXTRA_INFO_TYPE, POST_CALL_INFO_TYPE_NOTE);
    intent.putExtra(EXTRA_NOTE, note);
    intent.putExtra(EXTRA_MESSAGE, textMessage);
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);

    // When messaging is enabled, the stored record is broadcast by id. Otherwise a record is built
    // with the subject as its body, so the generic broadcast still carries the text.
    if (MessagingManager.isEnabled()) {
      broadcastIncomingMessage3(sipNumber, spMsgId, 1);
    } else {
      Message2 msgRecord =
          ImMessageStore.createMessageRecord(
              1,
              -1L,
              false,
              new PeerInfo(peerNumber),
              1,
              null,
              -1L);
      msgRecord.setBody(subject);
      broadcastIncomingSender(sipNumber, msgRecord, 1);
    }
  }

  public static void broadcastIncomingMessage3(
      String peerName, long msgId, int type) {
    SciLog.d(TAG, "broadcastIncomingMessage() msgId:" + msgId + ", chatType:" + type);

    Message2 record =
        ImMessageStore.getInstance()
            .getMessageByMessageId2(msgId, type);

    // The display name is overwritten only when a record exists and the name is non-empty; a null
    // record is still broadcast as a null extra.
    if (record != null && !TextUtils.isEmpty(peerName)) record.getPeer().setName(peerName);

    Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING");
    intent.putExtra(EXTRA_MESSAGE, record);
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
  }

  public static void broadcastIncomingSender(
      String peerName, Message2 record, int type) {
    SciLog.d(
        TAG,
        "broadcastIncomingMessage() senderName:"
            + peerName
            + ", chatType:"
            + type);

    // Same name rule as broadcastIncomingMessage3, but the caller supplies the record instead of
    // it being looked up by id.
    if (!TextUtils.isEmpty(peerName) && record != null) record.getPeer().setName(peerName);

    Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING");
    intent.putExtra(EXTRA_MESSAGE, record);
    LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
  }

  /** This method is used for create the instance of PostCallManager object */
  public static PostCallManager create(String address) {
    return new PostCallManager(address);
  }
}
