package app.im;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.rcs.utils.logger.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sms and mms content uris, address helpers and thread id lookup.
 */
public final class SmsTable {

    /**
     * Whether the system sms provider is used instead of the app's own provider.
     */
    public static boolean systemSms = false;

    /**
     * The logger.
     */
    public static Logger logger = Logger.getLogger("IM_" + SmsTable.class.getSimpleName());

    public static Logger getLogger() {
        return logger;
    }
    

    /**
     * Initialize uris.
     */
    public static void initUris() {
        // Both branches must assign every URI field. Until this runs, the nested fields keep the
        // system provider values from their declarations, so code that reads them before
        // loadSystemSmsSetting sees the system URIs.
        if (SmsTable.isSystemSms()) {
            SmsTable.SmsUris.smsUri = Uri.parse("content://sms");
            SmsTable.SmsUris.InboxUri.inboxUri = Uri.parse("content://sms/inbox");
            SmsTable.SmsUris.SentUri.sentUri = Uri.parse("content://sms/sent");
            SmsTable.SmsUris.DraftUri.draftUri = Uri.parse("content://sms/draft");
            SmsTable.SmsUris.OutboxUri.outboxUri = Uri.parse("content://sms/outbox");
            SmsTable.SmsUris.ConversationsUri.conversationsUri =
                    Uri.parse("content://sms/conversations");
            // The thread id lookup switches provider along with the other URIs, so
            // getOrCreateThreadId2 always queries the provider that is active.
            SmsTable.ThreadIdHelper.threadIdUri = Uri.parse("content://mms-sms/threadID");
        } else {
            // Own-provider paths are single segments added to MessageProvider.BASE_URI. For
            // example, "sms_inbox" becomes baseUri/sms_inbox.
            SmsTable.SmsUris.smsUri = Uri.withAppendedPath(MessageProvider.BASE_URI, "sms");
            SmsTable.SmsUris.InboxUri.inboxUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_inbox");
            SmsTable.SmsUris.SentUri.sentUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_sent");
            SmsTable.SmsUris.DraftUri.draftUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_draft");
            SmsTable.SmsUris.OutboxUri.outboxUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_outbox");
            SmsTable.SmsUris.ConversationsUri.conversationsUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_conversations");
            SmsTable.ThreadIdHelper.threadIdUri =
                    Uri.withAppendedPath(MessageProvider.BASE_URI, "sms_threadID");
        }
        // This must run after the URIs above are set, because the system branch copies smsUri. In
        // own-provider mode the session points at the provider root, not at the sms path.
        if (SmsTable.isSystemSms()) {
            ChatSession.defaultUri = SmsTable.SmsUris.smsUri;
        } else {
            ChatSession.defaultUri = MessageProvider.BASE_URI;
        }
    }

    public static boolean isSystemSms() {
        return systemSms;
    }

    /**
     * Load system sms setting.
     */
    public static void loadSystemSmsSetting() {
        // The flag is read before initUris so that the URIs match it. A missing preference gives
        // false, which selects the app's own provider. Calling this again after the preference
        // changes moves every URI to the new provider.
        systemSms = PreferenceHelper.getBoolean("TYPE_USE_SYS_SMS", false);
        LogApi.d("SmsTable", "setIsSystemSms() IS_SYSTEM_SMS:" + systemSms);
        initUris();
    }

    /**
     * The Class SmsUris.
     */
    public static final class SmsUris {

        /**
         * The smsUri. default init value is 'content://sms'
         */
        public static Uri smsUri = Uri.parse("content://sms");

        /**
         * The Class InboxUri.
         */
        public static final class InboxUri {

            /**
             * The inboxUri. default init value is 'content://sms/inbox'
             */
            public static Uri inboxUri = Uri.parse("content://sms/inbox");
        }

        /**
         * The Class SentUri.
         */
        public static final class SentUri {

            /**
             * The sentUri. default init value is 'content://sms/sent'
             */
            public static Uri sentUri = Uri.parse("content://sms/sent");
        }

        /**
         * The Class DraftUri.
         */
        public static final class DraftUri {

            /**
             * The draftUri. default init value is 'content://sms/draft'
             */
            public static Uri draftUri = Uri.parse("content://sms/draft");
        }

        /**
         * The Class OutboxUri.
         */
        public static final class OutboxUri {

            /**
             * The outboxUri. default init value is 'content://sms/outbox'
             */
            public static Uri outboxUri = Uri.parse("content://sms/outbox");
        }

        /**
         * The Class ConversationsUri.
         */
        public static final class ConversationsUri {

            /**
             * The conversationsUri. default init value is
             * 'content://sms/conversations'
             */
            public static Uri conversationsUri = Uri.parse("content://sms/conversations");
        }
    }

    /**
     * The Class MmsSmsUris.
     */
    public static final class MmsSmsUris {

        /**
         * The baseUri. default init value is 'content://mms-sms/'
         */
        public static final Uri baseUri = Uri.parse("content://mms-sms/");

        /**
         * The conversationsUri. default init value is
         * 'content://mms-sms/conversations'
         */
        public static final Uri conversationsUri = Uri.parse("content://mms-sms/conversations");

        /**
         * The byPhoneUri. default init value is
         * 'content://mms-sms/messages/byphone'
         */
        public static final Uri byPhoneUri = Uri.parse("content://mms-sms/messages/byphone");

        /**
         * The undeliveredUri. default init value is
         * 'content://mms-sms/undelivered'
         */
        public static final Uri undeliveredUri = Uri.parse("content://mms-sms/undelivered");

