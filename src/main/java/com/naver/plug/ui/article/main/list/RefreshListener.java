/*
 * Turns a pull-to-refresh gesture into a reload by calling the presenter's loadArticles. The
 * presenter is fixed through the static factory, because the constructor is private.
 */
package com.naver.plug.ui.article.main.list;

import android.support.v4.widget.SwipeRefreshLayout;

/* Package */ final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ArticlesMainPresenterImpl presenter;

    private RefreshListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        presenter.loadArticles();
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticlesMainPresenterImpl presenter) {
        return new RefreshListener(presenter);
    }
}
