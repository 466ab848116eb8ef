/*
 * Mutable holder for one address-book contact: names, phones, emails, organisation, postal
 * address, sort key and starred flag, read and written through plain accessors. Only getNote and
 * getPhoto compute a result: getNote reads presence from the phone list, and getPhoto asks
 * ContactsManager for the bitmap by this contact's id.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Contact {
    /**
     * Phone and email type codes are strings, and the same value means different kinds across the
     * two sets: for example, "2" is mobile for phones but work for emails.
     */
    public static final String PHONE_TYPE_HOME = "1";

    public static final String PHONE_TYPE_MOBILE = "2";

    public static final String PHONE_TYPE_WORK = "3";

    public static final String PHONE_TYPE_OTHER = "7";

    public static final String EMAIL_TYPE_HOME = "1";

    public static final String EMAIL_TYPE_WORK = "2";

    public static final String EMAIL_TYPE_OTHER = "3";

    public static final String EMAIL_TYPE_MOBILE = "4";

    /**
     * Key used by getPhoto; it is 0 until setId runs.
     */
    private long id;

    private long photoId;

    private String lastName = null;

    private String firstName = null;

    private String middleName = null;

    /**
     * Stays null until setPhones runs; getNote treats null as no note.
     */
    private List<Phone> phones = null;

    private String organise;

    private String organise_title;

    private String remarks;

    private String country;

    private String state;

    private String city;

    private String street;

    private String postcode;

    private String sortkey;

    private String displayName;

    /**
     * Stays null until setEmails runs, so callers of getEmails must handle null.
     */
    private HashMap<String, String> emails = null;

    private int starred;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public HashMap<String, String> getEmails() {
        return emails;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    /**
     * Returns item 0 of the first non-null presence among the phones, in list order, and stops
     * there. It returns an empty string, not null, when phones is null or no phone has presence.
     */
    public String getNote() {
        if (phones != null) {
            final Iterator<Phone> it = phones.iterator();
            Phone phone;
            while (it.hasNext()) {
                phone = it.next();
                if (phone != null && phone.getPresence() != null) {
                    return phone.getPresence().getItemString(0);
                }
            }
        }
        return "";
    }

    public String getOrganise() {
        return organise;
    }

    public String getOrganise_title() {
        return organise_title;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    /**
     * The bitmap comes from ContactsManager and is keyed only by id, so setId must have run first.
     */
    public Bitmap getPhoto(Context context) {
        return ContactsManager.getInstance().getPhoto(id);
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSortkey() {
        return sortkey;
    }

    public int getStarred() {
        return starred;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmails(HashMap<String, String> emails) {
        this.emails = emails;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOrganise(String organise) {
        this.organise = organise;
    }

    public void setOrganise_title(String organise_title) {
        this.organise_title = organise_title;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
