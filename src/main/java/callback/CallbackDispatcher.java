/*
 * Routes callback messages from one dispatcher Handler to five background worker threads:
 * capability, one-to-one chat, group chat, file transfer and configuration. Building a dispatcher
 * starts the workers and stores their loopers and handlers in shared static fields. Every forward
 * method reads those fields, and a forward made before setup only logs. handleMessage picks the
 * worker from the hundreds block of the message id. It then re-posts the id and bundle as a fresh
 * Message on that worker's queue.
 */
package callback;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.common.RcsLog;

import elrodex.ElroDexImpl;

/**
 * CallbackDispatcher used for dispatching call back message to different Handler.
 */
public class CallbackDispatcher extends Handler {

    /**
     * The static handler and looper fields are shared by every dispatcher instance and are written
     * only by initThreads. The forward methods read the handlers, and quitLoopers reads the
     * loopers.
     */
    public static ConfigHandler sConfigurationHandler;

    public static Looper sCapabilityLooper;

    public static CapabilityHandler sCapabilityHandler;

    public static Looper sOneOneChatLooper;

    public static Looper sFileTransLooper;

    public static GroupChatHandler sGroupChatHandler;

    public static Looper sConfigurationLooper;

    public static OneOneChatHandler sOneOneChatHandler;

    public static FileTransferHandler sFileTransHandler;

    public static Looper sGroupChatLooper;

    /**
     * The given looper runs this dispatcher's handleMessage. initThreads finishes before the
     * constructor returns, so the worker handlers exist by the time this instance can receive
     * anything.
     */
    public CallbackDispatcher(Looper looper, Context context) {
        super(looper);
        initThreads(context);
    }

    /**
     * Returned as a plain Handler, and null until initThreads has run.
     */
    public static Handler getConfigurationHandlerImpl() {
        return sConfigurationHandler;
    }


    public static FileTransferHandler getFileTransHandler() {
        return sFileTransHandler;
    }

    /**
     * Each block starts its thread before calling getLooper, because HandlerThread.getLooper waits
     * for a started thread to create its looper and returns null for a thread never started. Every
     * call starts five new threads and overwrites all ten static fields.
     */
    public static void initThreads(Context context) {

        HandlerThread capabilityThread = new HandlerThread("RCSE_CALLBACK_CAPBILITY_THREAD",
                THREAD_PRIORITY_BACKGROUND);
        capabilityThread.start();
        sCapabilityLooper = capabilityThread.getLooper();
        sCapabilityHandler = new CapabilityHandler(sCapabilityLooper);

        HandlerThread oneonechatThread = new HandlerThread("RCSE_CALLBACK_ONEONECHAT_THREAD",
                THREAD_PRIORITY_BACKGROUND);
        oneonechatThread.start();
        sOneOneChatLooper = oneonechatThread.getLooper();
        sOneOneChatHandler = new OneOneChatHandler(sOneOneChatLooper);

        HandlerThread fileTransThread = new HandlerThread("RCSE_CALLBACK_FILETRANS_THREAD",
                THREAD_PRIORITY_BACKGROUND);
        fileTransThread.start();
        sFileTransLooper = fileTransThread.getLooper();
        sFileTransHandler = new FileTransferHandler(sFileTransLooper, context);

        HandlerThread groupChatThread = new HandlerThread("RCSE_CALLBACK_GROUPCHAT_THREAD",
                THREAD_PRIORITY_BACKGROUND);
        groupChatThread.start();
        sGroupChatLooper = groupChatThread.getLooper();
        sGroupChatHandler = new GroupChatHandler(sGroupChatLooper);

        HandlerThread configurationThread = new HandlerThread("RCSE_CALLBACK_CONFIGURATION_THREAD",
                THREAD_PRIORITY_BACKGROUND);
        configurationThread.start();
        sConfigurationLooper = configurationThread.getLooper();
        sConfigurationHandler = new ConfigHandler(sConfigurationLooper, context);
    }

