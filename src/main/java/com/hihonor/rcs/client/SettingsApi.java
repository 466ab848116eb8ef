/*
 * Stores and reads user settings in a private SharedPreferences file named by XML_NAME. The
 * settings cover request notifications, automatic picture acceptance, a picture scale and a system
 * message display name. Every getter and setter goes through one static Context that initialApi
 * sets. Until initialApi is called, each getter returns a fixed fallback equal to that key's
 * default and each setter does nothing. Each setter writes one key with a blocking commit, so a
 * later getter sees the new value. Getters pass the matching DFT_ constant, so a key that was
 * never written reads as its default.
 */
package com.hihonor.rcs.client;

import android.content.Context;

public class SettingsApi {

    /**
     * Shared by every method and checked for null at the start of each one; it stays null until
     * initialApi runs, and later initialApi calls replace it.
     */
    private static Context ctx = null;

    // 设置界面的属性名以及默认值
    // 是否允许请求展示
    private static final String REQUEST_NOTIFY_CFG = "key_request_notify";
    private static final boolean DFT_REQUEST_NOTIFY_CFG = true;
    // 是否开启请求通知弹窗
    private static final String REQUEST_POPUP_NOTIFY_CFG = "key_request_popup_notify";
    private static final boolean DFT_REQUEST_POPUP_NOTIFY_CFG = true;
    // 是否开启接收请求通知弹窗
    private static final String REQUEST_DISPLAY_NOTIFY_CFG = "key_request_display_notify";
    private static final boolean DFT_REQUEST_DISPLAY_NOTIFY_CFG = true;
    // 是否开启发送请求通知弹窗
    private static final String SEND_REQUEST_DISPLAY_NOTIFY_CFG = "key_send_request_display_notify";
    private static final boolean DFT_SEND_REQUEST_DISPLAY_NOTIFY_CFG = true;
    // 是否开启请求声音通知
    private static final String REQUEST_SOUND_NOTIFY_CFG = "key_request_sound_notify";
    private static final boolean DFT_REQUEST_SOUND_NOTIFY_CFG = true;
    // 是否开启请求震动通知
    private static final String REQUEST_VIBRATE_NOTIFY_CFG = "key_request_vibrate_notify";
    private static final boolean DFT_REQUEST_VIBRATE_NOTIFY_CFG = true;
    /**
     * Key for whether request notifications apply in group chats; no other key depends on it.
     */
    private static final String REQUEST_NOTIFY_GROUP_CHAT_CFG = "key_request_notify_group_chat";
    private static final boolean DFT_REQUEST_NOTIFY_GROUP_CHAT = true;

    // 文件传输自动接收开关
    private static final String FT_AUTO_ACCEPT_PICTURE = "key_auto_accept_picture";
    private static final boolean DFT_FT_AUTO_ACCEPT_PICTURE = false;
    // 图片压缩格式
    private static final String PICTURE_SCALE = "key_picture_scale";
    /**
     * Stored as a plain int. setPictureScale does no range check, so any int written there is
     * returned as is.
     */
    private static final int DFT_PICTURE_SCALE = 0;

    // 设置界面的xml文件名
    private static final String XML_NAME = "setting_config";

    /**
     * Key and default for the display name of system messages; the default is also the getter's
     * result when no context is set.
     */
    private static final String IM_SYS_MESSAGE_NAME = "key_im_sys_message_name";
    private static final String IM_SYS_MESSAGE_NAME_DFT = "System Message";

    /**
     * Opens the preference file on every call instead of caching the value, so a change made
     * through the setters or elsewhere in the same file is seen at once. Without a context it
     * returns true, matching DFT_REQUEST_NOTIFY_CFG.
     */
    public static boolean getRequestNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_NOTIFY_CFG, DFT_REQUEST_NOTIFY_CFG);
    }

    public static boolean getRequestPopupNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_POPUP_NOTIFY_CFG,
                        DFT_REQUEST_POPUP_NOTIFY_CFG);
    }

    public static boolean getRequestDisplayNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_DISPLAY_NOTIFY_CFG,
                        DFT_REQUEST_DISPLAY_NOTIFY_CFG);
    }

    public static boolean getSendRequestDisplayNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(SEND_REQUEST_DISPLAY_NOTIFY_CFG,
                        DFT_SEND_REQUEST_DISPLAY_NOTIFY_CFG);
    }

    public static boolean getRequestSoundNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_SOUND_NOTIFY_CFG,
                        DFT_REQUEST_SOUND_NOTIFY_CFG);
    }

    public static boolean getRequestVibrateNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_VIBRATE_NOTIFY_CFG,
                        DFT_REQUEST_VIBRATE_NOTIFY_CFG);
    }

    public static boolean getRequestGroupChatNotify() {
        return ctx == null ? true : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(REQUEST_NOTIFY_GROUP_CHAT_CFG,
                        DFT_REQUEST_NOTIFY_GROUP_CHAT);
    }

    /**
     * Unlike the notification getters, the fallback here is false, because picture auto-accept
     * defaults to off.
     */
    public static boolean getAutoAcceptPicture() {
        return ctx == null ? false : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getBoolean(FT_AUTO_ACCEPT_PICTURE,
                        DFT_FT_AUTO_ACCEPT_PICTURE);
    }

    /**
     * Returns 0 both when no context is set and when the key is absent, so callers cannot tell
     * those two cases apart.
     */
    public static int getPictureScale() {
        return ctx == null ? 0 : ctx
                .getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)
                .getInt(PICTURE_SCALE, DFT_PICTURE_SCALE);
    }

    /**
     * Returns IM_SYS_MESSAGE_NAME_DFT both without a context and when the key is absent.
     */
    public static String getSystemIMName() {
        return ctx == null ? IM_SYS_MESSAGE_NAME_DFT :
            ctx.getSharedPreferences(XML_NAME,
                Context.MODE_PRIVATE).getString(IM_SYS_MESSAGE_NAME,
                    IM_SYS_MESSAGE_NAME_DFT);
    }

    /**
     * A call made before initialApi is dropped without error, and the value is not kept for later.
     * commit() blocks the calling thread until the file is written, and its boolean result is not
     * checked.
     */
    public static void setRequestNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setRequestPopupNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_POPUP_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setRequestDisplayNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_DISPLAY_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setSendRequestDisplayNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SEND_REQUEST_DISPLAY_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setRequestSoundNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_SOUND_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setRequestVibrateNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_VIBRATE_NOTIFY_CFG, flag)
                .commit();
    }

    public static void setRequestGroupChatNotify(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(REQUEST_NOTIFY_GROUP_CHAT_CFG, flag)
                .commit();
    }

    public static void setAutoAcceptPicture(boolean flag) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(FT_AUTO_ACCEPT_PICTURE, flag)
                .commit();
    }

    /**
     * Writes the int unchanged. For example, setPictureScale(3) followed by getPictureScale()
     * returns 3.
     */
    public static void setPictureScale(int scale) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PICTURE_SCALE, scale)
                .commit();
    }

    /**
     * Passing null to putString removes the key under SharedPreferences rules, so getSystemIMName
     * then falls back to the default name.
     */
    public static void setSystemIMName(String name) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE).edit()
            .putString(IM_SYS_MESSAGE_NAME, name)
            .commit();
    }

    /**
     * Must run before any setter for values to be saved; before that, getters report only their
     * defaults.
     */
    public static void initialApi(Context context) {
        SettingsApi.ctx = context;
    }
}
