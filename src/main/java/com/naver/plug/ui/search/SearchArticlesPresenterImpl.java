/*
 * Builds an ArticlesAdapter on the view's list and two input presenters that both call search.
 * search copies the query into the results box and runs adapter.search on the menu id fixed in
 * init. onDestroy cancels the suggestion box's pending request. onResume reopens the keyboard only
 * while the suggestion box is visible.
 */
package com.naver.plug.ui.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.ui.search.editor.SearchEditorPresenter;
import com.naver.plug.ui.search.suggest.SearchSuggestPresenter;

/**
 * Searches the articles of the view's menu: first through the suggestion box, then through the
 * search box above the results.
 */
public class SearchArticlesPresenterImpl implements SearchArticlesPresenter {
    private final SearchArticlesFragmentView view;
    private ArticlesAdapter adapter;
    private SearchEditorPresenter editor;
    private SearchSuggestPresenter suggest;
    private int menuId;

    public SearchArticlesPresenterImpl(SearchArticlesFragmentView view) {
        this.view = view;
    }

    @Override
    public void init() {
        Menu menu = view.getMenu();
        // With no menu, the search covers all articles.
        menuId = menu != null ? menu.getMenuId() : Menu.ALL_ARTICLES_MENU_ID;
        view.findViewById(R.id.back).setOnClickListener(v -> TabManager.popTab());
        adapter = new ArticlesAdapter(view.getContext());
        adapter.attachListView(view.getListView());
        editor = new SearchEditorPresenter((EditText) view.findViewById(R.id.search_edit), this::search);
        // Both presenters take the same search method, so a query from either box ends up in the
        // results box and the list.
        suggest = new SearchSuggestPresenter(view.findViewById(R.id.search_suggest_layout), menuId, this::search);
    }

    private void search(String query) {
        // The query is copied into the results box first, so a tapped suggestion appears in the
        // box above the results.
        editor.setQuery(query);
        adapter.search(menuId, query, false);
    }

    @Override
    public void onResume() {
        // The keyboard opens only if the suggestion box is visible and its input actually took
        // focus. Once a search has hidden the box, resuming leaves the keyboard closed.
        if (suggest.isShown() && suggest.getInput().requestFocus()) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(suggest.getInput(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroy() {
        suggest.cancel();
    }

    @Override
    public void onPause() {
        // The fragment view itself is passed rather than a single input, whichever box holds
        // focus.
        KeyboardUtils.hideKeyboard(view.getContext(), view);
    }

    @Override
    public void onItemClick(ListView listView, int position) {
        Object item = listView.getItemAtPosition(position);
        // Rows that are not articles are ignored.
        if (item instanceof ArticlesAdapter.ArticleItem) {
            TabManager.openArticle(((ArticlesAdapter.ArticleItem) item).article.articleId);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }
}
