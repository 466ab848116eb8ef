/*
 * Bridges RCS file-transfer events into the local message provider, and into broadcasts and events
 * for the messaging UI. handleMessage routes SDK messages by their what code. New file invitations
 * are written to the file_trans table and then handed to a background handler that decides whether
 * to auto-accept them. Progress and status changes are mapped to provider statuses and synced, and
 * post-call notes and voice clips are saved and announced. When a transfer fails with a resumable
 * code, the message is parked in a static send or receive list, and a timer posts ticks that retry
 * parked transfers while the network is up; after 24 idle rounds every parked message is failed.
 * Most state is static and shared by all instances, and setEventListener must run before any path
 * that posts an event, because eventListener is used without a null check.
 */
package callback;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.contact.ContactApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.PreCallDb;
import app.common.RcsFileUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;
import app.filetrans.FileTransHandlerHelper;

import elrodex.ElroDexImpl;

import app.im.Conversation;
import app.im.FileMessage2;
import messaging.GroupConversation;
import app.im.ImageMessage;
import app.im.Message2;
import app.im.AppContext;

import transfer.FileTransferArgs;
import filetype.BlackWhiteList;
import msgid.GroupOperateCodes;

/**
 * Runs on the looper given to the constructor, where handleMessage receives SDK events. A second
 * HandlerThread, reached through fileHandler, handles invite decisions and resume ticks. uiHandler
 * belongs to whichever thread built the instance.
 */
public class FileTransferHandler extends Handler {

	/**
	 * Guards sSendList. stopKeepResume, keepResumeAndStartTimer, resumeFileMsgs and
	 * removeResumeFileMsg all take it before reading or changing that list.
	 */
	public static final Object sSendLock;

	/**
	 * Guards sReceiveList in the same places that sSendLock guards the send list.
	 */
	public static final Object sReceiveLock;

	/**
	 * Guards keepResumeTimer, so that cancelling it and replacing it with a new Timer cannot
	 * interleave between threads.
	 */
	public static final Object sTimerLock;

	/**
	 * Outgoing FileMessage2 entries that failed and wait for a resume tick. It is a raw list, so
	 * the loops over it stop at the first element that is not a FileMessage2.
	 */
	public static ArrayList sSendList;

	/**
	 * Incoming FileMessage2 entries that wait for a resume tick. An entry is added only if the
	 * list does not already contain an equal one.
	 */
	public static ArrayList sReceiveList;

	/**
	 * Shared by all instances and overwritten by every constructor. Several broadcast and query
	 * paths check it for null and return early, because those calls need a Context.
	 */
	public static Context sContext;

	public static final String fileSavePath;

	/**
	 * One storage warning dialog kept for the whole process, so that repeated low-storage
	 * invitations reuse it instead of stacking new windows.
	 */
	public static AlertDialog storageDialog;

	/**
	 * Guards resumeTimerCount. The tick handler and resetResumeCount both read or write that
	 * counter under this lock.
	 */
	public static final Object sResumeLock;

	/**
	 * False unless loadCmccCustomization reads a configured value of "true". When true,
	 * handleInviteFileMessage skips the normal auto-accept rules.
	 */
	public static boolean isCmccRcsCust;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that runs the
	 * constructor. removeResumeFileMsgLater posts its work to that thread.
	 */
	public final Handler uiHandler = new Handler();

	/**
	 * cancelKeepResumeTimer sets this to null, and scheduleKeepResumeTimer then creates a new
	 * Timer, because a cancelled java.util.Timer throws on any further schedule call.
	 */
	public static Timer keepResumeTimer = new Timer();

	static {
		// The static locks and lists are created before any instance exists, so the static helpers
		// can use them even when no handler has been built.
		sSendLock = new Object();
		sReceiveLock = new Object();
		sTimerLock = new Object();
		sSendList = new ArrayList();
		sReceiveList = new ArrayList();
		// Resolved once, when the class loads, from the SDK save path plus a trailing separator.
		fileSavePath = SysApi.FileUtils.getSaveFilePath()
				+ File.separator;
		sResumeLock = new Object();
		isCmccRcsCust = false;
	}

	/**
	 * Delay in milliseconds before each resume tick. It defaults to 5000 and is replaced by
	 * KEEP_RESUME_TIMER_LENGTH when that setting parses as an int.
	 */
	public static int keepResumeTimerLength = 5000;

	/**
	 * Counts ticks that found no network. handleKeepResumeTick stops resuming once it reaches 24;
	 * resetResumeCount sets it back to 0.
	 */
	public static int resumeTimerCount = 0;

	/**
	 * SDK ids of single-chat files rejected as duplicates by global_trans_id. A later failure
	 * status for such an id is then ignored, which isTimeoutReceiveMsg checks.
	 */
	public static ArrayList singleTimeoutList = new ArrayList();

	/**
	 * When false, handleFileMsg2 skips the duplicate global_trans_id check, and status 64 never
	 * consults the timeout lists.
	 */
	public static boolean timeoutCheckEnabled = false;

	/**
	 * Read by needKeepResume through isKeepResumeEnabled. When false, no failed transfer is ever
	 * parked for resume.
	 */
	public static boolean keepResumeEnabled = false;

	/**
	 * When true, handleFileMsg2 posts event 1303 for an incoming file whose peer has a number.
	 */
	public static boolean incomingNotifyEnabled = false;

	/**
	 * Group SDK ids whose transfers must not be resumed, because group creation failed.
	 * needKeepResumeForFile consults this list for chat types 2 and 3.
	 */
	public static ArrayList exitGroupList = new ArrayList();

	/**
	 * SDK ids of single-chat transfers the user acted on. A failure for such an id is treated as a
	 * cancel and is never resumed.
	 */
	public static ArrayList singleUserHandleList = new ArrayList();

	/**
	 * The group and chat type 3 counterpart of singleUserHandleList, used in the same two checks.
	 */
	public static ArrayList groupUserHandleList = new ArrayList();

	/**
	 * Maps an SDK id to whether its peer supports file transfer over HTTP. It is filled by
	 * parseFtViaHttpCapabilities and cleared per id by acceptOrResendFile.
	 */
	public static HashMap<Long, Boolean> chatCapabilities = new HashMap<Long, Boolean>();

	public static ArrayList groupTimeoutList = new ArrayList();

	/**
	 * Number of resume attempts per single-chat SDK id. A missing key counts as 0 in
	 * getResumeCount.
	 */
	public static HashMap<Long, Integer> singleResumeCounts = new HashMap<Long, Integer>();

	public static HashMap<Long, Integer> groupResumeCounts = new HashMap<Long, Integer>();

	/**
	 * needKeepResume compares each message's resume count against this limit for codes 500, 503
	 * and 206.
	 */
	public static int maxResumeCount = 3;

	/**
	 * Target of every postEvent call in the instance methods. It stays null until setEventListener
	 * is called.
	 */
	public ElroDexImpl eventListener = null;

	/**
	 * Created by initFileHandlerThread. It receives key 1106 invitations and key 1116 resume
	 * ticks, both carried in the message data bundle.
	 */
	public Handler fileHandler = null;

	/**
	 * Publishes the context first, then reads the configuration, and starts the background thread
	 * last. Every instance replaces the static context and starts a new thread.
	 */
	public FileTransferHandler(Looper looper, Context context) {
		super(looper);
		setContext(context);
		loadCmccCustomization();
		initKeepResumeTimerLength();
		// Must run before anything calls sendFileMsgToHandler or scheduleKeepResumeTimer, since
		// both use fileHandler without a null check.
		initFileHandlerThread();
	}

	/**
	 * Announces a newly inserted row, but only when operateType is 1 and isNeedNotify is set. Rows
	 * with a file_size are reported as files and looked up as type 4; otherwise rows with a
	 * latitude are reported as locations and looked up as type 1.
	 */
	public static void sendFtNotify(ContentValues fileMsg,
			FileTransferArgs args, boolean isNeedNotify) {
		if (args.getOperateType() == 1 && isNeedNotify
				&& fileMsg.getAsString("file_size") != null) {
			Message2 msg = AppContext.getMessageByMsgId2(
					args.getSdkMsgId(),
					FileTransHandlerHelper.getFileTransChatType(args.getChatType()),
					4);
			RcsLog.logDebug("RcsService FileTrans: ",
					"send Notify For new FT");
			// Only received messages are announced. The sender side and unknown ids produce no
			// broadcast.
			if (msg != null && !msg.isSender()) {
				PeerInfo peerInfoFrom = msg.getPeer();
				String peerAddress = null;
				String peerName = null;
				if (peerInfoFrom != null) {
					peerAddress = peerInfoFrom.getNumber();
					peerName = peerInfoFrom.getName();
				}
				// The peer address and name go into the broadcast only when
				// CommonUtils.isPeerNameOn allows it; otherwise the anonymous variant sends
				// neither.
				if (CommonUtils.isPeerNameOn(peerAddress, peerName)) {
					sendNewFtNotifyWithPeer(fileMsg, args.getSdkMsgId(),
							args.getChatType(), peerAddress, peerName);
				} else {
					sendNewFtNotifyAnonymous(fileMsg, args.getSdkMsgId(),
							args.getChatType());
				}
			}
		} else if (args.getOperateType() == 1 && isNeedNotify
				&& fileMsg.getAsString("latitude") != null) {
			Message2 msg = AppContext.getMessageByMsgId2(
					args.getSdkMsgId(),
					FileTransHandlerHelper.getFileTransChatType(args.getChatType()),
					1);
			RcsLog.logDebug("RcsService FileTrans: ",
					"send Notify For new Text");
			if (msg != null && !msg.isSender()) {
				PeerInfo peerInfoFrom = msg.getPeer();
				String peerAddress = null;
				String peerName = null;
				if (peerInfoFrom != null) {
					peerAddress = peerInfoFrom.getNumber();
					peerName = peerInfoFrom.getName();
				}
				sendTextNotify(fileMsg, args.getSdkMsgId(), args.getChatType(),
						peerAddress, peerName);
			}
		}
	}

	/**
	 * Chooses between the named and the anonymous location broadcast with the same isPeerNameOn
	 * rule that sendFtNotify uses for files.
	 */
	public static void sendTextNotify(ContentValues fileMsg, long msgId,
			long chatType, String peerAddress, String peerName) {
		if (CommonUtils.isPeerNameOn(peerAddress, peerName)) {
			sendLocationNotifyWithPeer(fileMsg, msgId, chatType, peerAddress,
					peerName);
		} else {
			sendLocationNotifyAnonymous(fileMsg, msgId, chatType);
		}
	}

	public static void sendLocationNotifyAnonymous(ContentValues fileMsg,
			long msgId, long type) {
		sendLocationNotifyWithPeer(fileMsg, msgId, type, null, null);
	}

	/**
	 * Builds the location variant of the invite broadcast, marked by rcs.location set to true.
	 * Address and name are added only when non-empty, so the anonymous caller's nulls leave both
	 * keys out.
	 */
	public static void sendLocationNotifyWithPeer(ContentValues fileMsg,
			long msgId, long type, String peerAddress, String peerName) {
		if (sContext == null) {
			RcsLog.logError("RcsService",
					"sendNotifyForLoc: context is null.");
			return;
		}

		Bundle data = new Bundle();
		data.putLong("msgChatType", type);
		// The SDK id is converted to the provider's local id, so the receiver can look up its own
		// row.
		data.putLong(
				"msg_id",
				GroupOperateCodes.toLocalMsgId(
						msgId,
						FileTransHandlerHelper.getFileTransChatType(type),
						sContext));
		data.putBoolean("rcs.location", true);
		if (!TextUtils.isEmpty(peerAddress)) {
			data.putString("address", peerAddress);
		}
		if (!TextUtils.isEmpty(peerName)) {
			data.putString("peername", peerName);
		}
		Intent intent = new Intent("com.hihonor.rcs.ft.file.invite");
		intent.putExtras(data);
		intent.setPackage("com.hihonor.mms");
		// The broadcast is limited to the messaging package and to receivers that hold the
		// file-transfer read permission.
		sContext.sendBroadcast(intent, "org.gsma.joyn.RCS_FILETRANSFER_READ");
	}

	public static void sendNewFtNotifyAnonymous(ContentValues fileMsg,
			long msgId, long type) {
		sendNewFtNotifyWithPeer(fileMsg, msgId, type, null, null);
	}

	/**
	 * Uses the same action as the location broadcast but carries file_content and file_size
	 * instead of the rcs.location flag. The msg_id is likewise converted to a local id.
	 */
	public static void sendNewFtNotifyWithPeer(ContentValues fileMsg,
			long msgId, long type, String peerAddress, String peerName) {
		if (sContext == null) {
			RcsLog.logError("RcsService",
					"sendNotifyForNewFt: context is null.");
			return;
		}

		Bundle data = new Bundle();
		data.putString("file_content", fileMsg.getAsString("file_content"));
		data.putString("file_size", fileMsg.getAsString("file_size"));
		data.putLong("msgChatType", type);
		data.putLong(
				"msg_id",
				GroupOperateCodes.toLocalMsgId(
						msgId,
						FileTransHandlerHelper.getFileTransChatType(type),
						sContext));
		if (!TextUtils.isEmpty(peerAddress)) {
			data.putString("address", peerAddress);
		}
		if (!TextUtils.isEmpty(peerName)) {
			data.putString("peername", peerName);
		}
		Intent intent = new Intent("com.hihonor.rcs.ft.file.invite");
		intent.putExtras(data);
		intent.setPackage("com.hihonor.mms");
		sContext.sendBroadcast(intent, "org.gsma.joyn.RCS_FILETRANSFER_READ");
	}

