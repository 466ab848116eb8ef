/*
 * Holds the changeable details of one transfer: its message id, call session, file or note data,
 * and progress flags. Callers fill it through setters and move it through numeric states with the
 * mark methods. Nothing here checks the values or synchronizes access.
 */
package app.im;

import android.os.RemoteException;

public class TransferTask {
  public int type = 1;

  public String senderName;

  public String fileName;

  public String peerNumber;

  public int resultCode;

  public long duration;

  public long msgId;

  public String filePath;

  public CallSession2 session;

  public long fileSize;

  public String note;

  public boolean sent = false;

  /**
   * State codes set by the mark methods: 0 initial, 1 transferred, 2 initiating, 3 canceled, 4
   * rejected, 5 canceling, 7 failed.
   */
  public int state = 0;

  public boolean completed = false;

  /**
   * Starts with duration 0, type 1, state 0 and both flags false; the other fields stay null or
   * zero until their setters run.
   */
  public TransferTask(long msgId, CallSession2 session2) {
    this.msgId = msgId;
    this.duration = 0;
    this.session = session2;
  }

  public int getType() {
    return type;
  }

  public String getSenderName() {
    return senderName;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * Several getters declare RemoteException even though they only return a field, so callers must
   * still catch or declare it.
   */
  public String getPeerNumber() throws RemoteException {
    return peerNumber;
  }

  public int getResultCode() throws RemoteException {
    return resultCode;
  }

  public long getDuration() throws RemoteException {
    return duration;
  }

  public String getFilePath() throws RemoteException {
    return filePath;
  }

  public String getNote() {
    return note;
  }

  public long getMsgId() throws RemoteException {
    return msgId;
  }

  /**
   * completed is separate from state; markTransferred does not set it, only setCompleted does.
   */
  public boolean isCompleted() {
    return completed;
  }

  public void markTransferred() {
    this.state = 1;
  }

  public void markRejected() {
    this.state = 4;
  }

  public void markCanceled() {
    this.state = 3;
  }

  public void markFailed() {
    this.state = 7;
  }

  /**
   * Both arguments are ignored; only the state changes, to 2.
   */
  public void markInitiating(int msgId, int flag) {
    this.state = 2;
  }

  public void markCanceling() {
    this.state = 5;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSenderName(String senderName) {
    this.senderName = senderName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setPeerNumber(String peerNumber) {
    this.peerNumber = peerNumber;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setSent(boolean sent) {
    this.sent = sent;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setMsgId(long msgId) {
    this.msgId = msgId;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }
}
