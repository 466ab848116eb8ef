/*
 * Works out how many digits are compared when matching short and long phone numbers, using system
 * properties with a floor of 7. The constructor reads "msc.config.ft_MatchNum" (default 7),
 * applies the floor and records whether both operator properties hold the target values.
 * resolveMatchNum refines the count from roaming state and further properties and writes it back
 * into matchNum, so later reads of the field see the last resolved value.
 */
package app.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hihonor.android.os.SystemPropertiesEx;

import app.common.RcsLog;

/**
 * 短号长号匹配的默认配置
 */
public class NumMatchConfig {

    private static final String TAG = "RCSServiceNumM";

    public int matchNum;

    // 系统属性配置的匹配位数
    public int ftMatchNum;

    public boolean isOperatorTarget;

    public Context context;

    public NumMatchConfig(Context context) {
        ftMatchNum = SystemPropertiesEx.getInt("msc.config.ft_MatchNum", 7);
        // Floors the configured value at 7: a property of 5 gives 7, while 11 stays 11.
        matchNum = ftMatchNum < 7 ? 7 : ftMatchNum;
        isOperatorTarget = "92".equals(SystemPropertiesEx.get("msc.config.opta", "0"))
                && "156".equals(SystemPropertiesEx.get("msc.config.optb", "0"));

        this.context = context;
    }

    public int resolveMatchNum() {
        // Returns -1 without touching matchNum, so the field keeps its constructor value.
        if (null == context) {
            RcsLog.logError(TAG, "NumMatchHw: mContext is null.");
            return -1;
        }
        Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((null == telephonyManager) || !(telephonyManager instanceof TelephonyManager)) {
            RcsLog.logError(TAG, "getNumLong: telephonyManager is null.");
            return -1;
        }
        TelephonyManager manager = (TelephonyManager) telephonyManager;
        // A device with a CN region that is roaming uses 7 digits unless the operator-target flag
        // is set, and the property checks below are skipped.
        if ("CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", "")) && manager.isNetworkRoaming()) {
            if (!isOperatorTarget) {
                matchNum = 7;
                RcsLog.logInfoIfEnabled(TAG, "cn version in roaming status");
                return matchNum;
            }
        }

        // Runs only when the ft property is unset or 0 (the default here is 0, unlike the
        // constructor's 7). It takes the smaller of the two gsm values and then floors it: 11 and
        // 9 give 9, 11 and 5 give 7.
        if (0 == SystemPropertiesEx.getInt("msc.config.ft_MatchNum", 0)) {
            int hwMatchNum = SystemPropertiesEx.getInt("gsm.msc.matchnum",
                    7);
            int match = SystemPropertiesEx.getInt("gsm.msc.matchnum.short", hwMatchNum);
            matchNum = match < hwMatchNum ? match : hwMatchNum;
            matchNum = matchNum < 7 ? 7 : matchNum;
            RcsLog.logInfoIfEnabled(TAG, "set number OK");
        }
        return matchNum;
    }
}
