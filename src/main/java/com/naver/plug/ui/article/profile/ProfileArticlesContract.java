/*
 * The operations a profile articles screen exposes: building its views, reloading, and handling a
 * tapped list row.
 */
package com.naver.plug.ui.article.profile;

import android.view.View;
import android.widget.ListView;

public interface ProfileArticlesContract {
    void initView();

    void refresh();

    void onItemClick(ListView list, View view, int position, long id);
}
