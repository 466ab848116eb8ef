/*
 * Parcelable holder for three login flags. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order: isRememberPassword, then isAutoLogin, then isVerified.
 */
package com.hihonor.rcs.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.rcs.log.LogApi;

public class LoginCfg implements Parcelable {

    public static final Parcelable.Creator<LoginCfg> CREATOR = new Parcelable.Creator<LoginCfg>() {
        public LoginCfg createFromParcel(Parcel parcel) {
            return new LoginCfg(parcel);
        }

        public LoginCfg[] newArray(int size) {
            return new LoginCfg[size];
        }
    };

    public boolean isAutoLogin;

    public boolean isRememberPassword;

    public boolean isVerified;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            LogApi.e("LoginCfg", "writeToParcel dest is null");
            return;
        }
        // Each flag is written as its own one-element boolean array, so the reader must read three
        // arrays of length one.
        boolean[] isRs = {this.isRememberPassword};
        dest.writeBooleanArray(isRs);
        isRs = new boolean[]{this.isAutoLogin};
        dest.writeBooleanArray(isRs);
        isRs = new boolean[]{this.isVerified};
        dest.writeBooleanArray(isRs);
    }

    public LoginCfg() {
    }

    private LoginCfg(Parcel src) {
        // One length-1 array is reused for all three reads. readBooleanArray throws if the length
        // written differs from the array's length, so the writer must keep each array at one
        // element.
        boolean[] isRs = new boolean[1];
        src.readBooleanArray(isRs);
        this.isRememberPassword = isRs[0];
        src.readBooleanArray(isRs);
        this.isAutoLogin = isRs[0];
        src.readBooleanArray(isRs);
        this.isVerified = isRs[0];
    }
}
