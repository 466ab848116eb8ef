/*
 * Holds the state of one conversation (peer address, type, thread id, status, last message and
 * time) and loads its messages from ImMessageStore. Addresses set through setAddress pass through
 * normalizeAddress, so chatbot service ids are formatted and phone numbers usually gain a country
 * code. Message loading resolves the thread id lazily from the address for non-group
 * conversations, caches it in threadId, then fills in each message's peer name. Two static helpers
 * build the location JSON sent with a text, truncating a long body first.
 */
package app.im;

import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.MessageUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Conversation implements Serializable {

    private static final long serialVersionUID = -2899003067247543731L;
    public String address;
    public int typeCode;
    public Message2 lastMessage;
    public long lastTime;
    /**
     * Zero or less means not yet known; loadMessages looks it up from the address and stores the
     * result here.
     */
    public long threadId = 0;
    public int status;
    /**
     * A value of 2 marks a group conversation for isGroup and getGroupFlag; other values count as
     * one-to-one.
     */
    public int type = 1;
    public String subject;

    /**
     * Formats chatbot service ids; otherwise adds the country code unless the
     * option switch is off and the number is shorter than the compare length.
     */
    public static String normalizeAddress(String address) {
        // A null address becomes empty text, so the checks below never see null.
        if (address == null) {
            address = "";
        }

        if (MessageUtil.isChatbotServiceId(address)) {
            return MessageUtil.formatChatbotServiceId(address);
        }
        // The country code is skipped only when both hold: the option switch is off and the number
        // is shorter than the compare length.
        boolean bNoAddCountryCode =
                LoginApi.getIsOptionSwitchOff() && (address.length() < SysApi.PhoneUtils
                        .getMaxUriLenForCmp());
        if (bNoAddCountryCode) {
            LogApi.d("IMConversation", "bNoAddCountryCode:" + bNoAddCountryCode);
        }
        return bNoAddCountryCode ? address : CountryCodeUtil.addCountryCodeToNumber(address);
    }

    public static String buildLocationJson(String body, String longitude, String latitude,
            String accuracy) {
        JSONObject json = new JSONObject();
        try {
            // A null body is left out of the JSON, but an empty body is still written as "body";
            // the other three keys are left out when null or empty.
            if (body != null) {
                json.put("body", body);
            }
            if (!TextUtils.isEmpty(longitude)) {
                json.put("longitude", longitude);
            }
            if (!TextUtils.isEmpty(latitude)) {
                json.put("latitude", latitude);
            }
            if (!TextUtils.isEmpty(accuracy)) {
                json.put("accuracy", accuracy);
            }
            body = json.toString();
        } catch (JSONException e) {
            LogApi.d("IMConversation", "getTextLocationJson error e:" + e.getMessage());
            // On a JSON error the caller gets null rather than the plain body.
            body = null;
        }
        return body;
    }

    public static String buildTextLocationJson(String body, Intent intent) {
        if (intent == null) return null;
        String longitude = intent.getStringExtra("longitude");
        String latitude = null;
        String accuracy = null;
        // Without a longitude no JSON is built and the result is null, even if latitude is
        // present.
        if (TextUtils.isEmpty(longitude)) return null;
        latitude = intent.getStringExtra("latitude");
        accuracy = intent.getStringExtra("accuracy");

        try {
            int limit = 200;
            if (!TextUtils.isEmpty(body)) {
                byte[] utf8Bytes = body.getBytes("UTF-8");
                // Bodies over 200 UTF-8 bytes keep only their first 200 bytes, so a multi-byte
                // character split at the cut decodes as a replacement character. The decoded text
                // then loses its last two chars. For example, 300 ASCII bytes become 200 chars and
                // then 198.
                if (utf8Bytes.length > limit) {
                    byte[] bytes = new byte[200];
                    for (int i = 0; i < limit; i++) {
                        bytes[i] = utf8Bytes[i];
                    }
                    body = new String(bytes, "UTF-8");
                    // drop the last two chars of the truncated text
                    body = body.substring(0, body.length() - 2);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unsupported, the body is passed on untruncated.
            LogApi.d("IMConversation", "getTextLocationJson() UnsupportedEncodingException: "
                    + e.getMessage());
        }
        return buildLocationJson(body, longitude, latitude, accuracy);
    }

    public List<Message2> getMessages() {
        // Passes -1 for both the time and the limit through getMessagesFrom, which never asks for
        // RCS messages.
        return this.getMessagesFrom(-1, -1);
    }

    public int getGroupFlag() {
        int groupFlag = 0;
        if (type == 2) {
            groupFlag = 1;
        }
        return groupFlag;
    }

    public long getThreadId() {
        return threadId;
    }
    
    public final List<Message2> getMessagesFrom(long beforeTimeMs, int limit) {
        return loadMessages(beforeTimeMs, limit, false);
    }

    public final List<Message2> loadMessages(long lastTime, int limit, boolean isLoadRcsMessage) {
        // Groups are never looked up by address, so a group with no thread id yet returns an empty
        // list.
        if (threadId <= 0) {
            if (!isGroup()) {
                threadId = ImMessageStore.getConversationIdByAddress(address);
            }
            if (threadId <= 0) {
                LogApi.d("IMConversation", "getMessages threadId is -1");
                return new ArrayList<>();
            }
        }

        List<Message2> msgList =
                ImMessageStore.getMessageList2(threadId, type, lastTime, limit, isLoadRcsMessage);
        for (Message2 msg : msgList) {
            // Null entries in the store's list are skipped but stay in the returned list.
            if (msg == null) {
                continue;
            }
            String phoneNumber = msg.getPeer().getUri();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Each message with a peer uri costs one name query, so loading is one store call
                // plus up to one call per message.
                String name = ImMessageStore.queryPeerNameByUri(phoneNumber);
                msg.getPeer().setName(name);
            }
        }

        return msgList;
    }

    public String getAddress() {
        return address;
    }

    public long getConversationId() {
        return threadId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isGroup() {
        return type == 2;
    }

    public void setAddress(String address) {
        // Writing the public address field directly skips this normalization.
        this.address = normalizeAddress(address);
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
