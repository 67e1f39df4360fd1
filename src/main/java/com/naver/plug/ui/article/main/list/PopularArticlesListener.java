/*
 * Forwards popular-article load results, meaning the list and the error, from
 * PopularArticlesAdapter to the static ArticlesMainPresenterImpl.onPopularArticlesLoaded. The
 * presenter bound at creation is passed along with them.
 */
package com.naver.plug.ui.article.main.list;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.PopularArticlesAdapter;
import com.naver.plug.core.api.PlugError;

/* Package */ final class PopularArticlesListener implements PopularArticlesAdapter.OnArticlesLoadListener {
    private final ArticlesMainPresenterImpl presenter;

    private PopularArticlesListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onArticlesLoaded(Responses.ArticleList articles, PlugError error) {
        ArticlesMainPresenterImpl.onPopularArticlesLoaded(presenter, articles, error);
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static PopularArticlesAdapter.OnArticlesLoadListener create(ArticlesMainPresenterImpl presenter) {
        return new PopularArticlesListener(presenter);
    }
}
