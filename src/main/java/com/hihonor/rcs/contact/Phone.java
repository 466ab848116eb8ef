/*
 * Represents one contact phone number with its cached display data, RCS flags and presence, and
 * routes buddy, capability, rule and user-data requests for that number to CapabilityApi. Buddy
 * operations read the friend relation from the attached Presence or, when none is attached, from
 * the PresAllInfo cached under the normalized number in CapabilityApi's pres map, and call out
 * only when that relation allows it. When presence is in use, getCapability filters the stored
 * capability through SubscribeManager. User data lives in the matching PresAllInfo's map, so it
 * can be stored only once that number has a cache entry.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;

import java.io.Serializable;

public class Phone implements Serializable {
    private static final String TAG = "Contact_Phone";

    private static final long serialVersionUID = 4577269544435216084L;

    private Capability capability;

    private long contactId;

    private String displayname;

    private long id;

    private int iRCSType;

    private int iRealStatus;

    private int iServiceStatus;

    private int iStatus;

    private SearchMatchInfo mSearchInfo;

    private String nickName;

    private String number;

    private long photoid;

    private Presence presence;

    private String sortkey;

    private int type;

    /**
     * Status, service status and RCS type start at 255, which isRcsUser does not count as RCS;
     * presence and capability start null.
     */
    public Phone(String number) {
        this.number = number;
        displayname = "";
        presence = null;
        capability = null;

        iStatus = 255;
        iServiceStatus = 255;
        iRCSType = 255;
    }

    /**
     * Returns 0 without a request when the relation is 1 (pending) or 2 (active); a missing cache
     * entry leaves the relation at 0, so the request is sent.
     */
    public int addBuddy(Context ctx) {
        int iFriendRelation = 0;
        if (null != presence) {
            iFriendRelation = presence.getFriendRelation();
        } else {
            // The cache key is the number passed through phoneNumFomat and then getOnlyUri;
            // refuseBuddy, rmvBuddy and both user-data methods build the key the same way.
            String tmpNumber = SysApi.PhoneUtils.getOnlyUri(SysApi.PhoneUtils.phoneNumFomat(number));
            PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
            if (null != presInfo) {
                iFriendRelation = presInfo.iFriendRelation;
            }
        }
        LogApi.i(TAG, "addBuddy iFriendRelation : " + iFriendRelation);
        if (1 == iFriendRelation || 2 == iFriendRelation) {
            return 0;
        }
        // 调用外部接口前主动设置需要获取的属性值
        if (null != presence) {
            // Once this marks the attached Presence pending, a later addBuddy returns 0 early,
            // whatever this call's result was.
            presence.setFriendRelation(Presence.EN_CAPQ_PRES_PENDING);
        }
        return CapabilityApi.getInstance(ctx).addBuddy(number);
    }

    public int checkRcsUser(Context ctx) {
        // Returns 0 regardless of what requestCapabilities does.
        CapabilityApi.getInstance(ctx).requestCapabilities(number);
        return 0;
    }

    public int delPresenceRules(Context ctx, long iuser_id, String ruleId) {
        return CapabilityApi.getInstance(ctx).delPresenceRules(iuser_id, ruleId);
    }

    public Capability getCapability() {
        // Without presence in use, or with no capability, the stored value is returned unchanged,
        // possibly null.
        if (!LoginApi.getIsUsePres() || capability == null) {
            return capability;
        }
        // A capability that SubscribeManager judges invalid is hidden by returning null, while the
        // field still keeps it.
        if (!SubscribeManager.getInstance().isCapabilityValid(number, isRcsUser(), capability)) {
            return null;
        }
        boolean isSuptVc = capability.getIsSuptVc();
        if (isSuptVc) {
            // Video-capable entries are merged with the local video capability through the
            // instance fetched with a null Context.
            return CapabilityApi.getInstance(null).combineMyVideoCapability(capability);
        }
        return capability;
    }

    public long getContactId() {
        return contactId;
    }

    public String getDisplayname() {
        return displayname;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNumber() {
        return number;
    }

    /**
     * ctx is unused; the photo is looked up by contactId in ContactsManager.
     */
    public Bitmap getPhoto(Context ctx) {
        return ContactsManager.getInstance().getPhoto(contactId);
    }

    public long getPhotoid() {
        return photoid;
    }

    public Presence getPresence() {
        return presence;
    }

    public int getPresenceRules(Context ctx, String remoteUri) {
        return CapabilityApi.getInstance(ctx).getPresenceRules(remoteUri);
    }

    public int getRCSType() {
        return iRCSType;
    }

    public int getRealStatus() {
        return iRealStatus;
    }

    /**
     * Without search info, begin and end are 0 and the content is empty.
     */
    public int getSearchMatchBegin() {
        return null == mSearchInfo ? 0 : mSearchInfo.getBegin();
    }

    public String getSearchMatchContent() {
        return null == mSearchInfo ? "" : mSearchInfo.getContent();
    }

    public int getSearchMatchEnd() {
        return null == mSearchInfo ? 0 : mSearchInfo.getEnd();
    }

    public int getServiceStatus() {
        return iServiceStatus;
    }

    public String getSortkey() {
        return sortkey;
    }

    public int getStatus() {
        return iStatus;
    }

    public int getType() {
        return type;
    }

    /**
     * Spaces and dashes are removed before adjustNumberX, e.g. "555 0100-22" becomes "555010022"
     * before the adjustment.
     */
    public String getUri() {
        String tmpNumber = number.replaceAll(" ", "");
        tmpNumber = tmpNumber.replaceAll("-", "");
        tmpNumber = SysApi.PhoneUtils.adjustNumberX(tmpNumber);
        return tmpNumber;
    }

    public Object getUserData(Context ctx, String nullKey) {
        String tmpNumber = SysApi.PhoneUtils.getOnlyUri(SysApi.PhoneUtils.phoneNumFomat(number));
        PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
        // A null result cannot distinguish a missing cache entry, a null key or an absent map
        // entry.
        if (null == presInfo || null == nullKey) {
            LogApi.d(TAG, "getUserData presInfo or key is null.");
            return null;
        }
        return presInfo.userDataMap.get(nullKey);
    }

    public boolean isRcsUser() {
        // Only RCS types 0 and 1 count as RCS users.
        return iRCSType == 0 || iRCSType == 1;
    }

    public int putPresenceRules(Context ctx, long iuser_id, String ruleId, int status) {
        return CapabilityApi.getInstance(ctx).putPresenceRules(iuser_id, ruleId, status);
    }

    public int queryCapability(Context ctx) {
        // Uses presenceQuery when presence is enabled, otherwise optionQuery; both paths return 0.
        if (LoginApi.getIsUsePres()) {
            CapabilityApi.getInstance(ctx).presenceQuery(number);
        } else {
            CapabilityApi.getInstance(ctx).optionQuery(number);
        }
        return 0;
    }

    public int queryCapability(Context ctx, boolean unComposing, boolean forceQuery) {
        // Always sends a presence query without checking LoginApi.getIsUsePres, unlike the other
        // two overloads.
        CapabilityApi.getInstance(ctx).presenceQuery(number, unComposing, forceQuery);
        return 0;
    }

    public int queryCapability(Context ctx, boolean unComposing) {
        // When presence is disabled nothing is sent, yet 0 is still returned.
        if (LoginApi.getIsUsePres()) {
            CapabilityApi.getInstance(ctx).presenceQuery(number, unComposing);
        }
        return 0;
    }

    public int refuseBuddy(Context ctx) {
        int iFriendRelation = 0;
        if (null != presence) {
            iFriendRelation = presence.getFriendRelation();
        } else {
            String tmpNumber = SysApi.PhoneUtils.getOnlyUri(SysApi.PhoneUtils.phoneNumFomat(number));
            PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
            if (null != presInfo) {
                iFriendRelation = presInfo.iFriendRelation;
            }
        }
        // A refusal is sent only for relation 3 (waiting); any other relation returns 0 without a
        // request.
        if (Presence.EN_CAPQ_PRES_WAITING == iFriendRelation) {
            return CapabilityApi.getInstance(ctx).refuseBuddy(number);
        }
        return 0;
    }

    public int rmvBuddy(Context ctx) {
        int iFriendRelation = 0;
        if (null != presence) {
            iFriendRelation = presence.getFriendRelation();
        } else {
            String tmpNumber = SysApi.PhoneUtils.getOnlyUri(SysApi.PhoneUtils.phoneNumFomat(number));
            PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
            if (null != presInfo) {
                iFriendRelation = presInfo.iFriendRelation;
            }
        }
        // Removal is sent only for relation 1 (pending) or 2 (active), and the attached Presence
        // is reset to 0 before the call.
        if (Presence.EN_CAPQ_PRES_PENDING == iFriendRelation || Presence.EN_CAPQ_PRES_ACTIVE == iFriendRelation) {
            // 调用外部接口前主动设置需要获取的属性值
            if (null != presence) {
                presence.setFriendRelation(Presence.EN_CAPQ_PRES_NORMAL);
            }
            return CapabilityApi.getInstance(ctx).rmvBuddy(number);
        }
        return 0;
    }

    public void setCapability(Capability capability) {
        this.capability = capability;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int setNoteName(Context ctx, String localNoteName) {
        return CapabilityApi.getInstance(ctx).setNoteName(number, localNoteName);
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }

    public void setPres(Presence pres) {
        this.presence = pres;
    }

    public void setRCSType(int iRCSType) {
        this.iRCSType = iRCSType;
    }

    public void setRealStatus(int status) {
        this.iRealStatus = status;
    }

    public void setSearchMatchInfo(SearchMatchInfo info) {
        this.mSearchInfo = info;
    }

    public void setServiceStatus(int iServiceStatus) {
        this.iServiceStatus = iServiceStatus;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public void setStatus(int iStatus) {
        this.iStatus = iStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int setUserData(Context ctx, String nullKey, Object value) {
        String tmpNumber = SysApi.PhoneUtils.getOnlyUri(SysApi.PhoneUtils.phoneNumFomat(number));
        PresAllInfo presInfo = (PresAllInfo) CapabilityApi.getInstance(ctx).getPres().get(tmpNumber);
        if (null == presInfo || null == nullKey) {
            LogApi.d(TAG, "setUserData presInfo or key is null.");
            return 1;
        }
        // A null value deletes the key instead of storing null; 1 is returned only when the cache
        // entry or the key is missing.
        if (null != value) {
            presInfo.userDataMap.put(nullKey, value);
        } else {
            presInfo.userDataMap.remove(nullKey);
        }
        return 0;
    }
}
