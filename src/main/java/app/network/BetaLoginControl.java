/*
 * Helpers for beta login. They check the beta_support config and build fixed login options for
 * LoginApi. They also read the device line number with a +86 prefix stripped and open the
 * rcsBetaData preferences. initBeta goes through isBetaSupported, which also stores the result in
 * ConfigCache, so sPrefs is set only when beta support reads true and a Context is given.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.login.LoginCfg;
import com.hihonor.rcs.login.UserInfo;

import app.common.ConfigReader;
import app.common.RcsLog;

/**
 * class for beta app login
 *
 */
@SuppressLint("NewApi")
public class BetaLoginControl {
    /**
     * Stays null until initBeta succeeds.
     */
    public static SharedPreferences sPrefs;

    /**
     * for beta test app login
     * @param userName
     *            login user name 
     * @param password
     *            login password 
     */
    public static void betaLogin(String userName, String password) {
        UserInfo userInfo = new UserInfo();
        // The country code is fixed, whatever number is passed as userName.
        userInfo.countryCode = "+86";
        userInfo.username = userName;
        userInfo.password = password;
        LoginCfg loginCfg = new LoginCfg();
        loginCfg.isAutoLogin = true;
        loginCfg.isRememberPassword = false;
        loginCfg.isVerified = false;
        LoginApi.login(userInfo, loginCfg);
        RcsLog.logInfoIfEnabled("BetaLoginControl", " betaLoginServer !");
    }

    public static boolean isBetaSupported() {
        String betaValue = ConfigReader.getString("beta_support");
        String strBetaSupport = "false";
        // Anything other than exactly "true" or "false" counts as "false", including null, empty
        // or "TRUE".
        if (!TextUtils.isEmpty(betaValue) && ("true".equals(betaValue) || "false".equals(betaValue))) {
            strBetaSupport = betaValue;
        }
        RcsLog.logInfoIfEnabled("BetaLoginControl", " strBetaSupport = " + strBetaSupport);
        boolean isSupported = "true".equals(strBetaSupport) ? true : false;
        // Caches the result so other code can read it through ConfigCache.getBoolean.
        ConfigCache.put("beta_support", isSupported);
        return isSupported;
    }

    /**
     * get phone number
     * @param activity
     *            activity 
     * @return String
     */
    public static String getPhoneNumber(Context activity) {
        if (activity == null) {
            return "";
        }
        TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(TelephonyManager.class);
        if (phoneMgr == null) {
            RcsLog.logInfoIfEnabled("BetaLoginControl", " phoneMgr = null !");
            return "";
        }
        // getLine1Number may return null when the number is unknown, which leads to the
        // empty-string result below.
        String number = phoneMgr.getLine1Number();
        // Strips the prefix so "+86123" becomes "123"; numbers without it are returned unchanged.
        if (number != null && number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (number != null) {
            RcsLog.logInfoIfEnabled("BetaLoginControl", " get number !");
            return number;
        }
        RcsLog.logInfoIfEnabled("BetaLoginControl", " can not get number!");
        return "";
    }

    public static void initBeta(Context context) {
        RcsLog.logInfoIfEnabled("BetaLoginControl", " initBeta !");
        if (!isBetaSupported() || context == null) {
            return;
        }
        sPrefs = context.getSharedPreferences("rcsBetaData", Context.MODE_PRIVATE);
    }
}
