/*
 * Fills a short list with up to ten popular cafe articles fetched by refresh, followed by one "see
 * all" row. Every finished request is reported to OnArticlesLoadListener. Rows are replaced only
 * on success, so a failed refresh leaves the previous rows shown while the listener still gets the
 * error.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The popular-articles strip: the first page of popular articles and a last "see all" item.
 */
public class PopularArticlesAdapter extends BaseAdapter {

    public interface OnArticlesLoadListener {
        void onArticlesLoaded(Responses.ArticleList articles, PlugError error);
    }

    /**
     * article is null for the "see all" item.
     */
    public static class PopularItem {
        public final Article article;

        PopularItem(Article article) {
            this.article = article;
        }
    }

    private final Context context;
    private final List<PopularItem> items = new ArrayList<>();
    private OnArticlesLoadListener onArticlesLoadListener;

    public PopularArticlesAdapter(Context context) {
        this.context = context;
    }

    public void setOnArticlesLoadListener(OnArticlesLoadListener listener) {
        this.onArticlesLoadListener = listener;
    }

    public void refresh() {
        // No page parameter is sent and perPage is fixed at 10, so only the first page is ever
        // fetched.
        RequestBuilders.PLUG_API_GW.get("/cafe/menus/" + Menu.POPULAR_MENU_ID + "/articles",
                Collections.singletonMap("perPage", "10"), Responses.ArticleList.class)
                .execute(context, new RequestListener<Responses.ArticleList>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ArticleList response) {
                        // Clearing inside the success callback keeps the old rows visible until
                        // new ones arrive.
                        items.clear();
                        for (Article article : response.articles) {
                            items.add(new PopularItem(article));
                        }
                        // The "see all" row is added only when there is at least one article, so
                        // an empty response leaves the list empty with a count of 0.
                        if (!items.isEmpty()) {
                            items.add(new PopularItem(null));
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFinally(Responses.ArticleList response, PlugError error) {
                        // Runs for both success and failure, passing on whatever response and
                        // error the request layer hands over.
                        if (onArticlesLoadListener != null) {
                            onArticlesLoadListener.onArticlesLoaded(response, error);
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popular_article, parent, false);
        }
        Article article = items.get(position).article;
        ((TextView) convertView).setText(article != null ? article.subject : context.getString(R.string.popular_articles_more));
        return convertView;
    }
}
