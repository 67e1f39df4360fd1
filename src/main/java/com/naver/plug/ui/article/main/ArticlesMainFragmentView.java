/*
 * Hosts the main article list screen and delegates loading, clicks and analytics to a presenter
 * that is built in onViewCreated. newInstance stores only the menu id, which
 * ArticlesMainPresenterImpl.init reads back from the arguments. onStart and onStop register and
 * unregister the presenter. List events received through the bus subscription are forwarded to the
 * presenter, which picks the analytics event from the currently selected menu.
 */
package com.naver.plug.ui.article.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class ArticlesMainFragmentView extends PlugListFragmentView{

    public ArticlesMainFragmentView(Context context) {
        super(context);
    }

    public static ArticlesMainFragmentView newInstance(Context context, int menuId) {
        ArticlesMainFragmentView view = new ArticlesMainFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_MENU_ID", menuId);
        view.setArguments(args);
        return view;
    }

    /**
     * Package-private and null until onViewCreated, so every callback below that uses it relies on
     * that method having run first.
     */
    ArticleListContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_articles_main, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Created only after super.onViewCreated, because the presenter's init looks up child
        // views and the list view of this fragment.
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

    @Override
    public void onVisible() {
        // While the view is not attached to a window, becoming visible logs nothing, so a detached
        // list is not counted as a scene entry.
        if (!isAttachedToWindow()) {
            return;
        }
        presenter.onSceneEnter();
    }

    @Subscribe
    public void onArticleEvent(ArticlesAdapter.ArticleListEvent event) {
        presenter.onArticleEvent(event);
    }
}
