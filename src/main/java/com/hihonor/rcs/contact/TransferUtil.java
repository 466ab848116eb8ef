/*
 * Converts contact business objects into the Phone, Capability, Presence, Recommend and
 * ContactSummary types. transfer2Phone(BO_Phone) builds on transfer2Capability and
 * transfer2Presence, and derives the RCS type and status fields from the capability, using fixed
 * fallback values when there is none. The two-argument transfer2Phone instead looks up capability
 * and presence in CapabilityApi by the contact's URI, through the static context, so initContext
 * has to run before it. getPhone and getStrange load a BO_Phone from ContactsManager and convert
 * it the same way.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCapqCb;

import java.util.ArrayList;
import java.util.List;

/**
 * Util of Transfer.
 */
public final class TransferUtil {
    /**
     * Static and shared by all callers; it stays null until initContext runs, and only the
     * two-argument transfer2Phone reads it.
     */
    private static Context ctx;

    /**
     * A failed lookup gives null, because transfer2Phone(BO_Phone) maps a null input to null.
     */
    public static Phone getPhone(String number) {
        return transfer2Phone(ContactsManager.getInstance().getPhoneInfoByNumber(number, true));
    }

    public static Phone getStrange(String sip) {
        return transfer2Phone(ContactsManager.getInstance().getStrangeInfoByNumber(sip, true));
    }

    public static void initContext(Context context) {
        ctx = context;
    }

    /**
     * Copies each support flag and the last check time one by one, then rebuilds the per-contact
     * capability rows; returns null for null input.
     */
    public static Capability transfer2Capability(BO_Capability capability) {
        if (capability == null) {
            return null;
        }

        Capability capabilityinner = new Capability();
        capabilityinner.setIsSuptAc(capability.getIsSuptAc());
        capabilityinner.setIsSuptCs(capability.getIsSuptCs());
        capabilityinner.setIsSuptDp(capability.getIsSuptDp());
        capabilityinner.setIsSuptFt(capability.getIsSuptFt());
        capabilityinner.setIsSuptIm(capability.getIsSuptIm());
        capabilityinner.setIsSuptIs(capability.getIsSuptIs());
        capabilityinner.setIsSuptLs(capability.getIsSuptLs());
        capabilityinner.setIsSuptMt(capability.getIsSuptMt());
        capabilityinner.setIsSuptNab(capability.getIsSuptNab());
        capabilityinner.setIsSuptPs(capability.getIsSuptPs());
        capabilityinner.setIsSuptSms(capability.getIsSuptSms());
        capabilityinner.setIsSuptSp(capability.getIsSuptSp());
        capabilityinner.setIsSuptVc(capability.getIsSuptVc());
        capabilityinner.setVsSuptVs(capability.getIsSuptVs());
        capabilityinner.setIsSuptFtViaHttp(capability.getIsSuptFtViaHttp());
        capabilityinner.setLastCheckTime(capability.getLastCheckTime());
        capabilityinner.setIsSuptBarCycle(capability.getIsSuptBarCycle());
        capabilityinner.setIsSuptPreCall(capability.getIsSuptPreCall());
        capabilityinner.setIsSuptShMap(capability.getIsSuptShMap());
        capabilityinner.setIsSuptShSketch(capability.getIsSuptShSketch());
        capabilityinner.setIsSuptPostCall(capability.getIsSuptPostCall());

        // Each CONTACT_CAP_INFO row becomes a ContactCapInfo holding its URI, capability bits and
        // timestamp. The loop calls size() without a null check, so getContactCapInfos must return
        // a list; an empty list gives an empty capInfo.
        List<Capability.ContactCapInfo> capInfo = new ArrayList<Capability.ContactCapInfo>();
        List<SciCapqCb.CONTACT_CAP_INFO> list = capability.getContactCapInfos();
        for (int i = 0; i < list.size(); i++) {
            Capability.ContactCapInfo temp = new Capability.ContactCapInfo();
            temp.setContactAddr(list.get(i).pcContactUri);
            temp.setContactCap(list.get(i).dwCap);
            temp.setCapTimestamp(list.get(i).dwTimeStamp);
            capInfo.add(temp);
        }
        capabilityinner.updateContactCapInfos(capInfo);

        return capabilityinner;
    }

    /**
     * A null or empty display name or sort key becomes "", so readers of ContactSummary never get
     * null for those two fields; note and search match info pass through unchanged.
     */
    public static ContactSummary transfer2ContactSummary(_ContactSummary mContactSummary) {

        if (mContactSummary == null) {
            return null;
        }

        ContactSummary contactSummary = new ContactSummary();
        contactSummary.setContactId(mContactSummary.getContactId());
        contactSummary.setPhotoId(mContactSummary.getPhotoId());

        String displayName =
                TextUtils.isEmpty(mContactSummary.getDisplayName()) ? "" : mContactSummary
                        .getDisplayName();
        contactSummary.setDisplayName(displayName);
        String sortKey =
                TextUtils.isEmpty(mContactSummary.getSortkey()) ? "" : mContactSummary.getSortkey();
        contactSummary.setSortkey(sortKey);

        contactSummary.setRcsUser(mContactSummary.isRcsUser());
        contactSummary.setNote(mContactSummary.getNote());
        // Any status up to 4, negatives included, is copied as is; anything higher becomes 255.
        // For example 3 stays 3 and 7 becomes 255.
        if (mContactSummary.getStatus() <= 4) {
            contactSummary.setStatus(mContactSummary.getStatus());
        } else {
            contactSummary.setStatus(255);
        }

        contactSummary.setSearchMatchInfo(mContactSummary.getSearchMatchInfo());
        return contactSummary;

    }

