package app.im;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat helpers: the text of HTML message bodies, the URIs peers sent from (kept by number so that
 * stored rows show the URI the peer uses), and the end of a group whose creation timed out.
 */
public class ChatManager {
    public static final String TAG = "IM_ChatManager";

    public static final Map<String, String> CONTACT_URIS = new ConcurrentHashMap<>();

    public static Context context;

    public static void initContactUriMap(Context ctx) {
        context = ctx;
        CONTACT_URIS.clear();
    }

    /**
     * The URI a peer used for the number, or null when none is known.
     */
    public static String getContactUri(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return CONTACT_URIS.get(ImMessageStore.normalizeAddress(number));
    }

    /**
     * Keeps a SIP URI that a peer sent from; tel: URIs carry no more than the number.
     */
    public static void putContactUri(String number, String uri) {
        if (!TextUtils.isEmpty(number) && uri != null && uri.startsWith("sip:")) {
            CONTACT_URIS.put(ImMessageStore.normalizeAddress(number), uri);
        }
    }

    /**
     * Plain text of a body that carries HTML markup or entities; other bodies are returned as they
     * are.
     */
    public static String htmlToText(String text) {
        if (text == null || (text.indexOf('<') < 0 && text.indexOf('&') < 0)) {
            return text;
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * The network never confirmed the group: it is ended, its waiting messages fail and the
     * creation is reported as failed.
     */
    public void onGroupCreateTimeout(long threadId) {
        ChatGroupInfo info = ImMessageStore.getInstance().getChatGroupEntryByThreadId(threadId);
        if (info == null || info.getScGroupId() > 0) {
            return;
        }
        LogApi.d(TAG, "onGroupCreateTimeout threadId:" + threadId);
        ImMessageStore.getInstance().updateChatGroupStatus(threadId, 3);
        ResendManager2.removeGroupMsgFromList(threadId);
        ImEventListenerImpl.broadcastGroupCreate(info, false, true, 408);
    }
}
