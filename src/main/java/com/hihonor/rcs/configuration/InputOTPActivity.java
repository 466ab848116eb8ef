/*
 * Runs a login screen that signs the device in to an RCS service, either automatically by IMSI or
 * with a phone number, a one-time password or, in beta mode, a password. onCreate reads
 * connectivity and SIM state, binds the views, and then initLoginFlow picks a loginState and
 * either starts an IMSI login behind a progress dialog or reveals the number and OTP inputs.
 * startLogin packs the inputs into a Bundle for ActivityBindService, and results return through
 * handleBroadcast, which filters some reason codes, then opens WelcomeActivity or routes the
 * reason into handleLoginFailure. One shared Timer drives two per-second tasks, a resend countdown
 * and a login time limit; their TimerTask threads post messages to messageHandler so the counters
 * and views change on the main thread. The nested OtpDialogFragment renders the progress, country
 * picker and countdown dialogs by type, and writes the picked dialling code into the static
 * countryCode.
 */
package com.hihonor.rcs.configuration;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.hihonor.android.widget.ListView;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Timer;
import java.util.TimerTask;

import app.network.ActivityBindService;
import app.network.BetaLoginControl;
import app.network.CountryCodeUtil2;
import app.network.RcsAutoConfig;

import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

/**
 * Activity for logging in to RCS with an MSISDN and a one-time password.
 *
 */
public class InputOTPActivity extends Activity {

    /**
     * DialogFragment.
     *
     */
    public static class OtpDialogFragment extends DialogFragment {
        private static final String MSG_PREFIX = "(";
        private static final String MSG_SUFFIX = ")";
        /**
         * Countdown text shown before any tick arrives; resetCountdownText puts it back.
         */
        private static final String MSG_TUPLE = "(10)";
        /**
         * Argument key holding the dialog type that onCreateView and onCancel switch on: 1 login
         * progress, 2 country picker, 3 countdown progress.
         */
        private static final String KEY = "type";
        /**
         * Button that displays the chosen country; onCountryItemSelected rewrites its text and
         * skips it when it is null.
         */
        public HwButton anchorButton;
        /**
         * messageView and countdownView are bound only by initProgressView, so for types 1 and 2
         * they stay null and the countdown setters do nothing.
         */
        public HwTextView messageView;
        public HwTextView countdownView;

        /**
         * Creates the dialog fragment.
         *
         * @param type dialog type
         * @return OtpDialogFragment
         */
        public static OtpDialogFragment newInstance(int type) {
            // The type goes into the arguments Bundle, which the framework restores when it
            // re-creates the fragment, unlike plain fields such as anchorButton.
            OtpDialogFragment dialogFragment = new OtpDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY, type);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        /**
         * Creates the dialog fragment with the button showing the selected country.
         *
         * @param type type
         * @param button button
         * @return OtpDialogFragment
         */
        public static OtpDialogFragment newInstanceWithAnchor(int type, HwButton button) {
            OtpDialogFragment dialogFragment = newInstance(type);
            dialogFragment.setAnchorButton(button);
            return dialogFragment;
        }

        /**
         * setAnchorButton.
         *
         * @param anchor anchor
         */
        public void setAnchorButton(HwButton anchor) {
            this.anchorButton = anchor;
        }

        /**
         * setCountdownValue.
         *
         * @param value countdown value.
         */
        public void setCountdownValue(int value) {
            // Formats the value in parentheses, for example 7 becomes "(7)"; nothing happens
            // before initProgressView has bound the view.
            if (countdownView != null) {
                StringBuffer builder = new StringBuffer();
                builder.append(OtpDialogFragment.MSG_PREFIX)
                    .append(value)
                    .append(OtpDialogFragment.MSG_SUFFIX);
                countdownView.setText(builder);
            }
        }

        /**
         * resetCountdownText.
         */
        public void resetCountdownText() {
            // Restores the "(10)" countdown text and swaps the message to the timeout string.
            if (countdownView != null) {
                countdownView.setText(MSG_TUPLE);
            }
            if (messageView != null) {
                messageView.setText(R.string.config_outtime);
            }
        }

