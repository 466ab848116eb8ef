/*
 * Runs the RCS bootstrap screen and decides when the bootstrap step counts as finished. onCreate
 * reads the china_profile config value. For "1" it shows a fixed registered-success layout whose
 * button calls proceed. For any other value it builds an RcsBootstrapView presenter, gives it the
 * intent extras and an ActivityListener, and that listener's callbacks come back into this
 * activity. proceed (outside profile "1"), the Handler's 101 message and finishBootstrap all reach
 * setBootFinish, which stores the finished flag in the "rcsdata" preferences and broadcasts it.
 * The Handler also drives the countdown of the OTP dialog fragment held in dialogFragment.
 */
package com.hihonor.rcs.configuration;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

public class RcsRootstrapActivity extends Activity {
    public View parentView;

    public RcsBootstrapView presenter;

    public ActivityListener listener;

    /**
     * Opened in onCreate and cleared in onDestroy; while it is null setBootFinish skips the
     * preference write but still sends the broadcast.
     */
    public SharedPreferences preferences = null;

    public boolean userOperate = true;

    /**
     * Config value read in onCreate. Only the exact string "1" picks the registered-success
     * layout, and in that case proceed finishes without calling setBootFinish. Any other value,
     * including null, takes the bootstrap-view path.
     */
    public String chinaProfile = "0";

    /**
     * Dialog that the Handler updates and dismissFragment removes; every use checks it for null or
     * for its type first, so a missing or different fragment is ignored.
     */
    public DialogFragment dialogFragment;

    /**
     * Removes the fragment only while it is visible. commitAllowingStateLoss lets the removal go
     * through even after the activity state has been saved, as when this runs from onDestroy or
     * from a late Handler message.
     */
    public final void dismissFragment() {
        if (null != dialogFragment && dialogFragment.isVisible()) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(dialogFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * A null context returns here without finishing the activity. Otherwise boot completion is
     * recorded first, except under profile "1", and then the activity finishes.
     */
    public final void proceed(Context context) {
        if (null == context) {
            return;
        }
        if (!"1".equals(chinaProfile)) {
            setBootFinish();
        }
        SafeInterfaceUtils.finishSafely(this);
    }

    /**
     * Receives the presenter's callbacks. Closing the bootstrap view behaves like the
     * registered-success button, and the protocol link opens UserProtocolAvtivity on top of this
     * activity.
     */
    public class ActivityListener implements RcsBootstrapView.BootstrapCallback {
        public ActivityListener() {
        }

        @Override
        public void onBootstrapClosed() {
            RcsRootstrapActivity.this.proceed(getApplicationContext());
        }

        @Override
        public void onProtocolClicked() {
            Intent intent = new Intent();
            intent.setClass(RcsRootstrapActivity.this, UserProtocolAvtivity.class);
            startActivity(intent);
        }
    }

    // 100: countdown update, 101: continue to OTP input, 102: countdown finished, 103: configuration error
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // The countdown value travels in msg.obj and anything but an Integer shows 0: an obj
            // of 30 gives setCountdownValue(30), while a String gives setCountdownValue(0).
            if (msg.what == 100) {
                int value = 0;
                if (msg.obj instanceof Integer) {
                    value = (int) msg.obj;
                }
                if (dialogFragment instanceof InputOTPActivity.OtpDialogFragment) {
                    ((InputOTPActivity.OtpDialogFragment) dialogFragment).setCountdownValue(value);
                }
            }

            // The dialog is removed before the OTP activity starts, and boot completion is
            // recorded before this activity finishes. REORDER_TO_FRONT brings an existing
            // InputOTPActivity forward instead of stacking a new one.
            if (msg.what == 101) {
                dismissFragment();
                Intent intent = new Intent(RcsRootstrapActivity.this, InputOTPActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                SafeInterfaceUtils.startActivitySafely(intent, RcsRootstrapActivity.this);
                setBootFinish();
                SafeInterfaceUtils.finishSafely(RcsRootstrapActivity.this);
            }

            if (msg.what == 102) {
                if (dialogFragment instanceof InputOTPActivity.OtpDialogFragment) {
                    ((InputOTPActivity.OtpDialogFragment) dialogFragment).resetCountdownText();
                }
            }
            // A configuration error closes the dialog and reports it with a toast, while the
            // bootstrap screen stays open.
            if (msg.what == 103) {
                dismissFragment();
                Toast.makeText(RcsRootstrapActivity.this, R.string.config_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * userOperate defaults to true when the extra is absent. The presenter must already exist,
     * which setupViews ensures. The welcome message is passed on only when CommonUtils reports
     * welcome as enabled.
     */
    public final void readIntentExtras() {
        Intent it = getIntent();
        if (null == it) {
            return;
        }
        userOperate = SafeInterfaceUtils.getIntentBoolean(it, "rcs_rootstrap_useroperate", true);
        if (!CommonUtils.isWelcomeEnabled()) {
            return;
        }
        presenter.setWelcomeMessage(SafeInterfaceUtils.getIntentString(it, "rcs_welcome_message"));
    }

    /**
     * Runs only on the non-"1" path. The presenter is created before readIntentExtras because that
     * method passes the welcome message into it, and init comes last so it sees those extras.
     */
    public final void setupViews() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        parentView = findViewById(R.id.rcs_layout_parentview);
        listener = new ActivityListener();
        presenter = new RcsBootstrapView();
        readIntentExtras();
        presenter.init(this, parentView, listener);
    }

    /**
     * commit writes the flag synchronously before the broadcast goes out, and the broadcast
     * reaches only receivers that hold the named permission.
     */
    public final void setBootFinish() {
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("rcs_rootstrap_key_", true);
            edit.commit();
        }

        Intent intent = new Intent("com.hihonor.rcs.updatebootstraplogin");
        sendBroadcast(intent, "hihonor.permission.RootStrap");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("rcsdata",
                Context.MODE_PRIVATE);
        chinaProfile = ConfigReader.getConfigString("china_profile");
        RcsLog.logDebug("RcsRootstrapActivity", "onCreate mChinaProfile-" + chinaProfile);
        if ("1".equals(chinaProfile)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.rcs_cmcc_registered_sucesful);

            HwButton view2 = (HwButton) findViewById(R.id.registered_know);

            HwTextView warning = (HwTextView) findViewById(
                    R.id.rcs_registered_sucesful_warning_text);
            // The two texts are joined with a line separator so they show as two lines in one
            // view.
            String content = getString(R.string.text_registered_new)
                    + System.lineSeparator() + getString(R.string.text_trafficprompt_new);
            warning.setText(content);
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RcsRootstrapActivity.this.proceed(getApplicationContext());
                }
            });
        } else {
            setContentView(R.layout.rcs_activity_rootstrapview);
            setupViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and cleared so later calls see null. The fragment is dismissed
        // after the super call, where commitAllowingStateLoss avoids a state-loss exception.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }

        listener = null;
        preferences = null;

        dismissFragment();
        dialogFragment = null;
    }

    /**
     * These static entry points only delegate to the instance methods of the given activity, so a
     * null activity throws.
     */
    public static void dismissDialogFragment(final RcsRootstrapActivity activity) {
        activity.dismissFragment();
    }

    public static void proceedFromContext(final RcsRootstrapActivity activity, Context context) {
        activity.proceed(context);
    }

    public static void finishBootstrap(final RcsRootstrapActivity activity) {
        activity.setBootFinish();
    }

    public static DialogFragment getDialogFragment(final RcsRootstrapActivity activity) {
        return activity.dialogFragment;
    }
}
