/*
 * Keeps the messaging layer's process-wide state in static fields and wires it up at start-up.
 * init checks that login and the native IM layer are ready, then stores the context, resolves
 * provider authorities, opens the message store, registers the database observer and SMS receiver,
 * gets the MessagingManager and starts a background clean-up thread. An incoming SMS reaches
 * smsReceiver, is posted to messageHandler one second later and ends in handleIncomingSms, which
 * rebroadcasts the latest stored SMS from that sender. setConfig and getConfig route numeric keys
 * to the manager, to preferences or to native config. Most other members read context,
 * messagingInstance or localBroadcastManager without checks, so init must succeed first.
 */
package app.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.im_sms_ct.ImSmsCtApi;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.message.provider.JoynMessageProvider;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciUplog;

import messaging.GroupConversation;

import java.io.File;
import java.util.Date;

public class AppContext {
    /**
     * Set only by init and null before it. notifyDatabaseChange guards against null here, but most
     * other methods do not.
     */
    public static Context context = null;
    /**
     * Assigned in init. checkShareFileError2 and checkShareTimeError broadcast through it without
     * a null check, so they need init first.
     */
    public static LocalBroadcastManager localBroadcastManager;
    /**
     * Created or fetched in init. isMessagingReady, the sent-report setters, getMaxDuration and
     * the file checks call it unchecked, while setConfig and getConfig fetch
     * MessagingManager.getInstance() themselves and tolerate null.
     */
    public static MessagingManager messagingInstance = null;
    /**
     * Becomes true only at the end of a successful init, so later init calls return 0 at once.
     * Every failing path leaves it false, and a retry repeats the whole setup.
     */
    public static boolean initialized = false;
    /**
     * 静态是否禁用群功能
     */
    public static boolean groupFeatureDisabled = false;

