/*
 * Passes each change of the checked radio button to ProfileTabs.selectTab, along with the
 * presenter's current tab list and the stored view group. setupTabs installs it on the logged-out
 * path, and it behaves the same as ProfileTabChangeListener.
 */
package com.naver.plug.ui.article.profile;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.naver.plug.cafe.ui.profile.articles.ProfileTabs;

/**
 * 프로필 탭 select 리스너
 */
final class ProfileTabSelectListener implements RadioGroup.OnCheckedChangeListener {
    private final ProfileArticlesTabPresenter presenter;
    /**
     * Holds the fragment view passed to setupTabs, which is used in place of the radioGroup
     * argument.
     */
    private final ViewGroup group;

    private ProfileTabSelectListener(ProfileArticlesTabPresenter presenter, ViewGroup self) {
        this.presenter = presenter;
        this.group = self;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ProfileTabs.selectTab(presenter.tabs, group, checkedId);
    }

    public static RadioGroup.OnCheckedChangeListener create(ProfileArticlesTabPresenter presenter, ViewGroup self) {
        return new ProfileTabSelectListener(presenter, self);
    }}
