/*
 * Binder service the UI binds to for login, logout, configuration state and device-management
 * settings; it keeps a Context and forwards each call to LoginApi, RcsAutoConfig, ConfigCache or
 * SysApi. setConfig translates UI event codes and result values before passing them to LoginApi,
 * and logout reuses it to report code 201 when asked. loginWithTypeAndArgs sets the SMS port
 * first, then starts one of four login flows chosen by type.
 */
package elrodex;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.rcs.commonInterface.IfUIBindService;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcsserviceapplication.R;

import app.common.CommonUtils;
import app.common.RcsLog;
import app.network.BetaLoginControl;
import app.network.ConfigCache;
import app.network.CountryCodeUtil2;
import app.network.RcsAutoConfig;

public class UiBindServiceImpl extends IfUIBindService.Stub {

  public Context context;

  public UiBindServiceImpl(Context context) {
    this.context = context;
  }

  @Override
  public boolean getConfigurationAndRegisterSuccess() {
    return RcsAutoConfig.isConfiguredAndRegistered();
  }

  @Override
  public boolean getBoolBehavior(String key, boolean defVal) {
    return ConfigCache.getBoolean(key, defVal);
  }

  @Override
  public String getMsisdnFromDm() {
    return LoginApi.getMsisdnFromDm();
  }

  @Override
  public void setBoolBehavior(String key, boolean val) {
    ConfigCache.put(key, val);
  }

  @Override
  public String getDMConfigUsedForUI(int key) {
    String path = "";
    // Keys 4 to 9 map to fixed DM paths; any other key, such as 1, leaves the path empty, and that
    // empty path is still passed to SysApi.getDMConfig.
    switch (key) {
      case 7: {
        path = "./HonorExt/VERS/version";
        break;
      }
      case 4: {
        path = "./HonorExt/MSG/title";
        break;
      }
      case 5: {
        path = "./HonorExt/MSG/Accept_btn";
        break;
      }
      case 6: {
        path = "./HonorExt/MSG/Reject_btn";
        break;
      }
      case 8: {
        path = "./3GPP_IMS/RCS/Private_user_identity";
        break;
      }
      case 9: {
        path = "./HonorExt/MSG/message";
        break;
      }
      default: {
        //do nothing
      }
    }
    return SysApi.getDMConfig(path);
  }

  @Override
  public void openPsConnect(boolean stat) {
    // initPrefs needs the context, so a null context stops here before any connection change.
    if (context == null) {
      RcsLog.logInfoIfEnabled("IfUiBindServiceImpl",
          "openPsConnect mContext is null ");
      return;
    }
    RcsAutoConfig.initPrefs(context);
    RcsAutoConfig.openPsConnect(stat);
  }

  @Override
  public int setConfig(int eventType, int result, String resultInfo) {
    // translate UI values into server values
    int configEvent = 0;
    // Codes 0, 3, 7 and 13 pass through unchanged and 201 becomes 74; any other event, such as 5,
    // is sent as 0.
    switch (eventType) {
      case 0: {
        configEvent = 0;
        break;
      }
      case 3: {
        configEvent = 3;
        break;
      }
      case 7: {
        configEvent = 7;
        break;
      }
      case 13: {
        configEvent = 13;
        break;
      }
      case 201: {
        configEvent = 74;
        break;
      }
      default: {
        // do nothing
      }
    }
    // Only Integer.MAX_VALUE survives as a result; every other value, for example 1 or -1, is sent
    // as 0.
    int mresult = 0;
    if (result == Integer.MAX_VALUE) {
      mresult = Integer.MAX_VALUE;
    }
    int setResult = LoginApi.setConfig(configEvent, mresult, resultInfo);
    RcsLog.logInfoIfEnabled("IfUiBindServiceImpl",
        "setConfig result is " + setResult);
    return setResult;
  }

  @Override
  public void loginWithTypeAndArgs(Bundle args, int loginType) {

    if (args == null) {
      RcsLog.logWarn("IfUiBindServiceImpl", "loginWithTypeAndArgs args is null");
      return;
    }
    // When the Bundle's login_userHandler flag is true the SMS port is forced to "0"; otherwise
    // the CommonUtils default is used. The port is set before the login type is examined,
    // including unknown types.
    boolean userHandler = args.getBoolean("login_userHandler", false);
    String defaultSmsPort = CommonUtils.getSmsPort();
    String smsPort = userHandler ? "0" : defaultSmsPort;
    LoginApi.setSmsPort(smsPort);
    switch (loginType) {
      case 1: {
        String cntryCode = CountryCodeUtil2.getCountryCode(context);
        String imsi = CommonUtils.getSubscriberId2(context);
        LoginApi.loginWithImsi(cntryCode, imsi);
        RcsLog.logAuth("loginWithTypeAndArgs",
            context.getString(R.string.permission_netConn_tranData), null);
        break;
      }
      // Type 2 sends number and password to the beta login when beta is supported, otherwise
      // number and country code to the server login.
      case 2: {
        String loginNum = args.getString("login_num", "");
        if (CommonUtils.isBetaSupported()) {
          String password = args.getString("login_pwd", "");
          BetaLoginControl.betaLogin(loginNum, password);
        } else {
          String cntryCode = args.getString("login_cntryCode", "");
          RcsAutoConfig.loginServer2(loginNum, cntryCode);
        }
        break;
      }
      case 3: {
        String loginNum = args.getString("login_num", "");
        LoginApi.StartACSRegisterRequestWithMsisdn(loginNum);
        break;
      }
      // Type 4 submits only the one-time code, with an empty first argument.
      case 4: {
        String otp = args.getString("login_otp", "");
        LoginApi.StartACSRegisterRequestWithOTP("", otp);
        break;
      }
      default:
        break;
    }


    RcsLog.logInfoIfEnabled("IfUiBindServiceImpl",
        "loginWithTypeAndArgs :" + loginType);
  }

  @Override
  public void logout(boolean flag) {
    RcsAutoConfig.autoLogout();
    if (flag) {
      // After the automatic logout this passes event 201 and MAX_VALUE, which setConfig sends on
      // as event 74 with result MAX_VALUE.
      setConfig(201, Integer.MAX_VALUE, "");
    }
  }

}
