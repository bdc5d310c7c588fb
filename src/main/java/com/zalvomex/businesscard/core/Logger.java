/*
 * Static logging front end: the d, i, v and w overloads are empty, and the e overloads report a
 * new Exception carrying the tag and message to Crashlytics.
 */
package com.zalvomex.businesscard.core;

import com.crashlytics.android.Crashlytics;

public class Logger {

    private static final String TAG = Logger.class.getSimpleName();
    private static final String EMPTY = "";

    public static void d(String tag, String message, Throwable cause) {
    }

    public static void d(String tag, String format, Throwable cause, Object... args) {
    }

    public static void d(String tag, String format, Object... args) {
    }

    public static void e(String tag, String message) {
        Crashlytics.logException(new Exception(tag + " - " + message));
    }

    public static void e(String tag, String message, Throwable cause) {
        // cause must be non-null, since its getMessage is appended; for example e("Net",
        // "timeout", ex) reports Net - timeout followed by a space and ex's message.
        Crashlytics.logException(new Exception(tag + " - " + message + " " + cause.getMessage()));
    }

    public static void e(String tag, String format, Throwable cause, Object... args) {
        Crashlytics.logException(new Exception(tag + " - " + format(format, args) + " " + cause.getMessage()));
    }

    /**
     * The format arguments go through format, so e("Net", "code=%d", 404) reports Net - code=404.
     */
    public static void e(String tag, String format, Object... args) {
        Crashlytics.logException(new Exception(tag + " - " + format(format, args)));
    }

    public static void i(String tag, String message, Throwable cause) {
    }

    public static void i(String tag, String format, Throwable cause, Object... args) {
    }

    public static void i(String tag, String format, Object... args) {
    }

    public static void v(String tag, String message, Throwable cause) {
    }

    public static void v(String tag, String format, Throwable cause, Object... args) {
    }

    public static void v(String tag, String format, Object... args) {
    }

    public static void w(String tag, String message, Throwable cause) {
    }

    public static void w(String tag, String format, Throwable cause, Object... args) {
    }

    public static void w(String tag, String format, Object... args) {
    }

    private static String format(String format, Object... args) {
        try {
            // A null format is treated as empty instead of throwing NullPointerException.
            return String.format(format == null ? EMPTY : format, args);
        } catch (RuntimeException e) {
            // Bad patterns or missing arguments raise a RuntimeException such as
            // IllegalFormatException. The warning goes to the empty w overload, so nothing is
            // recorded, and the fallback formats the empty pattern, dropping the message text from
            // the report.
            w(TAG, "format error. reason=%s, format=%s", e.getMessage(), format);
            return String.format(EMPTY, format);
        }
    }
}
