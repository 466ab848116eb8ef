/*
 * Holds one contact's capability snapshot: plain and SIP numbers, active and real status, RCS
 * type, last check time, twenty support flags and an optional array of CONTACT_CAP_INFO entries.
 * It is filled in one of two ways: updataCapabilityByCapInfo copies from a CAP_INFO record, or
 * updataCapabilityByPresInfo copies from a BUDDY_PRES_NTY_INFO notification.
 * updataCapabilityByContactCap runs the CAP_INFO path and then replaces the contact array from a
 * list. The static setCapability makes an independent instance with the same field values, and the
 * per-field getters and setters read or overwrite single values. The two update paths differ: only
 * the presence path writes iRealStatus and takes the SIP number from the notification itself.
 */
package com.hihonor.rcs.contact;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCapqCb.BUDDY_PRES_NTY_INFO;
import com.hihonor.sci.SciCapqCb.CAP_INFO;
import com.hihonor.sci.SciCapqCb.CONTACT_CAP_INFO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BO_Capability implements Serializable {

    /**
     * Fixed so that instances written by Java serialization can still be read after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Log tag for every LogApi call in this class.
     */
    private static final String TAG = "Contact_BO_Capability";
    private int iActiveStatus;
    /**
     * Both update paths take this from the caller's argument, never from the capability record.
     */
    private String only_number;
    /**
     * Set from the caller's argument on the CAP_INFO path, but from pcBuddyURI on the presence
     * path.
     */
    private String sip_number;
    private int iRCSType;
    private long iLastCheckTime;
    /**
     * Only updataCapabilityByPresInfo, setRealStatus and setCapability write this, so a CAP_INFO
     * update leaves the previous value in place.
     */
    private int iRealStatus;
    private boolean bIsSuptIm;
    private boolean bIsSuptFt;
    private boolean bIsSuptIs;
    private boolean bIsSuptVs;
    private boolean bIsSuptSp;
    private boolean bIsSuptDp;
    private boolean bIsSuptMt;
    private boolean bIsSuptCs;
    private boolean bIsSuptAc;
    private boolean bIsSuptVc;
    private boolean bIsSuptSms;
    private boolean bIsSuptLs;
    private boolean bIsSuptNab;
    private boolean bIsSuptPs;
    private boolean bIsSuptFtViaHttp;
    private boolean bIsSuptBarCycle;
    private boolean bIsSuptPreCall;
    private boolean bIsSuptShMap;
    private boolean bIsSuptShSketch;
    private boolean bIsSuptPostCall;
    /**
     * Kept either null or non-empty by every method here: empty inputs are turned into null rather
     * than stored as a zero-length array.
     */
    private CONTACT_CAP_INFO[] contactCapInfos = null;


    /**
     * Returns a new instance carrying the same values, or null for null input. Scalars and flags
     * are copied by value, but the contact array is copied only one level deep.
     */
    public static BO_Capability setCapability(BO_Capability capability) {
        if (capability == null) {
            return null;
        }
        BO_Capability tCapability = new BO_Capability();
        tCapability.only_number = capability.only_number;
        tCapability.sip_number = capability.sip_number;
        tCapability.iActiveStatus = capability.iActiveStatus;
        tCapability.iRealStatus = capability.iRealStatus;
        tCapability.iRCSType = capability.iRCSType;
        tCapability.iLastCheckTime = capability.iLastCheckTime;
        tCapability.bIsSuptIm = capability.bIsSuptIm;
        tCapability.bIsSuptFt = capability.bIsSuptFt;
        tCapability.bIsSuptIs = capability.bIsSuptIs;
        tCapability.bIsSuptVs = capability.bIsSuptVs;
        tCapability.bIsSuptSp = capability.bIsSuptSp;
        tCapability.bIsSuptDp = capability.bIsSuptDp;
        tCapability.bIsSuptMt = capability.bIsSuptMt;
        tCapability.bIsSuptCs = capability.bIsSuptCs;
        tCapability.bIsSuptAc = capability.bIsSuptAc;
        tCapability.bIsSuptVc = capability.bIsSuptVc;
        tCapability.bIsSuptSms = capability.bIsSuptSms;
        tCapability.bIsSuptLs = capability.bIsSuptLs;
        tCapability.bIsSuptNab = capability.bIsSuptNab;
        tCapability.bIsSuptPs = capability.bIsSuptPs;
        tCapability.bIsSuptFtViaHttp = capability.bIsSuptFtViaHttp;
        tCapability.bIsSuptBarCycle = capability.bIsSuptBarCycle;
        tCapability.bIsSuptPreCall = capability.bIsSuptPreCall;
        tCapability.bIsSuptShMap = capability.bIsSuptShMap;
        tCapability.bIsSuptShSketch = capability.bIsSuptShSketch;
        tCapability.bIsSuptPostCall = capability.bIsSuptPostCall;
        // A zero-length source array becomes null in the copy, keeping the null-or-non-empty rule.
        if (capability.contactCapInfos != null && capability.contactCapInfos.length > 0) {
            tCapability.contactCapInfos = new CONTACT_CAP_INFO[capability.contactCapInfos.length];
            // The copy gets its own array, so adding or clearing entries on one instance doesn't
            // affect the other, but both arrays point at the same CONTACT_CAP_INFO objects.
            System.arraycopy(capability.contactCapInfos, 0, tCapability.contactCapInfos, 0, capability.contactCapInfos.length);
        } else {
            tCapability.contactCapInfos = null;
        }
        return tCapability;
    }

    /**
     * Appends one entry by allocating an array one slot longer and copying the old entries across,
     * so each call costs a full copy. A null argument is ignored.
     */
    public void addContactCapInfo(CONTACT_CAP_INFO capInfo) {
        if (capInfo == null) {
            return;
        }
        if (contactCapInfos != null && contactCapInfos.length > 0) {
            // Example: with 2 entries, a length-3 array is built, indices 0 and 1 are copied, and
            // capInfo lands at index 2.
            CONTACT_CAP_INFO[] capInfos = new CONTACT_CAP_INFO[contactCapInfos.length + 1];
            System.arraycopy(contactCapInfos, 0, capInfos, 0, contactCapInfos.length);
            capInfos[contactCapInfos.length] = capInfo;
            contactCapInfos = capInfos;
        } else {
            // Covers both a null field and, defensively, a zero-length one; the result always has
            // exactly one entry.
            contactCapInfos = new CONTACT_CAP_INFO[1];
            contactCapInfos[0] = capInfo;
        }
    }

    /**
     * Resets to null rather than an empty array, matching the null-or-non-empty rule.
     */
    public void clearContactCapInfos() {
        contactCapInfos = null;
    }

    public int getActiveStatus() {
        return iActiveStatus;
    }

    /**
     * Never returns null: callers get either a view of the entries or an empty list.
     */
    public List<CONTACT_CAP_INFO> getContactCapInfos() {
        if (contactCapInfos != null && contactCapInfos.length > 0) {
            // Arrays.asList is a fixed-size view over the internal array: set() writes through to
            // this object, while add() or remove() throw UnsupportedOperationException.
            return Arrays.asList(contactCapInfos);
        }
        // A fresh mutable list each call, unconnected to this object, so adding to it does not
        // store anything here.
        return new ArrayList<>();
    }

    public boolean getIsSuptAc() {
        return bIsSuptAc;
    }

    public boolean getIsSuptBarCycle() {
        return bIsSuptBarCycle;
    }

    public boolean getIsSuptCs() {
        return bIsSuptCs;
    }

    public boolean getIsSuptDp() {
        return bIsSuptDp;
    }

    public boolean getIsSuptFt() {
        return bIsSuptFt;
    }

    public boolean getIsSuptFtViaHttp() {
        return bIsSuptFtViaHttp;
    }

    public boolean getIsSuptIm() {
        return bIsSuptIm;
    }

    public boolean getIsSuptIs() {
        return bIsSuptIs;
    }

    public boolean getIsSuptLs() {
        return bIsSuptLs;
    }

    public boolean getIsSuptMt() {
        return bIsSuptMt;
    }

    public boolean getIsSuptNab() {
        return bIsSuptNab;
    }

    public boolean getIsSuptPostCall() {
        return bIsSuptPostCall;
    }

    public boolean getIsSuptPreCall() {
        return bIsSuptPreCall;
    }

    public boolean getIsSuptPs() {
        return bIsSuptPs;
    }

    public boolean getIsSuptShMap() {
        return bIsSuptShMap;
    }

    public boolean getIsSuptShSketch() {
        return bIsSuptShSketch;
    }

    public boolean getIsSuptSms() {
        return bIsSuptSms;
    }

    public boolean getIsSuptSp() {
        return bIsSuptSp;
    }

    public boolean getIsSuptVc() {
        return bIsSuptVc;
    }

    public boolean getIsSuptVs() {
        return bIsSuptVs;
    }

    public long getLastCheckTime() {
        return iLastCheckTime;
    }

    public String getOnlyNumber() {
        return only_number;
    }

    public int getRCSType() {
        return iRCSType;
    }

    public int getRealStatus() {
        return iRealStatus;
    }

    public String getSipNumber() {
        return sip_number;
    }

    public void setActiveStatus(int activeStatus) {
        this.iActiveStatus = activeStatus;
    }

    public void setCapRCSType(int type) {
        iRCSType = type;
    }

    public void setIsSuptAc(boolean bIsSuptAc) {
        this.bIsSuptAc = bIsSuptAc;
    }

    public void setIsSuptBarCycle(boolean bIsSuptBarCycle) {
        this.bIsSuptBarCycle = bIsSuptBarCycle;
    }

    public void setIsSuptCs(boolean bIsSuptCs) {
        this.bIsSuptCs = bIsSuptCs;
    }

    public void setIsSuptDp(boolean bIsSuptDp) {
        this.bIsSuptDp = bIsSuptDp;
    }

    public void setIsSuptFt(boolean bIsSuptFt) {
        this.bIsSuptFt = bIsSuptFt;
    }

    public void setIsSuptFtViaHttp(boolean bIsSuptFtViaHttp) {
        this.bIsSuptFtViaHttp = bIsSuptFtViaHttp;
    }

    public void setIsSuptIm(boolean bIsSuptIm) {
        this.bIsSuptIm = bIsSuptIm;
    }

    public void setIsSuptIs(boolean bIsSuptIs) {
        this.bIsSuptIs = bIsSuptIs;
    }

    public void setIsSuptLs(boolean bIsSuptLs) {
        this.bIsSuptLs = bIsSuptLs;
    }

    public void setIsSuptMt(boolean bIsSuptMt) {
        this.bIsSuptMt = bIsSuptMt;
    }

    public void setIsSuptNab(boolean bIsSuptNab) {
        this.bIsSuptNab = bIsSuptNab;
    }

    public void setIsSuptPostCall(boolean bIsSuptPostCall) {
        this.bIsSuptPostCall = bIsSuptPostCall;
    }

    public void setIsSuptPreCall(boolean bIsSuptPreCall) {
        this.bIsSuptPreCall = bIsSuptPreCall;
    }

    public void setIsSuptPs(boolean bIsSuptPs) {
        this.bIsSuptPs = bIsSuptPs;
    }

    public void setIsSuptShMap(boolean bIsSuptShMap) {
        this.bIsSuptShMap = bIsSuptShMap;
    }

    public void setIsSuptShSketch(boolean bIsSuptShSketch) {
        this.bIsSuptShSketch = bIsSuptShSketch;
    }

    public void setIsSuptSms(boolean bIsSuptSms) {
        this.bIsSuptSms = bIsSuptSms;
    }

    public void setIsSuptSp(boolean bIsSuptSp) {
        this.bIsSuptSp = bIsSuptSp;
    }

    public void setIsSuptVc(boolean bIsSuptVc) {
        this.bIsSuptVc = bIsSuptVc;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.iLastCheckTime = lastCheckTime;
    }

    public void setOnlyNumber(String only_number) {
        this.only_number = only_number;
    }

    public void setRealStatus(int realStatus) {
        this.iRealStatus = realStatus;
    }

    public void setSipNumber(String sip_number) {
        this.sip_number = sip_number;
    }

    /**
     * The only setter for bIsSuptVs, which getIsSuptVs reads back.
     */
    public void setVsSuptVs(boolean bIsSuptVs) {
        this.bIsSuptVs = bIsSuptVs;
    }

    /**
     * Overwrites the numbers, active status, RCS type, check time and every support flag from
     * capInfo, leaving iRealStatus and the contact array untouched. A null capInfo logs and
     * changes nothing. capInfo.stCap is dereferenced without a check, so it must be non-null.
     */
    public void updataCapabilityByCapInfo(String only_number, String sip_number, CAP_INFO capInfo) {
        if (capInfo == null) {
            LogApi.d(TAG, "updataCapabilityByCapInfo capability is null.");
            return;
        }
        // The numbers come from the arguments, not from capInfo.
        this.only_number = only_number;
        this.sip_number = sip_number;
        this.iActiveStatus = capInfo.iActiveStatus;
        this.iRCSType = capInfo.iRCSType;
        this.iLastCheckTime = capInfo.iLastCheckTime;

        this.bIsSuptIm = capInfo.stCap.bIsSuptIm;
        this.bIsSuptFt = capInfo.stCap.bIsSuptFt;
        this.bIsSuptIs = capInfo.stCap.bIsSuptIs;
        this.bIsSuptVs = capInfo.stCap.bIsSuptVs;
        this.bIsSuptSp = capInfo.stCap.bIsSuptSp;
        this.bIsSuptDp = capInfo.stCap.bIsSuptDp;
        this.bIsSuptMt = capInfo.stCap.bIsSuptMt;
        this.bIsSuptCs = capInfo.stCap.bIsSuptCs;
        this.bIsSuptAc = capInfo.stCap.bIsSuptAc;
        this.bIsSuptVc = capInfo.stCap.bIsSuptVc;
        this.bIsSuptSms = capInfo.stCap.bIsSuptSms;
        this.bIsSuptLs = capInfo.stCap.bIsSuptLs;
        this.bIsSuptNab = capInfo.stCap.bIsSuptNab;
        this.bIsSuptPs = capInfo.stCap.bIsSuptPs;
        // The source field is spelled bIsSuptFTvHTTP in CAP_INFO, unlike the name used here.
        this.bIsSuptFtViaHttp = capInfo.stCap.bIsSuptFTvHTTP;
        this.bIsSuptBarCycle = capInfo.stCap.bIsSuptBarCycle;
        this.bIsSuptPreCall = capInfo.stCap.bIsSuptPreCall;
        this.bIsSuptShMap = capInfo.stCap.bIsSuptShMap;
        this.bIsSuptShSketch = capInfo.stCap.bIsSuptShSketch;
        this.bIsSuptPostCall = capInfo.stCap.bIsSuptPostCall;
    }

    /**
     * Applies capInfo through updataCapabilityByCapInfo and then replaces the whole contact array
     * from the list. A null or empty list clears it to null.
     */
    public void updataCapabilityByContactCap(String only_number, String sip_number, List<CONTACT_CAP_INFO> contactCapabilityList, CAP_INFO capInfo) {
        LogApi.d(TAG, "updataCapabilityByContactCap capability is null.");
        // Flags are applied first. If capInfo is null this returns early without changing them,
        // but the contact array below is still replaced.
        updataCapabilityByCapInfo(only_number, sip_number, capInfo);
        if (contactCapabilityList != null && contactCapabilityList.size() > 0) {
            // toArray with a correctly sized array copies the list, so later edits to the caller's
            // list don't reach this object, though the elements themselves are shared.
            contactCapInfos = contactCapabilityList.toArray(new CONTACT_CAP_INFO[contactCapabilityList.size()]);
        } else {
            contactCapInfos = null;
        }
    }

    /**
     * Overwrites the numbers, active and real status, RCS type, check time and every flag from a
     * presence notification, leaving the contact array as it was. A null presInfo logs and changes
     * nothing, and presInfo.stCap must be non-null because it is dereferenced unchecked.
     */
    public void updataCapabilityByPresInfo(String only_number, BUDDY_PRES_NTY_INFO presInfo) {
        if (presInfo == null) {
            LogApi.d(TAG, "updataCapabilityByPresInfo capability is null.");
            return;
        }
        this.only_number = only_number;
        // Here the SIP number comes from the notification's buddy URI instead of an argument.
        this.sip_number = presInfo.pcBuddyURI;
        this.iActiveStatus = presInfo.iActiveStatus;
        // The only update path that sets the real status.
        this.iRealStatus = presInfo.iRealStatus;
        this.iRCSType = presInfo.iRCSType;
        this.iLastCheckTime = presInfo.iLastCheckTime;

        this.bIsSuptIm = presInfo.stCap.bIsSuptIm;
        this.bIsSuptFt = presInfo.stCap.bIsSuptFt;
        this.bIsSuptIs = presInfo.stCap.bIsSuptIs;
        this.bIsSuptVs = presInfo.stCap.bIsSuptVs;
        this.bIsSuptSp = presInfo.stCap.bIsSuptSp;
        this.bIsSuptDp = presInfo.stCap.bIsSuptDp;
        this.bIsSuptMt = presInfo.stCap.bIsSuptMt;
        this.bIsSuptCs = presInfo.stCap.bIsSuptCs;
        this.bIsSuptAc = presInfo.stCap.bIsSuptAc;
        this.bIsSuptVc = presInfo.stCap.bIsSuptVc;
        this.bIsSuptSms = presInfo.stCap.bIsSuptSms;
        this.bIsSuptLs = presInfo.stCap.bIsSuptLs;
        this.bIsSuptNab = presInfo.stCap.bIsSuptNab;
        this.bIsSuptPs = presInfo.stCap.bIsSuptPs;
        this.bIsSuptFtViaHttp = presInfo.stCap.bIsSuptFTvHTTP;
        this.bIsSuptBarCycle = presInfo.stCap.bIsSuptBarCycle;
        this.bIsSuptPreCall = presInfo.stCap.bIsSuptPreCall;
        this.bIsSuptShMap = presInfo.stCap.bIsSuptShMap;
        this.bIsSuptShSketch = presInfo.stCap.bIsSuptShSketch;
        this.bIsSuptPostCall = presInfo.stCap.bIsSuptPostCall;
        // Logged at info level after the update, so these lines show the values actually stored.
        LogApi.i(TAG, "updataCapabilityByPresInfo only_number : " + this.only_number);
        LogApi.i(TAG, "updataCapabilityByPresInfo iRealStatus : " + presInfo.iRealStatus);
    }
}
