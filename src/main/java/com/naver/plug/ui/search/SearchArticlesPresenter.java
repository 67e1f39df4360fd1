/*
 * The lifecycle and list hooks a search screen forwards to its presenter, plus the adapter it
 * shows.
 */
package com.naver.plug.ui.search;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Presenter of the article search screen.
 */
public interface SearchArticlesPresenter {
    void init();

    void onResume();

    void onDestroy();

    void onPause();

    void onItemClick(ListView listView, int position);

    ListAdapter getAdapter();
}
