/*
 * Shows an article by loading the server's article page into a WebView, with a
 * CommentInputPresenter for writing comments. onViewCreated must run first, because it finds the
 * WebView, wires the back and write buttons and loads the page. onResume, onPause and
 * reloadArticle use webView without a null check, while onDestroy tolerates it being unset.
 * Posting a comment on this article, or any Glink change, reloads the whole page rather than
 * patching it.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.ui.dialog.MainFragmentView;

/**
 * Shows the article's web page (body and comments) with the comment input under it.
 */
public class CafeWebViewArticleDetailPresenter {
    private final CafeWebViewArticleDetailFragmentView view;
    private WebView webView;

    public CafeWebViewArticleDetailPresenter(CafeWebViewArticleDetailFragmentView view) {
        this.view = view;
    }

    public void onViewCreated() {
        webView = (WebView) view.findViewById(R.id.web_view);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // full-screen web content (e.g. a video) is shown over the whole window
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View customView, CustomViewCallback callback) {
                MainFragmentView window = CafeDialogManager.getCurrent();
                if (window != null) {
                    window.showCustomView(customView, callback);
                } else {
                    // With no current window to host the view, the callback is told the custom
                    // view is hidden, so the page does not stay in full-screen state.
                    callback.onCustomViewHidden();
                }
            }

            @Override
            public void onHideCustomView() {
                MainFragmentView window = CafeDialogManager.getCurrent();
                if (window != null) {
                    window.hideCustomView();
                }
            }
        });
        view.findViewById(R.id.back).setOnClickListener(v -> TabManager.popTab());
        CommentInputPresenter input = new CommentInputPresenter(view.findViewById(R.id.comment_input_layout),
                view.getArticleId(), -1, null);
        // The lambda captures the single input created above, so every tap on the write button
        // shows that same instance.
        view.findViewById(R.id.comment_write).setOnClickListener(v -> input.show(true));
        reloadArticle();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void reloadArticle() {
        // For example, article 42 gives the server URL followed by "/cafe/articles/42/page".
        webView.loadUrl(GlinkSdk.getConfig().serverUrl + "/cafe/articles/" + view.getArticleId() + "/page");
    }

    public void onCommentPosted(CommentInputPresenter.CommentPostEvent event) {
        // Events for other articles are ignored, so a comment posted elsewhere does not reload
        // this page.
        if (event.articleId == view.getArticleId()) {
            reloadArticle();
        }
    }

    public void onGlinkChange() {
        reloadArticle();
    }
}
