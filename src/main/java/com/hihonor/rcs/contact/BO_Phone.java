/*
 * Holds one phone entry of a contact together with its optional capability, presence and
 * search-match data, serialized as a unit. The constructor fixes the ids, number, name, type, sort
 * key and photo id. It also derives the full and short letter forms once, from the sort key and
 * display name, so a later setDisplayname does not recompute them. Status, note, relation and
 * RCS-user answers are not stored. Each call computes them through the CapqUtil singleton from the
 * current capability and presence fields, so they follow the latest setCapability and setPres
 * calls.
 */
package com.hihonor.rcs.contact;

import com.hihonor.rcs.log.LogApi;

import java.io.Serializable;

public class BO_Phone implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "Contact_BO_Phone";
    private long contact_id;
    private long id;
    private long raw_contact_id;
    private long photoid;
    private String number;
    private String displayname;
    private int type;
    private BO_Capability capability;
    private String company;
    private String email;
    private String sortkey;
    private String fullLetter;
    private String shortLetter;
    /**
     * Starts false in the constructor and only changes through setHasPhoneNum.
     */
    private boolean bHasPhoneNum;
    private BO_Pres pres;
    /**
     * Null until setSearchMatchInfo is called and again after clearSearchMatchInfo; while null,
     * the getSearchMatch methods fall back to 0, 0 and an empty string.
     */
    private SearchMatchInfo mSearchInfo;

    public BO_Phone(long id, long contact_id, long raw_contact_id, String number,
                    String displayname, int type, String sortkey, long photoid) {
        this.id = id;
        this.contact_id = contact_id;
        this.raw_contact_id = raw_contact_id;
        this.number = number;
        this.displayname = displayname;
        this.type = type;
        // A null sort key is stored as an empty string, so getSortkey never returns null and the
        // letter parsers below always receive a non-null key.
        this.sortkey = sortkey == null ? "" : sortkey;
        this.photoid = photoid;
        capability = null;
        pres = null;
        // Both letter forms are parsed from this.sortkey, so these lines must stay after the sort
        // key normalization above.
        fullLetter = SortkeyUtils.parseFullLetter(this.sortkey, this.displayname);
        shortLetter = SortkeyUtils.parseShortLetter(this.sortkey, this.displayname);
        bHasPhoneNum = false;
    }

    public void clearSearchMatchInfo() {
        mSearchInfo = null;
    }

    public BO_Capability getCapability() {
        return capability;
    }

    public String getCompany() {
        return company;
    }

    public long getContact_id() {
        return contact_id;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getEmail() {
        return email;
    }

    public String getFullLetter() {
        return fullLetter;
    }

    public boolean getHasPhoneNum() {
        return bHasPhoneNum;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        // Computed from capability and pres at call time; both are null until their setters are
        // called with a non-null value.
        return CapqUtil.getInstance().getNote(capability, pres);
    }

    public String getNumber() {
        return number;
    }

    public long getPhotoId() {
        return photoid;
    }

    public BO_Pres getPres() {
        return pres;
    }

    public long getRaw_contact_id() {
        return raw_contact_id;
    }

    public int getRelation() {
        return CapqUtil.getInstance().getRelation(pres);
    }

    public int getSearchMatchBegin() {
        return (mSearchInfo == null) ? 0 : mSearchInfo.getBegin();
    }

    public String getSearchMatchContent() {
        return (mSearchInfo == null) ? "" : mSearchInfo.getContent();
    }

    public int getSearchMatchEnd() {
        return (mSearchInfo == null) ? 0 : mSearchInfo.getEnd();
    }

    public SearchMatchInfo getSearchMatchInfo() {
        return mSearchInfo;
    }

    public String getShortLetter() {
        return shortLetter;
    }

    public String getSortkey() {
        return sortkey;
    }

    public int getStatus() {
        return CapqUtil.getInstance().getStatus(capability, pres);
    }

    public int getStatusByIM() {
        return CapqUtil.getInstance().getStatusByIM(capability, pres);
    }

    public int getType() {
        return type;
    }

    public boolean isRcsUser() {
        return CapqUtil.getInstance().isRcsUser(capability);
    }

    public void printBoPhone(String str) {
        LogApi.d(TAG, str + " ID:" + id + " contact_id:" + contact_id + " number:" + number);
        // Capability details go out as a second log line; a null capability produces an error log
        // instead.
        printCapability(str, capability);
    }

    public void printCapability(String str, BO_Capability boCapability) {
        if (boCapability == null) {
            LogApi.e(TAG, "printCapability capability is null.");
            return;
        }

        LogApi.d(TAG, str + " uri:" + boCapability.getSipNumber()
                + " status:" + boCapability.getActiveStatus()
                + " iRCSType:" + boCapability.getRCSType());
    }

    public void setCapability(BO_Capability boCapability) {
        // Stores whatever BO_Capability.setCapability returns for the argument, not the argument
        // itself.
        capability = BO_Capability.setCapability(boCapability);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasPhoneNum(boolean bHasPhoneNum) {
        this.bHasPhoneNum = bHasPhoneNum;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPres(BO_Pres boPres) {
        // BO_Pres.setPres returns a new field-by-field copy, or null for null input, so later
        // changes to the caller's object do not reach this entry.
        pres = BO_Pres.setPres(boPres);
    }

    public void setSearchMatchInfo(SearchMatchInfo searchMatchInfo) {
        mSearchInfo = searchMatchInfo;
    }
}
