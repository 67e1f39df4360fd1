/*
 * Static helper that makes a write button visible and binds its click.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

/**
 * Wires a list's write button: it opens the write screen for the list's menu.
 */
public final class ArticleWriteHelper {

    public interface OnWriteClickListener {
        void onWriteClick();
    }

    /**
     * Static-only, so it is never instantiated.
     */
    private ArticleWriteHelper() {
    }

    public static void setup(View writeButton, final int menuId, final OnWriteClickListener listener) {
        writeButton.setVisibility(View.VISIBLE);
        writeButton.setOnClickListener(v -> {
            if (listener != null) {
                // The optional listener runs first, then the write screen opens on a new, blank
                // article in menuId.
                listener.onWriteClick();
            }
            TabManager.openWrite(new WritingArticle(menuId, "", ""), false, false);
        });
    }
}
