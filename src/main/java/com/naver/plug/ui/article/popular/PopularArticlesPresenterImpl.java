/*
 * Drives the popular articles screen through an ArticlesAdapter bound to the fragment's list. load
 * wires the header, the swipe-refresh layout and the adapter, and it must run before any other
 * method, since they all use the fields it sets. refresh asks the adapter for the popular menu,
 * and pullToRefresh shows the spinner before doing the same. The adapter's data callback then
 * clears the spinner and shows or hides the error overlay. pause only stops the spinner.
 */
package com.naver.plug.ui.article.popular;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.tabs.TabManager;

/**
 * Lists the popular articles page by page; each resume reloads them from the first page.
 */
public class PopularArticlesPresenterImpl implements PopularArticlesPresenter {
    private final PopularArticlesFragmentView fragment;
    private ArticlesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    public PopularArticlesPresenterImpl(PopularArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void load() {
        View back = fragment.findViewById(R.id.back);
        back.setOnClickListener(v -> TabManager.popTab());
        fragment.findViewById(R.id.search).setVisibility(View.GONE);
        ((TextView) fragment.findViewById(R.id.title)).setText(R.string.popular_articles);

        swipeRefresh = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // The swipe gesture is routed through the fragment's onRefresh, not straight to refresh.
        swipeRefresh.setOnRefreshListener(fragment::onRefresh);

        adapter = new ArticlesAdapter(fragment.getContext());
        // Runs after every load, whether it worked or not, so the spinner is always cleared here;
        // a null error means the load worked.
        adapter.setOnDataChangedListener((menuId, articles, error) -> {
            swipeRefresh.setRefreshing(false);
            if (error != null) {
                fragment.showError(error);
            } else {
                fragment.hideError();
            }
        });
        adapter.attachListView(fragment.getListView());
    }

    @Override
    public void refresh() {
        adapter.loadMenu(Menu.POPULAR_MENU_ID, false);
    }

    @Override
    public void pause() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        // Only article rows open an article; a tap on any other row is ignored.
        if (item instanceof ArticlesAdapter.ArticleItem) {
            TabManager.openArticle(((ArticlesAdapter.ArticleItem) item).article.articleId);
        }
    }

    @Override
    public void pullToRefresh() {
        swipeRefresh.setRefreshing(true);
        refresh();
    }
}
