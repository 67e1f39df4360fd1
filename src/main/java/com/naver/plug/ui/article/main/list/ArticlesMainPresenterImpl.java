/*
 * Drives the main article list. The list has a header with a horizontal popular-articles strip and
 * a radio-button menu selector (all, notice, event, tip), plus swipe-to-refresh and a write button
 * bound to the current menu id. init must run once after the fragment's view exists: it builds the
 * header, wires the listeners, and starts loadArticles. loadArticles fetches cafe info first and
 * only then asks the adapter for the selected menu's articles. menuId, restoreScroll and
 * scrollOffset are shared with MenuCheckListener and with the static callbacks, which receive the
 * presenter explicitly.
 */
package com.naver.plug.ui.article.main.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.articles.PopularArticlesAdapter;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.main.ArticleListContract;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;

public class ArticlesMainPresenterImpl implements ArticleListContract {

    ArticlesMainFragmentView fragment;

    /**
     * Set by MenuCheckListener when the menu is switched while the header is still on screen.
     * onArticlesLoaded uses it once and then resets it to false.
     */
    boolean restoreScroll = false;
    /**
     * The menu the adapter loads. It starts as all-articles, is overridden by the argument in
     * init, and is then recomputed by updateMenuId on every cafe-info response and every radio
     * change.
     */
    int menuId = Menu.ALL_ARTICLES_MENU_ID;
    /**
     * Header top captured before a menu switch. Zero means no offset was captured, and it is reset
     * after each load.
     */
    int scrollOffset = 0;
    ViewGroup headerView;
    SwipeRefreshLayout swipeRefresh;
    ArticlesAdapter adapter;

    HorizontalListView popularList;
    private PopularArticlesAdapter popularAdapter;
    ScrollListenerLayout scrollLayout;
    /**
     * Moved between headerView and scrollLayout depending on scroll position. A view can have only
     * one parent, so it is detached from one and added to the other only when getParent() is null.
     */
    View menuSelectorView;

