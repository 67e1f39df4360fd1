/*
 * Keeps the join button in step with the terms checkbox. Unchecking the box disables the button.
 * Checking it restores the availability from the last nickname check, and leaves the button alone
 * when no check has happened yet.
 */
package com.naver.plug.cafe.ui.profile;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CafeJoinView view;

    private CheckedChangeListener(CafeJoinView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (view.joinButton == null) {
            return;
        }
        if (!isChecked) {
            view.joinButton.setEnabled(false);
        } else {
            // A null last check, either before any check or after a reset, leaves the button
            // disabled.
            if (view.lastCheckResponse != null) {
                view.joinButton.setEnabled(view.lastCheckResponse.available);
            }
        }
    }

    public static CompoundButton.OnCheckedChangeListener create(CafeJoinView view) {
        return new CheckedChangeListener(view);
    }
}
