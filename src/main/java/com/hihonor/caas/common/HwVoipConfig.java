package com.hihonor.caas.common;

/**
 * For voip
 *
 */
public class HwVoipConfig {
    public static final String CAAS_SERVICE_VOIP_PACKAGE_NAME ="com.hihonor.hnvoipservice";

    public static final String CAAS_SERVICE_VOIP_INTENTS_ACTION ="com.hihonor.hnvoipservice.CAAS_SERVICE";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private HwVoipConfig(){}

    /**
     * Whether the VoIP service is enabled.
     * @return true
     */
    public static boolean enableVoipService() {
        // Hard-coded true, so any branch for a disabled service never runs.
        return true;
    }
}
