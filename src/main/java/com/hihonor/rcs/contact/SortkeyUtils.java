/*
 * Turns a contact sort key into letter strings for search: a full form with each run followed by
 * "`", and a short form of initials. Both methods share one static matcher and buffer and are
 * static synchronized, so calls are serialized on the class. Each call returns a new String built
 * from that buffer.
 */
package com.hihonor.rcs.contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortkeyUtils {
    /**
     * reg pattern.
     */
    private static final String wRegularExp =
            "[`~!@#$%^&*()+=|{}':;',\\[\\]\".<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？a-zA-Z_0-9//-]+";// 正则表达式
    private static final Matcher wMatcher =
            Pattern.compile(wRegularExp, Pattern.CASE_INSENSITIVE).matcher("");
    public static final String SEPARATOR = "`";

    private static StringBuffer sb = new StringBuffer();

    /**
     * parse the full letter, each letter group followed by the "`" separator.
     *
     * @param sortKeyPrimary sortKeyPrimary
     */
    public synchronized static String parseFullLetter(String sortKeyPrimary,
                                                      String displayName) {
        if (sb == null) {
            return "";
        }
        if (sortKeyPrimary == null || "".equals(sortKeyPrimary.trim())) {

            return "";
        }

        // A sort key equal to the display name is returned unchanged, with no separators.
        if (sortKeyPrimary.equals(displayName)) {
            return sortKeyPrimary;
        }

        // The shared buffer still holds the previous call's text, so it is emptied first; e.g. key
        // "AB 中 CD" then yields "AB`CD`".
        sb.delete(0, sb.length());
        wMatcher.reset(sortKeyPrimary);
        while (wMatcher.find()) {
            sb.append(wMatcher.group()).append(SEPARATOR);
        }

        return sb.toString();
    }

    /**
     * parse the short letter without the "`" separate.
     *
     * @param sortKeyPrimary sortKeyPrimary
     * @param displayName    displayName
     */
    public synchronized static String parseShortLetter(String sortKeyPrimary,
                                                       String displayName) {
        if (sb == null) {
            return "";
        }
        if (sortKeyPrimary == null) {
            return "";
        }
        sb.delete(0, sb.length());
        wMatcher.reset(sortKeyPrimary);
        // A null display name ends the loop at once and yields "". Each run is kept whole when the
        // name contains it (case-sensitive), otherwise only its first character: key "AB 中 CD"
        // with a name lacking both runs gives "AC", while key and name both "AB CD" give "ABCD".
        while (displayName != null && wMatcher.find()) {
            String group = wMatcher.group();
            sb.append(displayName.contains(group) ? group : group.substring(0, 1));
        }
        return sb.toString();
    }
}
