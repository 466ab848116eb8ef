/*
 * Pushes carrier settings read through ConfigReader into the login layer via LoginApi.setConfig,
 * and sets up capability flags through RcsCapabilityUtil. Most switches go under config id 93 with
 * a per-setting subtype through setCarrierConfig. The GBA and BSF values use ids 102 to 105 with
 * Integer.MAX_VALUE as subtype. initCarrierConfig reads the chatbot flag cached by
 * RcsFeatureEnabler.checkChatbotUpdate, so that check must run first for its result to be applied.
 */
package app.common;

import android.text.TextUtils;

import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;

import rcs.capability.RcsCapabilityUtil;

/**
 * Rcs Carrier Config Apply Tool
 */
public class RcsCarrierConfigApplier {
    public static void applyCarrierSwitches() {
        // A missing option switch reads as 0, so the IM service counts as enabled unless the
        // config says otherwise.
        boolean imServiceEnabled = ConfigReader.getInt("rcs_carrier_config_option_switch_off", 0) == 0;
        boolean ucaEnabled = !RcsFeatureEnabler.getInstance().isUceSwitchOff();
        boolean isSupEab = RcsFeatureEnabler.getInstance().isSupEab();

        RcsCapabilityUtil.initCapability(imServiceEnabled, ucaEnabled, isSupEab);
    }

    public static void initGbaConfig() {
        // config ids 102 to 105 carry the gba support flag and the bsf settings
        String isSupportGba = ConfigReader.getString("config_major_type_sup_gba");
        // When GBA is absent or "0", only "0" is written and the BSF settings below are never
        // pushed.
        if (TextUtils.isEmpty(isSupportGba) || "0".equals(isSupportGba)) {
            RcsLog.logInfoIfEnabled("RcsService: RcsConfigCommonUtil", "initGbaConfig gba not supported.");
            LoginApi.setConfig(102, Integer.MAX_VALUE, "0");
            return;
        }
        RcsLog.logInfoIfEnabled("RcsService: RcsConfigCommonUtil", "initGbaConfig setting gba params.");
        LoginApi.setConfig(102, Integer.MAX_VALUE, isSupportGba);

        String bsfAddr = ConfigReader.getString("CONFIG_MAJOR_TYPE_BSF_ADDR");
        // Each BSF value is written only when present; an absent one leaves whatever the login
        // layer already holds.
        if (!TextUtils.isEmpty(bsfAddr)) {
            LoginApi.setConfig(103, Integer.MAX_VALUE, bsfAddr);
        }

        String bsfPort = ConfigReader.getString("CONFIG_MAJOR_TYPE_BSF_PORT");
        if (!TextUtils.isEmpty(bsfPort)) {
            LoginApi.setConfig(104, Integer.MAX_VALUE, bsfPort);
        }

        String bsfSrvType = ConfigReader.getString("CONFIG_MAJOR_TYPE_BSF_SRV_TYPE");
        if (!TextUtils.isEmpty(bsfSrvType)) {
            LoginApi.setConfig(105, Integer.MAX_VALUE, bsfSrvType);
        }
    }

    public static void initCarrierConfig() {
        // init carrier config
        setCarrierConfig("RCS_CARRIER_CONFIG_ENA_DM_HTTP_X_UP_CALLING_LINE_ID", 0, 0);
        setCarrierConfig("RCS_CARRIER_CONFIG_ENA_SIP_REG_ID", 1, 0);
        // The IM message tech and forced IM mode default to -1 rather than 0 when the carrier sets
        // nothing.
        setCarrierConfig("RCS_CARRIER_CONFIG_IM_MSG_TECH", 2, -1);
        setCarrierConfig("RCS_CARRIER_CONFIG_ENA_SIP_TAG_CMCC_GPMANAGE", 3, 0);
        setCarrierConfig("RCS_CARRIER_CONFIG_FORCE_IM_MODE", 4, -1);
        setCarrierConfig("rcs_carrier_config_req_to_send_deli", 5, 0);
        setCarrierConfig("hn_rcs_version", 6, 0);

        // Subtype 17 is written as 0 only while the provider has not reported the chatbot update.
        if (!RcsFeatureEnabler.getInstance().isChatbotUpdated()) {
            LoginApi.setConfig(93, 17, 0);
        }

        setCarrierConfig("rcs_carrier_config_option_switch_off", 8, 0);
        // The UCE switch-off defaults to 1 here, so a carrier with no entry sends 1.
        setCarrierConfig("RCS_CARRIER_CONFIG_UCE_SWITCH_OFF", 9, 1);
        setCarrierConfig("RCS_CARRIER_CONFIG_SUP_EAB", 12, 0);
        setCarrierConfig("RCS_CARRIER_CONFIG_USE_IMS_APN", 10, 0);
        // The enriched call switch defaults to on, and subtype 16 is set to 1 only when it is
        // explicitly off.
        if (!ConfigReader.getBoolean("enriched_call_switch", true)) {
            LoginApi.setConfig(93, 16, 1);
        }
        int sslVersion = ConfigReader.getInt("config_ssl_version", 0);
        SysApi.setSSLVer(sslVersion);

        // RCS is turned off in the login layer when VoLTE UCE is supported and capabilities are
        // enabled.
        if (RcsFeatureEnabler.getInstance().isVolteUceSupported() && RcsCapabilityUtil.isCapabilityEnabled()) {
            LoginApi.setRCSEnabled(false);
        }

        // for sip instance
        if (ConfigReader.getBoolean("CONFIG_MAJOR_SIP_INSTANCE_USE_UUID", false)) {
            LoginApi.setConfig(106, Integer.MAX_VALUE, 1);
        }
    }

    /**
     * Writes under config id 93 with type as the sub-key. defaultValue is handed to
     * ConfigReader.getInt.
     */
    public static void setCarrierConfig(String key, int type, int defaultValue) {
        // Example: setCarrierConfig("hn_rcs_version", 6, 0) with no entry writes 0 to id 93,
        // subtype 6.
        int switchSetting = ConfigReader.getInt(key, defaultValue);
        LoginApi.setConfig(93, type, switchSetting);
    }
}
