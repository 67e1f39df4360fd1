/*
 * Converts dp to pixels with the system display density and adjusts a view's padding, size and
 * margins in place.
 */
package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtil {
    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
        // rounded to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setPadding(View view, int horizontal, int vertical) {
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets plain ViewGroup.LayoutParams, which carry no margins.
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            // Reassigning the params makes the view request a new layout; changing the fields
            // alone does not.
            view.setLayoutParams(params);
        }
    }

    /** -1 keeps a margin as it is */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose params carry no margins are left untouched, with no error.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left == -1 ? params.leftMargin : left, top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right, bottom == -1 ? params.bottomMargin : bottom);
        view.setLayoutParams(params);
    }
}
