/*
 * Abstract base whose onResume hands each resumed subclass instance to RcsUiControl.addActivity.
 */
package com.hihonor.rcs.configuration;

import android.app.Activity;

public abstract class UiBaseActivity extends Activity {
    @Override
    public void onResume() {
        super.onResume();
        RcsUiControl.getInstance().addActivity(this);
    }
}
