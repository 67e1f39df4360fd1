/*
 * Shows one article through a web-view layout, with a CafeWebViewArticleDetailPresenter doing the
 * work. Only the article id travels in the argument Bundle, and onCreate reads it back. The
 * presenter is built later, in onViewCreated, and then receives resume, pause and destroy calls.
 * Through @Subscribe bus events it also gets successful comment posts, cafe changes and article
 * writes. All those forwards assume onViewCreated has already run.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugFragmentView;
import com.squareup.otto.Subscribe;

public class CafeWebViewArticleDetailFragmentView extends PlugFragmentView {
    private int articleId;
    private CafeWebViewArticleDetailPresenter presenter;

    public CafeWebViewArticleDetailFragmentView(Context context) {
        super(context);
    }

    public static CafeWebViewArticleDetailFragmentView newInstance(Context context, int articleId) {
        CafeWebViewArticleDetailFragmentView fragmentView = new CafeWebViewArticleDetailFragmentView(context);
        Bundle args = new Bundle();

        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments articleId stays 0, and getInt also yields 0 if the key is missing.
        if (getArguments() != null) {
            articleId = getArguments().getInt("com.naver.glink.ARG_ARTICLE_ID");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_web_view_article, null /* root */, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Unlike ArticleDetailFragmentView, this view creates the presenter here rather than in
        // onCreate.
        presenter = PresenterFactory.createCafeWebViewArticleDetailPresenter(this);
        presenter.onViewCreated();
    }

    @Override
    public void onResume() {
        // The presenter resumes before the base class, the reverse of the order in onPause below.
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        // Presenter teardown happens before the base onDestroy.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onCommentPosted(CommentInputPresenter.CommentPostEvent event) {
        // Failed posts stop here; only a successful response reaches the presenter.
        if (event.response.success) {
            presenter.onCommentPosted(event);
        }
    }

    @Subscribe
    public void onGlinkChange(GlinkChangeEvent event) {
        // The event itself is dropped; the presenter is only told that a change happened.
        presenter.onGlinkChange();
    }

    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent e) {
        presenter.reloadArticle();
    }

    /**
     * Returns the id read in onCreate, which is 0 before that call or when no id was given.
     */
    public int getArticleId() {
        return articleId;
    }
}
