package com.naver.plug.ui.dialog;

import android.content.DialogInterface;

/**
 * Show listener that passes each onShow to the held fragment's onDialogShown. Instances come from create.
 */
final class ItemsShowListener implements DialogInterface.OnShowListener {

    private final ItemsDialogFragment fragment;

    private ItemsShowListener(final ItemsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        fragment.onDialogShown(dialog);
    }

    public static DialogInterface.OnShowListener create(final ItemsDialogFragment fragment) {
        return new ItemsShowListener(fragment);
    }
}
