/*
 * Holds one tab's state, shared with MediaTabs: the final type, radio id and menu, plus a list and
 * adapter that stay null until the tab is first shown.
 */
package com.naver.plug.ui.media.tabs;

import android.widget.ListView;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;

/**
 * One media tab: its type, its radio button id and, once shown, its list.
 */
public class MediaTab {
    public enum Type {
        PHOTOS, VIDEOS
    }

    public final Type type;
    public final int menuId;
    final Menu menu;
    ListView list;
    ArticlesAdapter adapter;

    MediaTab(Type type, int menuId, Menu menu) {
        this.type = type;
        this.menuId = menuId;
        this.menu = menu;
    }
}
