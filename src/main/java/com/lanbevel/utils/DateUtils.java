package com.lanbevel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as text.
 */
public final class DateUtils {

    /**
     * Patterns without ':' or '/', so that the text can stand in a file name.
     */
    public enum DatePattern {
        ALL_TIME("yyyy-MM-dd_HH-mm-ss");

        private final String pattern;

        DatePattern(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateUtils() {
    }

    public static String getNowDate(DatePattern datePattern) {
        return new SimpleDateFormat(datePattern.pattern, Locale.US).format(new Date());
    }
}
