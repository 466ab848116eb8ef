/*
 * Holds one chat message, identified by keyId, and is serializable with a fixed serialVersionUID.
 * equals and hashCode use keyId alone, so two copies of the same stored message compare equal.
 * dateTime and globalMsgTimeText are kept in step: text is parsed into dateTime, and missing text
 * is rebuilt from dateTime. markAsRead sends the read acknowledgement through MessagingManager and
 * only affects received messages.
 */
package app.im;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message. Several getters reload fields from ImMessageStore on every call, depending
 * on chatType.
 */
public class Message2 implements Serializable {
  private static final long serialVersionUID = 3935634353571408964L;
  
  public static final String TAG = "IM_" + Message2.class.getSimpleName();
  
  public int statusFlags = 0;
  
  public boolean sender;
  
  public PeerInfo peer;
  
  /**
   * Zero means the time is not known yet; setGlobalMsgTimeText, getGlobalMsgTimeText and
   * loadFromCursor all check for it.
   */
  public long dateTime = 0L;
  
  public String body;
  
  public long sendTime;
  
  public int priority;
  
  public String transactionId;
  
  public int deliveryStatus;
  
  public long keyId;
  
  public String address;
  
  public String globalMsgTimeText;
  
  public String groupId;
  
  public String senderName;
  
  public String senderNumber;
  
  public String senderAddress;
  
  public int contentType;
  
  public int chatType;
  
  public long updatedTime = 0L;
  
  public String extraInfo;

  public String referredByUri;

  public int errorCode;
  
  /**
   * dateTime is still 0 here, so the setter always parses a usable time text into dateTime.
   */
  public Message2(long keyId, boolean sender, PeerInfo peer, String address, String globalMsgTimeText, int priority, int chatType) {
    this.keyId = keyId;
    this.sender = sender;
    this.peer = peer;
    this.address = address;
    setGlobalMsgTimeText(globalMsgTimeText);
    this.priority = priority;
    this.chatType = chatType;
  }
  
  public void setGlobalMsgTimeText(String globalMsgTimeText) {
    // For sent messages, dateTime is taken from the text only while it is 0. For received
    // messages, every parseable text overwrites it. The text itself is stored even when it cannot
    // be parsed.
    if ((this.dateTime == 0L || !this.sender)) {
      if (!TextUtils.isEmpty(globalMsgTimeText)) {
        Date date = AppContext.parseUtcDate(globalMsgTimeText);
        if (date != null)
          this.dateTime = date.getTime(); 
      } 
    } 
    this.globalMsgTimeText = globalMsgTimeText;
  }
  
  public void setUpdatedTime(long updatedTime) {
    this.updatedTime = updatedTime;
  }
  
  public void setPeer(PeerInfo peer) {
    this.peer = peer;
  }
  
  public void setSenderAddress(String senderAddress) {
    this.senderAddress = senderAddress;
  }
  
  public void setSenderNumber(String senderNumber) {
    this.senderNumber = senderNumber;
  }
  
  public void setContentType(int contentType) {
    this.contentType = contentType;
  }
  
  public void setDeliveryStatus(int deliveryStatus) {
    this.deliveryStatus = deliveryStatus;
  }
  
  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public String getExtraInfo() {
    return this.extraInfo;
  }

  public void setReferredByUri(String referredByUri) {
    this.referredByUri = referredByUri;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
  
  public void refreshDeliveryStatus() {
    // Copies only the delivery status from the stored copy; if the store returns nothing, the
    // current value is kept.
    Message2 message2 = ImMessageStore.getInstance().getMessageByMessageId2(this.keyId, this.chatType);
    if (message2 != null)
      this.deliveryStatus = message2.deliveryStatus; 
  }
  
  /**
   * Leaves chatType at 0, so the getters that consult the store by chat type keep their in-memory
   * fields.
   */
  public Message2() {}
  
  public void attachContext(Context context) {}
  
  public String getBody() {
    return this.body;
  }
  
  public String getGroupId() {
    if (this.chatType == 2) {
      Message2 message2 = ImMessageStore.getMsgExtInfo(this.keyId);
      // For chat type 2, the stored value replaces any groupId set through setGroupId on each
      // call.
      this.groupId = message2.groupId;
    } 
    return this.groupId;
  }
  
  public int getChatType2() {
    return this.chatType;
  }
  
  public String getSenderName() {
    if (this.chatType == 1) {
      // For chat type 1, this also overwrites senderNumber and senderAddress as a side effect, not
      // just the returned name.
      Message2 message2 = ImMessageStore.queryContributionInfo(this.keyId);
      this.senderName = message2.senderName;
      this.senderNumber = message2.senderNumber;
      this.senderAddress = message2.senderAddress;
    } 
    return this.senderName;
  }
  
  public long getSendTime() {
    return this.sendTime;
  }
  
  @Override
  public boolean equals(Object other) {
    boolean bool = false;
    if (null == other)
      return false; 
    if (other == this)
      return true; 
    // Equality ignores every field but keyId, which matches hashCode below.
    if (other instanceof Message2 && this.keyId == ((Message2)other).keyId)
      bool = true; 
    return bool;
  }
  
  public long getDateTime() {
    return this.dateTime;
  }
  
  public String getAddress() {
    // Asks the store only while address is null; a null answer is stored as "", so later calls
    // return "" without asking again.
    if (this.address == null && (
      this.address = ImMessageStore.getInstance().queryAddress(this.keyId)) == null)
      this.address = ""; 
    return this.address;
  }
  
  public String getGlobalMsgTimeText() {
    // Empty text with a known dateTime is rebuilt from dateTime and cached in the field.
    if (TextUtils.isEmpty(this.globalMsgTimeText) && 
      this.dateTime != 0L)
      setGlobalMsgTime(this.dateTime); 
    return this.globalMsgTimeText;
  }
  
  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low ones, as Long.hashCode does. Example: keyId 4294967297
    // (2^32 + 1) gives 1 ^ 1 in the low bits, so the hash is 0.
    return (int) (this.keyId ^ (this.keyId >>> 32));
  }
  