    /**
     * quitSafely lets messages already due be handled before each loop stops. The handler fields
     * are not cleared, so later forward calls pass their null checks but the stopped queues do not
     * deliver those messages.
     */
    public static void quitLoopers() {
        if (sConfigurationLooper != null) {
            sConfigurationLooper.quitSafely();
        }
        if (sCapabilityLooper != null) {
            sCapabilityLooper.quitSafely();
        }
        if (sOneOneChatLooper != null) {
            sOneOneChatLooper.quitSafely();
        }
        if (sFileTransLooper != null) {
            sFileTransLooper.quitSafely();
        }
        if (sGroupChatLooper != null) {
            sGroupChatLooper.quitSafely();
        }
    }

    /**
     * A new Message is built rather than reusing the one being dispatched, since the dispatcher's
     * looper still owns that one and a message still in use cannot be sent again.
     */
    public static void forwardToCapability(int msgId, Bundle bundle) {
        if (sCapabilityHandler != null) {
            Message message = Message.obtain();
            message.what = msgId;
            message.setData(bundle);
            sCapabilityHandler.sendMessage(message);
        } else {
            RcsLog.logDebug("ForwardHandler", "sCapbilityHandler is null!");
        }
    }

    public static void forwardToConfiguration(int msgId, Bundle bundle) {
        if (sConfigurationHandler != null) {
            Message message = Message.obtain();
            message.what = msgId;
            message.setData(bundle);
            sConfigurationHandler.sendMessage(message);
        } else {
            RcsLog.logDebug("ForwardHandler", "sConfigurationHandler is null!");
        }
    }

    public static void forwardToFileTrans(int msgId, Bundle bundle) {
        if (sFileTransHandler != null) {
            Message message = Message.obtain();
            message.what = msgId;
            message.setData(bundle);
            sFileTransHandler.sendMessage(message);
        } else {
            RcsLog.logWarn("ForwardHandler FileTrans: ", "sFileTransHandler is null!");
        }
    }

    public static void forwardToGroupChat(int msgId, Bundle bundle) {
        if (sGroupChatHandler != null) {
            Message message = Message.obtain();
            message.what = msgId;
            message.setData(bundle);
            sGroupChatHandler.sendMessage(message);
        } else {
            RcsLog.logDebug("ForwardHandler", "sGroupChatHandler is null!");
        }
    }

    public static void forwardToOneOneChat(int msgId, Bundle bundle) {
        if (sOneOneChatHandler != null) {
            Message message = Message.obtain();
            message.what = msgId;
            message.setData(bundle);
            sOneOneChatHandler.sendMessage(message);
        } else {
            RcsLog.logDebug("ForwardHandler", "sOneOneChatHandler is null!");
        }
    }

    /**
     * Only sets the file transfer handler's event listener. It reads sFileTransHandler with no
     * null check, so initThreads must have run first.
     */
    public static void sendFileTransRequest(ElroDexImpl elroDex) {
        sFileTransHandler.setEventListener(elroDex);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null message is ignored. getData never returns null here, because it supplies an empty
        // Bundle when none was set.
        if (msg == null) {
            return;
        }

        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        final int what = msg.what;
        // Message ids are grouped by hundreds, the first group starting at 2000
        switch (what / 100 - 20) {
            // Example: id 2201 gives 2201 / 100 = 22, minus 20 = 2, so it goes to group chat. Ids
            // 2500 to 2899 give 5 to 8 and go to file transfer. Ids below 2000 or from 2900 up
            // reach default and are dropped without a log.
            case 0:
                forwardToCapability(what, bundle);
                break;

            case 1:
                forwardToOneOneChat(what, bundle);
                break;

            case 2:
                forwardToGroupChat(what, bundle);
                break;

            case 3:
                forwardToFileTrans(what, bundle);
                break;

            case 4:
                forwardToConfiguration(what, bundle);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                forwardPostCallToFileTrans(what, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Same forwarding as forwardToFileTrans, used for ids 2500 to 2899, but it logs at debug level
     * under its own tag.
     */
    public final void forwardPostCallToFileTrans(int what, Bundle bundle) {
        if (sFileTransHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.setData(bundle);
            sFileTransHandler.sendMessage(message);
        } else {
            RcsLog.logDebug("FT_TAG", "postPostCallReceivedAudioMsg is null!");
        }
    }
}
