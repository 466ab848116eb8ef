package com.hihonor.rcs.utils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * Date and time conversions.
 */
public final class DateTimeHelper {
    private DateTimeHelper() {
    }

    /**
     * The epoch milliseconds of an xs:dateTime such as a bootstrapping key lifetime
     * ("2024-05-01T10:00:00Z", "2024-05-01T12:00:00+02:00"; without a zone, UTC). 0 when the text
     * is empty or not such a date.
     */
    public static long getTimeStampFromDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return 0;
        }
        String text = date.trim();
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e2) {
                return 0;
            }
        }
    }
}
