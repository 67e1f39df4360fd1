/*
 * Writes each statistics event as one debug log line.
 */
package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

import java.util.Arrays;

/** Statistics: there is no statistics server, so events go to the debug log. */
public class Analytics {
    public static void log(JackpotEvent event, int... values) {
        // E.g. event X of enum type E with values 1 and 2 logs jackpot E.X [1, 2]; with no values
        // only the name follows.
        DebugLogger.getInstance().log("jackpot " + event.getClass().getSimpleName() + "." + event.name()
                + (values.length > 0 ? " " + Arrays.toString(values) : ""));
    }
}
