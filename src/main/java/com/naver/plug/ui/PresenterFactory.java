/*
 * Maps each article-detail view type to its presenter: the cafe native screen and the lounge
 * screen through static create factories, the cafe web-view screen through its constructor. None
 * of these choices depends on configuration.
 */
package com.naver.plug.ui;

import com.naver.plug.ui.article.detail.ArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.ArticleDetailPresenter;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailPresenter;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailPresenter;

/**
 * Creates the presenters of the article detail screens.
 */
public final class PresenterFactory {
    /**
     * Private so the class is used only through its static methods.
     */
    private PresenterFactory() {
    }

    public static ArticleDetailPresenter createArticleDetailPresenter(ArticleDetailFragmentView view) {
        return ArticleDetailFragmentImpl.create(view);
    }

    public static CafeWebViewArticleDetailPresenter createCafeWebViewArticleDetailPresenter(
            CafeWebViewArticleDetailFragmentView view) {
        return new CafeWebViewArticleDetailPresenter(view);
    }

    public static MootArticleDetailPresenter createMootArticleDetailPresenter(MootArticleDetailFragmentView view) {
        // The lounge detail presenter comes from MootArticleDetailFragmentImpl.create, in the same
        // way as the cafe one above.
        return MootArticleDetailFragmentImpl.create(view);
    }
}
