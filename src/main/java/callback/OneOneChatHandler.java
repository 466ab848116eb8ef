/*
 * Handles one-to-one chat callbacks. Id 2101 carries a map under chatInvitationMap, and its
 * incomingIm Message2 is processed on the thread that built the handler. A blacklisted sender's
 * session is rejected. Otherwise the message is queued for database sync, with the peer's number
 * and name attached when CommonUtils.isPeerNameOn allows, and the session is auto-accepted if the
 * device management setting is 1.
 */
package callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcs.system.SysApi;

import java.util.HashMap;

import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

import app.im.ChatSession;
import app.im.Message2;

/**
 * This class handles the one to one chat events
 */
public class OneOneChatHandler extends Handler {
    static final String TAG = "OneOneChatHandler";

    /**
     * Bound to the constructing thread's looper, which must exist; handleIncomingIm runs there.
     */
    public final Handler mainHandler = new Handler();

    public OneOneChatHandler(Looper looper) {
        super(looper);
    }

    /**
     * Returns true only when the setting equals "1" and a session for the number exists and accept
     * was called. handleIncomingIm ignores the result.
     */
    public final boolean tryAutoAccept(String number) {
        String dmValue = SysApi.getDMConfig(
                "./IM/RCS/Ext/RCS-e/AutAccept");
        if ("1".equals(dmValue)) {
            ChatSession ch = ChatSession.findByNumber(number);
            if (ch != null) {
                ch.accept();
                return true;
            }
        }
        return false;
    }

    private void handleIncomingIm(HashMap map) {
        final Object object = map.get("incomingIm");
        if (!(object instanceof Message2)) {
            return;
        }
        final Message2 message = (Message2) object;
        // A blacklisted message never reaches the database sync. With a null peer or no matching
        // session it is dropped silently.
        if (CommonMethodUtils.isInBlackList(message)) {
            if (message.getPeer() == null) {
                return;
            }
            ChatSession ch = ChatSession.findByNumber(message.getPeer().getNumber());
            if (ch != null) {
                ch.reject();
                return;
            }
            return;
        }
        // The bundle stays empty when the peer is null or names are off, and the sync still runs.
        Bundle bundle = new Bundle();
        if (message.getPeer() != null && CommonUtils
                .isPeerNameOn(message.getPeer().getNumber(), message.getPeer().getName())) {
            bundle.putString("address", message.getPeer().getNumber());
            bundle.putString("peername", message.getPeer().getName());
        }

        RcsService.prepareSyncRcsDatabase(101, 1,
                message.getKeyId(), bundle, 3002);
        if (message.getPeer() != null) {
            tryAutoAccept(message.getPeer().getNumber());
        }
    }

    public final void handleInvitation(Bundle bundle) {
        HashMap map = SafeInterfaceUtils.getBundleHashMap(bundle, "chatInvitationMap");
        if (map == null) {
            RcsLog.logError(TAG,
                    "handleOneOneChatMessageReceived but chatInvitationMap is null.");
            return;
        }

        mainHandler.post(() -> handleIncomingIm(map));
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
            case 2101:
                RcsLog.logDebug(TAG, "=======FORWARD_RECEIVED_CHAT_INVITE=======");
                handleInvitation(bundle);
                break;

            default:
                break;
        }
    }
}
