/*
 * Declares eighteen callbacks for instant-messaging events: message and file status, group and
 * single-chat messages, read, recall, delete, send, block and timeout results, session state and
 * closure, typing, sketch events and errors. The interface holds no state and sets no call order.
 * Most callbacks identify the peer by a number string, and many carry a long message id so the
 * receiver can match results to messages it already holds.
 */
package app.im;

import com.hihonor.rcs.common.PeerInfo;

import java.util.List;

public interface ImEventListener2
{
	void onMessageStatus(int status, String number, String id, String info, String extra, long msgId);
	void onChatGroupMessage(long threadId, long msgId, String groupId, String sender, String subject, String content, String extra, long date);
	void onChatGroupUpdate(long threadId, long msgId, String groupId, String subject, String content, String extra);
	void onSingleChatMessage(String number, String content, boolean isMine, long msgId, int type);
	void onFileTransferStatus(String number, String filePath, boolean success, long msgId);
	void onNotify(String number, String content);
	/**
	 * The count is passed separately from the members list, so a receiver should not assume the
	 * two always agree.
	 */
	void onGroupMembers(String groupId, int count, List<PeerInfo> members);
	void onReadReport(String number, boolean success, long msgId);
	void onRecallResult(long threadId, long msgId, String groupId, String sender, String subject, String content, String extra);
	void onDeleteResult(String number, boolean success);
	void onSendResult(String number, String content, boolean success, long msgId);
	void onTyping(String number, String content);
	void onBlockResult(String number, boolean blocked, long msgId);
	void onSessionState(String number, String sessionId, boolean active, int state);
	void onTimeout(String number, long msgId);
	void onSketchEvent(String number, String action, boolean success, long firstId, long secondId, boolean flag);
	void onSessionClosed(String number, String sessionId, boolean byUser);
	void onError(String number, String message);
}
