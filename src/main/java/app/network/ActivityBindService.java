/*
 * Keeps one process-wide binding to a remote RCS service and forwards UI requests to it through
 * the IfUIBindService proxy. init stores the Context and starts binding, and the ServiceConnection
 * callbacks fill or clear mRcsService and mIsBindingService, which every other method reads. Each
 * forwarding method does nothing while mRcsService is null and logs a RemoteException instead of
 * throwing it. Binding is skipped while the ConfigReader switcher state is 0, and
 * handleBindRcsService binds or unbinds by that state when CommonUtils reports the process
 * running.
 */
package app.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.rcs.commonInterface.IfUIBindService;

import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;

/**
 * this class is used to get access interface of RcsService Implement
 * RcsService's UI interface: 1,connect, bind and unbind RcsService 2, set and
 * get config to RcsService 3 log in to RcsService
 */
public class ActivityBindService {
    /**
     * Guards the lazy creation of sInstance in getInstance.
     */
    public static final Object sLock = new Object();
    public static ActivityBindService sInstance;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbind; callers
     * test it before each remote call.
     */
    public IfUIBindService mRcsService = null;
    public Context mContext;
    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind; while true,
     * bindRcsService refuses to start another bind.
     */
    public boolean mIsBindingService = false;

    public ServiceConnection mRcsServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRcsService = IfUIBindService.Stub.asInterface(service);
            mIsBindingService = true;
            RcsLog.logInfoIfEnabled("ActivityBindService", "onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName className) {
            RcsLog.logInfoIfEnabled("ActivityBindService", "the remote of RcsService is crashed or killed");
            // Clearing both fields lets the guard in bindRcsService pass, so the rebind below can
            // actually issue a new bind request.
            mRcsService = null;
            mIsBindingService = false;
            RcsLog.logInfoIfEnabled("ActivityBindService", "onServiceDisconnected , try to rebind service");
            // Rebinds at once; this returns without binding if the switcher is off or no Context
            // was supplied.
            bindRcsService();
        }
    };

    public static ActivityBindService getInstance() {
        // The lock makes concurrent first calls create a single instance.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ActivityBindService();
            }
            return sInstance;
        }
    }

    public final void bindRcsService() {
        RcsLog.logInfoIfEnabled("ActivityBindService", "bindservice start!");
        if (ConfigReader.getSwitcherState() == 0) {
            RcsLog.logInfoIfEnabled("ActivityBindService", "bindservice hn_rcs_switcher close,do not bind service.");
            return;
        }
        // Prevents a duplicate bindService call while connected, and needs init to have stored a
        // Context first.
        if (mContext == null || mIsBindingService || mRcsService != null) {
            RcsLog.logInfoIfEnabled("ActivityBindService", "bindservice failed! mIsBindingService:" + mIsBindingService
                    + ",mRcsService:" + mRcsService);
            return;
        }
        final Intent rcsServiceIntent = new Intent();
        rcsServiceIntent.setAction("com.hihonor.msgplus.IfUIBindService");
        rcsServiceIntent.setPackage("com.hihonor.rcsserviceapplication");
        rcsServiceIntent.setClassName("com.hihonor.rcsserviceapplication",
                "com.hihonor.rcs.service.RcsService");
        rcsServiceIntent.setType("vnd.android.cursor.item/rcs");
        // BIND_AUTO_CREATE starts the service if needed, but bindFlag only says the request was
        // accepted; the proxy arrives later in onServiceConnected, so mRcsService is still null
        // when this returns.
        boolean bindFlag = mContext.bindService(rcsServiceIntent, mRcsServiceConnection, Context.BIND_AUTO_CREATE);
        RcsLog.logInfoIfEnabled("ActivityBindService", "bindservice end,bindFlag:" + bindFlag);
    }

    public boolean isConfigAndRegisterSuccess() {
        boolean ret = false;

        // Returns false both when not connected and when the remote call fails, so callers cannot
        // tell these cases apart.
        if (null != mRcsService) {
            try {
                ret = mRcsService.getConfigurationAndRegisterSuccess();
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[getConfigurationAndRegisterSuccess]:exception");
            }
        }
        return ret;
    }

    public String getDmConfig(int configName) {
        // An empty string comes back when not connected or when the remote call throws.
        String ret = "";
        if (null != mRcsService) {
            try {
                ret = mRcsService.getDMConfigUsedForUI(configName);
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[getDMConfigUsedForUI]:exception");
            }
        }
        return ret;
    }

    public void handleBindRcsService() {
        RcsLog.logInfoIfEnabled("ActivityBindService", "handleBindRcsService enter");
        if (mContext == null) {
            RcsLog.logInfoIfEnabled("ActivityBindService", "handleBindRcsService mContext == null!");
            return;
        }
        // When the process check fails, nothing changes.
        if (CommonUtils.isRcsProcessRunning(mContext)) {
            if (ConfigReader.getSwitcherState() == 0) {
                unBindRcsService();
            } else {
                bindRcsService();
            }
        }
    }

    public void init(Context context) {
        mContext = context;
        // Calling init again replaces the stored Context, but binds only while no proxy exists.
        if (null == mRcsService) {
            bindRcsService();
        }
    }

    public void loginWithArgs(Bundle args, int accountIndex) {
        RcsLog.logInfoIfEnabled("ActivityBindService", "loginWithTypeAndArgs, mRcsService:" + mRcsService);
        // Binding is asynchronous, so right after this call the proxy is normally still null and
        // the login below is skipped unless a connection already existed.
        if (null == mRcsService) {
            bindRcsService();
        }

        if (null != mRcsService) {
            try {
                mRcsService.loginWithTypeAndArgs(args, accountIndex);
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[loginWithTypeAndArgs]:exception");
            }
        }
    }

    public void logout(boolean isSuccess) {

        // logout, openPsConnect, setBoolBehavior and setConfig all drop the request silently when
        // no proxy is connected.
        if (null != mRcsService) {
            try {
                mRcsService.logout(isSuccess);
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[logout]:exception");
            }
        }
    }

    public void openPsConnect(boolean isRcsEnable) {

        if (null != mRcsService) {
            try {
                mRcsService.openPsConnect(isRcsEnable);
            } catch (RemoteException e) {
                RcsLog.logInfoIfEnabled("ActivityBindService", "ActivityBindService, openPsConnect RemoteException.");
            }
        }
    }
    public void setBoolBehavior(String name, boolean isOpen){

        if (null != mRcsService) {
            try {
                mRcsService.setBoolBehavior(name,isOpen);
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[setBoolBehavior]:exception");
            }
        }
    }

    public void setConfig(int type, int configName, String configValue) {

        if (null != mRcsService) {
            try {
                mRcsService.setConfig(type, configName, configValue);
            } catch (RemoteException e) {
                RcsLog.logError("ActivityBindService", "[setConfig]:exception");
            }
        }
    }

    public void unBindRcsService() {
        if (mContext == null) {
            RcsLog.logInfoIfEnabled("ActivityBindService", "unBindRcsService mContext == null!");
            return;
        }
        try {
            RcsLog.logInfoIfEnabled("ActivityBindService", "unBindRcsService mRcsServiceConnection");
            // Android does not call onServiceDisconnected for an explicit unbind, so the fields
            // are reset here by hand. If unbindService throws, for example
            // IllegalArgumentException when the connection was never registered, the fields keep
            // their old values.
            mContext.unbindService(mRcsServiceConnection);
            mRcsService = null;
            mIsBindingService = false;
            RcsLog.logInfoIfEnabled("ActivityBindService", "unBindRcsService end");
        } catch (SecurityException se) {
            RcsLog.logError("ActivityBindService", "unBindRcsService fail, SecurityException");
        } catch (IllegalStateException e) {
            RcsLog.logError("ActivityBindService", "unBindRcsService fail, IllegalStateException");
        } catch (IllegalArgumentException e) {
            RcsLog.logError("ActivityBindService", "unBindRcsService fail, IllegalArgumentException");
        }
    }
}
