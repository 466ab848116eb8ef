/*
 * Orders ContactsInfo entries for display. When both entries are phone entries, they compare by
 * getsIndex alone. Otherwise, entries that have highlight index lists sort before those without.
 * Two highlighted entries order by their first highlight position, then by shorter name. Two
 * entries with no highlights fall back to getsIndex.
 */
package com.hihonor.rcs.utils;

import com.hihonor.rcs.contact.ContactsInfo;
import com.hihonor.rcs.log.LogApi;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class ComparatorUtil implements Comparator<ContactsInfo>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(ContactsInfo info1, ContactsInfo info2) {

        // If either argument is null, the result is 1, which places info1 after info2 whichever
        // side is null.
        if (info1 == null || info2 == null) {
            LogApi.e("ComparatorUtil", "ComparatorUtil param is null, ascending order ");
            return 1;
        }

        List<Integer> hlIndex = info1.getHlIndex();
        List<Integer> hlIndex2 = info2.getHlIndex();

        // The phone shortcut applies only when both sides are phone entries; a phone entry
        // compared with a non-phone entry goes through the highlight rules below.
        if (info1.isPhone() && info2.isPhone()) {
            if (info1.getsIndex() < info2.getsIndex()) {
                return -1;
            } else if (info1.getsIndex() > info2.getsIndex()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (hlIndex != null && hlIndex2 != null) {
                // Only the first element of each highlight list is read, so both lists must be
                // non-empty. A match at position 0 sorts before one at position 2.
                if (hlIndex.get(0) < hlIndex2.get(0)) {
                    return -1;
                } else if (hlIndex.get(0) > hlIndex2.get(0)) {
                    return 1;
                } else {
                    // On equal first highlight positions, the shorter name sorts first, so with
                    // the same match start "Li" comes before "Lina".
                    if (info1.getName_info().length() < info2.getName_info().length()) {
                        return -1;
                    } else if (info1.getName_info().length() > info2.getName_info().length()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else if (hlIndex == null && hlIndex2 == null) {
                // With no highlights on either side, entries keep their getsIndex order, the same
                // rule used for two phone entries.
                if (info1.getsIndex() < info2.getsIndex()) {
                    return -1;
                } else if (info1.getsIndex() > info2.getsIndex()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                // When exactly one side has highlights, that side sorts first.
                return hlIndex != null ? -1 : 1;
            }
        }
    }
}
