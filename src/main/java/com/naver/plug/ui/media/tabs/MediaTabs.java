/*
 * Static helpers for the tab list built by createTabs, where each tab's ListView is made only when
 * needed. showTab takes the checked radio id. On first display the matching tab gets a new
 * ListView and ArticlesAdapter, added to the content container and loaded, and then every tab that
 * has a list is shown or hidden. selectTab reloads a tab only if its adapter exists and is empty.
 * Item taps go to openItem, which plays videos through a server lookup and opens other articles in
 * TabManager.
 */
package com.naver.plug.ui.media.tabs;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.core.api.request.RequestListener;

import java.util.Arrays;
import java.util.List;

/**
 * The photo and video tabs: each lists the articles holding images or videos, page by page.
 */
public final class MediaTabs {
    private MediaTabs() {
    }

    /**
     * Arrays.asList returns a fixed-size list, so tabs cannot be added or removed later.
     */
    static List<MediaTab> createTabs() {
        return Arrays.asList(new MediaTab(MediaTab.Type.PHOTOS, R.id.media_menu_image, Menu.allImages("")),
                new MediaTab(MediaTab.Type.VIDEOS, R.id.media_menu_video, Menu.allVideos("")));
    }

    /**
     * Shows the checked tab's list in root (made and loaded the first time) and hides the others.
     */
    static void showTab(List<MediaTab> tabs, ViewGroup root, int checkedId) {
        ViewGroup content = (ViewGroup) root.findViewById(R.id.media_content);
        for (final MediaTab tab : tabs) {
            // Only the first showing of a tab builds its list. A tab that is never checked keeps a
            // null list and adapter.
            if (tab.menuId == checkedId && tab.list == null) {
                tab.list = new ListView(root.getContext());
                tab.adapter = new ArticlesAdapter(root.getContext());
                tab.adapter.attachListView(tab.list);
                tab.list.setOnItemClickListener((parent, view, position, id) -> {
                    Object item = parent.getItemAtPosition(position);
                    // Rows that are not ArticleItem are ignored.
                    if (item instanceof ArticlesAdapter.ArticleItem) {
                        openItem(view, ((ArticlesAdapter.ArticleItem) item).article);
                    }
                });
                content.addView(tab.list);
                // The first load starts right after the list is attached to the container.
                tab.adapter.loadMenu(tab.menu.getMenuId(), false);
            }
            if (tab.list != null) {
                // This runs for every tab, including those built on earlier calls, so only the
                // checked tab's list is visible.
                tab.list.setVisibility(tab.menuId == checkedId ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Loads the tab's list unless it already holds articles.
     */
    static void selectTab(List<MediaTab> tabs, int menuId) {
        for (MediaTab tab : tabs) {
            // A tab never shown has no adapter and is skipped. A tab that already holds rows keeps
            // them without reloading.
            if (tab.menuId == menuId && tab.adapter != null && tab.adapter.isEmpty()) {
                tab.adapter.loadMenu(tab.menu.getMenuId(), false);
            }
        }
    }

    private static void openItem(View view, Article article) {
        if (article.movie) {
            // The path is built from the article id. For example, id 42 gives
            // "/cafe/articles/42/video".
            playVideo(view, "/cafe/articles/" + article.articleId + "/video");
        } else {
            TabManager.openArticle(article.articleId);
        }
    }

    /**
     * Asks the server for the video's play URL and plays it full screen.
     */
    public static void playVideo(final View view, String path) {
        RequestBuilders.PLUG_API_GW.get(path, null, Responses.VideoPlay.class)
                .execute(view.getContext(), new RequestListener<Responses.VideoPlay>() {
                    @Override
                    public void onSuccess(@NonNull Responses.VideoPlay response) {
                        // A video that is still encoding, or a reply with no play URL, only shows
                        // a short toast.
                        if (!response.isEncodingComplete || TextUtils.isEmpty(response.playUrl)) {
                            Toast.makeText(view.getContext(), R.string.video_not_ready, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        TabManager.playVideo(response.playUrl);
                    }
                });
    }
}
