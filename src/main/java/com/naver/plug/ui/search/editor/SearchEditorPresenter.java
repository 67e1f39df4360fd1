/*
 * Holds the results-box EditText and its listener. The static onEditorAction is the one submit
 * rule shared by this box and the suggestion box, each passing its own listener. setQuery writes
 * text back into the box with the cursor at the end.
 */
package com.naver.plug.ui.search.editor;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.plug.cafe.util.KeyboardUtils;

/**
 * The search box above the results: the keyboard's search action searches its text; a blank text
 * searches nothing.
 */
public class SearchEditorPresenter {

    public interface OnSearchListener {
        void onSearch(String query);
    }

    private final EditText editText;
    private final OnSearchListener listener;

    public SearchEditorPresenter(EditText editText, OnSearchListener listener) {
        this.editText = editText;
        this.listener = listener;
        editText.setOnEditorActionListener(SearchEditorActionListener.create(this));
    }

    public void setQuery(String query) {
        editText.setText(query);
        // query must not be null. For example, "abc" puts the cursor at 3.
        editText.setSelection(query.length());
    }

    static boolean handleEditorAction(SearchEditorPresenter presenter, TextView v, int actionId, KeyEvent event) {
        return onEditorAction(v, actionId, event, presenter.listener);
    }

    /**
     * Shared with the suggestion box: the search action or the enter key submits the trimmed text.
     */
    public static boolean onEditorAction(TextView v, int actionId, KeyEvent event, OnSearchListener listener) {
        // The search action always counts. The enter key counts only on key-down, so one press is
        // not handled twice, and any other action returns false.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null
                || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        String query = v.getText().toString().trim();
        // A blank query still returns true, so the key is consumed while nothing is searched. For
        // example, "  " trims to "" and the keyboard stays open.
        if (!query.isEmpty()) {
            KeyboardUtils.hideKeyboard(v.getContext(), v);
            listener.onSearch(query);
        }
        return true;
    }
}
