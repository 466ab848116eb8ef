/*
 * Carries the presence details of a contact: friend relation, device type, group name, nickname,
 * note name, self note, homepage and social network. Instances are filled through setters. The
 * static setPres produces the copy that BO_Phone and BO_Recommend store, so each holder keeps its
 * own instance.
 */
package com.hihonor.rcs.contact;

import java.io.Serializable;

public class BO_Pres implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Homepage
     */
    private String strHomepage;
    /**
     * Social Network
     */
    private String strSocialNetwork;
    private int iFriendRelation;
    /**
     * Device type
     */
    private int iDeviceType;
    /**
     * Group Name
     */
    private String strGrpName;
    /**
     * Nickname
     */
    private String strNickName;
    /**
     * Note name
     */
    private String strNoteName;
    private String strSelfNote;

    /**
     * Returns null for null input; otherwise it returns a new instance with all eight fields
     * copied. The copy is shallow, but every field is an int or a String, so changing the copy
     * through its setters never affects the source.
     */
    public static BO_Pres setPres(BO_Pres pres) {
        if (pres == null) {
            return null;
        }
        BO_Pres boPres = new BO_Pres();
        boPres.iFriendRelation = pres.iFriendRelation;
        boPres.iDeviceType = pres.iDeviceType;
        boPres.strGrpName = pres.strGrpName;
        boPres.strNickName = pres.strNickName;
        boPres.strNoteName = pres.strNoteName;
        boPres.strHomepage = pres.strHomepage;
        boPres.strSocialNetwork = pres.strSocialNetwork;
        // Any field added to this class must also be copied here, or holders that store presence
        // through setPres will silently lose it.
        boPres.strSelfNote = pres.strSelfNote;
        return boPres;
    }

    public int getDeviceType() {
        return iDeviceType;
    }

    public int getFriendRelation() {
        return iFriendRelation;
    }

    public String getGrpName() {
        return strGrpName;
    }

    public String getHomepage() {
        return strHomepage;
    }

    public String getNickName() {
        return strNickName;
    }

    public String getNoteName() {
        return strNoteName;
    }

    public String getSelfNote() {
        return strSelfNote;
    }

    public String getSocialNetwork() {
        return strSocialNetwork;
    }

    public void setDeviceType(int iDeviceType) {
        this.iDeviceType = iDeviceType;
    }

    public void setFriendRelation(int iFriendRelation) {
        this.iFriendRelation = iFriendRelation;
    }

    public void setGrpName(String strGrpName) {
        this.strGrpName = strGrpName;
    }

    public void setHomepage(String strHomepage) {
        this.strHomepage = strHomepage;
    }

    public void setNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public void setNoteName(String strNoteName) {
        this.strNoteName = strNoteName;
    }

    public void setSelfNote(String strSelfNote) {
        this.strSelfNote = strSelfNote;
    }

    public void setSocialNetwork(String strSocialNetwork) {
        this.strSocialNetwork = strSocialNetwork;
    }
}
