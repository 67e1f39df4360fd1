/*
 * Builds URL-encoded query strings for requests and reports the device's language code.
 */
package com.naver.plug.core.api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class RequestHelper {

    /** key1=value1&key2=value2, keys and values URL-encoded; null values are skipped. */
    public static String makeQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            // A null map gives an empty string, which Request treats as having no query.
            return "";
        }
        try {
            // Pairs follow the map's iteration order: {q="a b", lang=null} gives "q=a+b", since
            // URLEncoder writes a space as + and the null entry is skipped.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this wrapper is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String getSystemLangCode() {
        // Only the language part of the default locale, for example "ko", without a country.
        return Locale.getDefault().getLanguage();
    }
}
