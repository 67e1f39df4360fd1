/*
 * Bridges radio-group check changes to the media tab presenter: each newly checked button id makes
 * MediaTabs.showTab display that tab inside the stored view group, then the presenter's currentTab
 * is set to the matching tab type.
 */
package com.naver.plug.ui.media.tabs;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class MediaTabCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final MediaTabPresenter presenter;
    private final ViewGroup group;

    private MediaTabCheckListener(MediaTabPresenter presenter, ViewGroup group) {
        this.presenter = presenter;
        this.group = group;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MediaTabs.showTab(presenter.tabs, this.group, checkedId);
        presenter.currentTab = presenter.getTabType(checkedId);
    }

    public static RadioGroup.OnCheckedChangeListener create(MediaTabPresenter presenter, ViewGroup group) {
        return new MediaTabCheckListener(presenter, group);
    }
}
