/*
 * Holds one recommended contact: an id, a SIP URI, a display name and a read flag, plus capability
 * and presence objects that callers attach afterwards through the setters. The getters for
 * capability, presence, note, status and RCS membership only pass those attached objects to helper
 * singletons, so they reflect whatever setCapability and setPresence last stored. Buddy actions
 * and read-flag updates go to CapabilityApi, keyed by the SIP URI.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hihonor.sci.SciCfg;

public class Recommend {
    private long id;

    private String displayname;

    private boolean hasReadFlag;

    private String sip_number;

    private BO_Capability capq;

    private BO_Pres pres;

    public Recommend(final long id, final String sip, final String name, final boolean hasRead) {
        this.id = id;
        sip_number = sip;
        displayname = name;
        hasReadFlag = hasRead;
    }

    public int addBuddy(final Context context) {
        return CapabilityApi.getInstance(context).addBuddy(sip_number);
    }

    public Capability getCapability() {
        return TransferUtil.transfer2Capability(this.capq);
    }

    public String getDisplayname() {
        return displayname;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return CapqUtil.getInstance().getNote(this.capq, this.pres);
    }

    public String getNumber() {
        // Takes the user part of the SIP URI; when that comes back null or empty, the full stored
        // URI is returned instead.
        String number = SciCfg.getUriUserPartNative(sip_number);
        return TextUtils.isEmpty(number) ? sip_number : number;
    }

    public Bitmap getPhoto() {
        return ContactsManager.getInstance().getPhoto(id);
    }

    public Presence getPresence() {
        return TransferUtil.transfer2Presence(this.pres, sip_number);
    }

    public int getStatus() {
        return CapqUtil.getInstance().getStatus(this.capq, this.pres);
    }

    public boolean hasReadFlag() {
        return hasReadFlag;
    }

    public boolean isRcsUser() {
        return CapqUtil.getInstance().isRcsUser(this.capq);
    }

    public int refuseBuddy(final Context context) {
        return CapabilityApi.getInstance(context).refuseBuddy(sip_number);
    }

    public int rmvBuddy(final Context context) {
        return CapabilityApi.getInstance(context).rmvBuddy(sip_number);
    }

    public void setCapability(final BO_Capability capability) {
        this.capq = capability;
    }

    public void setPresence(final BO_Pres presence) {
        this.pres = presence;
    }

    public void setReadFlag(final Context context, final boolean flag) {
        // The local flag is set first and does not depend on the API call, so this object shows
        // the new value whatever the call does.
        this.hasReadFlag = flag;
        CapabilityApi.getInstance(context).setReadFlag(sip_number, flag);
    }
}
