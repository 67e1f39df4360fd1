package com.naver.plug.ui.dialog;

import android.view.View;

/**
 * Focus listener that passes the view and focus state to
 * ProfileModifyDialogFragmentView.onNicknameFocusChange for the held view. Instances come from create.
 */
final class ProfileFocusListener implements View.OnFocusChangeListener {

    private final ProfileModifyDialogFragmentView view;

    private ProfileFocusListener(final ProfileModifyDialogFragmentView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        ProfileModifyDialogFragmentView.onNicknameFocusChange(view, v, hasFocus);
    }

    public static View.OnFocusChangeListener create(final ProfileModifyDialogFragmentView view) {
        return new ProfileFocusListener(view);
    }
}
