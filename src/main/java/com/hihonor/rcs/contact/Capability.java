package com.hihonor.rcs.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contact Capability.
 */
public class Capability implements Serializable {
	/**
	 * serial version UID.
	 */
	private static final long serialVersionUID = -316958664760641456L;

	/**
	 * Is support IM.
	 */
	private boolean bIsSuptIm;

	/**
	 * Is support FT.
	 */
	private boolean bIsSuptFt;

	/**
	 * Is support IS.
	 */
	private boolean bIsSuptIs;

	/**
	 * Is support VS.
	 */
	private boolean bIsSuptVs;

	/**
	 * Is support SP.
	 */
	private boolean bIsSuptSp;

	/**
	 * Is support DP.
	 */
	private boolean bIsSuptDp;

	/**
	 * Is support MT.
	 */
	private boolean bIsSuptMt;

	/**
	 * Is support CS.
	 */
	private boolean bIsSuptCs;

	/**
	 * Is support AC.
	 */
	private boolean bIsSuptAc;

	/**
	 * Is support VC.
	 */
	private boolean bIsSuptVc;

	/**
	 * Is support SMS.
	 */
	private boolean bIsSuptSms;

	/**
	 * Is support LS.
	 */
	private boolean bIsSuptLs;

	/**
	 * Is support NAB.
	 */
	private boolean bIsSuptNab;

	/**
	 * Is support PS.
	 */
	private boolean bIsSuptPs;

	/**
	 * Is support FT by HTTP.
	 */
	private boolean bIsSuptFtViaHttp;

	/**
	 * Is support bar cycle.
	 */
	private boolean bIsSuptBarCycle;
	
	/**
	 * Is support pre-call.
	 */
	private boolean bIsSuptPreCall;
	
	/**
	 * Is support share map.
	 */
	private boolean bIsSuptShMap;
	
	/**
	 * Is support share sketch.
	 */
	private boolean bIsSuptShSketch;
	
	/**
	 * Is support post call.
	 */
	private boolean bIsSuptPostCall;

	/**
	 * Last time to check capicity.
	 */
	private long iLastCheckTime;

	/**
	 * Contact capicity.
	 */
	private ContactCapInfo[] contactCaps = null;

	/**
	 * Add contact capicity.
	 * 
	 * @param contactCapInfo contact capicity info.
	 */
	public void addContactCapInfo(ContactCapInfo contactCapInfo) {
		// A null entry is dropped here, so the array never holds null elements added through this
		// method. Duplicates are not checked and are appended again.
		if (contactCapInfo == null) {
			return;
		}
		// The field is read once into a local, so the copy and the length used below both come
		// from the same array.
		ContactCapInfo[] oldCaps = contactCaps;
		// if oldCaps array is not null, insert new array records
		if (oldCaps != null && oldCaps.length > 0) {
			// The array grows by exactly one slot per call and keeps insertion order. With 3
			// entries, a new array of length 4 is built, indexes 0 to 2 are copied over, and the
			// new entry goes to index 3.
			ContactCapInfo[] newCaps = new ContactCapInfo[oldCaps.length + 1];
			System.arraycopy(oldCaps, 0, newCaps, 0, oldCaps.length);
			newCaps[oldCaps.length] = contactCapInfo;
			// The field is swapped only after the new array is filled, so it never refers to an
			// array with an empty last slot.
			contactCaps = newCaps;
		}
		// if oldCaps array is null, create new array records
		else {
			// A zero-length array is handled the same way as null and is replaced by a one-element
			// array.
			contactCaps = new ContactCapInfo[1];
			contactCaps[0] = contactCapInfo;
		}
	}

	/**
	 * Clear contact capicity array.
	 */
	public void clearContactCapInfos() {
		// Null is the empty state. The getter and the add method both treat null and a zero-length
		// array as no entries.
		contactCaps = null;
	}

	/**
	 * Get contact capicity "List".
	 * 
	 * @return contact capicity "List".
	 */
	public List<ContactCapInfo> getContactCapInfos() {
		// Arrays.asList wraps the field's array directly. The returned list is fixed-size, so add
		// or remove on it throws, and a set on it writes into this object's array.
		if (contactCaps != null && contactCaps.length > 0) {
			return Arrays.asList(contactCaps);
		} else {
			// Callers always get a list, never null. When there are no entries this is a new,
			// independent ArrayList, so changes to it do not reach this object.
			return new ArrayList<ContactCapInfo>();
		}
	}

