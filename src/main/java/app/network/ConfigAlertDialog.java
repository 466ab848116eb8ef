/*
 * Builds and tracks the overlay alert dialogs of the login flow: the number-entry login dialog, a
 * login error prompt, PIN entry, account change, network notices, and short timed or confirm
 * messages. Each show method checks overlay permission first and opens the permission settings
 * instead of showing when it is missing. The login, error, network and account dialogs are held in
 * static fields, each guarded by its own lock object, so dismiss and is-showing checks can come
 * from any caller. While the login or network dialog is up, one shared broadcast receiver watches
 * for the home key, recent apps or an incoming call, logs out through RcsAutoConfig and closes
 * those dialogs. Button handlers pass the user's answers on to LoginApi, RcsAutoConfig,
 * ConfigHandler and ConfigCache.
 */
package app.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.lang.reflect.Field;
import java.util.Optional;

import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.IntentFilterMatchLogger;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import callback.CallbackDispatcher;
import callback.ConfigHandler;

public class ConfigAlertDialog {

    private static final String TAG = "ConfigAlertDialog";

    public static final Object LOCK = new Object();

    /**
     * Current login dialog. It is read and replaced under loginLock, and LoginDismissListener sets
     * it to null once the dialog closes.
     */
    public static AlertDialog loginDialog;
    /**
     * Error dialog that is shown or pending. It is written under errorLock and cleared by its own
     * click and dismiss handlers.
     */
    public static AlertDialog loginErrorDialog;
    /**
     * Network dialog, guarded by networkLock. showNetworkDialog will not build a second one while
     * this one is showing, and onNetworkDialogDismiss clears it.
     */
    public static Dialog networkDialog;
    /**
     * Stored by showLoginDialog on every call, before any check. It is read later by
     * hideInputMethod, showDisconnectedNotification, the listeners through getContext, and the
     * network dialog's receiver handling.
     */
    public static Context context;
    /**
     * Number field of the most recent login dialog. LoginClickListener reads its text and
     * hideInputMethod uses its window token.
     */
    public static HwEditText msisdnInput;
    /**
     * Single receiver shared by the login and network dialogs, guarded by receiverLock. Null means
     * not registered. Either dialog's dismiss unregisters it, which affects both dialogs.
     */
    public static CloseSystemDialogReceiver closeDialogReceiver;
    public static boolean loginVisible;

    /**
     * Number of login error dialogs currently shown. showLoginErrorDialog returns early while it
     * is above zero.
     */
    public static int errorDialogCount = 0;
    /**
     * Last number the user submitted, normalized and without the country code. showLoginDialog
     * writes it back into a new dialog's field. Guarded by msisdnLock.
     */
    public static String pendingMsisdn = "";
    public static final Object msisdnLock = new Object();
    public static final Object networkLock = new Object();
    public static final Object loginLock = new Object();
    public static final Object errorLock = new Object();
    public static final Object receiverLock = new Object();
    public static final Object accountLock = new Object();

    /**
     * Newest account change dialog that passed the overlay check. It is guarded by accountLock and
     * is not cleared on dismiss, so dismissAccountChangeDialog relies on isShowing to skip an old
     * one.
     */
    public static AlertDialog accountChangeDialog;
    
    public static ConfigAlertDialog instance = new ConfigAlertDialog();