        /**
         * Click handler for the country list: shows the tapped entry on the anchor button,
         * extracts its dialling code into the static countryCode through setCountryCode, and
         * closes the picker.
         */
        private void onCountryItemSelected(AdapterView<?> parent,
            View view,
            int position,
            long id) {
            if (parent == null) {
                return;
            }
            Object item = parent.getAdapter().getItem(position);
            // A non-String item becomes an empty string, so indexOf returns -1 and countryCode
            // keeps its previous value.
            String itemStr = (item instanceof String) ? (String) item : "";
            if (anchorButton != null) {
                anchorButton.setText(itemStr);
            }
            int index = itemStr.indexOf('+');
            if ((index != -1) && (itemStr.length() > index)) {
                // Takes the text from the '+' up to, but not including, the last character: for
                // "Name (+49)" the '+' is at index 6, the length is 10, and substring(6, 9) gives
                // "+49".
                String countCode = itemStr.substring(index, itemStr.length() - 1);
                setCountryCode(countCode);
            }
            RcsLog.logDebug(LOG_TAG, "select country and countryCode.");
            dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only a dialog created through newInstance carries arguments; without them a cancel
            // does nothing.
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            int type = SafeInterfaceUtils.getBundleInt(bundle, KEY);
            switch (type) {
                case 1:
                    // Cancelling the login progress aborts the login: the service is logged out,
                    // the tracked current activity is finished and the guide screen is opened.
                    RcsLog.logDebug(LOG_TAG, "progress bar onCancel");
                    RcsUiControl.getInstance().autoLogout(false);
                    Activity activity = RcsUiControl.getInstance().getCurrentActivity();
                    if (activity != null) {
                        SafeInterfaceUtils.finishSafely(activity);
                    }
                    CommonUtils.startGuideActivity(getActivity());
                    break;
                case 3:
                    // Cancelling the countdown dialog tells GuideActivity's SimConfigCountdown to
                    // stop.
                    GuideActivity.SimConfigCountdown.setActive(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each type inflates its own layout; an unknown type returns a null view.
            if (inflater == null) {
                return null;
            }
            Bundle bundle = getArguments();
            View view = null;
            int type = bundle.getInt(KEY);
            switch (type) {
                case 1:
                    view = inflater.inflate(R.layout.progress_dialog, container);
                    View messageView = view.findViewById(R.id.message);
                    if (messageView instanceof HwTextView) {
                        ((HwTextView) messageView).setText(R.string.logining);
                    }
                    // The login progress cannot be dismissed by tapping outside, only by a cancel,
                    // which goes through onCancel type 1.
                    getDialog().setCanceledOnTouchOutside(false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.dlg_country_code, container);
                    ListView listView = view.findViewById(R.id.lv_country_code);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        getActivity(),
                        R.array.countrys_array,
                        android.R.layout.simple_list_item_1);
                    listView.setAdapter(adapter);
                    // The method reference matches AdapterView.OnItemClickListener, so a tap goes
                    // straight to onCountryItemSelected.
                    listView.setOnItemClickListener(this::onCountryItemSelected);
                    // Tapping outside the picker closes it and leaves countryCode unchanged.
                    getDialog().setCanceledOnTouchOutside(true);
                    break;
                case 3:
                    view = initProgressView(inflater, container);
                    break;
                default:
                    break;
            }
            return view;
        }

        /**
         * Binds the message and countdown views for type 3 so that setCountdownValue and
         * resetCountdownText can update them later.
         */
        public final View initProgressView(LayoutInflater inflater, ViewGroup container) {
            View ret = inflater.inflate(R.layout.init_progress_dialog, container);
            messageView = ret.findViewById(R.id.message);
            countdownView = ret.findViewById(R.id.countdown);
            if (messageView != null) {
                messageView.setText(R.string.config_please_wait);
            }
            if (countdownView != null) {
                countdownView.setText(MSG_TUPLE);
            }
            getDialog().setCanceledOnTouchOutside(false);
            return ret;
        }
    }

    private static final String LOG_TAG = "InputOTPActivity";

    // config key of the login time limit, unit: minute
    private static final String LOGIN_TIME_LIMIT_VALUE = "login_time_limit_value";

    // default login time limit, unit: minute
    private static final int LOGIN_TIME_DEFAULT_VALUE = 1;

    /**
     * Bundle keys for the typed number and code, saved in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String CACHE_KEY_MSISDN = "cache_key_msisdn";

    private static final String CACHE_KEY_OTP = "cache_key_otp";

    /**
     * Seconds in the resend countdown; it also seeds the login limit and both counters until
     * loadLoginTimeLimit and the timers overwrite them.
     */
    private static final int OTP_COUNTDOWN = 60;

    // message id of a login time limit tick
    private static final int CONFIG_TIMER_VAL_DEFAULT = 2;

    /**
     * Static so that the activity and the picker fragment share it; initCountryCode and the picker
     * write it, and startLogin sends it for types 2 and 3.
     */
    public static String countryCode;

    /**
     * A single Timer thread runs both the resend and the login-limit tasks; onDestroy cancels it,
     * after which it runs no further tasks.
     */
    public final Timer timer = new Timer();

    public HwEditText msisdnEditText;

    public HwTextView promptTextView;

    public ProgressDialog progressDialog;

    // 1: IMSI over PS, 2: IMSI over Wi-Fi, 3: no IMSI over PS, 4: no IMSI over Wi-Fi
    public int loginState;

    /**
     * True when the SMS port is "0", or on the no-IMSI Wi-Fi path; it gates the reason-20 handling
     * and is sent to the service as login_userHandler.
     */
    public boolean userHandler;

    /**
     * Base label of the resend button; the countdown appends "(n)" to it.
     */
    public String resetOtpText;

    public View otpBar;

    public View msisdnBar;

    public TimerTask resendTask;

    public View contentLayout;

    /**
     * Taken from RcsUiControl.hasSimSubscriber, except in beta mode, where it is forced to false.
     */
    public boolean imsiAvailable;

    public HwEditText otpEditText;

    public HwButton loginButton;

    public HwButton resetButton;

    public HwEditText passwordEditText;

    public HwButton countryCodeButton;

    /**
     * Set after the config is cleared or the login times out; the next reason-25 broadcast then
     * starts an MSISDN login once.
     */
    public boolean needRelogin = false;

    public boolean betaSupport = false;

    /**
     * With an IMSI, lets the first reason-25 failure reveal the number bar without an error
     * dialog.
     */
    public boolean firstAttempt = true;

    /**
     * Network type from RcsAutoConfig: 1 is PS and 0 is Wi-Fi; other values match none of the
     * initLoginFlow branches.
     */
    public int connectivityType;

    /**
     * Set by showLoginPrompt and read at the end of initLoginFlow to decide whether to show the
     * progress dialog.
     */
    public boolean showProgress = false;

    // login time limit, unit: second
    public int loginTimeLimitValue = OTP_COUNTDOWN;

