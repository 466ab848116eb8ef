package com.hihonor.rcs.contact;

/**
 * Capability api intent.
 */
public interface CapabilityApiIntents {
    /**
     * Capicity intent of contact.
     */
    String CONTACT_CAPABILITIES = "com.hihonor.rcs.capability.CONTACT_CAPABILITIES";

    /**
     * Update missing call.
     */
    String CONTACT_MISSINGCALL = "com.hihonor.rcs.capability.CONTACT_MISSINGCALL";
    
    /**
     * Update by setting presence.
     */
    String CONTACT_PRESENCE_MYSET = "com.hihonor.rcs.capability.CONTACT_PRESENCE_MYSET";
    
    /**
     * Update by setting presence extended info.
     */
    String CONTACT_PRESENCE_MYCHANGE = "com.hihonor.rcs.capability.CONTACT_PRESENCE_MYCHANGE";

    /**
     * Get presence request for new buddy.
     */
    String CONTACT_PRESENCE_BUDDYADD = "com.hihonor.rcs.capability.CONTACT_PRESENCE_BUDDYADD";

    /**
     * Remove presence request for new buddy.
     */
    String CONTACT_PRESENCE_BUDDYREMOVE = "com.hihonor.rcs.capability.CONTACT_PRESENCE_BUDDYREMOVE";

    /**
     * Get contact presence change.
     */
    String CONTACT_PRESENCE_NOTIFY = "com.hihonor.rcs.capability.CONTACT_PRESENCE_NOTIFY";
}
