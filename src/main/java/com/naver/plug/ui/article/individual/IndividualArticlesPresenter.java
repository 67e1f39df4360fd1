/*
 * Lists the articles of one board, taken from the fragment's arguments, in an ArticlesAdapter
 * attached to the fragment's list, with pull-to-refresh, search, back and write buttons. init must
 * run before the other methods, because it creates the adapter and refresh layout they use and
 * starts the first load. When a load finishes, the adapter's listener stops both loading
 * indicators and then shows either the error or the list. It also keeps the board returned by the
 * server, for the title and for search. register and unregister attach the adapter to the event
 * bus.
 */
package com.naver.plug.ui.article.individual;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.bus.EventBus;

/**
 * Lists the articles of the board given under ARG_MENU_ID, page by page.
 */
public class IndividualArticlesPresenter implements IndividualArticlesContract {
    private final IndividualArticlesBoardFragmentView fragment;
    private ArticlesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private int menuId;
    private Menu menu;

    public IndividualArticlesPresenter(IndividualArticlesBoardFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void init() {
        Bundle args = fragment.getArguments();
        // Without a menu id in the arguments, the list falls back to Menu.ALL_ARTICLES_MENU_ID.
        menuId = args.getInt("com.naver.glink.ARG_MENU_ID", Menu.ALL_ARTICLES_MENU_ID);
        View back = fragment.findViewById(R.id.back);
        back.setVisibility(args.getBoolean("com.naver.glink.ARG_BACK_BUTTON") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> TabManager.popTab());
        // menu is read when the button is tapped, so it is null until a successful load with a
        // board sets it.
        fragment.findViewById(R.id.search).setOnClickListener(v -> TabManager.openSearch(menu));

        swipeRefresh = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(fragment::onRefresh);

        adapter = new ArticlesAdapter(fragment.getContext());
        adapter.setOnDataChangedListener((loadedMenuId, articles, error) -> {
            // Both the first-load indicator shown before loadArticles and the pull-to-refresh
            // spinner are stopped on every result, whether it is a success or an error.
            TabManager.hideLoading();
            swipeRefresh.setRefreshing(false);
            if (error != null) {
                fragment.showError(error);
                return;
            }
            fragment.hideError();
            if (articles != null && articles.menu != null) {
                menu = articles.menu;
                ((TextView) fragment.findViewById(R.id.title)).setText(menu.getMenuName());
            }
        });
        adapter.attachListView(fragment.getListView());
        ArticleWriteHelper.setup(fragment.findViewById(R.id.article_write), menuId, null);
        TabManager.showLoading();
        loadArticles();
    }

    @Override
    public void register() {
        EventBus.register(adapter);
    }

    @Override
    public void unregister() {
        EventBus.unregister(adapter);
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        // Positions that hold other item types are ignored.
        if (item instanceof ArticlesAdapter.ArticleItem) {
            TabManager.openArticle(((ArticlesAdapter.ArticleItem) item).article.articleId);
        }
    }

    @Override
    public void loadArticles() {
        adapter.loadMenu(menuId, false);
    }
}
