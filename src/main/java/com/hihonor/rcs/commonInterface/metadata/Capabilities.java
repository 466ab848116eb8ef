/*
 * Holds a contact's RCS service support as one int bitmask: each public setter passes its own
 * single-bit constant to set, which turns that bit on or off and leaves the others alone. Only the
 * int crosses a Parcel. writeToParcel writes it and CREATOR reads it back into a new object, so
 * both sides must agree on which bit means which service.
 */
package com.hihonor.rcs.commonInterface.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The RCS capabilities of a contact (or of this device) as handed to client apps: one flag per
 * service, all off in a new object.
 */
public class Capabilities implements Parcelable {
    /**
     * Builds a fresh object and copies into it the one int that writeToParcel wrote; reading more
     * or less than that would misalign any data that follows in the parcel.
     */
    public static final Creator<Capabilities> CREATOR = new Creator<Capabilities>() {
        @Override
        public Capabilities createFromParcel(Parcel in) {
            Capabilities capabilities = new Capabilities();
            capabilities.flags = in.readInt();
            return capabilities;
        }

        @Override
        public Capabilities[] newArray(int size) {
            return new Capabilities[size];
        }
    };

    /**
     * Each mask is a distinct single bit, bits 0 to 19, so no setter touches another's flag;
     * renumbering one changes what a parcelled value means on the receiving side.
     */
    private static final int FILE_TRANSFER = 1;
    private static final int IM = 1 << 1;
    private static final int VOICE_CALL = 1 << 2;
    private static final int CS_CALL = 1 << 3;
    private static final int WITH_PRESENCE = 1 << 4;
    private static final int IMAGE_SHARING = 1 << 5;
    private static final int LOCATION_SHARING = 1 << 6;
    private static final int MULTIMEDIA_TECHNOLOGY = 1 << 7;
    private static final int NAB = 1 << 8;
    private static final int VOIP = 1 << 9;
    private static final int SMS = 1 << 10;
    private static final int SOCIAL_PRESENCE = 1 << 11;
    private static final int VIDEO_CALL = 1 << 12;
    private static final int VIDEO_SHARING = 1 << 13;
    private static final int FT_VIA_HTTP = 1 << 14;
    private static final int PRE_CALL = 1 << 15;
    private static final int SHARED_MAP = 1 << 16;
    private static final int SHARED_SKETCH = 1 << 17;
    private static final int POST_CALL = 1 << 18;
    private static final int ONLINE = 1 << 19;

    /**
     * Starts at 0, so every service is off until a setter turns it on.
     */
    private int flags;

    private void set(int flag, boolean isOn) {
        // OR sets the bit and AND with the complement clears it. From 0, set(IM, true) gives 2,
        // then set(FILE_TRANSFER, true) gives 3, and set(IM, false) gives 3 & ~2 = 1.
        flags = isOn ? (flags | flag) : (flags & ~flag);
    }

    public void setFileTransfer(boolean isOn) {
        set(FILE_TRANSFER, isOn);
    }

    public void setIM(boolean isOn) {
        set(IM, isOn);
    }

    public void setVoiceCall(boolean isOn) {
        set(VOICE_CALL, isOn);
    }

    public void setCSCall(boolean isOn) {
        set(CS_CALL, isOn);
    }

    public void setWithPresence(boolean isOn) {
        set(WITH_PRESENCE, isOn);
    }

    public void setImageSharing(boolean isOn) {
        set(IMAGE_SHARING, isOn);
    }

    public void setLocationSharing(boolean isOn) {
        set(LOCATION_SHARING, isOn);
    }

    public void setMultimediaTechnology(boolean isOn) {
        set(MULTIMEDIA_TECHNOLOGY, isOn);
    }

    public void setNAB(boolean isOn) {
        set(NAB, isOn);
    }

    public void setVoIP(boolean isOn) {
        set(VOIP, isOn);
    }

    public void setSMS(boolean isOn) {
        set(SMS, isOn);
    }

    public void setSocailPresence(boolean isOn) {
        set(SOCIAL_PRESENCE, isOn);
    }

    public void setVideoCall(boolean isOn) {
        set(VIDEO_CALL, isOn);
    }

    public void setVideoSharing(boolean isOn) {
        set(VIDEO_SHARING, isOn);
    }

    public void setIsSupFTViaHTTP(boolean isOn) {
        set(FT_VIA_HTTP, isOn);
    }

    public void setIsSuptPreCall(boolean isOn) {
        set(PRE_CALL, isOn);
    }

    public void setIsSuptShMap(boolean isOn) {
        set(SHARED_MAP, isOn);
    }

    public void setIsSuptShSketch(boolean isOn) {
        set(SHARED_SKETCH, isOn);
    }

    public void setIsSuptPostCall(boolean isOn) {
        set(POST_CALL, isOn);
    }

    public void setIsOnLine(boolean isOn) {
        set(ONLINE, isOn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parameter flags shadows the field, so this.flags is needed to write the bitmask
        // rather than the parcel write flags.
        dest.writeInt(this.flags);
    }
}
