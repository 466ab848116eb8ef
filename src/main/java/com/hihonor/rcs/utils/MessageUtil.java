/*
 * Collects static helpers for the messaging layer: hex encoding of double arrays, chatbot
 * service-id detection and cleanup, parsing of latitude and longitude text, reading a vCard file
 * through a native SciVcard handle into a VCardEntry, timestamp formatting, and bit tests on
 * notification-type values. The three location parsers share one extraction path. They take the
 * text up to the first '&' and split it on ','. They parse the first two fields and fall back to a
 * 0.0 pair on any parse failure. The only mutable state is the static local-blacklist callback,
 * which the setter replaces and the getter reads. getUriUserPart first decides between a chatbot
 * address and an ordinary one, then either cleans the sip user part or asks the native config for
 * it.
 */
package com.hihonor.rcs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciVcard;

import java.math.BigInteger;

import app.im.VCardEntry;

public class MessageUtil {
    public static final String AUTO_ACCEPT_PICTURE = "key_auto_accept_picture";

    private static final String BOT_PLATFORM = "botplatform";
    /*
     * key: request notify key: request sound_notify key: vibrate_notify
     * key:request popup_notify
     */
    public static final String REQUEST_NOTIFY = "key_request_notify";
    public static final String REQUEST_SOUND_NOTIFY = "key_request_sound_notify";
    public static final String REQUEST_VIBRATE_NOTIFY = "key_request_vibrate_notify";
    public static final String REQUEST_POPUP_NOTIFY = "key_request_popup_notify";
    /*
     * key:request notify of group chat
     */
    public static final String REQUEST_NOTIFY_GROUP_CHAT = "key_request_notify_group_chat";

    /*
     * key:picture scale
     */
    public static final String PICTURE_SCALE = "key_picture_scale";

    public static final String KEY_IMAGE_NAME = "key_image_name";

    public static final String REQUEST_DISPLAY_NOTIFY = "key_request_display_notify";
    public static final String SEND_REQUEST_DISPLAY_NOTIFY = "key_send_request_display_notify";

    public static final String IS_MAIN_DEVICE = "key_is_main_device";
    public static final String KEY_HAS_ACCEPT_DM_TERM = "key_has_accept_dm_term";
    public static final String IM_SYSIM_NAME = "key_im_sys_message_name";

    public static final String GSMA_JOYN_PREFERENCES = "gsma.joyn.preferences";

    public static final String KEY_GSMA_JOYN_ENABLED = "gsma.joyn.enabled";

    // Value for chat compression
    public static final int IMAGE_COMPRESSION_QUALITY = 95;
    public static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;

    /**
     * Bit 0 of a notification-type value marks display notification, as tested by
     * hasDisplayNotificationType.
     */
    private static final int DISPLAY_NOTIFICATION_MASK = 1;
    /**
     * Bit 1 (value 2) marks delivery notification, so a value of 3 carries both bits.
     */
    private static final int DELIVER_NOTIFICATION_MASK = 1 << 1;

    public static final int MESSAGE_OVERHEAD = 5000;

    private static Logger logger = Logger.getLogger(MessageUtil.class.getName());

    public static final String MAP_HEADER = null;
    public static final String LOCATION_MAP_TITLE = "&title=";
    public static final String LOCATION_MAP_SUBTITLE = "&subTitle=";
    public static final String LOCATION_MAP_VERSION = "&version=1.0";
    public static final String LOCATION_SEPARATOR = "&";

    /**
     * Single process-wide callback; each setLocalBlackListCallback call replaces it, and
     * getLocalBlackListCallback returns null until one is set.
     */
    private static LocalBlackListCallback sLocalBlackListCallback = null;
    private static final String SIP_PREFIX = "sip:";

    /**
     * Answers whether a phone number is on the local blacklist; the implementation is supplied
     * from outside through setLocalBlackListCallback.
     */
    public interface LocalBlackListCallback {
        public boolean getIsNumberInLocalBlackList(String phoneNum);
    }

    /**
     * 将double数组转化为字符串
     */
    public static String convertDoubleArrayToHexString(double[] doubleArray) {
        // Null input gives null, while an empty array gives an empty string.
        String result = null;
        if (doubleArray == null) {
            return result;
        }
        StringBuffer strBuf = new StringBuffer();
        String item;
        for (int i = 0; i < doubleArray.length; i++) {
            // Each element contributes exactly 16 lowercase hex digits of its raw IEEE 754 bits,
            // so 1.0 becomes 3ff0000000000000 and two doubles give 32 chars.
            item = String.format("%016x", Double.doubleToRawLongBits(doubleArray[i]));
            strBuf.append(item);
        }
        return strBuf.toString();
    }

