/*
 * Lists, page by page, the posts that a profile wrote, liked or commented on in the configured
 * lounge, under a header that shows their count. initView sets up swipe-to-refresh, the header,
 * the adapter and a scroll listener, then asks for cafe info; on success it calls the adapter's
 * reload. reload resets the paging state, cancels any request in flight and calls loadNextPage
 * once MootSession.loadPostCounts finishes. Only one posts request runs at a time, tracked by
 * pendingRequest, and onPostsLoaded or onPostsLoadFailed clears it. The inner adapter reads and
 * writes the presenter's nextPage, isFirstPage, isLastPage, paging and pendingRequest fields
 * directly.
 */
package com.naver.plug.ui.article.profile.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articles.holder.PostViewHolder;
import com.naver.plug.ui.article.profile.ProfileArticlesContract;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;

import java.util.ArrayList;

public class ProfileArticlesPresenter implements ProfileArticlesContract {

    /**
     * The scroll listener never loads more while the list's total row count, which includes the
     * header, is below this.
     */
    private static final int PAGE_SIZE = 30;
    private static final int LOAD_MORE_THRESHOLD = 15;

    ProfileArticlesFragmentView fragmentView;
    ProfileArticlesAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * Becomes -1 once a response says there is no next page, which stops scroll loading; reload
     * sets it back to 1.
     */
    int nextPage = 1;

    private String cafeType;
    private View headerView;
    private ProfileTab.Type tabType;

    /**
     * Bottom position already handled by onScroll, so repeated callbacks at the same bottom do not
     * fire loadNextPage again.
     */
    private int lastItemCount;
    /**
     * Taken from DebugLogger for the current tab in loadNextPage and shown by updateArticleCount.
     */
    private int articleCount = 0;

    boolean isFirstPage = true;
    boolean isLastPage = false; // 더 이상 보여 줄 글이 없는 페이지인지 알려 줍니다.
    /**
     * Supplies the next request's parameters; a non-empty response replaces it with its own
     * paging, and reload replaces it with a new Paging.
     */
    Paging paging = new Paging();
    /**
     * Non-null while a posts request is in flight; loadNextPage returns early until a callback or
     * reload clears it.
     */
    Request<MootResponses.MootBoardPostsResponse> pendingRequest;

