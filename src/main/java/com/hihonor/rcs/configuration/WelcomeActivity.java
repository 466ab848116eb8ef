/*
 * Shows the welcome page after RCS login and turns the user's answer into login or logout. The
 * activity registers itself with RcsUiControl on create and removes itself on destroy.
 * showWelcomeMessage takes the title and text from DM values, with config fallbacks. It skips
 * straight to acceptAndContinue when either is empty. updateButtons decides whether the accept and
 * reject buttons are visible. Accepting records login success and opens LoginStateActivity;
 * rejecting or pressing back logs out and kills all tasks.
 */
package com.hihonor.rcs.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.SafeInterfaceUtils;
import app.network.ActivityBindService;
import app.network.RcsAutoConfig;

public class WelcomeActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        RcsUiControl.getInstance().addActivity(this);
        showWelcomeMessage();
    }

    @Override
    public void onDestroy() {
        RcsUiControl.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Back logs out and clears the registered activity, then kills all tasks, and only then runs
     * the normal back handling.
     */
    @Override
    public void onBackPressed() {
        RcsUiControl.getInstance().autoLogout(false);
        RcsUiControl.getInstance().addActivity(null);
        RcsUiControl.getInstance().killAllTasks();
        super.onBackPressed();
    }

    // Shows the configured welcome message, or continues straight away if there is none.
    public final void showWelcomeMessage() {
        // Title and message each read their DM value first (4 and 9), then the configured text.
        String title = ActivityBindService.getInstance().getDmConfig(4);
        if (TextUtils.isEmpty(title)) {
            title = ConfigReader.getConfigString("dialog_title_success");
        }
        if (TextUtils.isEmpty(title)) {
            /* Without a title the welcome page is skipped. */
            acceptAndContinue();
            return;
        }

        getActionBar().setTitle(title);

        StringBuilder message = new StringBuilder(ActivityBindService.getInstance().getDmConfig(9));
        // For example, an empty DM value 9 with config text "Hi" gives "Hi". With the reject
        // button visible, the reject hint is appended after it.
        if (TextUtils.isEmpty(message)) {
            message = new StringBuilder(ConfigReader.getConfigString("dialog_msg_success"));
        }
        if (TextUtils.isEmpty(message)) {
            acceptAndContinue();
            return;
        }
        // updateButtons must run before the visibility check below, because that check decides
        // whether the reject hint is appended.
        updateButtons();
        if (findViewById(R.id.bt_reject).getVisibility() == View.VISIBLE) {
            message.append(getString(R.string.dlg_msg_success_reject));
        }

        HwTextView view = (HwTextView) findViewById(R.id.tv_welcome);
        view.setText(message);
    }

    /**
     * Each button is shown only for the exact DM value "1" (5 for accept, 6 for reject). Beta
     * support then forces reject visible, whatever value 6 holds.
     */
    public final void updateButtons() {
        // update accept button visibility state.
        if ("1".equals(ActivityBindService.getInstance().getDmConfig(5))) {
            findViewById(R.id.bt_accept).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bt_accept).setVisibility(View.GONE);
        }
        // update reject button visibility state.
        if ("1".equals(ActivityBindService.getInstance().getDmConfig(6))) {
            findViewById(R.id.bt_reject).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bt_reject).setVisibility(View.GONE);
        }
        if (CommonUtils.isBetaSupported()) {
            findViewById(R.id.bt_reject).setVisibility(View.VISIBLE);
        }
    }

    public void onAccept(View v) {
        acceptAndContinue();
    }

    public void onReject(View v) {
        // When getNetworkType reports 2, only a toast is shown, so the user stays on the page and
        // can try again.
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Logout happens before the tasks are killed, and setLoginResult(false) is called in
        // between.
        RcsUiControl.getInstance().autoLogout(false);
        RcsUiControl.getInstance().addActivity(null);
        setLoginResult(false);
        RcsUiControl.getInstance().killAllTasks();
    }

    /**
     * Same network check as onReject. Otherwise the first-login record is set to false, the login
     * result and login state are set to true, and LoginStateActivity is started. This activity
     * does not finish itself here.
     */
    public final void acceptAndContinue() {
        if (RcsAutoConfig.getNetworkType(this) == 2) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        RcsUiControl.getInstance().recordRcsInfo("firstLoginSuccessAfterPoweronWithSim", false);
        setLoginResult(true);
        RcsUiControl.getInstance().setLoginState(true);
        Intent intent = new Intent(this, LoginStateActivity.class);
        SafeInterfaceUtils.startActivitySafely(intent, this);
    }

    public void setLoginResult(boolean loginSuccess) {
    }
}
