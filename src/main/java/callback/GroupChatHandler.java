/*
 * Handles group chat callbacks on the worker looper. Id 2201 carries a map under
 * chatInvitationMap, and its incomingIm entry, when it is a Message2, is passed by key id to
 * RcsService.prepareSyncRcsDatabase on the main handler's thread.
 */
package callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.rcs.service.RcsService;

import java.util.HashMap;

import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

import app.im.Message2;

/**
 * This class handles the group chat events
 */
public class GroupChatHandler extends Handler {
    private static final String TAG = "GroupChatHandler";

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so that thread
     * must have a looper. Posted work runs there, not on the worker.
     */
    public final Handler mainHandler = new Handler();

    public GroupChatHandler(Looper looper) {
        super(looper);
    }

    /**
     * Any other value under incomingIm, including null, is ignored.
     */
    public static void dispatchIncomingIm(HashMap map) {
        final Object object = map.get("incomingIm");
        if (object instanceof Message2) {
            final Message2 message = (Message2) object;
            RcsService.prepareSyncRcsDatabase(105, 1,
                    message.getKeyId(), 3003);
        }
    }

    public final void handleInvitation(Bundle bundle) {
        HashMap map = SafeInterfaceUtils.getBundleHashMap(bundle, "chatInvitationMap");
        if (map == null) {
            RcsLog.logError(TAG,
                    "handleGroupChatMessageReceived but chatInvitationMap is null.");
            return;
        }

        mainHandler.post(() -> dispatchIncomingIm(map));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        if (bundle == null) {
            RcsLog.logError(TAG, "handleMessage: bundle is null");
            return;
        }
        switch (msg.what) {
            case 2201:
                RcsLog.logDebug(TAG, "=======FORWARD_RECEIVED_GROUP_INVITE=======");
                handleInvitation(bundle);
                break;

            default:
                break;
        }
    }

}
