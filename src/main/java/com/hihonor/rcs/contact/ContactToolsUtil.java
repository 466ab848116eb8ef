/*
 * Turns contact names into lowercase spelling strings and phone keypad digit strings. Names are
 * split on single spaces. In the spelling methods, each token made only of CJK ideographs (U+4E00
 * to U+9FA5) pulls in the token just before it, so "zhang 张 san 三" yields the parts "zhang" and
 * "san". getStringNum and getPinYinListNum then map letters to keypad digits through
 * getOneNumByLtter.
 */
package com.hihonor.rcs.contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ContactToolsUtil {

    // The first letter of the return name
    public static String getContactBriefSpell(String name, String numberString) {
        // When name equals numberString it is treated as plain text. Each space-separated token
        // that contains an ASCII letter or digit gives its first character, so "Bob 2 x" gives
        // "b2x"; with no space, only the first character is kept. Otherwise the first letters of
        // the tokens before CJK tokens are joined, so "zhang 张 san 三" gives "zs".
        if (name == null) {
            return null;
        }
        String[] namenumber = name.split(" ");
        int length = namenumber.length;
        StringBuffer daxie = new StringBuffer();
        if (name != null && name.equals(numberString)) {
            if (numberString.contains(" ")) {
                for (int i = 0; i < length; i++) {
                    if (namenumber[i].matches(".*[0-9A-Za-z]+.*")) {
                        daxie.append(namenumber[i].substring(0, 1)
                                .toLowerCase(Locale.getDefault()));
                    }
                }
                return daxie.toString();
            } else {
                return numberString.isEmpty() ? "" : numberString.substring(0, 1).toLowerCase(Locale.getDefault());
            }
        } else {
            for (int i = 0; i < length; i++) {
                // Starting the check at index 1 keeps i - 1 in range. The token before a CJK token
                // must be non-empty or substring throws, which happens when two spaces sit side by
                // side.
                if (i > 0 && namenumber[i].matches("[\\u4E00-\\u9FA5]+")) {
                    daxie.append(namenumber[i - 1].substring(0, 1).toLowerCase(Locale.getDefault()));
                }
            }
            return daxie.toString();
        }
    }

    // Return name is converted to pinyin
    public static String getContactFullSpell(String name, String numberString) {
        // When name equals numberString, spaces are dropped and the rest lowercased, so "Ab C"
        // gives "abc". Otherwise the full tokens before CJK tokens are joined, so "zhang 张 san 三"
        // gives "zhangsan".
        if (name == null) {
            return null;
        } else if (name != null && name.equals(numberString)) {
            return name.replace(" ", "").toLowerCase(Locale.getDefault());
        } else {
            StringBuffer daxie = new StringBuffer();
            String[] namenumber = name.split(" ");
            int length = namenumber.length;
            for (int i = 0; i < length; i++) {
                if (i > 0 && namenumber[i].matches("[\\u4E00-\\u9FA5]+")) {
                    daxie.append(namenumber[i - 1].toLowerCase(Locale.getDefault()));
                }
            }
            return daxie.toString();
        }
    }

    // Maps each pinyin string to its phone keypad digits
    public static List<String> getPinYinListNum(List<String> pingyin) {
        // Returns null for a null list. Each output string has the same length as its input, so
        // "zhang" becomes "94264".
        int n = 0;
        List<String> string = new ArrayList<>();
        if (pingyin == null) {
            return null;
        }
        n = pingyin.size();
        for (int i = 0; i < n; i++) {
            char[] sc = new char[pingyin.get(i).length()];
            char[] lc = pingyin.get(i).toCharArray();
            for (int j = 0; j < pingyin.get(i).length(); j++) {
                sc[j] = getOneNumByLtter(lc[j]);
            }
            string.add(new String(sc));
        }
        return string;
    }

    public static List<String> getPingYinList(String name, String numberString) {
        if (name == null) {
            return null;
        }
        // The Chinese test looks at numberString, not name. With no CJK character there, or a null
        // or empty numberString, the result is null rather than an empty list.
        boolean isMatch = isContainChinese(numberString);
        if (isMatch) {
            List<String> lis = new ArrayList<>();
            String[] namenumber = name.toLowerCase(Locale.getDefault()).split(" ");
            int length = namenumber.length;
            for (int i = 0; i < length; i++) {
                if (i > 0 && namenumber[i].matches("[\\u4E00-\\u9FA5]+")) {
                    lis.add(namenumber[i - 1]);
                }
            }
            return lis;
        } else {
            return null;
        }
    }

    /**
     * Maps each character in place, so "li si" becomes "54 74"; null gives null.
     */
    public static String getStringNum(String s) {
        if (s == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            char[] lc = s.toCharArray();
            int length = s.length();
            for (int i = 0; i < length; i++) {
                sb.append(getOneNumByLtter(lc[i]));
            }
            return sb.toString();
        }
    }

    public static Boolean isChineseCharater(CharSequence input) {
        // The whole input must be CJK ideographs, so an empty input gives false; the pattern is
        // compiled again on each call.
        Pattern pattern7 = Pattern.compile("[\\u4E00-\\u9FA5]+");
        return pattern7.matcher(input).matches();
    }

    public static Boolean isContainChinese(CharSequence str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        String pattern = ".*[\\u4E00-\\u9FA5]+.*";
        return str.toString().matches(pattern) ? true : false;

    }

    /**
     * Checks one character at a time and stops at the first ASCII letter or digit; only those
     * count, so accented letters give false.
     */
    public static Boolean isContainLetterOrNumber(CharSequence str) {
        if (str == null || str.length() == 0) {
            return false;
        } else {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                String letter = str.toString().substring(i, i + 1);
                String pattern = "[0-9A-Za-z]+";
                boolean isLetter = letter.matches(pattern) ? true : false;
                if (isLetter) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the standard phone keypad letter groups for lowercase ASCII letters and keeps spaces.
     * Every other character, including uppercase letters and digits, becomes '0'.
     */
    private static char getOneNumByLtter(char l) {
        char result = '0';
        switch (l) {
            case 'a':
            case 'b':
            case 'c':
                result = '2';
                break;
            case 'd':
            case 'e':
            case 'f':
                result = '3';
                break;
            case 'g':
            case 'h':
            case 'i':
                result = '4';
                break;
            case 'j':
            case 'k':
            case 'l':
                result = '5';
                break;
            case 'm':
            case 'n':
            case 'o':
                result = '6';
                break;
            case 'p':
            case 'q':
            case 'r':
            case 's':
                result = '7';
                break;
            case 't':
            case 'u':
            case 'v':
                result = '8';
                break;
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                result = '9';
                break;
            case ' ':
                result = ' ';
                break;
            default:
                break;
        }
        return result;
    }
}
