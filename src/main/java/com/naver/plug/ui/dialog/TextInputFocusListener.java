package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Focus listener that passes the view and focus state to TextInputFragmentView.onInputFocusChange for the
 * held view. Instances come from create.
 */
final class TextInputFocusListener implements View.OnFocusChangeListener {

    private final TextInputFragmentView view;

    private TextInputFocusListener(final TextInputFragmentView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        TextInputFragmentView.onInputFocusChange(view, v, hasFocus);
    }

    public static View.OnFocusChangeListener create(final TextInputFragmentView view) {
        return new TextInputFocusListener(view);
    }
}
