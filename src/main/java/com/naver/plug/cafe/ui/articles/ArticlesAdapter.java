/*
 * Backs a ListView with cafe article rows, plus one message row at the end while an error message
 * is set. loadMenu and search both go through startLoad. It either starts a fresh list, bumping
 * generation and resetting page, offset and lastPage, or refuses a follow-up page. Their response
 * listeners append rows through addArticles, which notifies OnDataChangedListener and posts
 * ArticleListEvent. onScroll, installed by attachListView, asks for the next page of the current
 * mode; a non-null query means search mode. Each request carries the generation it was sent under,
 * so responses for a replaced list are dropped.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cafe article rows of one menu (or of a search in a menu), loaded page by page as the list
 * scrolls to its end.
 */
public class ArticlesAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Sent as perPage by both the menu listing and the search request.
     */
    public static final int PAGE_SIZE = 20;

    public interface OnDataChangedListener {
        void onDataChanged(int menuId, Responses.ArticleList articles, PlugError error);
    }

    public static class ArticleItem {
        public final Article article;

        ArticleItem(Article article) {
            this.article = article;
        }
    }

    /**
     * Posted on the bus each time a page of articles has been shown.
     */
    public static class ArticleListEvent {
        public final int menuId;

        ArticleListEvent(int menuId) {
            this.menuId = menuId;
        }
    }

    private final Context context;
    private final List<ArticleItem> items = new ArrayList<>();
    /**
     * While non-null, adds one message row after the articles. Every successful page and clear()
     * reset it to null.
     */
    private String errorMessage;
    private OnDataChangedListener onDataChangedListener;
    private AbsListView.OnScrollListener onScrollListener;

    private int menuId;
    private String query;
    /**
     * Number of menu pages already shown. Each request asks for page + 1, so a fresh load asks for
     * page 1.
     */
    private int page;
    /**
     * Search cursor taken from the server's nextOffset. While it is 0, the next search response
     * replaces the rows instead of appending.
     */
    private int offset;
    /**
     * lastPage and loading only block follow-up pages; a fresh load resets lastPage and ignores
     * loading.
     */
    private boolean lastPage;
    private boolean loading;
    // Tells a stale response (from before a menu switch) from the current one.
    private int generation;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void attachListView(ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Loads the menu's first page, or with more the next page of what was loaded last.
     */
    public void loadMenu(int menuId, boolean more) {
        if (!startLoad(more)) {
            return;
        }
        // Only a fresh load adopts the arguments. With more, the menuId argument is ignored and
        // the stored menu continues, so scrolling always extends the list already shown.
        if (!more) {
            this.menuId = menuId;
            this.query = null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page + 1));
        params.put("perPage", String.valueOf(PAGE_SIZE));
        RequestBuilders.PLUG_API_GW.get("/cafe/menus/" + this.menuId + "/articles", params, Responses.ArticleList.class)
                .execute(context, new Listener<Responses.ArticleList>(generation) {
                    @Override
                    void onLoaded(Responses.ArticleList response) {
                        // An empty page also ends paging, so scrolling does not keep requesting an
                        // exhausted menu.
                        lastPage = response.metadata.isLastPage || response.articles.isEmpty();
                        // The comparison happens before the increment. The first response after a
                        // fresh load sees 0 and clears the old rows, then page becomes 1, so the
                        // next request asks for page 2.
                        addArticles(page++ == 0, response.articles, response);
                    }
                });
    }

    /**
     * Searches the menu's articles holding the query; with more, the next page of the last search.
     */
    public void search(int menuId, String query, boolean more) {
        if (!startLoad(more)) {
            return;
        }
        // As in loadMenu, a follow-up search reuses the stored menu and query, not the arguments.
        if (!more) {
            this.menuId = menuId;
            this.query = query;
        }
        Map<String, String> params = new HashMap<>();
        params.put("query", this.query);
        params.put("menuId", String.valueOf(this.menuId));
        params.put("offset", String.valueOf(offset));
        params.put("perPage", String.valueOf(PAGE_SIZE));
        RequestBuilders.PLUG_API_GW.get("/cafe/search/articles", params, Responses.ArticleSearch.class)
                .execute(context, new Listener<Responses.ArticleSearch>(generation) {
                    @Override
                    void onLoaded(Responses.ArticleSearch response) {
                        lastPage = response.metadata.isLastPage || response.articles.isEmpty();
                        // offset is tested before it is overwritten with nextOffset, so only the
                        // first response of a fresh search clears rows. The listener gets a null
                        // list, since this response is an ArticleSearch.
                        addArticles(offset == 0, response.articles, null);
                        offset = response.metadata.nextOffset;
                    }
                });
    }

    /**
     * Returns false only for a follow-up page while a load is running or after the last page. A
     * fresh load always proceeds, even mid-load; bumping generation turns the older request's
     * callbacks into no-ops.
     */
    private boolean startLoad(boolean more) {
        if (more && (loading || lastPage)) {
            return false;
        }
        if (!more) {
            generation++;
            page = 0;
            offset = 0;
            lastPage = false;
        }
        loading = true;
        return true;
    }

    /**
     * first replaces the current rows; otherwise the articles are appended after them.
     */
    private void addArticles(boolean first, List<Article> articles, Responses.ArticleList response) {
        if (first) {
            items.clear();
        }
        errorMessage = null;
        for (Article article : articles) {
            items.add(new ArticleItem(article));
        }
        notifyDataSetChanged();
        if (onDataChangedListener != null) {
            // response is null for search pages, and the error is always null on this path.
            onDataChangedListener.onDataChanged(menuId, response, null);
        }
        EventBus.post(new ArticleListEvent(menuId));
    }

    /**
     * Records the generation at send time; every callback compares it with the current one, so
     * only the latest list's request can change state.
     */
    private abstract class Listener<T extends Response> extends RequestListener<T> {
        private final int requested;

        Listener(int requested) {
            this.requested = requested;
        }

        abstract void onLoaded(T response);

        @Override
        public void onSuccess(@NonNull T response) {
            if (requested == generation) {
                onLoaded(response);
            }
        }

        @Override
        public void onFailure(@NonNull PlugError error) {
            // A failure is only reported. lastPage is untouched and the rows stay, so the next
            // scroll near the end tries the same page again.
            if (requested == generation && onDataChangedListener != null) {
                onDataChangedListener.onDataChanged(menuId, null, error);
            }
        }

        @Override
        public void onFinally(T response, PlugError error) {
            // Only the current generation's request clears loading. A stale request finishing late
            // must not unlock the flag held by the newer load.
            if (requested == generation) {
                loading = false;
            }
        }
    }

    /**
     * Reloads when an article was written in the shown menu (or anywhere, for all articles).
     */
    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent event) {
        // Only menu listings reload, never search results. The all-articles menu reloads for a
        // write in any menu.
        if (query == null && (menuId == Menu.ALL_ARTICLES_MENU_ID || menuId == event.menuId)) {
            loadMenu(menuId, false);
        }
    }

    public void clear() {
        items.clear();
        errorMessage = null;
        notifyDataSetChanged();
    }

    public void showErrorMessage(String message) {
        errorMessage = message;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 20 articles with an error set gives 21 rows, the last being the message.
        return items.size() + (errorMessage != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : errorMessage;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an article row and 1 the message row. The values must stay below
        // getViewTypeCount's 2 so ListView hands back recycled views of the matching layout.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view here always comes from the message layout, whose root is used directly
        // as the TextView.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_articles_message, parent, false);
            }
            ((TextView) convertView).setText(errorMessage);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_articles_article, parent, false);
        }
        Article article = items.get(position).article;
        ((TextView) convertView.findViewById(R.id.article_subject)).setText(article.subject);
        ((TextView) convertView.findViewById(R.id.article_info)).setText(context.getString(
                R.string.article_info_format, article.writerNickname, article.getFormattedWriteDate(),
                article.readCount, article.commentCount));
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.article_thumbnail);
        // Both branches set visibility, because a recycled row may still show the previous
        // article's thumbnail state.
        if (TextUtils.isEmpty(article.thumbnailImage)) {
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            Glide.with(context).load(article.thumbnailImage).into(thumbnail);
        }
        return convertView;
    }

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
        // Near the end of the rows: the next page.
        if (!items.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
            if (query != null) {
                search(menuId, query, true);
            } else {
                loadMenu(menuId, true);
            }
        }
    }
}
