/*
 * Shows the article list of one board menu and hands all list behaviour to a presenter.
 * newInstance stores the menu id and a back-button flag in the arguments. onViewCreated builds the
 * presenter through ArticlePresenters and calls init. The later lifecycle callbacks, item clicks
 * and refresh all use that presenter, so they depend on onViewCreated having run first. onStart
 * and onStop pair the presenter's register and unregister calls.
 */
package com.naver.plug.ui.article.individual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class IndividualArticlesBoardFragmentView extends PlugListFragmentView {

    private IndividualArticlesContract presenter;

    public static class Placeholder{}

    public IndividualArticlesBoardFragmentView(Context context) {
        super(context);
    }

    public static IndividualArticlesBoardFragmentView newInstance(Context context, int menuId, boolean showIndicator) {
        IndividualArticlesBoardFragmentView view = new IndividualArticlesBoardFragmentView(context);
        Bundle args = new Bundle();
        // Same plain string key that ArticlesMainPresenterImpl.init reads back from the fragment
        // arguments.
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        args.putBoolean("com.naver.glink.ARG_BACK_BUTTON", showIndicator);
        view.setArguments(args);
        return view;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller decides where the returned
        // view goes; the lint warning about a null root is suppressed for that reason.
        return inflater.inflate(R.layout.fragment_articles, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        // The presenter is created here rather than in the constructor. Until this runs the field
        // is null, and onStart, onStop, item clicks and refresh would throw.
        presenter = ArticlePresenters.create(this);
        presenter.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unregister();
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        presenter.onItemClick(listView, view, position, id);
    }

    @Override
    public void onRefresh() {
        presenter.loadArticles();
    }

    @Subscribe
    public void onBoardEvent(final ArticlesAdapter.ArticleListEvent event) {
        // Only records an analytics event; the event's contents are not read.
        Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_OTHERS);
    }
}