  public long getKeyId() {
    return this.keyId;
  }
  
  public long getMessageKeyId() {
    return this.keyId;
  }
  
  public PeerInfo getPeer() {
    return this.peer;
  }

  /**
   * The thread of the message: the one-to-one thread for chat type 1, the group or mass thread
   * otherwise.
   */
  public long getThreadId() {
    return this.chatType == 1 ? ImMessageStore.getConversationIdByMessageId(this.keyId)
        : GroupMessageDao.getThreadIdByMsgId(AppContext.context, this.keyId);
  }
  
  public int getContentType() {
    // Chat type 1 reads the contribution info, and types 2 and 3 read the extended info. Any other
    // type returns the value last set.
    if (this.chatType == 1)
      this.contentType = ImMessageStore.queryContributionInfo(this.keyId).contentType; 
    if (this.chatType == 3 || this.chatType == 2)
      this.contentType = ImMessageStore.getMsgExtInfo(this.keyId).contentType; 
    return this.contentType;
  }
  
  public int getDeliveryStatus() {
    return this.deliveryStatus;
  }
  
  public int getPriority() {
    return this.priority;
  }
  
  public boolean isSender() {
    return this.sender;
  }
  
  public void markAsRead() {
    SciLog.logApi(TAG, "read() isSender:" + this.sender + ", keyId: " + this.keyId);
    // Messages this user sent are never marked as read.
    if (this.sender)
      return; 
    String str = SciCfg.getDmParamNative("./APPLICATION/IM/displayNotificationSwitch");
    SciLog.logApi(TAG, "APPLICATION_IM_DISPLAYNOTIFICATIONSWITCH:" + str);
    if (!TextUtils.isEmpty(str)) {
      int switchValue;
      try {
        switchValue = Integer.parseInt(str);
      } catch (NumberFormatException numberFormatException) {
        SciLog.logApi(TAG, "get DISPLAYNOTIFICATIONSWITCH catch NumberFormatException");
        // A value that is not a number counts as 0, so the read handling goes on.
        switchValue = 0;
      } 
      // A switch value of 1 stops here without marking the message as read.
      if (switchValue == 1)
        return; 
    } 
    if (this.chatType == 1) {
      // For one-to-one chats, the store records the refusal when AppContext says display
      // notifications should not be requested. The notification call below still runs whenever
      // peer and keyId allow it.
      if (!AppContext.isSendRequestDisplayNotify())
        ImMessageStore.markSmsExtImdnRefused(this.keyId); 
      if (this.peer != null && this.keyId > 0L) {
        boolean bool1 = ImMessageStore.getInstance().querySingleChatNeedDisplay(this.keyId);
        // The notification's flag is true only when priority is not 17 and the store says this
        // message needs display.
        boolean bool2 = (17 != this.priority && bool1) ? true : false;
        MessagingManager.getInstance().sendDisplayNotification(this.peer.getNumber(), this.keyId, bool2);
      } 
    } else {
      // All chat types other than 1 take this single store call with keyId and 1.
      ImMessageStore.getInstance().isGroupMessageStored(getKeyId(), 1);
    } 
  }
  
  public void setBody(String body) {
    this.body = body;
  }
  
  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }
  
  public void setSenderName(String senderName) {
    this.senderName = senderName;
  }
  
  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }
  
  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }
  
  public void setDateTime(long dateTime) {
    this.dateTime = dateTime;
  }
  
  public void setStatusFlags(int statusFlags) {
    this.statusFlags = statusFlags;
  }
  
  public void setGlobalMsgTime(long time) {
    long l = time;
    // A time of 0 is replaced by the current clock time before it is formatted.
    if (0L == time) {
      l = System.currentTimeMillis();
      SciLog.d(TAG, " setGlobalMsgTime time = " + l);
    } 
    this.globalMsgTimeText = SysApi.TimeUtils.getGreenWichTime(l);
  }
  
  public void loadFromCursor(Cursor cursor) {
    // The cursor is read only when dateTime is unset; with a time already known, a null cursor is
    // fine.
    if (this.dateTime == 0L) {
      if (cursor == null)
        return; 
      this.dateTime = cursor.getLong(cursor.getColumnIndex("date"));
    } 
    if (this.sender) {
      // Sent messages rebuild the text from dateTime. Received ones take the store's global date,
      // which through setGlobalMsgTimeText can also overwrite dateTime.
      setGlobalMsgTime(this.dateTime);
    } else {
      setGlobalMsgTimeText(ImMessageStore.getGlobalDate(getMessageKeyId()));
    } 
  }
}
