package defaults;

import java.util.Map;

/**
 * The carrier config keys of the CaaS config, with the value each has when the carrier sets
 * none: RCS not offered and no capability provider.
 */
public final class CarrierConfigDefaults {
    public static final Map<String, String> DEFAULT_CONFIG = Map.of(
            "hn_rcs_enabler", "false",
            "rcs_capability_provider", "");

    private CarrierConfigDefaults() {
    }
}
