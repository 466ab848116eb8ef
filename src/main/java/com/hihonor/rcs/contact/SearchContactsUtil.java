/*
 * Matches typed search text against a list of ContactsInfo entries in four passes: initials, full
 * pinyin spelling, display-name substring and phone substring. The hits of each pass are sorted
 * and appended in that order. Matching writes into the ContactsInfo objects themselves: each hit
 * gets its mark flag set, plus highlight data (an hlIndex list of name positions with hlTimes, or
 * an sIndex/eIndex range). Later passes skip marked contacts, so a contact is listed only by the
 * first pass that matches it. Three static flags record which earlier passes returned null; later
 * passes read them to decide whether to clear match state left over from a previous search.
 */
package com.hihonor.rcs.contact;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.utils.ComparatorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchContactsUtil {

    private static final String TAG = "Contact_SearchContactsUtil";

    private static final String REGEX_CONSTANT_IS_NUMBERS = ".*[0-9]*";

    /**
     * Only ASCII letters qualify, so input made only of these takes the letter paths for initials
     * and full spelling.
     */
    private static final String REGEX_CONSTANT_IS_LETTERS = "[A-Za-z]+";

    /**
     * Basic CJK ideograph range, tested one character at a time to decide which name characters
     * correspond to a pinyin syllable or initial.
     */
    private static final String REGEX_CONSTANT_IS_CHINESE = "[\\u4E00-\\u9FA5]+";

    /**
     * Set when the initials pass returns null; that pass then reset no contact, so the
     * full-spelling pass clears mark, phone and hlTimes itself before testing.
     */
    private static boolean isBriefListNull = false;

    /**
     * Set when the full-spelling pass returns null; with isBriefListNull also true, the
     * display-name pass clears stale match state.
     */
    private static boolean isFullListNull = false;

    /**
     * Set when the display-name pass returns null; the phone pass clears stale state only when all
     * three flags are true.
     */
    private static boolean isNameListNull = false;

    /**
     * 根据简拼filter出符合条件的item
     *
     * @param constraint 输入的关键字符
     * @param citates    拼音和名字映射集合
     * @return 返回符合条件的数据集List<name>
     */
    private static List<ContactsInfo> filterContactsByBriefSpell(CharSequence constraint,
            List<ContactsInfo> citates) {
        if (citates == null) {
            return null;
        }
        // Input is lowercased with the default locale. All-letter input is matched against the
        // letter initials, other input that fits the numbers pattern against the digit form of the
        // initials; a null result marks the pass as not run.
        if (constraint != null && constraint.length() != 0) {
            String cnstr_lowerCase = constraint.toString().toLowerCase(
                    Locale.getDefault());
            if (cnstr_lowerCase.matches(SearchContactsUtil.REGEX_CONSTANT_IS_LETTERS)) {
                return iterateContactListByInputLetter(cnstr_lowerCase, citates);
            } else if (cnstr_lowerCase.matches(SearchContactsUtil.REGEX_CONSTANT_IS_NUMBERS)) {
                return iterateContactListByInputNumber(cnstr_lowerCase, citates);
            }
        }
        // Null or empty input, or input matching neither pattern, also gives null, which makes the
        // caller set isBriefListNull.
        return null;
    }

    /**
     * 根据名字中的关键词找到符合条件的item
     *
     * @param constraint 输入的关键字符
     * @param citates    拼音和名字映射集合
     * @return 返回符合条件的数据集List<name>
     */
    private static List<ContactsInfo> filterContactsByDisplayName(
            CharSequence constraint, List<ContactsInfo> citates) {
        if (citates == null) {
            return null;
        }
        if (constraint != null && constraint.length() != 0) {
            String cnstr_lowerCase = constraint.toString().toLowerCase(
                    Locale.getDefault());
            List<ContactsInfo> citateList =
                    new ArrayList<ContactsInfo>();
            int cnstr_length = cnstr_lowerCase.length();
            for (ContactsInfo citate : citates) {
                // Only when both spelling passes returned null has nothing reset this contact in
                // the current search, so old flags and ranges are cleared here.
                if (isBriefListNull && isFullListNull) {
                    citate.setMark(false);
                    citate.setPhone(false);
                    citate.setHlTimes(0);
                    citate.setsIndex(0);
                    citate.seteIndex(0);
                }
                // The name is lowercased with the default locale, so matching ignores case; a null
                // name throws here, and the combining method's catch then returns only the passes
                // already finished.
                String name_info = citate.getName_info().toLowerCase(Locale.getDefault());
                boolean contain = name_info.contains(cnstr_lowerCase);
                boolean mark = citate.isMark();
                // Contacts already matched by a spelling pass are skipped, which keeps each
                // contact in the results at most once.
                if (!contain || mark) {
                    continue;
                }
                citate.setHlTimes(0);
                citate.setMark(true);
                citate.setHlIndex(null);
                // The highlight is a half-open range in the lowercased name, with hlIndex cleared;
                // for name "Anna Lee" and input "lee", sIndex is 5 and eIndex is 8.
                int sIndex = name_info.indexOf(cnstr_lowerCase);
                citate.setsIndex(sIndex);
                int eIndex = sIndex + cnstr_length;
                citate.seteIndex(eIndex);
                citateList.add(citate);
            }
            return citateList;
        }
        return null;
    }

    /**
     * 根据全拼filter出符合条件的item
     *
     * @param constraint 输入的关键字符
     * @param citates    拼音和名字映射集合
     * @return 返回符合条件的数据集List<name>
     */
    private static List<ContactsInfo> filterContactsByFullSpell(
            CharSequence constraint, List<ContactsInfo> citates) {
        if (citates == null) {
            return null;
        }
        if (constraint != null && constraint.length() != 0) {
            // A single character gives null, so full spelling is only tried for two or more
            // characters; one-letter input is left to the initials pass.
            if (1 == constraint.length()) {
                return null;
            } else {
                String cnstr_lowerCase = constraint.toString().toLowerCase(
                        Locale.getDefault());
                if (cnstr_lowerCase.matches(SearchContactsUtil.REGEX_CONSTANT_IS_LETTERS)) {
                    return iterateContactListByInputLetters(cnstr_lowerCase, citates);
                } else if (cnstr_lowerCase.matches(SearchContactsUtil.REGEX_CONSTANT_IS_NUMBERS)) {
                    return iterateContactListByInputNumbers(cnstr_lowerCase, citates);
                }
            }
        }
        return null;
    }

    /**
     * 根据电话找到符合条件的item
     *
     * @param constraintAll 输入的关键字符
     * @param citates       拼音和名字映射集合
     * @return 返回符合条件的数据集List<name>
     */
    private static List<ContactsInfo> filterContactsByPhoneNumber(
            CharSequence constraintAll, List<ContactsInfo> citates) {
        if (citates == null) {
            return null;
        }
        if (constraintAll != null && constraintAll.length() != 0) {
            String constraint = constraintAll.toString();
            if (constraint.matches(SearchContactsUtil.REGEX_CONSTANT_IS_NUMBERS)) {
                int cnstr_length = constraint.length();
                List<ContactsInfo> citateList =
                        new ArrayList<ContactsInfo>();
                for (ContactsInfo citate : citates) {
                    // Stale state is cleared only when no earlier pass ran, the same rule as in
                    // the name pass, but now over all three flags.
                    if (isBriefListNull && isFullListNull && isNameListNull) {
                        citate.setMark(false);
                        citate.setPhone(false);
                        citate.setHlTimes(0);
                        citate.setsIndex(0);
                        citate.seteIndex(0);
                    }
                    boolean contain = false;
                    // A contact without phone info never matches this pass.
                    if (null != citate.getPhone_info()) {
                        contain = citate.getPhone_info().contains(constraint);
                    }
                    boolean mark = citate.isMark();
                    if (contain && !mark) {
                        // The phone flag shows that sIndex/eIndex index the phone string rather
                        // than the name; for phone "13800138000" and input "0013", sIndex is 3 and
                        // eIndex is 7.
                        citate.setPhone(true);
                        citate.setMark(true);
                        citate.setHlTimes(0);
                        citate.setHlIndex(null);
                        int sIndex = citate.getPhone_info().indexOf(constraint);
                        citate.setsIndex(sIndex);
                        int eIndex = sIndex + cnstr_length;
                        citate.seteIndex(eIndex);
                        citateList.add(citate);
                    }
                }
                return citateList;
            }
        }
        return null;
    }

    /**
     * 获取搜索结果
     *
     * @param constraint 输入的关键字符
     * @param citateList 拼音和名字映射集合
     * @return 搜索结果集
     */
    public static List<ContactsInfo> getResultListByConstraint(CharSequence constraint,
            List<ContactsInfo> citateList) {
        // The flags are reset at the start of each search because the combining method only ever
        // sets them to true.
        isBriefListNull = false;
        isFullListNull = false;
        isNameListNull = false;
        List<ContactsInfo> results = returnRecordsByCombineAllList(constraint,
                citateList);
        return results;
    }

    /**
     * 返回出现位置下标
     *
     * @param source    全拼字符串
     * @param targetStr 输入的关键字符
     * @param listT     每个字的拼音集合
     * @return 出现位置下标，未找到时返回-1
     */
    private static int getsPositionByCondition(String source, String targetStr,
            List<String> listT) {
        // Walks the syllables in listT while position holds the offset of syllable i in source, so
        // source must be those syllables joined in order. A match counts only if it starts on a
        // syllable boundary, and the first matching offset is returned; -1 means none. targetStr
        // must not be empty.
        int listSize = listT.size();
        int position = 0;
        int sourceLength = source.length();
        int targetStrLength = targetStr.length();
        String tStr_cmp = targetStr.substring(0, 1);
        for (int i = 0; i < listSize; i++) {
            String sStr_cmp = source.substring(position, position + 1);
            if (sStr_cmp.equalsIgnoreCase(tStr_cmp)) {
                int firstIndex = listT.get(i).indexOf(targetStr);
                boolean firstIndexCondition0 = (firstIndex == 0);
                int firstIndex_2 = targetStr.indexOf(listT.get(i));
                boolean firstIndexCondition1 = (firstIndex_2 == 0);
                // The syllable and target must prefix one another, the rest of source must be long
                // enough, and the exact text must match; for syllables ["zhang","san"], target
                // "san" returns 5 and "zhangs" returns 0.
                if ((firstIndexCondition0 || firstIndexCondition1)
                        && (sourceLength - position) >= targetStrLength) {
                    String subSource = source.substring(position,
                            position + targetStrLength);
                    if (subSource.equals(targetStr)) {
                        return position;
                    }
                }
            }
            position = position + listT.get(i).length();
        }
        return -1;
    }

    /**
     * 在拼音Map中循环搜索符合字母搜索条件的token
     *
     * @return token集合
     */
    private static List<ContactsInfo> iterateContactListByInputLetter(
            String string, List<ContactsInfo> citateList) {
        List<ContactsInfo> citateAllList =
                new ArrayList<ContactsInfo>();
        for (ContactsInfo citate : citateList) {
            // Contacts without initials are skipped and keep the match state from any earlier
            // search.
            if (null == citate.getBriSp_info()) {
                continue;
            }
            // As the first pass, this clears each contact's mark, phone flag and hlTimes before
            // testing, so later passes can rely on fresh state.
            citate.setMark(false);
            citate.setPhone(false);
            citate.setHlTimes(0);
            if (citate.getBriSp_info().contains(string)) {
                // For Chinese names, the matched initials are mapped back to positions of Chinese
                // characters in the name.
                if (citate.isChinese()) {
                    citate.setMark(true);
                    citate.setHlTimes(string.length());
                    List<Integer> hlIndex = setBriefSpChineseHLInfo(
                            citate.getName_info(), citate.getBriSp_info(), string);
                    citate.setHlIndex(hlIndex);
                    citateAllList.add(citate);
                } else {
                    citate.setMark(true);
                    citate.setHlTimes(string.length());
                    List<Integer> letterHLIndex = new ArrayList<Integer>();
                    // For names containing spaces, word-initial letters are highlighted; hlTimes
                    // is the input length in every branch.
                    if (citate.getName_info().contains(" ")) {
                        letterHLIndex = setBriefSpLetterHLInfo(citate.getName_info(),
                                string);
                        citate.setHlIndex(letterHLIndex);
                        citateAllList.add(citate);
                    } else {
                        // A name without spaces that still contains the input in its initials gets
                        // only its first character highlighted.
                        letterHLIndex.add(0);
                        citate.setHlIndex(letterHLIndex);
                        citateAllList.add(citate);
                    }
                }
            }
        }
        return citateAllList;
    }

    /**
     * 在拼音Map中循环搜索符合字母搜索条件的token
     *
     * @return token集合
     */
    private static List<ContactsInfo> iterateContactListByInputLetters(
            String fulPingYin_tmp, List<ContactsInfo> citateList) {
        List<ContactsInfo> citateAllList =
                new ArrayList<ContactsInfo>();
        for (ContactsInfo citate : citateList) {
            if (null == citate.getFulSp_info()) {
                continue;
            }
            // If the initials pass ran, its marks are kept, so contacts it already listed are
            // skipped below.
            if (isBriefListNull) {
                citate.setMark(false);
                citate.setPhone(false);
                citate.setHlTimes(0);
            }
            // Only Chinese names qualify; the initials must contain the input's first letter, and
            // unmarked contacts only, so a contact matched by initials is not added twice.
            if (citate.getFulSp_info().contains(fulPingYin_tmp) && citate.isChinese()
                    && citate.getBriSp_info().contains(fulPingYin_tmp.substring(0, 1))
                    && !citate.isMark()) {
                List<Integer> chinese_FULL_HLIndex = setFullSpChineseHLInfo(citate,
                        fulPingYin_tmp, false);
                citate.setHlIndex(chinese_FULL_HLIndex);
                // Null means the input occurs in the full spelling but not at a syllable boundary,
                // e.g. "angs" in "zhangsan", so the contact is left out.
                if (null == citate.getHlIndex()) {
                    continue;
                }
                citate.setMark(true);
                citate.setHlTimes(citate.getHlIndex().size());
                citateAllList.add(citate);
            }
        }
        return citateAllList;
    }

    /**
     * 在拼音Map中循环搜索符合数字搜索条件的token
     *
     * @return token集合
     */
    private static List<ContactsInfo> iterateContactListByInputNumber(
            String string, List<ContactsInfo> citateList) {
        // Input containing 0 or 1 gives null, which the caller records as an initials pass that
        // did not run.
        if (string.contains("0")) {
            return null;
        } else if (string.contains("1")) {
            return null;
        } else {
            List<ContactsInfo> citateAllList =
                    new ArrayList<ContactsInfo>();
            for (ContactsInfo citate : citateList) {
                if (null == citate.getBriSpToNum()) {
                    continue;
                }
                citate.setMark(false);
                citate.setPhone(false);
                citate.setHlTimes(0);
                if (citate.getBriSpToNum().contains(string)) {
                    if (citate.isChinese()) {
                        citate.setMark(true);
                        citate.setHlTimes(string.length());
                        List<Integer> number_hlIndex = setBriefSpChineseHLInfo(
                                citate.getName_info(), citate.getBriSpToNum(), string);
                        citate.setHlIndex(number_hlIndex);
                        citateAllList.add(citate);
                    } else {
                        citate.setMark(true);
                        citate.setHlTimes(string.length());
                        // Spaced names take word-initial positions from getNameToNum, while the
                        // space test itself uses the name.
                        if (citate.getName_info().contains(" ")) {
                            List<Integer> letterHLIndex = setBriefSpLetterHLInfo(
                                    citate.getNameToNum(), string);
                            citate.setHlIndex(letterHLIndex);
                            citateAllList.add(citate);
                        } else {
                            List<Integer> letterHLIndex = new ArrayList<Integer>();
                            letterHLIndex.add(0);
                            citate.setHlIndex(letterHLIndex);
                            citateAllList.add(citate);
                        }
                    }
                }
            }
            return citateAllList;
        }
    }

    /**
     * 在拼音Map中循环搜索符合数字搜索条件的token
     *
     * @return token集合
     */
    private static List<ContactsInfo> iterateContactListByInputNumbers(
            String string, List<ContactsInfo> citateList) {
        // Same 0/1 rule as the digit initials pass; a null here sets isFullListNull.
        if (string.contains("0")) {
            return null;
        } else if (string.contains("1")) {
            return null;
        } else {
            List<ContactsInfo> citateAllList =
                    new ArrayList<ContactsInfo>();
            for (ContactsInfo citate : citateList) {
                if (null == citate.getFulSpToNum()) {
                    continue;
                }
                if (isBriefListNull) {
                    citate.setMark(false);
                    citate.setPhone(false);
                    citate.setHlTimes(0);
                }
                if (citate.getFulSpToNum().contains(string) && citate.isChinese()
                        && citate.getBriSpToNum().contains(string.substring(0, 1))
                        && !citate.isMark()) {
                    // True selects the digit forms of the syllables and the full spelling for the
                    // position search.
                    List<Integer> chinese_FULL_HLIndex = setFullSpChineseHLInfo(citate, string,
                            true);
                    citate.setHlIndex(chinese_FULL_HLIndex);
                    if (null == citate.getHlIndex()) {
                        continue;
                    }
                    citate.setMark(true);
                    citate.setHlTimes(citate.getHlIndex().size());
                    citateAllList.add(citate);
                }
            }
            return citateAllList;
        }
    }

    /**
     * 将符合条件的filter结果集合并之后进行MAP映射，包括:首字母缩写、全拼、电话号码、与名字部分匹配
     *
     * @param constraint 输入关键字符
     * @param citates    拼音和名字映射关系
     * @return 映射填充后的返回集合
     */
    private static List<ContactsInfo> returnRecordsByCombineAllList(
            CharSequence constraint, List<ContactsInfo> citates) {
        // A null list gives null; any other input gives a list, possibly empty.
        if (citates == null) {
            return null;
        }
        // Results come grouped by pass in this order, each group sorted separately with
        // ComparatorUtil, so pass order takes priority over the comparator.
        List<ContactsInfo> citateList_all =
                new ArrayList<ContactsInfo>();
        try {
            List<ContactsInfo> citate_letter =
                    filterContactsByBriefSpell(constraint, citates);
            if (null != citate_letter) {
                Collections.sort(citate_letter, new ComparatorUtil());
                citateList_all.addAll(citate_letter);
            } else {
                // Recorded before the next pass runs, because that pass reads the flag while
                // resetting state.
                isBriefListNull = true;
            }
            List<ContactsInfo> citate_letter2 =
                    filterContactsByFullSpell(constraint, citates);
            if (null != citate_letter2) {
                Collections.sort(citate_letter2, new ComparatorUtil());
                citateList_all.addAll(citate_letter2);
            } else {
                isFullListNull = true;
            }
            List<ContactsInfo> citate_DisplayName =
                    filterContactsByDisplayName(constraint, citates);
            if (null != citate_DisplayName) {
                Collections.sort(citate_DisplayName, new ComparatorUtil());
                citateList_all.addAll(citate_DisplayName);
            } else {
                isNameListNull = true;
            }
            List<ContactsInfo> citate_PhoneNumber =
                    filterContactsByPhoneNumber(constraint, citates);
            if (null != citate_PhoneNumber) {
                Collections.sort(citate_PhoneNumber, new ComparatorUtil());
                citateList_all.addAll(citate_PhoneNumber);
            }
        } catch (Exception e) {
            // Any exception is logged and the passes finished so far are still returned.
            LogApi.e(TAG, "returnRecordsByCombineAllList error: " + e);
        }
        return citateList_all;
    }

    /**
     * 找到首字母缩写与名字之间的对应关系，下标出
     *
     * @return 名字中需高亮字符的下标集合
     */
    private static List<Integer> setBriefSpChineseHLInfo(String name_info, String briefPinYin,
            String targetStr) {
        // Each Chinese character of the name consumes one letter of briefPinYin in order, while
        // other characters consume none, so briefPinYin must hold one initial per Chinese
        // character. The first highlight must sit where targetStr first occurs in the initials.
        int nameLength = name_info.length();
        int tag_target = briefPinYin.indexOf(targetStr);
        List<Integer> hlIndex = new ArrayList<Integer>();
        int sTmp_i = 0;
        int tTmp_i = 0;
        boolean resetTag = false;
        for (int i = 0; i < nameLength; i++) {
            String sStr_cmp = name_info.substring(i, i + 1);
            if (sStr_cmp.matches(REGEX_CONSTANT_IS_CHINESE)) {
                String sTmp = briefPinYin.substring(sTmp_i, sTmp_i + 1);
                String tTmp = targetStr.substring(tTmp_i, tTmp_i + 1);
                if (!resetTag) {
                    boolean condition_0 = sTmp.equals(tTmp);
                    boolean condition_1 = (sTmp_i == tag_target);
                    // For name "张三丰", initials "zsf" and target "sf": tag_target is 1, so index 0
                    // is passed over, then 1 and 2 are added and the loop stops at the target's
                    // end.
                    if (condition_0 && condition_1) {
                        hlIndex.add(i);
                        tTmp_i = tTmp_i + 1;
                        if (tTmp_i == targetStr.length()) {
                            break;
                        }
                        resetTag = true;
                    }
                } else {
                    // After the first hit, a character whose initial differs is passed over
                    // without ending the search.
                    boolean condition_0 = sTmp.equals(tTmp);
                    if (condition_0) {
                        hlIndex.add(i);
                        tTmp_i = tTmp_i + 1;
                    }
                    if (tTmp_i == targetStr.length()) {
                        break;
                    }
                }
                sTmp_i = sTmp_i + 1;
            }
        }
        return hlIndex;
    }

    /**
     * 找到首字母缩写与名字之间的对应关系，下标出(英文部分)
     *
     * @return 名字中需高亮字符的下标集合
     */
    private static List<Integer> setBriefSpLetterHLInfo(String name_info, String targetStr) {
        // For each target letter, the first phase looks for the first word start (index 0, then
        // after each space) that equals it, ignoring case; later letters search from the next
        // space onward. Letters that find no word add nothing.
        List<Integer> hlIndex = new ArrayList<Integer>();
        int tLeng = targetStr.length();
        int index = name_info.indexOf(" ");
        int lastIndex = -1;
        boolean resetTag = false;
        for (int i = 0; i < tLeng; i++) {
            String targetStr_tmp = targetStr.substring(i, i + 1);
            if (!resetTag) {
                // For "John Smith" and "js", 'j' matches index 0, then 's' is found after the
                // first space, giving [0, 5].
                if (targetStr_tmp.equalsIgnoreCase(name_info.substring(0, 1))) {
                    hlIndex.add(0);
                    resetTag = true;
                } else {
                    lastIndex = name_info.indexOf(" ");
                    while (lastIndex > -1) {
                        if (targetStr_tmp.equalsIgnoreCase(
                                name_info.substring(lastIndex + 1, lastIndex + 2))) {
                            hlIndex.add(lastIndex + 1);
                            resetTag = true;
                            break;
                        }
                        lastIndex = name_info.indexOf(" ", lastIndex + 1);
                    }
                }
                continue;
            }
            // If the first hit was after a space, later letters search from the space following
            // it; for "Anna Bo Li" and "bl", this gives [5, 8].
            if (-1 != lastIndex) {
                index = name_info.indexOf(" ", lastIndex + 1);
            }
            while (index > -1) {
                if (targetStr_tmp.equalsIgnoreCase(
                        name_info.substring(index + 1, index + 2))) {
                    hlIndex.add(index + 1);
                    break;
                }
                index = name_info.indexOf(" ", index + 1);
            }
        }
        return hlIndex;
    }

    /**
     * 找到首字母全拼与名字之间的对应关系，下标出
     *
     * @return 名字中需高亮字符的下标集合，未匹配时返回null
     */
    private static List<Integer> setFullSpChineseHLInfo(ContactsInfo citate, String targetStr,
            boolean isTelephone) {
        int cPos = 0;
        int position = 0;
        int countTime = -1;
        List<Integer> hlIndex = new ArrayList<Integer>();
        List<String> listT;
        String source;
        // The digit variants are used for number input, the letter variants otherwise.
        if (isTelephone) {
            listT = citate.getPyNumber();
            source = citate.getFulSpToNum();
        } else {
            listT = citate.getPingyin();
            source = citate.getFulSp_info();
        }
        // Without syllables an empty list is returned, not null, so the caller still lists the
        // contact with hlTimes 0.
        if (listT == null) {
            return hlIndex;
        }
        int listSize = listT.size();
        // Null tells the caller that there is no syllable-aligned match.
        int sPosition = getsPositionByCondition(source, targetStr, listT);
        if (-1 == sPosition) {
            return null;
        }
        int target_len = targetStr.length();
        int ePosition = target_len + sPosition;
        int p_start = 0;
        int p_end = 0;
        // Finds p_start, the syllable holding the first matched letter, and p_end, one past the
        // syllable holding the last; for ["zhang","san","feng"] and "sanf", sPosition 5 and
        // ePosition 9 give p_start 1 and p_end 3.
        for (int i = 0; i < listSize; i++) {
            cPos = cPos + listT.get(i).length();
            if (cPos > sPosition && position == 0) {
                position = 1;
                p_start = i;
            }
            if (cPos >= ePosition) {
                p_end = i + 1;
                break;
            }
        }
        int nameLength = citate.getName_info().length();
        // Counts only Chinese characters, so the n-th one lines up with syllable n; those numbered
        // p_start up to p_end - 1 are highlighted, e.g. indexes 1 and 2 in "张三丰".
        for (int i = 0; i < nameLength; i++) {
            String sStr_cmp = citate.getName_info().substring(i, i + 1);
            if (sStr_cmp.matches(REGEX_CONSTANT_IS_CHINESE)) {
                countTime = countTime + 1;
                if (countTime >= p_start) {
                    if (countTime == p_start) {
                        hlIndex.add(i);
                    } else if (countTime >= p_end) {
                        break;
                    } else {
                        hlIndex.add(i);
                    }
                }
            }
        }
        return hlIndex;
    }
}
