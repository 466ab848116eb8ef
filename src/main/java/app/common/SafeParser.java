/*
 * Parses int and long values in two styles. The safe variants log an error under the caller's tag
 * and return the given default. The OrThrow variants turn NumberFormatException into
 * IllegalArgumentException with a fixed message. Null input and out-of-range text such as
 * "2147483648" for int also count as format errors.
 */
package app.common;

public class SafeParser {

    public static int safeParseInt(String value, int defaultValue, String callerTag, String logPrefix) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // No space follows logPrefix here, while safeParseLong adds one.
            RcsLog.logError(callerTag, logPrefix + "safeParseInt has an exception.");
            return defaultValue;
        }
    }

    public static int parseIntOrThrow(String value) throws IllegalArgumentException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // The original exception is not attached as the cause.
            throw new IllegalArgumentException("safeParseIntThrowException number format error");
        }
    }

    public static long safeParseLong(String value, long defaultValue, String callerTag, String logPrefix) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            RcsLog.logError(callerTag, logPrefix + " safeParseLong has an exception.");
            return defaultValue;
        }
    }

    public static long parseLongOrThrow(String value) throws IllegalArgumentException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("safeParseLongThrowException number format error");
        }
    }
}