        /**
         * The draftUri. default init value is 'content://mms-sms/draft'
         */
        public static final Uri draftUri = Uri.parse("content://mms-sms/draft");

        /**
         * The lockedUri. default init value is 'content://mms-sms/locked'
         */
        public static final Uri lockedUri = Uri.parse("content://mms-sms/locked");

        /**
         * The searchUri. default init value is 'content://mms-sms/search'
         */
        public static final Uri searchUri = Uri.parse("content://mms-sms/search");
    }

    /**
     * The Class MmsAddress.
     */
    public static final class MmsAddress {

        /**
         * The mmsUri.
         */
        public static final Uri mmsUri = Uri.parse("content://mms");

        /**
         * The reportRequestUri.
         */
        public static final Uri reportRequestUri = Uri.withAppendedPath(mmsUri, "report-request");

        /**
         * The reportStatusUri.
         */
        public static final Uri reportStatusUri = Uri.withAppendedPath(mmsUri, "report-status");

        /**
         * The ADDRESS PATTERN.
         */
        public static final Pattern addressPattern =
                Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
        /**
         * Matches a string that is only a double-quoted value with optional surrounding spaces.
         * Group 1 is the text inside the quotes, so ' "Ann" ' gives Ann.
         */
        public static final Pattern quotedPattern = Pattern.compile("\\s*\"([^\"]*)\"\\s*");

        /**
         * Extract address.
         * 
         * @param address the address
         * @return the string
         */
        public static String extractAddress(String address) {
            Matcher matcher = addressPattern.matcher(address);
            return matcher.matches() ? matcher.group(2) : address;
        }

        /**
         * Checks if is email address.
         * 
         * @param address the address
         * @return true, if is email address
         */
        public static boolean isEmailAddress(String address) {
            if (TextUtils.isEmpty(address)) {
                return false;
            }

            String s = extractAddress(address);
            Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
            return match.matches();
        }

        /**
         * Checks if is phone number.
         * 
         * @param address the address
         * @return true, if is phone number
         */
        public static boolean isPhoneNumber(String address) {
            // Null and empty are rejected before matching. Unlike isEmailAddress, the raw string
            // is matched here, so a name-and-angle-bracket form never counts as a phone number.
            if (TextUtils.isEmpty(address)) {
                return false;
            }

            // Patterns.PHONE has to match the whole string. Text that only contains a number is
            // rejected.
            Matcher match = Patterns.PHONE.matcher(address);
            return match.matches();
        }
    }

    /**
     * The Class ThreadIdHelper.
     */
    public static final class ThreadIdHelper {

        /**
         * The Constant ID_PROJECTION.
         */
        public static final String[] idProjection = {"_id"};

        /**
         * The threadIdUri.
         */
        public static Uri threadIdUri = Uri.parse("content://mms-sms/threadID");

        /**
         * Gets the thread id.
         * 
         * @param context the context
         * @param address the address
         * @return the thread id
         */
        public static long getThreadId(Context context, String address) {
            // Chatbot service ids are passed whole; other addresses are cut down to their user
            // part. The set holds a single entry here.
            Set<String> sendto = new HashSet<String>();

            if (!MessageUtil.isChatbotServiceId(address)) {
                sendto.add(MessageUtil.getUriUserPart(address));
            } else {
                sendto.add(address);
            }
            return getOrCreateThreadId2(context, sendto);
        }

        /**
         * Gets or creates the thread id for the given recipients.
         * 
         * @param context the context
         * @param recipients the recipients
         * @return the thread id, or 0 if none was found
         */
        public static long getOrCreateThreadId2(Context context, Set<String> recipients) {
            if (context == null) {
                return 0;
            }

            // The builder starts from the current threadIdUri each call, so it always follows the
            // latest initUris.
            Uri.Builder uriBuilder = SmsTable.ThreadIdHelper.threadIdUri.buildUpon();

            // A null set returns 0 without a query. An empty set still queries, with no recipient
            // parameters.
            if (recipients == null) {
                getLogger().error("getOrCreateThreadId: recipients is null");
                return 0;
            }
            for (String recipient : recipients) {
                if (SmsTable.MmsAddress.isEmailAddress(recipient)) {
                    recipient = SmsTable.MmsAddress.extractAddress(recipient);
                }
                uriBuilder.appendQueryParameter("recipient", recipient);
            }

            Cursor cursor = null;
            try {
                Uri uri = uriBuilder.build();
                cursor =
                        SqliteWrapper.query(context, context.getContentResolver(), uri,
                                SmsTable.ThreadIdHelper.idProjection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only column 0 (_id) of the first row is read; any further rows are
                        // ignored.
                        long ret = cursor.getLong(0);
                        getLogger().debug("getOrCreateThreadId() idNum:" + ret);
                        return ret;
                    } else {
                        getLogger().debug("getOrCreateThreadId returned no rows!");
                    }
                }
            } catch (Exception ex) {
                // Any failure in building or running the query is logged and ends in 0, the same
                // result as no rows. Callers cannot tell the two cases apart.
                getLogger().error("getOrCreateThreadId() error!", ex);
            } finally {
                // The cursor is closed on every path, including the early return of a found id.
                if (cursor != null) {
                    cursor.close();
                }
            }
            getLogger().debug("getOrCreateThreadId() end exception id = 0");
            // 0 is the single "no thread" value for a null context, null recipients, no rows and
            // errors.
            return 0;
        }
    }
}
