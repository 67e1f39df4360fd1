/*
 * Passes taps on the popular-articles list to the static
 * ArticlesMainPresenterImpl.onPopularItemClick. The call carries the presenter this listener was
 * created for, together with the original adapter view, item view, position and id unchanged.
 */
package com.naver.plug.ui.article.main.list;

import android.view.View;
import android.widget.AdapterView;

/* Package */ final class PopularItemClickListener implements AdapterView.OnItemClickListener {
    private final ArticlesMainPresenterImpl presenter;

    private PopularItemClickListener(ArticlesMainPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticlesMainPresenterImpl.onPopularItemClick(presenter, parent, view, position, id);
    }

    public static AdapterView.OnItemClickListener create(ArticlesMainPresenterImpl presenter) {
        return new PopularItemClickListener(presenter);
    }
}
