package com.hihonor.rcs.call;

/**
 * Holds intent action strings for call events.
 */
public class CallApiIntents
{
    /**
     * Notify there is a call inviting is coming.
     *
     */
    public static final String CALL_INVITATION = "com.hihonor.rcs.call.CALL_INVITATION";
}
