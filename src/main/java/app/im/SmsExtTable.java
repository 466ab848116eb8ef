/*
 * Static helpers that write and read per-message extension rows through a ContentResolver at the
 * msgext path under MessageProvider.BASE_URI. Rows are keyed by msg_id and can also be found by
 * thread, file id, global id and address. Each add method first deletes any rows with the same
 * msg_id and then inserts a new one, so repeated adds replace rows instead of piling them up. Text
 * rows are built through a ConversationEntry and toContentValues, while file and group-invite rows
 * fill ContentValues directly. Resolver methods return null or 0 for a null resolver, and some
 * also turn exceptions into 0.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.logger.Logger;

public class SmsExtTable
		{

	/**
	 * Shared by the add methods for debug traces that include message ids, global ids and reply
	 * targets.
	 */
	public static Logger logger = Logger.getLogger("IM_SmsExtTable");
	public static final Uri contentUri = Uri.withAppendedPath(MessageProvider.BASE_URI, "msgext");
	
	/**
	 * Selects all columns, so cursor column order follows the provider's table rather than a list
	 * kept here.
	 */
	public static final String[] projection = new String[]{ "*" };
	
	public static Uri addExtMessage2(ContentResolver resolver, long messageId,
			long threadId, boolean read, int status, String globalId,
			String globalDate, String contactId, String peerName,
			String contributionId, String replyToContributionId, String replyTo,
			boolean bNeedDisp, int serviceKind, String fileName)
	{

		if (null == resolver)
		{
			return null;
		}
		// Clears any existing rows for this msg_id before the insert; count2 is only logged.
		int count2 = resolver.delete(contentUri, "msg_id=?", new String[]{String.valueOf(messageId)});
		logger.debug("addExtMessage() first when add ,msgId: "
				+messageId + ",globalMsgId:" + globalId
				+ ",count:"+count2+",serviceKind:" + serviceKind
				+ ",bNeedDisp:"+bNeedDisp);

		// Parameters go into differently named entry properties: globalId through setPeerUri,
		// globalDate through setDisplayName, peerName through setAddress, and serviceKind through
		// setTransferType. toContentValues then reads them back through its own getters.
		ConversationEntry e = new ConversationEntry(null);
		e.setMsgId(messageId);
		e.setThreadId(threadId);
		e.setRead(read);
		e.status = status;
		e.setPeerUri(globalId);
		e.setContactId(contactId);
		e.setAddress(peerName);
		e.setContributionId(contributionId);
		e.setReplyToContributionId(replyToContributionId);
		e.setReplyTo(replyTo);
		e.setNeedDisplay(bNeedDisp);
		e.setTransferType(serviceKind);
		e.setDisplayName(globalDate);
		e.setFileName(fileName);
		
		ContentValues values = toContentValues(e);
		
		logger.debug("addExtMessage() threadId:" + threadId 
					+ ",msgId:"+messageId + ",replyTo: " + replyTo
					+ ", replyToContId: " + replyToContributionId
					+",serviceKind:" + serviceKind);
		return resolver.insert(contentUri, values);
		
	}

	public static ContentValues toContentValues(ConversationEntry e)
	{
		if(null == e)
		{
			return null;
		}
		// msg_id, thread_id and status are written as strings, while read and service_kind are put
		// as the entry returns them.
		ContentValues values = new ContentValues();
		values.put("msg_id", String.valueOf(e.getMsgId()));
		values.put("thread_id", String.valueOf(e.getThreadId()));
		values.put("read", e.getReadState());
		values.put("status", String.valueOf(e.getStatus()));
		values.put("service_kind", e.getTransferType());

		// If ChatManager.getContactUri returns a value, that value replaces the raw address in the
		// address column. A null result keeps the raw address.
		String contactUri = ChatManager.getContactUri(e.getAddress());

		if (null == contactUri)
		{
			values.put("address", e.getAddress());
		}
		else
		{
			values.put("address", contactUri);
		}
		// Optional columns are put only when their value is not null. A null leaves the column out
		// of the insert instead of writing null.
		if(null != e.getPeerUri())
		{
			values.put("global_id", e.getPeerUri());
		}
		
		if(null != e.getSubtitle())
		{
			values.put("global_date", e.getSubtitle());
		}
		if(null != e.getContactId())
		{
			values.put("type", e.getContactId());
		}
		if(null != e.getContributionId())
		{
			values.put("contribution_id", e.getContributionId());
		}
		if(null != e.getReplyToContributionId())
		{
			values.put("reply_to_contribution_id",
					e.getReplyToContributionId());
		}
		if(null != e.getReplyTo())
		{
			values.put("reply_to", e.getReplyTo());
		}
		if(null != e.getFileName())
		{
			// The file name is stored in the peer_name column.
			values.put("peer_name", e.getFileName());
		}
		values.put("need_display", e.isNeedDisplay() == true ? 1 : 0);
		return values;
	}

	public static Uri addFileMsgExt2(ContentResolver resolver,
			long messageId, long threadId, boolean read, int status,
			String globalId, String globalDate, String contactId,
			String peerName, boolean bNeedDisp, String body, long nSize,
			int fileStatus, String fileId)
	{

		if (null == resolver)
		{
			return null;
		}
		int count2 = resolver.delete(contentUri, "msg_id=?", new String[]{String.valueOf(messageId)});
		logger.debug("addFileMsgExt() first when add ,msgId: " + messageId + ",globalMsgId:"
				   + globalId
				   + ",count:"+count2);
		
		// The 3 is only an initial capacity; the map grows to hold every column put below.
		ContentValues values = new ContentValues(3);
		values.put("msg_id", String.valueOf(messageId));
		values.put("thread_id", String.valueOf(threadId));
		values.put("read", (read ? 1 : 0));
		values.put("status", String.valueOf(status));
		
		// Same contact-URI substitution as toContentValues, applied to peerName.
		String contactUri = ChatManager.getContactUri(peerName);

		if (null == contactUri)
		{
			values.put("address", peerName);
		}
		else
		{
			values.put("address", contactUri);
		}
		
		if(null != globalId)
		{
			values.put("global_id", globalId);
		}

		if(null != globalDate)
		{
			values.put("global_date", globalDate);
		}
		
		if(null != contactId)
		{
			values.put("type", contactId);
		}
		
		// Body and size are joined as text. For example, photo.jpg with size 2048 gives photo.jpg
		// size:2048, and a null body gives null size:2048.
		values.put("body", body + " size:" + nSize);
		// file_id and file_status are always put, so a null fileId writes a null value.
		values.put("file_id", fileId);
		values.put("file_status", fileStatus);
		values.put("need_display", bNeedDisp == true ? 1 : 0);
		return resolver.insert(contentUri, values);
		
	}

	/**
	 * Replace the ext record of a group-invite message with a new one holding id, thread-id and address.
	 * @param messageId the message id.
	 * @param threadId the thread id of this message.
	 * @param address the address stored with this group-invite message.
	 * @return the local uri of the new record, null when the resolver is null.
	 */
	public static Uri addGroupInviteMessage2(ContentResolver resolver,
			long messageId, long threadId, String address)
	{

		if (null == resolver)
		{
			return null;
		}
		// count2 is only logged. Apart from msg_id, thread_id and address, every column is left
		// out of the new row.
		int count2 = resolver.delete(contentUri, "msg_id=?", new String[]{String.valueOf(messageId)});
		logger.debug("addGroupInviteMessage() first when add ,msgId: " + messageId
				+ ",count:"+count2);
		
		ContentValues values = new ContentValues();
		values.put("msg_id", String.valueOf(messageId));
		values.put("thread_id", String.valueOf(threadId));
		values.put("address", address);
		return resolver.insert(contentUri, values);
		
	}


	/**
	 * Delete the sms related to specific message.
	 * @param messageId the id of message whose sms to be deleted.
	 * @return the number of deleted rows, 0 when the delete failed.
	 */
	public static int deleteByMsgId(ContentResolver resolver, long messageId)
	{

		if (null == resolver)
		{
			return 0;
		}
		// Message 42 gives msgext/message/42, and the provider picks the rows from that path.
		Uri url = Uri.withAppendedPath(contentUri, "message/" + messageId);
		// Any exception from the provider is swallowed and reported as 0. That is the same value
		// as a null resolver or no match, so callers cannot tell these cases apart.
		try
		{
			return resolver.delete(url, null, null);
		}
		catch (Exception exception)
		{
			// do nothing
		}

		return 0;
		
	}
	/**
	 * Delete the sms related to the specified thread id.
	 */
	public static int deleteByThreadId(ContentResolver resolver, long id)
	{

		if (null == resolver)
		{
			return 0;
		}
		Uri url = Uri.withAppendedPath(contentUri, "thread/" + id);
		// Unlike deleteByMsgId, this lets exceptions from the provider reach the caller.
		return resolver.delete(url, null, null);
		
	}

	/**
	 * Query file-transfer sms related to a file.
	 */
	public static Cursor queryByFileId(ContentResolver resolver, String fileId)
	{

		if (null == resolver)
		{
			return null;
		}

		// Bound argument, so the file id is matched exactly.
		Cursor cur = resolver.query(contentUri, projection, "file_id=?", new String[]{fileId}, null);
		return cur;
	}

	/**
	 * Query the sms sent or received which has the specific global id.
	 */
	public static Cursor queryByGlobalId(ContentResolver resolver, String globalId)
	{

		if (null == resolver)
		{
			return null;
		}
		Cursor cur = resolver.query(contentUri, projection, "global_id=?", new String[]{globalId}, null);
		return cur;
		
	}
	/**
	 * Query extend info related to message which has specific id.
	 */
	public static Cursor queryByMsgId(ContentResolver resolver, long messageId)
	{

		if (null == resolver)
		{
			return null;
		}
		Cursor cur = resolver.query(contentUri, projection, "msg_id=?",
				new String[]{String.valueOf(messageId)}, null);
		return cur;
		
	}

	/**
	 * Query sent or received sms which has specific remote address.
	 */
	public static Cursor queryByAddress(ContentResolver resolver, String address)
	{

		if (null == resolver)
		{
			return null;
		}
		// Builds a substring match: address abc becomes the bound pattern %abc%. Any % or _ inside
		// the address also acts as a LIKE wildcard, and a null address becomes the pattern %null%.
		StringBuilder builder = new StringBuilder("address");
		builder.append(" like ? ");
		Cursor cur = resolver.query(contentUri, projection, builder.toString(), new String[]{"%"
				+ address + "%"}, null);
		return cur;
		
	}

	/**
	 * Update file-status in such sms-ext related to a file.
	 */
	public static int updateFileStatus(ContentResolver resolver,
			String fileId, int fileStatus)
	{

		if (null == resolver)
		{
			return 0;
		}

		ContentValues values = new ContentValues(1);
		// Updates every row that carries this file id, and any exception gives 0.
		try
		{
			values.put("file_status", fileStatus);
			int res = resolver.update(contentUri, values, "file_id=?",
					new String[]{fileId});
			return res;
		}
		catch (Exception exception)
		{
			return 0;
		}
		
		
	}

	/**
	 * Update the global id in the sms-ext which related to specific message.
	 */
	public static int updateGlobalId(ContentResolver resolver, long msgId,
			String globalId)
	{

		if (null == resolver)
		{
			return 0;
		}
		ContentValues values = new ContentValues(1);
		values.put("global_id", globalId);
		// Matches by msg_id, so every row of that message gets the new global id.
		return resolver.update(contentUri, values, "msg_id=?", new String[]{String.valueOf(msgId)});
		
	}
	
	/**
	 * Takes no resolver argument and uses the shared static ImMessageStore.resolver instead. The
	 * three counters go to the columns currentNumber, totalNumber and RefNumber, and the logged
	 * count is the number of rows updated.
	 */
	public static int updateIndexInfo(long msgId, int currentNumber,
			int totalNumber, int refNumber)
	{
		
		ContentValues values = new ContentValues();
		values.put("currentNumber", currentNumber);
		values.put("totalNumber", totalNumber);
		values.put("RefNumber", refNumber);
		
		int cout = ImMessageStore.resolver.update(contentUri, values, "msg_id=?",
				new String[]{String.valueOf(msgId)});

		LogApi.d("IM_SmsExtTable", "updateIndexInfo msgId:" + msgId
				+ ",currentNumber:" + currentNumber + ",totalNumber:" + totalNumber
				+ ",refNumber:" + refNumber + ",count:" + cout);
		
		return cout;
		
	}

	/**
	 * The msgId argument is matched against global_id, not msg_id. Exceptions give 0, the same as
	 * a null resolver.
	 */
	public static int updateBodyByGlobalId(ContentResolver resolver,
			String msgId, String message)
	{

		if (null == resolver)
		{
			return 0;
		}

		ContentValues values = new ContentValues(1);
		try
		{
			values.put("body", message);
			int res = resolver.update(contentUri, values, "global_id=?",
					new String[]{msgId});
			return res;
		}
		catch (Exception e)
		{
			return 0;
		}
		
	}

	/**
	 * Same as updateBodyByGlobalId, but matched on the numeric msg_id; for example, id 42 binds
	 * the argument 42.
	 */
	public static int updateBodyByMsgId(ContentResolver resolver, long id,
			String body)
	{

		if (null == resolver)
		{
			return 0;
		}

		ContentValues values = new ContentValues(1);
		try
		{
			values.put("body", body);
			int res = resolver.update(contentUri, values, "msg_id=?",
					new String[]{String.valueOf(id)});
			return res;
		}
		catch (Exception e)
		{
			return 0;
		}
		
	}


}