	/**
	 * Get is support AC.
	 * 
	 * @return if support AC or not.
	 */
	public boolean getIsSuptAc() {
		return bIsSuptAc;
	}

	
	/**
	 * Get is support bar cycle.
	 * 
	 * @return if support bar cycle or not.
	 */
	public boolean getIsSuptBarCycle() {
		return bIsSuptBarCycle;
	}

	/**
	 * Get is support CS.
	 * 
	 * @return if support CS or not.
	 */
	public boolean getIsSuptCs() {
		return bIsSuptCs;
	}

	/**
	 * Get is support DP.
	 * 
	 * @return if support DP or not.
	 */
	public boolean getIsSuptDp() {
		return bIsSuptDp;
	}

	/**
	 * Get is support FT.
	 * 
	 * @return if support FT or not.
	 */
	public boolean getIsSuptFt() {
		return bIsSuptFt;
	}

	/**
	 * Get is support FT by HTTP.
	 * 
	 * @return if support FT by HTTP or not.
	 */
	public boolean getIsSuptFtViaHttp() {
		return bIsSuptFtViaHttp;
	}

	/**
	 * Get is support IM.
	 * 
	 * @return if support IM or not.
	 */
	public boolean getIsSuptIm() {
		return bIsSuptIm;
	}

	/**
	 * Get is support IS.
	 * 
	 * @return if support IS or not.
	 */
	public boolean getIsSuptIs() {
		return bIsSuptIs;
	}

	/**
	 * Get is support LS.
	 * 
	 * @return if support LS or not.
	 */
	public boolean getIsSuptLs() {
		return bIsSuptLs;
	}

	/**
	 * Get is support MT.
	 * 
	 * @return if support MT or not.
	 */
	public boolean getIsSuptMt() {
		return bIsSuptMt;
	}

	/**
	 * Get is support NAB.
	 * 
	 * @return if support NAB or not.
	 */
	public boolean getIsSuptNab() {
		return bIsSuptNab;
	}

	/**
	 * Get is support post call.
	 * 
	 * @return if support post call or not.
	 */
	public boolean getIsSuptPostCall() {
		return bIsSuptPostCall;
	}

	/**
	 * Get is support pre-call.
	 * 
	 * @return if support pre-call or not.
	 */
	public boolean getIsSuptPreCall() {
		return bIsSuptPreCall;
	}

	/**
	 * Get is support PS.
	 * 
	 * @return if support PS or not.
	 */
	public boolean getIsSuptPs() {
		return bIsSuptPs;
	}

	/**
	 * Get is support share map.
	 * 
	 * @return if support share map or not.
	 */
	public boolean getIsSuptShMap() {
		return bIsSuptShMap;
	}

	/**
	 * Get is support share sketch.
	 * 
	 * @return if support share sketch or not.
	 */
	public boolean getIsSuptShSketch() {
		return bIsSuptShSketch;
	}

	/**
	 * Get is support sms.
	 * 
	 * @return if support sms or not.
	 */
	public boolean getIsSuptSms() {
		return bIsSuptSms;
	}

	/**
	 * Get is support sp.
	 * 
	 * @return if support sp or not.
	 */
	public boolean getIsSuptSp() {
		return bIsSuptSp;
	}

	/**
	 * Get is support VC.
	 * 
	 * @return if support VC or not.
	 */
	public boolean getIsSuptVc() {
		return bIsSuptVc;
	}

	/**
	 * Get is support VS.
	 * 
	 * @return if support VS or not.
	 */
	public boolean getIsSuptVs() {
		return bIsSuptVs;
	}

	/**
	 * Get last check time.
	 * 
	 * @return last check time.
	 */
	public long getLastCheckTime() {
		return iLastCheckTime;
	}

	/**
	 * Set is support AC.
	 * 
	 * @param bIsSuptAc is support AC of current contact.
	 */
	public void setIsSuptAc(boolean bIsSuptAc) {
		this.bIsSuptAc = bIsSuptAc;
	}

	/**
	 * Set is support bar cycle.
	 * 
	 * @param bIsSuptBarCycle is support bar cycle of current contact.
	 */
	public void setIsSuptBarCycle(boolean bIsSuptBarCycle) {
		this.bIsSuptBarCycle = bIsSuptBarCycle;
	}

