/*
 * Forwards PopupMenu clicks to onCommentOptionMenuItemClick with the Comment it was created for.
 * It has the same shape as MootCommentMenuListener but calls a separate fragment handler.
 */
package com.naver.plug.ui.article.detail.moot;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.moot.model.comment.Comment;

final class MootCommentOptionMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final MootArticleDetailFragmentImpl fragment;
    private final Comment comment;

    private MootCommentOptionMenuListener(MootArticleDetailFragmentImpl fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The fragment's boolean result is returned so PopupMenu knows whether the item was
        // handled.
        return fragment.onCommentOptionMenuItemClick(comment, item);
    }

    public static PopupMenu.OnMenuItemClickListener create(MootArticleDetailFragmentImpl fragment, Comment comment) {
        return new MootCommentOptionMenuListener(fragment, comment);
    }
}
