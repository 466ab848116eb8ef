package com.hihonor.rcs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.PersistableBundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.sci.SciStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.common.CommonUtils;
import app.common.RcsFeatureEnabler;

import host.HostApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app the way a phone does. The device gets the state of a phone in service
 * (RCS offered, provisioned, SIM ready with its IMSI and operator on mobile data, this app's
 * permissions granted, the messaging app as default SMS app, the RCS switch on), the service
 * process of the app starts (RcsServiceApplication, created by Robolectric from the manifest),
 * BOOT_COMPLETED goes to the manifest's receiver, which starts RcsService, and the login runs
 * against the SCI stand-in until registered, printing each state change. With -Dscreen=NAME (a
 * class of com.hihonor.rcs.configuration, or a full class name) it then opens that activity and
 * writes target/NAME.png.
 *
 * <p>Not a test (surefire's default includes do not match the name); run it with
 * {@code mvn -q test -Dtest=RcsStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=GuideActivity]}
 * ({@code -Drcs.log=true} prints the app's log too). Other runs call {@link #boot()} to get the
 * started service, each in a process of its own ({@link FreshProcessRunner}).
 */
@RunWith(FreshProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RcsStart {
    public static final String IMSI = "460001234567890";

    public static final String OPERATOR = "46000";

    public static final String MSISDN = "+8613800000000";

    public static final String MESSAGING_APP = "com.hihonor.mms";

    private static final String STATUS_CHANGED = "com.hihonor.rcs.login.STATUS_CHANGED";

    private static final String[] STATUS_NAMES = {
        "idle", "registered", "disconnected", "connecting", "disconnecting", "retry"};

    /**
     * The started app: its application, the running RcsService, the other apps' providers, and the
     * login status broadcasts seen so far.
     */
    public static final class Boot {
        public final Application app;

        public final HostApps apps;

        public final ServiceController<RcsService> controller;

        public final List<Intent> statusChanges;

        Boot(Application app, HostApps apps, ServiceController<RcsService> controller, List<Intent> statusChanges) {
            this.app = app;
            this.apps = apps;
            this.controller = controller;
            this.statusChanges = statusChanges;
        }

        public RcsService service() {
            return controller.get();
        }

        /**
         * Lets the app and the SCI stand-in run (the clock advancing a second at a time) until the
         * app has broadcast the login status (0 idle, 1 registered, 2 disconnected, 3 connecting).
         */
        public void awaitStatus(int status, long timeoutSeconds) {
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
            while (!broadcast(status)) {
                assertTrue("login status " + name(status) + " not reached, library at "
                        + name(SciStandIn.loginStatus()), System.nanoTime() < deadline);
                runFor(1);
            }
            // The app's own threads go on with what the status starts.
            runFor(1);
        }

        /** The login statuses broadcast so far, in order. */
        public List<Integer> statuses() {
            List<Integer> list = new ArrayList<>();
            for (Intent intent : statusChanges) {
                list.add(intent.getIntExtra("new_status", -1));
            }
            return list;
        }

        private boolean broadcast(int status) {
            return !statusChanges.isEmpty()
                    && statusChanges.get(statusChanges.size() - 1).getIntExtra("new_status", -1) == status;
        }
    }

    @Test
    public void start() throws Exception {
        Boot boot = boot();
        boot.awaitStatus(1, 60);
        System.out.println("RcsStart: registered as " + LoginApi.getMsisdnFromDm());
        String screen = System.getProperty("screen");
        if (screen != null && !screen.isEmpty()) {
            System.out.println("RcsStart: screen written to " + writeScreen(screen));
        }
    }

    /**
     * Gives the device a phone's state in service, starts the app's service process and delivers
     * BOOT_COMPLETED; returns once RcsService is created and started (the login then runs: see
     * {@link Boot#awaitStatus}).
     */
    public static Boot boot() {
        return boot(app -> { });
    }

    /**
     * As {@link #boot()}, with changes to the phone's state (made before the app's process starts).
     */
    public static Boot boot(Consumer<Application> device) {
        if (Boolean.getBoolean("rcs.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        phoneInService(app);
        device.accept(app);
        // Robolectric starts the application before the device is in service, and that first start
        // finds RCS not offered; these are the values it leaves behind in the process.
        ReflectionHelpers.setStaticField(RcsFeatureEnabler.class, "instance", null);
        // Set when the class loads, with RCS offered on a phone in service.
        ReflectionHelpers.setStaticField(CommonUtils.class, "sRcsEnabled", true);
        List<Intent> statusChanges = new ArrayList<>();
        // The service process of the app starts on the provisioned phone.
        app.onCreate();
        HostApps apps = HostApps.install();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statusChanges.add(intent);
                System.out.println("RcsStart: login status " + name(intent.getIntExtra("new_status", -1))
                        + " (reason " + intent.getIntExtra("reason", -1) + ")");
            }
        }, new IntentFilter(STATUS_CHANGED));
        System.out.println("RcsStart: BOOT_COMPLETED");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertTrue("BOOT_COMPLETED did not start RcsService", started != null
                && RcsService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<RcsService> controller = Robolectric.buildService(RcsService.class, started);
        controller.create().startCommand(0, 1);
        awaitStartThread();
        System.out.println("RcsStart: RcsService started");
        return new Boot(app, apps, controller, statusChanges);
    }

    /**
     * A phone in service: RCS offered by the product and vendor, provisioned, the RCS switch on,
     * this app's permissions granted and its code running in the service process, the messaging
     * app as default SMS app, a ready SIM (IMSI, operator, number) with mobile data.
     */
    public static void phoneInService(Application app) {
        ShadowSystemProperties.override("msc.config.rcs_product", "true");
        ShadowSystemProperties.override("msc.config.rcs_vendor", "true");
        Settings.Secure.putInt(app.getContentResolver(), "device_provisioned", 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), "hn_rcs_switcher", 1);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
            // The system lets an app draw overlays when it holds the permission.
            ShadowSettings.setCanDrawOverlays(app.checkSelfPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
                    == PackageManager.PERMISSION_GRANTED);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":service", Process.myPid(), new String[] {app.getPackageName()});
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                Collections.singletonList(process));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGING_APP);

        // One SIM in slot 0, subscription 1, also the default (data) subscription.
        SubscriptionInfo sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setMcc("460").setMnc("00").setCountryIso("cn").setNumber(MSISDN)
                .buildSubscriptionInfo();
        ShadowSubscriptionManager subscriptions = Shadows.shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(sim);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        // The operator's RCS settings: auto-configuration without the setup guide.
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString("ui_order_support", "false");
        carrier.putString("once_again_login_mode", "3");
        Shadows.shadowOf(app.getSystemService(CarrierConfigManager.class)).setConfigForSubId(1, carrier);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = Shadows.shadowOf(telephony);
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSubscriberId(IMSI);
        phone.setSimOperator(OPERATOR);
        phone.setNetworkOperator(OPERATOR);
        phone.setSimCountryIso("cn");
        phone.setLine1Number(MSISDN);
        SciStandIn.setSubscriber(IMSI, MSISDN);
        phone.setDeviceId("867530012345678");
        phone.setImei("867530012345678");
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        phone.setServiceState(inService);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setTelephonyManagerForSubscriptionId(1, telephony);
        // The system keeps the last SIM state broadcast for receivers that register later.
        Intent simState = new Intent("android.intent.action.SIM_STATE_CHANGED");
        simState.putExtra("ss", "READY");
        simState.putExtra("phone", 0);
        simState.putExtra("slot", 0);
        simState.putExtra("subscription", 1);
        app.sendStickyBroadcast(simState);

        setNetwork(app, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * The phone's data connection: over mobile data (ConnectivityManager.TYPE_MOBILE), Wi-Fi
     * (TYPE_WIFI) or none (-1), with an address on the active network. The connectivity broadcast
     * tells the app: send it with {@link #announceNetwork}.
     */
    public static void setNetwork(Context context, int type) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, 0, "WIFI", type);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", type);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        if (connectivity.getActiveNetwork() != null) {
            setAddress(connectivity);
        }
    }

    private static NetworkInfo networkInfo(int type, int subtype, String name, int activeType) {
        boolean connected = type == activeType;
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Records the app's local broadcasts of the given actions, in order. */
    public static List<Intent> record(Context context, String... actions) {
        List<Intent> intents = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                intents.add(intent);
            }
        }, filter);
        return intents;
    }

    public static void announceNetwork(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The active network's address and DNS server.
     */
    private static void setAddress(ConnectivityManager connectivity) {
        LinkProperties link = new LinkProperties();
        try {
            link.addLinkAddress(new LinkAddress(InetAddress.getByName("10.20.30.40"), 24));
            link.setDnsServers(Collections.singletonList(InetAddress.getByName("10.20.30.1")));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
    }

    /**
     * Opens the activity (with a plain intent, as a launcher would) and writes its picture as
     * target/NAME.png.
     */
    static File writeScreen(String screen) throws Exception {
        String className = screen.contains(".") ? screen : "com.hihonor.rcs.configuration." + screen;
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", screen.substring(screen.lastIndexOf('.') + 1) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets one of the operator's settings (carrier config of the SIM's subscription).
     */
    public static void setCarrierConfig(Context context, String key, String value) {
        CarrierConfigManager manager = context.getSystemService(CarrierConfigManager.class);
        PersistableBundle config = new PersistableBundle(manager.getConfigForSubId(1));
        config.putString(key, value);
        Shadows.shadowOf(manager).setConfigForSubId(1, config);
    }

    /**
     * RcsService's start thread makes the TLS certificate and, after its 2 s wait, the first
     * (auto-)login: lets the app run until it has ended.
     */
    private static void awaitStartThread() {
        awaitThread("RCS start Thread");
    }

    /**
     * Lets the app run until its thread of that name has ended.
     */
    public static void awaitThread(String name) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (isAlive(name)) {
            assertTrue("thread " + name + " did not end", System.nanoTime() < deadline);
            SciStandIn.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause(20);
        }
        SciStandIn.settle();
    }

    private static boolean isAlive(String threadName) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the app run for the given seconds of its clock: the stand-in's events, the main looper and
     * the app's threads.
     */
    public static void runFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            SciStandIn.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause(20);
        }
        SciStandIn.settle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String name(int status) {
        return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : String.valueOf(status);
    }
}