    private ProfileArticlesPresenter(ProfileArticlesFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static ProfileArticlesContract create(ProfileArticlesFragmentView fragmentView) {
        return new ProfileArticlesPresenter(fragmentView);
    }

    @Override
    public void initView() {
        // Without arguments tabType stays null, so the adapter falls back to WRITE but
        // loadNextPage builds no path.
        if (fragmentView.getArguments() != null) {
            tabType = (ProfileTab.Type) fragmentView.getArguments().getSerializable("com.naver.glink.TYPE");
        }

        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Clears the list selection before reloading, so a stale checked row is not kept across a
        // refresh.
        refreshLayout.setOnRefreshListener(() -> {
            fragmentView.getListView().clearChoices();
            refresh();
        });
        // The spinner is not scaled and moves between 48dp and 112dp from the top.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dpToPx(48.0F), DensityUtil.dpToPx(112.0F));

        headerView = LayoutInflater.from(fragmentView.getContext()).inflate(R.layout.item_profile_articles_header, fragmentView.getListView(), false);
        // Added before setListAdapter, because older platform ListViews reject header views added
        // after an adapter is set.
        fragmentView.getListView().addHeaderView(headerView);

        adapter = new ProfileArticlesAdapter(fragmentView.getContext());
        fragmentView.setListAdapter(adapter);

        fragmentView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing to do
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the fragment's own list, with the android.R.id.list id, drives paging.
                if (view.getId() != android.R.id.list) {
                    return;
                }

                // Example: with 31 rows (30 posts plus the header), 31 visible from 0 gives
                // lastItem 31, which equals totalItemCount, so the checks go on.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem != totalItemCount) {
                    return;
                }

                if(lastItemCount == lastItem) {
                    return;
                }

                // Recorded before the size and last-page checks, so a rejected bottom position is
                // not checked again either.
                lastItemCount = lastItem;
                if (totalItemCount < PAGE_SIZE) {
                    return;
                }
                // 더이상 보여줄 게시물이 없으면 더 불러오기를 하지 않습니다.
                if (isLastPage) {
                    return;
                }

                // Continuing the example, position 30 + 15 > 31, nextPage is not -1, and 31 < 31 +
                // 15, so the next page is requested.
                if ((view.getLastVisiblePosition() + LOAD_MORE_THRESHOLD > totalItemCount)
                        && (nextPage != -1)
                        && (totalItemCount < firstVisibleItem + visibleItemCount + LOAD_MORE_THRESHOLD)) {
                    loadNextPage();
                }
            }
        });

        fragmentView.findViewById(R.id.back).setOnClickListener(v -> TabManager.popTab());

        // Loading starts only from this success callback; if the cafe info request fails, no posts
        // are requested.
        ApiRequests.requestCafeInfo(fragmentView.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                if (response instanceof Responses.CafeInfo) {
                    cafeType = ((Responses.CafeInfo) response).cafeType;
                }

                // For type "R" the header is hidden, but its 48dp height keeps the space; any
                // other type, or a null type when the response is not CafeInfo, shows it.
                if ("R".equals(cafeType)) {
                    headerView.setVisibility(View.INVISIBLE);
                    headerView.getLayoutParams().height = DensityUtil.dpToPx(48.0F);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }

                // Keeps the existing rows and shows the tab-level loading indicator while the
                // first page loads.
                adapter.reload(false, true);
            }
        });
    }

    @Override
    public void refresh() {
        // Does nothing when called before initView has created the adapter.
        if (adapter != null) {
            adapter.reload(true, false);
        }
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // Positions count the header, and getItemAtPosition allows for that offset; the header and
        // the empty placeholder are not Posts, so clicks on them are ignored.
        if (l.getItemAtPosition(position) instanceof Post) {
            // The post number is narrowed to int for openArticle.
            TabManager.openArticle((int) (((Post) l.getItemAtPosition(position)).getPostNo()));
        }
    }

    /**
     * 다음 페이지 데이터를 가져옵니다.
     */
    private void loadNextPage() {
        if (pendingRequest != null) {
            return;
        }

        // A fresh Paging, as created by reload, has no next-page parameters until initNext runs.
        if (paging.getNextPageParams() == null) {
            paging.initNext();
        }

        String path = "";
        // "-1" (or none) is the logged-in member's own profile.
        String id = fragmentView.getArguments() == null ? "-1" : fragmentView.getArguments().getString("com.naver.glink.OTHERPROFILE_ID", "-1");
        if ("-1".equals(id)) {
            id = String.valueOf(DebugLogger.getInstance().getUserId());
        }
        // Each tab uses its own endpoint under the same user and lounge, and its own count for the
        // header; LIKE also sends emotionType=LIKE.
        if (tabType == ProfileTab.Type.WRITE) {
            path = "/users/" + id + "/lounges" + "/" + GlinkSdk.getConfig().getLoungeId() + "/posts";
            articleCount = DebugLogger.getInstance().getPostCount();
        } else if (tabType == ProfileTab.Type.LIKE) {
            paging.putCustomParams(true, "emotionType", "LIKE");
            path = "/users/" + id + "/lounges" + "/" + GlinkSdk.getConfig().getLoungeId() + "/emotionPosts";
            articleCount = DebugLogger.getInstance().getLikedPostCount();
        } else if (tabType == ProfileTab.Type.COMMENT) {
            path = "/users/" + id + "/lounges" + "/" + GlinkSdk.getConfig().getLoungeId() + "/commentPosts";
            articleCount = DebugLogger.getInstance().getCommentedPostCount();
        }

        // The request is stored at once, so scroll events that arrive before a response are
        // dropped by the guard above.
        pendingRequest = MootApi.requestPosts(
                path,
                paging.getNextPageParams(),
                response -> onPostsLoaded(response),
                error -> onPostsLoadFailed(error)
        );
    }

    final void updateArticleCount() {
        TextView articleCountView = (TextView) headerView
                .findViewById(R.id.profile_articles_count);
        // 보여 줄 대상이 몇개인지 숫자를 업데이트 합니다.
        articleCountView.setText(String.format(fragmentView.getString(R.string.article_count_message), articleCount));
        articleCountView.setVisibility(View.VISIBLE);
    }

    private void onPostsLoadFailed(PlugError error) {
        // Clearing the request lets a later scroll or refresh try again; the rows already loaded
        // stay as they are.
        pendingRequest = null;
        TabManager.hideLoading();
        refreshLayout.setRefreshing(false);
    }

    private void onPostsLoaded(MootResponses.MootBoardPostsResponse response) {
        pendingRequest = null;
        // A missing next page marks the last page before the data checks, so an empty first
        // response can be told apart from an empty middle page.
        if (response.paging.getNextPageParams() == null) {
            isLastPage = true;
        }
        // The first page replaces all rows, including a placeholder. The load after cafe info or a
        // refresh may have left old rows in place until now.
        if (isFirstPage) {
            adapter.clear();
        }
        DebugLogger.getInstance().log(getClass().getSimpleName() + "isLastPage: " + isLastPage);
        DebugLogger.getInstance().log(getClass().getSimpleName() + "isFirstPage: " + isFirstPage);
        // Only a non-empty page advances paging; an empty page keeps the old paging and leaves
        // isFirstPage as it was.
        if (response.data != null && response.data.size() != 0) {
            adapter.addAll(response.data);
            paging = response.paging;
            isFirstPage = false;
            isLastPage = !response.paging.hasNextPage();
            if (!response.paging.hasNextPage()) {
                nextPage = -1;
                isLastPage = true;
            }
            adapter.removeEmptyPlaceholder();
        } else if (isFirstPage && isLastPage) {
            adapter.addEmptyPlaceholder();
        }
        // Loading indicators are stopped on every response, empty ones included.
        updateArticleCount();
        fragmentView.onLoadFinished();
        TabManager.hideLoading();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Holds Post rows and, for an empty result, an Integer placeholder; its view type is chosen by
     * the row's class.
     */
    private class ProfileArticlesAdapter extends ArrayAdapter<Object> {
        private static final int VIEW_TYPE_ARTICLE = 0;
        private static final int VIEW_TYPE_EMPTY = 1;
        private static final int VIEW_TYPE_PENDING = 2;
        private static final int VIEW_TYPE_DELETED = 3;

        private ProfileTab.Type tabType;

        ProfileArticlesAdapter(Context context) {
            super(context, 0, new ArrayList<Object>());

            // Copies the presenter's tab, read in initView just before this adapter is built, and
            // uses WRITE when the tab is null or not one of the three.
            tabType = ProfileArticlesPresenter.this.tabType;
            if (!ProfileTab.Type.WRITE.equals(tabType)
                    && !ProfileTab.Type.COMMENT.equals(tabType)
                    && !ProfileTab.Type.LIKE.equals(tabType)) {
                tabType = ProfileTab.Type.WRITE;
            }
        }

        /**
         * A Post is an article row, and anything else, such as the Integer placeholder, is shown
         * as the empty view.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof Post) {
                return VIEW_TYPE_ARTICLE;
            }

            return VIEW_TYPE_EMPTY;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps a separate recycling pool for each of the four declared types.
            return 4;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_ARTICLE:
                    return getArticleView(position, convertView, parent);

                case VIEW_TYPE_EMPTY:
                    return getEmptyView(convertView, parent);

                case VIEW_TYPE_PENDING:
                    // The pending layout is inflated once and then reused as is, with nothing to
                    // bind.
                    if (convertView == null) {
                        return LayoutInflater.from(getContext())
                                .inflate(R.layout.item_profile_pending_message, parent, false);
                    }

                    return convertView;

                case VIEW_TYPE_DELETED:
                    return getDeletedView(convertView, parent);
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        private View getEmptyView(View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                // Padding is set only on a fresh inflate; for example, a parent 800px tall gives
                // 100px in landscape and 200px in portrait.
                if (GlinkSdk.isLandscape()) {
                    v.setPadding(0, parent.getHeight() / 8, 0, 0);
                } else {
                    v.setPadding(0, parent.getHeight() / 4, 0, 0);
                }
                v.invalidate();
            }

            TextView tvMessage = (TextView) v.findViewById(R.id.tv_no_article_error);
            // The message depends on the tab; getTabType is never null, because the constructor
            // falls back to WRITE.
            switch (getTabType()) {
                case WRITE:
                    tvMessage.setText(fragmentView.getString(R.string.error_no_article_wirte));
                    break;
                case COMMENT:
                    tvMessage.setText(fragmentView.getString(R.string.error_no_article_comment));
                    break;
                case LIKE:
                    tvMessage.setText(fragmentView.getString(R.string.error_no_article_like));
                    break;
            }

            return v;
        }

        private View getArticleView(int position, View convertView, ViewGroup parent) {
            Post item = (Post) getItem(position);

            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article_moot, parent, false);
            }

            // The holder is cached in the view's tag, so a recycled row is only bound again, not
            // searched again.
            PostViewHolder viewHolder = (PostViewHolder) v.getTag();
            if (viewHolder == null) {
                viewHolder = new PostViewHolder(v);
                v.setTag(viewHolder);
            }

            viewHolder.bind(getContext(), item, null);

            return v;
        }

        private View getDeletedView(View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_deleted_article, parent, false);
            }
            return v;
        }

        ProfileTab.Type getTabType() {
            return tabType;
        }

        /**
         * hasToClear drops the Post rows first; the first response of the new load clears whatever
         * remains in any case.
         */
        void reload(boolean hasToClear, boolean updateTabManager) {
            if (hasToClear) {
                removeArticles();
            }
            nextPage = 1;
            isFirstPage = true;
            isLastPage = false;
            paging = new Paging();

            // Cancelling the older request stops its late response from mixing into the reset
            // paging state.
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }
            if (updateTabManager) {
                TabManager.showLoading();
            }
            // The header's count is read again with the first page.
            MootSession.loadPostCounts(ProfileArticlesPresenter.this::loadNextPage);
        }

        /**
         * 빈페이지를 리스트에 추가해줍니다.
         */
        void addEmptyPlaceholder() {
            // The int is autoboxed into an Integer row, which getItemViewType maps to the empty
            // view.
            add(VIEW_TYPE_EMPTY);
        }

        void removeArticles() {
            // Goes backward, so removing a row does not shift the rows still to be visited.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Post) {
                    remove(getItem(i));
                }
            }
        }

        void removeEmptyPlaceholder() {
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Integer && getItem(i) == Integer.valueOf(VIEW_TYPE_EMPTY)) {
                    // ArrayAdapter.remove(Object) takes the boxed VIEW_TYPE_EMPTY and removes the
                    // first row equal to it.
                    remove(VIEW_TYPE_EMPTY);
                }
            }
        }
    }
}