    public TimerTask loginTimeoutTask;

    /**
     * Seconds left in the login limit, reloaded from loginTimeLimitValue by each
     * startLoginTimeoutTimer.
     */
    public int loginNumberCount = OTP_COUNTDOWN;

    /**
     * Seconds left before resend is re-enabled; the timer task posts ticks only while it is above
     * zero.
     */
    public int secondCount = OTP_COUNTDOWN;

    /**
     * Last failure reason from handleLoginFailure, -1 meaning none yet; reasons 25 and 20 steer
     * the retry toward an MSISDN or an OTP login.
     */
    public int loginFailReason = -1;

    /**
     * Holds whichever dialog was shown last, progress or picker; dismissProgressDialog removes
     * whichever one is held.
     */
    public DialogFragment dialogFragment;

    public static String setCountryCode(String countryCode) {
        InputOTPActivity.countryCode = countryCode;
        return countryCode;
    }

    /**
     * Receives ticks posted from the Timer thread: what 1 advances the resend countdown and what 2
     * advances the login limit. A Handler built in a field initializer binds to the looper of the
     * thread that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.what == 1) {
                RcsLog.logDebug(LOG_TAG, "handleMessage!");
                tickResendCount();
            }
            if (msg.what == CONFIG_TIMER_VAL_DEFAULT) {
                RcsLog.logDebug(LOG_TAG, "handleMessage LOGIN_TIME_COUNT_DOWN!");
                tickLoginTimeout();
            }
        }
    };

    /**
     * Called for reason 25, when a number is required. With an IMSI, the first occurrence only
     * reveals the number bar; later ones and every no-IMSI case show an error and re-enable
     * resend.
     */
    public final void validateInput() {
        if (imsiAvailable) {
            if (!firstAttempt) {
                CommonUtils.showLoginErrorDialog(this, getString(R.string.msisdn_invalid_input_msisdn_plz));
                setResendEnabled(true);
            }
        } else {
            CommonUtils.showLoginErrorDialog(this, getString(R.string.msisdn_invalid_input_msisdn_plz));
            setResendEnabled(true);
        }

        if (msisdnBar != null && promptTextView != null && !msisdnBar.isShown()) {
            showMsisdnBar();
            promptTextView.setText(R.string.msisdn_message);
        }
        firstAttempt = false;

        String smsPort = CommonUtils.getSmsPort();
        RcsLog.logDebug(LOG_TAG, "smsPort = " + smsPort);
        // The same "0" SMS-port check that sets userHandler in initConnectivity.
        if ("0".equals(smsPort)) {
            if ((otpBar.getVisibility() != View.VISIBLE)
                && (loginState != 4)) {
                RcsLog.logDebug(LOG_TAG, "rcs_config:otp display");
                // Showing the bar through setOtpBarVisibility starts the 60-second countdown, and
                // the setResendEnabled(true) that follows cancels it at once and unlocks the
                // inputs.
                setOtpBarVisibility(View.VISIBLE);
            }
            setResendEnabled(true);
        }
    }

    /**
     * Locks the number field and the country button while a resend countdown runs, and unlocks
     * them when it ends.
     */
    public final void setInputsEnabled(boolean enabled) {
        if (msisdnEditText != null) {
            msisdnEditText.setEnabled(enabled);
        }

        if (countryCodeButton != null) {
            countryCodeButton.setEnabled(enabled);
        }
    }

    public final void showMsisdnBar() {
        countryCodeButton.setVisibility(View.VISIBLE);
        msisdnBar.setVisibility(View.VISIBLE);
    }

    public final void setResendEnabled(boolean enabled) {
        // Does nothing while the OTP bar is hidden, so calls made with the bar gone neither start
        // nor stop a countdown.
        if (otpBar.getVisibility() != View.VISIBLE || resetButton == null) {
            return;
        }
        if (Boolean.valueOf(enabled)) {
            cancelResendTask();
            resetButton.setText(resetOtpText);
            resetButton.setEnabled(true);
            setInputsEnabled(true);
        } else {
            resetButton.setEnabled(false);
            setInputsEnabled(false);

            // The counter must be reset before the timer starts, because the task posts only while
            // the counter is above zero.
            secondCount = OTP_COUNTDOWN;
            StringBuffer resetButtonTextTemp = new StringBuffer(resetOtpText);
            resetButton.setText(
                resetButtonTextTemp.append("(").append(secondCount).append(")").toString());
            // Shows "label(60)" at once; after that, tickResendCount updates the label once per
            // second.
            startResendTimer();
        }
    }

    public final void setOtpBarVisibility(int vis) {
        otpBar.setVisibility(vis);
        // Only showing the bar starts a countdown; hiding it only changes visibility.
        if (Integer.valueOf(vis) == View.VISIBLE) {
            setResendEnabled(Boolean.valueOf(false));
        }
    }

    /**
     * Used only on the beta paths, where a password replaces the OTP.
     */
    public final void setPasswordVisibility(int viq) {
        if (passwordEditText != null) {
            passwordEditText.setVisibility(viq);
        }
    }

    /**
     * Shows the type-1 progress dialog and starts the login time limit with it, so a timeout can
     * dismiss the dialog.
     */
    public final void showProgressDialog() {
        int dialogType = 1;
        dialogFragment =
            InputOTPActivity.OtpDialogFragment.newInstanceWithAnchor(dialogType, countryCodeButton);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, "dialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        ft.show(dialogFragment).commitAllowingStateLoss();

        RcsLog.logDebug(LOG_TAG, "enter function [showProgressDlg] call [initTimeTaskForLogin]");
        startLoginTimeoutTimer();
    }

