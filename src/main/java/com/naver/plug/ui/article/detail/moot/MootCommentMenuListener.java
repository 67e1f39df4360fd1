/*
 * Forwards PopupMenu clicks to onCommentMenuItemClick, together with the Comment the menu was
 * opened for.
 */
package com.naver.plug.ui.article.detail.moot;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.plug.moot.model.comment.Comment;

final class MootCommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final MootArticleDetailFragmentImpl fragment;
    /**
     * Bound once at creation, so every listener speaks for a single comment and create must be
     * called once per comment.
     */
    private final Comment comment;

    private MootCommentMenuListener(MootArticleDetailFragmentImpl fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onCommentMenuItemClick(comment, item);
    }

    public static PopupMenu.OnMenuItemClickListener create(MootArticleDetailFragmentImpl fragment, Comment comment) {
        return new MootCommentMenuListener(fragment, comment);
    }
}
