/*
 * Static helpers that turn raw address text into a checked form. The helpers split comma lists,
 * rebuild SIP URIs, normalize phone numbers and cut the user part out of an address. They can also
 * detect bot-platform domains and mask digits for display. No state is kept. matchesRegex is the
 * shared matcher, normalizePhoneNumber strips separators and then hands off to formatPhoneNumber,
 * and maskSipAddress masks only the user part through maskNumber.
 */
package app.common;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address normalize utils
 */
public class AddressUtils {
    /**
     * String.split drops trailing empty pieces, so "a,,b" gives [a, "", b] and ",," gives an empty
     * list rather than an empty Optional. Arrays.asList returns a fixed-size list, so callers
     * cannot add to it.
     */
    public static Optional<List<String>> splitCsv(String csv) {
        if (csv == null || csv.length() == 0) {
            return Optional.empty();
        }

        String[] splitArr = csv.split(",");
        return Optional.ofNullable(Arrays.asList(splitArr));
    }

    public static Optional<String> toSipUri(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return Optional.empty();
        }
        // Shorter input would make the four-character cut below throw; input of exactly four
        // characters leaves no '@' and falls out at the index check.
        if (alias.length() < 4) {
            return Optional.empty();
        }
        // The first four characters are removed whatever they are, not only when they read "sip:".
        alias = alias.substring("sip:".length());

        int index = alias.indexOf("@");
        // An index of 0 means an empty user part, and -1 means there is no '@'; both are rejected.
        if (index <= 0) {
            return Optional.empty();
        }
        String domain = alias.substring(index + 1);
        alias = alias.substring(0, index);

        // Only the user part is filtered; the domain is kept as given. For example "sip:+1
        // 555@host" becomes "sip:+1555@host".
        alias = alias.replaceAll("[^\\w\\%\\.\\-\\!\\~\\*\\'\\(\\)\\&\\=\\+\\$\\,\\;\\?\\/]", "");
        return Optional.ofNullable("sip:" + alias + "@" + domain);
    }

    public static Optional<String> normalizePhoneNumber(String number) {
        if (number == null || number.length() == 0) {
            return Optional.empty();
        }
        // Star and hash service codes are never normalized.
        if (number.startsWith("*") || number.startsWith("#")) {
            return Optional.empty();
        }
        // the toll-free check runs on the number with separators stripped
        String dash = "-";
        number = number.replaceAll(dash, "");
        String leftItemTen = "\\(";
        number = number.replaceAll(leftItemTen, "");
        String right = "\\)";
        number = number.replaceAll(right, "");
        String blank = " ";
        number =  number.replaceAll(blank, "");
        // Example: "(800) 555-1234" is stripped to "8005551234", matches this pattern and yields
        // an empty result.
        String tollfree = "^(\\+)?(1)?(800|811|822|833|844|855|866|877|899)[1-9]{7}$";
        if (matchesRegex(tollfree, number)) {
            return Optional.empty();
        }
        return Optional.ofNullable(formatPhoneNumber(number, tollfree).orElse(null));
    }

    public static Optional<String> extractUserPart(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return Optional.empty();
        }
        // The lookbehind starts the match right after the first ':' and the greedy part runs to
        // the last '@', so "sip:alice@host" gives "alice". When nothing matches, an Optional
        // holding "" is returned, not an empty Optional.
        String pattern = "(?<=:).* ?(?=@)";
        Pattern p = Pattern.compile(pattern);
        Matcher myMatcher = p.matcher(addr);
        String value = myMatcher.find() ? myMatcher.group(0) : "";
        return Optional.ofNullable(value);
    }

    /**
     * The accepted shapes are traced by the branches. "+" followed by exactly 11 digits is kept as
     * is; "011" plus 11 digits becomes "+" plus those digits. An 11-digit number starting with "1"
     * whose second digit is 1-9 gets a "+" prefix. A number starting 2-9 is kept only with 7 or 10
     * digits. Anything else, for example "1555123456" (10 digits starting with 1), yields an empty
     * Optional.
     */
    public static Optional<String> formatPhoneNumber(String phoneNumber, String tollfree) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return Optional.empty();
        }
        String normalizedPhoneNumber = null;
        if (phoneNumber.startsWith("+")) {
            String substr = phoneNumber.substring(1);
            // check the number valid, 11 digits follow.
            String regular = "^[0-9]{11}$";
            if (matchesRegex(regular, substr)) {
                normalizedPhoneNumber = phoneNumber;
            }
        } else if (phoneNumber.startsWith("011")) {
            String normalizedNumber = phoneNumber.substring("011".length());
            // check the number valid, 11 digits follow.
            String regular = "^[0-9]{11}$";
            if (matchesRegex(regular, normalizedNumber)) {
                normalizedPhoneNumber = "+" + normalizedNumber;
            }
        } else if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
            String substr2 = phoneNumber.substring(1, 2);
            String reg1 = "^[1-9]$";
            String reg2 = "^[0-9]{11}$";
            if ((matchesRegex(reg1, substr2)) && matchesRegex(reg2, phoneNumber)) {
                normalizedPhoneNumber = "+" + phoneNumber;
            }
        } else if (matchesRegex("^[2-9]\\d+", phoneNumber)) {
            if (phoneNumber.length() == 7 && matchesRegex("^[0-9]{7}$", phoneNumber)) {
                normalizedPhoneNumber = phoneNumber;
            } else if (phoneNumber.length() == 10 && matchesRegex("^[0-9]{10}$", phoneNumber)) {
                normalizedPhoneNumber = phoneNumber;
            }
        }
        return Optional.ofNullable(normalizedPhoneNumber);
    }

    public static boolean isBotplatformUri(String sipUri) {
        if (sipUri == null) {
            return false;
        }
        // Only addresses with the "sip:" scheme are checked, and only the text from '@' on is
        // searched for "botplatform".
        if (sipUri.startsWith("sip:")) {
            int index = sipUri.indexOf("@");
            if (index <= 0) {
                return false;
            }
            String domain = sipUri.substring(index);
            if (domain.contains("botplatform")) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesRegex(String reg, String tmpNum) {
        String regex = reg;
        String num = tmpNum;
        // find() matches anywhere in the input, so callers anchor their patterns with ^ and $ to
        // test the whole string; the pattern is compiled on every call.
        return Pattern.compile(regex).matcher(num).find();
    }

    public static String maskNumber(String input) {
        if (input == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("");
        int len = input.length();
        // Input shorter than 7 characters returns "", not the input itself.
        if (len >= 7) {
            for (int i = 0; i < len; i++) {
                char ch = input.charAt(i);
                // The first three and last three characters are kept. "5551234567" gives
                // "555****567", and a 7-character input masks only index 3.
                if (i > 2 && i < len - 2 - 1) {
                    sb.append("*");
                } else {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    public static String maskSipAddress(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        final String prefix = "sip:";
        final String delimiter = "@";
        int begin = input.indexOf(prefix);
        int end = input.indexOf(delimiter);
        // If "sip:" or '@' is missing or out of order, the input is returned unmasked.
        if (begin == -1 || end == -1 || begin >= end) {
            return input;
        }

        // Any text before "sip:" is dropped from the result. "sip:5551234567@host" becomes
        // "sip:555****567@host".
        String left = input.substring(begin, begin + prefix.length());
        String right = input.substring(end);
        return left + maskNumber(input.substring(begin + prefix.length(), end)) + right;
    }
}
