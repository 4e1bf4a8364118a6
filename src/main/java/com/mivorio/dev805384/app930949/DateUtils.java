package com.mivorio.dev805384.app930949;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads feed dates, and writes the app's own timestamps in a text form that sorts in time order.
 */
public final class DateUtils {

    // The app's own timestamps, in UTC, so that comparing the texts compares the times.
    private static final String NOW_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    // Tried in order; the first that reads the whole text wins.
    private static final String[] FORMATS = new String[]
    {
            NOW_FORMAT,
            // RFC 822, as in RSS: "Tue, 10 Jun 2003 04:00:00 GMT", also without day name or seconds
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm z",
            // ISO 8601, as in Atom: "2003-12-13T18:30:02Z", "2003-12-13T18:30:02.25+01:00"
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd",
    };

    private DateUtils() {
    }

    /**
     * A new instance each call, because SimpleDateFormat keeps state while it works and is not
     * thread-safe.
     */
    private static SimpleDateFormat format(String pattern) {
        // Locale.US keeps English day and month names whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Texts without a zone, the app's own and plain "yyyy-MM-dd", are read as UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict, so an out-of-range field such as month 13 fails instead of rolling over.
        format.setLenient(false);
        return format;
    }

    /**
     * Returns the current time in the form that parseDate reads back.
     */
    public static String getNowString() {
        return format(NOW_FORMAT).format(new Date());
    }

    /**
     * Reads the app's own timestamps, RFC 822 and ISO 8601 dates; returns null when none fits.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : FORMATS) {
            ParsePosition position = new ParsePosition(0);
            Date date = format(pattern).parse(text, position);
            // parse stops at the first character it can't read; checking the index rejects
            // leftovers, so "2003-12-13T18:30" is not taken as a plain "yyyy-MM-dd".
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Returns the date relative to now, such as "5 minutes ago" or "Yesterday".
     */
    public static String formatRelativeDate(Date date, Date now) {
        // Both dates must be non-null, so check parseDate's result first; minutes are the smallest
        // unit shown.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
