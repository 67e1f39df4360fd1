/*
 * Adapts ArticlesAdapter's data-change callback to the main presenter. It forwards the menu id,
 * the article list and the error to the static ArticlesMainPresenterImpl.onArticlesLoaded,
 * together with the presenter this listener was created for.
 */
package com.naver.plug.ui.article.main.list;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;

/* Package */ final class ArticlesLoadListener implements ArticlesAdapter.OnDataChangedListener {
    private final ArticlesMainPresenterImpl presenter;

    private ArticlesLoadListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataChanged(int menuId, Responses.ArticleList articles, PlugError error) {
        ArticlesMainPresenterImpl.onArticlesLoaded(presenter, menuId, articles, error);
    }

    /**
     * The constructor is private, so instances can only be built through this factory.
     */
    public static ArticlesAdapter.OnDataChangedListener create(ArticlesMainPresenterImpl presenter) {
        return new ArticlesLoadListener(presenter);
    }
}
