/*
 * Drives a single lounge board's post list on the individual-articles screen. init reads the board
 * number and the back-button flag from the fragment arguments, sets up the toolbar,
 * pull-to-refresh and the write button, then attaches a PostListAdapter and starts the first load.
 * Results come back through the adapter's load listener, which stops the loading indicators and
 * either shows the error or sets the title. register and unregister tie the adapter to the event
 * bus so it can reload after a post is written.
 */
package com.naver.plug.moot.ui.board;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesContract;

/** One lounge board's posts (the board under ARG_MENU_ID), in lounge mode. */
public class BoardPostsPresenter implements IndividualArticlesContract {
    private final IndividualArticlesBoardFragmentView fragment;
    private PostListAdapter adapter;
    private int boardNo;

    public BoardPostsPresenter(IndividualArticlesBoardFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void init() {
        Bundle args = fragment.getArguments();
        // A missing argument gives 0, which the adapter treats as all boards.
        boardNo = args.getInt("com.naver.glink.ARG_MENU_ID", 0);
        View back = fragment.findViewById(R.id.back);
        back.setVisibility(args.getBoolean("com.naver.glink.ARG_BACK_BUTTON") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> TabManager.popTab());
        fragment.findViewById(R.id.search).setVisibility(View.GONE);

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(fragment::onRefresh);

        adapter = new PostListAdapter(fragment.getContext());
        // Both the global loading indicator and the refresh spinner are stopped on every outcome,
        // for the first page and later pages alike.
        adapter.setOnLoadListener((response, error) -> {
            TabManager.hideLoading();
            swipeRefresh.setRefreshing(false);
            if (error != null) {
                fragment.showError(error);
                return;
            }
            fragment.hideError();
            // The title comes from the first post's board name, so an empty board keeps whatever
            // title was there.
            if (!response.data.isEmpty()) {
                ((TextView) fragment.findViewById(R.id.title)).setText(response.data.get(0).getBoardName());
            }
        });
        adapter.setListView(fragment.getListView());
        ArticleWriteHelper.setup(fragment.findViewById(R.id.article_write), boardNo, null);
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
        if (item instanceof PostListAdapter.PostItem) {
            // Only post rows open an article; the post number is cast to int for openArticle.
            TabManager.openArticle((int) ((PostListAdapter.PostItem) item).post.getPostNo());
        }
    }

    @Override
    public void loadArticles() {
        adapter.load(boardNo);
    }
}
