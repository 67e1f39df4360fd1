/*
 * Holds the tag under which the result fragment is found.
 */
package com.naver.plug;

public class PlugKeys {
    public static final String RESULT_FRAGMENT_TAG = "com.naver.plug.RESULT_FRAGMENT";
}