    /**
     * 将字符串转化为double数组
     */
    public static double[] convertHexStringToDoubleArray(String string) {
        // Null input yields an empty array rather than null, unlike the encoder above.
        double[] doubleArray = {};
        // 判断是否为null
        if (string == null) {
            return doubleArray;
        }
        try {
            // 判断double数组的长度
            doubleArray = new double[(string.length() / 16)];
            String item;
            for (int i = 0; i < (string.length() / 16); i++) {
                item = string.substring(i * 16, (i + 1) * 16);
                BigInteger bigInteger = new BigInteger(item, 16);
                // longValue keeps the low 64 bits, so groups at or above 8000000000000000 become
                // negative bit patterns as needed; bff0000000000000 decodes to -1.0.
                doubleArray[i] = Double.longBitsToDouble(bigInteger.longValue());
            }
        } catch (Exception e) {
            // A non-hex digit makes BigInteger throw; the partly filled array is then discarded
            // and an empty one returned.
            logger.error("convertHexStringToDoubleArray fail, error message: " + e.getMessage());
            return new double[0];
        }
        return doubleArray;
    }

    public static final String MESSAGE_MISSCALL_RECEIVED = "com.hihonor.rcs.messaging.MESSAGE_MISSCALL_RECEIVED";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_CALLER = "caller";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_CALLEE = "callee";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_REASON = "reason";
    public static final String MESSAGE_MISSCALL_RECEIVED_KEY_TIMESEC = "timesec";

    public static final String RCS_UNINSTALLED = "rcs_uninstalled";

    /**
     * Same as the three-argument form with inTimeDateRange false, so only the date or only the
     * time is shown, depending on the message's age.
     */
    public static String formatTimeStampString(Context context, long when) {
        return formatTimeStampString(context, when, false);
    }

    public static LocalBlackListCallback getLocalBlackListCallback() {
        return MessageUtil.sLocalBlackListCallback;
    }

    public static String getUriUserPart(String uri) {
        // Chatbot addresses keep their full sip: form and are only cleaned; every other address is
        // reduced to the user part given by the native config, falling back to the input when that
        // comes back empty.
        if (isChatbotServiceId(uri)) {
            return formatChatbotServiceId(uri);
        } else {
            String rmtUri = SciCfg.getUriUserPartNative(uri);
            if (!TextUtils.isEmpty(rmtUri)) {
                uri = rmtUri;
            }
        }
        return uri;
    }

    /**
     * invite friend
     */
    public static String inviteFriend() {
        return SciCfg.inviteFriend();
    }

    /**
     * 是否是 serviceId
     */
    public static boolean isChatbotServiceId(String remoteAddr) {
        // All four tests must pass: non-empty text, login version 3 or higher, the sip: prefix,
        // and botplatform anywhere in the string.
        if (!TextUtils.isEmpty(remoteAddr)
                && (LoginApi.getHwRcsVersion() >= 3)
                && remoteAddr.startsWith(SIP_PREFIX)
                && remoteAddr.contains(BOT_PLATFORM)) {
            return true;
        }
        return false;
    }

    /**
     * 去除字符串中所有不应使用的字符
     */
    public static String formatChatbotServiceId(String uri) {
        // Precondition: uri starts with sip:, as isChatbotServiceId ensures, since the first four
        // chars are cut off unchecked.
        String serviceId = uri.substring(SIP_PREFIX.length());
        int index = serviceId.indexOf("@");
        // Only a user part of at least one char before the first @ is cleaned; with no @ or a
        // leading @, the uri comes back unchanged.
        if (index > 0) {
            String prefix = serviceId.substring(0, index);
            String subfix = serviceId.substring(index);

            String mPattern = "[^\\w\\%\\.\\-\\!\\~\\*\\'\\(\\)\\&\\=\\+\\$\\,\\;\\?\\/]";
            String realPrefix = prefix.replaceAll(mPattern, "");
            String realUri = SIP_PREFIX + realPrefix + subfix;
            return realUri;
        }
        return uri;
    }