    public final void initLoginFlow() {
        // Used as the prompt text on the IMSI paths; an empty value falls back to the welcome
        // string.
        String protocol = ConfigReader.getString("hn_rcs_protocol");

        // connectivity type 1: PS, 0: Wi-Fi
        if (imsiAvailable && (connectivityType == 1)) {
            // With an IMSI, showLoginPrompt starts an IMSI login at once and sets showProgress.
            // loginState 1 is PS and 2 is Wi-Fi.
            showLoginPrompt(protocol);
            loginState = 1;
        } else if (imsiAvailable && (connectivityType == 0)) {
            showLoginPrompt(protocol);
            loginState = 2;
        } else if (!imsiAvailable && (connectivityType == 0)) {
            // No IMSI on Wi-Fi: no progress dialog until the user taps login; the number bar opens
            // and userHandler is forced true.
            showProgress = false;
            userHandler = true;

            showMsisdnBar();
            contentLayout.setVisibility(View.VISIBLE);
            // Beta mode prefills the number from BetaLoginControl and shows the password field
            // instead of the OTP bar.
            if (betaSupport) {
                String phoneNumber = BetaLoginControl.getPhoneNumber(this);
                msisdnEditText.setText(phoneNumber);
                setOtpBarVisibility(View.GONE);
                setResendEnabled(false);
                setPasswordVisibility(View.VISIBLE);
            } else {
                setOtpBarVisibility(View.GONE);
                setResendEnabled(true);
            }
            promptTextView.setText(R.string.need_msisdn);
            loginState = 4;
        } else if (!imsiAvailable && (connectivityType == 1)) {
            // No IMSI on PS: only beta mode opens the inputs; otherwise the views stay as
            // inflated.
            loginState = 3;
            if (betaSupport) {
                showProgress = false;

                showMsisdnBar();
                promptTextView.setText(R.string.need_msisdn);
                String phoneNumber = BetaLoginControl.getPhoneNumber(this);
                msisdnEditText.setText(phoneNumber);
                contentLayout.setVisibility(View.VISIBLE);
                setOtpBarVisibility(View.GONE);
                setResendEnabled(false);
                setPasswordVisibility(View.VISIBLE);
            }
        } else {
            RcsLog.logDebug(LOG_TAG, "All possibilities listed, no else needed");
        }

        // Only the IMSI branches set showProgress, through showLoginPrompt.
        if (showProgress) {
            showProgressDialog();
        }
    }

    /**
     * Runs on the main thread once per second. Starting from 60 it shows "label(59)" down to
     * "label(1)", and on reaching 0 it restores the plain label, unlocks the inputs and cancels
     * the task.
     */
    public final void tickResendCount() {
        RcsLog.logDebug(LOG_TAG, "secondCount = " + secondCount);
        if ((secondCount > 0) && (resetButton != null)) {
            secondCount--;
            StringBuffer resetButtonTextTemp = new StringBuffer(resetOtpText);
            resetButton.setText(
                resetButtonTextTemp.append("(").append(secondCount).append(")").toString());

            if (secondCount == 0) {
                resetButton.setText(resetOtpText);
                resetButton.setEnabled(true);
                setInputsEnabled(true);

                cancelResendTask();
            }
        }
    }

    public final void cancelResendTask() {
        if (resendTask != null) {
            resendTask.cancel();
            resendTask = null;
        }
        // purge drops the cancelled tasks from the shared Timer queue.
        timer.purge();
    }

    public void cancelLoginTimeoutTask() {
        if (loginTimeoutTask != null) {
            loginTimeoutTask.cancel();
            loginTimeoutTask = null;
        }
        timer.purge();
    }

    /**
     * Converts the configured minutes to seconds. A negative value is clamped to 0, and 0 disables
     * the limit. After a recorded timeout the minimum is 2 minutes: config 1 gives 120 s, config 5
     * gives 300 s, and config 1 without the flag gives 60 s.
     */
    public final void loadLoginTimeLimit() {
        int limitValue = ConfigReader.getInt(LOGIN_TIME_LIMIT_VALUE,
            InputOTPActivity.LOGIN_TIME_DEFAULT_VALUE);

        RcsLog.logDebug(LOG_TAG, "enter function [iniConfigEnvironment], limitValue is ["
            + limitValue + "]");
        if (limitValue < 0) {
            limitValue = 0;
        }

        if (limitValue == 0) {
            loginTimeLimitValue = 0;
        } else if (RcsUiControl.getInstance().getRcsBoolean(
            "firstLoginSuccessAfterPoweronWithSim")) {
            if (limitValue <= 2) {
                final int fixedMinute = 2;
                loginTimeLimitValue = fixedMinute * 60;
            } else {
                loginTimeLimitValue = limitValue * 60;
            }
        } else {
            loginTimeLimitValue = limitValue * 60;
        }

        RcsLog.logDebug(LOG_TAG, "enter function [iniConfigEnvironment], mLoginTimeLimitValue is ["
            + loginTimeLimitValue + "s]");
    }

