/*
 * Declares the main article-list presenter: setup, event-bus registration, item clicks, loading
 * articles, a scene-enter hook and handling of ArticlesAdapter list events.
 */
package com.naver.plug.ui.article.main;

import android.widget.ListView;
import android.view.View;

import com.naver.plug.cafe.ui.articles.ArticlesAdapter;

/**
 * Presenter of the main article list (ArticlesMainFragmentView).
 */
public interface ArticleListContract {
    void init();

    void register();

    void unregister();

    void onItemClick(ListView listView, View view, int position, long id);

    void loadArticles();

    void onSceneEnter();

    void onArticleEvent(ArticlesAdapter.ArticleListEvent event);
}
