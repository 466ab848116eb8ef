/*
 * Shows the RCS user protocol text, read from the hn_rcs_protocol config entry, under a custom
 * action bar. A cancel view in that action bar finishes the activity. onCreate sets the layout and
 * calls loadProtocolText, which sets up the action bar before filling the text view.
 */
package com.hihonor.rcs.configuration;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;

public class UserProtocolAvtivity extends Activity {

    public HwTextView protocolTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcs_activity_userprotocol);
        loadProtocolText();
    }

    /**
     * The action bar is set up first, so the cancel control exists even when the protocol text is
     * empty. With empty text a warning is logged and the text view keeps what its layout gives it.
     */
    public final void loadProtocolText() {
        setupActionBar();
        protocolTextView = (HwTextView) findViewById(R.id.rcs_userprotocol_txt);
        String content = ConfigReader.getConfigString("hn_rcs_protocol");
        if (TextUtils.isEmpty(content)) {
            RcsLog.logWarn("UserProtocolAvtivity", "error state, rcs_protocol text is null.");
            return;
        }
        protocolTextView.setText(content);
    }

    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Without an action bar or resources the screen has no cancel control, and the user leaves
        // with back.
        if (null == actionBar || getResources() == null) {
            RcsLog.logError("UserProtocolAvtivity", "actionBar is null");
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // With DISPLAY_SHOW_CUSTOM as the only option, the title and home parts are hidden and
        // just the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (layoutInflater == null) {
            RcsLog.logDebug("UserProtocolAvtivity", "layoutInflater is null");
            return;
        }
        // Inflated without a parent, so the layout params passed to setCustomView below set its
        // size: full width, with height wrapped to content.
        View view = layoutInflater.inflate(R.layout.rcs_userprotocol_actionbar, null);
        view.findViewById(R.id.rcs_userprotocol_actionbar_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeInterfaceUtils.finishSafely(UserProtocolAvtivity.this);
            }
        });
        actionBar.setCustomView(view, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
