/*
 * Each text change cancels any pending request and clears the list. For non-blank trimmed text it
 * sends a GET to /cafe/search/suggest with query and menuId, and the reply replaces the list.
 * submit is reached by tapping a suggestion or by the shared editor action; it hides the whole
 * layout, so isShown turns false, and then notifies the listener. cancel is exposed for the
 * owner's teardown.
 */
package com.naver.plug.ui.search.suggest;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.util.TextWatcherAdapter;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.search.editor.SearchEditorPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suggestion box shown before a search: typing lists the server's suggestions for the text;
 * picking one, or the keyboard's search action, searches.
 */
public class SearchSuggestPresenter {

    public static class SuggestResponse extends Response {
        /**
         * It starts as an empty list, so a reply without suggestions adds nothing.
         */
        public List<String> suggestions = new ArrayList<>();
    }

    private final View layout;
    private final EditText input;
    private final ArrayAdapter<String> adapter;
    private final int menuId;
    private final SearchEditorPresenter.OnSearchListener listener;
    /**
     * Only the latest request is kept here, and the one before it is cancelled before being
     * replaced.
     */
    private Request<SuggestResponse> pending;

    public SearchSuggestPresenter(View layout, int menuId, SearchEditorPresenter.OnSearchListener listener) {
        this.layout = layout;
        this.menuId = menuId;
        this.listener = listener;
        input = (EditText) layout.findViewById(R.id.search_suggest_input);
        adapter = new ArrayAdapter<>(layout.getContext(), R.layout.item_search_suggest);
        ListView list = (ListView) layout.findViewById(R.id.search_suggest_list);
        list.setAdapter(adapter);
        // The tapped suggestion is submitted unchanged.
        list.setOnItemClickListener((parent, view, position, id) -> submit(adapter.getItem(position)));
        input.setOnEditorActionListener(SearchSuggestEditorActionListener.create(this));
        input.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  ab " asks for "ab", and whitespace-only text clears
                // the list without sending a request.
                requestSuggestions(s.toString().trim());
            }
        });
    }

    static boolean handleEditorAction(SearchSuggestPresenter presenter, TextView v, int actionId, KeyEvent event) {
        // submit is passed as the listener, so the keyboard's search hides the box just as a
        // tapped suggestion does.
        return SearchEditorPresenter.onEditorAction(v, actionId, event, presenter::submit);
    }

    void submit(String query) {
        // The box is hidden before the listener runs, so isShown is already false during the
        // search.
        layout.setVisibility(View.GONE);
        listener.onSearch(query);
    }

    void requestSuggestions(String query) {
        // The previous request is cancelled before the list is cleared, so only the newest query's
        // request is left in flight.
        cancel();
        adapter.clear();
        if (query.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("menuId", String.valueOf(menuId));
        pending = RequestBuilders.PLUG_API_GW.get("/cafe/search/suggest", params, SuggestResponse.class);
        pending.execute(layout.getContext(), new RequestListener<SuggestResponse>() {
            @Override
            public void onSuccess(@NonNull SuggestResponse response) {
                // The list is replaced, not appended to.
                adapter.clear();
                adapter.addAll(response.suggestions);
            }
        });
    }

    public boolean isShown() {
        return layout.getVisibility() == View.VISIBLE;
    }

    public View getInput() {
        return input;
    }

    public void cancel() {
        // pending is null until the first non-blank text, so this does nothing before then.
        if (pending != null) {
            pending.cancel();
        }
    }
}
