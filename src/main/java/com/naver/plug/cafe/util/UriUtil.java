/*
 * Parses a string into an android.net.Uri by calling Uri.parse.
 */
package com.naver.plug.cafe.util;

import android.net.Uri;

public class UriUtil {
    public static Uri parse(String uriString) {
        return Uri.parse(uriString);
    }
}
