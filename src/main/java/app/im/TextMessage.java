/*
 * Represents a text message whose stored body is either plain text or JSON. It is parsed lazily
 * into bodyJson, and getBody returns that JSON's "body" field. getLatestSms loads the newest SMS
 * for a number whose service_center does not start with "rcs.". attachContext resends the message
 * by the path that fits its chat type.
 */
package app.im;

import android.content.Context;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends Message2 {
   private static final long serialVersionUID = -4756841962521128825L;
   /**
    * Transient, so it is rebuilt by initJson2 after deserialization. Once set, it is never
    * re-parsed, so later changes to body are not reflected.
    */
   public transient JSONObject bodyJson;

   public TextMessage(long msgKeyID, boolean incoming, PeerInfo peer, String txnID, String body, int read, int pri) {
      super(msgKeyID, incoming, peer, txnID, body, read, pri);
   }

   /**
    * The sort string "_id DESC limit 1" limits the result to at most one row. A null cursor or any
    * read error ends in the catch, and null is returned.
    */
   public static Message2 getLatestSms(String number) {
      LogApi.d(TAG, "getLastestSms " + number);
      long threadId = ImMessageStore.getConversationIdByAddress(number);
      StringBuilder whereClause = new StringBuilder();
      whereClause.append("address is not null and thread_id = ").append(threadId).append(" and ").append("service_center").append(" not like '").append("rcs.").append("%'");
      List<Message2> messages = new ArrayList<>(1);
      Cursor cursor = null;

      try {
         cursor = AppContext.context.getContentResolver().query(SmsTable.SmsUris.smsUri, null, whereClause.toString(), null, "_id DESC limit 1");
         ImMessageStore.readSmsList(messages, cursor, false);
         LogApi.d(TAG, "getLastestSms cursor size:" + cursor.getCount() + ",message size:" + messages.size());
      } catch (Exception e) {
         LogApi.e(TAG, "getLastestSms error", e);
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return !messages.isEmpty() ? (Message2)messages.get(0) : null;
   }

   /**
    * Null for an empty key, an empty body, or a key absent from the JSON.
    */
   public String getJsonField(String key) {
      if (TextUtils.isEmpty(key)) {
         return null;
      }
      this.initJson2();
      return this.bodyJson != null ? this.bodyJson.optString(key, (String)null) : null;
   }

   /**
    * Ensures bodyJson always has a "body" key whenever body is non-empty. For example, "hi"
    * becomes {"body":"hi"} and {"x":1} becomes {"x":1,"body":""}. An empty body leaves bodyJson
    * null.
    */
   public final void initJson2() {
      if (this.bodyJson == null && !TextUtils.isEmpty(this.body)) {
         try {
            this.bodyJson = new JSONObject(this.body);
            String content = this.bodyJson.optString("body", (String)null);
            if (content == null) {
               try {
                  this.bodyJson.put("body", "");
               } catch (JSONException e) {
                  LogApi.e(TAG, "initJson() JSONException: ", e);
               }
            }
         } catch (JSONException e) {
            // The body is plain text; wrap it as the "body" field.
            this.bodyJson = new JSONObject();

            try {
               this.bodyJson.put("body", this.body);
            } catch (JSONException e1) {
               LogApi.e(TAG, "initJson() JSONException: ", e1);
            }
         }
      }

   }

   @Override
   public String getBody() {
      this.initJson2();
      // The raw body is returned only when bodyJson stayed null, which happens when body is empty.
      return this.bodyJson != null ? this.bodyJson.optString("body", "") : this.body;
   }

   @Override
   public void attachContext(Context context) {
      long msgKeyId = this.getMessageKeyId();
      String number = this.getAddress();
      MessagingManager mgr = MessagingManager.getInstance();
      if (msgKeyId > 0L && mgr != null) {
         int chatType = this.getChatType2();
         switch(chatType) {
            case 1:
               if (this.getPriority() == 0) {
                  LogApi.i(TAG, "reSendSMS");
                  SmsManager sms = SmsManager.getDefault();
                  // The body is split into SMS-sized parts. A send failure is only logged.
                  ArrayList<String> divide = sms.divideMessage(this.body);

                  try {
                     sms.sendMultipartTextMessage(this.getPeer().getNumber(), (String)null, divide, null, null);
                  } catch (Exception e) {
                     LogApi.i(TAG, "reSendSMS error" + e.getMessage());
                  }
               } else {
                  FileMessage2 msg = ImMessageStore.getInstance().getFileMessageByMessageId2(msgKeyId, 1);
                  if (msg != null) {
                     LogApi.i(TAG, "resend single location by file.");
                     msg.attachContext(context);
                  } else {
                     LogApi.i(TAG, "number = " + this.getPeer().getNumber());
                     mgr.updateGroupFileState(this.getPeer().getNumber(), this.body, msgKeyId, this.priority);
                  }
               }
               break;
            case 2:
               long threadId = GroupMessageDao.getThreadIdByMsgId(context, msgKeyId);
               String groupName = ChatGroupStore.getChatGroupNameByThreadId(context, threadId);
               LogApi.i(TAG, "groupName = " + groupName);
               // When the thread has no group name, nothing is resent.
               if (groupName != null) {
                  FileMessage2 msg = ImMessageStore.getInstance().getFileMessageByMessageId2(msgKeyId, 2);
                  if (msg != null) {
                     LogApi.i(TAG, "resend group location by file.");
                     msg.attachContext(context);
                  } else {
                     LogApi.i(TAG, "resend group message.");
                     mgr.resendGroupTextMessage(groupName, msgKeyId, this.body);
                  }
               }
               break;
            case 3:
               long thr = GroupMessageDao.getThreadIdByMsgId(context, msgKeyId);
               List<String> members = GroupMessageDao.getMemberNumbers(thr);
               FileMessage2 msg = ImMessageStore.getInstance().getFileMessageByMessageId2(msgKeyId, 3);
               if (msg != null) {
                  LogApi.i(TAG, "resend mass location by file.");
                  msg.attachContext(context);
               } else {
                  LogApi.i(TAG, "resend mass message.");
                  // The address captured at the start of the method is passed as the number.
                  mgr.resendMassTextMessage(thr, msgKeyId, number, members, this.body);
               }
         }
      }

   }
}
