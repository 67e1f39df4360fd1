/*
 * Relays custom touch callbacks of the horizontal popular-articles list to
 * ArticlesMainPresenterImpl.onPopularTouch for the presenter given at creation; the callback
 * itself carries no data.
 */
package com.naver.plug.ui.article.main.list;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

/* Package */ final class PopularTouchListener implements HorizontalListView.OnCustomTouchEvent {
    private final ArticlesMainPresenterImpl presenter;

    private PopularTouchListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTouch() {
        ArticlesMainPresenterImpl.onPopularTouch(presenter);
    }

    public static HorizontalListView.OnCustomTouchEvent create(ArticlesMainPresenterImpl presenter) {
        return new PopularTouchListener(presenter);
    }
}
