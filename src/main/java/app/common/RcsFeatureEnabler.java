package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * rcs feature enabler. Judge whether products is support features.
 */
public class RcsFeatureEnabler {
    public static RcsFeatureEnabler instance;

    public static final Object lock = new Object();

    public boolean rcsProductEnabled = false;
    public boolean rcsVendorEnabled = false;
    public boolean conversationIdSupported = false;
    public boolean mentionListSupported = false;
    public boolean rcsSupportFlag = false;
    public boolean chatbotUpdated = false;

    /**
     * System properties are read only here, so later changes are not seen by an existing instance.
     */
    public RcsFeatureEnabler() {
        rcsProductEnabled = SystemPropertiesEx.getBoolean("msc.config.rcs_product", false);
        rcsVendorEnabled = SystemPropertiesEx.getBoolean("msc.config.rcs_vendor", false);
        RcsLog.logInfoIfEnabled("RcsFeatureEnabler", "rcsProductEnabled: "
                + rcsProductEnabled
                + " rcsVendorEnabled: "
                + rcsVendorEnabled);

    }

    /**
     * Get the instance of RcsFeatureEnabler.
     *
     * @return RcsFeatureEnabler instance
     */
    public static RcsFeatureEnabler getInstance() {
        // Locking on the shared object makes concurrent first calls create a single instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new RcsFeatureEnabler();
            }
            return instance;
        }
    }

    public void checkConversationIdColumn(Context context) {
        if (context == null) {
            return;
        }
        Bundle result = null;
        Bundle request = new Bundle();
        request.putString("table", "rcs_groups");
        // The provider is asked whether the conversation_id column exists in the rcs_groups table;
        // the boolean comes back under the column name.
        try {
            result = context.getContentResolver().call(Uri.parse("content://rcsim/"),
                    "column_exists", "conversation_id", request);
        } catch (IllegalArgumentException e) {
            RcsLog.logError("RcsFeatureEnabler", "Unknown URI");
        } catch (SQLiteException e) {
            RcsLog.logError("RcsFeatureEnabler", "exception occured when query for conversation id");
        }
        // On a null result, whether from an unknown URI or an SQLite error, the flag keeps its
        // previous value instead of being reset.
        if (result != null) {
            conversationIdSupported = result.getBoolean("conversation_id", false);
        }
    }

    public void checkMentionListColumn(Context context) {
        if (context == null) {
            return;
        }
        Bundle result = null;
        Bundle request = new Bundle();
        request.putString("table", "rcs_group_message");
        try {
            // This is the same column_exists call as the check above, here for mention_list in
            // rcs_group_message.
            result = context.getContentResolver().call(Uri.parse("content://rcsim/"),
                    "column_exists", "mention_list", request);
        } catch (IllegalArgumentException e) {
            RcsLog.logError("RcsFeatureEnabler", "Unknown URI " + "content://rcsim/" + ": ");
        } catch (SQLiteException e) {
            RcsLog.logError("RcsFeatureEnabler", "exception occured when query for mention list");
        }
        if (result != null) {
            mentionListSupported = result.getBoolean("mention_list", false);
        }
        RcsLog.logInfoIfEnabled("RcsFeatureEnabler",
                "checkRcsTpMentionListAdd: " + mentionListSupported);
    }

    public void checkChatbotUpdate(Context context) {
        if (context == null) {
            return;
        }
        Bundle response = null;
        Bundle bundle = new Bundle();
        try {
            // This call carries no argument, and its answer is read from "call_result".
            // RcsCarrierConfigApplier.initCarrierConfig uses the cached flag.
            response = context.getContentResolver().call(Uri.parse("content://rcsim/"),
                    "update_for_chatbot", null, bundle);
        } catch (IllegalArgumentException e) {
            RcsLog.logError("RcsFeatureEnabler", "Unknown URI " + "content://rcsim/" + ": ");
        } catch (SQLiteException e) {
            RcsLog.logError("RcsFeatureEnabler", "exception occured when query for update chatbot");
        }
        if (response != null) {
            chatbotUpdated = response.getBoolean("call_result", false);
        }
        RcsLog.logInfoIfEnabled("RcsFeatureEnabler",
                "checkRcsTpUpdateForChatbot: " + chatbotUpdated);
    }

    /**
     * check whether rcs conversation id column exists
     *
     * @return true if conversation id column exists
     */
    public boolean isConversationIdSupported() {
        return conversationIdSupported;
    }

    /**
     * whether the hn rcs enabler config is on and the product and vendor enable rcs
     *
     * @return true if all three are enabled
     */
    public boolean isHnRcsEnablerOn() {
        // The config must read exactly "true", case-sensitive, in addition to both system property
        // flags.
        return "true".equals(ConfigReader.getString("hn_rcs_enabler"))
                && rcsProductEnabled
                && rcsVendorEnabled;
    }

    public boolean isRcsEnabled() {
        return rcsProductEnabled && rcsVendorEnabled;
    }

    public boolean isMentionListSupported() {
        return mentionListSupported;
    }

    public boolean isChatbotUpdated() {
        return chatbotUpdated;
    }

    public boolean isSupEab() {
        // Only the exact string "1" counts; a missing or other value means EAB is not supported.
        return "1".equals(ConfigReader.getString("RCS_CARRIER_CONFIG_SUP_EAB"));
    }

    public boolean isUceSwitchOff() {
        return "1".equals(ConfigReader.getString("RCS_CARRIER_CONFIG_UCE_SWITCH_OFF"));
    }

    /**
     * VoLTE UCE needs RCS enabled by product and vendor, plus the config value "true".
     */
    public boolean isVolteUceSupported() {
        return isRcsEnabled()
                && "true".equals(ConfigReader.getString("CONFIG_MAJOR_RCS_SUPPORT_VOLTE_UCE"));
    }
}
