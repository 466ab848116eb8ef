/*
 * Holds one message's fields as a mutable bean: the raw ContentValues alongside call id, address,
 * text, read flag, status, timestamp and row id, each set and read without validation.
 */
package elrodex;

import android.content.ContentValues;

public class MessageRecord {

  public ContentValues values;
  public String callId;
  public String address;
  public String text;
  public boolean read;
  public int status;
  public long timestamp;
  /**
   * rowId has a setter but no getter, so it can be read only through the public field.
   */
  public long rowId;

  public String getText() {
    return text;
  }

  public ContentValues getValues() {
    return values;
  }

  public int getStatus() {
    return status;
  }

  public String getCallId() {
    return callId;
  }

  public String getAddress() {
    return address;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean isRead() {
    return read;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setValues(ContentValues values) {
    this.values = values;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setCallId(String callId) {
    this.callId = callId;
  }

  public void setRead(boolean read) {
    this.read = read;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setRowId(long rowId) {
    this.rowId = rowId;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
