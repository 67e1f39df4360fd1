/*
 * Adapts PopupMenu item clicks to the article detail fragment: each click is passed to
 * onArticleMenuItemClick, and its boolean result, whether the click was handled, goes back to
 * PopupMenu.
 */
package com.naver.plug.ui.article.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ArticleDetailMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ArticleDetailFragmentImpl fragment;

    private ArticleDetailMenuListener(ArticleDetailFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onArticleMenuItemClick(item);
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static PopupMenu.OnMenuItemClickListener create(ArticleDetailFragmentImpl fragment) {
        return new ArticleDetailMenuListener(fragment);
    }
}