	public static void setContext(Context context) {
		FileTransferHandler.sContext = context;
	}

	public static void setIncomingNotifyEnabled(boolean isNotifyOn) {
		FileTransferHandler.incomingNotifyEnabled = isNotifyOn;
	}

	public static void setMaxResumeCount(int resumeCount) {
		FileTransferHandler.maxResumeCount = resumeCount;
	}

	public static void setKeepResumeEnabled(boolean isResumeOn) {
		FileTransferHandler.keepResumeEnabled = isResumeOn;
	}

	public static void setTimeoutCheckEnabled(boolean isTimeCheckOn) {
		FileTransferHandler.timeoutCheckEnabled = isTimeCheckOn;
	}

	/**
	 * Ends resume mode. The counter is reset, the timer is cancelled so that no further tick
	 * fires, and then every parked send and receive is reported as failed before both lists are
	 * emptied.
	 */
	public static void stopKeepResume() {
		RcsLog.logDebug("RcsService FileTrans: ", "FILE_KEEP_RESUME STOP ");
		resetResumeCount();

		cancelKeepResumeTimer();
		Object sendLock = FileTransferHandler.sSendLock;
		synchronized (sendLock) {
			int i = 0;
			int len = FileTransferHandler.sSendList.size();
			while (i < len) {
				Object fileMsg2 = FileTransferHandler.sSendList.get(i);
				// Stops at the first element that is not a FileMessage2; the clear below still
				// empties the whole list.
				if (!(fileMsg2 instanceof FileMessage2)) {
					break;
				}

				notifyFileMsgFailed((FileMessage2) fileMsg2);
				++i;
			}

			FileTransferHandler.sSendList.clear();
		}

		Object receiveLock = FileTransferHandler.sReceiveLock;
		synchronized (receiveLock) {
			int j = 0;
			int len2 = FileTransferHandler.sReceiveList.size();
			while (j < len2) {
				Object fileMsg2 = FileTransferHandler.sReceiveList.get(j);
				if (!(fileMsg2 instanceof FileMessage2)) {
					break;
				}
				notifyFileMsgFailed((FileMessage2) fileMsg2);
				++j;
			}

			FileTransferHandler.sReceiveList.clear();
			return;
		}
	}

	/**
	 * Hands file_icon to FileTransHandlerHelper.handleFileIcon only when icons are enabled for
	 * this context and the value holds a non-empty name; a null map is ignored.
	 */
	public static void setFileIconIfNeeded(Context context,
			ContentValues fileMsg) {
		if (fileMsg == null) {
			return;
		}
		if (FileTransHandlerHelper.isFileIconEnabled(context)) {
			String name = fileMsg.getAsString("file_icon");
			if (!TextUtils.isEmpty(name)) {
				FileTransHandlerHelper.handleFileIcon(context, fileMsg, name);
			}
		}
	}

	/**
	 * Adds chat_type to the caller's map, so the map changes as a side effect. Type 1 syncs with
	 * code 0x66, types 2 and 3 with 0x6a, and any other type, such as 6, syncs nothing.
	 */
	public static void prepareSyncFileDb(long msgId, long type,
			ContentValues fileMsg) {
		Bundle data = new Bundle();
		fileMsg.put("chat_type", Long.valueOf(type));
		data.putParcelable("insertFileMap", fileMsg);
		if (type == 1) {
			RcsService.prepareSyncRcsDatabase(0x66, 2, msgId, data);
		}
		if (type == 2 || type == 3) {
			RcsService.prepareSyncRcsDatabase(0x6a, 2, msgId, data);
		}
	}

	/**
	 * The grace-period variant. It syncs with code 0x67 and only for single chats; group types
	 * only get chat_type added to their map.
	 */
	public static void prepareGraceFileDb(long msgId, long type,
			ContentValues fileMsg) {
		Bundle data = new Bundle();
		fileMsg.put("chat_type", Long.valueOf(type));
		data.putParcelable("insertFileMap", fileMsg);

		if (type == 1) {
			RcsService.prepareSyncRcsDatabase(0x67, 2, msgId, data);
		}
	}

	/**
	 * Exports the file to the provider only for statuses 1002 or 1005, single chat types (1 or
	 * 101), and maps that contain file_content. transfer_status must be present, because it is
	 * unboxed to an int.
	 */
	public static void notifyFileContentForStatus(Context context,
			ContentValues fileMsg, int type, long rcsmsgId) {
		int status = fileMsg.getAsInteger("transfer_status");
		boolean isExportStatus = false;
		if (status == 1002 || status == 1005) {
			isExportStatus = true;
		}
		if (isExportStatus && isSingleChatType(type)
				&& fileMsg.containsKey("file_content")) {
			RcsFileUtils.exportToUri(context,
					fileMsg.getAsString("file_content"), rcsmsgId,
					false);
		}
	}

	/**
	 * Reports a transfer as failed. The stored status is read back and converted; for example, a
	 * stored 7 becomes 1001. It is then sent through sendBroadcastFtFailed, which decides between
	 * failure and cancel.
	 */
	public static void notifyFileMsgFailed(FileMessage2 fileMsg) {
		ContentValues values = new ContentValues();
		int status = convertTransferStatus(FileTransHandlerHelper
				.queryTransferStatus(sContext, fileMsg.getKeyId(),
						fileMsg.getChatType2()));
		values.put("msg_id", Long.valueOf(fileMsg.getKeyId()));
		values.put("transfer_status", Integer.valueOf(status));
		values.put("file_icon", fileMsg.getThumbPath());
		values.put("file_content", fileMsg.getFilePath());
		values.put("chat_type", Integer.valueOf(fileMsg.getChatType2()));
		Bundle messageBundle = new Bundle();
		messageBundle.putParcelable("insertFileMap", values);

		sendBroadcastFtFailed(fileMsg, fileMsg.getChatType2(), values,
				fileMsg.getKeyId(), messageBundle);
	}

	/**
	 * Marks an id as user-handled. Chat type 1 goes to the single list, 2 and 3 to the group list,
	 * and other types are ignored. Duplicates are allowed, because these are plain ArrayLists.
	 */
	public static void addUserHandleMsgId(long msgId, long chatType) {
		RcsLog.logDebug("RcsService FileTrans: ", "sUserHandleList sdkMsgId:"
				+ msgId + ", chatType:" + chatType);
		if (chatType == 1) {
			FileTransferHandler.singleUserHandleList
					.add(Long.valueOf(msgId));
		} else if (chatType == 2 || chatType == 3) {
			FileTransferHandler.groupUserHandleList
					.add(Long.valueOf(msgId));
		}
	}

	/**
	 * Copies the file and then the icon into the provider under the id parsed from the inserted
	 * row's URI. Nothing is exported unless that id is positive.
	 */
	public static void notifyFileContentWithUri(Context context,
			ContentValues fileMsg, Uri uri) {
		long rcsId = ContentUris.parseId(uri);
		if (rcsId > 0) {
			if (fileMsg.containsKey("file_content")) {
				RcsFileUtils.exportToUri(context,
						fileMsg.getAsString("file_content"), rcsId, false);
			}
			if (fileMsg.containsKey("file_icon")) {
				RcsFileUtils.exportToUri(context,
						fileMsg.getAsString("file_icon"), rcsId, true);
			}
		}
	}

	public static boolean isCmccRcsCust() {
		return isCmccRcsCust;
	}

	/**
	 * The body that removeResumeFileMsgLater posts to uiHandler; it only logs and then delegates.
	 */
	private void removeResumeFileMsgAsync(boolean isSend,
			FileMessage2 fileMsg) {
		RcsLog.logDebug("RcsService FileTrans: ", "vdfRemoveResumFilemsg, run..");
		removeResumeFileMsg(isSend, fileMsg);
	}

	/**
	 * When group creation fails, every file message of that conversation is barred from resume.
	 * The walk stops at the first null entry, so later messages are not marked.
	 */
	public static void handleCreateGroupFailed(String groupId) {
		RcsLog.logDebug("RcsService FileTrans: ", " createGroupFailed groupId = "
				+ groupId);
		Conversation coversation = GroupConversation
				.getByGroupId(groupId);
		if (coversation == null) {
			RcsLog.logWarn("RcsService FileTrans: ", "createGroupHandleFtFailed ");
			return;
		}

		List msgList = coversation.getMessages();
		int i = 0;
		int len = msgList.size();
		while (i < len) {
			if (msgList.get(i) == null) {
				return;
			}

			long sdkMsgId = ((Message2) msgList.get(i)).getKeyId();
			RcsLog.logDebug("RcsService FileTrans: ", "createGroupHandleFtFailed SDK msg_id : "
					+ ((Message2) msgList.get(i)).getDeliveryStatus() + "fileType"
					+ ((Message2) msgList.get(i)).getPriority());
			// Priorities 4, 7 and 8 are the same file kinds that handleFileMsg2 and
			// handleFileStatusChanged treat as file transfers.
			if (((Message2) msgList.get(i)).getPriority() == 4
					|| ((Message2) msgList.get(i)).getPriority() == 7
					|| ((Message2) msgList.get(i)).getPriority() == 8) {
				RcsLog.logDebug("RcsService FileTrans: ", "createGroupHandleFtFailed SDK msg_id : "
						+ sdkMsgId);
				// Always recorded with chat type 2, because addExitGroupList ignores any other
				// type.
				addExitGroupList(sdkMsgId, 2);
			}

			++i;
		}
	}

	/**
	 * Only chat type 2 is recorded. needKeepResumeForFile checks types 2 and 3 against this list,
	 * but type 3 ids never get in through here.
	 */
	public static void addExitGroupList(long sdkMsgId, long chatType) {
		RcsLog.logDebug("RcsService FileTrans: ", "exitGroupList " + sdkMsgId
				+ "chatType" + chatType);
		if (chatType == 2) {
			FileTransferHandler.exitGroupList.add(Long.valueOf(sdkMsgId));
		}
	}

	/**
	 * Uses remove(Object), so one call drops only the first matching entry for the id.
	 */
	public static void removeExitGroupList(long sdkMsgId, long chatType) {
		RcsLog.logDebug("RcsService FileTrans: ", "removeExitGroupList " + sdkMsgId
				+ "chatType" + chatType);
		if (chatType == 2) {
			FileTransferHandler.exitGroupList.remove(Long.valueOf(sdkMsgId));
		}
	}

	/**
	 * Removes file_content and file_icon for anything other than single chat types 1 and 101, so
	 * that an update does not overwrite those columns for group rows.
	 */
	public static void stripFileContentIfNotNeeded(ContentValues values,
			int chatType) {
		if (!isSingleChatType(chatType)) {
			if (values.containsKey("file_content")) {
				values.remove("file_content");
			}
			if (values.containsKey("file_icon")) {
				values.remove("file_icon");
			}
		}
	}

