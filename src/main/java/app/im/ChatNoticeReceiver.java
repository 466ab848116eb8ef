/*
 * Receives delivery, display, read-notice, revoke and blacklist callbacks from the native IM layer
 * and turns them into updates through an ImEventListener and ImMessageStore. The deliver and
 * display handlers resolve a global message id in a fixed order: first a file record of type 6,
 * then a one-to-one message id (chat type 1), then a group message id together with the listener's
 * chat type. One shared instance comes from getInstance, and setListener must run before notices
 * arrive, because without a listener the handlers log an error and report failure with 1. After a
 * display notice is sent successfully, read notices that failed earlier are resent on a background
 * thread.
 */
package app.im;

import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciImCb;

import java.util.ArrayList;
import java.util.List;

public final class ChatNoticeReceiver implements SciImCb.NoticeCallback {
    public static ChatNoticeReceiver instance;
    public ImEventListener listener;
    public Logger logger = Logger.getLogger(ChatNoticeReceiver.class.getName());
    /**
     * Replaced wholesale on each resend pass with the store's list for one thread, and read only
     * while mLock is held.
     */
    public List<ConversationEntry> mListUnSendSucc = new ArrayList();
    public final Object mLock = new Object();

    public static synchronized ChatNoticeReceiver getInstance() {
        if (instance == null) {
            instance = new ChatNoticeReceiver();
        }
        return instance;
    }

    /* Re-sends the read notices that are still pending for the message's thread. */
    private void sendReadIndicators(long msgId) {
        // The chain runs from msgId to thread id to conversation id; the conversation id is passed
        // with every resent notice.
        long threadId = ImMessageStore.getConversationIdByMessageId(msgId);
        String conversationId = ImMessageStore.getInstance().getConversationId(threadId);
        // sendDisplayIndicatorAsync starts a new thread per call, so the lock keeps one pass from
        // swapping mListUnSendSucc while another pass is walking it.
        synchronized (this.mLock) {
            this.mListUnSendSucc = ImMessageStore.getSendNoticeFailedByThreadId(threadId);
            int size = this.mListUnSendSucc.size();
            for (int i = 0; i < size; i++) {
                try {
                    // Only entries of chat type 1 are resent; others are skipped. Each call has
                    // its own try, so an exception from one entry is logged and the loop goes on
                    // with the next.
                    if (this.mListUnSendSucc.get(i).getChatType() == 1) {
                        SciIm.imReadMsgNative(this.mListUnSendSucc.get(i).getPeerUri(),
                                this.mListUnSendSucc.get(i).getGlobalMsgId(), this.mListUnSendSucc.get(i).getMsgType(),
                                this.mListUnSendSucc.get(i).getChatMode(), conversationId,
                                this.mListUnSendSucc.get(i).getMsgTime());
                        this.logger.debug("sendIndicatiorByThreadId background when send display ok");
                    }
                } catch (Exception e) {
                    LogApi.e("sendIndicatiorByThreadId exception:", e.getMessage());
                }
            }
        }
    }

    /**
     * The three query helpers return -1 when no listener is set. The listener also uses -1 for
     * "not found", so callers treat a missing listener as an unknown message.
     */
    public final int queryChatType(String globalMsgId) {
        int queryChatType;
        if (this.listener != null) {
            queryChatType = this.listener.queryChatType(globalMsgId);
        } else {
            this.logger.error("sciImCbQueryChatType feature event listener is NOT ready. Please check.");
            queryChatType = -1;
        }
        return queryChatType;
    }

    public final long queryGroupMsgId(String globalMsgId) {
        long groupMsgId;
        if (this.listener != null) {
            groupMsgId = this.listener.queryGroupMsgId(globalMsgId);
        } else {
            this.logger.error("sciImCbQueryGroupMsgId feature event listener is NOT ready. Please check.");
            groupMsgId = -1;
        }
        return groupMsgId;
    }

    public final long queryMsgId(String globalMsgId) {
        long msgId;
        if (this.listener != null) {
            msgId = this.listener.queryMsgId(globalMsgId);
        } else {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            msgId = -1;
        }
        return msgId;
    }

    public final void sendDisplayIndicatorAsync(long msgId) {
        new Thread(() -> sendReadIndicators(msgId)).start();
    }

    public void setListener(ImEventListener imChatFeatureListener) {
        this.listener = imChatFeatureListener;
    }

    @Override
    public int sciImCbDeliverOk(String pcPeerUri, String pcGlobalMsgId, int state) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.logger.debug(" sciImCbDeliverOk dwGlobalMsgId = " + pcGlobalMsgId);
        // With messaging disabled, the notice is acknowledged with 0 and nothing is updated.
        if (!MessagingManager.isEnabled()) {
            return 0;
        }
        long msgId = -1;
        int chatType = -1;
        long recordId = -1;
        // An empty or null global id skips all lookups, and the method returns 1.
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            recordId = ImMessageStore.queryFileRecordIdByGlobalMsgId(pcGlobalMsgId, 6);
            if (recordId != -1) {
                chatType = 6;
            } else {
                msgId = queryMsgId(pcGlobalMsgId);
                this.logger.debug(" sciImCbDeliverOk single msgId = " + msgId);
                // Example: if queryMsgId returns 42, chatType becomes 1 and
                // updateDeliveryState(42, 2, 0, null) runs. Had it returned -1, the group message
                // id and the listener's chat type would be used instead.
                if (-1 == msgId) {
                    msgId = queryGroupMsgId(pcGlobalMsgId);
                    chatType = queryChatType(pcGlobalMsgId);
                } else {
                    chatType = 1;
                }
            }

