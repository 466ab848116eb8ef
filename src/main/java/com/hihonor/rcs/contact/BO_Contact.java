/*
 * Plain holder for one address-book contact: identity (id, lookup key), name parts, organisation,
 * postal address, remarks, starred flag, photo path, sort key, an email map and a list of phone
 * entries. The constructor starts both collections empty. Both getters return the live objects,
 * not copies, so callers edit them in place. The note is not stored; getNote derives it from the
 * phone list through CapqUtil on every call.
 */
package com.hihonor.rcs.contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BO_Contact {

    /**
     * Email and phone type codes are separate sets: "1" is home in both, but mobile is "4" for
     * email and "2" for phone, so the two must not be mixed.
     */
    public static final String EMAIL_TYPE_HOME = "1";
    public static final String EMAIL_TYPE_WORK = "2";
    public static final String EMAIL_TYPE_OTHER = "3";
    public static final String EMAIL_TYPE_MOBILE = "4";
    public static final String PHONE_TYPE_MOBILE = "2";
    public static final String PHONE_TYPE_HOME = "1";
    public static final String PHONE_TYPE_WORK = "3";
    public static final String PHONE_TYPE_OTHER = "7";
    private long id;
    private String lookupKey;
    private String displayName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String organise;
    private String organise_title;
    private String street;
    private String city;
    private String state;
    private String postcode;
    private String country;
    private String remarks;
    private int starred;
    private String photoPath;
    private String sortkey;
    private HashMap<String, String> emails = null;
    private List<ContactInfo> phones = null;

    /**
     * Starts phones and emails as empty collections so a fresh contact can be filled without null
     * checks.
     */
    public BO_Contact() {
        phones = new ArrayList<>();
        emails = new HashMap<>();
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the internal map itself, so changes made by the caller change this contact.
     */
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

    public String getLookupKey() {
        return lookupKey;
    }

    public String getMiddleName() {
        return middleName;
    }

    /**
     * Computed fresh from the current phone list on each call, so it follows any change to phones
     * and is never cached here.
     */
    public String getNote() {
        return CapqUtil.getInstance().getNote(phones);
    }

    public String getOrganise() {
        return organise;
    }

    public String getOrganiseTitle() {
        return organise_title;
    }

    /**
     * Returns the internal list; adding to it adds phones to this contact.
     */
    public List<ContactInfo> getPhones() {
        return phones;
    }

    public String getPhotoPath() {
        return photoPath;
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

    /**
     * Replaces the map reference outright; passing null undoes the constructor's empty default.
     */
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

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOrganise(String organise) {
        this.organise = organise;
    }

    public void setOrganiseTitle(String organise_title) {
        this.organise_title = organise_title;
    }

    /**
     * Replaces the list reference outright; a null here is passed as-is to CapqUtil by getNote.
     */
    public void setPhones(List<ContactInfo> phones) {
        this.phones = phones;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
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
