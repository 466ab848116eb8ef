/*
 * Guides the user to turn on mobile data and register for RCS. onCreate records need_pop_ps_guide
 * as false, saves the activity in RcsUiControl and listens for system-dialog close broadcasts. The
 * button shows a confirm dialog. Accepting turns data on, asks ActivityBindService to open the PS
 * connection, shows a non-cancelable progress dialog and arms a one-minute timeout on
 * TimeoutHandler. The timeout or a home-key press runs clearTask, which stops the timer, drops the
 * dialogs and finishes the task; a recent-apps press only dismisses the confirm dialog.
 */
package com.hihonor.rcs.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.network.ActivityBindService;
import app.network.RcsAutoConfig;

/**
 * When cell data is off, asks the user to turn it on and register.
 */
public class PsConnectGuideActivity extends Activity {
    /**
     * Ps connection timeout.
     */
    private final static int PS_TIMEOUT_DELAY = 1 * 60 * 1000;

    private static final int PS_CONNECT_WITH_NO_RESPONSE_CLOSE = 1;

    private ProgressDialog progressDialog;

    private Dialog popupDialog;

    private CloseDialogReceiver closeReceiver;

    /**
     * Set to null by clearTask, so later uses check for null first.
     */
    private TimeoutHandler timeoutHandler = new TimeoutHandler();

    /**
     * Static, so one lock is shared by all instances and guards registering and unregistering
     * closeReceiver.
     */
    private static final Object lock = new Object();