    /**
     * 解析位置信息
     */
    public static double[] parseLocationInfo(String content) {
        // Returns the first and second fields of the position text in input order; both stay 0.0
        // for null content or any parse failure.
        double[] latLon = new double[2];
        // 判断是否为null
        if (content == null) {
            logger.error("parseLocationInfo fail, content is null ");
            return latLon;
        }
        String geoHeader = MessageUtil.MAP_HEADER;
        // 位置信息的起始
        int location_start = content.indexOf(geoHeader) + geoHeader.length();
        // 位置信息的末尾
        int location_end = content.indexOf(MessageUtil.LOCATION_SEPARATOR);
        // 位置信息
        String positionInfo = null;
        // 截取位置信息
        if (location_end == -1) {
            positionInfo = content.substring(location_start);
        } else {
            positionInfo = content.substring(location_start, location_end);
        }
        try {
            // 截取经纬度
            String[] positionInfoArray = positionInfo.split(",");
            latLon[0] = Double.parseDouble(positionInfoArray[0]);
            latLon[1] = Double.parseDouble(positionInfoArray[1]);
        } catch (Exception e) {
            logger.error("parseLocationInfo fail, error message: " + e.getMessage());
            latLon[0] = 0.0;
            latLon[1] = 0.0;
        }
        logger.debug("parseLocationInfo latitude = " + latLon[0] + ",longitude = " + latLon[1]);
        return latLon;
    }

    /**
     * Loads the file into a native handle, copies the name fields and three phone lists into a new
     * VCardEntry, frees the handle, and returns null when nothing was found.
     */
    public static VCardEntry readVCard(String vcardFilePath) {
        String value = null;
        VCardEntry vCardEntry = new VCardEntry();
        // One-element array acting as the out-parameter through which loadFileNative hands back
        // the handle; it stays 0 if the call does not set it.
        long[] lVcardHandle = new long[1];
        lVcardHandle[0] = 0;
        logger.debug("readVCard vcardFilePath = " + vcardFilePath);
        SciVcard.loadFileNative(lVcardHandle, vcardFilePath);
        logger.debug("readVCard lVcardId[0] = " + lVcardHandle[0]);
        //名字
        value = SciVcard.getInfoNative(lVcardHandle[0], 1, "FAMILYNAME");
        vCardEntry.vcardName = value;

        value = SciVcard.getInfoNative(lVcardHandle[0], 0, "FIRSTNAME");
        vCardEntry.firstName = value;

        value = SciVcard.getInfoNative(lVcardHandle[0], 0, "FAMILYNAME");
        vCardEntry.familyName = value;

        value = SciVcard.getInfoNative(lVcardHandle[0], 0, "MIDDLENAME");
        vCardEntry.middleName = value;
        //手机号码
        do {
            value = SciVcard.getInfoNative(lVcardHandle[0], 2, "HOME");
            if (value != null && !TextUtils.isEmpty(value)) {
                vCardEntry.homeTels.add(value);
            }
        } while ((value != null));

        do {
            value = SciVcard.getInfoNative(lVcardHandle[0], 2, "CELL");
            if (value != null && !TextUtils.isEmpty(value)) {
                vCardEntry.mobileTels.add(value);
            }
        } while ((value != null));

        do {
            value = SciVcard.getInfoNative(lVcardHandle[0], 2, "WORK");
            if (value != null && !TextUtils.isEmpty(value)) {
                vCardEntry.workTels.add(value);
            }
        } while ((value != null));

        // The handle is freed after every read and before the emptiness check, so no SciVcard call
        // on it may follow this line.
        SciVcard.deleteNative(lVcardHandle[0]);

        // All four name fields empty and all three phone lists empty count as an unusable file,
        // reported as null rather than an empty entry.
        if (TextUtils.isEmpty(vCardEntry.vcardName)
                && TextUtils.isEmpty(vCardEntry.firstName)
                && TextUtils.isEmpty(vCardEntry.middleName)
                && TextUtils.isEmpty(vCardEntry.familyName)
                && (vCardEntry.mobileTels.size() == 0)
                && (vCardEntry.homeTels.size() == 0)
                && (vCardEntry.workTels.size() == 0)) {
            return null;
        }

        return vCardEntry;
    }

