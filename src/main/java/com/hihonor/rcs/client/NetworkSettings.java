/*
 * Carries the server endpoints that configure the client (DM, IMS, XCAP and its proxy, SyncML, RPG
 * and a call factory URI) as a Parcelable, so the whole set can cross process boundaries in one
 * object. Fields are public and set directly by callers. writeToParcel and the private Parcel
 * constructor must handle fields in the same order, and CREATOR uses that constructor to rebuild
 * an instance.
 */
package com.hihonor.rcs.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The NetworkSettings class.
 */
public class NetworkSettings implements Parcelable {
    /**
     * NetworkSettings creator.
     */
    public static final Parcelable.Creator<NetworkSettings> CREATOR = new Parcelable.Creator<NetworkSettings>() {
        // Android finds this static CREATOR field by name to unmarshal NetworkSettings from a
        // Parcel.
        @Override
        public NetworkSettings createFromParcel(Parcel source) {
            return new NetworkSettings(source);
        }

        @Override
        public NetworkSettings[] newArray(int size) {
            // Slots of the new array start as null.
            return new NetworkSettings[size];
        }
    };
    /**
     * mode: off.
     */
    public static final int DM_MODE_OFF = 0;
    /**
     * mode: OMA DM.
     */
    public static final int DM_MODE_OMA = 1;
    /**
     * mode: http DM.
     */
    public static final int DM_MODE_HTTP = 2;
    /**
     * dm ip.
     */
    public String dmIp;
    /**
     * dm port.
     */
    public long dmPort;
    /**
     * dm mode.
     */
    public long dmMode;
    /**
     * domain.
     */
    public String domain;
    /**
     * dm http port.
     */
    public long dmHttpPort;
    /**
     * ims ip.
     */
    public String imsIp;
    /**
     * ims port.
     */
    public long imsPort;
    /**
     * xcap ip.
     */
    public String xcapIp;
    /**
     * xcap port.
     */
    public long xcapPort;
    /**
     * xcap proxy ip.
     */
    public String xcapProxyIp;
    /**
     * xcap proxy port.
     */
    public long xcapProxyPort;
    /**
     * sync ml server ip.
     */
    public String syncMLServerIp;
    /**
     * sync ml server port.
     */
    public long syncMLServerPort;
    /**
     * sync ml server url.
     */
    public String syncMLServerUrl;
    /**
     * sync ml server uri.
     */
    public String syncMLServerUri;
    /**
     * rpg server address.
     */
    public String rpgServerAddr;
    /**
     * rpg server port.
     */
    public long rpgServerPort;

    /**
     * call factory uri.
     */
    public String callFactoryUri;

    /**
     * Strings start null and numbers 0; a dmMode of 0 equals DM_MODE_OFF, though the field is long
     * and the constants are int.
     */
    public NetworkSettings() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; a change on one side has to
     * be mirrored on the other or every later field is misread.
     */
    private NetworkSettings(Parcel in) {
        dmIp = in.readString();
        dmPort = in.readLong();
        // dmHttpPort precedes dmMode here, unlike the declaration order, and writeToParcel uses
        // the same sequence.
        dmHttpPort = in.readLong();
        dmMode = in.readLong();
        domain = in.readString();
        imsIp = in.readString();
        imsPort = in.readLong();
        xcapIp = in.readString();
        xcapPort = in.readLong();
        xcapProxyIp = in.readString();
        xcapProxyPort = in.readLong();
        syncMLServerIp = in.readString();
        syncMLServerPort = in.readLong();
        syncMLServerUrl = in.readString();
        syncMLServerUri = in.readString();
        rpgServerAddr = in.readString();
        rpgServerPort = in.readLong();
        callFactoryUri = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination nothing is written.
        if (dest == null) {
            return;
        }
        // writeString accepts null, and readString returns it as null.
        dest.writeString(dmIp);
        dest.writeLong(dmPort);
        dest.writeLong(dmHttpPort);
        dest.writeLong(dmMode);
        dest.writeString(domain);
        dest.writeString(imsIp);
        dest.writeLong(imsPort);
        dest.writeString(xcapIp);
        dest.writeLong(xcapPort);
        dest.writeString(xcapProxyIp);
        dest.writeLong(xcapProxyPort);
        dest.writeString(syncMLServerIp);
        dest.writeLong(syncMLServerPort);
        dest.writeString(syncMLServerUrl);
        dest.writeString(syncMLServerUri);
        dest.writeString(rpgServerAddr);
        dest.writeLong(rpgServerPort);
        // Last field on both sides; a new field has to take the same position in both methods.
        dest.writeString(callFactoryUri);
    }
}
