package com.torrobex.sdk.utility;

import android.util.Log;

import com.torrobex.sdk.config.Environment2;

/**
 * Output is written only when Environment2.isDevelopment is set. Otherwise every call does
 * nothing.
 */
public class Logger {
    private static String tag = "<tag unset>";

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    /**
     * msg is a String.format pattern, so a literal percent sign must be written as %%.
     */
    public static void debug(String msg, Object... objects) {
        if (Environment2.isDevelopment) {
            Log.d(Logger.tag, String.format(msg, objects));
        }
    }

    public static void warn(String msg, Object... objects) {
        if (Environment2.isDevelopment) {
            Log.w(Logger.tag, String.format(msg, objects));
        }
    }

    public static void error(Throwable error) {
        if (Environment2.isDevelopment) {
            Log.e(Logger.tag, error.toString(), error);
        }
    }
}
