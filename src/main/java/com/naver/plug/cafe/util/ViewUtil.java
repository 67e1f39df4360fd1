/*
 * Sets a view's background drawable, ignoring a null view.
 */
package com.naver.plug.cafe.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