            this.logger.debug(" sciImCbDeliverOk msgId = " + msgId + ", pcPeerUri: " + pcPeerUri + ",recordId=" + recordId + ",chatType=" + chatType);
            // recordId is set only in the file branch, so outside that branch this check fails
            // exactly when neither the one-to-one nor the group lookup found the message.
            if (msgId == -1 && recordId == -1) {
                this.logger.error(" sciImCbDeliverOk msgId == -1 and recordId == -1 failed");
                return 1;
            }
            if (1 == chatType) {
                this.listener.updateDeliveryState(msgId, 2, 0, null);
                // Only state values 1 and 2 are forwarded to setMsgState.
                if (state == 1 || state == 2) {
                    this.listener.setMsgState(msgId, state);
                }
            } else {
                if (6 == chatType) {
                    this.listener.updateSubType(recordId, 2);
                } else if (2 == chatType || 4 == chatType || 5 == chatType) {
                    this.listener.updateSendStatus(msgId, pcPeerUri, 2, 0);
                }

            }
            return 0;
        }
        return 1;
    }

    @Override
    public int sciImCbDisplayOk(String pcPeerUri, String pcGlobalMsgId) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.logger.debug(" sciImCbDisplayOk dwGlobalMsgId = " + pcGlobalMsgId);
        if (!MessagingManager.isEnabled()) {
            return 0;
        }
        long msgId = -1;
        int chatType = -1;
        long recordId = -1;
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            recordId = ImMessageStore.queryFileRecordIdByGlobalMsgId(pcGlobalMsgId, 6);
            if (recordId != -1) {
                chatType = 6;
            }else{
                msgId = queryMsgId(pcGlobalMsgId);
                this.logger.debug(" sciImCbDeliverOk single msgId = " + msgId);
                if (-1 == msgId) {
                    msgId = queryGroupMsgId(pcGlobalMsgId);
                    chatType = queryChatType(pcGlobalMsgId);
                } else {
                    chatType = 1;
                }
            }

            this.logger.debug(" sciImCbDisplayOk msgId = " + msgId + ", pcPeerUri: "+ pcPeerUri + ",recordId=" + recordId + ",chatType=" + chatType);
            if (msgId == -1 && recordId == -1) {
                this.logger.error(" sciImCbDeliverOk msgId == -1 and recordId == -1 failed");
                return 1;
            }
            // Uses the same resolution as sciImCbDeliverOk, but writes status 3 (displayed) and
            // never calls setMsgState.
            if (1 == chatType) {
                this.listener.updateDeliveryState(msgId, 3, 0, null);
            } else {
                if (6 == chatType) {
                    this.listener.updateSubType(recordId, 3);
                } else if (2 == chatType || 4 == chatType || 5 == chatType) {
                    this.listener.updateSendStatus(msgId, pcPeerUri, 3, 0);
                }
            }
            return 0;
        }
        return 1;
    }

    @Override
    public boolean sciImCbIsChatbotInBlackList(String chatbotUri) {
        // Without a listener the query answers false.
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return false;
        }
        return this.listener.isInBlackList(chatbotUri);
    }

    @Override
    public int sciImCbMsgRevokeStatus(String revokeType, String content, int status) {
        if (this.listener == null) {
            this.logger.error("Chat feature event listener is NOT ready. Please check.");
            return 1;
        }
        this.listener.onMsgRevoke(revokeType, content, status);
        return 0;
    }

    @Override
    public int sciImCbSendDisplayOk(String pcGlobalMsgId) {
        this.logger.debug("sciImCbSendDisplayOk pcGlobalMsgId = " + pcGlobalMsgId);
        if (!MessagingManager.isEnabled()) {
            return 0;
        }
        long msgId = -1;
        // With an empty or unresolved id, msgId stays -1 and the notice returns 1.
        if (!TextUtils.isEmpty(pcGlobalMsgId)) {
            msgId = queryMsgId(pcGlobalMsgId);
        }
        this.logger.debug("sciImCbSendDisplayOk pcGlobalMsgId = " + pcGlobalMsgId + " msgId = " + msgId);
        if (msgId == -1) {
            return 1;
        }
        // Updates the message's status in the store first, then starts the resend thread; the
        // method returns 0 without waiting for that thread.
        ImMessageStore.getInstance().markSmsExtStatusAsSuccess(msgId);
        sendDisplayIndicatorAsync(msgId);
        return 0;
    }

    @Override
    public int sciImCbDeliverFailed(String pcGlobalMsgId) {
        // This handler and sciImCbSendDisplayFailed acknowledge with 0 and cause no store or
        // listener update.
        return 0;
    }

    @Override
    public int sciImCbSendDisplayFailed(String pcGlobalMsgId) {
        return 0;
    }
}
