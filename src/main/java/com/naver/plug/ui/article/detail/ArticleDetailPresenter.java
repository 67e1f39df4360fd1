/*
 * Declares the contract for a comment-based article detail screen. Callers deliver lifecycle
 * calls, comment-post, article, Glink-change and request events, and actions on comment items such
 * as clicks, replies, flag changes and index changes. showLoading and hideLoading control the
 * loading display.
 */
package com.naver.plug.ui.article.detail;

import android.view.View;

import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;

public interface ArticleDetailPresenter {
    void onCreate();

    void onViewCreated();

    void onResume();

    void onPause();

    void reloadArticle();

    void onCommentPosted(CommentInputPresenter.CommentPostEvent event);

    /**
     * Takes the event type nested in ArticleDetailFragmentImpl, which ties this contract to that
     * fragment.
     */
    void onArticleEvent(ArticleDetailFragmentImpl.ArticleDetailEvent event);

    void onGlinkChange(GlinkChangeEvent event);

    void onRequestEvent(RequestEvent event);

    /**
     * Receives both the old and the new index, so an implementation can act on the change itself
     * and not only on the new position.
     */
    void onItemIndexChanged(int prevIndex, int newIndex);

    void onItemClicked(View itemView, CommentItem item);

    void refresh();

    void showItem(int itemIndex);

    void onReplyClicked(CommentItem item);

    void setItemFlag(int flag, boolean value);

    void setArticleFlag(CommentItem commentItem, boolean fromArticle);

    void onViewAction(View v);

    void setTextFlag(String key, boolean value);

    void showLoading();

    void hideLoading();
}
