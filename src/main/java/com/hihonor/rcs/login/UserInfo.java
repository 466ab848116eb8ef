/*
 * Parcelable holder for a user's country code, area code, username, auth name and password.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.hihonor.rcs.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.rcs.log.LogApi;

public class UserInfo implements Parcelable {

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String areaCode;

    public String authname;

    public String countryCode;

    public String password;

    public String username;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            LogApi.e("UserInfo:", " writeToParcel dest is null.");
            return;
        }
        dest.writeString(this.countryCode);
        dest.writeString(this.areaCode);
        dest.writeString(this.username);
        dest.writeString(this.authname);
        dest.writeString(this.password);
    }

    /**
     * Starts every field as an empty string, so a default instance writes five empty strings
     * rather than nulls.
     */
    public UserInfo() {
        this.countryCode = "";
        this.areaCode = "";
        this.username = "";
        this.authname = "";
        this.password = "";
    }

    /**
     * Reads strings in write order. A field that was null when written comes back as null, not as
     * the empty-string default.
     */
    private UserInfo(Parcel src) {
        this.countryCode = src.readString();
        this.areaCode = src.readString();
        this.username = src.readString();
        this.authname = src.readString();
        this.password = src.readString();
    }
}