    /**
     * 配置是否就绪
     */
    public static boolean configReady = false;
    /**
     * Registered on the local broadcast manager in init, and only when the database is not shared.
     * A status extra of 1, 2 or 3, together with a non-blank current user URI, opens that user's
     * message database. Any other status is ignored, including the -1 used when the extra is
     * missing.
     */
    public static BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogApi.e("IM_MessagingApi", "connectStatusChangeReceiver intent is null");
                return;
            }
            String currentUserName = getCurrentUserName();
            int code = intent.getIntExtra("new_status", -1);
            if ((code == 1
                    || code == 3
                    || code == 2)
                    && currentUserName != null && !currentUserName.trim().equals("")) {
                // Uses the context passed to the callback, not the stored static one.
                MessageProvider.openUserDatabase(context, currentUserName);
            }
        }
    };
    /**
     * 数据库变化通知
     */
    public static boolean databaseChangeNotify = true;
    /**
     * Its no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread needs a looper, and onChange runs there. Each change under the observed URIs
     * becomes one notifyDatabaseChange call.
     */
    public static ContentObserver databaseObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            notifyDatabaseChange();
        }
    };
    /**
     * Null until registerSmsReceiver first registers. Each later registration unregisters the old
     * receiver and replaces it.
     */
    public static BroadcastReceiver smsReceiver = null;
    /**
     * Also bound to the looper of the class-loading thread. It acts only on what == 1, the code
     * smsReceiver posts with the sender address as obj, and drops every other code.
     */
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LogApi.e("IM_MessagingApi", "mHandler msg is null");
                return;
            }
            if (msg.what == 1) {
                AppContext.handleMessage2(msg);
            }
        }
    };

    /**
     * 初始化
     *
     * @param contextP context
     * @return int
     */
    public static int init(Context contextP) {
        // Once init has succeeded, repeat calls skip everything and still return 0.
        if (!initialized) {
            // These two precondition checks fail before any state is touched, so a -1 here leaves
            // the class as it was.
            if (!LoginApi.isInit()) {
                LogApi.e("IM_MessagingApi", "init LoginApi is not init!");
                return -1;
            }
            if (SciIm.imInital() != 0) {
                LogApi.e("IM_MessagingApi", "SciIm.imInital failed!");
                return -1;
            }
            // Must be stored before registerProviders, which reads the static context rather than
            // taking a parameter.
            context = contextP;

            // Preferences are opened here because the thread started by initMessagesAsync and the
            // later setters read and write them through PreferenceHelper.
            PreferenceHelper.init(context, "MessageApi");

            registerProviders();

            // The SMS setting is loaded before registerSmsReceiver because that method returns
            // early when SmsTable.systemSms is false.
            SmsTable.loadSystemSmsSetting();

            // The store is opened before initMessagesAsync, whose thread updates messages in it.
            ImMessageStore.init(context);

            registerDatabaseObserver(context);

            // Registers nothing unless the SMS setting just loaded enables system SMS.
            AppContext.registerSmsReceiver(context);

            // May return null. That case is checked only after the observer, receiver and
            // background thread are set up; init then returns -1 without setting initialized.
            messagingInstance = MessagingManager.getOrCreate(context);
            localBroadcastManager = LocalBroadcastManager.getInstance(context);

            ImSmsCtApi.init(context);

            initMessagesAsync();

            if (null == messagingInstance) {
                LogApi.e("IM_MessagingApi", "init get messagingInstance failed!");
                return -1;
            }
            // With a shared database, opening the per-user database on status change is not wired
            // up.
            if (!SysApi.isDbShare()) {
                localBroadcastManager.registerReceiver(connectStatusReceiver, new IntentFilter(
                        "com.hihonor.rcs.login.STATUS_CHANGED"));
            }
            initialized = true;
            ChatManager.initContactUriMap(context);
        }
        return 0;
    }

    /**
     * Runs once per successful pass of init, on a new thread. The rcs_uninstalled preference
     * defaults to true, so on a start with no stored value the else branch writes false and media
     * message types are reset. When the flag reads false, messages left in the sending state are
     * marked failed instead. A failure in either store update is only logged.
     */
    public static void initMessagesAsync() {
        //新线程，查询所有的发送中消息，将其状态表示为发送失败
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isRcsUninstall = PreferenceHelper.getBoolean("rcs_uninstalled", true);
                if (!isRcsUninstall) {
                    ImMessageStore.isMessageStoreReady();
                    try {
                        ImMessageStore.markAllSendingMessageStatusAsFailed();
                    } catch (Exception e) {
                        LogApi.d("IM_MessagingApi", "initMessage markAllSendingMessageStatusAsFailed error:",
                                e);
                    }
                } else {
                    PreferenceHelper.putBoolean("rcs_uninstalled", false);
                }
                // 只有在非正常时机，强制进行一次mediaType的设置操作
                if (isRcsUninstall) {
                    try {
                        ImMessageStore.markAllMediaMessageTypeAsIm();
                    } catch (Exception e) {
                        LogApi.d("IM_MessagingApi", "initMessage markAllMediaMessageTypeAsIm error:",
                                e);
                    }
                }
            }
        }).start();
    }

    public static boolean isGroupFeatureDisabled() {
        return groupFeatureDisabled;
    }

    /**
     * Returns false only when native config key 24 reads exactly "0"; null or any other value
     * counts as enabled. The minor key passed is Integer.MAX_VALUE.
     */
    public static boolean isDefaultSmsEnabled() {
        if ("0".equals(AppContext.getConfig(24,
                Integer.MAX_VALUE))) {
            return false;
        }
        return true;
    }

    /**
     * 配置项是否就绪
     *
     * @return boolean
     */
    public static boolean isConfigReady() {
        return configReady;
    }

    /**
     * IM是否正常
     *
     * @return boolean
     */
    public static boolean isMessagingReady() {
        return messagingInstance.isOfflineSendSupported();
    }

    /**
     * AppContext注册消息表监听
     *
     * @param context
     */
    public static void registerDatabaseObserver(Context context) {
        // Does nothing without a context, for example when setConfig key 200 arrives before init.
        if (context == null) {
            return;
        }
        // Unregistering first lets init and setConfig key 200 both call this without registering
        // the observer twice.
        context.getContentResolver().unregisterContentObserver(databaseObserver);
        // notifyForDescendants is true, so changes to any URI under these bases also fire the
        // observer.
        context.getContentResolver().registerContentObserver(ChatSession.defaultUri, true,
                databaseObserver);
        context.getContentResolver().registerContentObserver(GroupConversation.contentUri, true,
                databaseObserver);
    }

    /**
     * 处理短信开关关闭
     */
    public static void disableSmsFeature() {
        FileTransferManager.setAddAfterCompleted(false);
    }

    /**
     * 处理收到短信事件
     *
     * @param msg
     */
    public static void handleIncomingSms(Message msg) {
        // msg.obj is logged before the null check, so a null number still shows in the log.
        LogApi.d("IM_MessagingApi", "receiveSms number:" + msg.obj);
        if (msg.obj == null) {
            return;
        }
        // obj must be a String; smsReceiver posts the originating address here.
        String number = (String) msg.obj;
        // Loads the newest stored SMS for that number instead of decoding the PDU. If none is
        // found, nothing is broadcast.
        Message2 message = TextMessage.getLatestSms(number);
        if (message == null) {
            return;
        }
        // Sent through LocalBroadcastManager, so only receivers in this process see it. The
        // message travels in the "message" extra.
        Intent intent = new Intent("com.hihonor.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", message);
        LogApi.d("IM_MessagingApi", "broadcastIncomingMessage msgId:" + message.getKeyId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void updateTelNumber(String number) {
        if (LoginApi.getIsSuptTelNumberWithCountryCode()) {
            number = CountryCodeUtil.addCountryCodeToNumber(number);
        }
        messagingInstance.removeGroupSession(number);
    }

    public static int setSendRequestDisplayNotify(boolean displayNotify) {
        PreferenceHelper.putBoolean("key_send_request_display_notify", displayNotify);
        return 0;
    }

    /**
     * A null value returns 1 before anything is logged. Most keys treat exactly "1" as true and
     * anything else, such as "true", as false. Keys backed by MessagingManager do nothing when no
     * instance exists yet but still return 0. Key 20 and any unlisted key return the native
     * result. For example, setConfig(201, 0, "1") turns file auto-accept on and returns 0.
     */
    public static int setConfig(int majorType, int minorType, String value) {
        if (value == null) {
            return 1;
        }
        SciLog.logApi("IM_MessagingApi", "setConfig majorType:" + majorType + " minorType:" + minorType
                + " value:" + value);
        switch (majorType) {
            case 20:
                return SciCfg.setUserAgentNative(value);
            case 201: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFileAutoAccept("1".equals(value));
                }
                break;
            }
            case 202: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFileCompression("1".equals(value));
                }
                break;
            }
            case 203: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFileTransferPaused("1".equals(value));
                }
                break;
            }
            case 204: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setAutoDownloadMedia("1".equals(value));
                }
                break;
            }
            case 205: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFeatureEnabled("1".equals(value));
                }
                break;
            }
            case 200: {
                // Only "1" or "0" is stored; any other value changes nothing yet still returns 0.
                // After storing, the SMS setting is reloaded and the observer is re-registered
                // through the stored context.
                if (!TextUtils.isEmpty(value) && (value.equals("1") || value.equals("0"))) {
                    PreferenceHelper.putBoolean("TYPE_USE_SYS_SMS",
                            value.equals("1"));
                    SmsTable.loadSystemSmsSetting();
                    AppContext.registerDatabaseObserver(AppContext.getContext());
                }
                break;
            }
            case 213: {
                FileTransferManager.setFileSharingActive("1".equals(value));
                break;
            }
            case 208: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setAutoAcceptGroupChat("1".equals(value));
                    // Besides setting the manager flag, this key is also pushed to native config
                    // under major key 33 with the caller's minor key. This happens only when a
                    // manager exists.
                    SciIm.setCfgValueNative(33, minorType, value);
                }
                break;
            }
            case 207: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setGroupNotifyEnabled("1".equals(value));
                }
                break;
            }
            case 209: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFileWarnEnabled("1".equals(value));
                }
                break;
            }
            case 210: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setFileSecured("1".equals(value));
                }
                break;
            }
            case 212: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setGroupRetentionEnabled("1".equals(value));
                }
                break;
            }
            case 211: {
                // A static setter, so it applies even before a manager instance exists.
                MessagingManager.setEnabled("1".equals(value));
                break;
            }
            case 214: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setImSendingEnabled("1".equals(value));
                }
                break;
            }
            case 215: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setAutoDownloadVideo("1".equals(value));
                }
                break;
            }
            case 29: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    messagingManager.setGroupSyncEnabled("1".equals(value));
                    // Also forwarded to native config under its own key, and again only when a
                    // manager exists.
                    SciIm.setCfgValueNative(majorType, minorType, value);
                }
                break;
            }
            default:
                // Unlisted keys go straight to native config, and its status code is returned.
                return SciIm.setCfgValueNative(majorType, minorType, value);
        }
        return 0;
    }

    /**
     * Keeps the static flag and the native config in step; isGroupFeatureDisabled reads the static
     * copy.
     */
    public static void setGroupFeatureDisabled(boolean disabled) {
        groupFeatureDisabled = disabled;
        SciCfg.setGroupFeatureDisabledNative(groupFeatureDisabled);
    }

    /**
     * Whether a group the server no longer knows is joined again (RcsService, carrier config
     * GROUP_REJOIN_FEATURE_ENABLE).
     */
    public static boolean groupRejoinEnabled = false;

    /**
     * Whether group requests carry the China Mobile group-manage tag (RcsService, China profile).
     */
    public static boolean groupManageTag = false;

    public static void setGroupRejoinEnabled(boolean enabled) {
        groupRejoinEnabled = enabled;
    }

    public static void setGroupManageTag(boolean enabled) {
        groupManageTag = enabled;
    }

    public static void setDatabaseChangeNotify(boolean notify) {
        databaseChangeNotify = notify;
    }

    /**
     * Returns 1 when no manager exists yet. Otherwise it passes the level on with true and returns
     * 0.
     */
    public static int setFeatureLevel(int featureLevel) {
        MessagingManager messagingManager = MessagingManager.getInstance();
        if (messagingManager != null) {
            messagingManager.setImServiceParam(featureLevel, true);
            return 0;
        }
        return 1;
    }

    /**
     * 向ContentProvider注册Authority
     */
    public static void registerProviders() {
        // Reads the providers this package declares and matches their class names, ignoring case.
        // Each match hands its authority to MessageProvider or JoynMessageProvider. Needs the
        // static context to be set. A missing package is only logged and leaves the authorities
        // unset.
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getApplicationContext()
                            .getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            // providers is null when the package declares none, and then no authority is set.
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (MessageProvider.class.getName().equalsIgnoreCase(provider.name)) {
                        MessageProvider.setAuthority(provider.authority);
                    } else if (JoynMessageProvider.class.getName().equalsIgnoreCase(provider.name)) {
                        JoynMessageProvider.setAuthority(provider.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogApi.e("IM_MessagingApi",
                    "getPackageInfo name not found exception:" + e.getMessage());
        }
    }

    /**
     * 配置项是否就绪
     *
     * @param configReady
     */
    public static void setConfigReady(boolean configReady) {
        AppContext.configReady = configReady;
    }

    /**
     * 设置消息是否需要送达报告
     *
     * @param enabled
     * @return
     */
    public static int setSentDeliveryEnabled(boolean enabled) {
        // Needs init to have set messagingInstance.
        messagingInstance.setSentDeliveryEnabled(enabled);
        return 0;
    }

    /**
     * 设置消息是否需要已读回执
     *
     * @param enabled
     * @return
     */
    public static int setSentDisplayEnabled(boolean enabled) {
        messagingInstance.setSentDisplayEnabled(enabled);
        return 0;
    }

    /**
     * 注册短信接收器
     *
     * @param context
     */
    public static void registerSmsReceiver(Context context) {
        // With system SMS off, this returns before touching any existing receiver.
        if (!SmsTable.systemSms) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver first among ordered receivers of the same
        // action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // The old receiver is unregistered before it is replaced. An IllegalArgumentException
        // means it was no longer registered, and it is only logged.
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                LogApi.d("IM_MessagingApi", "registerSmsReceiver previous receiver not registered");
            }
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If system SMS has been switched off since registration, the receiver removes
                // itself on the next SMS and does nothing else.
                if (!SmsTable.systemSms) {
                    AppContext.getContext().unregisterReceiver(AppContext.getSmsReceiver());
                    return;
                }
                if (intent == null) {
                    LogApi.e("IM_MessagingApi", "smsBroadcastReceiver intent is null");
                    return;
                }
                BaseBundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // The "pdus" extra holds raw PDUs as byte arrays. Only the first one is decoded,
                // because only the sender address is used.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus == null) {
                    return;
                }
                LogApi.d("IM_MessagingApi", "smsBroadcastReceiver onReceive");
                if (pdus.length > 0) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
                    if (smsMessage != null) {
                        LogApi.d("IM_MessagingApi", "smsBroadcastReceiver onReceive have sms and number:"
                                + smsMessage.getOriginatingAddress());
                        // The address is posted with what 1 after 1000 ms. messageHandler then
                        // calls handleIncomingSms on its looper.
                        AppContext.getMessageHandler().sendMessageDelayed(
                                AppContext.getMessageHandler().obtainMessage(1,
                                        smsMessage.getOriginatingAddress()), 1000);
                    }
                }
            }
        };
        // Only broadcasters that hold BROADCAST_SMS can reach the receiver. RECEIVER_EXPORTED lets
        // broadcasts from outside this app, such as the system's, arrive.
        context.registerReceiver(smsReceiver, intentFilter, android.Manifest.permission.BROADCAST_SMS,
                null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Returns the URI user part from getCurrentUserUri, not the raw login name, and null when
     * there is no user.
     */
    public static String getCurrentUserName() {
        return getCurrentUserUri();
    }

    public static BroadcastReceiver getSmsReceiver() {
        return smsReceiver;
    }

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * 处理收到短信事件
     *
     * @param msg
     */
    public static void handleMessage2(Message msg) {
        handleIncomingSms(msg);
    }

    /**
     * analyzeMessage
     *
     * @param messageId
     * @param chatType
     */
    public static void analyzeMessageById(long messageId, int chatType) {
        // Looks up a message by id and chat type and reports it as not cancelled. A missing
        // message is only logged.
        Message2 msg =
                ImMessageStore.getInstance().getMessageByMessageId2(messageId, chatType);
        analyzeMessage(msg, false);
    }

    public static void analyzeMessageById(long keyId, boolean cancle) {
        // Looks up a file message by its file record id and passes the cancel flag through.
        Message2 message = ImMessageStore.getInstance().getFileMessageByRecordId(keyId);
        analyzeMessage(message, cancle);
    }

    public static void analyzeMessage(Message2 msg) {
        analyzeMessage(msg, false);
    }

    /**
     * Reports a send outcome to statistics, and received messages are skipped. Chat type 2 selects
     * the group counter names; any other type selects the single ones. The priority picks a type
     * label: text messages that carry a latitude field get their own label, and unlisted
     * priorities leave it null. Each outcome is logged twice, to the normal name with false and to
     * the auto-test name with true.
     */
    public static void analyzeMessage(Message2 msg, boolean cancle) {
        if (msg == null) {
            LogApi.d("IM_MessagingApi", "ananlysis msg is null");
            return;
        }
        LogApi.d("IM_MessagingApi", "ananlysis isSend:" + msg.isSender()
                + ",type:" + msg.getPriority()
                + ", status:" + msg.getDeliveryStatus()
                + ", isGroup:" + (msg.getChatType2() == 2));
        if (!msg.isSender()) {
            return;
        }
        String sendResultName = "SA_Single_SendSuccessRate";
        String sendResultAutoTestName = "SA_Single_SendSuccessRate_AutoTest";
        if (msg.getChatType2() == 2) {
            sendResultName = "SA_Group_SendSuccessRate";
            sendResultAutoTestName = "SA_Group_SendSuccessRate_AutoTest";
        }
        String sendMsgTypeName = null;
        String sendResult = null;
        switch (msg.getPriority()) {
            case 1:
                if (msg instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) msg;
                    if (TextUtils.isEmpty(textMessage.getJsonField("latitude"))) {
                        sendMsgTypeName = "Ca_ITe";
                    } else {
                        sendMsgTypeName = "Ca_IMGeoLocation";
                    }
                } else {
                    LogApi.d("IM_MessagingApi", "msg is not instanceof TextMessage");
                }
                break;
            case 3:
                sendMsgTypeName = "Ca_ILo";
                break;
            case 4:
                sendMsgTypeName = "Ca_IFi";
                break;
            case 5:
                sendMsgTypeName = "Ca_IPi";
                break;
            case 6:
                sendMsgTypeName = "Ca_IPT";
                break;
            case 7:
                sendMsgTypeName = "Ca_IVi";
                break;
            case 8:
                sendMsgTypeName = "Ca_IVC";
                break;
            case 17:
                sendMsgTypeName = "Ca_IMIPMessage";
                break;
            default:
                break;
        }
        // Cancellation wins over delivery status. Status 64 leads to a network check, and every
        // other status counts as success.
        if (cancle) {
            sendResult = "Send_Cancel";
        } else if (msg.getDeliveryStatus() == 64) {
            ConnectivityManager connectManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectManager != null) {
                NetworkInfo currNetwork = connectManager.getActiveNetworkInfo();
                // Send_NoNet is chosen only when an active network exists but is unavailable. With
                // no active network (null) or no ConnectivityManager, the result is Send_Failed.
                if (null != currNetwork && !currNetwork.isAvailable()) {
                    sendResult = "Send_NoNet";
                } else {
                    sendResult = "Send_Failed";
                }
            } else {
                sendResult = "Send_Failed";
            }
        } else {
            sendResult = "Send_Success";
        }

        SciUplog.logStatic(sendMsgTypeName, sendResult, sendResultName, false);
        SciUplog.logStatic(sendMsgTypeName, sendResult, sendResultAutoTestName, true);
    }

    /**
     * 通知数据库变化
     */
    public static void notifyDatabaseChange() {
        // Skipped when notifications are off or before init. The broadcast carries no extras.
        if (databaseChangeNotify && context != null) {
            Intent intent = new Intent("com.hihonor.rcs.message.EVENT_DATABASE_CHANGE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * <p>检查共享文件错误
     * </p>
     *
     * @param filePath         共享文件地址
     * @param ignore3GFileSize 是否忽略3G文件大小检查
     * @return 是否有错误
     */
    public static boolean checkShareFile(String filePath, boolean ignore3GFileSize) {
        // Same as checkFileError: a non-image check, where true means an error was found and
        // broadcast.
        return checkFileError(filePath, ignore3GFileSize);
    }

    /**
     * Returns false for an empty path (no preview). Otherwise true when the file is missing,
     * unreadable, empty or at least 10240 bytes. Only a readable file of 1 to 10239 bytes returns
     * false. For example, 5000 bytes returns false and 10240 returns true.
     */
    public static boolean checkPreviewFileSize2(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isFile() && file.canRead()) {
            long fileSize = file.length();
            LogApi.d("IM_MessagingApi", "checkPreviewFileSize() file:" + filePath + ",filesize:"
                    + fileSize);
            if (fileSize == 0 || fileSize >= 10240L) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The non-image variant: the limit comes from getMaxFileSize and is compared in units of 1024
     * bytes.
     */
    public static boolean checkFileError(String filePath, boolean ignore3GFileSize) {
        return checkShareFileError2(filePath, false, ignore3GFileSize);
    }

    /**
     * Returns true and broadcasts an error event when the file cannot be shared, and false when it
     * can. A missing, unreadable or empty file keeps size 0 and fails with error type 6. A limit
     * of 0 or less turns off the size test.
     */
    public static boolean checkShareFileError2(String filePath, boolean isImage,
            boolean ignore3GFileSize) {
        long fileSize = 0;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isFile() && file.canRead()) {
                fileSize = file.length();
            }
        }
        // Read before the sizes, but used only by the first check below.
        int networkType = SysApi.NetUtils.getNetworkType(context);
        long dmFileSize;
        if (isImage) {
            dmFileSize = messagingInstance.getMaxImageSize();
        } else {
            dmFileSize = messagingInstance.getMaxFileSize();
        }

        boolean isOverMaxSize = false;
        if (isImage) {
            isOverMaxSize = dmFileSize > 0 && fileSize > dmFileSize;
        } else {
            // Images are compared in bytes, other files in whole units of 1024 after integer
            // division. With a limit of 1024, a 2,000,000-byte file gives 1953 and is over the
            // limit, while 1,049,599 bytes gives 1024 and is not.
            isOverMaxSize = dmFileSize > 0 && (fileSize / 1024) > dmFileSize;
        }
        LogApi.d("IM_MessagingApi", "checkShareFileError() file:" + filePath + ",dmSize:"
                + dmFileSize + ",filesize:" + fileSize + ",isImage:" + isImage
                + ",isOverMaxSize:" + isOverMaxSize);
        Intent intent = new Intent("EVENT_MESSAGE_ERROR_NOTIFY");
        // Unless ignore3GFileSize is set, network type 3 without 2G sharing support fails with
        // error type 1 before any size test, even for a valid file.
        if (!ignore3GFileSize && 3 == networkType
                && !messagingInstance.isShareAt2GSupported()) {
            intent.putExtra("PARAM_MESSAGE_ERROR_TYPE", 1);
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }
        // Success needs a non-empty file within the limit.
        if (fileSize > 0 && !isOverMaxSize) {
            return false;
        }
        intent.putExtra("PARAM_MESSAGE_ERROR_TYPE", 6);
        localBroadcastManager.sendBroadcast(intent);
        return true;
    }

    public static boolean checkImageFileError(String filePath, boolean ignore3GFileSize) {
        return checkShareFileError2(filePath, true, ignore3GFileSize);
    }

    /**
     * The limit is narrowed to int, and 0 turns the check off. A duration strictly above the limit
     * broadcasts error type 6 and returns true. With a limit of 60, a duration of 61 fails and 60
     * passes.
     */
    public static boolean checkShareTimeError(int duration) {
        int dmDuration = (int) getMaxDuration();
        LogApi.d("IM_MessagingApi", "checkShareTimeError dmDuration:" + dmDuration
                + ", duration:" + duration);
        Intent intent = new Intent("EVENT_MESSAGE_ERROR_NOTIFY");
        if ((dmDuration != 0) && (duration > dmDuration)) {
            intent.putExtra("PARAM_MESSAGE_ERROR_TYPE", 6);
            localBroadcastManager.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * 通过消息ID删除对应的消息
     *
     * @param messageId
     */
    public static int deleteMessageByMsgId2(long messageId, int chatType) {
        LogApi.d("IM_MessagingApi", "deleteMessageByMsgId() messageId:" + messageId
                + " chatType:" + chatType);
        return ImMessageStore.deleteMessage2(messageId, chatType);
    }

    /**
     * Defaults to true when setSendRequestDisplayNotify has never been called.
     */
    public static boolean isSendRequestDisplayNotify() {
        return PreferenceHelper.getBoolean("key_send_request_display_notify", true);
    }

    /**
     * Reads back a subset of the setConfig keys. Values come back as "true" or "false", not the
     * "1" or "0" that setConfig accepts, so after setConfig(201, 0, "1") this returns "true". Key
     * 200 reads SmsTable. Manager-backed keys return null when no manager exists. Unlisted keys go
     * to native config.
     */
    public static String getConfig(int majorType, int minorType) {
        switch (majorType) {
            case 200:
                return String.valueOf(SmsTable.isSystemSms());
            case 201: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isFileAutoAccept());
                }
                break;
            }
            case 202: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isFileCompression());
                }
                break;
            }
            case 203: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isFileTransferPaused());
                }
                break;
            }
            case 204: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isMediaAutoDownload());
                }
                break;
            }
            case 205: {
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isFeatureEnabled());
                }
                break;
            }
            case 210:
                MessagingManager messagingManager = MessagingManager.getInstance();
                if (messagingManager != null) {
                    return String.valueOf(messagingManager.isFileSecured());
                }
                break;
            default:
                return SciIm.getCfgValueNative(majorType, minorType);
        }
        return null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Uses the static context, so it needs init.
     */
    public static ChatSession getConversation(String contact) {
        ChatSession conv = ConversationTable.getConversation2(context, contact);
        return conv;
    }

    //获取当前用户的URI
    public static String getCurrentUserUri() {
        // Returns null when there is no user info or the user name is blank. Otherwise the name is
        // adjusted as a phone number and reduced to its URI user part natively.
        SciLoginUserInfo scUserInfo = SciCfg.getCurUserInfo();
        if (scUserInfo != null) {
            String userName = scUserInfo.userName;
            if (userName != null && !userName.trim().equals("")) {
                return SciCfg.getUriUserPartNative(SysApi.PhoneUtils.adjustNumberX(scUserInfo.userName));
            }
        }
        LogApi.d("IM_MessagingApi", "getCurUserName scUserInfo is null");
        return null;
    }

    /**
     * UTC时间转Date
     *
     * @param utcTime UTC时间
     * @return 本地时间Date
     */
    public static Date parseUtcDate(String utcTime) {
        // Empty or null input gives null. The native calls turn the string into seconds and shift
        // it to local time. Multiplying by 1000 gives the milliseconds Date expects, so 1,700
        // seconds become 1,700,000 ms.
        if (TextUtils.isEmpty(utcTime)) {
            return null;
        }
        long timeLong = SciIm.convertGMTToUTCNative(utcTime);
        timeLong = SciIm.UTCToLocalTimeSecNative(timeLong);
        return new Date(timeLong * 1000);
    }

    /**
     * Requires init; the long value is returned unchanged.
     */
    public static long getMaxDuration() {
        return messagingInstance.getMaxRramDuration();
    }

    /**
     * 获取消息通过消息ID
     *
     * @param messageId
     * @return
     */
    public static Message2 getMessageByMsgId2(long messageId, int chatType, int messageType) {
        LogApi.d("IM_MessagingApi",
                "getMessageByMsgId() messageId:" + messageId + " chatType:" + chatType
                        + " msgType:" + messageType);
        // Zero and negative ids return null without a lookup.
        if (messageId <= 0) {
            return null;
        }
        // Types 0 to 3 go through getMessageByMessageId2, types 4 to 8 and 25 through
        // getFileMessageByMessageId2, and any other type gives null.
        switch (messageType) {
            case 0:
            case 1:
            case 2:
            case 3:
                return ImMessageStore.getInstance().getMessageByMessageId2(messageId,
                        chatType);
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 25:
                return ImMessageStore.getInstance().getFileMessageByMessageId2(messageId, chatType);
            default:
                return null;
        }
    }

    public static void setSmsCenter(String smsCentNum, String testResult) {
        messagingInstance.acceptGroupInvite(smsCentNum, testResult);
    }

    public static void setSmsCenterNumber(String smsCentNum, String smsCenterAddressSource) {
        messagingInstance.rejectGroupInvite(smsCentNum, smsCenterAddressSource);
    }
}