    private RadioGroup menuRadioGroup;
    /**
     * Created on the first cafe-info response and reused afterwards, so it keeps the menu ids from
     * that first CafeInfo.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;

    private ArticlesMainPresenterImpl(ArticlesMainFragmentView fragment) {
        this.fragment = fragment;
    }

    public static ArticleListContract create(ArticlesMainFragmentView fragment) {
        return new ArticlesMainPresenterImpl(fragment);
    }

    @Override public void init() {
        Bundle args = fragment.getArguments();
        if (args != null) {
            // When the key is missing, the menu falls back to all-articles.
            menuId = args.getInt("com.naver.glink.ARG_MENU_ID", Menu.ALL_ARTICLES_MENU_ID);
        }
        // Inflated with the list as layout parent but not attached, so it gets list layout params.
        // It holds the popular strip and, while the list is near the top, the menu selector.
        headerView = (ViewGroup) LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.item_articles_main_header, fragment.getListView(), false);

        bindPopularList(headerView);
        fragment.getListView().addHeaderView(headerView);

        scrollLayout = (ScrollListenerLayout) fragment.findViewById(R.id.article_list_scroll_view);
        // Starts enabled; the scroll listener disables it once the selector moves back into the
        // header.
        scrollLayout.setEnable(true);

        swipeRefresh = (SwipeRefreshLayout) fragment.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(RefreshListener.create(this));

        adapter = new ArticlesAdapter(fragment.getContext());
        adapter.setOnDataChangedListener(ArticlesLoadListener.create(this));
        adapter.attachListView(fragment.getListView());

        // Moves the menu selector between the list header and the pinned layout while scrolling
        adapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header. At firstVisibleItem 0 or 1 the selector belongs in the
                // header; from 2 on it is pinned in scrollLayout. The isMenuVisible checks make
                // each branch run only on a transition: scrolling from position 3 to 1 with the
                // pinned menu visible runs the first branch once. Until addMenuSelector runs,
                // menuSelectorView is null and the add steps are skipped.
                if (firstVisibleItem <= 1 && scrollLayout.isMenuVisible()) {
                    scrollLayout.removeMenuView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        headerView.addView(menuSelectorView);
                    }
                    scrollLayout.setEnable(false);
                    scrollLayout.hideMenu();
                } else if (firstVisibleItem > 1 && !scrollLayout.isMenuVisible()) {
                    headerView.removeView(menuSelectorView);
                    if (menuSelectorView != null && menuSelectorView.getParent() == null) {
                        scrollLayout.addMenuView(menuSelectorView);
                    }
                    scrollLayout.setEnable(true);
                }
            }
        });

        // Binds the write button to the argument menu id for now; updateMenuId rebinds it whenever
        // menuId changes.
        ArticleWriteHelper.setup(fragment.findViewById(R.id.article_write), menuId, WriteButtonListener.create(this));
        // Added after bindPopularList filled the header, so the selector sits below the popular
        // strip.
        addMenuSelector(headerView);

        loadArticles();
    }

    @Override public void register() {
        // The adapter, not this presenter, is put on the bus. Each start also logs a scene entry
        // for the selected menu.
        EventBus.register(adapter);
        logSceneEnter();
    }

    @Override public void unregister() {
        EventBus.unregister(adapter);
    }

    @Override public void onItemClick(ListView listView, View view, int position, long id) {
        // Taps on the header or on any row that is not an ArticleItem are ignored.
        if (listView.getItemAtPosition(position) instanceof ArticlesAdapter.ArticleItem) {
            TabManager.openArticle(((ArticlesAdapter.ArticleItem) listView.getItemAtPosition(
                    position)).article.articleId);
        }
    }

    @Override public void loadArticles() {
        // Cafe info comes first because it supplies the notice, event and tip menu ids and the
        // popular-articles flag. Articles are requested only in the success path.
        ApiRequests.requestCafeInfo(fragment.getContext(), new RequestListener<Response>() {
            @Override public void onSuccess(@NonNull Response response) {
                // A response that arrives after the view has left the window is dropped before any
                // view is touched.
                if (!fragment.isAttachedToWindow()) {
                    return;
                }

                // bindMenuState calls updateMenuId, so by the time loadMenu runs, menuId matches
                // the checked radio button.
                if (menuSelectorView != null) {
                    bindMenuState((Responses.CafeInfo) response);
                }

                TabManager.showLoading();
                fragment.getListView().clearChoices();

                // The strip is refreshed and shown only when cafe info enables popular articles.
                // onPopularArticlesLoaded may hide it again if the refresh returns nothing.
                if (((Responses.CafeInfo) response).popularArticle) {
                    popularAdapter.refresh();
                    popularList.setVisibility(View.VISIBLE);
                } else {
                    popularList.setVisibility(View.GONE);
                }

                DebugLogger.getInstance().log(getClass().getSimpleName()
                        + "- menuId : " + menuId);
                adapter.loadMenu(menuId, false);
            }

            @Override public void onFailure(@NonNull PlugError error) {
                fragment.showError(error);
            }

            @Override public void onFinally(Response response, PlugError error) {
                TabManager.hideLoading();
            }
        });
    }

    @Override public void onSceneEnter() {
        logSceneEnter();
    }

    @Override public void onArticleEvent(ArticlesAdapter.ArticleListEvent event) {

        // Picks the list analytics event from the checked button. A checked id that matches none
        // of the four logs nothing; before the selector exists, the generic 'others' event is
        // logged.
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
                Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
                Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
                Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_ALL);
            }
        } else {
            Analytics.log(JackpotEvent.OCCUR.ARTICLE_LIST_OTHERS);
        }
    }

    private void bindPopularList(View body) {
        popularList = (HorizontalListView) body.findViewById(R.id.popular_list);
        popularList.requestLayout();
        // 2 dp gap between popular items, converted to pixels for the current density.
        popularList.setDividerWidth(DensityUtil.dpToPx(2.0F));
        popularList.setOnItemClickListener(PopularItemClickListener.create(this));

        popularAdapter = new PopularArticlesAdapter(fragment.getContext());
        popularList.setAdapter(popularAdapter);
        popularAdapter.setOnArticlesLoadListener(PopularArticlesListener.create(this));
        popularList.setOnScrollStateChangedListener(PopularScrollStateListener.create(this));
        popularList.setOnCustomTouchEvent(PopularTouchListener.create(this));

        GlinkSdk.getTheme().applyListTheme(popularList);
    }

    @SuppressLint("InflateParams") private void addMenuSelector(ViewGroup body) {
        // Inflated without a parent because it is later moved between headerView and scrollLayout.
        menuSelectorView = LayoutInflater.from(fragment.getContext()).inflate(
                R.layout.item_articles_menu_selector, null, false);
        menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(R.id.articles_menu_radio_group);
        RadioButton menuAll = (RadioButton) menuSelectorView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton menuNotice = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton menuEvent = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_event);
        MenuRadioButton menuTip = (MenuRadioButton) menuSelectorView.findViewById(R.id.articles_menu_tip);

        // All four buttons start in the unselected style.
        GlinkSdk.getTheme().applySelectedStyle(menuAll, false);
        GlinkSdk.getTheme().applySelectedStyle(menuNotice, false);
        GlinkSdk.getTheme().applySelectedStyle(menuEvent, false);
        GlinkSdk.getTheme().applySelectedStyle(menuTip, false);

        menuSelectorView.findViewById(R.id.menu_list_button).setOnClickListener(new MenuListClickListener(this));
        // Notice is checked before any change listener is installed, so this check loads nothing
        // by itself. The first cafe-info response then runs updateMenuId with notice checked,
        // which sets menuId to the notice menu id even when an argument was given.
        menuRadioGroup.check(R.id.articles_menu_notice);
        body.addView(menuSelectorView);
    }

    private void bindMenuState(Responses.CafeInfo info) {
        if (info == null) {
            return;
        }

        if (menuSelectorView == null) {
            return;
        }

        // Looks up the same radio group that addMenuSelector stored in the field of the same name.
        RadioGroup menuRadioGroup = (RadioGroup) menuSelectorView.findViewById(
                R.id.articles_menu_radio_group);

        MenuRadioButton menuNotice = (MenuRadioButton) menuSelectorView.findViewById(
                R.id.articles_menu_notice);
        MenuRadioButton menuEvent = (MenuRadioButton) menuSelectorView.findViewById(
                R.id.articles_menu_event);
        MenuRadioButton menuTip = (MenuRadioButton) menuSelectorView.findViewById(
                R.id.articles_menu_tip);

        // New badges follow the cafe-info flags; the tip button gets no badge and is hidden when
        // the cafe has no tip menu.
        menuNotice.setNewVisible(info.hasNewNoticeArticle);
        menuEvent.setNewVisible(info.hasNewEventArticle);

        if (info.tipMenuId == Menu.INVALID_MENU_ID) {
            menuTip.setVisibility(View.GONE);
        } else {
            menuTip.setVisibility(View.VISIBLE);
        }

        // Recomputes menuId from the checked button, so a refresh keeps the menu the user picked.
        updateMenuId(menuRadioGroup.getCheckedRadioButtonId(), info);

        if (checkedChangeListener == null) {
            checkedChangeListener = MenuCheckListener.create(this, info);
        }

        // RadioGroup holds a single change listener, so setting the same one on each response
        // replaces it rather than stacking copies.
        menuRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * An unrecognised checkedId leaves menuId unchanged. The write button follows menuId.
     */
    final void updateMenuId(int checkedId, Responses.CafeInfo info) {
        if (checkedId == R.id.articles_menu_all_article) {
            menuId = Menu.ALL_ARTICLES_MENU_ID;
        } else if (checkedId == R.id.articles_menu_notice) {
            menuId = info.noticeMenuId;
        } else if (checkedId == R.id.articles_menu_event) {
            menuId = info.eventMenuId;
        } else if (checkedId == R.id.articles_menu_tip) {
            menuId = info.tipMenuId;
        }
        // Rebinding keeps the write button on the menu just chosen. For example, checking tip with
        // tipMenuId 7 sets menuId to 7, and the button then targets menu 7.
        ArticleWriteHelper.setup(fragment.findViewById(R.id.article_write), menuId, WriteButtonListener.create(this));
    }

