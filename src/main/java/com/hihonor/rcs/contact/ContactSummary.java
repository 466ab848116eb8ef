/*
 * Carries one contact's list-display data: id, name, photo id, sort key, RCS flag, status and
 * note, plus an optional domains map and an optional search match. Its only behaviour is handing
 * photo loading to ContactsManager and supplying default search-match values when none is set.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class ContactSummary {
    private long contactId;
    private String displayName;
    /**
     * Held by reference: setDomains stores the caller's map and getDomains returns that same map,
     * so edits on either side are shared. It is null until set.
     */
    private HashMap<String, String> domains;
    private long photoId;
    private String sortkey;
    private boolean isRcsUser;
    private int status;
    private String note;
    private SearchMatchInfo mSearchInfo;

    public ContactSummary() {
    }

    public ContactSummary(long contactId, String displayName, long photoId, String sortByKey,
            boolean isRcsUser, int status, String note) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortkey = sortByKey;
        this.isRcsUser = isRcsUser;
        this.status = status;
        this.note = note;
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

    /**
     * The context argument is not used; the bitmap comes from the ContactsManager singleton,
     * looked up by contactId and photoId.
     */
    public Bitmap getPhoto(Context context) {
        return ContactsManager.getInstance().getContactPhoto(contactId, photoId);
    }

    public long getPhotoId() {
        return photoId;
    }

    /**
     * With no SearchMatchInfo set, begin and end both read 0 and the content reads as an empty
     * string, so callers get an empty range rather than null.
     */
    public int getSearchMatchBegin() {
        return mSearchInfo == null ? 0 : mSearchInfo.getBegin();
    }

    public String getSearchMatchContent() {
        return mSearchInfo == null ? "" : mSearchInfo.getContent();
    }

    public int getSearchMatchEnd() {
        return mSearchInfo == null ? 0 : mSearchInfo.getEnd();
    }

    public String getSortkey() {
        return sortkey;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRcsUser() {
        return isRcsUser;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDomains(HashMap<String, String> domains) {
        this.domains = domains;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setRcsUser(boolean isRcsUser) {
        this.isRcsUser = isRcsUser;
    }

    public void setSearchMatchInfo(SearchMatchInfo searchInfo) {
        mSearchInfo = searchInfo;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
