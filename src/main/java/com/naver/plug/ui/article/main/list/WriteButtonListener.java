/*
 * Turns a write-button click into nothing more than a post-click log call on
 * ArticlesMainPresenterImpl; because the constructor is private, create is the only way to get
 * one.
 */
package com.naver.plug.ui.article.main.list;

import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;

/* Package */ final class WriteButtonListener implements ArticleWriteHelper.OnWriteClickListener {
    private final ArticlesMainPresenterImpl presenter;

    private WriteButtonListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onWriteClick() {
        presenter.logClickPost();
    }

    public static ArticleWriteHelper.OnWriteClickListener create(ArticlesMainPresenterImpl presenter) {
        return new WriteButtonListener(presenter);
    }
}
