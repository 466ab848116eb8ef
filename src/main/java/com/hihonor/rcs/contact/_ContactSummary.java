/*
 * Mutable summary of one contact: id, name, photo id, sort key, RCS flag, status, note, search
 * match info and a string map of domains. Both constructors start with status 255, not an RCS
 * user, no note and an empty domains map; the no-argument one also uses contact id 0 and photo id
 * -1. The three search-match getters return neutral defaults when no match info is set, so callers
 * need no null check.
 */
package com.hihonor.rcs.contact;

import java.util.HashMap;

/** contact summary. */
public class _ContactSummary {
    private long contactId;
    private String displayName;
    private long photoId;
    private String sortkey;
    private boolean isRcsUser;
    private int status;
    private SearchMatchInfo mSearchInfo;
    private String note;
    /**
     * getDomains returns this same map, so a caller's changes alter this summary; setDomains
     * replaces it and accepts null.
     */
    private HashMap<String, String> domains;

    public _ContactSummary(long contactId, String displayName, long photoId, String sortkey) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortkey = sortkey;
        this.isRcsUser = false;
        this.status = 255;
        this.note = null;
        this.domains = new HashMap<String, String>();
    }

    /**
     * Photo id -1 and a null name and sort key mean those values have not been set yet.
     */
    public _ContactSummary() {
        this.contactId = 0L;
        this.displayName = null;
        this.photoId = -1L;
        this.sortkey = null;
        this.isRcsUser = false;
        this.status = 255;
        this.note = null;
        this.domains = new HashMap<String, String>();
    }

    /**
     * After this, getSearchMatchBegin and getSearchMatchEnd return 0 and getSearchMatchContent
     * returns "".
     */
    public void clearSearchMatchInfo() {
        mSearchInfo = null;
    }

    public long getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public HashMap<String, String> getDomains() {
        return domains;
    }

    public String getNote() {
        return note;
    }

    public long getPhotoId() {
        return photoId;
    }

    /**
     * Returns 0 instead of failing when no match info is set; the end and content getters follow
     * the same pattern.
     */
    public int getSearchMatchBegin() {
        if (mSearchInfo == null) {
            return 0;
        }
        return mSearchInfo.getBegin();
    }

    public String getSearchMatchContent() {
        if (mSearchInfo == null) {
            return "";
        }
        return mSearchInfo.getContent();
    }

    public int getSearchMatchEnd() {
        if (mSearchInfo == null) {
            return 0;
        }
        return mSearchInfo.getEnd();
    }

    public SearchMatchInfo getSearchMatchInfo() {
        return mSearchInfo;
    }

    public String getSortkey() {
        return sortkey;
    }

    /**
     * 255 until set; TransferUtil copies values up to 4 and turns anything higher into 255.
     */
    public int getStatus() {
        return status;
    }

    public boolean isRcsUser() {
        return isRcsUser;
    }

    public void setContactId(long contact_id) {
        contactId = contact_id;
        return;
    }

    public void setDisplayName(String displayname) {
        displayName = displayname;
        return;
    }

    public void setDomains(HashMap<String, String> domains) {
        this.domains = domains;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhotoId(long photo_id) {
        photoId = photo_id;
        return;
    }

    public void setRcsUser(boolean rcs_user) {
        isRcsUser = rcs_user;
    }

    public void setSearchMatchInfo(SearchMatchInfo info) {
        mSearchInfo = info;
    }

    public void setSortkey(String phoneticName) {
        sortkey = phoneticName;
        return;
    }

    public void setStatus(int s) {
        status = s;
        return;
    }
}
