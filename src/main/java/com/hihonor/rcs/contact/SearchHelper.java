/*
 * Finds contacts whose name, number, sort-key letters, company or email match a typed keyword, and
 * records a SearchMatchInfo highlight range on each hit. Each public entry point turns the keyword
 * into a regex and runs the match steps over the phone list from ContactsManager. The ordinary
 * regex lets each character be followed by the "`" letter-group separator; the dial-pad regex also
 * widens each digit to its keypad letters. searchContact caches results per condition in this
 * instance, and keeps the last key and last matched phones in static fields. A condition that
 * extends the previous one is then searched only within the previous hits. searchContact is
 * synchronized, but that static state is shared by every SearchHelper.
 */
package com.hihonor.rcs.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ParserError")
public class SearchHelper {
    private static final int HAS_PHONE_NUMBER = 1;
    private static final String TAG = "Contact_SearchHelper";

    private Context mContext;

    /**
     * Indexed by digit value: each entry is a regex character class holding the digit and the
     * letters on that keypad key, so '5' becomes [5JKL] and, under CASE_INSENSITIVE, also matches
     * j, k or l.
     */
    private static String[] NUM_TO_LETTER_ARR = {"[0]", "[1]", "[2ABC]", "[3DEF]", "[4GHI]",
            "[5JKL]", "[6MNO]", "[7PQRS]",
            "[8TUV]", "[9WXYZ]"};

    /**
     * Phones matched by the most recent searchContactOnCache call; when non-empty the next search
     * scans only these instead of reloading all contacts, and being static it is shared by every
     * SearchHelper.
     */
    private static List<BO_Phone> sLastSearchResult = new ArrayList<BO_Phone>();

    /**
     * Condition last searched through searchContact; a new condition that starts with it reuses
     * sLastSearchResult, and null means there is nothing to narrow from.
     */
    private static String sLastSearchKey = null;

    /**
     * Per-instance cache from a whole search condition to its result list, emptied whenever a new
     * condition does not extend the last one.
     */
    private HashMap<String, List<_ContactSummary>> searchResultHash =
            new HashMap<String, List<_ContactSummary>>();

    /**
     * The context is used only to reach the ContentResolver in getPhonesInPhoneBook.
     */
    public SearchHelper(Context context) {

        mContext = context;
    }

    /**
     * @param keyword              keyword
     * @param displayName          displayName
     * @param sortkey              sortkey
     * @param number               number
     * @param company              company
     * @param email                email
     * @param shortLetter          shortLetter
     * @param fullLetter           fullLetter
     * @param fullLetterMatcher    fullLetterMatcher
     * @param shortLetterMatcher   shortLetterMatcher
     * @param needsHighlightResult needsHighlightResult
     * @return SearchMatchInfo
     */
    private SearchMatchInfo getMatchInfo(String keyword, String displayName, String sortkey,
                                         String number, String company, String email,
                                         String shortLetter, String fullLetter,
                                         Matcher fullLetterMatcher,
                                         Matcher shortLetterMatcher,
                                         boolean needsHighlightResult) {
        // Tries the fields in a fixed order and returns the first hit, so a name hit always wins
        // over a number hit and so on down to email; null means no field matched. E.g. keyword
        // "cd" with name "ab cd" stops at matchName with range 3..5 and never looks at the number.
        SearchMatchInfo matchInfo = null;

        // determine the search field on display name
        matchInfo = matchName(keyword, displayName, needsHighlightResult);

        // determine the search field on number
        if (null == matchInfo) {
            matchInfo = matchNumber(number, keyword);
        }

        // match short letter
        if (null == matchInfo && !sortkey.equalsIgnoreCase(displayName)) {
            matchInfo =
                    matchShortLetter(shortLetterMatcher, shortLetter, displayName,
                            needsHighlightResult);
        }

        // match full letter
        if (null == matchInfo && !sortkey.equalsIgnoreCase(displayName)) {
            matchInfo =
                    matchFullLetter(fullLetterMatcher, fullLetter, displayName,
                            needsHighlightResult);
        }

        // determine the search field on company
        if (null == matchInfo) {
            // matchString accepts only a prefix, unlike the name and number steps which accept the
            // keyword anywhere; a null company or email yields no match.
            matchInfo = matchString(company, keyword);
        }

        // determine the search field on email
        if (null == matchInfo) {
            matchInfo = matchString(email, keyword);
        }

        return matchInfo;
    }

