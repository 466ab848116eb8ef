/*
 * Entry screen of the RCS login flow: the next button checks the network and the RCS switch. It
 * then either logs in directly or first shows a user protocol dialog, as the
 * hn_rcs_vdf_user_treaty setting selects. Login opens InputOTPActivity at once unless the SIM is
 * ready but the country code or IMSI is still empty. In that case a SimConfigCountdown polls once
 * a second on the executor while a loading dialog shows the seconds left. The countdown reaches
 * the activity only through handler messages, which update or remove the dialog and then open the
 * OTP screen or show an error toast.
 */
package com.hihonor.rcs.configuration;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.network.ActivityBindService;
import app.network.CountryCodeUtil2;
import app.network.RcsAutoConfig;

/**
 * Guide screen that starts the RCS login flow.
 */
public class GuideActivity extends Activity {

    /**
     * True when need to display vdf user protocol agreement.
     */
    private boolean vdfUserTreaty = ConfigReader.getBoolean("hn_rcs_vdf_user_treaty", true);

    /**
     * Set by showLoadingDialog and read by the handler to show the seconds left or to remove the
     * dialog; null until the first countdown starts.
     */
    private InputOTPActivity.OtpDialogFragment loadingDialog;

    /**
     * Each countdown runs on a pool worker, so its one-second sleeps never block the main thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Polls country code and IMSI off the main thread, giving them up to two passes of value/1000
     * seconds each to appear, and reports to the handler with the message codes below. The
     * SIM-ready state is read once at the start and is not refreshed.
     */
    static class SimConfigCountdown implements Runnable {
        /**
         * UPDATE_MSG and RETRY_MSG carry the seconds left as an Integer in obj; the OK and error
         * messages carry nothing.
         */
        private static final int UPDATE_MSG = 100;

        private static final int SIMCONFIG_OK_MSG = 101;

        private static final int RETRY_MSG = 102;

        private static final int SIMCONFIG_ERROR_MSG = 103;

        private static final String COUNTDOWN_TAG = "UiInitSimConfig";

        /**
         * Seconds left in the current pass; the constructor divides milliseconds by 1000, so 10000
         * gives 10 and any value under 1000 gives 0, which skips both polling loops.
         */
        private int countdownVal = 0;

        private int initVal = 0;

        /**
         * Retry passes left: 1 allows one retry, and run sets it back to 1 at the end.
         */
        private int loop = 1;

        /**
         * Static, so setActive affects every instance; once false, a running countdown leaves its
         * loop at the next check and sends no result message.
         */
        private static boolean active = true;

        private Context context = null;

        private Handler handler = null;

        /**
         * update the active state
         *
         * @param isActive the active state
         */
        public static void setActive(boolean isActive) {
            active = isActive;
        }

        /**
         * constructor of SimConfigCountdown
         *
         * @param ctx Context.
         * @param value countdown time in milliseconds
         * @param handler Handler.
         */
        public SimConfigCountdown(Context ctx, int value, Handler handler) {
            context = ctx;
            countdownVal = value / 1000;
            this.handler = handler;
            initVal = countdownVal;
        }

        private void sendCountdownUpdate() {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = countdownVal;
                msg.what = UPDATE_MSG;
                handler.sendMessage(msg);
            }
        }

