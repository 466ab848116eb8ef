/*
 * Derives a contact's buddy view (an RCS flag, a numeric status and a note) from cached capability
 * and presence records, looked up by the URI that SysApi.PhoneUtils.getOnlyUri builds from a
 * number. createInstance builds the single instance and stores the Context in a static field.
 * getInstance returns null until then, and getBuddyInfo and getRecommendBuddyInfo need that
 * Context to reach CapabilityApi and the contacts provider. getBuddyInfo collects a contact's
 * numbers and folds each number's capability into one BuddyInfo. The other getters apply the same
 * rcsType and friend-relation rules to single records or raw ints, with 255 as the no-answer
 * value.
 */
package com.hihonor.rcs.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCapq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CapqUtil {

    public static final int PLUGIN_ACTIVITY_ID = 2;

    private static final String TAG = "Contact_CapqUtil";

    private static CapqUtil instance;

    /**
     * Static and set only from the constructor, so it keeps whatever Context the first successful
     * createInstance call passed.
     */
    private static Context mcontext;

    private CapqUtil(Context context) {
        setContext(context);
    }

    /**
     * Later calls are ignored once an instance exists, even if they pass a different Context.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new CapqUtil(context);
        }
    }

    public static synchronized CapqUtil getInstance() {
        return instance;
    }

    /**
     * Static and independent of the instance, so it can run before createInstance; it only logs
     * the URI and forwards it to the native layer.
     */
    public static void rmvOneBuddyForLLT(String pcUri) {
        LogApi.d(TAG, "rmvOneBuddyForLLT uri : " + pcUri);
        SciCapq.rmvOneBuddyForLLTNative(pcUri);
    }

    public static void rmvOneRevokeForLLT(String pcUri) {
        LogApi.d(TAG, "rmvOneRevokeForLLT uri : " + pcUri);
        SciCapq.rmvOneRevokeForLLNative(pcUri);
    }

    private static void setContext(Context context) {
        mcontext = context;
    }

    /**
     * A contact with no cached id list and no provider rows returns the default BuddyInfo: not
     * RCS, status 255, note null. Numbers that yield a blank URI or have no cached capability are
     * skipped, so a contact whose numbers are all skipped also keeps those defaults.
     */
    public BuddyInfo getBuddyInfo(long contactId) {
        // Guards the note so that only the first friend (relation 2) number supplies it, even if
        // later numbers are friends too.
        boolean noteFlag = false;
        boolean findOnlyOneRCSUser = false;
        boolean findJibeUser = false;
        HashMap<String, String> hashDomains = new HashMap<>();
        BuddyInfo buddyInfo = new BuddyInfo();
        BO_Phone boPhone;
        String phoneNumber = null;
        BO_Capability boCapability;
        PresAllInfo presInfo;
        int size;
        int rcsType;

        // A non-null list holds ids that key ContactsManager's phones map; in that case the
        // provider is not queried at all.
        List<Long> contactIdList = ContactsManager.getInstance().getContactIdHash().get(contactId);
        List<String> numberList = null;
        if (contactIdList == null) {
            // Fallback for contacts missing from the cache: this contact's phone rows are read
            // directly, sorted by SORT_KEY_PRIMARY so the loop below sees numbers in that order.
            Cursor cursor = mcontext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                    }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc");
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    numberList = new ArrayList<String>();
                    do {
                        String number = cursor.getString(index);
                        // Numbers are normalised here so the URI lookup below sees the same form
                        // as cached numbers.
                        number = SysApi.PhoneUtils.phoneNumFomat(number);
                        numberList.add(number);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A null list means there was no cursor or no rows. The list can't be empty, because
            // it is created only after moveToFirst succeeds.
            if (numberList == null) {
                LogApi.d(TAG, "getBuddyInfo numberList(" + contactId + ") is null.");
                return buddyInfo;
            }
        }

        if (contactIdList != null) {
            size = contactIdList.size();
        } else {
            size = numberList.size();
        }
        for (int i = 0; i < size; i++) {
            if (contactIdList != null) {
                long _contactId = contactIdList.get(i);
                boPhone = ContactsManager.getInstance().getPhonesHash().get(_contactId);
                // A missing phone entry skips only that id; the remaining ids are still checked.
                if (boPhone == null) {
                    LogApi.d(TAG, "getBuddyInfo boPhone(" + i + ") is null.");
                    continue;
                }
                phoneNumber = boPhone.getNumber();
            } else if (numberList != null) {
                phoneNumber = numberList.get(i);
            }

            // This URI is the key into both the capabilities and presence maps.
            String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(phoneNumber);
            if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
                continue;
            }

            if ((boCapability = CapabilityApi.getInstance(mcontext).getCapabilities().get(
                    pcOnlyUri)) == null) {
                continue;
            }

            rcsType = boCapability.getRCSType();
            // rcsType 0 and 2 are handled alike. With presence on, status starts at 4 and becomes
            // 0 only for a friend whose active status isn't 4, which also ends the loop. Example:
            // number A (type 0, relation 1) leaves status 4; number B (type 0, relation 2, active
            // 1) then sets 0 and breaks.
            if (rcsType == 0 || rcsType == 2) {
                buddyInfo.setRcsUser(true);
                if (ContactApi.isPresenceEnable()) {
                    buddyInfo.setStatus(4);

                    presInfo = CapabilityApi.getInstance(mcontext).getPres().get(pcOnlyUri);
                    if (presInfo == null) {
                        LogApi.d(TAG, "getBuddyInfo presInfo(" + phoneNumber
                                + ") is null, pcOnlyUri = " + pcOnlyUri);
                    } else if (presInfo.iFriendRelation == 2) {
                        // A friend with active status 4 still supplies the note but doesn't stop
                        // the loop, and noteFlag keeps its note from being replaced later.
                        if (!noteFlag) {
                            buddyInfo.setNote(presInfo.strSelfNote);
                            noteFlag = true;
                        }
                        // an active friend decides the status, stop looking at further numbers
                        if (boCapability.getActiveStatus() != 4) {
                            buddyInfo.setStatus(0);
                            findOnlyOneRCSUser = true;
                            break;
                        }
                    }
                } else {
                    // With presence off, any type 0 or 2 number gives status 0, and the loop goes
                    // on only to set flags.
                    buddyInfo.setStatus(0);
                }
                findOnlyOneRCSUser = true;
            } else if (rcsType == 1) {
                buddyInfo.setRcsUser(true);
                findJibeUser = true;
            }
        }
        buddyInfo.setDomains(hashDomains);
        // Type 1 forces status 0 only when no type 0 or 2 number was seen. Otherwise that number's
        // result stands, for example 4 for a non-friend with presence on.
        if (!findOnlyOneRCSUser && findJibeUser) {
            buddyInfo.setStatus(0);
        }
        return buddyInfo;
    }

    /**
     * Returns the defaults: not RCS, status 255, null note and an empty domains map.
     */
    public BuddyInfo getInvalidBuddyInfo() {
        return new BuddyInfo();
    }

    /**
     * Returns the self note only for rcsType 0 or 2 with friend relation 2, and null in every
     * other case, including a null argument.
     */
    public String getNote(BO_Capability boCapability, BO_Pres boPres) {
        int rcsType;
        int relation;
        if (boCapability == null) {
            return null;
        }

        if (boPres == null) {
            return null;
        }

        rcsType = boCapability.getRCSType();
        relation = boPres.getFriendRelation();
        if ((rcsType == 0 || rcsType == 2)
                && relation == 2) {
            return boPres.getSelfNote();
        }
        return null;
    }

    /**
     * Single-number variant of getBuddyInfo. It doesn't check ContactApi.isPresenceEnable, so type
     * 0 or 2 always starts at status 4, while type 1 copies the raw active status instead of 0.
     * Unknown types and a missing capability return the defaults.
     */
    public BuddyInfo getRecommendBuddyInfo(String number) {
        int rcsType;
        BuddyInfo buddyInfo = new BuddyInfo();
        String pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(number);
        final BO_Capability boCapability = CapabilityApi.getInstance(mcontext).getCapabilities()
                .get(pcOnlyUri);
        if (boCapability == null) {
            LogApi.d(TAG, "getRecommendInfo boCapability(" + number + ") is null, pcOnlyUri = "
                    + pcOnlyUri);
            return buddyInfo;
        }
        final int status = boCapability.getActiveStatus();
        rcsType = boCapability.getRCSType();
        switch (rcsType) {
            case 0:
            case 2:
                buddyInfo.setRcsUser(true);
                buddyInfo.setStatus(4);

                PresAllInfo presInfo = CapabilityApi.getInstance(mcontext).getPres().get(pcOnlyUri);
                if (presInfo != null && presInfo.iFriendRelation == 2) {
                    // Writes the field directly, with the same effect as setNote.
                    buddyInfo.note = presInfo.strSelfNote;
                    if (status != 4) {
                        buddyInfo.setStatus(0);
                    }
                }
                break;
            case 1:
                buddyInfo.setRcsUser(true);
                buddyInfo.setStatus(status);
                buddyInfo.setNote(null);
                break;
            default:
                break;
        }
        return buddyInfo;
    }

    /**
     * 255 marks a missing presence record; otherwise the stored relation is returned unchanged.
     */
    public int getRelation(BO_Pres boPres) {
        if (boPres == null) {
            return 255;
        }
        return boPres.getFriendRelation();
    }

    /**
     * For type 0 or 2 with presence off, the result is 0. With presence on, it is the raw active
     * status when getIsSuptPrvStatus is true; otherwise it is 4, dropping to 0 for a friend whose
     * active status is 0 to 3. Example: relation 2 with active 3 gives 0, and active 4 gives 4.
     * Type 1 gives 0; other types and a null capability give 255.
     */
    public int getStatus(BO_Capability boCapability, BO_Pres boPres) {
        int status;
        int iFriendRelation;
        if (boCapability == null) {
            return 255;
        }

        final int rcsType = boCapability.getRCSType();
        final int activeStatus = boCapability.getActiveStatus();
        switch (rcsType) {
            case 0:
            case 2:
                status = 4;
                if (ContactApi.isPresenceEnable()) {
                    if (boPres != null) {
                        iFriendRelation = boPres.getFriendRelation();
                        if (iFriendRelation == 2) {
                            if (activeStatus == 0
                                    || activeStatus == 1
                                    || activeStatus == 3
                                    || activeStatus == 2) {
                                status = 0;
                            }
                        }
                    }
                    if (CapabilityApi.getIsSuptPrvStatus()) {
                        return activeStatus;
                    } else {
                        return status;
                    }
                } else {
                    return 0;
                }
            case 1:
                return 0;
            default:
                return 255;
        }
    }

    /**
     * Same friend rule for type 0 or 2, but it ignores both the presence-enabled flag and
     * getIsSuptPrvStatus; type 1 returns the raw active status rather than 0.
     */
    public int getStatusByIM(BO_Capability boCapability, BO_Pres boPres) {
        int status;
        int iFriendRelation;
        if (boCapability == null) {
            return 255;
        }

        final int rcsType = boCapability.getRCSType();
        final int activeStatus = boCapability.getActiveStatus();
        switch (rcsType) {
            case 0:
            case 2:
                status = 4;
                if (boPres != null) {
                    iFriendRelation = boPres.getFriendRelation();
                    if (iFriendRelation == 2) {
                        if (activeStatus == 0
                                || activeStatus == 1
                                || activeStatus == 3
                                || activeStatus == 2) {
                            status = 0;
                        }
                    }
                }
                return status;
            case 1:
                return activeStatus;
            default:
                return 255;
        }
    }

    /**
     * Types 0, 1 and 2 count as RCS; anything else, or a null capability, doesn't.
     */
    public boolean isRcsUser(BO_Capability boCapability) {
        if (boCapability == null) {
            return false;
        }
        final int iRCSType = boCapability.getRCSType();
        switch (iRCSType) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * List order decides the result: the first non-null entry that passes isNoteDisplay supplies
     * the note, and null entries are logged and skipped.
     */
    public String getNote(List<ContactInfo> contactInfoList) {
        if (contactInfoList == null) {
            return null;
        }
        ContactInfo contactInfo;
        final int size = contactInfoList.size();
        for (int i = 0; i < size; i++) {
            contactInfo = contactInfoList.get(i);
            if (contactInfo == null) {
                LogApi.d(TAG, "getNote contactInfo(" + i + ") is null.");
                continue;
            }
            final int rcsType = contactInfo.getRCSType();
            final int friendRelation = contactInfo.getFriendRelation();
            if (isNoteDisplay(rcsType, friendRelation)) {
                return contactInfo.getNote();
            }
        }
        return null;
    }

    /**
     * Int form of the record-based getStatus, without the isPresenceEnable check, so type 0 or 2
     * always goes through the friend and private-status rule.
     */
    public int getStatus(int rcsType, int activeStatus, int friendRelation) {
        int status;
        switch (rcsType) {
            case 0:
            case 2:
                status = 4;
                if (friendRelation == 2
                        && (activeStatus == 0
                                   || activeStatus == 1
                                   || activeStatus == 3
                                   || activeStatus == 2)) {
                    status = 0;
                }
                if (CapabilityApi.getIsSuptPrvStatus()) {
                    return activeStatus;
                } else {
                    return status;
                }
            case 1:
                return 0;
            default:
                return 255;
        }
    }

    /**
     * Int form of the record-based getStatusByIM; the same values give the same result.
     */
    public int getStatusByIM(int rcsType, int activeStatus, int friendRelation) {
        int status;
        switch (rcsType) {
            case 0:
            case 2:
                status = 4;
                if (friendRelation == 2) {
                    if (activeStatus == 0
                            || activeStatus == 1
                            || activeStatus == 3
                            || activeStatus == 2) {
                        status = 0;
                    }
                }
                return status;
            case 1:
                return activeStatus;
            default:
                return 255;
        }
    }

    /**
     * Same condition that the record-based getNote uses: type 0 or 2 with friend relation 2.
     */
    public boolean isNoteDisplay(int rcsType, int friendRelation) {
        switch (rcsType) {
            case 0:
            case 2:
                if (friendRelation == 2) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    public boolean isRcsUser(int rcsType) {
        switch (rcsType) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Defaults mean "nothing known", matching what getBuddyInfo returns when it finds no numbers.
     */
    public static final class BuddyInfo {
        private boolean isRcsUser = false;

        private int status = 255;

        private String note = null;

        private HashMap<String, String> domains = new HashMap<>();

        public HashMap<String, String> getDomains() {
            return domains;
        }

        public String getNote() {
            return note;
        }

        public int getStatus() {
            return status;
        }

        public boolean isRcsUser() {
            return isRcsUser;
        }

        /**
         * Stores the caller's map reference, so later changes to that map show through getDomains.
         */
        public void setDomains(HashMap<String, String> domains) {
            this.domains = domains;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setRcsUser(boolean isRcsUser) {
            this.isRcsUser = isRcsUser;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
