/*
 * Tells whether a key event is the back key being released.
 */
package com.naver.plug.cafe.util;

import android.view.KeyEvent;

public class KeyEventUtils {
    /** true once per press: on the release of the back key */
    public static boolean isBackKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }
}