    /**
     * 还原位置信息
     */
    public static String reverseLocation(String content) {
        // 判断是否为null
        if (content == null) {
            // Null content returns null here, unlike the array-returning parsers, which return
            // zeros.
            logger.error("reverseLocation content is null");
            return null;
        }
        String geoHeader = MessageUtil.MAP_HEADER;
        // 位置信息的起始
        int location_start = content.indexOf(geoHeader) + geoHeader.length();
        // 位置信息的末尾
        int location_end = content.indexOf(MessageUtil.LOCATION_SEPARATOR);
        // 位置信息
        String positionInfo = null;
        // 截取位置信息
        if (location_end == -1) {
            positionInfo = content.substring(location_start);
        } else {
            positionInfo = content.substring(location_start, location_end);
        }
        double[] latLon = new double[2];
        try {
            // 截取经纬度
            String[] positionInfoArray = positionInfo.split(",");
            latLon[0] = Double.parseDouble(positionInfoArray[0]);
            latLon[1] = Double.parseDouble(positionInfoArray[1]);
        } catch (Exception e) {
            logger.error("reverseLocation fail, error message: " + e.getMessage());
            latLon[0] = 0.0;
            latLon[1] = 0.0;

        }
        logger.debug("reverseLocation longitude = " + latLon[1] + ",latitude = " + latLon[0]);

        // The second parsed field is written before the first, so position text 30.1,12.5 is
        // emitted as 12.5,30.1 after the header, and a parse failure gives 0.0,0.0.
        return MessageUtil.MAP_HEADER + latLon[1] + "," + latLon[0];
    }

    /**
     * reverse latitude and longitude
     *
     * @return double[2]
     */
    public static double[] reverseLocationInfo(String content) {
        double[] latLon = new double[2];
        // 判断是否为null
        if (content == null) {
            logger.error("reverseLocationInfo: content is null");
            // Null content returns {0.0, 0.0} without clamping or swapping, which reads the same
            // either way.
            return latLon;
        }
        String geoHeader = MessageUtil.MAP_HEADER;
        // 位置信息的起始
        int location_start = content.indexOf(geoHeader) + geoHeader.length();
        // 位置信息的末尾
        int location_end = content.indexOf(MessageUtil.LOCATION_SEPARATOR);
        // 位置信息
        String positionInfo = null;
        // 截取位置信息
        if (location_end == -1) {
            positionInfo = content.substring(location_start);
        } else {
            positionInfo = content.substring(location_start, location_end);
        }

        try {
            // 截取经纬度
            String[] positionInfoArray = positionInfo.split(",");
            latLon[0] = Double.parseDouble(positionInfoArray[0]);
            latLon[1] = Double.parseDouble(positionInfoArray[1]);
        } catch (Exception e) {
            logger.error("reverseLocationInfo fail, error message: " + e.getMessage());
            latLon[0] = 0.0;
            latLon[1] = 0.0;
        }
        logger.debug("longitude = " + latLon[1] + ",latitude = " + latLon[0]);
        // 判断latitude是否在范围内
        double latitude = Math.max(-90.0, Math.min(90.0, latLon[0]));
        // 判断longitude是否在范围内
        double longitude = Math.max(-180.0, Math.min(180.0, latLon[1]));
        // After clamping latitude (the first field) to [-90, 90] and longitude (the second) to
        // [-180, 180], the pair is stored swapped as {longitude, latitude}; fields 100,200 give
        // {180.0, 90.0}.
        latLon[1] = latitude;
        latLon[0] = longitude;
        return latLon;
    }

    public static void setLocalBlackListCallback(LocalBlackListCallback cb) {
        MessageUtil.sLocalBlackListCallback = cb;
    }

    /**
     * @param inTimeDateRange whether both date and time are shown
     */
    public static String formatTimeStampString(Context context, long when, boolean inTimeDateRange) {
        // Both Time objects use the default time zone, so year and yearDay compare local calendar
        // dates; a message from 23:50 yesterday shows a date even if only minutes old.
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year) {
            // The year is checked first, so the same yearDay in another year still shows date and
            // year.
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the message is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If requested, always show both date and time.
        if (inTimeDateRange) {
            format_flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }

        // Get a human-readable string.
        return DateUtils.formatDateTime(context,
                when, format_flags);
    }

    public static boolean hasDeliverNotificationType(int value) {
        // Non-positive values are rejected before masking, so a negative value is false even with
        // bit 1 set; 2 and 3 give true, 1 gives false.
        if (value <= 0) {
            return false;
        }
        return (value & DELIVER_NOTIFICATION_MASK) == DELIVER_NOTIFICATION_MASK;
    }

    public static boolean hasDisplayNotificationType(int value) {
        // Same guard, testing bit 0: 1 and 3 give true, 2 gives false.
        if (value <= 0) {
            return false;
        }
        return (value & DISPLAY_NOTIFICATION_MASK) == DISPLAY_NOTIFICATION_MASK;
    }

}
