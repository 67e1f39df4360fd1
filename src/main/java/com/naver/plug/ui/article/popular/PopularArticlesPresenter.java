/*
 * The operations the popular articles screen calls on its presenter: setting up the list,
 * reloading, pausing, handling a tapped row and pull-to-refresh.
 */
package com.naver.plug.ui.article.popular;

import android.view.View;
import android.widget.ListView;

/**
 * Presenter of the popular articles list.
 */
public interface PopularArticlesPresenter {
    void load();

    void refresh();

    void pause();

    void onItemClick(ListView listView, View view, int position, long id);

    void pullToRefresh();
}
