/*
 * Keeps the window's views and current tab in static fields filled by initialize, which must run
 * before the other methods. Checking a radio button goes through a listener that rebuilds the
 * stack for the new tab: all screens are removed, then the tab's root screen is added off the back
 * stack. The open and show methods push screens on top with addToBackStack, so popTab returns to
 * what was beneath and never removes the root. A full-screen video view is kept apart from the
 * stack, directly in the root view.
 */
package com.naver.plug.cafe.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PlugLifecycle;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.base.PlugFragmentView;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.cafe.model.Menu;

/**
 * Builds the tab bar of fragment_main and opens the screens of the window. A tab's first screen
 * stays under the back stack; the screens opened from it are pushed on FragmentStack's back stack.
 */
public class TabManager {
    /**
     * All static, so there is one window's state at a time; a new initialize replaces it.
     */
    private static Context context;
    private static RadioGroup tabGroup;
    private static View loadingView;
    private static Tab.Type currentTabType;
    private static FragmentView tabView;
    private static ViewGroup rootView;
    private static PlugVideoView videoView;

    public static void initialize(Context context, View rootView, StartTo startTo) {
        TabManager.context = context;
        TabManager.rootView = (ViewGroup) rootView;
        // The old reference is forgotten; the new root view starts with no video.
        videoView = null;
        if (context instanceof Activity) {
            // Adds the lifecycle fragment once per Activity.
            PlugLifecycle.attach((Activity) context);
        }
        tabView = null;
        currentTabType = null;
        // The container is bound to whichever entry is on top now, so removing that entry later
        // drops every screen.
        FragmentStack.getInstance().setContainer((ViewGroup) rootView.findViewById(R.id.tab_container));
        loadingView = rootView.findViewById(R.id.tab_loading);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.tab_group);

