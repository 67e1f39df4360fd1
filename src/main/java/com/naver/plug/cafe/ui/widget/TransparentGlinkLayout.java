/*
 * A frame layout whose whole content fades by one opacity value given on a 0 to 255 scale.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The window's panel, drawn with the opacity chosen on the slider.
 */
public class TransparentGlinkLayout extends FrameLayout {

    public TransparentGlinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param alpha 0 (clear) to 255 (opaque) */
    public void setWindowAlpha(int alpha) {
        // Float division maps the byte scale to View alpha; e.g. 128 gives about 0.5.
        setAlpha(alpha / 255f);
    }
}
