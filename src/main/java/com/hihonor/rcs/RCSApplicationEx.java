/*
 * Base application that binds this package's declared content providers to their classes and
 * starts login, logging and screen-status checking when the process starts. onCreate first reads
 * the provider authorities from the package manifest. It then initialises login with the installed
 * version name, starts logging and starts the screen check. onTerminate stops the screen check.
 */
package com.hihonor.rcs;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.hihonor.rcs.call.RichAddressBookProvider;
import com.hihonor.rcs.contact.CABContactProvider;
import com.hihonor.rcs.contact.CapabilityProvider;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.message.provider.MessageProvider;
import com.hihonor.rcs.utils.ScreenActionUtil;

public abstract class RCSApplicationEx extends Application {
    /**
     * Returns the installed versionName of this package, or the fixed fallback string if the
     * package lookup throws NameNotFoundException.
     */
    public static String getCurrentVersion2(Context context) {
        String versionStr = "V1.2.88.5-02230000";
        PackageManager mPackageManager = context.getPackageManager();
        try {
            return mPackageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", "getCurrentVersion() take place NameNotFoundException.");
            return versionStr;
        }
    }

    public final void setProviderAuth2() {
        try {
            // Flag 8 is PackageManager.GET_PROVIDERS, so the providers array is filled from the
            // manifest.
            ProviderInfo[] providerInfos = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 8).providers;
            if (providerInfos != null) {
                int i = 0;
                int length = providerInfos.length;
                while (i < length) {
                    ProviderInfo providerInfo = providerInfos[i];
                    Log.d("tag", "provider: " + providerInfo.name + " auth:" + providerInfo.authority);
                    // Class names are matched without regard to case. Each match passes the
                    // manifest authority to that class's static setter, and providers that match
                    // nothing are only logged.
                    if ("com.hihonor.rcs.contact.CapabilityProvider".equalsIgnoreCase(providerInfo.name)) {
                        CapabilityProvider.setAuth(providerInfo.authority);
                    } else if ("com.hihonor.rcs.contact.CABContactProvider".equalsIgnoreCase(providerInfo.name)) {
                        CABContactProvider.setAuth(providerInfo.authority);
                    } else if ("com.hihonor.rcs.call.RichAddressBookProvider".equalsIgnoreCase(providerInfo.name)) {
                        RichAddressBookProvider.setAuth(providerInfo.authority);
                    } else if ("com.hihonor.rcs.message.provider.MessageProvider".equalsIgnoreCase(providerInfo.name)) {
                        MessageProvider.setAuthority(providerInfo.authority);
                    }
                    i++;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", "setProviderAuth() take place NameNotFoundException.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Authorities are set before the login, log and screen-check setup that follows.
        setProviderAuth2();
        LoginApi.init(getApplicationContext(), getCurrentVersion2(getApplicationContext()));
        LogApi.init(getApplicationContext());
        ScreenActionUtil.startChkScreenStatus(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ScreenActionUtil.stopChkScreenStatus();
    }
}
