/*
 * Wraps the clock and SimpleDateFormat. Each call builds a new formatter, so no formatter is
 * shared between threads. Formatting and parsing use the default locale and time zone.
 */
package com.ak.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Epoch ms of the date, or 0 when it does not parse.
     */
    public static long parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    /**
     * 1 when a is later than b, -1 when earlier, 0 when the same.
     */
    public static int compareDates(String a, String b, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Unlike parse, a bad date throws ParseException here. Taking the signum of the long
        // difference avoids casting it to int; for example, a that parses 3600000 ms after b gives
        // 1.
        return Long.signum(format.parse(a).getTime() - format.parse(b).getTime());
    }
}
