package com.hihonor.rcs.call;

import com.hihonor.rcs.common.PeerInfo;

import java.io.Serializable;

/**
 * Conference Participant info.
 */
public class ConfParticipant implements Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Participant state -- idle.
     */
    public static final int CALL_CONF_PTPT_STATUS_IDLE = 0;

    /**
     * Participant state -- inviting.
     */
    public static final int CALL_CONF_PTPT_STATUS_INVITING = 2;

    /**
     * Participant state -- connected.
     */
    public static final int CALL_CONF_PTPT_STATUS_CONNECTED = 4;

    /**
     * Participant state -- disconnected.
     */
    public static final int CALL_CONF_PTPT_STATUS_DISCONNECTED = 5;

    /**
     * Participant state -- kicking.
     */
    public static final int CALL_CONF_PTPT_STATUS_KICKING = 6;

    /**
     * Participant state -- butt.
     */
    public static final int CALL_CONF_PTPT_STATUS_BUTT = 7;

    /**
     * Peer info.
     */
    private PeerInfo peerInfo;

    /**
     * Participant state.
     */
    private int status;

    /**
     * Construction method.
     * @param number phone number
     * @param status status of the participant
     *
     * @hide
     */
    public ConfParticipant(String number, int status) {
        // Only the number is given, so PeerInfo is built from it alone.
        this.peerInfo = new PeerInfo(number);
        // The status is stored as given, with no check against the CALL_CONF_PTPT_STATUS_* values.
        // Those values skip 1 and 3.
        this.status = status;
    }

    /**
     * return contact.
     * @return contact
     */
    public PeerInfo getPeerInfo() {
        return peerInfo;
    }

    /**
     * return status.
     * @return status
     */
    public int getStatus() {
        return status;
    }
}
