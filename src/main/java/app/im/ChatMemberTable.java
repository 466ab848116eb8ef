/*
 * Static helpers that read and write chat member rows through a ContentResolver at the chatmember
 * path under MessageProvider.BASE_URI. Inserts go through toContentValues, which normalizes the
 * RCS URI before storing it in rcs_id. Deletes and updates find rows by a thread/<id> path, a
 * record-id path or a selection, and the provider interprets those paths. Each resolver method
 * returns null or 0 for a null resolver instead of throwing. The three trailing int mappers
 * translate role and status codes and touch no storage.
 */
package app.im;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.system.SysApi;

public class ChatMemberTable
		{

	public static final Uri contentUri = Uri.withAppendedPath(MessageProvider.BASE_URI, "chatmember");
	/**
	 * Cursors from the two query methods carry these seven columns in this order.
	 */
	public static final String[] projection = new String[]{
			"_id", "thread_id", "rcs_id",
			"nickname", "role", "status",
			"groupmanagetype",
	};
	
	public static Uri insertChatMember(ContentResolver resolver,
			long threadId, long id, String address, String rcsUri, int role,
			int status, int groupManageType)
	{

		if (null == resolver)
		{
			return null;
		}
		// The address argument is stored as the nickname, and _id is left for the provider to
		// assign.
		ChatMemberEntry e = new ChatMemberEntry();
		e.setThreadId(threadId);
		e.setRcsUri(rcsUri);
		e.setRole(role);
		e.setStatus(status);
		e.setNickname(address);
		e.setGroupManageType(groupManageType);
		ContentValues values = toContentValues(e);

		return resolver.insert(contentUri, values);
		
	}
	
	/**
	 * Returns null for a null entry. recordId is not written. rcs_id receives the normalized URI,
	 * not the raw value, and getWhereByAddress normalizes its input the same way.
	 */
	public static ContentValues toContentValues(ChatMemberEntry e)
	{
		if(null == e)
		{
			return null;
		}
		ContentValues values = new ContentValues();
		String normalUri = ImMessageStore.normalizeAddress(e.getRcsUri());
		values.put("thread_id", Long.valueOf(e.getThreadId()));
		values.put("nickname", e.getNickname());
		values.put("rcs_id", normalUri);
		values.put("role", e.getRole());
		values.put("status", e.getStatus());
		values.put("groupmanagetype", e.getGroupManageType());
		return values;
	}
	
	/**
	 * Delete the chat-members related to the specified thread id.
	 */
	public static int deleteByThreadId(ContentResolver resolver, long threadId)
	{

		if (null == resolver)
		{
			return 0;
		}
		// Thread 42, for example, yields the path chatmember/thread/42 with no selection, so every
		// row the provider maps to that path is removed. The return value is the deleted row
		// count.
		Uri url = Uri.withAppendedPath(contentUri, "thread/" + threadId);
		return resolver.delete(url, null, null);
		
	}

	public static int deleteByThreadAndRecordId(ContentResolver resolver,
			long threadId, long recordId)
	{

		if (null == resolver)
		{
			return 0;
		}
		// Uses the same thread path as deleteByThreadId, narrowed by a bound _id selection so only
		// that record within the thread is removed.
		Uri url = Uri.withAppendedPath(contentUri, "thread/" + threadId);
		return resolver.delete(url, "_id=?",
				new String[]{String.valueOf(recordId)});
		
	}

	/**
	 * Builds a raw SQL condition on columnName, or returns null for a null or empty address. The
	 * address is normalized first. If the result is at least
	 * SysApi.PhoneUtils.getMaxUriLenForCmp() characters long, the condition is a suffix match,
	 * columnName LIKE '%x', on the part getOnlyUri returns; otherwise it is an exact equality. For
	 * example, a value a'b is written as 'a''b'.
	 */
	public static String getWhereByAddress(String columnName,
			String address)
	{
		if (TextUtils.isEmpty(address))
		{
			return null;
		}
		String newAddress = ImMessageStore.normalizeAddress(address);
		String where = null;
		// quotes are doubled so the address cannot break out of the SQL literal
		if (newAddress.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp())
		{
			where = SysApi.PhoneUtils.getOnlyUri(newAddress);
			where = new StringBuilder().append(columnName).append(" LIKE '")
					.append("%").append(String.valueOf(where).replace("'", "''")).append("'").toString();
		}
		else
		{
			where = new StringBuilder().append(columnName).append(" = '")
					.append(newAddress.replace("'", "''")).append("'").toString();
		}

		LogApi.d("ChatMemberTable", "getWhereByAddress where = " + where);
		return where;
		
	}
	
	public static Cursor queryByThreadAndAddress(ContentResolver resolver,
			long threadId, String uri)
	{

		if (null == resolver)
		{
			return null;
		}
		// The address condition is appended after the thread condition with and. threadId is
		// embedded as a quoted literal, not a bound argument.
		String adress = getWhereByAddress("rcs_id", uri);
		Cursor cur = resolver.query(contentUri, projection, "thread_id"
				+ "="
				+ "'"
				+ threadId
				+ "'"
				+ " and "
				+ adress,
				null, null);
		return cur;

	}
	/**
	 * Query the chat-member related to specific group(thread).
	 */
	public static Cursor queryByThreadId(ContentResolver resolver, long threadId)
	{

		if (null == resolver)
		{
			return null;
		}
		// Bound argument with no sort order, so rows come back in the provider's default order.
		Cursor cur = resolver.query(contentUri, projection, "thread_id=?",
				new String[]{String.valueOf(threadId)}, null);
		return cur;

	}
	
	/**
	 * Update the nick name of the chat-member related to specific record.
	 */
	public static int updateNickname(ContentResolver resolver, long recordId,
			String nickName)
	{

		if (null == resolver)
		{
			return 0;
		}

		// The record id is appended as a path segment, so record 7 gives chatmember/7. No
		// selection is passed, so the provider picks the row from the path; the return value is
		// the number of rows updated.
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(recordId));
		ContentValues values = new ContentValues(1);
		values.put("nickname", nickName);
		return resolver.update(uri, values, null, null);
		
	}
	public static int updateGroupManageType(ContentResolver resolver,
			long recordId, int type)
	{

		if (null == resolver)
		{
			return 0;
		}

		// Same record-path update as updateNickname, writing only groupmanagetype.
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(recordId));
		ContentValues values = new ContentValues(1);
		values.put("groupmanagetype", type);
		return resolver.update(uri, values, null, null);
		
	}
	/**
	 * Update the role of the chat-member related to specific record.
	 */
	public static int updateRole(ContentResolver resolver, long recordId,
			int role)
	{

		if (null == resolver)
		{
			return 0;
		}

		// Same record-path update as updateNickname, writing only role.
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(recordId));
		ContentValues values = new ContentValues(1);
		values.put("role", role);
		return resolver.update(uri, values, null, null);
		
	}

	/**
	 * Update the status of the chat-member related to specific record.
	 */
	public static int updateStatus(ContentResolver resolver, long recordId,
			int status)
	{

		if (null == resolver)
		{
			return 0;
		}

		// Same record-path update as updateNickname, writing only status.
		Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(recordId));
		ContentValues values = new ContentValues(1);
		values.put("status", status);
		return resolver.update(uri, values, null, null);
		
	}

	/**
	 * Reduces a role to a flag: 1 stays 1, and any other value, including 2 or a negative, becomes
	 * 0.
	 */
	public static int toBinaryFlag(int role)
	{
		int newrole = 0;
		switch (role)
		{
			case 1:
				newrole = 1;
				break;
			default:
				newrole = 0;
		}
		return newrole;
	}
	
	/**
	 * Passes 1 and 2 through unchanged and maps every other value to 0; for example, 5 gives 0.
	 */
	public static int mapRoleCode(int role)
	{

		int newRole = 0;
		switch (role)
		{
			case 1:
				newRole = 1;
				break;
			case 2:
				newRole = 2;
				break;
			default:
				newRole = 0;
		}
		return newRole;
		
	}
	
	/**
	 * Adds one to statuses 0 through 6, so 3 gives 4. Any other value, such as 7 or -1, matches no
	 * case and returns the initial 0.
	 */
	public static int shiftToOneBased(int status)
	{
		int newStatus = 0;
		switch (status)
		{
			case 0:
				newStatus = 1;
				break;
			case 1:
				newStatus = 2;
				break;
			case 2:
				newStatus = 3;
				break;
			case 3:
				newStatus = 4;
				break;
			case 4:
				newStatus = 5;
				break;
			case 5:
				newStatus = 6;
				break;
			case 6:
				newStatus = 7;
				break;
		}
		return newStatus;
		
	}

}