    /**
     * Reads menuRadioGroup without a null check, so it relies on init having already run
     * addMenuSelector.
     */
    final void logClickPost() {
        if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_LIST_NOTICE_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_LIST_EVENT_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_LIST_TIP_POST);
        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_LIST_ALL_POST);
        }
    }

    final void logSceneEnter() {
        // Logs nothing until addMenuSelector has created the radio group.
        if (menuRadioGroup != null) {
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_notice) {
                Analytics.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_NOTICE);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_event) {
                Analytics.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_EVENT);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_tip) {
                Analytics.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_TIP);
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.articles_menu_all_article) {
                Analytics.log(JackpotEvent.SCENE_ENTER.ARTICLE_LIST_ALL);
            }
        }
    }

    static void onPopularTouch(ArticlesMainPresenterImpl presenter) {
        // Asks the parent views not to intercept touches, so horizontal drags on the popular strip
        // stay with the strip.
        presenter.popularList.requestDisallowInterceptTouchEvent(true);
    }

    static void onPopularScrollStateChanged(ArticlesMainPresenterImpl presenter,
            HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        // Pull-to-refresh only while the popular list is not scrolling
        if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
            presenter.swipeRefresh.setEnabled(true);
        } else {
            presenter.swipeRefresh.setEnabled(false);
        }
    }

    static void onPopularArticlesLoaded(ArticlesMainPresenterImpl presenter, Responses.ArticleList articles, PlugError error) {
        // A null list or an empty list hides the strip; the error argument itself is not read.
        if (articles != null && !articles.articles.isEmpty()) {
            presenter.popularList.setVisibility(View.VISIBLE);
        } else {
            presenter.popularList.setVisibility(View.GONE);
        }
    }

    static void onPopularItemClick(ArticlesMainPresenterImpl presenter, AdapterView parent, View view, int position, long id) {
        if (presenter.popularList.getItemAtPosition(position) instanceof PopularArticlesAdapter.PopularItem) {
            PopularArticlesAdapter.PopularItem item =
                    (PopularArticlesAdapter.PopularItem) presenter.popularList.getItemAtPosition(position);
            // An item without an article opens the full popular-articles screen instead of a
            // single article.
            if (item.article != null) {
                TabManager.openArticle(item.article.articleId);
            } else {
                TabManager.showPopularArticles(false);
            }
        }
    }

    static void onArticlesLoaded(ArticlesMainPresenterImpl presenter, int loadedMenuId,
            Responses.ArticleList articles, PlugError error) {
        TabManager.hideLoading();
        // A response carrying its own error clears the rows and shows that message inside the
        // adapter. A request error hides the list and shows the fragment's error view. Otherwise
        // the error view is hidden and the list shown. The refresh spinner stops in all three
        // cases.
        if (articles != null && articles.getError() != null) {
            presenter.adapter.clear();
            presenter.adapter.showErrorMessage(articles.getError().errorMessage);
        } else if (error != null) {
            presenter.fragment.getListView().setVisibility(View.GONE);
            presenter.fragment.showError(error);
        } else {
            presenter.fragment.hideError();
            presenter.fragment.getListView().setVisibility(View.VISIBLE);
        }
        presenter.swipeRefresh.setRefreshing(false);
        // Scroll is restored only for the load that follows a menu switch made with the header
        // visible. A non-zero offset, such as -120 when the header was scrolled 120 px up, puts
        // position 0 back at that top. Zero instead smooth-scrolls item 1 to 48 dp below the top
        // over 70 ms.
        if (presenter.restoreScroll) {
            if (presenter.scrollOffset != 0) {
                presenter.fragment.getListView().setSelectionFromTop(0, presenter.scrollOffset);
            } else {
                presenter.fragment.getListView().smoothScrollToPositionFromTop(1, DensityUtil.dpToPx(48.0F), 70);
            }
        }
        // Reset so that a later load without a menu switch does not scroll.
        presenter.restoreScroll = false;
        presenter.scrollOffset = 0;
    }

}
