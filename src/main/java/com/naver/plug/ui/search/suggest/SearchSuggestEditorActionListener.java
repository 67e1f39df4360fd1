/*
 * Adapter that forwards editor actions on the suggestion search field to
 * SearchSuggestPresenter.handleEditorAction with its bound presenter, returning true when that
 * handler consumed the action. Construction goes through create, which exposes only the listener
 * interface.
 */
package com.naver.plug.ui.search.suggest;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchSuggestEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchSuggestPresenter presenter;

    private SearchSuggestEditorActionListener(SearchSuggestPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return SearchSuggestPresenter.handleEditorAction(presenter, v, actionId, event);
    }

    public static TextView.OnEditorActionListener create(SearchSuggestPresenter presenter) {
        return new SearchSuggestEditorActionListener(presenter);
    }
}
