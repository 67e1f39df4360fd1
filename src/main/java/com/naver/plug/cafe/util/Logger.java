/*
 * A tagged wrapper over android.util.Log whose methods take printf-style messages; each getLogger
 * call makes a new Logger for the tag.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        // With no args the text is logged as written, so a lone % in it is never read as a format
        // code.
        return args.length == 0 ? format : String.format(format, args);
    }
}
