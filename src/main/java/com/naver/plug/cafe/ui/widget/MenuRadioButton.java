/*
 * A radio button whose right-hand compound drawable switches a badge icon on and off.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.naver.glink.android.sdk.R;

/**
 * A menu button that can show a "new" badge after its text.
 */
public class MenuRadioButton extends RadioButton {

    public MenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewVisible(boolean visible) {
        // Resource id 0 clears a slot, so every call also clears the left, top and bottom
        // drawables.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.pl_icon_new : 0, 0);
    }
}
