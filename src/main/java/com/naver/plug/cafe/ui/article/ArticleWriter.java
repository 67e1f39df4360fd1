/*
 * Opens an existing article for editing: it fetches the article, then hands its id, menu, subject
 * and contents to the write screen.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class ArticleWriter {

    /**
     * Loads the article and opens the write screen on it.
     */
    public static void modify(final Context context, final int articleId) {
        // The path is the id appended, e.g. 42 gives /cafe/articles/42.
        RequestBuilders.PLUG_API_GW.get("/cafe/articles/" + articleId, null, Responses.ArticleDetail.class)
                .execute(context, new RequestListener<Responses.ArticleDetail>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ArticleDetail article) {
                        // The write screen opens only after the fetch succeeds, filled with the
                        // fields the server returned.
                        TabManager.openWrite(new WritingArticle(articleId, article.menuId, article.property.subject,
                                article.getContents()), false, false);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // On failure the server's error message is shown as a short toast and no
                        // screen opens.
                        Toast.makeText(context, error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
