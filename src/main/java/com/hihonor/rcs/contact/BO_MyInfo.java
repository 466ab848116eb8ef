/*
 * Serializable holder for the user's own profile: number, nickname, homepage, social network, self
 * note and an activity status code. The STAT_* constants list the status values, and the class
 * stores whatever int is set without checking it.
 */
package com.hihonor.rcs.contact;

import java.io.Serializable;

public class BO_MyInfo implements Serializable {

    /**
     * Status codes run from 0 to 7, with online as 0 and the others numbered from 1 upward.
     */
    public static final int STAT_BUSY = 1;
    public static final int STAT_AWAY = 2;
    public static final int STAT_CALLING = 3;
    public static final int STAT_OFFLINE = 4;
    public static final int STAT_MEETING = 5;
    public static final int STAT_NO_DISTURBING = 6;
    public static final int STAT_REPAST = 7;
    public static final int STAT_ONLINE = 0;

    /**
     * Fixed so serialized profiles can still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String strNumber;
    private String strNickName;
    private String strHomepage;
    private String strSocialNetwork;
    private String strSelfNote;
    /**
     * An int defaults to 0, which equals STAT_ONLINE, so a new instance reads as online until
     * setActiveStatus is called.
     */
    private int iActiveStatus;

    public int getActiveStatus() {
        return this.iActiveStatus;
    }

    public String getHomepage() {
        return this.strHomepage;
    }

    public String getNickName() {
        return this.strNickName;
    }

    public String getNumber() {
        return this.strNumber;
    }

    public String getSelfNote() {
        return this.strSelfNote;
    }

    public String getSocialNetwork() {
        return this.strSocialNetwork;
    }

    public void setActiveStatus(int iActiveStatus) {
        this.iActiveStatus = iActiveStatus;
    }

    public void setHomepage(String strHomepage) {
        this.strHomepage = strHomepage;
    }

    public void setNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public void setNumber(String strNumber) {
        this.strNumber = strNumber;
    }

    public void setSelfNote(String strSelfNote) {
        this.strSelfNote = strSelfNote;
    }

    public void setSocialNetwork(String strSocialNetwork) {
        this.strSocialNetwork = strSocialNetwork;
    }
}
