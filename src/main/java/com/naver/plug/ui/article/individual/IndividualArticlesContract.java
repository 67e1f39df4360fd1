/*
 * Declares what a single board's article-list presenter handles: setup, event-bus registration,
 * list item clicks and loading the articles.
 */
package com.naver.plug.ui.article.individual;

import android.view.View;
import android.widget.ListView;

/**
 * Presenter of one board's article list.
 */
public interface IndividualArticlesContract {
    void init();

    void register();

    void unregister();

    void onItemClick(ListView listView, View view, int position, long id);

    void loadArticles();
}
