/*
 * Shows whether RCS is logged in and, when it is, the account taken from the hn_rcs_number_show
 * system setting. The activity observes RcsUiControl's status observable. update may run on any
 * thread, so it only posts MSG_UI_UPDATE to a main-thread handler, which redraws through
 * updateView. The observer is removed in onDestroy, so no redraw is posted once the activity is
 * gone.
 */
package com.hihonor.rcs.configuration;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Observable;
import java.util.Observer;

import app.common.ConfigReader;
import app.common.RcsLog;
import app.network.ActivityBindService;

/**
 * Shows the current RCS login state and account.
 */
public class LoginStateActivity extends Activity implements Observer {
    private static final String TAG = "LoginStateActivity";
    private static final int MSG_UI_UPDATE = 100;
    private HwTextView accountInfoView = null;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == MSG_UI_UPDATE) {
                updateView();
            }
            super.handleMessage(msg);
        }
    };

    private void updateView() {
        RcsLog.logInfoIfEnabled(TAG, "initView, currentLoginstate = "
                + RcsUiControl.getInstance().isLoggedIn());
        boolean isSuccess = RcsUiControl.getInstance().isLoggedIn();
        TextView tv = (HwTextView) findViewById(R.id.tv_loginstate);

        if (isSuccess) {
            tv.setText(getString(R.string.loginsuccess));
            accountInfoView.setVisibility(View.VISIBLE);
            String rcsNumber = "";
            try {
                rcsNumber = Settings.System.getString(getContentResolver(),
                        "hn_rcs_number_show");
            } catch (Exception e) {
                RcsLog.logWarn(TAG, "get rcsNumber error");
            }
            // An empty or unreadable setting hides the account line; the literal "imsi" shows the
            // the_phone_number string in place of a number; any other value is shown as it is.
            if (TextUtils.isEmpty(rcsNumber)) {
                accountInfoView.setVisibility(View.GONE);
            } else if ("imsi".equals(rcsNumber)) {
                accountInfoView.setText(getString(R.string.show_loginsuccess_account,
                        getString(R.string.the_phone_number)));
            } else {
                accountInfoView.setText(getString(R.string.show_loginsuccess_account, rcsNumber));
            }
        } else {
            // When logged out, the account line is reused for the reconnect hint.
            tv.setText(getString(R.string.loginout));
            accountInfoView.setText(R.string.reconnect);
        }
    }

    @Override
    public void onBackPressed() {
        // clear the saved activity
        RcsUiControl.getInstance().addActivity(null);
        RcsUiControl.getInstance().killAllTasks();
        super.onBackPressed();
    }

    /**
     * Finishes all saved RCS activities.
     *
     * @param v View.
     */
    public void onComplete(View v) {
        RcsUiControl.getInstance().killAllTasks();
    }

    /**
     * A method after the Activity.onCreate.
     *
     * @param savedInstanceState Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginstate);
        // The title falls back in order: DM config entry 4, the dialog_title_success config
        // string, then the built-in resource.
        String title = ActivityBindService.getInstance().getDmConfig(4);
        if (TextUtils.isEmpty(title)) {
            title = ConfigReader.getString("dialog_title_success");
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.dlg_title_success);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        // Must be found before updateView, which dereferences it.
        accountInfoView = (HwTextView)findViewById(R.id.tv_accountInfo);
        try {
            accountInfoView.setTypeface(
                    Typeface.createFromFile("/system/fonts/DroidSansChineseslim.ttf"));
        } catch (Exception e) {
            RcsLog.logWarn(TAG, "set typeface error");
        }
        // save activity
        RcsUiControl.getInstance().addActivity(this);
        updateView();
        // Registered after the first draw, so later status changes redraw through update.
        RcsUiControl.getInstance().getStatusObservable().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // clear the saved activity
        RcsUiControl.getInstance().removeActivity(this);
        RcsUiControl.getInstance().getStatusObservable().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        handler.sendEmptyMessage(MSG_UI_UPDATE);
    }
}
