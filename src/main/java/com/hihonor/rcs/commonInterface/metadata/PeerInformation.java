/*
 * Carries a peer's name and number across a Parcel as two strings, name first. writeToParcel
 * writes them and the protected constructor reads them back in the same order. The only
 * constructor reads from a Parcel, so instances come from CREATOR or a subclass.
 */
package com.hihonor.rcs.commonInterface.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A peer (name and number) as client apps hand it over the binder, e.g. the members of a new group.
 */
public class PeerInformation implements Parcelable {
    public static final Creator<PeerInformation> CREATOR = new Creator<PeerInformation>() {
        @Override
        public PeerInformation createFromParcel(Parcel in) {
            return new PeerInformation(in);
        }

        @Override
        public PeerInformation[] newArray(int size) {
            return new PeerInformation[size];
        }
    };

    private final String name;
    private final String number;

    /**
     * Reads in writeToParcel's order; either field may be null when null was written.
     */
    protected PeerInformation(Parcel in) {
        name = in.readString();
        number = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
    }
}
