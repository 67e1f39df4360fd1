/*
 * Sends clicks on the post's popup menu to MootArticleDetailFragmentImpl.onArticleMenuItemClick
 * and returns its handled flag to PopupMenu.
 */
package com.naver.plug.ui.article.detail.moot;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MootArticleMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final MootArticleDetailFragmentImpl fragment;

    private MootArticleMenuListener(MootArticleDetailFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onArticleMenuItemClick(item);
    }

    /**
     * The only way to build one, as the constructor is private.
     */
    public static PopupMenu.OnMenuItemClickListener create(MootArticleDetailFragmentImpl fragment) {
        return new MootArticleMenuListener(fragment);
    }
}
