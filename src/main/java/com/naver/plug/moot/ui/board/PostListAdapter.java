/*
 * Pages a lounge board's posts into a ListView. load resets to the first page and cancels any
 * request in flight; scrolling within a few rows of the end asks for the next page while no
 * request is pending. Each answer appends posts, stores the new paging and reports to the load
 * listener. Only one request is tracked at a time in the request field, and an otto subscription
 * reloads the list after a post is written.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.holder.PostViewHolder;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The posts of one lounge board (0: all boards). load starts from the first page; the next page
 * is asked for when the list is scrolled near its end.
 */
public class PostListAdapter extends BaseAdapter {
    /**
     * How many rows before the end the next page is asked for; e.g. with 20 rows and 10 visible
     * from row 6, 6 + 10 + 5 = 21 >= 20 starts a load.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    public static class PostItem {
        public final Post post;

        PostItem(Post post) {
            this.post = post;
        }
    }

    /** response is null when the load failed, error is null when it succeeded. */
    public interface OnLoadListener {
        void onLoad(MootResponses.MootBoardPostsResponse response, PlugError error);
    }

    private final Context context;
    private final List<PostItem> items = new ArrayList<>();
    private OnLoadListener onLoadListener;
    /**
     * Outer scroll listener, called from the one setListView installs, because the list holds only
     * one scroll listener.
     */
    private AbsListView.OnScrollListener onScrollListener;
    private int boardNo;
    private Paging paging = Paging.FIRST_PAGE;
    /**
     * The request in flight, or null; it also blocks a second page from being asked for at the
     * same time.
     */
    private MootRequest<MootResponses.MootBoardPostsResponse> request;

    public PostListAdapter(Context context) {
        this.context = context;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setListView(ListView listView) {
        listView.setAdapter(this);
        // This listener both forwards scroll events and drives paging, so setting another listener
        // on the list itself would stop paging.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // An empty list never triggers paging, so the first page has to come from load.
                if (!items.isEmpty() && firstVisibleItem + visibleItemCount + LOAD_MORE_THRESHOLD >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    public void load(int boardNo) {
        this.boardNo = boardNo;
        // Cancelling first replaces a load in flight, such as an unfinished next page, with the
        // first-page request.
        if (request != null) {
            request.cancel();
        }
        request(null, true);
    }

    private void loadNextPage() {
        // Nothing is asked for while a request is pending or when the paging reports no further
        // page.
        if (request == null && paging.hasNextPage()) {
            request(paging.getNextPageParams(), false);
        }
    }

    private void request(Map<String, String> pageParams, boolean firstPage) {
        request = MootApi.getBoardPosts(GlinkSdk.getConfig().getLoungeId(), boardNo, pageParams, response -> {
            // Clearing the field first lets the next scroll ask for the following page.
            request = null;
            // Only a first-page answer replaces the rows; later pages append.
            if (firstPage) {
                items.clear();
            }
            for (Post post : response.data) {
                items.add(new PostItem(post));
            }
            paging = response.paging;
            notifyDataSetChanged();
            onLoadListener.onLoad(response, null);
        }, error -> {
            request = null;
            onLoadListener.onLoad(null, error);
        });
    }

    /** Reloads when a post was written in the shown board (or anywhere, for all boards). */
    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent event) {
        // Board 0 shows every board, so any written post reloads it; otherwise only a post whose
        // menu id matches the board does.
        if (boardNo == 0 || boardNo == event.menuId) {
            load(boardNo);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PostItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).post.getPostNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_articles_article_moot, parent, false);
            v.setTag(new PostViewHolder(v));
        }
        ((PostViewHolder) v.getTag()).bind(context, getItem(position).post, null);
        return v;
    }
}
