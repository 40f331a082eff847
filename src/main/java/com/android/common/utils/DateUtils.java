/*
 * Builds a new SimpleDateFormat on each call, in the default locale and time zone, so no formatter
 * is shared between threads. A malformed pattern throws IllegalArgumentException.
 */
package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateUtils {

    /**
     * @param pattern a {@link SimpleDateFormat} pattern, e.g. "yyyyMMddHHmmssSSS"
     * @return the current time in that pattern
     */
    public static String getNowDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