        // With no start target, or one without a tab, the window starts on BANNERS.
        Tab.Type startTab = startTo != null && startTo.tabType != null ? startTo.tabType : Tab.Type.BANNERS;
        // Checked before the listener exists, so this does not trigger selectTab; the next line
        // runs it once.
        tabGroup.check(tabButtonId(startTab));
        selectTab(startTab, startTo != null ? startTo.destination : StartTo.To.JUST_TAB);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (Tab.Type type : Tab.Type.values()) {
                // Checking the current tab again does nothing, so openTab on the shown tab keeps
                // its pushed screens.
                if (tabButtonId(type) == checkedId && type != currentTabType) {
                    selectTab(type, StartTo.To.JUST_TAB);
                }
            }
        });

        if (startTo != null) {
            // Only these three push a screen; other destinations add nothing here, and ALL_VIDEOS
            // only chooses which list the media tab opens.
            switch (startTo.destination) {
                case ARTICLE:
                    openArticle(startTo.articleId);
                    break;
                case WRITE:
                    openWrite(startTo.article, false, false);
                    break;
                case MENU:
                    openMenu(startTo.menuId, false, false);
                    break;
            }
        }
    }

    private static int tabButtonId(Tab.Type type) {
        switch (type) {
            case NOTICE:
                return R.id.tab_articles;
            case ALL_MEDIA:
                return R.id.tab_media;
            case PROFILE:
                return R.id.tab_profile;
            default:
                // BANNERS falls through to the default, the home button.
                return R.id.tab_home;
        }
    }

    private static void selectTab(Tab.Type type, StartTo.To destination) {
        // Clearing first removes the previous root and its pushed screens; dialogs stay.
        clearScreens();
        currentTabType = type;
        tabView = createTabView(type, destination);
        if (tabView != null) {
            // Added without addToBackStack, so size does not count it and pop leaves it.
            FragmentStack.getInstance().beginTransaction().add(tabView, type.name()).commit();
            if (tabView instanceof PlugFragmentView) {
                ((PlugFragmentView) tabView).onVisible();
            }
        }
    }

    private static FragmentView createTabView(Tab.Type type, StartTo.To destination) {
        switch (type) {
            case NOTICE:
                return ArticlesMainFragmentView.newInstance(context, Menu.INVALID_MENU_ID);
            case ALL_MEDIA:
                // Videos only when started for ALL_VIDEOS; any other switch to this tab shows
                // photos.
                return createMediaTab(destination == StartTo.To.ALL_VIDEOS);
            case PROFILE:
                return ProfileMainFragmentView.newInstance(context, false, null, true);
            default:
                return BannersFragmentView.newInstance(context);
        }
    }

    private static FragmentView createMediaTab(boolean videos) {
        return MediaTabFragmentView.newInstance(context, videos ? MediaTab.Type.VIDEOS : MediaTab.Type.PHOTOS);
    }

    /** Removes every screen (not the dialogs) from the stack. */
    private static void clearScreens() {
        FragmentStack stack = FragmentStack.getInstance();
        // Goes bottom first over a copy of the list, so no lower screen is shown again while the
        // stack empties.
        for (FragmentView view : stack.getFragments()) {
            if (!(view instanceof com.naver.plug.ui.base.DialogFragmentView)) {
                stack.beginTransaction().remove(view).commit();
            }
        }
    }

    private static void push(FragmentView view) {
        if (view != null) {
            // The class name followed by the current milliseconds; FragmentStack does not keep it.
            String tag = view.getClass().getSimpleName() + System.currentTimeMillis();
            // On the back stack, so size counts it and popTab removes it.
            FragmentStack.getInstance().beginTransaction().add(view, tag).addToBackStack(tag).commit();
        }
    }

    public static void openTab(String tag, boolean needsAnimation) {
        for (Tab.Type type : Tab.Type.values()) {
            // An unknown tag matches no type and nothing changes; a match goes through the
            // checked-change listener.
            if (type.name().equals(tag)) {
                tabGroup.check(tabButtonId(type));
            }
        }
    }

    public static void popTab() {
        // Removes the newest pushed screen; FragmentStack then shows the one beneath.
        FragmentStack.getInstance().pop();
    }

    public static Tab.Type getCurrentTabType() {
        return currentTabType;
    }

    public static void openArticle(int articleId) {
        // The moot setting decides which detail screen opens.
        if (GlinkSdk.getConfig().isMootEnabled()) {
            push(MootArticleDetailFragmentView.newInstance(context, articleId));
            return;
        }
        push(ArticleDetailFragmentView.newInstance(context, articleId));
    }

    public static void openWrite(WritingArticle article, boolean isShortcut, boolean collapsed) {
        push(WriteFragmentView.newInstance(context, article, isShortcut, collapsed));
    }

    public static void openMenu(int menuId, boolean showBackButton, boolean needsAnimation) {
        push(IndividualArticlesBoardFragmentView.newInstance(context, menuId, showBackButton));
    }

    public static void openComments(int articleId, int boardNo, Comment comment, boolean isOnlyReply) {
        push(MootArticleDetailFragmentView.newInstanceWithComment(context, articleId, boardNo, comment, isOnlyReply));
    }

    public static void showPopularArticles(boolean needsAnimation) {
        push(PopularArticlesFragmentView.newInstance(context));
    }

    /** Searches the menu's articles, or all articles for a null menu. */
    public static void openSearch(Menu menu) {
        push(menu == null ? SearchArticlesFragmentView.newAllArticles(context) : SearchArticlesFragmentView.newInstance(context, menu));
    }

    public static void showCafeInfo() {
        // Goes through the listener, which rebuilds the stack for the profile tab.
        tabGroup.check(tabButtonId(Tab.Type.PROFILE));
    }

    public static WriteFragmentView getWriteFragmentView() {
        // Searches from the bottom, dialogs included; null when no write screen is open.
        for (FragmentView view : FragmentStack.getInstance().getFragments()) {
            if (view instanceof WriteFragmentView) {
                return (WriteFragmentView) view;
            }
        }
        return null;
    }

    /** Plays a video over the window; back leaves it. */
    public static void playVideo(String url) {
        // Does nothing before initialize.
        if (rootView == null) {
            return;
        }
        if (videoView != null) {
            // Only one video view is kept; a new play replaces the old one.
            rootView.removeView(videoView);
        }
        videoView = new PlugVideoView(context);
        rootView.addView(videoView, new ViewGroup.LayoutParams(0, 0));
        videoView.setVideoURI(Uri.parse(url));
        videoView.setFullscreen(true);
        videoView.start();
    }

    public static void pauseVideo() {
        // With no video nothing happens, as in resumeVideo.
        if (videoView != null) {
            videoView.pause();
        }
    }

    public static void resumeVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public static void showLoading() {
        // Null before initialize, or when findViewById found no loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