	/**
	 * Set is support CS.
	 * 
	 * @param bIsSuptCs is support CS of current contact.
	 */
	public void setIsSuptCs(boolean bIsSuptCs) {
		this.bIsSuptCs = bIsSuptCs;
	}

	/**
	 * Set is support DP.
	 * 
	 * @param bIsSuptDp is support DP of current contact.
	 */
	public void setIsSuptDp(boolean bIsSuptDp) {
		this.bIsSuptDp = bIsSuptDp;
	}

	/**
	 * Set is support FT.
	 * 
	 * @param bIsSuptFt is support FT of current contact.
	 */
	public void setIsSuptFt(boolean bIsSuptFt) {
		this.bIsSuptFt = bIsSuptFt;
	}

	/**
	 * Set is support FT by HTTP.
	 * 
	 * @param bIsSuptFtViaHttp is support FT by HTTP of current contact.
	 */
	public void setIsSuptFtViaHttp(boolean bIsSuptFtViaHttp) {
		this.bIsSuptFtViaHttp = bIsSuptFtViaHttp;
	}

	/**
	 * Set is support IM.
	 * 
	 * @param bIsSuptIm is support IM of current contact.
	 */
	public void setIsSuptIm(boolean bIsSuptIm) {
		this.bIsSuptIm = bIsSuptIm;
	}

	/**
	 * Set is support IS.
	 * 
	 * @param bIsSuptIs is support IS of current contact.
	 */
	public void setIsSuptIs(boolean bIsSuptIs) {
		this.bIsSuptIs = bIsSuptIs;
	}

	/**
	 * Set is support LS.
	 * 
	 * @param bIsSuptLs is support LS of current contact.
	 */
	public void setIsSuptLs(boolean bIsSuptLs) {
		this.bIsSuptLs = bIsSuptLs;
	}

	/**
	 * Set is support MT.
	 * 
	 * @param bIsSuptMt is support MT of current contact.
	 */
	public void setIsSuptMt(boolean bIsSuptMt) {
		this.bIsSuptMt = bIsSuptMt;
	}

	/**
	 * Set is support NAB.
	 * 
	 * @param bIsSuptNab is support NAB of current contact.
	 */
	public void setIsSuptNab(boolean bIsSuptNab) {
		this.bIsSuptNab = bIsSuptNab;
	}

	/**
	 * Set is support post call.
	 * 
	 * @param bIsSuptPostCall is support post call of current contact.
	 */
	public void setIsSuptPostCall(boolean bIsSuptPostCall) {
		this.bIsSuptPostCall = bIsSuptPostCall;
	}

	/**
	 * Set is support pre-call.
	 * 
	 * @param bIsSuptPreCall is support pre-call of current contact.
	 */
	public void setIsSuptPreCall(boolean bIsSuptPreCall) {
		this.bIsSuptPreCall = bIsSuptPreCall;
	}

	/**
	 * Set is support PS.
	 * 
	 * @param bIsSuptPs is support PS of current contact.
	 */
	public void setIsSuptPs(boolean bIsSuptPs) {
		this.bIsSuptPs = bIsSuptPs;
	}

	/**
	 * Set is support share map.
	 * 
	 * @param bIsSuptShMap is support share map of current contact.
	 */
	public void setIsSuptShMap(boolean bIsSuptShMap) {
		this.bIsSuptShMap = bIsSuptShMap;
	}

	/**
	 * Set is support share sketch.
	 * 
	 * @param bIsSuptShSketch is support share sketch of current contact.
	 */
	public void setIsSuptShSketch(boolean bIsSuptShSketch) {
		this.bIsSuptShSketch = bIsSuptShSketch;
	}

	/**
	 * Set is support sms.
	 * 
	 * @param bIsSuptSms is support sms of current contact.
	 */
	public void setIsSuptSms(boolean bIsSuptSms) {
		this.bIsSuptSms = bIsSuptSms;
	}

	/**
	 * Set is support sp.
	 * 
	 * @param bIsSuptSp is support sp of current contact.
	 */
	public void setIsSuptSp(boolean bIsSuptSp) {
		this.bIsSuptSp = bIsSuptSp;
	}