    /**
     * The dismiss is posted whether or not the dialog was shown. Without overlay permission, the
     * only visible effect is the permission settings screen.
     */
    public static void showTimedDialog(Context context,final String title,final String message,Handler handler){
        if (context == null || handler == null) {
            return;
        }
        // getIdentifier resolves the theme by name at runtime. If the name is not found it returns
        // 0, and the builder then uses the context's default alert dialog theme. Every dialog in
        // this class uses the same lookup.
        int style = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",null,null);
        final AlertDialog dialog = new AlertDialog.Builder(context,style
                ).setTitle(title).setMessage(message).create();
        Optional.ofNullable(dialog.getWindow()).ifPresent(window -> setTimedDialogWindow(window));
        // An outside touch can close the dialog before the timer fires.
        dialog.setCanceledOnTouchOutside(true);
        if(!Settings.canDrawOverlays(context)){
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
        } else {
            dialog.show();
        }
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 3000L);//延时3s后关闭对话框
    }

    /**
     * Shows a notice that is closed through its button, which starts the retry wait in
     * onRetryDialogConfirm. The null check on handler matters because that callback posts to it.
     */
    public static void showConfirmDialog(Context context, final String title, final String message, final String btnText, final Handler handler){
        if (context == null || handler == null) {
            return;
        }
        int style = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",null,null);
        final AlertDialog dialog = new AlertDialog.Builder(context,style
                ).setTitle(title).setMessage(message).setPositiveButton(btnText, (dialog1,id)-> onRetryDialogConfirm(handler, dialog1, id)).create();
        Optional.ofNullable(dialog.getWindow()).ifPresent(window -> setConfirmDialogWindow(window));
        // Outside touches are ignored. The back key is not disabled here.
        dialog.setCanceledOnTouchOutside(false);
        if(!Settings.canDrawOverlays(context)){
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
            return;
        }
        dialog.show();
    }
    public static void dismissDialog(DialogInterface dialog){
        if(dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Converts seconds to milliseconds in int arithmetic, so 5 becomes a 5000 ms delay. Zero, a
     * negative value, or a null handler or dialog posts nothing.
     */
    public static void dismissDialogAfter(int second, Handler handler, Dialog dialog){
        if (handler != null && dialog != null && second > 0) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    },second * 1000);//延时second后关闭对话框
        }
    }

    /**
     * Holding loginLock stops showLoginDialog from replacing loginDialog between the check and the
     * dismiss.
     */
    public static void dismissLoginDialog() {
        synchronized (loginLock) {
            if ((loginDialog != null) && loginDialog.isShowing()) {
                loginDialog.dismiss();
                RcsLog.logInfoIfEnabled(TAG, "dismissLoginDialog succeed");
            }
        }
    }
    public static void dismissLoginErrorDialog() {
        synchronized (errorLock) {
            if ((loginErrorDialog != null) && loginErrorDialog.isShowing()) {
                loginErrorDialog.dismiss();
                RcsLog.logInfoIfEnabled(TAG, "dismissLoginErrorDialog succeed");
            }
        }
    }

    /**
     * The keyboard is hidden before the dismiss, while msisdnInput still has a window token. When
     * isNotification is true, the disconnected notification is then posted. Nothing happens when
     * no login dialog is showing.
     */
    public static void dismissLoginDialogAndNotify(boolean isNotification) {
        synchronized (loginLock) {
            if ((loginDialog != null) && loginDialog.isShowing()) {
                hideInputMethod();
                loginDialog.dismiss();
               if(isNotification){
                    showDisconnectedNotification();
               }
            }
        }
    }

    public static void dismissNetworkDialog() {
        synchronized (networkLock) {
            if ((networkDialog != null) && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        }
    }

    public static void dismissAccountChangeDialog() {
        synchronized (accountLock) {
            if ((accountChangeDialog != null) && accountChangeDialog.isShowing()) {
                accountChangeDialog.dismiss();
            }
        }
    }

    /**
     * Depends on showLoginDialog having stored a context and a number field. A missing context, a
     * missing service, an inactive keyboard, or a missing field or window token ends the call
     * without hiding anything.
     */
    public static void hideInputMethod() {
        if(context == null){
            RcsLog.logInfoIfEnabled(TAG,"enter function [hideInputMethod] context is null");
            return;
        }
        Object inputMethodManagerObj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManagerObj == null) {
            RcsLog.logInfoIfEnabled(TAG, "hideInputMethod: inputMethodManager is null.");
            return;
        }
        if (inputMethodManagerObj instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) inputMethodManagerObj;
            boolean isInputSoftKeyPadActive = inputMethodManager.isActive();
            // 输入法软键盘是否激活
            RcsLog.logInfoIfEnabled(TAG,
                    "enter function [hideInputMethod] input soft keyboard isActive = " + isInputSoftKeyPadActive);
            // The hide is only requested while the input method reports itself active for this
            // process.
            if (isInputSoftKeyPadActive) {
                if(null != msisdnInput){
                    IBinder binder = msisdnInput.getWindowToken();
                    if(null != binder) {
                        boolean hideResult = inputMethodManager.hideSoftInputFromWindow(binder,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                        RcsLog.logInfoIfEnabled(TAG, "enter function [hideInputMethod] hide inputmethod result = " + hideResult);
                    }
                }
            }
        }
    }

    /**
     * Reads under loginLock. showLoginDialog calls this while it already holds the same lock,
     * which works because Java monitors are reentrant.
     */
    public static boolean isLoginDialogShowing() {
        synchronized (loginLock) {
            return ((loginDialog != null) && loginDialog.isShowing());
        }
    }

    /**
     * Returns true exactly when CommonUtils.isChinaProfile is false. showNetworkDialog uses it to
     * choose its title and message.
     */
    public static boolean isNonVdfOperator() {
        return !CommonUtils.isChinaProfile();
    }

    /**
     * Plain setter used by LoginDismissListener, which holds loginLock itself.
     */
    public static AlertDialog setLoginDialog(AlertDialog dialog){
        loginDialog = dialog;
        return dialog;
    }
    /**
     * Receives broadcasts through the application context registration made in
     * registerCloseSystemDialogReceiver. Each of the three triggers runs the same steps in order:
     * logout, then close the login dialog (hiding the keyboard and posting the disconnected
     * notification), the network dialog and the account change dialog. The error dialog and the
     * other notices stay open.
     */
    public static class CloseSystemDialogReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // A missing reason extra becomes the empty string, which matches neither branch,
                // so that broadcast is ignored.
                String reason = SafeInterfaceUtils.getIntentStringOr(intent, "reason", "");
                RcsLog.logInfoIfEnabled(TAG, "CloseSystemDialog - reason " + reason);
                if ("homekey".equals(reason)) {
                    RcsAutoConfig.autoLogout();
                    dismissLoginDialogAndNotify(true);
                    dismissNetworkDialog();
                    dismissAccountChangeDialog();
                    RcsLog.logInfoIfEnabled(TAG, "CloseSystemDialog,press home key dismiss rcs system dialog");
                } else if ("recentapps".equals(reason)) {
                    RcsAutoConfig.autoLogout();
                    dismissLoginDialogAndNotify(true);
                    dismissNetworkDialog();
                    dismissAccountChangeDialog();
                    RcsLog.logInfoIfEnabled(TAG,
                            "CloseSystemDialog,press recentapps key dismiss rcs system dialog");
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // Only the ringing state triggers the close. Other states, and a missing extra
                // read as empty, do nothing.
                String state = SafeInterfaceUtils.getIntentStringOr(intent, "state", "");
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    RcsAutoConfig.autoLogout();
                    dismissLoginDialogAndNotify(true);
                    dismissNetworkDialog();
                    dismissAccountChangeDialog();
                    RcsLog.logInfoIfEnabled(TAG, "CloseSystemDialog,ringing dismiss rcs system dialog");
                }
            }
        }
    }

    /**
     * Installed as the login dialog's show listener, so the close receiver is registered only once
     * the dialog is actually on screen.
     */
    public static class SoftKeyboardShowListener implements DialogInterface.OnShowListener{

        @Override
        public void onShow(DialogInterface dialog) {
            // Registers only if no receiver exists yet, so a receiver already registered by the
            // network dialog is reused.
            ensureCloseReceiver(getContext());

            // When CommonUtils.isLandscape reports true, the keyboard is requested for the number
            // field straight away. Otherwise the user opens it by tapping the field.
            if( CommonUtils.isLandscape(getContext())){
                InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
                if (null != imm) {
                    imm.showSoftInput(getMsisdnInput(), 1);
                    RcsLog.logInfoIfEnabled(TAG,
                            "vertical screen display, pop-up soft keyboard input box");
                }
            }
        }
    }

    /**
     * Set directly on the positive button after the dialog shows, replacing the builder's handler.
     * Because of this, the dialog stays open on invalid input instead of closing on every tap.
     */
    public static class LoginClickListener implements View.OnClickListener{

        public String countryCode;

        public LoginClickListener(String countryCode){
            this.countryCode = countryCode;
        }
        @Override
        public void onClick(View v) {
            String input = getMsisdnInput().getText().toString();
            // Empty input shows a toast, keeps the dialog open and sends nothing.
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(getContext(), R.string.input_number,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            int networkType = RcsAutoConfig.getNetworkType(getContext());
            // Any network type other than 0 or 1 from RcsAutoConfig.getNetworkType stops the login
            // with a toast.
            if ((networkType != 0) && (networkType != 1)) {
                Toast.makeText(getContext(), R.string.network_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // normalizeNumber drops spaces and separators, so "151 234-567" becomes "151234567".
            // The result is then passed to CommonMethodUtils.removeGermanZeroPrefix.
            input = CommonMethodUtils.removeGermanZeroPrefix(PhoneNumberUtils.normalizeNumber(input));
            // Stored under msisdnLock without the country code, so a dialog reopened later is
            // prefilled with what the user typed.
            synchronized (getMsisdnLock()) {
                setPendingMsisdn(input);
            }
            // The full number is the country code text shown in the dialog, followed directly by
            // the digits, with nothing in between.
            StringBuffer msisdn = new StringBuffer(countryCode);
            msisdn.append(input);
            RcsAutoConfig.setLoginStateText(msisdn.toString());
            LoginApi.StartACSRegisterRequestWithMsisdn(msisdn.toString());
            // The login timeout is restarted only after the register request has been sent.
            sendLoginTimeoutMessage();
            ConfigHandler.setMsisdnInvalidToast(true);
            RcsLog.logInfoIfEnabled(TAG, "showLoginAlertDlg-StartACSRegisterRequestWithMsisdn");
            // The keyboard must be hidden before dismissLoginDialog, because hideInputMethod needs
            // the field's window token, and a view detached from its window no longer has one.
            hideKeyboardForLogin();
            dismissLoginDialog();
        }
    }

    /**
     * Unregisters the shared close receiver and clears loginDialog under loginLock.
     * isLoginDialogShowing then returns false, and the next showLoginDialog builds a fresh dialog.
     */
    public static class LoginDismissListener implements DialogInterface.OnDismissListener{
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            unregisterCloseReceiver(getContext());
            synchronized (getLoginLock()) {
                setLoginDialog(null);
            }
        }
    }

    /**
     * Removes the notification with tag "rcs_disconnect_notify" and id 1. showLoginDialog calls
     * this right after trying to show, whether or not the show succeeded.
     */
    public static void cancelDisconnectNotification(Context context) {
        if (context == null) {
            return;
        }
        Object object = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (object instanceof NotificationManager) {
            NotificationManager notificationManager = (NotificationManager) object;
            notificationManager.cancel("rcs_disconnect_notify", 1);
            RcsLog.logInfoIfEnabled(TAG, "Login dialog displays, cancel the notification bar");
        }
    }
    public static void ensureCloseReceiver(Context context){
        registerCloseSystemDialogReceiver(context);
    }

    /**
     * Registration happens once: while closeDialogReceiver is non-null, later calls do nothing.
     * The application context is used, so unregistering must go through the application context as
     * well. A null context or null application context registers nothing.
     */
    public static void registerCloseSystemDialogReceiver(Context context) {
        synchronized (receiverLock) {
            if ((context != null) && (closeDialogReceiver == null)) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    return;
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                closeDialogReceiver = new CloseSystemDialogReceiver();
                applicationContext.registerReceiver(closeDialogReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
                RcsLog.logInfoIfEnabled(TAG, "registerCloseSystemDialogReceiver succeed");
            }
        }
    }
    /**
     * Any queued message 187 is removed first, so only one timeout is pending. Each new login
     * click restarts the full OTP_DELAY_TIME wait.
     */
    public static void sendLoginTimeoutMessage() {
        // When CallbackDispatcher returns no configuration handler, no timeout is scheduled.
        Handler handler = CallbackDispatcher.getConfigurationHandlerImpl();
        if (handler != null) {
            if (handler.hasMessages(187)) {
                handler.removeMessages(187);
            }
            handler.sendEmptyMessageDelayed(187, ConfigHandler.OTP_DELAY_TIME);
        }
    }
    /**
     * Every window is an application overlay. That is why every show path first checks
     * Settings.canDrawOverlays.
     */
    public static void setTimedDialogWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setConfirmDialogWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setInputDialogWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setLoginWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setErrorWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setAccountChangeWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    public static void setNetChangeWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    public static void setNetworkWindow(Window window){
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    /**
     * Cancel answer to a confirm request: sends status 1 with an empty value. The PIN path in
     * onInputDialogConfirm sends status 0 with the entered digits.
     */
    public static class ConfirmCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LoginApi.StartSendConfirmResponse(1, "");
            dismissDialog(dialog);
        }

    }

    /**
     * Uses the static context stored by showLoginDialog. With notifications disabled, nothing is
     * posted and need_launch in ConfigCache is set to false.
     */
    public static void showDisconnectedNotification() {
        if (!CommonUtils.areNotificationsAllowed(context)) {
            RcsLog.logInfoIfEnabled(TAG, "showDisconncetedNotification, notification is disabled.");
            ConfigCache.put("need_launch", false);
            return;
        }
        CommonUtils.showDisconnectedNotification(context);
    }
    public static void setLoginVisible(boolean visibility){
        loginVisible = visibility;
    }

    /**
     * Handles a back-key cancel of the login dialog. The dialog closes and the disconnected
     * notification is posted.
     */
    public static void onLoginCancel(DialogInterface dialog){
        showDisconnectedNotification();
    }
    /**
     * Runs from the PIN dialog's OK button. AlertDialog normally dismisses itself after any button
     * click, so the reflection below decides whether that automatic dismiss takes effect.
     */
    public static void onInputDialogConfirm(HwEditText editText, Context context, DialogInterface dialog, int id){
        if (dialog == null) {
            return;
        } else if (null == editText) {
            return;
        }
        String confirmPIN = editText.getText().toString();
        // The field is looked up on the superclass of the dialog's runtime class, which for a
        // plain AlertDialog is Dialog.
        try {
            // Keep the dialog open while no PIN is entered
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // Dialog.dismiss returns early when its private mShowing flag is false. Setting the
            // flag to false for an empty PIN makes the automatic dismiss do nothing; setting it to
            // true lets the dismiss go ahead.
            field.set(dialog, !TextUtils.isEmpty(confirmPIN));

        } catch (IllegalAccessException e) {
            RcsLog.logError(TAG, "set alert dialog error.");
        } catch (NoSuchFieldException e) {
            RcsLog.logError(TAG, "get alert dialog field error.");
        } catch (Exception e) {
            RcsLog.logError(TAG, "onClick alertDialog error");
        }
        // The PIN check below runs even when the reflection step failed and only logged an error.
        if (TextUtils.isEmpty(confirmPIN)) {
            Toast.makeText(context, R.string.config_dialog_pin, Toast.LENGTH_SHORT).show();
        } else {
            // A non-empty PIN is sent with status 0, and the dialog is then dismissed explicitly.
            LoginApi.StartSendConfirmResponse(0, confirmPIN);
            dialog.dismiss();
        }
    }
    /**
     * Dismiss listener of the network dialog. It unregisters the shared close receiver through the
     * stored context, then clears networkDialog under networkLock so a later showNetworkDialog can
     * build a new one.
     */
    public static void onNetworkDialogDismiss(DialogInterface dialog){
        unregisterCloseSystemDialogReceiver(context);
        synchronized(networkLock) {
            networkDialog = null;
        }
    }
    /**
     * Positive button of the net change dialog. The dialog is dismissed first, then settings are
     * opened in a new task, which starting an activity from a non-activity context requires. A
     * missing settings activity is only logged.
     */
    public static void openSystemSettings(Context context, DialogInterface dialog, int id){
        dismissDialog(dialog);
        try {
            Intent settingIntent = new Intent("android.settings.SETTINGS");
            settingIntent.setPackage("com.android.settings");
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            IntentFilterMatchLogger.logIntentMatch(context, settingIntent);
            context.startActivity(settingIntent);
        } catch (ActivityNotFoundException e) {
            RcsLog.logError(TAG, "showRcsNetChangeDlg: activity not found.");
        }
    }
    public static void dismissDialogOnClick(DialogInterface dialog, int id){
        dismissDialog(dialog);
    }
    /**
     * Called from the delayed task posted in onRetryDialogConfirm, which returns the retry flag to
     * false.
     */
    public static void resetConnectionWait(){
        ConfigHandler.setRetryAfterPending(false);
    }

    /**
     * Logs out, sets ConfigHandler's retry-after flag, and posts resetConnectionWait to the given
     * handler. The flag therefore stays true until that delayed task runs.
     */
    public static void onRetryDialogConfirm(Handler handler, DialogInterface dialog, int id){
        RcsAutoConfig.autoLogout();
        ConfigHandler.setRetryAfterPending(true);
        handler.postDelayed(
                () -> resetConnectionWait(), 120000L);//延时2分钟后重置
        dismissDialog(dialog);
    }
    public static void onNetworkDialogCancel(DialogInterface dialogInterface, int which){
        ConfigAlertDialog.dismissDialog(dialogInterface);
    }

    /**
     * PIN dialog opened by RetryClickListener. The field accepts numbers only, and
     * onInputDialogConfirm decides whether the dialog may close. No reference is kept, so the
     * dismiss helpers and the close receiver do not reach it.
     */
    public static void showInputDialog(Context context) {
        if (context == null) {
            return;
        }
        final String title = context.getResources().getString(R.string.msisdn_title);
        final String message = context.getResources().getString(R.string.config_dialog_pin);
        HwEditText input = new HwEditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        int style = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",null,null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context,style).setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(input)
                .setPositiveButton(android.R.string.ok,(dialog1,id)->onInputDialogConfirm(input,context,dialog1,id))
                .create();
        Optional.ofNullable(alertDialog.getWindow()).ifPresent(window -> setInputDialogWindow(window));
        alertDialog.setCanceledOnTouchOutside(false);

        if(!Settings.canDrawOverlays(context)){
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
            return;
        }
        alertDialog.show();
    }

    /**
     * Unregisters through the application context, matching the registration, then nulls the field
     * so a later show can register again. A null context, or no registered receiver, leaves
     * everything unchanged.
     */
    public static void unregisterCloseSystemDialogReceiver(Context context) {
        synchronized (receiverLock) {
            if ((closeDialogReceiver != null) && (context != null)) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    return;
                }
                applicationContext.unregisterReceiver(closeDialogReceiver);
                closeDialogReceiver = null;
                RcsLog.logInfoIfEnabled(TAG, "unregiserCloseSystemDialog succeed");
            }
        }
    }
    public static Context getContext() {
        return context;
    }
    public static void unregisterCloseReceiver(Context context) {
        unregisterCloseSystemDialogReceiver(context);
    }

    /**
     * Builds and shows the login dialog under loginLock. After a failed show (missing overlay
     * permission or BadTokenException), the country code, input type and prefill steps still run.
     * The isShowing check at the end then returns before any button, dismiss or cancel listener is
     * attached.
     */
    public static void showLoginDialog(Context context) {
        synchronized (loginLock) {
            // Stored before any check, so a rejected call still replaces the static context. A
            // null argument sets it to null.
            ConfigAlertDialog.context = context;
            if ((context == null) || isLoginDialogShowing()) {
                RcsLog.logInfoIfEnabled(TAG, "showLoginAlertDlg-login dialog is showing,return");
                return;
            }
            View view = View.inflate(context, R.layout.login_dialog, null);
            if (view == null) {
                RcsLog.logInfoIfEnabled(TAG, "layout inflate fail");
                return;
            }
            final String title = context.getResources().getString(R.string.rcs_service);
            int identifier = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            // The positive button gets no listener here. LoginClickListener is attached after the
            // dialog shows.
            loginDialog = new AlertDialog.Builder(context, identifier ).setTitle(title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            Optional.ofNullable(loginDialog.getWindow()).ifPresent(window -> setLoginWindow(window));
            msisdnInput = (HwEditText) view.findViewById(R.id.et_input_msisdn);
            // The maximum length comes from ConfigReader, with 20 as the default. A value above 30
            // falls back to 20: for example, 25 stays 25 while 40 becomes 20.
            int input_length = ConfigReader.getInt("INPUT_PHONE_NUMBER_MAX_LENGTH", 20);
            if( input_length >30 ){
                input_length = 20;
            }
            InputFilter[] filtersInput = new InputFilter[]{
                    new InputFilter.LengthFilter( input_length)
            };
            msisdnInput.setFilters(filtersInput);
            //Register related events for showing input boxes and hiding
            loginDialog.setOnShowListener(new SoftKeyboardShowListener());
            try {
                // Without overlay permission, the settings screen opens and the dialog stays
                // hidden.
                if(!Settings.canDrawOverlays(context)){
                    SafeInterfaceUtils.openOverlayPermissionSettings(context);
                } else {
                    loginDialog.show();
                }
            } catch (WindowManager.BadTokenException ignored) {
                RcsLog.logError(TAG, "showLoginAlertDlg Occur Exception");
            }

            cancelDisconnectNotification(context);
            // Shows the country code from CountryCodeUtil2. The same string later prefixes the
            // number in LoginClickListener.
            TextView countryCodeBtn = (HwEditText) view.findViewById(R.id.bt_country_code);
            final String countryCode = CountryCodeUtil2.getCountryCode(context);
            countryCodeBtn.setText(countryCode);
            msisdnInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            synchronized (getMsisdnLock()) {
                // The field is prefilled only when an earlier login click stored a number.
                // Otherwise it stays empty.
                if (!TextUtils.isEmpty(pendingMsisdn)) {
                    msisdnInput.setText(pendingMsisdn);
                    // cursor move last
                    msisdnInput.setSelection(pendingMsisdn.length());
                }
            }

            // getButton returns the button only after the dialog has been shown, so the listeners
            // are attached only on that path.
            if (!loginDialog.isShowing()) {
                return;
            }
            loginDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new LoginClickListener(countryCode));
            // Dismiss releases the shared receiver and the loginDialog reference. A back-key
            // cancel additionally posts the disconnected notification through onLoginCancel.
            loginDialog.setOnDismissListener(new LoginDismissListener());
            loginDialog.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> onLoginCancel(dialog));
        }
    }
    public static Object getLoginLock(){
        return loginLock;
    }
    public static Object getMsisdnLock(){
        return msisdnLock;
    }
    /**
     * Plain setter. LoginClickListener calls it while holding msisdnLock, and showLoginDialog
     * takes the same lock to read the value.
     */
    public static String setPendingMsisdn(String value){
        pendingMsisdn = value;
        return pendingMsisdn;
    }
    public static void hideKeyboardForLogin(){
        hideInputMethod();
    }

    /**
     * Overlay login failure prompt
     */
    public static void showLoginErrorDialog(Context context, String errorCodeInfo) {
        synchronized (errorLock) {
            // errorDialogCount lets only one error dialog exist at a time. It is raised when the
            // dialog is shown and lowered by the dismiss listener.
            if ((errorDialogCount > 0) || (context == null)) {
                return;
            }
            int identifier = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            loginErrorDialog = new AlertDialog.Builder(context, identifier
            ).setTitle(context.getResources().getString(R.string.login_err_title))
                    .setMessage(errorCodeInfo)
                    .setPositiveButton(R.string.login_err_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clicking dismisses the dialog, clears the reference and
                                    // calls autoLogin. The dismiss listener below also clears the
                                    // reference and lowers errorDialogCount, so the count drops
                                    // once per close.
                                    synchronized (ConfigAlertDialog.getErrorLock()) {
                                        dismissDialog(dialog);
                                        loginErrorDialog = setLoginErrorDialog(null);
                                        // After the dialog is closed, the authentication is restarted
                                        RcsAutoConfig.autoLogin(context, true);
                                    }
                                }
                            }).create();
            loginErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    synchronized (ConfigAlertDialog.getErrorLock()) {
                        loginErrorDialog = setLoginErrorDialog(null);
                        decrementErrorCount();
                    }
                }
            });
            Optional.ofNullable(loginErrorDialog.getWindow()).ifPresent(window -> setErrorWindow(window));
            if(!Settings.canDrawOverlays(context)){
                SafeInterfaceUtils.openOverlayPermissionSettings(context);
            } else {
                loginErrorDialog.show();
                // The count is raised only when the dialog is actually shown. Without overlay
                // permission it stays 0, so a later call may build a new dialog.
                errorDialogCount++;
            }
        }
    }
    public static Object getErrorLock(){
        return errorLock;
    }
    public static AlertDialog setLoginErrorDialog(AlertDialog dialog){
        loginErrorDialog = dialog;
        return loginErrorDialog;
    }
    /**
     * Returns the count from before it was lowered: a count of 1 returns 1 and leaves 0. The
     * dismiss listener ignores the returned value.
     */
    public static int decrementErrorCount(){
        return errorDialogCount--;
    }


    /**
     * Asks the user to re-authorize with the new account
     */

    public static void showAccountChangeDialog(Context context) {
        // Each call builds a new dialog. accountChangeDialog is pointed at the newest one that
        // passes the overlay check.
        if (context == null) {
            return;
        }
        int identifier = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        final AlertDialog accountDialog = new AlertDialog.Builder(context, identifier
        ).setTitle(context.getResources().getString(R.string.rcsNet_Change_ADialog_title))
                .setMessage(R.string.rcsAccount_Change_ADialog_message)
                .setPositiveButton(R.string.rcsVef_ADialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Logout runs first. ConfigCache and RcsAutoConfig then store
                                // need_launch as true, last_login_state as false and
                                // rcs_switch_account as true, and only after that is autoLogin
                                // called.
                                RcsAutoConfig.autoLogout();
                                ConfigCache.put("need_launch", true);
                                RcsLog.logInfoIfEnabled(TAG,
                                        "showRcsAccountChangeDlg:allow guide interface popup");
                                RcsAutoConfig.recordRcsInfo("last_login_state", false);
                                ConfigCache.put("rcs_switch_account", true);
                                RcsAutoConfig.autoLogin(context, true);
                            }
                        }).setNegativeButton(R.string.rcsVef_ADialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).create();
        Optional.ofNullable(accountDialog.getWindow()).ifPresent(window -> setAccountChangeWindow(window));
        if(!Settings.canDrawOverlays(context)){
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
            return;
        }
        // Only a dialog that passed the overlay check is recorded here.
        synchronized (accountLock) {
            accountChangeDialog = accountDialog;
        }
        accountDialog.show();
    }

    // Asks the user to confirm the network change or open the settings
    public static void showNetChangeDialog(final Context context) {
        // The dialog appears only when RcsAutoConfig.getNetworkType returns 1. No reference is
        // kept, so the close receiver and the dismiss helpers do not reach it.
        if (context == null) {
            return;
        }
        int networkType = RcsAutoConfig.getNetworkType(context);
        if (networkType != 1) {
            return;
        }
        int identifier = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        final AlertDialog netChangeDialog = new AlertDialog.Builder(context, identifier
        ).setTitle(context.getResources().getString(R.string.rcsNet_Change_ADialog_title))
                .setMessage(R.string.rcsNet_Change_ADialog_message)
                .setPositiveButton(R.string.rcsVef_ADialog_set, (dialog,id)-> openSystemSettings(context,dialog,id))
                .setNegativeButton(R.string.rcsVef_ADialog_cancel, (dialog,id)-> dismissDialogOnClick(dialog,id)).create();
        Optional.ofNullable(netChangeDialog.getWindow()).ifPresent(window -> setNetChangeWindow(window));
        if(!Settings.canDrawOverlays(context)){
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
            return;
        }
        netChangeDialog.show();
    }

    public static void showNetworkDialog(final Context context){
        if(context == null){
            return;
        }
        // The network type check, the one-dialog check and the build all run under networkLock.
        // The dialog is shown only for network type 2, and only when no network dialog is already
        // showing.
        synchronized(networkLock) {
            if (RcsAutoConfig.getNetworkType(context) != 2) {
                return;
            }
            if ((networkDialog != null) && networkDialog.isShowing()) {
                return;
            }
            int identifier = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            // isNonVdfOperator picks the title and the message together, so they always come from
            // the same pair.
            networkDialog = new AlertDialog.Builder(context, identifier
            ).setTitle(isNonVdfOperator() ? R.string.rcs_network_settings_dialog_title_vdf :
                    R.string.rcs_enable_rich_communications_new)
                    .setMessage(isNonVdfOperator() ? R.string.rcs_network_settings_dialog_content_vdf :
                            R.string.rcs_warning_no_network_new)
                    .setPositiveButton(R.string.rcsVef_ADialog_set, new SettingsClickListener(context))
                    .setNegativeButton(R.string.rcsVef_ADialog_cancel, (dialog,id)-> onNetworkDialogCancel(dialog,id)).create();
            Optional.ofNullable(networkDialog.getWindow()).ifPresent(window -> setNetworkWindow(window));
            // On dismiss, the shared close receiver is released and networkDialog is cleared.
            networkDialog.setOnDismissListener(dialog -> onNetworkDialogDismiss(dialog));
            // Without overlay permission, networkDialog stays assigned but hidden, and the
            // isShowing check above lets the next call replace it. Past this check, the receiver
            // is registered with the context stored by showLoginDialog rather than the argument,
            // so nothing is registered when no context has been stored.
            if(!Settings.canDrawOverlays(context)){
                SafeInterfaceUtils.openOverlayPermissionSettings(context);
                return;
            }
            // Dismiss the dialog on home key, recent apps or an incoming call
            registerCloseSystemDialogReceiver(ConfigAlertDialog.context);
            networkDialog.show();
        }
    }
    public static HwEditText getMsisdnInput(){
        return msisdnInput;
    }
    /**
     * Dismisses the dialog, then opens settings, the same way openSystemSettings does, using the
     * context passed to the constructor.
     */
    public static class SettingsClickListener implements DialogInterface.OnClickListener{

        public Context context;

        public SettingsClickListener(Context context){
            this.context = context;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissDialog(dialog);
            try {
                Intent settingIntent = new Intent("android.settings.SETTINGS");
                settingIntent.setPackage("com.android.settings");
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                IntentFilterMatchLogger.logIntentMatch(context, settingIntent);
                context.startActivity(settingIntent);
            } catch (ActivityNotFoundException ignored) {
                RcsLog.logError(TAG, "showRcsVerDlg: activity not found.");
            }
        }
    }
    /**
     * retryFlag must equal the exact string "true" to open the PIN dialog. Any other value,
     * including null, sends status 0 with an empty value instead.
     */
    public static class RetryClickListener implements DialogInterface.OnClickListener{

        public Context context;
        public String retryFlag;

        public RetryClickListener(Context context,String retryFlag){
            this.context = context;
            this.retryFlag = retryFlag;
        }
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (dialog == null) {
                return;
            }
            if ("true".equals(retryFlag)) {
                // User authentication, enter the specified MSISDN
                ConfigAlertDialog.showInputDialog(context);
                // The PIN dialog is shown before this dialog is dismissed.
                ConfigAlertDialog.dismissDialog(dialog);
            } else {
                LoginApi.StartSendConfirmResponse(0, "");
                ConfigAlertDialog.dismissDialog(dialog);
            }
        }

    }

}