    /**
     * With no capability, RCS type, status and service status fall back to 255 and real status
     * falls back to 4; otherwise status comes from CapqUtil combining capability and presence.
     */
    public static Phone transfer2Phone(BO_Phone phone) {

        if (phone == null) {
            return null;
        }

        Phone phoneinner = new Phone(phone.getNumber());
        String displayName = phone.getDisplayname();
        phoneinner.setDisplayname(displayName);

        BO_Capability capability = phone.getCapability();
        BO_Pres pres = phone.getPres();
        phoneinner.setContactId(phone.getContact_id());
        phoneinner.setCapability(transfer2Capability(capability));
        // The phone number is passed on so the presence photo entry can be keyed to it.
        phoneinner.setPres(transfer2Presence(pres, phone.getNumber()));
        phoneinner.setId(phone.getId());
        phoneinner
                .setRCSType(capability == null ? 255 :
                        capability.getRCSType());
        int status =
                capability == null ? 255 :
                        CapqUtil.getInstance().getStatus(capability, pres);
        phoneinner.setStatus(status);
        phoneinner.setRealStatus(
                capability == null ? 4 :
                        capability.getRealStatus());
        phoneinner.setServiceStatus(
                capability == null ? 255 :
                        capability.getActiveStatus());
        phoneinner.setPhotoid(phone.getPhotoId());
        phoneinner.setSortkey(phone.getSortkey());
        phoneinner.setType(phone.getType());
        phoneinner.setSearchMatchInfo(phone.getSearchMatchInfo());
        return phoneinner;
    }

    /**
     * Stores each presence text under a fixed integer key of the Presence map (2 homepage, 1
     * nickname, 7 note name, 0 self note, 3 social network), and stores the number under photo key
     * 5.
     */
    public static Presence transfer2Presence(BO_Pres pres, String number) {

        if (pres == null) {
            return null;
        }

        Presence p = new Presence();
        p.setPresToHashMap(2, pres.getHomepage());
        p.setPresToHashMap(1, pres.getNickName());
        p.setPresToHashMap(7, pres.getNoteName());
        p.setPresToHashMap(0, pres.getSelfNote());
        p.setPresToHashMap(3, pres.getSocialNetwork());
        p.setFriendRelation(pres.getFriendRelation());
        p.setPresPhotoToHashMap(5, number);
        return p;
    }

    /**
     * No null check here: a null argument throws NullPointerException. Capability and presence are
     * handed over without conversion.
     */
    public static Recommend transfer2Recommend(BO_Recommend brecommend) {
        Recommend recommend =
                new Recommend(brecommend.getId(), brecommend.getSipNumber(),
                        brecommend.getDisplayName(), brecommend.getReadFlag());
        recommend.setCapability(brecommend.getCapability());
        recommend.setPresence(brecommend.getPres());
        return recommend;
    }

    /**
     * contact must be non-null because its name, photo id and sort key are read; a null
     * contactInfo alone returns null.
     */
    public static Phone transfer2Phone(ContactInfo contactInfo,
                                       Contact contact) {

        if (contactInfo == null) {
            return null;
        }

        Phone phone = new Phone(contactInfo.getContact());
        // The URI is the key into CapabilityApi's capability and presence maps; when it is
        // missing, capability is null and the 255 fallbacks apply.
        String sipUrl = SysApi.PhoneUtils.getOnlyUri(contactInfo.getContact());
        BO_Capability capability =
                CapabilityApi.getInstance(ctx).getCapabilities().get(sipUrl);
        PresAllInfo presAll =
                CapabilityApi.getInstance(ctx).getPres().get(sipUrl);
        BO_Pres pres = PresAllInfo.transferToPres(presAll);

        phone.setCapability(transfer2Capability(capability));
        phone.setPres(transfer2Presence(pres, contactInfo.getContact()));
        phone.setRCSType(
                capability == null ? 255 : capability.getRCSType());
        int status =
                capability == null ? 255 :
                        CapqUtil.getInstance().getStatus(capability, pres);
        phone.setStatus(status);
        phone.setServiceStatus(
                capability == null ? 255 :
                        capability.getActiveStatus());

        // Here a missing capability gives real status 255, whereas transfer2Phone(BO_Phone) uses
        // 4.
        phone.setRealStatus(
                capability == null ? 255 :
                        capability.getRealStatus());
        phone.setDisplayname(contact.getDisplayName());
        phone.setContactId(contactInfo.getContactId());
        phone.setId(contactInfo.getId());
        phone.setPhotoid(contact.getPhotoId());
        phone.setSortkey(contact.getSortkey());
        phone.setType(contactInfo.getContactType());
        return phone;
    }
}
