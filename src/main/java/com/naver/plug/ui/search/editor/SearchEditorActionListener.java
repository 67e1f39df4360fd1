/*
 * Adapter that forwards soft-keyboard editor actions from a TextView to
 * SearchEditorPresenter.handleEditorAction along with the bound presenter; the boolean it returns
 * tells the TextView whether the action was consumed. Instances come only from create.
 */
package com.naver.plug.ui.search.editor;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchEditorPresenter presenter;

    private SearchEditorActionListener(SearchEditorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return SearchEditorPresenter.handleEditorAction(presenter, v, actionId, event);
    }

    public static TextView.OnEditorActionListener create(SearchEditorPresenter presenter) {
        return new SearchEditorActionListener(presenter);
    }
}
