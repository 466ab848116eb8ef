package app.im;

import com.hihonor.rcs.utils.MessageUtil;

/**
 * Turns a member display name from a group notify into the form stored as the member's nickname:
 * a name given as a tel: or sip: URI becomes its number (the URI's user part); any other name,
 * and null, are kept as they are.
 */
public final class PhoneNumberConverter {
    private PhoneNumberConverter() {
    }

    public static String convert(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        if (trimmed.startsWith("tel:") || trimmed.startsWith("sip:")) {
            return MessageUtil.getUriUserPart(trimmed);
        }
        return name;
    }
}