    /**
     * @return HashMap<String, BO_Phone>
     */
    private HashMap<String, BO_Phone> getPhonesInPhoneBook() {
        // Reads every row of the Contacts table into a map keyed by the contact id as a decimal
        // string, the form searchContactOnCache looks up. Each value carries name, sort key, photo
        // id and the has-number flag, with number set to "" and email and company to null. A null
        // or empty cursor yields an empty map.
        HashMap<String, BO_Phone> map = new HashMap<String, BO_Phone>();

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection =
                {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                        ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY};

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = null;

        try {
            // No selection and no sort order, so every contact row comes back.
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameColumn =
                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int sortColumn =
                        cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
                int photoIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                int hasPhoneNumberColumn =
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

                do {
                    long contactId = cursor.getLong(idColumn);
                    String displayName = cursor.getString(nameColumn);
                    String sortKey = cursor.getString(sortColumn);
                    long photoId = cursor.getLong(photoIdColumn);
                    int hasPhoneNumber = cursor.getInt(hasPhoneNumberColumn);

                    String key = String.valueOf(contactId);
                    boolean hasPhoneNum = false;
                    // Any non-zero HAS_PHONE_NUMBER counts as having a number;
                    // searchNoPhoneContact skips such contacts.
                    if (hasPhoneNumber != 0) {
                        hasPhoneNum = true;
                    }
                    BO_Phone value =
                            new BO_Phone(0, contactId, 0, "", displayName, 0, sortKey, photoId);
                    value.setHasPhoneNum(hasPhoneNum);
                    value.setEmail(null);
                    value.setCompany(null);
                    map.put(key, value);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * @param pattern pattern
     * @return String
     */
    private String getRegularExpression(String pattern) {
        // Quotes each keyword character so regex metacharacters match literally, and lets an
        // optional "`" follow it so the keyword can run across the separators parseFullLetter
        // inserts. E.g. "gs" becomes \Qg\E[`]?\Qs\E[`]? and matches "g`s" inside "zhang`san`". An
        // empty keyword gives an empty pattern, which matches any text.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < pattern.length(); i++) {
            sb.append(Pattern.quote("" + pattern.charAt(i)));
            sb.append("[`]?");
        }

        return sb.toString();
    }

    /**
     * @param pattern pattern
     * @return String
     */
    private String getRegularExpressionInDialPlate(String pattern) {
        // Same shape as getRegularExpression, but each digit becomes its keypad class from
        // NUM_TO_LETTER_ARR and other characters are quoted; e.g. "97" becomes
        // [9WXYZ][`]?[7PQRS][`]?, which matches the short letters "zs" case-insensitively.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);

            if (c <= '9' && c >= '0') {
                // Subtracting 0x30, the code of '0', turns the digit character into an index from
                // 0 to 9; the range check above keeps it inside the array.
                sb.append(NUM_TO_LETTER_ARR[(pattern.charAt(i)) - 0x30]);
            } else {
                sb.append(Pattern.quote("" + c));
            }
            sb.append("[`]?");
        }

        return sb.toString();
    }

    /**
     * @param matcher              matcher
     * @param fullLetter           fullLetter
     * @param displayName          displayName
     * @param needsHighlightResult needsHighlightResult
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchFullLetter(Matcher matcher, String fullLetter,
                                            String displayName, boolean needsHighlightResult) {
        // Resets the caller's precompiled matcher onto fullLetter; any hit counts as a match, but
        // a highlight range is produced only when highlighting is wanted and the hit starts the
        // string, otherwise the range on the display name is 0..0.
        SearchMatchInfo matchInfo = null;

        matcher.reset(fullLetter);
        if (matcher.find()) {
            String result = matcher.group();
            if (needsHighlightResult && 0 == matcher.start()) {
                // The highlight end is the number of letter groups the hit touches, taken as one
                // display-name character per group: "zhang`s" splits into 2 pieces, giving 0..2,
                // while "zhang`" gives 1 because split drops the trailing empty piece.
                int end = result.split("`").length;
                matchInfo = new SearchMatchInfo(displayName, 0, end);
                LogApi.d(TAG, "matchFullLetter start= " + matcher.start() + "; end="
                        + result.split("`").length);
            } else {
                matchInfo = new SearchMatchInfo(displayName, 0, 0);
            }

        }

        return matchInfo;
    }

    /**
     * @param keyword              keyword
     * @param displayName          displayName
     * @param needsHighlightResult needsHighlightResult
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchName(String keyword, String displayName,
                                      boolean needsHighlightResult) {
        // Case-insensitive substring test: both sides are upper-cased with the default locale and
        // indexOf finds the first occurrence anywhere in the name; null or blank names never
        // match.
        SearchMatchInfo matchInfo = null;

        if (null == displayName || displayName.trim().equals("")) {
            return matchInfo;
        }

        int start = displayName.toUpperCase(Locale.getDefault())
                .indexOf(keyword.toUpperCase(Locale.getDefault()));
        if (start > -1) {
            if (needsHighlightResult) {
                // The range runs from start to start plus the keyword length, e.g. "cd" in "ab cd"
                // gives 3..5; without highlighting the hit is still reported, with range 0..0.
                int end = start + keyword.length();
                matchInfo = new SearchMatchInfo(displayName, start, end);
            } else {
                matchInfo = new SearchMatchInfo(displayName, 0, 0);
            }
        }

        return matchInfo;
    }

    /**
     * @param number  number
     * @param keyword keyword
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchNumber(String number, String keyword) {
        // Same substring test as matchName but on the number, and the range is always set: keyword
        // "123" in "0012345" gives 2..5. Null or blank numbers never match.
        SearchMatchInfo matchInfo = null;

        if (null == number || number.trim().equals("")) {
            return matchInfo;
        }

        int start = number.toUpperCase(Locale.getDefault())
                .indexOf(keyword.toUpperCase(Locale.getDefault()));
        if (start > -1) {
            int end = start + keyword.length();
            matchInfo = new SearchMatchInfo(number, start, end);
        }

        return matchInfo;
    }

    /**
     * @param shortLetterMatcher   shortLetterMatcher
     * @param shortLetter          shortLetter
     * @param displayName          displayName
     * @param needsHighlightResult needsHighlightResult
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchShortLetter(Matcher shortLetterMatcher, String shortLetter,
                                             String displayName, boolean needsHighlightResult) {
        // Runs the caller's matcher over the short letters and maps the hit's positions straight
        // onto the display name, one short letter per name character.
        SearchMatchInfo matchInfo = null;
       
        shortLetterMatcher.reset(shortLetter);
        if (shortLetterMatcher.find()) {
            // Without highlighting any hit is reported with range 0..0.
            if (!needsHighlightResult) {
                matchInfo = new SearchMatchInfo(displayName, 0, 0);
            } else if (shortLetterMatcher.end() > displayName.length()) {
                LogApi.d(TAG, "matchShortLetter error, shortLetter=" + shortLetter + " displayName=" + displayName);
                matchInfo = new SearchMatchInfo(displayName,
                        displayName.length() - shortLetterMatcher.group().length(), displayName.length() );
            } else {
                matchInfo = new SearchMatchInfo(displayName, shortLetterMatcher.start(),
                                shortLetterMatcher.end());
            }
        }

        return matchInfo;
    }

    /**
     * @param source  source
     * @param keyword keyword
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchString(String source, String keyword) {
        // Only a hit at position 0 counts, so the keyword must be a case-insensitive prefix: "an"
        // in "Anna" gives 0..2, while "nn", found at 1, gives null.
        SearchMatchInfo matchInfo = null;

        if (null == source || source.trim().equals("")) {
            return matchInfo;
        }
        LogApi.d(TAG, "testsearch: email and company :" + source);
        int start = source.toUpperCase(Locale.getDefault())
                .indexOf(keyword.toUpperCase(Locale.getDefault()));
        if (start == 0) {
            LogApi.d(TAG, "testsearch: email and company");
            int end = start + keyword.length();
            matchInfo = new SearchMatchInfo(source, start, end);
        }

        return matchInfo;
    }

    /**
     * @param pattern pattern
     * @param keyword keyword
     * @return List<BO_Phone>
     */
    private List<BO_Phone> search(String pattern, String keyword) {
        // Matches the keyword against every phone from ContactsManager, always with highlighting
        // and never on company or email, and returns the matched phones with their match info set.
        List<BO_Phone> list = new ArrayList<>();
        List<BO_Phone> allContacts = ContactsManager.getInstance().getAllPhones();
        SearchMatchInfo matchInfo = null;

        // A blank keyword matches everything: stale match info is cleared on each phone and a new
        // list holding all phones is returned; null entries are skipped here and in the loop
        // below.
        if (null == keyword || "".equals(keyword.trim())) {
            for (BO_Phone phone : allContacts) {
                if (null == phone) {
                    LogApi.e(TAG, "phone is null tag one");
                    continue;
                }
                phone.clearSearchMatchInfo();
            }

            return new ArrayList<>(allContacts);
        }

        // The same pattern is compiled twice, unanchored and with ^ so it matches only from the
        // start of the text; both are built once and reset for each phone.
        Matcher fullLetterMatcher =
                Pattern.compile(pattern,
                        Pattern.CASE_INSENSITIVE).matcher("");
        Matcher shortLetterMatcher =
                Pattern.compile("^" + pattern,
                        Pattern.CASE_INSENSITIVE)
                        .matcher("");
        for (BO_Phone phone : allContacts) {
            if (null == phone) {
                LogApi.e(TAG, "phone is null tag two");
                continue;
            }
            // Company and email are passed as null, so this path cannot match on them.
            matchInfo =
                    getMatchInfo(keyword, phone.getDisplayname(), phone.getSortkey(),
                            phone.getNumber(), null, null, phone.getShortLetter(),
                            phone.getFullLetter(), shortLetterMatcher,
                            fullLetterMatcher, true);

            if (null != matchInfo) {
                phone.setSearchMatchInfo(matchInfo);
                list.add(phone);
            }
        }

        // The list obtained from getAllPhones is emptied once the scan is done; the matched phones
        // remain in the returned list.
        allContacts.clear();

        return list;
    }

    /**
     * @param list          list
     * @param key           key
     * @param phonesInBook  phonesInBook
     * @param searchResults searchResults
     */
    private void searchNoPhoneContact(List<_ContactSummary> list, String key,
                                      HashMap<String, BO_Phone> phonesInBook,
                                      List<BO_Phone> searchResults) {
        // Adds phone-book contacts that have no phone number as summaries. Their sort-key letters
        // are computed here with SortkeyUtils, and the number is "", so the number step cannot
        // match. Each hit goes both to the summary list and to searchResults, so it also takes
        // part in the next narrowed search.
        SearchMatchInfo matchInfo = null;
        String pattern = getRegularExpression(key);

        Matcher fullLetterMatcher =
                Pattern.compile(pattern,
                        Pattern.CASE_INSENSITIVE).matcher("");
        // This short-letter pattern is anchored with ^, whereas searchContactOnCache anchors its
        // short-letter pattern at a word boundary.
        Matcher shortLetterMatcher =
                Pattern.compile("^" + pattern,
                        Pattern.CASE_INSENSITIVE)
                        .matcher("");

        // HashMap order is unspecified, so these contacts follow the phone hits in no fixed order.
        for (Map.Entry<String, BO_Phone> m : phonesInBook.entrySet()) {
            BO_Phone phone = m.getValue();
            if (phone.getHasPhoneNum()) {
                continue;
            }

            long contactId = phone.getContact_id();
            String displayName = phone.getDisplayname();
            long photoId = phone.getPhotoId();
            String sortkey = phone.getSortkey();
            String number = "";

            String company = phone.getCompany();
            String email = phone.getEmail();

            String shortLetter = SortkeyUtils.parseShortLetter(sortkey, displayName);
            String fullLetter = SortkeyUtils.parseFullLetter(sortkey, displayName);

            matchInfo =
                    getMatchInfo(key, displayName, sortkey, number, company, email,
                            shortLetter, fullLetter, shortLetterMatcher, fullLetterMatcher,
                            true);

            if (null != matchInfo) {
                _ContactSummary contactSummary =
                        new _ContactSummary(contactId, displayName, photoId, sortkey);

                contactSummary.setSearchMatchInfo(matchInfo);

                list.add(contactSummary);
                searchResults.add(phone);
            }
        }
    }

    /**
     * @param strLastSearchKey strLastSearchKey
     */
    private static void setLastSearchKey(String strLastSearchKey) {
        sLastSearchKey = strLastSearchKey;
    }

    /**
     * @param lastSearchResult lastSearchResult
     */
    private static void setLastSearchResult(List<BO_Phone> lastSearchResult) {
        sLastSearchResult = lastSearchResult;
    }

    /**
     * searchContact
     *
     * @param searchCondition searchCondition
     * @return List<_ContactSummary>
     */
    public synchronized List<_ContactSummary> searchContact(String searchCondition) {
        // Splits the condition on spaces and searches with its last word, caching each result by
        // condition and narrowing from the previous search when the condition extends it; a null
        // condition returns null rather than an empty list.
        List<BO_Phone> searchResults = new ArrayList<BO_Phone>();

        // no need to proceed search with a null condition
        if (searchCondition == null) {
            LogApi.e(TAG, "searchContact condition is null.");
            return null;
        }

        if (null == searchResultHash) {
            searchResultHash = new HashMap<String, List<_ContactSummary>>();
        }

        // clear last search result cache if there is no last search keyword
        if (null == sLastSearchKey && !searchResultHash.isEmpty()) {
            searchResultHash.clear();
            sLastSearchResult.clear();
        }

        // return the cached result when key exists in cache
        if (searchResultHash.containsKey(searchCondition)) {
            // The cached list itself is returned, so a caller that changes it also changes the
            // cache.
            return searchResultHash.get(searchCondition);
        }

        // indexOf of 0 means the new condition starts with the last one, e.g. last "zh" and now
        // "zha"; only then are the last hits narrowed further.
        if (null != sLastSearchKey && 0 == searchCondition.indexOf(sLastSearchKey)) {
            // reuse the cached result of the last key if the last search found nothing
            if (!sLastSearchResult.isEmpty()) {
                // This list is passed to searchContactOnCache, which empties it after scanning and
                // stores a new list of hits in sLastSearchResult.
                searchResults = sLastSearchResult;
            } else {
                return searchResultHash.get(sLastSearchKey);
            }
        } else {
            // Not an extension, so both caches are dropped; the now-empty sLastSearchResult makes
            // searchContactOnCache load all contacts.
            searchResultHash.clear();
            sLastSearchResult.clear();
        }

        // Only the last word is searched, and highlighting is kept only for a single word: "li
        // lei" searches "lei" without highlight, "li" searches "li" with it. A condition of only
        // spaces splits to an empty array, so the key falls back to "", which matches everyone.
        String[] keyArr = searchCondition.split(" ");
        boolean needsHighlightResult = (keyArr.length <= 1);
        String key = keyArr.length > 0 ? keyArr[keyArr.length - 1] : "";
        List<_ContactSummary> ret =
                searchContactOnCache(key, searchResults, needsHighlightResult);

        // Caching under the whole condition and making it the last key lets the next, longer
        // condition narrow from here.
        searchResultHash.put(searchCondition, ret);
        setLastSearchKey(searchCondition);

        return ret;
    }


    /**
     * searchContactOnCache
     *
     * @param condition            condition
     * @param searchCache          searchCache
     * @param needsHighlightResult if highlight the search result
     * @return List<_ContactSummary>
     */
    public List<_ContactSummary> searchContactOnCache(String condition,
                                                      List<BO_Phone> searchCache,
                                                      boolean needsHighlightResult) {
        // Builds contact summaries for phones matching the condition. With sLastSearchResult empty
        // it scans all ContactsManager phones whose contact is in the phone book, then adds
        // number-less contacts; otherwise it scans only searchCache. Either way the phones it
        // matched become the new sLastSearchResult.
        List<_ContactSummary> contactSummaryList = new ArrayList<_ContactSummary>();
        SearchMatchInfo matchInfo = null;
        List<BO_Phone> searchResults = new ArrayList<BO_Phone>();

        HashMap<String, BO_Phone> phonesInBook = null;

        String pattern = getRegularExpression(condition);

        List<BO_Phone> phones = null;
        HashMap<Long, Object> contactSummaryHash = new HashMap<Long, Object>();
        Matcher fullLetterMatcher =
                Pattern.compile(pattern,
                        Pattern.CASE_INSENSITIVE).matcher("");
        // \b makes this pattern match only at a word boundary, unlike the unanchored one above.
        Matcher shortLetterMatcher =
                Pattern.compile("\\b" + pattern,
                        Pattern.CASE_INSENSITIVE)
                        .matcher("");
        // On the narrowing path phonesInBook stays null, which turns off the phone-book check in
        // the loop below.
        if (sLastSearchResult.isEmpty()) {
            phones = ContactsManager.getInstance().getAllPhones();
            phonesInBook = getPhonesInPhoneBook();
        } else {
            phones = searchCache;
        }

        if (null == phones) {
            LogApi.e(TAG, "searchContactOnCache searchCache is null.");
            return contactSummaryList;
        }

        for (BO_Phone phone : phones) {
            long contactId = phone.getContact_id();
            // Phone-book keys are contact ids as decimal strings, the same form
            // getPhonesInPhoneBook builds.
            if (null == phonesInBook || phonesInBook.containsKey(String.valueOf(contactId))) {

                // if contactId appeared in HashMap contactSummaryHash before, then ignore
                // this phone
                if (contactSummaryHash.containsKey(contactId)) {
                    continue;
                }

                matchInfo =
                        getMatchInfo(condition, phone.getDisplayname(), phone.getSortkey(),
                                phone.getNumber(), phone.getCompany(), phone.getEmail(),
                                phone.getShortLetter(), phone.getFullLetter(),
                                shortLetterMatcher, fullLetterMatcher,
                                needsHighlightResult);

                // an entry constructed only when there is a match found
                if (null != matchInfo) {
                    _ContactSummary contactSummary =
                            new _ContactSummary(contactId, phone.getDisplayname(),
                                    phone.getPhotoId(), phone.getSortkey());

                    contactSummary.setSearchMatchInfo(matchInfo);
                    CapqUtil.BuddyInfo buddyInfo;
                    // Phones with a number get RCS details from CapqUtil by contact id; others get
                    // getInvalidBuddyInfo, so every summary has its RCS flag, status, note and
                    // domains set.
                    if (!TextUtils.isEmpty(phone.getNumber())) {
                        buddyInfo = CapqUtil.getInstance().getBuddyInfo(contactId);
                    } else {
                        buddyInfo = CapqUtil.getInstance().getInvalidBuddyInfo();
                    }
                    contactSummary.setRcsUser(buddyInfo.isRcsUser());

                    contactSummary.setStatus(buddyInfo.getStatus());
                    contactSummary.setNote(buddyInfo.getNote());
                    contactSummary.setDomains(buddyInfo.getDomains());
                    // Recording the contact id means only the first matching phone of each contact
                    // yields a summary; later phones of that contact hit the check above.
                    contactSummaryHash.put(contactId, contactSummary);
                    contactSummaryList.add(contactSummary);
                    searchResults.add(phone);
                }
            }
        }

        if (sLastSearchResult.isEmpty()) {
            // Number-less contacts are added only on a full scan, the same case in which
            // phonesInBook was loaded; narrowed searches still reach them because they were put
            // into searchResults.
            searchNoPhoneContact(contactSummaryList, condition, phonesInBook, searchResults);
        }

        contactSummaryHash.clear();
        // phones is either the list from getAllPhones or searchCache, which is the previous
        // sLastSearchResult; either way it is emptied here.
        phones.clear();

        // These hits become the base for the next narrowed search.
        setLastSearchResult(searchResults);

        return contactSummaryList;
    }


    /**
     * searchInDialPlate
     *
     * @param keyword keyword
     * @return List<BO_Phone>
     */
    public List<BO_Phone> searchInDialPlate(String keyword) {
        // Matches a dial-pad keyword, where each digit stands for itself or its keypad letters, in
        // two passes over all phones. Short-letter hits are listed first; the other phones are
        // then tried on display name, raw number and full letters. A blank keyword clears match
        // info and returns every phone.
        List<BO_Phone> list = new ArrayList<BO_Phone>();
        List<BO_Phone> allContacts = ContactsManager.getInstance().getAllPhones();
        SearchMatchInfo matchInfo = null;

        if (null == keyword || "".equals(keyword.trim())) {
            for (BO_Phone phone : allContacts) {
                phone.clearSearchMatchInfo();
            }

            return new ArrayList<>(allContacts);
        }

        String pattern = getRegularExpressionInDialPlate(keyword);
        // Holds the getId values of first-pass hits; only the keys are used, the values are null.
        HashMap<Object, Object> contactIds = new HashMap<Object, Object>();
        // The matcher used for short letters and display names is unanchored; the one used for
        // full letters carries ^ and matches only from the start.
        Matcher shortLetterDialMatcher =
                Pattern.compile(pattern,
                        Pattern.CASE_INSENSITIVE).matcher("");
        Matcher fullLetterDialMatcher =
                Pattern.compile("^" + pattern,
                        Pattern.CASE_INSENSITIVE).matcher("");

        for (BO_Phone phone : allContacts) {
            matchInfo = null;

            // Phones whose sort key equals the display name ignoring case get no short-letter try.
            if (!phone.getSortkey().equalsIgnoreCase(phone.getDisplayname())) {
                matchInfo =
                        matchShortLetter(shortLetterDialMatcher, phone.getShortLetter(),
                                phone.getDisplayname(), true);
            }

            // matched, add it to the result
            if (null != matchInfo) {
                phone.setSearchMatchInfo(matchInfo);
                list.add(phone);

                // remember the matched phone so the second pass skips it
                contactIds.put(phone.getId(), null);
            }
        }

        // Second pass over the same phones; the id check keeps a phone matched by short letters
        // from being added twice.
        for (BO_Phone phone : allContacts) {
            // skip the contact that searched before
            if (contactIds.containsKey(phone.getId())) {
                continue;
            }
            // The name is matched with the dial regex, so a digit in the keyword also matches a
            // letter in the name, e.g. "5" matches "K".
            matchInfo = matchName(shortLetterDialMatcher, phone.getDisplayname());

            // determine the search field on number
            if (null == matchInfo) {
                // The number is searched for the raw keyword, so here digits match only digits.
                matchInfo = matchNumber(phone.getNumber(), keyword);
            }

            // match full letter
            if (null == matchInfo && !phone.getSortkey().equalsIgnoreCase(phone.getFullLetter())) {
                // Full letters are tried only when they differ from the sort key ignoring case,
                // and only from their start because of the ^ anchor.
                matchInfo =
                        matchFullLetter(fullLetterDialMatcher, phone.getFullLetter(),
                                phone.getDisplayname(), true);
            }

            // matched, add it to the result
            if (null != matchInfo) {
                phone.setSearchMatchInfo(matchInfo);
                list.add(phone);
            }
        }

        contactIds.clear();

        return list;
    }

    /**
     * searchPhone
     *
     * @param keyword keyword
     * @return List<BO_Phone>
     */
    public List<BO_Phone> searchPhone(String keyword) {
        // Turns a non-blank keyword into the separator-tolerant pattern and delegates to search; a
        // null or blank keyword leaves the pattern empty, and search then returns all phones.
        String pattern = "";
        List<BO_Phone> ret = null;

        if (null != keyword && !keyword.trim().equals("")) {
            pattern = getRegularExpression(keyword);
        }

        ret = search(pattern, keyword);

        return ret;
    }

    /**
     * @param matcher     Matcher
     * @param displayName displayName
     * @return SearchMatchInfo
     */
    private SearchMatchInfo matchName(Matcher matcher, String displayName) {
        // Regex variant used by the dial pad: the range is the matcher's first hit in the name,
        // and null or blank names never match.
        SearchMatchInfo matchInfo = null;

        if ((null == displayName) || displayName.trim().equals("")) {
            return matchInfo;
        }

        matcher.reset(displayName);
        if (matcher.find()) {
            matchInfo =
                    new SearchMatchInfo(displayName, matcher.start(), matcher.end());
        }

        return matchInfo;
    }
}