	/**
	 * Set is support VC.
	 * 
	 * @param bIsSuptVc is support VC of current contact.
	 */
	public void setIsSuptVc(boolean bIsSuptVc) {
		this.bIsSuptVc = bIsSuptVc;
	}

	/**
	 * Set last check time.
	 * 
	 * @param iLastCheckTime last check time.
	 */
	public void setLastCheckTime(long iLastCheckTime) {
		this.iLastCheckTime = iLastCheckTime;
	}

	/**
	 * Set is support VS.
	 * 
	 * @param bIsSuptVs is support VS of current contact.
	 */
	public void setVsSuptVs(boolean bIsSuptVs) {
		this.bIsSuptVs = bIsSuptVs;
	}

	/**
	 * Get capicity object description.
	 * 
	 * @return capicity object description.
	 */
	@Override
	public String toString() {
		// iLastCheckTime is printed between bIsSuptBarCycle and bIsSuptPreCall rather than at the
		// end. The contactCaps entries are not included in the text.
		return "Capability [" + "bIsSuptIm=" + bIsSuptIm + ", bIsSuptFt="
				+ bIsSuptFt + ", bIsSuptIs=" + bIsSuptIs + ", bIsSuptVs="
				+ bIsSuptVs + ", bIsSuptSp=" + bIsSuptSp + ", bIsSuptDp="
				+ bIsSuptDp + ", bIsSuptMt=" + bIsSuptMt + ", bIsSuptCs="
				+ bIsSuptCs + ", bIsSuptAc=" + bIsSuptAc + ", bIsSuptVc="
				+ bIsSuptVc + ", bIsSuptSms=" + bIsSuptSms + ", bIsSuptLs="
				+ bIsSuptLs + ", bIsSuptNab=" + bIsSuptNab + ", bIsSuptPs="
				+ bIsSuptPs + ", bIsSuptFtViaHttp=" + bIsSuptFtViaHttp
				+ ", bIsSuptBarCycle=" + bIsSuptBarCycle + ", iLastCheckTime="
				+ iLastCheckTime + ", bIsSuptPreCall=" + bIsSuptPreCall 
				+ ", bIsSuptShMap="	+ bIsSuptShMap + ", bIsSuptShSketch=" + bIsSuptShSketch 
				+ ", bIsSuptPostCall=" + bIsSuptPostCall + "]";
	}

	/**
	 * Update contact capicity.
	 * 
	 * @param capInfoList contact capicity info .
	 */
	public void updateContactCapInfos(List<ContactCapInfo> capInfoList) {
		// A null or empty list resets to the null empty state rather than storing a zero-length
		// array.
		if (capInfoList != null && capInfoList.size() > 0) {
			// toArray copies the list's elements into a new array. Later adds or removes on the
			// caller's list do not change the stored entries, though the entry objects themselves
			// are shared.
			contactCaps = capInfoList.toArray(new ContactCapInfo[capInfoList
					.size()]);
		} else {
			contactCaps = null;
		}
	}

	/**
	 * ContactCapicityInfo.
	 */
	public static final class ContactCapInfo implements Serializable {
		/**
		 * serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Capicity update time stamp.
		 */
		private long timestamp;

		/**
		 * Contact address.
		 */
		private String contactAddress;

		/**
		 * Contact capicity.
		 */
		private long contactCap;

		/**
		 * Get contact capicity checking time stamp.
		 * 
		 * @return contact capicity checking time stamp"
		 */
		public long getCapTimestamp() {
			return timestamp;
		}

		/**
		 * Get contact address.
		 * 
		 * @return contact address.
		 */
		public String getContactAddr() {
			return contactAddress;
		}

		/**
		 * Get contact capicity.
		 * 
		 * @return contact capicity.
		 */
		public long getContactCap() {
			return contactCap;
		}

		/**
		 * Set contact capicity checking time.
		 * 
		 * @param capTime contact capicity checking time.
		 */
		public void setCapTimestamp(long capTime) {
			this.timestamp = capTime;
		}

		/**
		 * Set contact address.
		 * 
		 * @param contactAddr contact address.
		 */
		public void setContactAddr(String contactAddr) {
			this.contactAddress = contactAddr;
		}

		/**
		 * Set contact capicity Bitmap.
		 * 
		 * @param contactCapBitmap contact capicity Bitmap.
		 */
		public void setContactCap(long contactCapBitmap) {
			this.contactCap = contactCapBitmap;
		}
	}
}
