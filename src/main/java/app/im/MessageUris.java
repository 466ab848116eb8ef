/*
 * Builds the content URIs for the message provider by appending fixed path segments to one base
 * URI made from JoynMessageProvider's authority. The nested classes group these URIs into chat,
 * file and group sets. All of them are static values computed when their class is first loaded.
 */
package app.im;

import android.net.Uri;

import com.hihonor.rcs.message.provider.JoynMessageProvider;

public class MessageUris {
  /**
   * Declared before baseUri so that it is already set when baseUri is built during static
   * initialization; moving it below would build the base from null.
   */
  public static String authority = JoynMessageProvider.getAuthority();
  
  /**
   * Every URI in the nested classes is derived from this value through getBaseUri.
   */
  public static final Uri baseUri = Uri.parse("content://" + authority);
  
  public static Uri getBaseUri() {
    return baseUri;
  }
  
  /**
   * Each nested class initializes on first access, which loads MessageUris first, so the base URI
   * exists by then.
   */
  public static class ChatUris {
    public static final Uri chat = Uri.withAppendedPath(MessageUris.getBaseUri(), "chat");
    
    public static final Uri thread = Uri.withAppendedPath(MessageUris.getBaseUri(), "thread");
    
    public static final Uri conversationMessage = Uri.withAppendedPath(MessageUris.getBaseUri(), "conversation_message");
    
    public static final Uri contactMessage = Uri.withAppendedPath(MessageUris.getBaseUri(), "contact_message");
  }
  
  /**
   * Variants keyed by message id or conversation id are kept apart for one-to-one and group chats.
   */
  public static final class FileUris {
    public static final Uri file = Uri.withAppendedPath(MessageUris.getBaseUri(), "file");
    
    public static final Uri fileMessageId = Uri.withAppendedPath(MessageUris.getBaseUri(), "file_message_id");
    
    public static final Uri fileConversationId = Uri.withAppendedPath(MessageUris.getBaseUri(), "file_conversation_id");
    
    public static final Uri fileGroupMessageId = Uri.withAppendedPath(MessageUris.getBaseUri(), "file_group_message_id");
    
    public static final Uri fileGroupConversationId = Uri.withAppendedPath(MessageUris.getBaseUri(), "file_group_conversation_id");
  }
  
  /**
   * Group URIs separate all group messages or members from those of a single conversation.
   */
  public static final class GroupUris {
    public static final Uri groupConversation = Uri.withAppendedPath(MessageUris.getBaseUri(), "group_conversation");
    
    public static final Uri conversationGroupId = Uri.withAppendedPath(MessageUris.getBaseUri(), "conversation_group_id");
    
    public static final Uri groupAllMessage = Uri.withAppendedPath(MessageUris.getBaseUri(), "group_all_message");
    
    public static final Uri groupConversationMessage = Uri.withAppendedPath(MessageUris.getBaseUri(), "group_conversation_message");
    
    public static final Uri groupAllMember = Uri.withAppendedPath(MessageUris.getBaseUri(), "group_all_member");
    
    public static final Uri groupConversationMember = Uri.withAppendedPath(MessageUris.getBaseUri(), "group_conversation_member");
  }
}
