/*
 * Represents a recommended contact identified by an id, a number and a SIP number, with a read
 * flag and optional capability and presence. As in BO_Phone, each call computes the status, note
 * and RCS-user answers through the CapqUtil singleton from the stored capability and presence.
 * transferToPhone turns a recommendation into a BO_Phone for code that works with phone entries.
 */
package com.hihonor.rcs.contact;

import java.io.Serializable;

public class BO_Recommend implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String only_number;
    private String sip_number;
    private BO_Capability capability;
    private String displayname;
    private BO_Pres pres;
    private boolean bReadFlag;

    public BO_Recommend(long id, String only_number, String sip_number, String displayname,
                        boolean bReadFlag) {
        this.id = id;
        this.only_number = only_number;
        this.sip_number = sip_number;
        this.displayname = displayname;
        this.bReadFlag = bReadFlag;
        capability = null;
        pres = null;
    }

    public static BO_Phone transferToPhone(BO_Recommend recommend) {
        if (recommend == null) {
            return null;
        }

        // The recommend id fills the id, contact id and raw contact id alike, and the SIP number
        // becomes the phone number. Type 0, an empty sort key and photo id 1 are fixed.
        // only_number, the read flag, capability and presence are not carried over, so the caller
        // must set capability and presence on the result if they are needed.
        return new BO_Phone(recommend.id, recommend.id, recommend.id,
                recommend.sip_number,
                recommend.displayname,
                0, "", 1L);
    }

    public BO_Capability getCapability() {
        return capability;
    }

    public String getDisplayName() {
        return displayname;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return CapqUtil.getInstance().getNote(capability, pres);
    }

    public String getOnlyNumber() {
        return only_number;
    }

    public BO_Pres getPres() {
        return pres;
    }

    public boolean getReadFlag() {
        return bReadFlag;
    }

    public String getSipNumber() {
        return sip_number;
    }

    public int getStatus() {
        return CapqUtil.getInstance().getStatus(capability, pres);
    }

    public int getStatusByIM() {
        return CapqUtil.getInstance().getStatusByIM(capability, pres);
    }

    public boolean isRcsUser() {
        return CapqUtil.getInstance().isRcsUser(capability);
    }

    public void setCapability(BO_Capability boCapability) {
        capability = BO_Capability.setCapability(boCapability);
    }

    public void setDisplayName(String displayName) {
        this.displayname = displayName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPres(BO_Pres boPres) {
        pres = BO_Pres.setPres(boPres);
    }

    public void setReadFlag(boolean readFlag) {
        bReadFlag = readFlag;
    }
}