    /**
     * Called by the timeout and by the home-key branch of the receiver. The pending timeout is
     * removed first so it cannot fire again, and the saved activity is cleared only while
     * RcsUiControl still points at a PsConnectGuideActivity.
     */
    public void clearTask() {
        RcsLog.logDebug("PsConnectGuideActivity", "clearPsConnectGuideTask enter.");

        if (null != timeoutHandler) {
            if (timeoutHandler.hasMessages(PS_CONNECT_WITH_NO_RESPONSE_CLOSE)) {
                timeoutHandler.removeMessages(PS_CONNECT_WITH_NO_RESPONSE_CLOSE);
            }
        }

        dismissProgressDialog();

        // remove activity
        RcsUiControl.getInstance().removeActivity(this);

        Activity currentActivity = RcsUiControl.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof PsConnectGuideActivity) {
            // clear all saved activity
            RcsUiControl.getInstance().addActivity(null);
        }
        // With these fields null, onDestroy, which follows finishAndRemoveTask, skips its dialog
        // and timer steps.
        popupDialog = null;
        progressDialog = null;
        timeoutHandler = null;
        finishAndRemoveTask();
    }

    /**
     * Only dismisses; the field stays set, so a later showLoginProgressDialog still returns early.
     */
    private void dismissProgressDialog() {
        /* Dismiss progress dialog. */
        if ((progressDialog != null) && progressDialog.isShowing()) {
            RcsLog.logDebug("PsConnectGuideActivity", "dismiss progress dialog .");
            progressDialog.dismiss();
        }
    }

    /**
     * Written with commit, so the value is stored before onCreate goes on.
     */
    private void saveNeedPopupGuide(boolean needPopup) {
        SharedPreferences sharedPre = getSharedPreferences(
                "rcsdata", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("need_pop_ps_guide", needPopup);
        editor.commit();
    }

    /**
     * progressDialog is reset to null only in clearTask, so data is switched on and a timeout
     * armed at most once per dialog. A pending timeout is removed before a new one is sent, so
     * only one is pending; 1 * 60 * 1000 gives 60000 ms.
     */
    private void showLoginProgressDialog(String message) {
        /* Show progress dialog. */
        if (this.progressDialog != null) {
            RcsLog.logDebug("PsConnectGuideActivity",
                    "showLoginProgressDlg there is progress dialog");
            return;
        }
        CommonUtils.setDataEnabled(PsConnectGuideActivity.this, true);
        ActivityBindService.getInstance().openPsConnect(true);

        progressDialog = new ProgressDialog(PsConnectGuideActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
        if (null != timeoutHandler) {
            if (timeoutHandler.hasMessages(PS_CONNECT_WITH_NO_RESPONSE_CLOSE)) {
                timeoutHandler.removeMessages(PS_CONNECT_WITH_NO_RESPONSE_CLOSE);
            }
            RcsLog.logDebug("PsConnectGuideActivity",
                    "showLoginProgressDlg sendMessageDelayed timeout:" + PS_TIMEOUT_DELAY);
            /* Send message for time-out. */
            timeoutHandler.sendEmptyMessageDelayed(PS_CONNECT_WITH_NO_RESPONSE_CLOSE,
                    PS_TIMEOUT_DELAY);
        }
    }

    private void showMobileDataDialog(final Context context) {
        if (null == context) {
            return;
        }
        // Nothing is shown for network type 2, and a dialog already on screen is not shown twice.
        if (RcsAutoConfig.getNetworkType(context) != 2) {
            if (popupDialog != null && popupDialog.isShowing()) {
                return;
            }
            int styleId = context.getResources().getIdentifier(
                    "androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            popupDialog = new AlertDialog.Builder(context, styleId)
                    .setMessage(R.string.popup_window_mobiledata_new)
                    .setPositiveButton(R.string.rcs_bootstrap_btn_enable,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                    RcsLog.logDebug("PsConnectGuideActivity",
                                            "showOpenDataDlg-user click this ok button and open"
                                                    + " data switch .");
                                    // Accepting starts the registration wait with the loading
                                    // text.
                                    showLoginProgressDialog(
                                            context.getString(R.string.text_loading_register_new));
                                }
                            })
                    .setNegativeButton(R.string.rcsVef_ADialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
            // Clearing the field on dismiss lets the next button press build a fresh dialog.
            popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        popupDialog = null;
                    }
            });
            popupDialog.show();
        }
    }

    /**
     * Inner class bound to this activity so it can call clearTask; built in the field initializer,
     * so it runs on the main thread's looper.
     */
    class TimeoutHandler extends Handler {

        /**
         * Constructor.
         */
        TimeoutHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            if (PS_CONNECT_WITH_NO_RESPONSE_CLOSE == msg.what) {
                RcsLog.logDebug("PsConnectGuideActivity", "PS_CONNECT_WITH_NO_RESPONSE_CLOSE "
                        + "closePsConnect ");
                clearTask();
            }
        }
    }

    class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            // Other actions in the filter are not acted on here; a missing reason defaults to
            // empty and falls to the no-action branch.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = SafeInterfaceUtils.getIntentStringOr(intent, "reason", "");
                // Home key ends the whole flow; recent apps only closes the confirm dialog and
                // leaves any progress dialog and timeout running.
                if ("homekey".equals(reason)) {

                    if ((popupDialog != null) && popupDialog.isShowing()) {
                        RcsLog.logDebug("PsConnectGuideActivity",
                                "CloseSystemDialog,dismiss current dialog .");
                        popupDialog.dismiss();
                    }
                    clearTask();
                    RcsLog.logDebug("PsConnectGuideActivity",
                            "CloseSystemDialog,press home key dismiss rcs system dialog");
                } else if ("recentapps".equals(reason)) {
                    RcsLog.logDebug("PsConnectGuideActivity",
                            "CloseSystemDialog,recent apps ");
                    if ((popupDialog != null) && popupDialog.isShowing()) {
                        RcsLog.logDebug("PsConnectGuideActivity",
                                "CloseSystemDialog,recent apps ");
                        popupDialog.dismiss();
                    }
                } else {
                    RcsLog.logDebug("PsConnectGuideActivity", "no action is required here.");
                }
            }
        }
    }

    private void registerCloseReceiver(Context context) {
        if (context == null) {
            RcsLog.logDebug("PsConnectGuideActivity",
                    "registerCloseSystemDialogReceiver ctx is null");
            return;
        }

        // Each call replaces closeReceiver with a new receiver; onCreate calls it once per
        // instance.
        synchronized (lock) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            closeReceiver = new CloseDialogReceiver();
            context.registerReceiver(closeReceiver,
                    intentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        RcsLog.logDebug("PsConnectGuideActivity", "PsConnectGuideActivity finishAndRemoveTask");
    }

    /**
     * Unregisters the close-system-dialog receiver.
     */
    private void unregisterCloseReceiver(Context context) {
        synchronized (lock) {
            if (null != closeReceiver && null != context) {
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which is caught and logged; the field is cleared
                    // either way.
                    context.unregisterReceiver(closeReceiver);
                } catch (IllegalArgumentException ex) {
                    RcsLog.logError("PsConnectGuideActivity",
                        "unregisterCloseSystemDialog fail,IllegalArgumentException");
                }
                RcsLog.logDebug("PsConnectGuideActivity", "unregisterCloseSystemDialog success");
                closeReceiver = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideOverlayWindows(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ps_connect_guide_activity);

        HwTextView traffic_prompt = (HwTextView) findViewById(
                R.id.text_register_mobiledataoff_trafficprompt);
        traffic_prompt.setText(getString(R.string.text_register_mobiledataoff_new) +
                System.lineSeparator() + getString(R.string.text_trafficprompt_new));

        saveNeedPopupGuide(false);
        // save activity
        RcsUiControl.getInstance().addActivity(this);
        registerCloseReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed so no dialog window outlives the activity.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (null != popupDialog && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        // timeoutHandler is null after clearTask, hence the check.
        if (null != timeoutHandler) {
            timeoutHandler.removeMessages(PS_CONNECT_WITH_NO_RESPONSE_CLOSE);
        }
        RcsLog.logDebug("PsConnectGuideActivity", "onDestroy enter .");
        unregisterCloseReceiver(this);
        super.onDestroy();
    }

    public void onOpenPsConnectGuide(View v) {
        // Same gate as the guide screen's next button: silent in airplane mode, and a toast for
        // network type 2 or for the RCS switch being off.
        if (RcsAutoConfig.isAirplaneModeOn(this)) {
            return;
        }
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!RcsAutoConfig.isRcsSwitchOn()) {
            Toast.makeText(this, R.string.rcs_service_off, Toast.LENGTH_SHORT).show();
        } else {
            showMobileDataDialog(this);
        }
    }
}
