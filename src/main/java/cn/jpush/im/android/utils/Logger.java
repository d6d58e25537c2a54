/*
 * Each pair of names makes the same log call: warn goes through w, severe through ee and error
 * through e, while v, debug and i call Log directly.
 */
package cn.jpush.im.android.utils;

import android.util.Log;

/** The IM code's log, written to android.util.Log. Its callers use both the short and the long names. */
public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void ee(String tag, String message) {
        Log.e(tag, message);
    }

    public static void severe(String tag, String message) {
        ee(tag, message);
    }

    /**
     * e and error are the only variants that take a Throwable; they hand it to Log.e so its stack
     * trace is logged with the message.
     */
    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        e(tag, message, error);
    }
}
