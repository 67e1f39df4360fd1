/*
 * Shows a user's article list inside the profile page. newInstance stores a profile id and a tab
 * type in the arguments for the presenter to read. onViewCreated creates the presenter and calls
 * initView only on a fresh start. The list is refreshed by pull-to-refresh, by onRefreshIfAttached
 * while the view is attached to a window, and by two Otto bus events, which refresh only when the
 * current tab type is PROFILE.
 */
package com.naver.plug.ui.article.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.event.ArticleUpdateEvent;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

/**
 * 유저 페이지 내의 게시글 목록
 */
public class ProfileArticlesFragmentView extends PlugListFragmentView {
    /**
     * Assigned in onViewCreated, so every refresh and click handler needs that callback to have
     * run first.
     */
    private ProfileArticlesContract presenter;

    public ProfileArticlesFragmentView(Context context) {
        super(context);
    }

    public static ProfileArticlesFragmentView newInstance(Context context, ProfileTab.Type profileTab) {
        // Passes "-1" as the profile id when the caller gives none.
        return newInstance(context, "-1", profileTab);
    }
    public static ProfileArticlesFragmentView newInstance(Context context, String profileId, ProfileTab.Type profileTab) {
        Bundle args = new Bundle();
        ProfileArticlesFragmentView fragment = new ProfileArticlesFragmentView(context);
        // Any code that reads this argument must use this exact key. It is not the same string as
        // the profile-id key used by ProfileArticlesTabFragmentView.
        args.putString("com.naver.glink.OTHERPROFILE_ID", profileId);
        args.putSerializable("com.naver.glink.TYPE", profileTab);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater) {return layoutInflater.inflate(R.layout.fragment_profile_articles, null, false); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The presenter is always created, but set up and loaded only when there is no saved state.
        presenter = ArticlePresenters.create(this);
        if (savedInstanceState != null)
            return;
        presenter.initView();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }


    @Override
    public void onRefreshIfAttached() {
        // Skips the refresh when the view is not attached to a window.
        if (!isAttachedToWindow())
            return;
        presenter.refresh();
    }

    @Override
    public void onItemClick(ListView list, View view, int position, long id) {
        presenter.onItemClick(list, view, position, id);
    }

    /**
     * Otto delivers an ArticleUpdateEvent to this method only while this object is registered on a
     * Bus.
     */
    @Subscribe
    public void onArticleUpdated(ArticleUpdateEvent event) {
        // Refreshes only while the current tab type is PROFILE, so updates that arrive while
        // another tab is showing do not reload this list.
        if (TabManager.getCurrentTabType() == Tab.Type.PROFILE)
            presenter.refresh();
    }

    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent event) {
        // Uses the same PROFILE-tab check as onArticleUpdated, applied to newly written articles.
        if (TabManager.getCurrentTabType() == Tab.Type.PROFILE)
            presenter.refresh();
    }
}
