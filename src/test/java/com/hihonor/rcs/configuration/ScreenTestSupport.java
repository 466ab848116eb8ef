package com.hihonor.rcs.configuration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.login._LoginApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.function.Predicate;

import app.common.ConfigReader;
import app.common.DefaultStringResolver;
import app.network.ActivityBindService;
import app.network.ConfigCache;
import app.network.CountryCodeUtil2;
import app.network.RcsAutoConfig;
import elrodex.UiBindServiceImpl;

/**
 * The phone and the UI process as the screens find them: a ready SIM (with or without its IMSI), a network, the RCS
 * switch on, and RcsUiControl set up as RcsServiceApplication does, bound to the service's UI binder.
 */
public final class ScreenTestSupport {
    public static final String IMSI = "460001234567890";

    private ScreenTestSupport() {
    }

    /**
     * A ready Chinese SIM, the given network (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) and the switch on; the
     * process-wide state of the screens is dropped, as in a new process.
     */
    public static Application phone(boolean withImsi, int networkType) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimCountryIso("cn");
        tm.setSubscriberId(withImsi ? IMSI : null);
        tm.setTelephonyManagerForSubscriptionId(0, app.getSystemService(TelephonyManager.class));
        RcsStart.setNetwork(app, networkType);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(0);
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 1);
        CountryCodeUtil2.telephonyManager = null;
        return app;
    }

    /**
     * The UI process start of RcsServiceApplication: the configuration, then RcsUiControl.init, which binds
     * RcsService's UI binder (UiBindServiceImpl). The screens' process-wide state of an earlier test is dropped.
     */
    public static void startUiProcess(Application app) {
        ConfigReader.setTag("RcsServiceApplication");
        ConfigReader.init(app);
        ConfigReader.setStringResolver(new DefaultStringResolver());
        ConfigReader.loadAll(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "com.hihonor.rcs.service.RcsService"),
                new UiBindServiceImpl(app));
        RcsUiControl.activities.clear();
        RcsUiControl.statusObservable.loggedIn = false;
        RcsUiControl.statusObservable.deleteObservers();
        ActivityBindService.sInstance = null;
        InputOTPActivity.countryCode = null;
        RcsAutoConfig.psCallback = null;
        // The service side's login API works for this application (an earlier test's may be left there).
        _LoginApi.mContext = app;
        ConfigCache.sCache.clear();
        RcsUiControl ui = RcsUiControl.getInstance();
        ui.currentActivity = null;
        ui.lastBroadcast = null;
        if (ui.appContext != app) {
            ui.init(app);
        } else {
            ActivityBindService.getInstance().init(app);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drops the UI process state at the end of a test: the next test's application must not find RcsUiControl
     * bound to this one's (its onTerminate unregisters the listener of the instance it finds).
     */
    public static void stopUiProcess() {
        RcsUiControl.instance = null;
    }

    /** The login status broadcast as ConfigHandler sends it to the UI process. */
    public static void loginStatus(Application app, int status, int reason) {
        Intent intent = new Intent("com.hihonor.rcs.loginstatus");
        intent.putExtra("new_status", status);
        intent.putExtra("reason", reason);
        app.sendBroadcast(intent, "com.hihonor.rcs.RCS_BROADCASTER");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of the activity that shows the given text (a button's word). */
    public static void click(Activity activity, int textRes) {
        String text = activity.getString(textRes);
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString()));
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the given type under the given one (e.g. a dialog's text field). */
    public static <T extends View> T first(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
