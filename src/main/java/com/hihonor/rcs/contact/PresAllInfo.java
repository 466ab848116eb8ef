/*
 * Cache entry with one buddy's presence details, looked up by normalized number in CapabilityApi's
 * pres map by Phone and Presence. Its public fields start with defaults (relation normal, group
 * "rcs", empty strings). Either a database record or a notification record from SciCapqCb
 * overwrites them. transferToPres copies the displayable subset into a BO_Pres. userDataMap keeps
 * caller-stored values across both updates, since neither update method touches it.
 */
package com.hihonor.rcs.contact;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCapqCb;

import java.io.Serializable;
import java.util.HashMap;

public class PresAllInfo implements Serializable {
    private static final String TAG = "Contact_PresAllInfo";

    private static final long serialVersionUID = 1L;

    public int iAutoDiscoveryFlag = 0;

    public boolean bReadFlag = false;

    public int iFriendRelation = Presence.EN_CAPQ_PRES_NORMAL;

    public int iDeviceType = 0;

    public long iUserType = 0L;

    public String only_number = "";

    public String sip_number = "";

    public String strGrpName = "rcs";

    public String strIconPath = "";

    public String strIconEtag = "";

    public String strIconMD5 = "";

    public String strHDIconPath = "";

    public String strHDIconEtag = "";

    public String strNickName = "";

    public String strNoteName = "";

    public String strHomepage = "";

    public String strSocialNetwork = "";

    public String strSelfNote = "";

    /**
     * Per-buddy values written by Phone.setUserData; neither update method replaces or clears this
     * map.
     */
    public HashMap<String, Object> userDataMap = new HashMap<>();

    public PresAllInfo() {
    }

    /**
     * Copies only the relation, device type, group and text fields; numbers, icon paths, etags,
     * MD5 and user data are not carried over. Null input gives null.
     */
    public static BO_Pres transferToPres(PresAllInfo presInfo) {
        if (null == presInfo) {
            return null;
        }
        BO_Pres presentity = new BO_Pres();
        presentity.setFriendRelation(presInfo.iFriendRelation);
        presentity.setDeviceType(presInfo.iDeviceType);
        presentity.setGrpName(presInfo.strGrpName);
        presentity.setNickName(presInfo.strNickName);
        presentity.setNoteName(presInfo.strNoteName);
        presentity.setHomepage(presInfo.strHomepage);
        presentity.setSocialNetwork(presInfo.strSocialNetwork);
        presentity.setSelfNote(presInfo.strSelfNote);
        return presentity;
    }

    /**
     * A null record leaves the entry unchanged; otherwise every field except bReadFlag and
     * userDataMap is replaced, string fields without null checks.
     */
    public void updataPresByDb(String only_number, SciCapqCb.BUDDY_PRES_DB_INFO buddyInfo) {
        if (null == buddyInfo) {
            LogApi.d(TAG, "updataPresByDb buddyInfo is null.");
            return;
        }
        this.only_number = only_number;
        this.sip_number = buddyInfo.pcBuddyURI;
        this.iAutoDiscoveryFlag = buddyInfo.iAutoDiscoveryFlag;
        this.iFriendRelation = buddyInfo.iFriendRelation;
        this.iDeviceType = buddyInfo.iDeviceType;
        this.strGrpName = buddyInfo.pcGrpName;
        this.strIconPath = buddyInfo.pcIconPath;
        this.strIconEtag = buddyInfo.pcEtag;
        this.strIconMD5 = buddyInfo.pcMD5;
        this.strHDIconPath = buddyInfo.pcHDIconPath;
        this.strHDIconEtag = buddyInfo.pcHDEtag;
        this.strNickName = buddyInfo.pcNickName;
        this.strNoteName = buddyInfo.pcLocalNickName;
        this.strHomepage = buddyInfo.pcHomePage;
        this.strSocialNetwork = buddyInfo.pcSocialNetwork;
        this.strSelfNote = buddyInfo.pcSelfNote;
        // The user type is reset to 0 on every database load.
        this.iUserType = 0L;
    }

    /**
     * Unlike updataPresByDb, this leaves iAutoDiscoveryFlag and both icon etags at their previous
     * values, so etags from an earlier database load survive a notification.
     */
    public void updataPresByNty(String only_number, SciCapqCb.BUDDY_PRES_NTY_INFO buddyInfo) {
        if (null == buddyInfo) {
            LogApi.d(TAG, "updataPresByNty buddyInfo is null.");
            return;
        }
        this.only_number = only_number;
        this.sip_number = buddyInfo.pcBuddyURI;
        this.iFriendRelation = buddyInfo.iFriendRelation;
        this.iDeviceType = buddyInfo.iDeviceType;
        this.strGrpName = buddyInfo.pcGrpName;
        this.strIconPath = buddyInfo.pcIconPath;
        this.strIconMD5 = buddyInfo.pcMD5;
        this.strHDIconPath = buddyInfo.pcHDIconPath;
        this.strNickName = buddyInfo.pcNickName;
        this.strNoteName = buddyInfo.pcLocalNickName;
        this.strHomepage = buddyInfo.pcHomePage;
        this.strSocialNetwork = buddyInfo.pcSocialNetwork;
        this.strSelfNote = buddyInfo.pcSelfNote;
        // As with the database load, the user type is reset to 0.
        this.iUserType = 0L;
    }
}
