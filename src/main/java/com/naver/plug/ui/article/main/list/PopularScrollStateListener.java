/*
 * Relays scroll-state changes of the horizontal popular-articles list to the static
 * ArticlesMainPresenterImpl.onPopularScrollStateChanged, together with the presenter bound at
 * creation.
 */
package com.naver.plug.ui.article.main.list;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/* Package */ final class PopularScrollStateListener implements HorizontalListView.OnScrollStateChangedListener {
    private final ArticlesMainPresenterImpl presenter;

    private PopularScrollStateListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onScrollStateChanged(ScrollState state) {
        ArticlesMainPresenterImpl.onPopularScrollStateChanged(presenter, state);
    }

    /**
     * The constructor is private, so the presenter is fixed for the listener's whole life.
     */
    public static HorizontalListView.OnScrollStateChangedListener create(ArticlesMainPresenterImpl presenter) {
        return new PopularScrollStateListener(presenter);
    }
}
