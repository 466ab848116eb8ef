/*
 * Holds one contact's RCS data and sends part of it between processes as a Parcelable. Only four
 * values travel: the capabilities, the contact string, the RCS status and the cookie.
 * writeToParcel writes a presence byte, then the capabilities if present, then contact, status and
 * cookie. The Parcel constructor reads them back in the same order, so the two must change
 * together. Every other field comes back at its Java default after unparcelling. Status and
 * RCS-user checks are handed to the CapqUtil singleton with the stored type, status and relation
 * values.
 */
package com.hihonor.rcs.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.log.LogApi;

public class ContactInfo implements Parcelable {

    /**
     * Used by the framework to rebuild instances; each call goes to the Parcel constructor, so it
     * reads exactly what writeToParcel wrote.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR =
            new Parcelable.Creator<ContactInfo>() {
                public ContactInfo createFromParcel(Parcel in) {
                    return new ContactInfo(in);
                }

                public ContactInfo[] newArray(int size) {
                    return new ContactInfo[size];
                }
            };
    /**
     * RCSE_CAPABLE and RCS_ACTIVE share the value 1, so a comparison against either one matches
     * the same status number.
     */
    public static final int RCSE_CAPABLE = 1;
    public static final int RCS_ACTIVE = 1;
    public static final int RCS_BLOCKED = 4;
    public static final int RCS_CANCELLED = 7;
    public static final int RCS_CAPABLE = 0;
    public static final int RCS_PENDING = 6;
    public static final int RCS_PENDING_OUT = 5;
    public static final int RCS_REVOKED = 3;
    /**
     * Null means no capabilities are known; toString then leaves them out and writeToParcel writes
     * a 0 presence byte instead.
     */
    private Capabilities capabilities = null;
    private String contact = null;
    private long contactId;
    private int contactType;
    private int iFriendRelation;
    private long id;
    private String inter_number = null;
    private String note;
    private int rcsStatus;
    private int rcsType;
    private long raw_contactId;
    private long rcsDwCookie = 0;
    private String sipNumber = null;

    public ContactInfo() {
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public String getContact() {
        return contact;
    }

    public long getContactId() {
        return contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public int getFriendRelation() {
        return iFriendRelation;
    }

    public long getId() {
        return id;
    }

    public String getInterNumber() {
        return inter_number;
    }

    public String getNote() {
        return note;
    }

    public int getRCSType() {
        return rcsType;
    }

    public long getRawContactId() {
        return raw_contactId;
    }

    public long getRcsDwCookie() {
        return rcsDwCookie;
    }

    public String getSipNumber() {
        return sipNumber;
    }

    /**
     * Passes type, raw status and friend relation to the CapqUtil singleton; after the String/int
     * constructor or the copy constructor, all three are 255 until set.
     */
    public int getStatus() {
        return CapqUtil.getInstance().getStatus(rcsType, rcsStatus, iFriendRelation);
    }

    /**
     * Only rcsType is consulted here; status and relation play no part.
     */
    public boolean isRcsUser() {
        return CapqUtil.getInstance().isRcsUser(rcsType);
    }

    public void setCapabilities(Capabilities c) {
        capabilities = c;
    }

    public void setContact(String c) {
        contact = c;
    }

    public void setContactId(long id) {
        contactId = id;
    }

    public void setContactType(int type) {
        contactType = type;

    }

    public void setFriendRelation(int friendRelation) {
        iFriendRelation = friendRelation;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInterNumber(String number) {
        inter_number = number;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRCSType(int type) {
        rcsType = type;
    }

    public void setRawContactId(long id) {
        raw_contactId = id;
    }

    public void setRcsDwCookie(long rcsDwCookie) {
        this.rcsDwCookie = rcsDwCookie;
    }

    public void setRcsStatus(int status) {
        rcsStatus = status;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("- Contact: ");
        builder.append(contact);
        builder.append("\n");
        builder.append("- RCS Status: ");
        builder.append(rcsStatus);
        builder.append("\n");
        builder.append("- RCS rcsDwCookie: ");
        builder.append(rcsDwCookie);
        builder.append("\n");

        if (capabilities != null) {
            builder.append("- Capabilities: ");
            builder.append(capabilities.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is logged and the method returns without writing anything.
        if (dest == null) {
            LogApi.e("ContactInfo:", " writeToParcel dest is null.");
            return;
        }

        // Presence flag followed by the capabilities, as read by ContactInfo(Parcel)
        if (capabilities != null) {
            dest.writeByte((byte) 1);
            capabilities.writeToParcel(dest, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(contact);
        dest.writeInt(rcsStatus);
        dest.writeLong(rcsDwCookie);
    }

    /**
     * Marks type, friend relation and status with 255 rather than leaving them at 0, and sets note
     * to null.
     */
    public ContactInfo(String contact, int contactType) {
        this.contact = contact;
        this.contactType = contactType;
        rcsType = 255;
        iFriendRelation = 255;
        rcsStatus = 255;
        note = null;
    }

    /**
     * Copies only contact, cookie and capabilities. The capabilities object is shared with the
     * source rather than cloned, so changes through one are seen by the other. Ids, contact type
     * and numbers stay at their defaults, and the three RCS fields become 255. A null source
     * leaves every field at its default, so those three stay 0, not 255.
     */
    public ContactInfo(ContactInfo ci) {
        if (ci == null) {
            return;
        }
        contact = ci.getContact();
        rcsDwCookie = ci.getRcsDwCookie();
        capabilities = ci.capabilities;
        rcsType = 255;
        iFriendRelation = 255;
        rcsStatus = 255;
        note = null;
    }

    /**
     * Mirrors writeToParcel: any first byte above zero means a Capabilities record follows. A null
     * parcel leaves the instance empty.
     */
    public ContactInfo(Parcel in) {
        if (in == null) {
            return;
        }

        if (in.readByte() > 0) {
            capabilities = Capabilities.CREATOR.createFromParcel(in);

        } else {
            capabilities = null;
        }
        contact = in.readString();
        rcsStatus = in.readInt();
        rcsDwCookie = in.readLong();
    }
}