	/**
	 * One static dialog is reused. If it is already showing, nothing happens. If it exists but is
	 * hidden, its texts are reloaded and it is shown again, once the overlay permission is
	 * granted.
	 */
	public static void showStorageNotEnoughDialog(Context context) {
		if (context == null) {
			RcsLog.logError("RcsService",
					"ftDialogStorageIsNotEnoughShow: context is null.");
			return;
		}

		// A dialog created here is shown by createStorageNotEnoughDialog itself; the other branch
		// re-shows an existing but hidden dialog.
		if (FileTransferHandler.storageDialog == null) {
			createStorageNotEnoughDialog(context);
		} else if (!FileTransferHandler.storageDialog.isShowing()) {
			FileTransferHandler.storageDialog.setTitle(context.getResources()
					.getString(R.string.storage_is_not_enough));
			FileTransferHandler.storageDialog.setMessage(context.getResources()
					.getString(R.string.delete_file));
			// A dialog never shown has no button yet.
			if (FileTransferHandler.storageDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				FileTransferHandler.storageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
						R.string.I_know);
			}
			showIfOverlayAllowed(context);
		}
	}

	/**
	 * Builds the dialog with a theme looked up by name. The positive button does nothing beyond
	 * the default dismiss. The dialog is stored in storageDialog before its window is checked, so
	 * a null window leaves a dialog that is never shown here.
	 */
	public static void createStorageNotEnoughDialog(Context context) {
		String title = context.getResources().getString(
				R.string.storage_is_not_enough);
		String message = context.getResources().getString(R.string.delete_file);
		int styleAttr = context.getResources().getIdentifier(
				"androidhnext:style/Theme.Magic.Dialog.Alert", null,
				null);
		FileTransferHandler.storageDialog = new AlertDialog.Builder(context,
				styleAttr).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.I_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogg, int which) {

					}
				}).create();
		if (FileTransferHandler.storageDialog.getWindow() == null) {
			RcsLog.logError("RcsService",
					"sStorageIsNotEnoughDialog window is null, return ftDialogStorgeIsNotEnough directly.");
			return;
		}
		// The overlay window type lets the dialog appear from a non-activity context; for it to
		// show, canDrawOverlays must be granted.
		FileTransferHandler.storageDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		FileTransferHandler.storageDialog.setCanceledOnTouchOutside(false);

		// The dialog is blocked from closing on an outside touch, so it stays up until the button
		// is pressed.
		showIfOverlayAllowed(context);
	}

	/**
	 * Without overlay permission the settings screen is opened instead, and the dialog is not
	 * shown on this call.
	 */
	private static void showIfOverlayAllowed(Context context) {
		if (!Settings.canDrawOverlays(context))
			SafeInterfaceUtils.openOverlayPermissionSettings(context);
		else
			storageDialog.show();
	}

	/**
	 * Writes one file_trans row per cursor row of the chat or group message. Operate type 1
	 * inserts, 2 updates and falls back to an insert when nothing changed, and any other type
	 * writes nothing. The caller must have moved the cursor to its first row.
	 */
	public static int processFtCursor(Context context, ContentValues fileMs,
			FileTransferArgs args, Cursor cursor, int chatType) {
		int result = -1;
		do {
			long rcsId = cursor.getLong(cursor.getColumnIndex("_id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			RcsLog.logDebug("RcsService FileTrans: ",
					"processFTDatabaseMass _id: " + rcsId + ", operateType: "
							+ args.getOperateType() + ", sdkMsgId:" + args.getSdkMsgId()
							+ ", chatType:" + args.getChatType());

			// The provider's own _id and thread_id replace any ids already in the map, so the row
			// links to the local message.
			fileMs.put("msg_id", Long.valueOf(rcsId));
			fileMs.put("chat_type", Integer.valueOf(chatType));
			long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
			fileMs.put("thread_id", Long.valueOf(threadId));

			ContentResolver resolver = context.getContentResolver();
			int operType = args.getOperateType();
			// The "type" column read from the cursor, not the chat type argument, decides whether
			// file content is stripped and exported.
			if (operType != 1) {
				if (operType == 2) {
					stripFileContentIfNotNeeded(fileMs, type);
					result = FileTransHandlerHelper.updateFileTrans(
							fileMs, args.getChatType(), rcsId, resolver);
					if (result > 0) {
						long key = FileTransHandlerHelper.queryRcsMsgId(
								args.getChatType(), rcsId, resolver);
						notifyFileContentForStatus(context, fileMs, type, key);
					}
				}
			} else {
				Uri resultForInsertUri = resolver.insert(
						Uri.parse("content://rcsim/file_trans"), fileMs);
				if (isSingleChatType(type)) {
					notifyFileContentWithUri(context, fileMs, resultForInsertUri);
				}
				// An insert sets 1, so the update fallback below never runs for operate type 1.
				result = 1;
			}

			// Nothing was updated, so insert the row instead.
			if (result == 0) {
				Uri resultForInsertUri = resolver.insert(
						Uri.parse("content://rcsim/file_trans"), fileMs);
				if (isSingleChatType(type)) {
					notifyFileContentWithUri(context, fileMs, resultForInsertUri);
				}
			}
		} while (cursor.moveToNext());
		// Returns the result of the last cursor row only: -1 for an unknown operate type,
		// otherwise the update count or 1.
		return result;
	}

	/**
	 * Forgets the resume count for an id: type 1 clears the single map, 2 and 3 the group map, and
	 * any other type does nothing.
	 */
	public static void removeResumeCount(long msgId, int type) {
		RcsLog.logDebug("RcsService FileTrans: ", " removeResumeCountList chatType: "
				+ type + ", msgId " + msgId);
		if (type != 1) {
			if (type == 2 || type == 3) {
				FileTransferHandler.groupResumeCounts
						.remove(Long.valueOf(msgId));
			}
		} else {
			FileTransferHandler.singleResumeCounts
					.remove(Long.valueOf(msgId));
		}
	}

	public static void removeUserHandleMsgId(long msgId, long chatType) {
		RcsLog.logDebug("RcsService FileTrans: ", "removeUserHandleMsgId sdkMsgId: " + msgId
				+ ", chatType:" + chatType);
		if (chatType == 1) {
			FileTransferHandler.singleUserHandleList
					.remove(Long.valueOf(msgId));
		} else if (chatType == 2 || chatType == 3) {
			FileTransferHandler.groupUserHandleList
					.remove(Long.valueOf(msgId));
		}
	}

	public static boolean isKeepResumeEnabled() {
		return keepResumeEnabled;
	}

	/**
	 * Runs under sResumeLock so that it cannot race with the counter increment in
	 * handleKeepResumeTick.
	 */
	public static void resetResumeCount() {
		Object resumeLock = FileTransferHandler.sResumeLock;
		synchronized (resumeLock) {
			FileTransferHandler.resumeTimerCount = 0;
			return;
		}
	}

	/**
	 * An unparsable or missing setting leaves the current value, which is 5000 on the first
	 * instance.
	 */
	public final void initKeepResumeTimerLength() {
		String configuredLength = ConfigReader.getString("KEEP_RESUME_TIMER_LENGTH");
		FileTransferHandler.keepResumeTimerLength = SafeParser.safeParseInt(
				configuredLength, FileTransferHandler.keepResumeTimerLength,
				"RcsService", "initKeepResumeTimerLength");
	}

	/**
	 * Chooses between a real failure and a user cancel. An id in the user-handled list is reported
	 * as cancelled and its row synced with the given values; any other id goes through the failure
	 * sync.
	 */
	public static void sendBroadcastFtFailed(FileMessage2 fileMsg,
			int chatType, ContentValues contentValues, long msgId,
			Bundle bundle) {
		if (FileTransferHandler.sContext == null) {
			RcsLog.logError("RcsService",
					"sendBroadFtFailed: context is null.");
			return;
		}

		switch (chatType) {

		case 1: { //singleChat
			RcsLog.logDebug("RcsService FileTrans: ", "singleChat prepareSyncRcsDatabaseWhenMsgFail msgId = "
					+ msgId + " cancel " + singleUserHandleList.contains(msgId));
			if (!singleUserHandleList.contains(msgId)) {
				// 102 equals 0x66, the same sync code that prepareSyncFileDb uses for single
				// chats, here passed through the failure variant.
				RcsService.prepareSyncRcsDatabaseWhenMsgFail(102, 2, msgId, bundle);
			} else {
				Intent intent = new Intent("rcs.ft.trans.canceld");
				FileTransferHandler.sContext.sendBroadcast(intent, "org.gsma.joyn.RCS_FILETRANSFER_READ");
				prepareSyncFileDb(msgId, chatType, contentValues);
			}
			break;
		}
		case 2:    //groupChat
		case 3: {

			RcsLog.logDebug("RcsService FileTrans: ", "gropuChat prepareSyncRcsDatabaseWhenMsgFail msgId = "
					+ msgId + " cancel "
					+ FileTransferHandler.groupUserHandleList.contains(msgId));
			if (!FileTransferHandler.groupUserHandleList.contains(msgId)) {
				// 106 equals 0x6a, the group sync code of prepareSyncFileDb.
				RcsService.prepareSyncRcsDatabaseWhenMsgFail(106, 2, msgId, bundle);
			} else {
				Intent intent = new Intent("rcs.ft.trans.canceld");
				FileTransferHandler.sContext
						.sendBroadcast(intent, "org.gsma.joyn.RCS_FILETRANSFER_READ");
				prepareSyncFileDb(msgId, chatType, contentValues);
			}
		}
		}
	}

	/**
	 * Looks up the file type for the given string, which handleInviteFileMessage passes as the
	 * file path, and accepts the file when it is a vCard. An unknown type returns without
	 * rejecting.
	 */
	public static void handleVCardIncoming(String address, long msgId,
			long type) {
		BlackWhiteList.FileTypeInfo fileTypeInfo = (BlackWhiteList.FileTypeInfo) BlackWhiteList
				.getFileTypeInfo(address).orElse(null);
		if (fileTypeInfo == null) {
			return;
		}

		boolean isVCardFileType = BlackWhiteList.isVCardFileType(fileTypeInfo
				.getFileType());
		if (isVCardFileType) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileInComing MediaFileUtils.isVCardFileType");
			CommonMethodUtils.acceptFile(msgId, type);
		}
	}

	/**
	 * Fills the map for a new incoming file. file_name is the path's last segment without its
	 * extension, or null when extractFileName finds none.
	 */
	public final void fillFileValues(FileMessage2 fileMsg, ContentValues values,
			String globalTransId) {
		putFileIcon(fileMsg, values);
		values.put("thread_id", Long.valueOf(fileMsg.getThreadId()));
		values.put("msg_id", Long.valueOf(fileMsg.getKeyId()));
		values.put("file_type", Integer.valueOf(fileMsg.getPriority()));
		values.put("file_icon", fileMsg.getThumbPath());
		values.put("file_size", Long.valueOf(fileMsg.getFileSize()));
		values.put("file_name",
				this.extractFileName(fileMsg.getFilePath()).orElse(null));
		values.put("file_content", fileMsg.getFilePath());
		// 1017 is the initial status of every incoming invite row written by handleFileMsg2.
		values.put("transfer_status", Integer.valueOf(1017));
		values.put("global_trans_id", globalTransId);
	}

	/**
	 * The background thread serves only two keys: 1106 runs the auto-accept decision, and 1116
	 * runs a resume tick. Messages with other keys or no data are dropped.
	 */
	public final void initFileHandlerThread() {
		HandlerThread thread = new HandlerThread("RCSE_FILE_HANDLE_THREAD", 10);
		thread.start();
		fileHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null || msg.getData() == null) {
					return;
				}

				Bundle data = msg.getData();
				int key = SafeInterfaceUtils.getBundleInt(data, "key");
				if (key == 1106) {
					handleInviteFileMessage(msg);
				} else if (key == 1116) {
					handleKeepResumeTick();
				}
			}
		};
	}

	/**
	 * Parks a failed transfer and arms the timer. Resending replaces a parked copy, so one entry
	 * per id and chat type stays current. Receiving keeps the existing entry when an equal one is
	 * already parked.
	 */
	public final void keepResumeAndStartTimer(Message2 msg, FileMessage2 fileMsg) {
		long sdkMsgId = msg.getKeyId();
		resetResumeCount();
		Object lock;
		if (msg.isSender()) {
			lock = FileTransferHandler.sSendLock;
			synchronized (lock) {
				if (!FileTransferHandler.sSendList.contains(fileMsg)) {
					RcsLog.logInfoIfEnabled("RcsService FileTrans: ",
							"keepResumeAndStartTimeWork about send fileMsg id is "
									+ sdkMsgId);
					FileTransferHandler.sSendList.add(fileMsg);
				} else {
					RcsLog.logInfoIfEnabled("RcsService FileTrans: ",
							"repalce file msg in send list, msgId = "
									+ sdkMsgId);
					// removeResumeFileMsg takes sSendLock again; Java locks are reentrant, so this
					// nested call does not block.
					removeResumeFileMsg(true, fileMsg);
					FileTransferHandler.sSendList.add(fileMsg);
				}
			}
		} else {
			lock = FileTransferHandler.sReceiveLock;
			synchronized (lock) {
				if (!FileTransferHandler.sReceiveList.contains(fileMsg)) {
					RcsLog.logInfoIfEnabled("RcsService FileTrans: ",
							"keepResumeAndStartTimeWork about receive fileMsg id is "
									+ sdkMsgId);
					FileTransferHandler.sReceiveList.add(fileMsg);
				}
			}
		}

		// Each call adds a task to the timer, so calls that do not cancel first can leave more
		// than one tick pending.
		scheduleKeepResumeTimer();
	}

	/**
	 * Hands a parked message back to the SDK. Its cached HTTP capability and the idle-round
	 * counter are reset first.
	 */
	public final void acceptOrResendFile(FileMessage2 fileMsg, boolean isSend) {
		if (fileMsg == null) {
			RcsLog.logWarn("RcsService FileTrans: ",
					"acceptOrResendFile fileMsg is null.");
			return;
		}

		long sdkMsgId = fileMsg.getKeyId();

		RcsLog.logDebug("RcsService FileTrans: ", "UI give SDK to send or receive ");
		FileTransferHandler.chatCapabilities.remove(sdkMsgId);
		resetResumeCount();
		cmdToSdk(fileMsg, isSend);
	}

	/**
	 * Re-accepts a parked incoming file only when its stored status is 7. Group chat type 2
	 * accepts directly, single chat refreshes capabilities first, and other types are only logged.
	 */
	public final void resumeReceiveFile(FileMessage2 fileMsg) {
		long sdkMsgId = fileMsg.getKeyId();
		int status = FileTransHandlerHelper.queryTransferStatus(
				FileTransferHandler.sContext, sdkMsgId, fileMsg.getChatType2());
		RcsLog.logDebug("RcsService FileTrans: ", "sReceiveList " + sdkMsgId + " status "
				+ status);

		int type = fileMsg.getChatType2();
		if (status == 7) {
			if (type == 2) {
				fileMsg.accept();
			} else if (type == 1) {
				getFtViaHttpCapabilities(sdkMsgId);
				acceptOrResendFile(fileMsg, false);
			} else {
				RcsLog.logDebug("RcsService FileTrans: ", "receiveFileMsg chat type "
						+ type);
			}
		} else {
			RcsLog.logDebug("RcsService FileTrans: ", "No need accept");
		}
	}

	/**
	 * Entry point for a new incoming file invitation. File kinds (priorities 4, 7 and 8) pass
	 * blacklist and duplicate checks, are written to the provider, and are queued for the accept
	 * decision; images (priority 5) only post a notify.
	 */
	public final void handleFileMsg2(Bundle data) {
		HashMap entryArray = SafeInterfaceUtils.getBundleHashMap(data,
				"chatInvitationMap");
		if (entryArray == null) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileMsg but chatInvitationMap is null");
			return;
		}

		Object msgObj = entryArray.get("incomingfile");
		if (!(msgObj instanceof Message2)) {
			RcsLog.logError("RcsService FileTrans: ", "handleFileMsg but msg is null or is not Message");
			return;
		}

		Message2 msg = (Message2) msgObj;
		if (msg.getPriority() == 4 || msg.getPriority() == 7
				|| msg.getPriority() == 8) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileMsg msg.getType() = "
					+ msg.getPriority());
			entryArray.put("incomingfile", msg);
			if (!(msg instanceof FileMessage2)) {
				return;
			}

			FileMessage2 fileMsg = (FileMessage2) msg;
			if (CommonMethodUtils.isInBlackList(msg)) {
				RcsLog.logDebug("RcsService", "the file msg is in black list.");
				return;
			}

			ContentValues values = new ContentValues();
			int type = fileMsg.getChatType2();
			String globalTransId = fileMsg.getGlobalTransId();
			// With the check on, a global_trans_id already in file_trans means a repeat invite. It
			// is rejected and its id recorded, so its later failure status is swallowed.
			if (FileTransferHandler.timeoutCheckEnabled && !isNotSameTransId(globalTransId,
					type)) {
				fileMsg.reject();
				addTimeoutReceiveMsg(type, fileMsg);
				RcsLog.logDebug("RcsService",
						"the file msg have the same Trans_id, so we reject the file ");
				return;
			}

			// The order matters: the values are filled, the icon is handled, the row is written as
			// an update or insert, and only then is the invite handed to the background thread,
			// which reads the same map.
			fillFileValues(fileMsg, values, globalTransId);
			setFileIconIfNeeded(FileTransferHandler.sContext, values);
			FileTransferArgs args = new FileTransferArgs(fileMsg.getKeyId(),
					fileMsg.getChatType2(), 2);
			processFtDatabase(FileTransferHandler.sContext, values,
					args);
			sendFileMsgToHandler(fileMsg, values, type);

			if (FileTransferHandler.incomingNotifyEnabled
					&& msg.getPeer() != null
					&& msg.getPeer().getNumber() != null) {
				sendIncomingFileNotify(msg);
			}

		} else if (msg.getPriority() == 5) {
			sendIncomingImageNotify(msg);
		}
		RcsLog.logInfoIfEnabled("RcsService", "RCS<==>RCS handleFileMsg() finish");
	}

	/**
	 * Posts event 1104 for an incoming image whose peer has a number. The name is the text after
	 * the last '/', so "/a/b.png" gives "b.png" and a path without '/' is used whole.
	 */
	public final void sendIncomingImageNotify(Message2 msg) {
		if (!(msg instanceof ImageMessage)) {
			return;
		}

		ImageMessage imageMsg = (ImageMessage) msg;
		PeerInfo peerInfo = imageMsg.getPeer();
		if (peerInfo != null && peerInfo.getNumber() != null) {
			Bundle data = new Bundle();
			data.putLong("ft.msg_id", imageMsg.getKeyId());

			String filePath = imageMsg.getFilePath();
			int index = filePath.lastIndexOf("/");
			String fileName = filePath.substring(index + 1);
			data.putParcelable("ImageThumb", imageMsg.getThumbBitmap());
			data.putLong("rcs.ft.progress.totalsize", imageMsg.getFileSize());
			data.putString("ImagePath", filePath);
			data.putString("ImageName", fileName);
			data.putString("incomingPhoneNumber", imageMsg.getPeer().getNumber());
			data.putString("InCallUIFileType", "IMAGE");
			eventListener.postEvent(1104, data);
		}
	}

	/**
	 * Any non-empty value other than a case-insensitive "true" sets the flag to false; an empty
	 * value keeps the current setting.
	 */
	public final void loadCmccCustomization() {
		String val = ConfigReader.getString("is_cmcc_rcs_cust");
		if (!val.isEmpty()) {
			FileTransferHandler.isCmccRcsCust = "true".equalsIgnoreCase(val);
		}
	}

	/**
	 * Posts event 1108 with the image's progress. getDuration supplies the current size, matching
	 * what handleFileProgressChanged does for files.
	 */
	public final void handleImageProgress(Message2 msg) {
		if (!(msg instanceof ImageMessage)) {
			return;
		}

		RcsLog.logDebug("RcsService FileTrans: ", "handleFileProgressChanged MESSAGE_TYPE_IMAGE");
		ImageMessage imageMsg = (ImageMessage) msg;
		long totalSize = imageMsg.getFileSize();
		long currentSize = imageMsg.getDuration();

		Bundle data = new Bundle();
		data.putLong("rcs.ft.progress.totalsize", totalSize);
		data.putLong("rcs.ft.progress.currentsize", currentSize);
		data.putLong("ft.msg_id", imageMsg.getKeyId());

		eventListener.postEvent(1108, data);
	}

	/**
	 * Only chat type 6 with a non-null source URL posts event 1602; the peer number is added when
	 * a peer is present.
	 */
	public final void sendImageInfoNotify(FileMessage2 fileMsg) {
		if (fileMsg.getChatType2() == 6) {
			String imageInfo = fileMsg.getSourceUrl();
			if (imageInfo != null) {
				Bundle data = new Bundle();
				if (fileMsg.getPeer() != null) {
					data.putString("peerNumber", fileMsg.getPeer().getNumber());
				}
				data.putString("imageInfo", imageInfo);
				eventListener.postEvent(1602, data);
			}
		}
	}

	/**
	 * Handles an SDK status change. File kinds build a row update from the stored status, apply
	 * the per-status logic, and post event 1101 when that logic returns true. Images go to
	 * handleImageStatusChanged only when the status has a name.
	 */
	public final void handleFileStatusChanged(Bundle data) {
		HashMap entryArray = SafeInterfaceUtils.getBundleHashMap(data,
				"chatInvitationMap");
		if (entryArray == null) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileStatusChanged but chatInvitationMap is null");
			return;
		}

		Object msgObj = entryArray.get("incomingfile");
		if (!(msgObj instanceof Message2)) {
			RcsLog.logError("RcsService FileTrans: ", "handleFileStatusChanged but msg is null or not Message");
			return;
		}

		Message2 msg = (Message2) msgObj;
		int status = msg.getDeliveryStatus();
		String statusStr = statusToString(status);
		RcsLog.logDebug("RcsService FileTrans: ", "handle file msg newStatus: " + status
				+ ", statusString:" + statusStr + ", ChatType: " + msg.getChatType2());

		if (msg.getPriority() == 4 || msg.getPriority() == 7
				|| msg.getPriority() == 8) {
			if (!(msg instanceof FileMessage2)) {
				return;
			}

			FileMessage2 fileMsg = (FileMessage2) msg;
			long msgId = fileMsg.getKeyId();
			// The SDK status argument selects the branch, but the row itself receives the
			// converted stored status; for example, a stored 4 is written as 1010.
			int newStatus = convertTransferStatus(FileTransHandlerHelper
					.queryTransferStatus(FileTransferHandler.sContext, msgId,
							fileMsg.getChatType2()));
			ContentValues values = new ContentValues();
			values.put("thread_id", Long.valueOf(fileMsg.getThreadId()));
			values.put("msg_id", Long.valueOf(fileMsg.getKeyId()));
			values.put("file_type", Integer.valueOf(fileMsg.getPriority()));
			values.put("transfer_status", Integer.valueOf(newStatus));
			values.put("file_content", fileMsg.getFilePath());
			values.put("chat_type", Integer.valueOf(fileMsg.getChatType2()));

			if (handleFileStatus(status, fileMsg, newStatus, values)) {
				Bundle bundleForStatus = new Bundle();
				bundleForStatus.putString("rcs.ft.status", statusStr);
				bundleForStatus.putLong(
						"ft.msg_id",
						GroupOperateCodes.toLocalMsgId(
								fileMsg.getKeyId(),
								FileTransHandlerHelper
										.getFileTransChatType(fileMsg.getChatType2()),
								FileTransferHandler.sContext));
				eventListener.postEvent(1101, bundleForStatus);
			}

		} else if (msg.getPriority() == 5 && msg instanceof ImageMessage
				&& statusStr != null) {
			handleImageStatusChanged((ImageMessage) msg, statusStr);
		}

	}

	/**
	 * Applies one SDK status and returns whether the UI should hear about it. It returns false for
	 * a group display (0), a group delivery (8), a duplicate timeout failure (64) and any unlisted
	 * status.
	 */
	public final boolean handleFileStatus(int status, FileMessage2 fileMsg,
			int newStatus, ContentValues values) {
		int type = fileMsg.getChatType2();
		long msgId = fileMsg.getKeyId();
		switch (status) {
		// Display receipts are synced only for single chats; group rows stay unchanged.
		case 0:
			if (type == 2 || type == 3) {
				RcsLog.logDebug("RcsService FileTrans: ", "GROUP CHAT STATUS_DISPLAY no need update ");

				return false;
			} else {
				prepareSyncFileDb(msgId, type, values);
				break;
			}
		case 4:
			handleFileStatusSent(fileMsg, values, type, msgId);
			break;

		// The row is synced for every chat type. Groups also get a per-peer delivery report and
		// skip the UI event, while other chats send the image-info notify, which acts only for
		// type 6.
		case 8:
			prepareSyncFileDb(msgId, type, values);
			if (fileMsg.getChatType2() == 2
					|| fileMsg.getChatType2() == 3) {
				PeerInfo peerInfo = fileMsg.getPeer();
				RcsLog.logDebug("RcsService FileTrans: ", "OnReceive STATUS_DELIVERY_OK messageId = "
						+ fileMsg.getKeyId());
				RcsService.prepareGroupFtDeliveryReport(fileMsg.getKeyId(), peerInfo,
						fileMsg);

				return false;
			} else {
				sendImageInfoNotify(fileMsg);
			}
			break;
		case 9:

			handleGraceFileStatus(values, type, msgId);
			break;
		// newStatus, not the SDK status, is what needKeepResume inspects to decide whether the
		// failure is resumable.
		case 64:
			if (FileTransferHandler.timeoutCheckEnabled
					&& isTimeoutReceiveMsg(type, msgId)) {
				RcsLog.logDebug("RcsService FileTrans: ", "the file msg has the same Trans_id, so we return and don't need status changed");
				return false;
			}


			handleFileFailedStatus(fileMsg, fileMsg, values, newStatus);
			break;
		case 16:

			handleFileStatusCompleted(fileMsg, values, type, msgId);
			break;
		case 32:

			prepareSyncFileDb(msgId, type, values);
			break;

		default:
			RcsLog.logWarn("RcsService FileTrans: ", "Such status does not exist in SDK Status");
			return false;

		}
		return true;
	}

	/**
	 * Requires a non-null peer; handleFileMsg2 checks both the peer and its number before calling.
	 */
	public final void sendIncomingFileNotify(Message2 msg) {
		Bundle data = new Bundle();
		data.putString("address", msg.getPeer().getNumber());
		data.putBoolean("incomingfile", true);
		eventListener.postEvent(1303, data);
	}

	/**
	 * Handles progress updates. For file kinds it builds the row from the stored status and sizes,
	 * skips rows whose converted status is 1010 or 1001 (stored 4 or 7), syncs the database unless
	 * the transfer is being resumed, and posts progress.
	 */
	public final void handleFileProgressChanged(Bundle data) {
		HashMap entryArray = SafeInterfaceUtils.getBundleHashMap(data,
				"chatInvitationMap");
		if (entryArray == null) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileProgressChanged but chatInvitationMap is null");
			return;
		}

		Object msgObj = entryArray.get("incomingfile");
		if (!(msgObj instanceof Message2)) {
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileProgressChanged but msg is null or not Message");
			return;
		}

		Message2 msg = (Message2) msgObj;
		if (msg.getPriority() == 4 || msg.getPriority() == 7
				|| msg.getPriority() == 8) {
			if (!(msg instanceof FileMessage2)) {
				return;
			}

			FileMessage2 fileMsg = (FileMessage2) msg;
			RcsLog.logDebug("RcsService FileTrans: ", "handleFileProgressChanged chat type : "
					+ fileMsg.getChatType2());
			int status = FileTransHandlerHelper.queryTransferStatus(
					FileTransferHandler.sContext, fileMsg.getKeyId(),
					fileMsg.getChatType2());
			int newStatus = convertTransferStatus(status);
			long totalSize = fileMsg.getFileSize();
			long currentSize = fileMsg.getDuration();
			RcsLog.logDebug("RcsService FileTrans: ", "setFtStatus newStatus= " + newStatus
					+ ", totalSize= " + totalSize + ", currentSize:" + currentSize);

			ContentValues values = new ContentValues();
			values.put("thread_id", Long.valueOf(fileMsg.getThreadId()));
			values.put("msg_id", Long.valueOf(fileMsg.getKeyId()));
			values.put("file_size", Long.valueOf(totalSize));
			values.put("trans_size", Long.valueOf(currentSize));
			values.put("file_content", fileMsg.getFilePath());
			values.put("transfer_status", Integer.valueOf(newStatus));

			Bundle messageBundle = new Bundle();
			values.put("chat_type", Integer.valueOf(fileMsg.getChatType2()));
			messageBundle.putParcelable("insertFileMap", values);

			if (newStatus == 1010 || newStatus == 1001) {
				RcsLog.logDebug("RcsService FileTrans: ", "handleFileProgressChanged don't handle failed status, so return");
				return;
			}

			syncFileDbIfNeeded(newStatus, fileMsg, messageBundle);
			sendFileProgressNotify(fileMsg, totalSize, currentSize);

		} else if (msg.getPriority() == 5) {
			handleImageProgress(msg);
		}

	}

	/**
	 * needKeepResume is evaluated here as a side effect as well, so a progress update can
	 * increment resume counts or send the resume notify.
	 */
	public final void syncFileDbIfNeeded(int newStatus, FileMessage2 fileMsg,
			Bundle messageBundle) {
		if (!needKeepResume(newStatus, fileMsg)) {
			int chatType = fileMsg.getChatType2();
			if (chatType == 1) {
				RcsService.prepareSyncRcsDatabase(0x66, 2, fileMsg.getKeyId(),
						messageBundle);
			} else if (chatType == 2 || chatType == 3) {
				RcsService.prepareSyncRcsDatabase(0x6a, 2, fileMsg.getKeyId(),
						messageBundle);
			}
		}
	}

	/**
	 * Posts event 1102 with the sizes under the local id that the UI's rows use.
	 */
	public final void sendFileProgressNotify(FileMessage2 fileMsg, long totalSize,
			long currentSize) {
		Bundle data = new Bundle();
		data.putLong("rcs.ft.progress.totalsize", totalSize);
		data.putLong("rcs.ft.progress.currentsize", currentSize);
		data.putLong("ft.msg_id", GroupOperateCodes.toLocalMsgId(fileMsg.getKeyId(),
				FileTransHandlerHelper.getFileTransChatType(fileMsg.getChatType2()),
				sContext));
		eventListener.postEvent(1102, data);
	}

	/**
	 * Decides whether a failure is resumed or final. A resumable failure restarts the timer and
	 * parks the message. Otherwise the failure is reported only when the stored status is not
	 * already 1001, 1010 or 1009, so a failure is not reported twice.
	 */
	public final void handleFileFailedStatus(Message2 msg, FileMessage2 fileMsg,
			ContentValues values, long stateCode) {
		long msgId = msg.getKeyId();
		int type = (int) msg.getChatType2();
		boolean isNeedHandle = hasNoSameStatus(msgId, type);
		boolean isSingleStatus = needKeepResume(stateCode, fileMsg);
		Bundle bundle = new Bundle();
		bundle.putParcelable("insertFileMap", values);
		switch (type) {
		case 1: {
			if (isSingleStatus) {
				// The timer is cancelled first, so the new schedule replaces any pending tick
				// instead of adding one.
				cancelKeepResumeTimer();
				keepResumeAndStartTimer(msg, fileMsg);
			} else if (isNeedHandle) {
				RcsLog.logDebug("RcsService FileTrans: ", "singleChat prepareSyncRcsDatabaseWhenMsgFail");
				removeResumeFileMsg(fileMsg.isSender(), fileMsg);
				sendBroadcastFtFailed(fileMsg, type, values, msgId, bundle);
				removeResumeCount(msgId, type);
			}
			break;
		}
		case 2:
		case 3: {
			if (isSingleStatus) {
				cancelKeepResumeTimer();
				keepResumeAndStartTimer(msg, fileMsg);
			} else if (isNeedHandle) {
				RcsLog.logDebug("RcsService FileTrans: ", "gropuChat prepareSyncRcsDatabaseWhenMsgFail");
				removeResumeFileMsg(fileMsg.isSender(), fileMsg);
				sendBroadcastFtFailed(fileMsg, type, values, msgId, bundle);
				removeResumeCount(msgId, type);
				// Group failures also clear the exit-group mark, so a later retry of the same id
				// is not blocked.
				removeExitGroupList(msgId, type);
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * On completion the message is taken off the send list, the row is synced, and the temporary
	 * file and thumbnail are deleted.
	 */
	public final void handleFileStatusCompleted(FileMessage2 fileMsg,
			ContentValues values, int chatType, long msgId) {
		removeResumeFileMsg(true, fileMsg);
		prepareSyncFileDb(msgId, chatType, values);

		String transFileName = fileMsg.getFilePath();
		RcsFileUtils.deleteTempFile(transFileName);
		String iconFileName = fileMsg.getThumbPath();
		RcsFileUtils.deleteTempFile(iconFileName);
	}

	/**
	 * A grace-period update is synced only when the service is logged in, grace-undelivered mode
	 * is on, and the provider check accepts this id.
	 */
	public final void handleGraceFileStatus(ContentValues values, int chatType,
			long msgId) {
		boolean isloginConnected = CommonMethodUtils
				.checkServiceState(FileTransferHandler.sContext);
		RcsLog.logDebug("RcsService FileTrans: ", "isLoginConnected "
				+ isloginConnected);
		if (isloginConnected && RcsService.isGraceUndelivered()) {
			if (ProviderSyncHandler.checkIfUpdateUndeliver(
					FileTransferHandler.sContext, msgId)) {
				prepareGraceFileDb(msgId, chatType, values);
			}
		}
	}

	/**
	 * Removes the message from the receive list, not the send list, before syncing. Chat type 6 is
	 * also saved as a pre-call file.
	 */
	public final void handleFileStatusSent(FileMessage2 fileMsg,
			ContentValues values, int chatType, long msgId) {
		removeResumeFileMsg(false, fileMsg);
		prepareSyncFileDb(msgId, chatType, values);
		if (fileMsg.getChatType2() == 6) {
			PreCallDb.savePreCallFile(FileTransferHandler.sContext,
					fileMsg);
		}
	}

	/**
	 * Posts event 1107 with the image's status and name. The current stored status is converted
	 * for statusDetails, and a null path ends the call without an event.
	 */
	public final void handleImageStatusChanged(ImageMessage imageMsg,
			String statusString) {
		RcsLog.logDebug("RcsService FileTrans: ", "OnReceive MessagingApi.EVENT_MESSAGE_STATUS_CHANGED Message.MESSAGE_TYPE_IMAGE ");
		String imagePath = imageMsg.getFilePath();
		if (imagePath == null) {
			RcsLog.logError("RcsService FileTrans: ", "handleImageStatusChanged but imagePath is null.");
			return;
		}

		int index = imagePath.lastIndexOf("/");
		String imageName = imagePath.substring(index + 1);
		Bundle bundle = new Bundle();
		bundle.putString("rcs.ft.status", statusString);
		bundle.putLong("ft.msg_id", imageMsg.getKeyId());
		bundle.putLong("rcs.ft.progress.totalsize", imageMsg.getFileSize());
		bundle.putString("ImagePath", imagePath);
		bundle.putString("ImageName", imageName);
		bundle.putInt("statusDetails", convertTransferStatus(FileTransHandlerHelper
				.queryTransferStatus(FileTransferHandler.sContext, imageMsg.getKeyId(),
						imageMsg.getChatType2())));
		bundle.putString("InCallUIFileType", "IMAGE");
		eventListener.postEvent(1107, bundle);
	}

	/**
	 * Returns true only for state 1001 with resume enabled, and then only for a file that passes
	 * needKeepResumeForFile. The SDK error code from getOffset replaces stateCode, and that code
	 * must be resumable, not user-handled, and within the retry limit.
	 */
	public final boolean needKeepResume(long stateCode, FileMessage2 fileMsg) {
		boolean isResumeResult = false;
		if (isKeepResumeEnabled() && stateCode == 1001) {
			boolean checkResult = needKeepResumeForFile(fileMsg);
			if (checkResult) {
				return false;
			}

			stateCode = fileMsg.getOffset();
			RcsLog.logDebug("RcsService FileTrans: ", "getStateCode from SDK " + stateCode);
			// On a China profile, codes 400 through 500 are treated as final.
			if (CommonUtils.isChinaProfile() && stateCode >= 400
					&& stateCode <= 500) {
				RcsLog.logDebug("RcsService FileTrans: ", " needKeepResume is false for cmcc and StateCode = "
						+ stateCode);
				return false;
			}

			boolean isUserOperate;
			if (fileMsg.getChatType2() == 1) {
				isUserOperate = FileTransferHandler.singleUserHandleList
						.contains(fileMsg.getKeyId());
			} else {
				isUserOperate = FileTransferHandler.groupUserHandleList
						.contains(fileMsg.getKeyId());
			}
			RcsLog.logDebug("RcsService FileTrans: ", "needKeepResume isUserOperate: "
					+ isUserOperate);

			int resumeCount = getResumeCount(fileMsg.getChatType2(), fileMsg.getKeyId());
			// Example with maxResumeCount 3: code 503 at count 2 gives true and can resume; at
			// count 3 it gives false and stops.
			boolean isCountLimitContinue = !((stateCode == 500
					|| stateCode == 503)
					&& resumeCount >= FileTransferHandler.maxResumeCount);
			// The 206 limit applies only to receivers; a sender with 206 is never stopped by the
			// count.
			boolean isCountNoData = !(!fileMsg.isSender()
					&& stateCode == 206 && resumeCount >= FileTransferHandler.maxResumeCount);
			RcsLog.logDebug("RcsService FileTrans: ", "needKeepResume isCountLimitContinue = "
					+ isCountLimitContinue + ", isCountNoData = " + isCountNoData);
			isResumeResult = !isResumableErrorCode(stateCode) || isUserOperate
					|| !isCountLimitContinue || !isCountNoData ? false : true;
			// The count grows on a resumable 500 or 503, and on every 206 regardless of the
			// result.
			if (isResumeResult && (stateCode == 500 || stateCode == 503)
					|| stateCode == 206) {
				incrementResumeCount(fileMsg.getKeyId(), fileMsg.getChatType2());
			}
			// Uses the count read before this call's increment, so the notify is sent on the
			// failure that first finds the count at the limit.
			if (resumeCount == FileTransferHandler.maxResumeCount) {
				if (stateCode == 500 || stateCode == 503) {
					sendResumeNotify(fileMsg, fileMsg.getChatType2());
				}
			}

		}
		RcsLog.logDebug("RcsService FileTrans: ", " needKeepResume is " + isResumeResult);
		return isResumeResult;
	}

	/**
	 * A sender needs its file on disk. A receiver is also allowed when the path has no parent
	 * directory, as with a bare file name.
	 */
	public final boolean needResumeByCheckFile(FileMessage2 fileMsg) {
		if (fileMsg.getFilePath() != null) {
			File file = new File(fileMsg.getFilePath());
			if (file.exists()) {
				RcsLog.logDebug("RcsService FileTrans: ", "needResumeBycheckFile true");
				return true;
			} else if (!fileMsg.isSender()
					&& file.getParent() == null) {
				RcsLog.logDebug("RcsService FileTrans: ", "needResumeBycheckFile true before create receive file");
				return true;
			}
		}

		RcsLog.logWarn("RcsService FileTrans: ", "not need resume by check file");
		return false;
	}

	/**
	 * Every code other than 404, 415 and 58223 counts as resumable.
	 */
	public final boolean isResumableErrorCode(long errorCode) {
		return errorCode != 404 && errorCode != 415
				&& errorCode != 58223;
	}

	/**
	 * Tells the UI that resuming stopped. It posts 1116 for single chats and 2000 for chat types 2
	 * and 3, with the id, thread, direction and path. Other chat types post nothing.
	 */
	public final void sendResumeNotify(FileMessage2 fileMsg, int chatType) {
		long msgId = fileMsg.getKeyId();
		int resumeCount = getResumeCount(chatType, msgId);
		long threadId = queryUiThreadId(FileTransferHandler.sContext,
				fileMsg.getKeyId(), fileMsg.getChatType2());
		RcsLog.logDebug("RcsService FileTrans: ", " getresumeCount count = " + resumeCount
				+ ", chatType = " + chatType + ", msgId " + msgId);
		Bundle bundle = new Bundle();
		bundle.putLong("resume_msgId", msgId);
		bundle.putLong("resume_threadid", threadId);
		bundle.putInt("resume_chatType", fileMsg.getChatType2());
		bundle.putBoolean("resume_issend", fileMsg.isSender());
		bundle.putString("resume_path", fileMsg.getFilePath());
		if (chatType != 1) {
			if (chatType == 2 || chatType == 3) {
				eventListener.postEvent(2000, bundle);
			}
		} else {
			eventListener.postEvent(1116, bundle);
		}
	}

	/**
	 * Returns true when resume must be skipped: auto-download messages, the RCS switch not set to
	 * 1, a missing file, or a group id in the exit list.
	 */
	public final boolean needKeepResumeForFile(FileMessage2 fileMsg) {
		if (fileMsg.isAutoDownload()) {
			RcsLog.logInfoIfEnabled("RcsService FileTrans: ", "needKeepResume upload only does not need.");
			return true;
		}

		boolean isRcsOn = ConfigReader.getSwitcherState() == 1;

		RcsLog.logDebug("RcsService FileTrans: ", "needKeepResume isRcsOn:" + isRcsOn);
		if (!isRcsOn) {
			return true;
		}

		boolean fileExist = needResumeByCheckFile(fileMsg);
		if (!fileExist) {
			RcsLog.logDebug("RcsService FileTrans: ", "needKeepResume checfileExist false");
			return true;
		}

		RcsLog.logDebug("RcsService FileTrans: ", "needKeepResume " + fileMsg.getKeyId()
				+ ", chatType" + fileMsg.getChatType2());
		if ((fileMsg.getChatType2() == 2 || fileMsg.getChatType2() == 3)
				&& FileTransferHandler.exitGroupList.contains(fileMsg.getKeyId())) {
			RcsLog.logDebug("RcsService FileTrans: ", " needKeepResume is false ");
			return true;
		}
		return false;
	}

	/**
	 * Reads the address of the chat row whose id is msgId and records its HTTP capability. All
	 * exceptions are logged and swallowed, leaving the map unchanged.
	 */
	public final void getFtViaHttpCapabilities(long msgId) {
		if (sContext == null) {
			RcsLog.logError("RcsService",
					"getFtViaHttpCapabilities: context is null.");
			return;
		}

		Uri uri = Uri.parse("content://rcsim/chat").buildUpon()
				.appendPath(String.valueOf(msgId)).build();
		String[] range = new String[] { "address" };
		try (Cursor cursor = sContext.getContentResolver().query(uri, range,
				null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					parseFtViaHttpCapabilities(msgId, cursor);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			RcsLog.logError("RcsService", "getFtViaHttpCapabilities: error");
		} catch (IllegalArgumentException e) {
			RcsLog.logError("RcsService", "getFtViaHttpCapabilities: Argument error");
		} catch (SecurityException e) {
			RcsLog.logError("RcsService", "getFtViaHttpCapabilities: Security error");
		} catch (Exception e) {
			RcsLog.logError("RcsService", "getFtViaHttpCapabilities: error");
		}
	}

	// Records whether the address in the cursor supports file transfer via HTTP.
	public final void parseFtViaHttpCapabilities(long msgId, Cursor cursor) {
		String number = PhoneNumberUtils.normalizeNumber(cursor.getString(0));
		if (number == null || TextUtils.isEmpty(number)) {
			return;
		}

		// A number with no known contact is recorded as unsupported without asking the capability
		// check.
		if (ContactApi.getPhone(number) == null) {
			FileTransferHandler.chatCapabilities.put(Long.valueOf(msgId),
					Boolean.FALSE);
		} else {
			boolean ftViaHttpSupported = CommonMethodUtils.isFtViaHttpSupported(
					number,
					FileTransferHandler.sContext);
			RcsLog.logDebug("RcsService FileTrans: ", "EVENT_MESSAGE_STATUS_CHANGED capabilities = "
					+ ftViaHttpSupported);
			FileTransferHandler.chatCapabilities
					.put(Long.valueOf(msgId), Boolean.valueOf(ftViaHttpSupported));
		}
	}

	/**
	 * True when no file_trans row carries this global_trans_id, including when the query fails or
	 * the context is null, since those also yield -1.
	 */
	public final boolean isNotSameTransId(String globalTransId, long chatType) {
		return queryMsgIdByGlobalTransId(globalTransId, chatType) == -1;
	}

	/**
	 * Returns the SDK id of the first row with this global_trans_id, converted from the provider's
	 * local id, or -1 when none is found or the query fails.
	 */
	public final long queryMsgIdByGlobalTransId(String globalTransId, long chatType) {
		if (FileTransferHandler.sContext == null) {
			RcsLog.logError("RcsService",
					"queryMsgId: context is null.");
			return -1L;
		}

		long messageId = -1;
		RcsLog.logDebug("RcsService FileTrans: ", "query file_trans have same global_trans_id = : "
				+ globalTransId);
		try (Cursor cursor = FileTransferHandler.sContext
				.getContentResolver().query(
						Uri.parse("content://rcsim/file_trans"),
						new String[] { "msg_id" },
						"global_trans_id = ?",
						new String[] { globalTransId }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				messageId = cursor.getLong(cursor.getColumnIndex("msg_id"));
				messageId = GroupOperateCodes.toSdkMsgId(
						messageId,
						FileTransHandlerHelper
								.getFileTransChatType(chatType),
						FileTransferHandler.sContext);
			}

		} catch (SQLException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryMsgId error");
		} catch (IllegalArgumentException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryMsgId IllegalArgumentException");
		} catch (SecurityException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryMsgId SecurityException");
		} catch (Exception e) {
			RcsLog.logError("RcsService", "queryMsgId: error");
		}
		RcsLog.logDebug("RcsService FileTrans: ", "query file_trans msg_id : " + messageId);
		return messageId;
	}

	/**
	 * A send is handed back to the SDK by attaching the context, or reported failed when its file
	 * is missing; a receive is simply accepted again.
	 */
	public final void cmdToSdk(FileMessage2 fileMsg, boolean isSend) {
		if (fileMsg == null) {
			RcsLog.logWarn("RcsService FileTrans: ",
					"cmdToSdk fileMsg is null ");
			return;
		}

		if (isSend) {
			if (needResumeByCheckFile(fileMsg)) {
				fileMsg.attachContext(FileTransferHandler.sContext);
			} else {
				notifyFileMsgFailed(fileMsg);
			}
		} else {
			fileMsg.accept();
		}
	}

	/**
	 * Runs on a resume tick when the network is up. Parked sends with stored status 7 are retried,
	 * and parked receives are re-accepted. Entries stay in the lists; they are removed when a
	 * later status arrives.
	 */
	public final void resumeFileMsgs() {
		Object sendLock = FileTransferHandler.sSendLock;
		synchronized (sendLock) {
			int i = 0;
			int len = FileTransferHandler.sSendList.size();
			while (i < len) {
				Object fileMsg2 = FileTransferHandler.sSendList.get(i);
				if (!(fileMsg2 instanceof FileMessage2)) {
					break;
				}

				FileMessage2 fileMsg = (FileMessage2) fileMsg2;
				long msgId = fileMsg.getKeyId();
				int status = FileTransHandlerHelper.queryTransferStatus(
						FileTransferHandler.sContext, msgId,
						fileMsg.getChatType2());
				RcsLog.logDebug("RcsService FileTrans: ", "sSendList " + msgId + " status "
						+ status);
				if (status == 7) {
					int type = fileMsg.getChatType2();
					// Group sends are retried only when the file still passes
					// needResumeByCheckFile; a group send whose file is gone falls through to the
					// failure branch.
					if ((type == 2 || type == 3)
							&& needResumeByCheckFile(fileMsg)) {
						fileMsg.attachContext(FileTransferHandler.sContext);
					} else if (type == 1) {
						acceptOrResendFile(fileMsg, true);
					} else {
						notifyFileMsgFailed(fileMsg);
						RcsLog.logDebug("RcsService FileTrans: ", "sendFileMsg chattype "
								+ type);
					}
				} else {
					RcsLog.logDebug("RcsService FileTrans: ", "No need resend");
				}
				++i;
			}
		}
		Object receiveLock = FileTransferHandler.sReceiveLock;
		synchronized (receiveLock) {
			int j = 0;
			int len2 = FileTransferHandler.sReceiveList.size();
			while (j < len2) {
				Object fileMsg2 = FileTransferHandler.sReceiveList.get(j);
				if (!(fileMsg2 instanceof FileMessage2)) {
					break;
				}

				FileMessage2 fileMsg = (FileMessage2) fileMsg2;
				resumeReceiveFile(fileMsg);
				++j;
			}

			return;
		}
	}

	/**
	 * Cancelling discards every pending task, and nulling the field lets the next schedule call
	 * create a usable Timer.
	 */
	public static void cancelKeepResumeTimer() {
		Object timerLock = FileTransferHandler.sTimerLock;
		synchronized (timerLock) {
			if (FileTransferHandler.keepResumeTimer != null) {
				FileTransferHandler.keepResumeTimer.cancel();
				FileTransferHandler.keepResumeTimer = null;
				RcsLog.logDebug("RcsService FileTrans: ", "FILE_KEEP_RESUME cancel timer");
			}
		}
	}

	/**
	 * Schedules one tick after keepResumeTimerLength milliseconds. The tick runs on the timer
	 * thread and only posts key 1116 to fileHandler, so the resume work itself runs on the file
	 * handler thread.
	 */
	public final void scheduleKeepResumeTimer() {
		Object timerLock = FileTransferHandler.sTimerLock;
		synchronized (timerLock) {

			if (FileTransferHandler.keepResumeTimer == null) {
				FileTransferHandler.keepResumeTimer = new Timer();
			}

			TimerTask task = new TimerTask() {
				public void run() {
					Bundle data = new Bundle();
					data.putInt("key", 1116);
					Message msg = fileHandler.obtainMessage();
					msg.setData(data);
					RcsLog.logDebug("RcsService FileTrans: ", " fileTranFailedKeepResume begin time");
					fileHandler.sendMessage(msg);
				}
			};
			FileTransferHandler.keepResumeTimer.schedule(task,
					FileTransferHandler.keepResumeTimerLength);
		}
	}

	/**
	 * Saves a sent post-call note and posts event 1306 carrying the postcallresult value.
	 */
	public final void handleSendNoteMsg(Bundle data) {
		String content = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallnote", "");
		if (content == null) {
			RcsLog.logError("RcsService FileTrans: ", "handleSendNoteMsg but note is null");
			return;
		}

		int result = SafeInterfaceUtils.getBundleInt(data, "postcallresult");
		ContentValues values = new ContentValues();
		values.put("post_call_text", content);
		FileTransHandlerHelper.savePostCallInfo(
				FileTransferHandler.sContext, data, values);

		Bundle isLast = new Bundle();
		isLast.putInt("result", result);
		eventListener.postEvent(1306, isLast);
	}

	/**
	 * The voice counterpart of handleSendNoteMsg; it posts event 1307.
	 */
	public final void handleSendAudioMsg(Bundle data) {
		String content = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallpath", "");
		if (content == null) {
			RcsLog.logError("RcsService FileTrans: ", "handleSendAudioMsg but path is null");
			return;
		}

		int result = SafeInterfaceUtils.getBundleInt(data, "postcallresult");
		ContentValues values = new ContentValues();
		values.put("post_call_voice", content);
		FileTransHandlerHelper.savePostCallInfo(
				FileTransferHandler.sContext, data, values);

		Bundle isLast = new Bundle();
		isLast.putInt("result", result);
		eventListener.postEvent(1307, isLast);
	}

	/**
	 * Saves a received post-call note, broadcasts it to the telecom package with type "note", and
	 * posts event 1304 with the same bundle.
	 */
	public final void handleNoteMsg(Bundle data) {
		String content = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallnote", "");
		String number = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallnumber", "");
		if (FileTransferHandler.sContext == null || content == null
				|| number == null) {
			RcsLog.logError("RcsService FileTrans: ", "handleNoteMsg: context or note or number is null");
			return;
		}

		ContentValues values = new ContentValues();
		values.put("post_call_text", content);
		FileTransHandlerHelper.savePostCallInfo(
				FileTransferHandler.sContext, data, values);

		Bundle messageData = new Bundle();
		messageData.putString("content", content);
		messageData.putString("number", number);
		messageData.putString("type", "note");
		Intent intent = new Intent("com.android.server.telecom.POST_CALL");
		intent.setPackage("com.android.server.telecom");
		intent.putExtras(messageData);
		FileTransferHandler.sContext.sendBroadcast(intent);

		eventListener.postEvent(1304, messageData);
	}

	/**
	 * The voice counterpart of handleNoteMsg; it uses type "voice" and event 1305.
	 */
	public final void handleVoiceMsg(Bundle data) {
		String content = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallpath", "");
		String number = SafeInterfaceUtils.getBundleStringOr(data,
				"postcallnumber", "");
		if (FileTransferHandler.sContext == null || content == null
				|| number == null) {
			RcsLog.logError("RcsService FileTrans: ", "handleAudioMsg: context or path or number is null");
			return;
		}

		ContentValues values = new ContentValues();
		values.put("post_call_voice", content);
		FileTransHandlerHelper.savePostCallInfo(
				FileTransferHandler.sContext, data, values);

		Bundle messageBundle = new Bundle();
		messageBundle.putString("content", content);
		messageBundle.putString("number", number);
		messageBundle.putString("type", "voice");
		Intent intent = new Intent("com.android.server.telecom.POST_CALL");
		intent.setPackage("com.android.server.telecom");
		intent.putExtras(messageBundle);
		FileTransferHandler.sContext.sendBroadcast(intent);

		eventListener.postEvent(1305, messageBundle);
	}

	/**
	 * Decides on the background thread whether an incoming file is auto-accepted. Every branch
	 * syncs the invite row; the accepting branches first check storage, and some also mark the row
	 * as accepted.
	 */
	public final void handleInviteFileMessage(Message msg) {
		if (FileTransferHandler.sContext == null) {
			RcsLog.logError("RcsService",
					"handleInviteFileMessage: sContext is null.");
			return;
		}

		TelephonyManager mTelephonyMgr = FileTransferHandler.sContext
				.getSystemService(TelephonyManager.class);
		if (mTelephonyMgr == null) {
			RcsLog.logError("RcsService",
					"handleInviteFileMessage: mTelephonyMgr is null.");
			return;
		}

		boolean isRoam = mTelephonyMgr.isNetworkRoaming();
		Bundle data = msg.getData();
		ContentValues values = SafeInterfaceUtils.getBundleParcelable(data,
				"insertFileMap", null);
		boolean isConnectWifi = FileTransHandlerHelper.isConnectWifi(FileTransferHandler.sContext);
		String fileType = SafeInterfaceUtils.getBundleStringOr(data,
				"file_content", "");
		boolean isRoamAutoAcceptFile = FileTransHandlerHelper.isRoamAutoAcceptFile(FileTransferHandler.sContext);
		boolean isAutoAcceptFile = FileTransHandlerHelper
				.isAutoAcceptFile(
						FileTransferHandler.sContext,
						isConnectWifi, fileType);
		boolean isVcardOrAudio = FileTransHandlerHelper.isVcardOrAudioMessage(fileType);
		// The configured warning size is multiplied by 1024; for example, 2048 gives a 2097152
		// threshold for totalSize.
		long warnFileSize = CommonMethodUtils.getWarnFileSize() * 1024L;
		long totalSize = SafeInterfaceUtils.getBundleLong(data,
				"rcs.ft.progress.totalsize");
		RcsLog.logDebug("RcsService FileTrans: ", "isConnectWifi: " + isConnectWifi
				+ " the file totalSize: " + totalSize + " isRoam: " + isRoam);
		RcsLog.logDebug("RcsService FileTrans: ", "isRoamAutoAcceptFile : "
				+ isRoamAutoAcceptFile + ", isAutoAcceptFile : "
				+ isAutoAcceptFile + ", isVcardOrAudioMessage : " + isVcardOrAudio
				+ ", the file warnFileSize : " + warnFileSize);
		long msgId = SafeInterfaceUtils.getBundleLong(data,
				"ft.msg_id");
		long type = SafeInterfaceUtils.getBundleLong(data,
				"file_type");
		// With the CMCC customization, only vCards are auto-accepted, and the other rules are
		// skipped.
		if (isCmccRcsCust()) {
			handleVCardIncoming(fileType, msgId, type);

			FileTransHandlerHelper.syncInviteFile(msgId, type, values);
		} else if (!isAutoAcceptFile) {
			FileTransHandlerHelper.syncInviteFile(msgId, type, values);
		} else if (isConnectWifi || isVcardOrAudio) {
			checkSizeAndAcceptFile(msgId, totalSize, type);

			FileTransHandlerHelper.syncInviteFile(
					msgId, type, values != null ? FileTransHandlerHelper.updateAcceptStatus(values) : values);
		} else if ((totalSize < warnFileSize || warnFileSize == 0)
				&& (LoginApi.getIsChinaMobile() || isRoamAutoAcceptFile || warnFileSize == 0)) {
			checkSizeAndAcceptFile(msgId, totalSize, type);

			values = FileTransHandlerHelper.updateAcceptStatus(values);
			FileTransHandlerHelper.syncInviteFile(msgId, type, values);
		} else {
			FileTransHandlerHelper.syncInviteFile(msgId, type, values);
		}

	}

	/**
	 * With too little storage for totalSize, the warning dialog is shown and the file rejected;
	 * otherwise the file is accepted.
	 */
	public static void checkSizeAndAcceptFile(long msgId, long totalSize, long type) {
		RcsLog.logDebug("RcsService FileTrans: ", "checkSizeAndAcceptFile");
		if (FileTransHandlerHelper.isStorageNotEnough(
				totalSize, FileTransferHandler.sContext)) {
			showStorageNotEnoughDialog(FileTransferHandler.sContext);
			CommonMethodUtils.rejectFile(msgId, type);
		} else {
			CommonMethodUtils.acceptFile(msgId, type);
		}
	}

	/**
	 * Queues the accept decision on the background thread under key 1106. "file_type" carries the
	 * chat type, which handleInviteFileMessage passes to accept and reject.
	 */
	public final void sendFileMsgToHandler(FileMessage2 fileMsg,
			ContentValues values, int chatType) {
		Bundle data = new Bundle();
		data.putLong("rcs.ft.progress.totalsize", fileMsg.getFileSize());
		data.putLong("ft.msg_id", fileMsg.getKeyId());
		data.putString("file_content", fileMsg.getFilePath());
		values.put("chat_type", Integer.valueOf(chatType));
		data.putLong("file_type", chatType);
		data.putInt("key", 1106);
		data.putParcelable("insertFileMap", values);
		Message handlerMsg = fileHandler.obtainMessage();
		handlerMsg.setData(data);
		fileHandler.sendMessage(handlerMsg);
	}

	/**
	 * Example: "/sdcard/a/photo.jpg" gives "photo", and "/a/x.tar.gz" gives "x.tar". With no '/',
	 * or no '.' after the last '/', the result is empty.
	 */
	public Optional<String> extractFileName(String path) {
		if (path == null) {
			return Optional.empty();
		}

		int startIndex = path.lastIndexOf("/");
		int endIndex = path.lastIndexOf(".");
		if (startIndex == -1 || endIndex == -1 || endIndex < startIndex) {
			return Optional.empty();
		}

		return Optional.ofNullable(path.substring(startIndex + 1, endIndex));
	}

	/**
	 * One resume tick. With the network up it retries the parked transfers without rescheduling.
	 * Without a network it reschedules and counts one idle round, so the default 5000 ms allows
	 * about 120 seconds before giving up.
	 */
	public final void handleKeepResumeTick() {
		Object resumeLock = FileTransferHandler.sResumeLock;
		synchronized (resumeLock) {
			// Gives up keeping the transfers alive after 24 timer rounds.
			if (FileTransferHandler.resumeTimerCount < 24) {
				if (FileTransHandlerHelper
						.isNetworkAvailable(FileTransferHandler.sContext)) {
					resumeFileMsgs();
				} else {
					RcsLog.logInfoIfEnabled("RcsService FileTrans: ", "FILE_KEEP_RESUME continue 10s count the time is "
							+ FileTransferHandler.resumeTimerCount);
					scheduleKeepResumeTimer();
					FileTransferHandler.resumeTimerCount++;
				}
			} else {
				// stopKeepResume takes sResumeLock again through resetResumeCount, which the
				// reentrant lock allows while this block holds it.
				stopKeepResume();
			}
		}
	}

	/**
	 * Dispatches SDK events by msg.what: invitations (2303), progress (2305), status (2304), and
	 * post-call notes and voice (2501, 2601, 2701, 2801). Messages without data are logged and
	 * dropped.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}

		super.handleMessage(msg);
		Bundle data = msg.getData();
		if (data == null) {
			RcsLog.logError("RcsService", "handleMessage: bundle is null");
			return;
		}

		int type = msg.what;
		switch (type) {
		case 2303: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<==>RCS handleMessage():FORWARD_RECEIVED_WAIT_ACCEPT_INVITE");
			handleFileMsg2(data);
			break;
		}
		case 2801: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<= = = = = = = = =>RCS handleMessage():FORWARD_SEND_WAIT_ACCEPT_INVITE_WITH_AUDIO");
			handleSendAudioMsg(data);
			break;
		}
		case 2701: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<= = = = = = = = =>RCS handleMessage():FORWARD_SEND_WAIT_ACCEPT_INVITE_WITH_NOTE");
			handleSendNoteMsg(data);
			break;
		}
		case 2601: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<= = = = = = = = =>RCS handleMessage():FORWARD_RECEIVED_WAIT_ACCEPT_INVITE_WITH_AUDIO");
			handleVoiceMsg(data);
			break;
		}
		case 2501: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<= = = = = = = = =>RCS handleMessage():FORWARD_RECEIVED_WAIT_ACCEPT_INVITE_WITH_NOTE");
			handleNoteMsg(data);
			break;
		}
		case 2305: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<==>RCS handleMessage():FORWARD_RECEIVED_PROGESS_INVITE");
			handleFileProgressChanged(data);
			break;
		}
		case 2304: {
			RcsLog.logInfoIfEnabled("RcsService",
					"RCS<==>RCS handleMessage():FORWARD_RECEIVED_FILE_STATUS_CHANGED_INVITE");
			handleFileStatusChanged(data);
			break;
		}

		default:
			RcsLog.logError("RcsService",
					"RCS<==>RCS handleMessage():there is no status ");
			break;
		}

	}

	/**
	 * Writes the row and then always announces it when the caller's operate type allows.
	 */
	public static int processFtDatabase(Context context, ContentValues values,
			FileTransferArgs args) {
		return processFtDatabaseWithNotify(context, values, args, true);
	}

	/**
	 * Finds the chat message row for the SDK id: type 1 in the chat table, types 2 and 3 in the
	 * group table. processFtCursor then writes file_trans. Returns -1 for null arguments or a
	 * query error.
	 */
	public static int processFtDatabaseWithNotify(Context context,
			ContentValues values, FileTransferArgs args, boolean isNeedNotify) {
		int result = -1;
		if (context == null || values == null || args == null) {
			return -1;
		}

		Cursor cursor = null;
		RcsLog.logDebug("RcsService FileTrans: ", "processFtDatabase operateType = " + args.getOperateType()
				+ " sdkMsgId " + args.getSdkMsgId()
				+ " chatType " + args.getChatType());
		try {
			long chatType = args.getChatType();
			int type = 0;
			if (chatType == 1) {
				type = 1;
				Uri uri = Uri.parse("content://rcsim/chat");
				String[] projection = new String[] { "_id", "thread_id",
						"type" };
				String selection = "sdk_sms_id =? ";
				String[] selectionArgs = new String[] { String.valueOf(args
						.getSdkMsgId()) };

				cursor = context.getContentResolver().query(uri, projection,
						selection, selectionArgs, null);
			} else if (chatType == 2) {
				type = 2;
				Uri uri = Uri.parse("content://rcsim/rcs_group_message");
				String[] projection = new String[] { "_id", "thread_id",
						"type" };
				String selection = "sdk_rcs_group_message_id =?";
				String[] selectionArgs = new String[] { String.valueOf(args
						.getSdkMsgId()) };
				cursor = context.getContentResolver().query(uri, projection,
						selection, selectionArgs, null);

			} else if (chatType == 3) {
				type = 3;
				Uri uri = Uri.parse("content://rcsim/rcs_group_message");
				String[] projection = new String[] { "_id", "thread_id",
						"type" };
				String selection = "sdk_rcs_group_message_id=?";
				String[] selectionArgs = new String[] { String.valueOf(args
						.getSdkMsgId()) };
				cursor = context.getContentResolver().query(uri, projection,
						selection, selectionArgs, null);
			}

			// No matching message row, or a chat type that ran no query, gives 1, as if the write
			// succeeded.
			result = cursor != null && cursor.moveToFirst()
					? processFtCursor(context, values, args, cursor, type)
					: 1;
		} catch (SQLException e) {
			RcsLog.logError("RcsService",
					"processFtDatabase Exception error");
		} catch (IllegalArgumentException e) {
			RcsLog.logError("RcsService",
					"processFtDatabase Exception error");
		} catch (SecurityException e) {
			RcsLog.logError("RcsService",
					"processFtDatabase Exception error");
		} catch (RuntimeException e) {
			RcsLog.logError("RcsService", "processFtDatabase error");
		} finally {
			CommonUtils.closeQuietly(cursor);
		}

		// The notify runs even when the database step failed, since exceptions are only logged
		// above.
		sendFtNotify(values, args, isNeedNotify);
		return result;
	}

	// Maps an SDK transfer status to the status stored in the provider.
	public static int convertTransferStatus(int status) {
		// Any status not listed, such as 6 or 10, maps to -1.
		int result = -1;
		switch (status) {
		case 0:
			result = 1007;
			break;
		case 1:
		case 2:
			result = 1000;
			break;
		case 3:
			result = 1002;
			break;
		case 5:
			result = 1009;
			break;
		case 4:
			result = 1010;
			break;
		case 7:
			result = 1001;
			break;
		case 8:
			result = 1003;
			break;
		case 9:
			result = 1004;
			break;
		case 11:
			result = 1018;
			break;
		}
		return result;
	}

	/**
	 * Names SDK delivery statuses for the UI. Unlisted codes give null, which blocks the image
	 * status path in handleFileStatusChanged.
	 */
	public final String statusToString(int status) {
		String statusStr;
		switch (status) {
		case 0:
			statusStr = "send_display_ok";
			break;
		case 2:
			statusStr = "send_draft";
			break;
		case 4:
			statusStr = "send_recv_ok";
			break;
		case 16:
			statusStr = "send_ok";
			break;
		case 32:
			statusStr = "send_progressing";
			break;
		case 64:
			statusStr = "send_failed";
			break;
		default:
			statusStr = null;
		}

		return statusStr;
	}

	/**
	 * False when the stored status is already 1001, 1010 or 1009, the three failure states; any
	 * other status, including -1 when no row is found, gives true.
	 */
	public final boolean hasNoSameStatus(long msgId, long chatType) {
		boolean status = true;
		int permission = queryFileTransStatus(FileTransferHandler.sContext, msgId,
				chatType);
		if (permission == 1001 || permission == 1010
				|| permission == 1009) {
			status = false;
		}

		RcsLog.logDebug("RcsService FileTrans: ", "msgId is " + msgId
				+ ", checkTablehasNoSameStaus is " + status);
		return status;
	}

	/**
	 * Reads transfer_status for the local id of this SDK message. Chat type 3 also matches rows
	 * stored with chat_type 2. Returns -1 when no row is found or the query fails.
	 */
	public final int queryFileTransStatus(Context context, long sdkMsgId,
			long chatType) {
		long rcsMsgId = GroupOperateCodes.toLocalMsgId(
				sdkMsgId,
				FileTransHandlerHelper
						.getFileTransChatType(chatType),
				sContext);
		int status = -1;
		try (Cursor cursor = chatType == 3 ? context
				.getContentResolver().query(
						Uri.parse("content://rcsim/file_trans"),
						new String[] { "transfer_status" },
						"msg_id=? AND (chat_type=? OR chat_type=?)",
						new String[] { String.valueOf(rcsMsgId),
								String.valueOf(chatType),
								String.valueOf(2) }, null)
				: context.getContentResolver().query(
						Uri.parse("content://rcsim/file_trans"),
						new String[] { "transfer_status" },
						"msg_id=? AND chat_type=?",
						new String[] { String.valueOf(rcsMsgId),
								String.valueOf(chatType) }, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				status = cursor.getInt(cursor
						.getColumnIndex("transfer_status"));
			}

		} catch (SQLiteException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryFileTransTable error");
		} catch (IllegalArgumentException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryFileTransTable IllegalArgumentException");
		} catch (SecurityException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryFileTransTable SecurityException");
		} catch (Exception e) {
			RcsLog.logError("RcsService", "queryFileTransTable: error");
		}

		RcsLog.logDebug("RcsService FileTrans: ", "queryFtTrwRcsDB status: " + status
				+ ", chatType: " + chatType + ", msgId : " + sdkMsgId
				+ ", LocalMsgId: " + rcsMsgId);
		return status;
	}

	/**
	 * Returns the thread_id of the chat or group message for the SDK id, or -1 for other types,
	 * missing rows and errors.
	 */
	public final long queryUiThreadId(Context context, long msgId, int type) {
		long threadId = -1;
		Cursor cursor = null;
		try {
			if (type == 1) {
				Uri uri = Uri.parse("content://rcsim/chat");
				String[] projection = new String[] { "_id", "thread_id" };
				String selection = "sdk_sms_id =?";
				String[] selectionArgs = new String[] { String.valueOf(msgId) };
				cursor = context.getContentResolver().query(uri, projection,
						selection, selectionArgs, null);

			} else if (type == 2 || type == 3) {
				Uri uri = Uri.parse("content://rcsim/rcs_group_message");
				String[] projection = new String[] { "_id", "thread_id" };
				String selection = "sdk_rcs_group_message_id =?";
				String[] selectionArgs = new String[] { String.valueOf(msgId) };
				cursor = context.getContentResolver().query(uri, projection,
						selection, selectionArgs, null);
			}
			if (cursor != null && cursor.moveToFirst()) {
				threadId = cursor.getLong(cursor
						.getColumnIndexOrThrow("thread_id"));
			}
		} catch (SQLiteException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryUiThreadId error");
		} catch (IllegalArgumentException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryUiThreadId IllegalArgumentException");
		} catch (SecurityException e) {
			RcsLog.logError("RcsService FileTrans: ", "queryUiThreadId SecurityException");
		} catch (Exception e) {
			RcsLog.logError("RcsService FileTrans: ", "queryUiThreadId: error");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		RcsLog.logDebug("RcsService FileTrans: ", "query queryUiThreadId SDK msg_id : "
				+ msgId + " threadId  " + threadId);
		return threadId;
	}

	/**
	 * Must be called before events reach methods that post to the listener.
	 */
	public void setEventListener(ElroDexImpl listener) {
		this.eventListener = listener;
	}

	/**
	 * Records a rejected duplicate by SDK id: type 1 goes to the single list, types 2 and 3 to the
	 * group list, and others are only logged.
	 */
	public final void addTimeoutReceiveMsg(long chatType, FileMessage2 fileMsg) {
		if (chatType == 1) {
			FileTransferHandler.singleTimeoutList
					.add(Long.valueOf(fileMsg.getKeyId()));
		} else if (chatType == 2 || chatType == 3) {
			FileTransferHandler.groupTimeoutList
					.add(Long.valueOf(fileMsg.getKeyId()));
		} else {
			RcsLog.logWarn("RcsService FileTrans: ", "timeoutReceiveList error ");
		}
	}

	/**
	 * True when the id is a recorded duplicate, so its failure is ignored. The id is dropped from
	 * the list once its stored status has reached a failure state, while this call still returns
	 * true.
	 */
	public final boolean isTimeoutReceiveMsg(long chatType, long msgId) {
		boolean hasSameMsgId = false;
		switch ((int) chatType) {
		case 1: {
			if (FileTransferHandler.singleTimeoutList.contains(Long.valueOf(msgId))) {
				if (!hasNoSameStatus(msgId, chatType)) {
					FileTransferHandler.singleTimeoutList.remove(Long.valueOf(msgId));
					RcsLog.logDebug("RcsService FileTrans: ", "the file msg remove msgid is : " + msgId);
				}
				hasSameMsgId = true;
			}
			break;
		}
		case 2:
		case 3:
			if (FileTransferHandler.groupTimeoutList.contains(Long.valueOf(msgId))) {
				if (!hasNoSameStatus(msgId, chatType)) {
					FileTransferHandler.groupTimeoutList.remove(Long.valueOf(msgId));
					RcsLog.logDebug("RcsService FileTrans: ", "the file msg remove msgId is : " + msgId);
				}
				hasSameMsgId = true;
			}
			break;
		default:
			RcsLog.logWarn("RcsService FileTrans: ", "timeoutReceiveList is nothing.");
			break;
		}
		return hasSameMsgId;
	}

	/**
	 * Defers the removal to the uiHandler thread instead of running it on the caller's thread.
	 */
	public void removeResumeFileMsgLater(boolean isSend, FileMessage2 fileMsg) {
		uiHandler.post(() -> removeResumeFileMsgAsync(isSend, fileMsg));
	}

	/**
	 * Removes the first parked entry that matches both id and chat type, on the send or receive
	 * side. Only the first match is removed.
	 */
	public final void removeResumeFileMsg(boolean isSend, FileMessage2 fileMsg) {
		long msgId = fileMsg.getKeyId();
		int chatType = fileMsg.getChatType2();
		RcsLog.logDebug("RcsService FileTrans: ", "removeResumFilemsg, msgId: " + msgId
				+ ", type: " + chatType);
		try {
			if (isSend) {
				Object sendLock = FileTransferHandler.sSendLock;
				synchronized (sendLock) {
					int i = 0;
					int len = FileTransferHandler.sSendList.size();
					while (i < len) {
						Object fileMsg2 = FileTransferHandler.sSendList.get(i);
						if (!(fileMsg2 instanceof FileMessage2)) {
							break;
						}

						FileMessage2 sendMsg = (FileMessage2) fileMsg2;
						if (chatType == sendMsg.getChatType2()
								&& msgId == sendMsg.getKeyId()) {
							RcsLog.logDebug("RcsService FileTrans: ", " removeResumFilemsg send: "
									+ sendMsg.getKeyId());
							// The loop ends right after the removal, so the shifted indexes are
							// never read.
							FileTransferHandler.sSendList.remove(i);
							break;
						}

						++i;
					}
				}
			} else {
				removeResumeFileMsgReceive(msgId, chatType);
			}

		} catch (IndexOutOfBoundsException e) {
			RcsLog.logError("RcsService FileTrans: ", " removeResumFilemsg error");
		}
	}

	/**
	 * The receive-side half of removeResumeFileMsg, under sReceiveLock, with the same first-match
	 * rule.
	 */
	public final void removeResumeFileMsgReceive(long msgId, int chatType) {
		Object receiveLock = FileTransferHandler.sReceiveLock;
		synchronized (receiveLock) {
			int i = 0;
			int len = FileTransferHandler.sReceiveList.size();
			while (i < len) {
				Object fileMsg = FileTransferHandler.sReceiveList.get(i);
				if (!(fileMsg instanceof FileMessage2)) {
					break;
				}

				FileMessage2 receiveMsg = (FileMessage2) fileMsg;
				if (chatType == receiveMsg.getChatType2()
						&& msgId == receiveMsg.getKeyId()) {
					RcsLog.logDebug("RcsService FileTrans: ", " removeResumFilemsg receive: "
							+ receiveMsg.getKeyId());
					FileTransferHandler.sReceiveList.remove(i);
					break;
				}
				++i;
			}
		}
	}

	/**
	 * Reads the current count and stores it plus one. Example: a missing key reads 0 and stores 1.
	 * Chat types other than 1, 2 and 3 store nothing.
	 */
	public final void incrementResumeCount(long msgId, int chatType) {
		int count = getResumeCount(chatType, msgId) + 1;
		RcsLog.logDebug("RcsService FileTrans: ", " resumeCountList count: " + count
				+ ", chatType: " + chatType + ", msgId: " + msgId);
		if (chatType != 1) {
			if (chatType == 2 || chatType == 3) {
				FileTransferHandler.groupResumeCounts.put(Long.valueOf(msgId),
						Integer.valueOf(count));
			}
		} else {
			FileTransferHandler.singleResumeCounts.put(Long.valueOf(msgId),
					Integer.valueOf(count));
		}
	}

	/**
	 * Returns the stored count for the id, or 0 when there is none or the chat type is not 1, 2 or
	 * 3.
	 */
	public final int getResumeCount(int chatType, long msgId) {
		int count = 0;
		if (chatType != 1) {
			if ((chatType == 2 || chatType == 3)
					&& FileTransferHandler.groupResumeCounts != null
					&& FileTransferHandler.groupResumeCounts.get(msgId) != null) {
				count = FileTransferHandler.groupResumeCounts.get(msgId).intValue();
			}
		} else if (FileTransferHandler.singleResumeCounts != null
				&& FileTransferHandler.singleResumeCounts.get(msgId) != null) {
			count = FileTransferHandler.singleResumeCounts.get(msgId).intValue();
		}

		RcsLog.logDebug("RcsService FileTrans: ", " getResumedCount count: " + count
				+ ", chatType: " + chatType + ", msgId: " + msgId);
		return count;
	}

	/**
	 * Adds the thumbnail path only when it is non-empty.
	 */
	public final void putFileIcon(FileMessage2 fileMsg, ContentValues values) {
		String fileIcon = fileMsg.getThumbPath();
		if (!TextUtils.isEmpty(fileIcon)) {
			values.put("file_icon", fileIcon);
		}
	}

	/**
	 * Types 1 and 101 both count as single chat for content export and stripping.
	 */
	public static boolean isSingleChatType(int chatType) {
		return chatType == 1 || chatType == 101;
	}
}
