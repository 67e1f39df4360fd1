/*
 * Routes clicks from a PopupMenu opened on one comment to the fragment's onTargetMenuItemClick,
 * passing along both that comment and the chosen item.
 */
package com.naver.plug.ui.article.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;

final class ArticleDetailTargetMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ArticleDetailFragmentImpl fragment;
    /**
     * Fixed at creation, so each listener answers for the comment its menu was shown for; a new
     * listener is needed per comment.
     */
    private final CommentItem target;

    private ArticleDetailTargetMenuListener(ArticleDetailFragmentImpl fragment, CommentItem target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onTargetMenuItemClick(target, item);
    }

    public static PopupMenu.OnMenuItemClickListener create(
            ArticleDetailFragmentImpl fragment, CommentItem target) {
        return new ArticleDetailTargetMenuListener(fragment, target);
    }
}
