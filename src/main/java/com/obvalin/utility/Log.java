/*
 * Forwards verbose, info and error messages to android.util.Log, passing each message through
 * String.valueOf so a null message logs as "null".
 */
package com.obvalin.utility;

public final class Log {
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