    public final void dismissProgressDialog() {
        // The dialog is removed only while it is visible.
        if ((dialogFragment != null) && dialogFragment.isVisible()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(dialogFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Handles broadcast from RCS service.
     *
     * @param register registration status
     * @param reason reason code
     */
    public void handleBroadcast(int register, int reason) {
        // register 1 means success and 2 failure, and other values are ignored. The checks for
        // reasons 25, 18, 20 and 7 return before the progress dialog and the login timer are
        // cleared, so those broadcasts leave both running.
        if ((register == 1) || (register == 2)) {
            RcsLog.logDebug(LOG_TAG, "get broadcast, status: " + register + ", reason: " + reason);
            // A reason-25 broadcast after the config was cleared, or after a timeout, starts an
            // MSISDN login once and clears the flag.
            if ((this.needRelogin) && (reason == 25)) {
                startLogin(3);
                this.needRelogin = false;
                return;
            } else if (reason == 18) {
                RcsLog.logDebug(LOG_TAG, "REASON_CONF_RETRY_LATER,Ui not concern this broadcast!");
                return;
            }
            // Reason 20 is ignored unless the user enters the OTP.
            if ((!this.userHandler) && (reason == 20)) {
                return;
            }
            if (reason == 7) {
                // Reason 7 triggers a logout followed by a fresh type-1 login with empty extras.
                ActivityBindService.getInstance().logout(Boolean.valueOf(false));
                ActivityBindService.getInstance().loginWithArgs(new Bundle(), 1);
                return;
            }
            dismissProgressDialog();
            RcsLog.logDebug(LOG_TAG,
                    "enter function [handleBroadcast] call [clearLoginCountDownTask]"
                            + " to clear the login time limit timer");
            cancelLoginTimeoutTask();
            switch (register) {
                case 1:
                    openWelcomeActivity();
                    break;
                case 2:
                    showLoginFailure(reason);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records the reason so the next retry can choose between MSISDN and OTP. Most reasons show an
     * error dialog and re-enable resend; reason 8 does nothing.
     */
    public final void handleLoginFailure(int reasonCode) {
            RcsLog.logDebug(LOG_TAG, "handle fail, reason: " + reasonCode);
            loginFailReason = reasonCode;
            switch (reasonCode) {
                case 8:
                    break;
                case 1:
                    CommonUtils.showLoginErrorDialog(this, getString(R.string.connect_error));
                    setResendEnabled(Boolean.valueOf(true));
                    break;
                case 6:
                    CommonUtils.showLoginErrorDialog(this, getString(R.string.unknown_error));
                    setResendEnabled(Boolean.valueOf(true));
                    break;
                case 17:
                    CommonUtils.showLoginErrorDialog(this, getString(R.string.login_failed_rcs_message,
                        Integer.valueOf(1),
                        Integer.valueOf(2)));
                    setResendEnabled(Boolean.valueOf(true));
                    break;
                case 20:
                    // Reveals the OTP bar, which also starts its countdown, and asks for the code,
                    // but only when the user enters the code.
                    if (userHandler) {
                        if ((otpBar != null) && (otpBar.getVisibility() != View.VISIBLE)) {
                            setOtpBarVisibility(View.VISIBLE);
                        }
                        Toast.makeText(this, getString(R.string.otp_input), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 32:
                    CommonUtils.showLoginErrorDialog(this, getString(R.string.otp_invalid_get_again));
                    setResendEnabled(Boolean.valueOf(true));
                    break;
                case 25:
                    validateInput();
                    break;
                default:
                    RcsLog.logDebug(LOG_TAG, "enter default branch.");
                    // The initial -1 skips the dialog but still re-enables resend.
                    if (reasonCode != -1) {
                        RcsLog.logDebug(LOG_TAG, "showLoginFailedAlertDlg with unKnow error");
                        CommonUtils.showLoginErrorDialog(this, getString(R.string.unknown_error));
                    }
                    setResendEnabled(Boolean.valueOf(true));
            }
    }

    /**
     * Starts an IMSI login (type 1) right away and hides both input bars; showProgress makes
     * initLoginFlow show the progress dialog.
     */
    public final void showLoginPrompt(String text) {
        showProgress = true;
        startLogin(1);
        otpBar.setVisibility(View.GONE);
        msisdnBar.setVisibility(View.GONE);
        if (!"".equals(text)) {
            promptTextView.setText(text);
        } else {
            promptTextView.setText(R.string.welcome_text);
        }
    }

    /**
     * IMSI-path login. In state 1 it retries by MSISDN after a reason-25 failure and by IMSI
     * otherwise; state 2 defers to handleSmsPortLogin.
     */
    public final void onLoginButtonClicked() {
        RcsLog.logDebug(LOG_TAG, "onClick_Login_button:loginFailReason " + loginFailReason);
        if (loginState == 1) {
            if (loginFailReason == 25) {
                startLogin(3);
            } else {
                startLogin(1);
            }
        }
        if (loginState == 2) {
            handleSmsPortLogin();
        }
    }

    /**
     * No-IMSI login: beta mode sends number and password (type 2), a visible OTP bar sends the
     * code (type 4), and otherwise the number goes to the server (type 2).
     */
    public final void loginAfterBroadcast() {
        if (betaSupport) {
            startLogin(2);
        } else if ((otpBar != null) && otpBar.isShown()) {
            startLogin(4);
        } else {
            startLogin(2);
        }
    }

    @Override
    public void onBackPressed() {
        RcsLog.logDebug(LOG_TAG, "pressBack");
        // Logs the service out before the activity is left.
        RcsUiControl.getInstance().autoLogout(false);
        super.onBackPressed();
    }

    /**
     * onChooseCountryCode.
     *
     * @param view event view
     */
    public void onChooseCountryCode(View view) {
        // Replaces the dialogFragment reference with the picker, so a later dismissProgressDialog
        // acts on the picker.
        dialogFragment =
            InputOTPActivity.OtpDialogFragment.newInstanceWithAnchor(2,
                countryCodeButton);
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, "dialog");
        ft.show(dialogFragment).commitAllowingStateLoss();
    }

    /**
     *  onClickLoginButton.
     *
     * @param view event view
     */
    public void onClickLoginButton(View view) {
        // The checks run in order: empty visible number, empty visible OTP, airplane mode, network
        // type 2, RCS switch off. The first one that matches ends the click without sending
        // anything.
        if (msisdnEditText != null) {
            String msisdn = msisdnEditText.getText().toString();
            if (msisdnEditText.isShown()
                && TextUtils.isEmpty(msisdn)) {
                Toast.makeText(this, getString(R.string.msisdn_input), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if ((otpEditText != null)
            && otpEditText.isShown()
            && (otpEditText.getText() != null)
            && TextUtils.isEmpty(otpEditText.getText().toString())) {
            Toast.makeText(this,
                getString(R.string.otp_input), Toast.LENGTH_SHORT).show();
            return;
        }
        // Airplane mode ends the click with no message.
        if (RcsAutoConfig.isAirplaneModeOn(this)) {
            return;
        }
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RcsAutoConfig.isRcsSwitchOn()) {
            Toast.makeText(this, R.string.rcs_service_off, Toast.LENGTH_SHORT).show();
            return;
        }

        if (imsiAvailable) {
            onLoginButtonClicked();
        } else {
            loginAfterBroadcast();
        }

        // The progress dialog and its time limit start only after the login request has been sent.
        showProgressDialog();
        cancelResendTask();
        setResendEnabled(true);
    }

    /**
     * onClickOtpReset.
     *
     * @param view event view
     */
    public void onClickOtpReset(View view) {
        RcsLog.logDebug(LOG_TAG, "onClickOtpReset sendBroadcast!");
        // Requests a new code under the same input and network checks as login, but without the
        // airplane-mode test.
        if (msisdnEditText.isShown()
            && TextUtils.isEmpty(msisdnEditText.getText())) {
            Toast.makeText(this, R.string.msisdn_input, Toast.LENGTH_SHORT).show();
            return;
        }
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RcsAutoConfig.isRcsSwitchOn()) {
            Toast.makeText(this, R.string.rcs_service_off, Toast.LENGTH_SHORT).show();
            return;
        }

        // State 2 retries through retryLoginAfterFailure, and states 3 and 4 send the number to
        // the server (type 2). For any other state nothing is sent, but the toast and the
        // countdown still follow.
        switch (loginState) {
            case 2:
                retryLoginAfterFailure();
                break;
            case 3:
            case 4:
                startLogin(2);
                break;
            case 5:
                startLogin(3);
                break;
            default:
                break;
        }
        Toast.makeText(this, R.string.otp_sms_phone, Toast.LENGTH_SHORT).show();
        // Starts the 60-second lock on the resend button, if the OTP bar is visible.
        setResendEnabled(Boolean.valueOf(false));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RcsLog.logDebug(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // With no network, the activity returns to the guide screen and finishes without inflating
        // its layout.
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            RcsLog.logDebug(LOG_TAG,
                "network disconnected,finish current activity,get back guide activity");
            CommonUtils.startGuideActivity(this);
            SafeInterfaceUtils.finishSafely(this);
        } else {
            setContentView(R.layout.input_otp);
            // initConnectivity must come first because initCountryCode, called from initViews,
            // reads betaSupport; initLoginFlow needs the views bound.
            initConnectivity();
            initViews();

            RcsUiControl.getInstance().addActivity(this);
            initLoginFlow();
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Timer timerLocal = timer;
        if (timerLocal != null) {
            // Cancelling the timer stops any further ticks from reaching the views of a destroyed
            // activity.
            timerLocal.cancel();
        }
        RcsUiControl.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only into fields that are visible; initLoginFlow has already run in onCreate,
        // so visibility follows the new flow.
        if ((msisdnEditText != null) && msisdnEditText.isShown()) {
            CharSequence msisdn = savedInstanceState.getCharSequence(CACHE_KEY_MSISDN);
            if (!TextUtils.isEmpty(msisdn)) {
                msisdnEditText.setText(msisdn);
            }
        }

        if ((otpEditText != null) && otpEditText.isShown()) {
            CharSequence otp = savedInstanceState.getCharSequence(CACHE_KEY_OTP);
            if (!TextUtils.isEmpty(otp)) {
                otpEditText.setText(otp);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        super.onSaveInstanceState(outState);
        // Saves only non-empty text from visible fields.
        if ((msisdnEditText != null) && msisdnEditText.isShown()) {
            CharSequence msisdn = msisdnEditText.getText();
            if (!TextUtils.isEmpty(msisdn)) {
                outState.putCharSequence(CACHE_KEY_MSISDN, msisdn);
            }
        }

        if ((otpEditText != null) && otpEditText.isShown()) {
            CharSequence otp = otpEditText.getText();
            if (!TextUtils.isEmpty(otp)) {
                outState.putCharSequence(CACHE_KEY_OTP, otp);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the network-instability flag that each startLogin clears again.
        ActivityBindService.getInstance().setBoolBehavior("loginFlagWhenNetworkInstability", true);
    }

    public final void retryLoginAfterFailure() {
        // A reason-25 failure retries with the MSISDN. Otherwise, if the number field is shown,
        // config 201 is cleared and needRelogin is set, so the server's next reason 25 leads
        // handleBroadcast to an MSISDN login; then an IMSI login starts.
        if (loginFailReason == 25) {
            startLogin(3);
        } else {
            if ((msisdnEditText != null) && msisdnEditText.isShown()) {
                ActivityBindService.getInstance().setConfig(201, Integer.MAX_VALUE, "");
                needRelogin = true;
            }
            startLogin(1);
        }
    }

    public final void handleSmsPortLogin() {
        String smsPort = CommonUtils.getSmsPort();
        RcsLog.logDebug(LOG_TAG, "onClick_Login_button:smsPort " + smsPort);

        // With SMS port "0", a retry after reason 20 sends the typed OTP, and anything else
        // retries by IMSI; other ports behave like retryLoginAfterFailure.
        if ("0".equals(smsPort)) {
            if (loginFailReason == 20) {
                startLogin(4);
            } else {
                startLogin(1);
            }
        } else {
            if (loginFailReason == 25) {
                startLogin(3);
            } else {
                if ((msisdnEditText != null) && msisdnEditText.isShown()) {
                    RcsLog.logDebug(LOG_TAG,
                        "clear the config before re login under UI_TYPE_IMSI_WIFI and smsPort != 0");
                    ActivityBindService.getInstance().setConfig(201, Integer.MAX_VALUE, "");
                    needRelogin = true;
                }
                startLogin(1);
            }
        }
    }

    /**
     * Binds the layout views to the fields that the login flow and handlers use; initLoginFlow
     * dereferences several of them without null checks.
     */
    public final void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.rcs_service));
        }

        contentLayout = findViewById(R.id.ll_input_content);

        resetOtpText = getString(R.string.reset_otp);
        // A non-cancelable ProgressDialog; onDestroy dismisses it if it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.logining));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        promptTextView = findViewById(R.id.tv_prompt);
        promptTextView.setVisibility(View.VISIBLE);

        countryCodeButton = findViewById(R.id.bt_country_code);
        initCountryCode();

        msisdnBar = findViewById(R.id.ll_input_msisdn_bar);
        msisdnEditText = findViewById(R.id.et_input_msisdn);

        otpBar = findViewById(R.id.ll_input_otp_bar);
        otpEditText = findViewById(R.id.input_opt);
        resetButton = findViewById(R.id.reset_button);
        loginButton = findViewById(R.id.login_button);

        passwordEditText = findViewById(R.id.et_passwd);
    }

    public final void initConnectivity() {
        connectivityType = RcsAutoConfig.getNetworkType(getApplicationContext());

        betaSupport = CommonUtils.isBetaSupported();
        RcsLog.logDebug(LOG_TAG, "mBetaSupport =" + betaSupport);
        // Beta mode forces the no-IMSI paths and turns off user OTP handling.
        if (betaSupport) {
            imsiAvailable = false;
            userHandler = false;
        } else {
            imsiAvailable = RcsUiControl.getInstance().hasSimSubscriber();
            userHandler = "0".equals(CommonUtils.getSmsPort());
        }

        StringBuilder connStringBuilder = new StringBuilder();
        connStringBuilder.append("Connectivity type: ");
        if (connectivityType == 1) {
            connStringBuilder.append("PS, ");
        } else if (connectivityType == 0) {
            connStringBuilder.append("WIFI, ");
        } else {
            connStringBuilder.append("nothing, ");
        }

        String imsi = "true";
        if (!imsiAvailable) {
            imsi = "false";
        }
        connStringBuilder.append("imsi available is: ").append(imsi);
        RcsLog.logDebug(LOG_TAG, connStringBuilder.toString());
        // The time limit is loaded here so it is ready before any progress dialog starts the login
        // timer.
        loadLoginTimeLimit();
    }

    public final void initCountryCode() {
        // The code comes from the SIM, and beta mode overrides it with "+86".
        countryCode = CountryCodeUtil2.getCountryCode(getApplicationContext());
        if (betaSupport) {
            countryCode = "+86";
        }

        RcsLog.logError(LOG_TAG, "get country code from sim");
        // Without a code, the first entry of the country array is shown, and its code is cut out
        // exactly as in onCountryItemSelected.
        if (TextUtils.isEmpty(countryCode)) {
            RcsLog.logError(LOG_TAG,
                "init SpCountryItem fail, can't get country from SIM. Set Sp selection index -1");
            countryCodeButton.setText(getResources().getStringArray(
                R.array.countrys_array)[0]);
            String countryDefaultTemp = getResources().getStringArray(
                R.array.countrys_array)[0];
            if (countryDefaultTemp != null) {
                int index = countryDefaultTemp.indexOf('+');
                countryCode =
                    countryDefaultTemp.substring(index, countryDefaultTemp.length() - 1);
            }
        } else {
            RcsLog.logError(LOG_TAG,
                "init SpCountryItem according to SIM success. Set Sp selection index ");
            // With a code, the button shows the country name that CountryCodeUtil2 finds for it.
            countryCodeButton.setText(
                CountryCodeUtil2.findCountryByCode(
                    getApplicationContext(),
                    countryCode));
        }
    }

    public final void startResendTimer() {
        // Runs on the Timer thread; it only posts message 1, and the decrement happens on the main
        // thread in tickResendCount.
        resendTask = new TimerTask() {
            @Override
            public void run() {
                if (getSecondCount(InputOTPActivity.this) > 0) {
                    getMessageHandler(InputOTPActivity.this).sendEmptyMessage(1);
                    RcsLog.logDebug(LOG_TAG, "TimerTask sendMessage!");
                }
            }
        };
        // First run after 1 s, then every second.
        timer.schedule(resendTask, 1000L, 1000L);
    }

    public final void startLoginTimeoutTimer() {
        // Copies the limit in seconds; 0 disables it, so no task is scheduled. For a 120 s limit,
        // the timeout fires on the 120th tick.
        loginNumberCount = loginTimeLimitValue;
        if (loginNumberCount == 0) {
            RcsLog.logDebug(LOG_TAG,
                "enter function [initTimeTaskForLogin], numberCount is 0, return");
            return;
        }

        loginTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (getLoginNumberCount(InputOTPActivity.this) > 0) {
                    getMessageHandler(InputOTPActivity.this).sendEmptyMessage(CONFIG_TIMER_VAL_DEFAULT);
                    RcsLog.logDebug(LOG_TAG, "LoginTimerTask sendMessage!");
                }
            }
        };

        timer.schedule(loginTimeoutTask, 1000L, 1000L);
    }

    // type 1: IMSI, 2: MSISDN to server (password in beta), 3: MSISDN, 4: OTP
    public final void startLogin(int type) {
        // Type 1 sends no number. Type 3 prepends countryCode, so "+49" and "123" become "+49123".
        // Type 2 sends the bare number with either the password or the country code.
        Bundle extras = new Bundle();
        String phoneNum = "";
        String loginType = "unknow";

        if (msisdnEditText != null) {
            // normalizeNumber strips formatting characters before the prefix step.
            phoneNum = CommonMethodUtils.removeGermanZeroPrefix(PhoneNumberUtils
                .normalizeNumber(msisdnEditText.getText().toString()));
            RcsLog.logDebug(LOG_TAG, "check phoneNum !");
        }
        switch (type) {
            case 1:
                loginType = "loginWithImsi";
                break;
            case 3:
                loginType = "StartWithMsisdn";
                extras.putString("login_num", new StringBuffer().
                        append(countryCode).append(phoneNum).toString());
                break;
            case 4:
                loginType = "StartWithOTP";
                if ((otpEditText != null) && (otpEditText.getText() != null)) {
                    extras.putString("login_otp", otpEditText.getText().toString());
                }
                break;
            case 2:
                if (betaSupport) {
                    loginType = "beta login";
                    String passwd = "";
                    if ((passwordEditText != null) && (passwordEditText.getText() != null)) {
                        passwd = passwordEditText.getText().toString();
                    }
                    extras.putString("login_pwd", passwd);
                } else {
                    loginType = "loginServer";
                    extras.putString("login_cntryCode", countryCode);
                }
                extras.putString("login_num", phoneNum);
                break;
            default:
                break;
        }

        RcsLog.logDebug(LOG_TAG, "login type: " + loginType);
        // Every type carries userHandler, and every call clears the network-instability flag.
        extras.putBoolean("login_userHandler", userHandler);
        ActivityBindService.getInstance().loginWithArgs(extras, type);
        ActivityBindService.getInstance().setBoolBehavior("loginFlagWhenNetworkInstability", false);
    }

    public final void showLoginFailure(int reason) {
        // Makes sure the inputs are visible before handleLoginFailure shows errors or bars.
        if ((this.contentLayout != null) && !this.contentLayout.isShown()) {
            this.contentLayout.setVisibility(View.VISIBLE);
        }
        handleLoginFailure(reason);
        if ((loginState == 1)
            && (loginButton != null)) {
            loginButton.setText(R.string.login);
        }
    }

    public final void openWelcomeActivity() {
        Intent launchIntent = new Intent(this, WelcomeActivity.class);
        SafeInterfaceUtils.startActivitySafely(launchIntent, this);
    }

    /**
     * When the counter reaches zero, the login is treated as failed: the inputs show, the progress
     * dialog and timer are stopped, an error dialog appears and the service is logged out. The
     * recorded flag raises the next limit to at least 2 minutes, and needRelogin is set.
     */
    public final void tickLoginTimeout() {
        RcsLog.logDebug(LOG_TAG,
            "enter loginTimeCountDown ! numberCount = " + loginNumberCount);
        if (loginNumberCount > 0) {
            loginNumberCount--;
            if (loginNumberCount == 0) {
                if ((this.contentLayout != null) && !this.contentLayout.isShown()) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                }
                dismissProgressDialog();
                RcsLog.logDebug(LOG_TAG,
                    "enter function [loginTimeCountDown] call [clearLoginCountDownTask]"
                        + " to clear the login time limit timer");
                cancelLoginTimeoutTask();

                CommonUtils.showLoginErrorDialog(this, getString(R.string.login_failed_rcs_message,
                    Integer.valueOf(1),
                    Integer.valueOf(2)));
                ActivityBindService.getInstance().logout(true);
                RcsUiControl.getInstance().recordRcsInfo(
                    "firstLoginSuccessAfterPoweronWithSim", true);
                needRelogin = true;
            }
        }
    }

    /**
     * Static accessors used by the anonymous TimerTask bodies to read the counters and reach the
     * handler.
     */
    public static int getSecondCount(InputOTPActivity activity) {
        return activity.secondCount;
    }

    public static Handler getMessageHandler(InputOTPActivity activity) {
        return activity.messageHandler;
    }

    public static int getLoginNumberCount(InputOTPActivity activity) {
        return activity.loginNumberCount;
    }

    public static void tickResendCountStatic(InputOTPActivity activity) {
        activity.tickResendCount();
    }

    public static void tickLoginTimeoutStatic(InputOTPActivity activity) {
        activity.tickLoginTimeout();
    }
}
