/*
 * Hosts the profile tab bar for a user's articles. newInstance packs the other profile's id, the
 * writer flag and the initially selected tab type into the arguments. Once the view exists,
 * onViewCreated creates a presenter and calls load, which reads those arguments back and sets up
 * the tabs.
 */
package com.naver.plug.ui.article.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * 게시글 프로필 view
 */
public class ProfileArticlesTabFragmentView extends PlugFragmentView {
    ProfileTabPresenter presenter;

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type type) {
        // Uses "-1" as the other-profile id when none is given.
        return newInstance(context, isWriter, type, "-1");
    }
    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type type, String otherProfileId) {
        Bundle bundle = new Bundle();
        // ProfileArticlesTabPresenter reads these three keys back, so a rename must be made in
        // both places.
        bundle.putString("com.naver.glink.OTHER_PROFILE_ID", otherProfileId);
        bundle.putBoolean("com.naver.glink.IS_WRITER", isWriter);
        bundle.putSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE", type);
        ProfileArticlesTabFragmentView fragment = new ProfileArticlesTabFragmentView(context);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ProfileArticlesTabFragmentView(Context context) {super(context);}

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.fragment_profile_articles_tab, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Must come after super.onViewCreated, because load looks up child views such as the
        // scroll layout and the radio group.
        presenter = ArticlePresenters.create(this);
        presenter.load();
    }
}