        /**
         * Success needs all three: SIM ready, both values non-empty and still active. While
         * active, any other combination sends the error message.
         */
        private void onConfigResult(String countryCode, String imsi, boolean isSimReady) {

            if (isSimReady && !TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(imsi) && active) {
                if (handler != null) {
                    handler.sendEmptyMessage(SIMCONFIG_OK_MSG);
                    RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "start activity input");
                }
            } else if (active) {
                if (handler != null) {
                    handler.sendEmptyMessage(SIMCONFIG_ERROR_MSG);
                    RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "sim card configuration error");
                }
            } else {
                // Deactivated: the result is only logged, so a destroyed activity gets no message.
                RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "sim card not config");
            }
        }

        public void run() {

            String countryCode = CountryCodeUtil2.getCountryCode(context);
            String imsi = CommonUtils.getSubscriberId2(context);
            boolean isSimReady = CommonUtils.isSimReady(context);

            // Leaves early when the SIM is not ready, both values have arrived or the countdown
            // was deactivated. Example: with 10 seconds and values arriving on the third poll,
            // updates 9, 8 and 7 go out before the break.
            while (countdownVal > 0) {
                if (!isSimReady
                        || (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(imsi))
                        || !active) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                    RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "update count down");
                    countryCode = CountryCodeUtil2.getCountryCode(context);
                    imsi = CommonUtils.getSubscriberId2(context);
                    countdownVal = countdownVal - 1;
                    sendCountdownUpdate();
                } catch (InterruptedException ex) {
                    // An interrupted sleep skips the decrement, so the loop simply polls again.
                    RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "update count error");
                }
            }

            // One retry only: if a value is still empty after the first pass, the count is reset
            // and a second pass of the same length runs, so 10000 ms allows about 20 seconds in
            // all.
            if (loop == 1
                    && (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(imsi))
                    && active) {
                loop = loop - 1;
                countdownVal = initVal;
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = countdownVal;
                    msg.what = RETRY_MSG;
                    handler.sendMessage(msg);
                    RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "configure the timeout, retrying");
                }

                while (countdownVal > 0) {
                    if (!isSimReady
                            || (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(imsi))
                            || !active) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "update count down");
                        countryCode = CountryCodeUtil2.getCountryCode(context);
                        imsi = CommonUtils.getSubscriberId2(context);
                        countdownVal = countdownVal - 1;
                        sendCountdownUpdate();
                    } catch (InterruptedException ex) {
                        RcsLog.logInfoIfEnabled(COUNTDOWN_TAG, "update count error");
                    }
                }
            }
            onConfigResult(countryCode, imsi, isSimReady);
            loop = 1;
        }
    }

    /**
     * Only a visible dialog is removed; commitAllowingStateLoss lets this run from onDestroy or a
     * late handler message without throwing after the state has been saved.
     */
    private void removeDialogFragment() {
        if (loadingDialog != null && loadingDialog.isVisible()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(loadingDialog);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Created on the thread that builds the activity, so countdown messages are handled on the
     * main thread, where the dialog and toasts may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == SimConfigCountdown.UPDATE_MSG && msg.obj instanceof Integer) {
                int value = (Integer) msg.obj;
                if (loadingDialog != null) {
                    loadingDialog.setCountdownValue(value);
                }
            }
            // The dialog is removed before the OTP screen opens.
            if (msg.what == SimConfigCountdown.SIMCONFIG_OK_MSG) {
                removeDialogFragment();
                openCodeInput();
            }
            if (msg.what == SimConfigCountdown.RETRY_MSG) {
                if (loadingDialog != null) {
                    loadingDialog.resetCountdownText();
                }
            }
            // On failure the dialog goes and a toast reports the error; the user stays on this
            // screen and may press next again.
            if (msg.what == SimConfigCountdown.SIMCONFIG_ERROR_MSG) {
                removeDialogFragment();
                Toast.makeText(GuideActivity.this,
                        R.string.config_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Repeats the network and RCS-switch checks because it is also reached later from the protocol
     * dialog's accept button; a network type of 2 gets the unavailable toast and no login.
     */
    private void checkAndLogin() {
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!RcsAutoConfig.isRcsSwitchOn()) {
            Toast.makeText(this, R.string.rcs_service_off, Toast.LENGTH_SHORT).show();
        } else {
            String countryCode = CountryCodeUtil2.getCountryCode(this);
            String imsi = RcsAutoConfig.getImsi(this);
            boolean isSimReady = CommonUtils.isSimReady(this);
            // Only a ready SIM still missing country code or IMSI waits; a SIM that is not ready,
            // or one with both values, goes straight to the OTP screen.
            if (isSimReady && (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(imsi))) {
                SimConfigCountdown countdown = new SimConfigCountdown(this, 10000, handler);
                // The static flag may still be false from an earlier onDestroy, so it is set again
                // before the task starts; otherwise the countdown would end at once with no result
                // message.
                SimConfigCountdown.setActive(true);
                executor.execute(countdown);
                showLoadingDialog();
            } else {
                openCodeInput();
            }
        }
    }

    /**
     * Opens the code input, directly or once the countdown has the SIM data. REORDER_TO_FRONT
     * brings an existing instance forward instead of stacking another.
     */
    private void openCodeInput() {
        /* if login failed last time, need clear the cache data */
        if (!RcsUiControl.getInstance().getRcsBoolean("last_login_state")) {
            RcsLog.logInfoIfEnabled("GuideActivity", "clear the config info");
            ActivityBindService.getInstance().setConfig(
                    201, Integer.MAX_VALUE, "");
        }
        Intent intent = new Intent(this, InputOTPActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SafeInterfaceUtils.startActivitySafely(intent, this);
    }

    /**
     * Kept in loadingDialog so the handler can update it and removeDialogFragment can find it.
     */
    private void showLoadingDialog() {
        loadingDialog = InputOTPActivity.OtpDialogFragment.newInstance(3);
        loadingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(loadingDialog, "dialog");
        fragmentTransaction.show(loadingDialog).commitAllowingStateLoss();
    }

    /**
     * need_popup_user_protocol in the private "data" preferences defaults to true and is only
     * written false when the user accepts with the box ticked.
     */
    private void showUserProtocolDialog() {
        final SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        final boolean isNeedPopup = prefs.getBoolean("need_popup_user_protocol", true);
        if (isNeedPopup) {
            int styleId = getResources().getIdentifier(
                    "androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            View viewContent = View.inflate(this,
                    R.layout.user_protocol_dialog, null);
            HwTextView hwTextMessage = (HwTextView)viewContent.findViewById(R.id.message);
            // Type 1 picks the _ps message and type 0 the _wifi message; any other type ends with
            // the unavailable toast and no dialog.
            if (RcsAutoConfig.getNetworkType(this) == 1) {
                hwTextMessage.setText(R.string.user_protocol_dialog_message_ps);
            } else if (RcsAutoConfig.getNetworkType(this) == 0) {
                hwTextMessage.setText(R.string.user_protocol_dialog_message_wifi);
            } else {
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            final HwCheckBox checkBox = (HwCheckBox)viewContent.findViewById(R.id.if_popup_next);
            AlertDialog alertDialog = new AlertDialog.Builder(this,
                    styleId).setTitle(R.string.user_protocol_dialog_title)
                    .setView(viewContent)
                    .setPositiveButton(R.string.user_protocol_dialog_accept_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting without the box ticked still logs in; the dialog
                                    // just shows again next time. commit writes synchronously.
                                    if (checkBox.isChecked()) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("need_popup_user_protocol", false);
                                        editor.commit();
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    checkAndLogin();
                                }
                            })
                    .setNegativeButton(R.string.user_protocol_dialog_reject_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .create();
            Window alertWindow = alertDialog.getWindow();
            // The overlay window type needs the draw-over-apps permission; without it the settings
            // screen opens instead and the dialog is not shown, so the user has to press next
            // again.
            alertWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            Context mCtx = getApplicationContext();
            boolean canDraw = Settings.canDrawOverlays(mCtx);
            if (!canDraw) {
                SafeInterfaceUtils.openOverlayPermissionSettings(mCtx);
            } else {
                alertDialog.show();
            }
        } else {
            checkAndLogin();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A method after the: Activity.onCreate.
     *
     * @param savedInstanceState Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.rcs_service);
        }
        CommonUtils.hideOverlayWindows(this);
        setContentView(R.layout.activity_guide);
        HwTextView aboutPrivacy = (HwTextView)findViewById(R.id.tv_grace_custom);

        // The privacy text shows only when vdfUserTreaty is true, the same case in which onNext
        // skips the protocol dialog.
        if (vdfUserTreaty) {
            aboutPrivacy.setVisibility(View.VISIBLE);
        } else {
            aboutPrivacy.setVisibility(View.GONE);
        }

        TextView tv = (HwTextView)findViewById(R.id.tv_guide);

        // A missing font file only logs a warning and the default typeface stays.
        try {
            tv.setTypeface(Typeface.createFromFile("/system/fonts/DroidSansChineseslim.ttf"));
        } catch (Exception e) {
            RcsLog.logWarn("GuideActivity", "set typeface error");
        }

        // A non-empty hn_rcs_protocol value replaces the layout's guide text.
        String protocol = ConfigReader.getString("hn_rcs_protocol");
        if (protocol != null && protocol.length() > 0) {
            if (tv != null) {
                tv.setText(protocol);
            }
        }

        // save activity
        RcsUiControl.getInstance().addActivity(this);

        ActivityBindService.getInstance().setBoolBehavior("need_launch", false);
        // An existing login sends the user on to LoginStateActivity; this activity is not finished
        // here.
        if (RcsUiControl.getInstance().isLoggedIn()) {
            Intent intent = new Intent(GuideActivity.this,
                    LoginStateActivity.class);
            SafeInterfaceUtils.startActivitySafely(intent, GuideActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown at its next check, within about a second, and suppresses its
        // result message.
        SimConfigCountdown.setActive(false);
        removeDialogFragment();
        RcsUiControl.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Checks network and RCS state, then starts the login or shows the user protocol dialog.
     *
     * @param v View.
     */
    public void onNext(View v) {
        // In airplane mode the press does nothing, not even a toast.
        if (RcsAutoConfig.isAirplaneModeOn(this)) {
            return;
        }
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!RcsAutoConfig.isRcsSwitchOn()) {
            Toast.makeText(this, R.string.rcs_service_off, Toast.LENGTH_SHORT).show();
        } else {
            if (vdfUserTreaty) {
                checkAndLogin();
            } else {
                showUserProtocolDialog();
            }
        }
    }
}
