/*
 * Converts dp to pixels with the density read at construction and derives paddings and the dialog
 * width from it; the values don't follow later screen changes.
 */
package com.naver.plug.cafe.configure;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.naver.plug.cafe.util.DensityUtil;

/** Screen metrics of the host, taken when the window opens. */
public class ScreenConfig {
    public final int horizontalPadding;
    public final int verticalPadding;
    public final int dialogWidth;
    private final float density;
    private final Point screenSize;

    public ScreenConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        horizontalPadding = toPixel(10);
        verticalPadding = toPixel(6);
        // For example, density 3 and width 1080 give paddings of 30 and 18 and a dialog width of
        // 864; any fraction is cut off.
        dialogWidth = (int) (screenSize.x * 0.8);
    }

    public int toPixel(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which gives 8.
        return Math.round(dp * density);
    }

    public Point getScreenSize() {
        // Returns a copy, so callers can't change the stored size.
        return new Point(screenSize);
    }

    /** sizes in dp; MATCH_PARENT and WRAP_CONTENT pass through */
    public void setSize(View view, int widthDp, int heightDp) {
        // Negative values pass through unchanged because MATCH_PARENT and WRAP_CONTENT are
        // negative constants.
        DensityUtil.setSize(view, widthDp < 0 ? widthDp : toPixel(widthDp), heightDp < 0 ? heightDp : toPixel(heightDp));
    }
}
