/*
 * Passes each change of the checked radio button to ProfileTabs.selectTab, along with the
 * presenter's tab list and the stored view group. setupTabsFromResponse installs it on the
 * logged-in path. It reads presenter.tabs at every change, so it always uses the list that is
 * currently assigned.
 */
package com.naver.plug.ui.article.profile;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.naver.plug.cafe.ui.profile.articles.ProfileTabs;

/**
 * 응답으로 구성한 프로필 탭의 select 리스너
 */
final class ProfileTabChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final ProfileArticlesTabPresenter presenter;
    /**
     * This is the fragment view that setupTabsFromResponse passed in, not the RadioGroup that
     * fires the event.
     */
    private final ViewGroup group;

    private ProfileTabChangeListener(ProfileArticlesTabPresenter presenter, ViewGroup group) {
        this.presenter = presenter;
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ProfileTabs.selectTab(presenter.tabs, group, checkedId);
    }

    public static RadioGroup.OnCheckedChangeListener create(ProfileArticlesTabPresenter presenter, ViewGroup group) {
        return new ProfileTabChangeListener(presenter, group);
    }}
