package com.naver.plug.ui.dialog;

import android.content.DialogInterface;

/**
 * Show listener that passes each onShow to ItemsDialogFragment._lambda$onCreateDialog$1 with the
 * held fragment. Instances come from create.
 */
final class ItemsShowListener implements DialogInterface.OnShowListener {

    private final ItemsDialogFragment fragment;

    private ItemsShowListener(final ItemsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        ItemsDialogFragment._lambda$onCreateDialog$1(fragment, dialog);
    }

    public static DialogInterface.OnShowListener create(final ItemsDialogFragment fragment) {
        return new ItemsShowListener(fragment);
    }
}
