/*
 * Represents a type-3 conversation that sends the same content to every number in members under
 * one thread id. One factory goes through MessagingManager.initiateMassChat, after replacing group
 * names with their creator URIs. The other wraps an existing thread id, with country codes added
 * to each number. sendFile and sendText pass threadId and members to MessagingManager, then read
 * the stored record back from ImMessageStore by its id and return it.
 */
package app.im;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.sci.SciLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MassConversation extends Conversation {
   private static final long serialVersionUID = 3686619113249236683L;
   /**
    * Passed to MessagingManager on every send; the constructors keep the caller's list rather than
    * copying it.
    */
   public List<String> members;
   /**
    * Set only by the four-argument constructor; it stays null for instances made from a thread id.
    */
   public String massId;

   public MassConversation(List<String> members, Message2 lastMessage, long threadId, String massId) {
      this.members = members;
      this.lastMessage = lastMessage;
      this.threadId = threadId;
      this.type = 3;
      this.massId = massId;
   }

   /**
    * lastMessage and massId stay unset here.
    */
   public MassConversation(List<String> members, long threadId) {
      this.members = members;
      this.threadId = threadId;
      this.type = 3;
   }

   /**
    * Returns null for a null or empty list. Entries containing "Group" are looked up by group name
    * and replaced by the creator URI; unknown groups are dropped without notice. For example,
    * ["Group A", "123"] with a known group becomes [creatorUri, "123"].
    */
   public static MassConversation createMassConversation(List<String> members) {
      if (members != null && !members.isEmpty()) {
         Iterator<String> iterator = members.iterator();
         List<String> contacts = new ArrayList<>();

         while(iterator.hasNext()) {
            String number = iterator.next();
            if (number.contains("Group")) {
               ChatGroupInfo entry = ImMessageStore.getInstance().getChatGroupEntryByGroupName(number);
               if (entry != null) {
                  contacts.add(entry.getCreatorUri());
               }
            } else {
               contacts.add(number);
            }
         }

         return MessagingManager.getInstance().initiateMassChat(contacts);
      }

      return null;
   }

   /**
    * Null when creation returns null, or when the returned conversation carries no massId.
    */
   public static String createMassIdByMembers(List<String> memberList) {
      SciLog.logApi("IMMassConversation", "createMassByMemberList");
      MassConversation conv = createMassConversation(memberList);
      return conv == null ? null : conv.massId;
   }

   /**
    * Empty numbers are skipped. If every entry is empty, a conversation with an empty member list
    * is still returned.
    */
   public static MassConversation createMassByThreadId(long threadId, List<String> memberList) {
      SciLog.logApi("IMMassConversation", "createMassByThreadId");
      if (memberList != null && !memberList.isEmpty()) {
         List<String> contacts = new ArrayList<>();

         for (String number : memberList) {
            if (!TextUtils.isEmpty(number)) {
               contacts.add(CountryCodeUtil.addCountryCodeToNumber(number));
            }
         }

         return new MassConversation(contacts, threadId);
      } else {
         LogApi.e("IMMassConversation", "createMassByThreadId: members is invalid.");
         return null;
      }
   }

   /**
    * Returns null for an empty path, a missing manager, either file check returning true, a null
    * transfer task, or a RemoteException on lookup. The "fileDuration" extra defaults to -1, and
    * any negative value becomes 0.
    */
   public FileMessage2 sendFile(String filePath, String filename, Intent option) {
      if (TextUtils.isEmpty(filePath)) {
         return null;
      } else {
         MessagingManager mgr = MessagingManager.getInstance();
         if (mgr == null) {
            return null;
         } else {
            int duration = -1;
            if (option != null) {
               duration = option.getIntExtra("fileDuration", -1);
            }

            if (duration <= -1) {
               duration = 0;
            }

            if (!AppContext.checkShareFile(filePath, false) && !AppContext.checkPreviewFileSize2(filename)) {
               TransferTask task = mgr.transferMassFile(this.threadId, this.members, filePath, -1L, filename, duration);
               if (task == null) {
                  return null;
               } else {
                  FileMessage2 ret = null;

                  try {
                     ret = ImMessageStore.getInstance().getFileMessageByRecordId(task.getMsgId());
                     if (ret != null) {
                        // The updated time is stamped with the current time.
                        ret.setUpdatedTime(System.currentTimeMillis());
                     }
                  } catch (RemoteException e) {
                     return null;
                  }

                  return ret;
               }
            } else {
               return null;
            }
         }
      }
   }

   public TextMessage sendText(String message) {
      SciLog.logApi("IMMassConversation", "sendText threadId:" + this.threadId);
      return this.sendText(message, null);
   }

   /**
    * When buildTextLocationJson returns non-null, the text goes out as a mass location file and is
    * read back through the file-to-text lookup. Otherwise it is sent as a plain mass message. In
    * both paths, null is returned unless the stored record is a TextMessage.
    */
   public TextMessage sendText(String message, Intent option) {
      if (option != null) {
         SciLog.logApi("IMMassConversation", "sendText intent");
      }

      MessagingManager mgr = MessagingManager.getInstance();
      if (mgr == null) {
         return null;
      } else {
         String locationMsg = Conversation.buildTextLocationJson(message, option);
         if (locationMsg != null) {
            LogApi.d("IMMassConversation", "sendMassTextMsg locationMsg:******");
            TransferTask task = mgr.transferMassLocationFile(this.threadId, this.members, locationMsg);
            if (task == null) {
               return null;
            }

            TextMessage msg = null;
            try {
               Message2 msg2 = ImMessageStore.getInstance().getFileMessageToTextMessageByRecordId(task.getMsgId());
               if (msg2 instanceof TextMessage) {
                  msg = (TextMessage)msg2;
               }
            } catch (RemoteException e) {
               // No message could be fetched; null is returned.
            }

            return msg;
         } else {
            long recordId = mgr.sendMassMessage(this.threadId, this.members, message, option);
            // Type 3 matches the mass conversation type set in the constructors.
            Message2 msg = ImMessageStore.getInstance().getMessageByMessageId2(recordId, 3);
            return msg instanceof TextMessage ? (TextMessage)msg : null;
         }
      }
   }
}
