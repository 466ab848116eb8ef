/*
 * Asks the user through an overlay alert whether to log out of RCS, and finishes once the question
 * is settled. onCreate shows the dialog only when the SIM account is registered and the RCS switch
 * is on; otherwise it logs an error and finishes. OK calls RcsUiControl.autoLogout(false) and
 * Cancel only logs. Both buttons then dismiss the dialog and finish the activity.
 */
package com.hihonor.rcs.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.rcsserviceapplication.R;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.network.RcsAutoConfig;

public class SettingForJoynClientActivity extends Activity {
    public Dialog dialog;

    public void showAutoLogoutDialog(Context context) {
        if (context == null) {
            return;
        }

        Resources res = context.getResources();
        // The theme is looked up by name at runtime. If it is absent, getIdentifier returns 0 and
        // the builder uses the default alert theme.
        int theme =
                res.getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        String tile = res.getString(R.string.setting_title);
        String msg = res.getString(R.string.setting_message);
        builder.setTitle(tile);
        builder.setMessage(msg);
        // One listener serves both buttons; onDialogButtonClick tells them apart by the which
        // value.
        DialogInterface.OnClickListener dbt = (dialogInterface, which) -> {
            onDialogButtonClick(dialogInterface, which);
        };

        builder.setPositiveButton(res.getString(android.R.string.ok), dbt);
        builder.setNegativeButton(res.getString(android.R.string.cancel), dbt);
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // The overlay window type needs the draw-over-apps permission, which is why showing
            // the dialog below is guarded by canDrawOverlays.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        // Without the permission the user is sent to the overlay settings and the activity
        // finishes, with the dialog built but never shown.
        if (!Settings.canDrawOverlays(context)) {
            SafeInterfaceUtils.openOverlayPermissionSettings(context);
            SafeInterfaceUtils.finishSafely(this);
        } else {
            dialog.show();
        }
        // Any dismissal, including back, finishes the activity, so the activity does not outlive
        // its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SafeInterfaceUtils.finishSafely(SettingForJoynClientActivity.this);
            }
        });
    }

    /**
     * The choice is acted on first, then the dialog is dismissed and the activity finished; the
     * dismiss listener also finishes it.
     */
    private void onDialogButtonClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                RcsUiControl.getInstance().autoLogout(false);
                RcsLog.logInfoIfEnabled("SettingForJoynClientActivity", "autoLogout !");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                RcsLog.logInfoIfEnabled("SettingForJoynClientActivity", "do nothing !");
                break;
            default:
                break;
        }
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        SafeInterfaceUtils.finishSafely(this);
        if (null != dialog) {
            dialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsLog.logInfoIfEnabled("SettingForJoynClientActivity", " start SettingForJoynClientActivity!");

        CommonUtils.hideOverlayWindows(this);

        if (CommonUtils.getSimCardAccountRegisterState(this,
                "sim.card.account.registered.preferences")
                && RcsAutoConfig.isRcsSwitchOn()) {
            showAutoLogoutDialog(this);
        } else {
            RcsLog.logError("SettingForJoynClientActivity", "start SettingForJoynClientActivity fail");
            SafeInterfaceUtils.finishSafely(this);
        }
    }
}
