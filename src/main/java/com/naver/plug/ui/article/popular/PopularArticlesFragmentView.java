/*
 * Shows the popular-articles list and passes its lifecycle and user events to a presenter. The
 * presenter is created in onViewCreated and then loads; onResume, onPause, item clicks and
 * pull-to-refresh all call that same presenter, so each of them depends on onViewCreated having
 * already run.
 */
package com.naver.plug.ui.article.popular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugListFragmentView;

/**
 * 인기 게시글 view
 */
public class PopularArticlesFragmentView extends PlugListFragmentView {
    /**
     * Set only in onViewCreated; every later callback dereferences it without a null check.
     */
    PopularArticlesPresenter presenter;

    public PopularArticlesFragmentView(Context context) {
        super(context);
    }
    public static PopularArticlesFragmentView newInstance(Context context) {
        PopularArticlesFragmentView fragmentView = new PopularArticlesFragmentView(context);
        // An empty Bundle is attached so that getArguments() returns a non-null value even though
        // nothing is stored in it.
        Bundle args = new Bundle();
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        // Inflated with no parent and not attached; the lint warning about the null root is
        // suppressed above.
        return layoutInflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated so the base view setup is finished before the
        // presenter starts loading.
        presenter = ArticlePresenters.create(this);
        presenter.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one that follows the load started in
        // onViewCreated.
        presenter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onItemClick(ListView list, View view, int position, long id) {
        presenter.onItemClick(list, view, position, id);
    }

    @Override
    public void onRefresh() {
        // The pull gesture goes to pullToRefresh, not to the refresh used on resume.
        presenter.pullToRefresh();
    }
}
