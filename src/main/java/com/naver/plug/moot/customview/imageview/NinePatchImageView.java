/*
 * Adds nothing to ImageView: its three constructors only pass the context, attributes and default
 * style on, so a layout can name it wherever a plain ImageView would do.
 */
package com.naver.plug.moot.customview.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base ImageView of the lounge's image views.
 */
public class NinePatchImageView extends ImageView {

    public NinePatchImageView(Context context) {
        super(context);
    }

    public NinePatchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NinePatchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
