/*
 * List fragment view for article search within a cafe menu. A menu is supplied either directly by
 * newAllArticles or as a parcelable argument by newInstance. onViewCreated then creates the
 * presenter via ArticlePresenters and calls init, and later lifecycle calls, item clicks and
 * refresh events are forwarded to it.
 */
package com.naver.plug.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class SearchArticlesFragmentView extends PlugListFragmentView {
    private SearchArticlesPresenter presenter;
    private Menu menu;

    public SearchArticlesFragmentView(Context context) {
        super(context);
    }

    public static SearchArticlesFragmentView newAllArticles(Context context) {
        SearchArticlesFragmentView fragment = new SearchArticlesFragmentView(context);
        // Set on the field without arguments, so onCreate finds no bundle and keeps this
        // all-articles menu.
        fragment.menu = Menu.allArticles("");

        return fragment;
    }

    public static SearchArticlesFragmentView newInstance(Context context, Menu exploredMenu) {
        SearchArticlesFragmentView fragment = new SearchArticlesFragmentView(context);

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_MENU", exploredMenu);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist the parceled menu replaces the field, and a bundle lacking the key
        // leaves it null.
        if (getArguments() != null) {
            menu = getArguments().getParcelable("com.naver.glink.ARG_MENU");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        presenter = ArticlePresenters.createSearchArticlesPresenter(this);
        presenter.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onStop() {
        // The search scene event is logged on every stop, before the attachment check; a detached
        // view returns early and skips super.onStop.
        Analytics.log(JackpotEvent.SCENE_ENTER.SEARCH);
        if (!isAttachedToWindow()) return;

        super.onStop();
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // Only the list and position go to the presenter; the clicked view and row id are not
        // used.
        presenter.onItemClick(l, position);
    }

    @Subscribe
    public void onRefreshEvent(GlinkChangeEvent event) {
        setListAdapter(presenter.getAdapter());
    }

    public Menu getMenu() {
        return menu;
    }

}
