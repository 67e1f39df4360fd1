/*
 * Drives an article list screen whose header holds a horizontal popular-article strip and a
 * radio-button board menu. init builds that header, wires pull-to-refresh and a post adapter, then
 * calls loadArticles. loadArticles fetches community info first, uses it to show or hide the
 * notice/event/tip buttons and to set menuId from the checked button, and only then asks the
 * adapter to load posts for that menuId. As the list scrolls, the menu view moves between the list
 * header and a floating slot in the scroll layout. A menu change is handled by
 * MenuCheckedListener, which writes restoreScroll, savedScrollTop and menuId on this object
 * directly.
 */
package com.naver.plug.ui.article.main.list2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.articles.ArticleWriteHelper;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter.ArticleListEvent;
import com.naver.plug.cafe.ui.articles.PopularArticlesAdapter;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.board.BoardListDialog;
import com.naver.plug.moot.ui.board.PostListAdapter;
import com.naver.plug.ui.article.main.ArticleListContract;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;

public class ArticleListPresenter implements ArticleListContract {
    /**
     * restoreScroll and savedScrollTop are set by MenuCheckedListener just before a board reload
     * and are consumed, then reset to false and 0, by the adapter's load callback.
     */
    boolean restoreScroll = false;
    /**
     * 0 stands for the all-article menu (see selectBoard); any other value is a board number
     * narrowed to int.
     */
    int menuId = 0;
    int savedScrollTop = 0;
    View writeButton;
    View menuView;
    ScrollListenerLayout scrollLayout;
    ViewGroup headerContainer;
    SwipeRefreshLayout refreshLayout;
    PostListAdapter postAdapter;
    HorizontalListView popularList;
    ArticlesMainFragmentView fragmentView;
    private RadioGroup.OnCheckedChangeListener menuCheckListener;
    private RadioGroup menuRadioGroup;

    private ArticleListPresenter(ArticlesMainFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }
    public static ArticleListContract create(ArticlesMainFragmentView fragmentView) {
        return new ArticleListPresenter(fragmentView);
    }

    @Override
    public void init() {
        // Defaults to 0 when there are no arguments or the key is absent; updateMenu later
        // overwrites it from the checked button once community info arrives.
        Bundle args = fragmentView.getArguments();
        if (args != null) {
            menuId = args.getInt("com.naver.glink.ARG_MENU_ID", 0);
        }

        writeButton = fragmentView.findViewById(R.id.article_write);
        // The list is passed only so the header gets list layout params; attachToRoot is false
        // because addHeaderView adds it below, making the header list position 0 and the first
        // post position 1.
        headerContainer = (ViewGroup) LayoutInflater.from(fragmentView.getContext())
                .inflate(R.layout.item_articles_main_header, fragmentView.getListView(), false);

        initPopularList(headerContainer);
        fragmentView.getListView().addHeaderView(headerContainer);

        scrollLayout = (ScrollListenerLayout) fragmentView.findViewById(R.id.article_list_scroll_view);
        scrollLayout.setEnable(true);

        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(new int[]{GlinkSdk.getTheme().primaryColor});
        // Pull-to-refresh reruns the whole sequence, community info included, not just the post
        // load.
        refreshLayout.setOnRefreshListener(this::loadArticles);

        postAdapter = new PostListAdapter(fragmentView.getContext());
        // Runs for each adapter load result without looking at response or error: it hides loading
        // and error views, shows the list and stops the refresh spinner.
        postAdapter.setOnLoadListener((response, error) -> {
            TabManager.hideLoading();
            fragmentView.hideError();
            fragmentView.getListView().setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            // 메뉴 전환 전의 스크롤 위치로 되돌린다.
            if (restoreScroll) {
                // A nonzero value is the header's saved top, e.g. -120 puts the header back 120 px
                // above the list top; with 0 the list instead smooth-scrolls to position 1 (the
                // first post) at a 48 dp offset over 70 ms.
                if (savedScrollTop != 0) {
                    fragmentView.getListView().setSelectionFromTop(0, savedScrollTop);
                } else {
                    fragmentView.getListView().smoothScrollToPositionFromTop(1, DensityUtil.dpToPx(48), 70);
                }
            }
            // Reset after every load so later refreshes or pages don't jump the scroll position.
            restoreScroll = false;
            savedScrollTop = 0;
        });
        postAdapter.setListView(fragmentView.getListView());
        postAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Back at the top, the menu leaves the floating slot and returns to the header;
                // the parent check keeps addView from getting a view that still has a parent,
                // which Android rejects.
                if (isListAtTop()) {
                    scrollLayout.removeMenuView(menuView);
                    if (menuView != null && menuView.getParent() == null) {
                        headerContainer.addView(menuView);
                    }
                    scrollLayout.setEnable(false);
                    scrollLayout.hideMenu();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // firstVisibleItem > 1 means the header (0) and first post (1) have scrolled off,
                // e.g. firstVisibleItem 2, so the menu is moved out of the header into the
                // floating slot.
                if (firstVisibleItem > 1 && !scrollLayout.isMenuVisible()) {
                    headerContainer.removeView(menuView);
                    if (menuView != null && menuView.getParent() == null) {
                        scrollLayout.addMenuView(menuView);
                    }
                    scrollLayout.setEnable(true);
                }
            }
        });

        ArticleWriteHelper.setup(writeButton, menuId, this::logClickEvent);

        initMenu(headerContainer);

        // Runs last because its callback relies on menuView and postAdapter, both set above.
        loadArticles();
    }

    @Override
    public void register() {
        EventBus.register(postAdapter);
        logSceneEnter();
    }

    @Override
    public void unregister() {
        EventBus.unregister(postAdapter);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // Header rows are not PostItem and are ignored; the long post number is narrowed to int.
        if (l.getItemAtPosition(position) instanceof PostListAdapter.PostItem) {
            TabManager.openArticle((int)(((PostListAdapter.PostItem) l.getItemAtPosition(position)).post.getPostNo()));
        }
    }

    @Override
    public void loadArticles() {
        // Posts are loaded only inside the success branch, so the menu buttons and menuId match
        // the current board set before the adapter loads.
        ApiRequests.requestCommunityInfo(GlinkSdk.getConfig().getLoungeId(), new RequestListener<Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                TabManager.hideLoading();
                // A response arriving after the view left the window is dropped before touching
                // the list.
                if (!fragmentView.isAttachedToWindow()) {
                    return;
                }
                if (menuView != null) {
                    // The generic response is cast to MootCommunityInfo for the menu update.
                    updateMenu((MootResponses.MootCommunityInfo) response);
                }
                fragmentView.getListView().clearChoices();
                postAdapter.load(menuId);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                TabManager.hideLoading();
                refreshLayout.setRefreshing(false);
                fragmentView.showError(error);
            }
        });
    }

    @Override
    public void onSceneEnter() {
        logSceneEnter();
    }

    @Override
    public void onArticleEvent(ArticleListEvent event) {
        // Logs an occurrence event for the checked menu; OTHERS is logged only while the menu is
        // not built, and nothing is logged if no known button is checked.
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

    /**
     * ListView에 item이 없거나 첫번째 item의 top이 0 일경우 true 를 리턴한다.
     *
     * @return ListView가 비었거나 첫번째 item의 top이 0 일때 true
     */
    private boolean isListAtTop() {
        // getChildAt(0) is the first attached child view, so this compares the top of whatever row
        // is currently first on screen.
        return fragmentView.getListView().getChildCount() == 0 || fragmentView.getListView().getChildAt(0).getTop() == 0;
    }

    private void initPopularList(View headerContainer) {
        popularList = (HorizontalListView) headerContainer.findViewById(R.id.popular_list);
        // Kept hidden until the adapter reports at least one article.
        popularList.setVisibility(View.GONE);
        popularList.requestLayout();
        popularList.setDividerWidth(DensityUtil.dpToPx(2));

        popularList.setOnItemClickListener((parent, view, position, id) -> {
            if (popularList.getItemAtPosition(position) instanceof PopularArticlesAdapter.PopularItem) {
                PopularArticlesAdapter.PopularItem item = (PopularArticlesAdapter.PopularItem) popularList.getItemAtPosition(position);
                // An item without an article opens the popular-articles screen instead of a single
                // article.
                if (item.article != null) {
                    TabManager.openArticle(item.article.articleId);
                } else {
                    TabManager.showPopularArticles(false);
                }
            }
        });

        PopularArticlesAdapter adapter = new PopularArticlesAdapter(fragmentView.getContext());
        popularList.setAdapter(adapter);
        adapter.setOnArticlesLoadListener((response, error) -> {
            // A null response or empty article list hides the strip.
            if (response != null && !response.articles.isEmpty()) {
                popularList.setVisibility(View.VISIBLE);
            } else {
                popularList.setVisibility(View.GONE);
            }
        });

        // 가로 스크롤 중에는 당겨서 새로고침을 막는다.
        popularList.setOnScrollStateChangedListener(state -> {
            if (state == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                // Any state other than idle disables the refresh layout, so only an idle strip
                // re-enables pull-to-refresh.
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        });
        // Stops parent views from intercepting the strip's touches, so the vertical list and
        // refresh layout don't take horizontal drags.
        popularList.setOnCustomTouchEvent(() -> popularList.requestDisallowInterceptTouchEvent(true));
        GlinkSdk.getTheme().applyListTheme(popularList);
    }

    @SuppressLint("InflateParams")
    private void initMenu(ViewGroup headerContainer) {
        // Inflated without a parent because the view is moved between the header and the floating
        // slot; it takes layout params from whichever container it joins.
        menuView = LayoutInflater.from(fragmentView.getContext())
                .inflate(R.layout.item_articles_menu_selector, null, false);

        menuRadioGroup = (RadioGroup) menuView.findViewById(R.id.articles_menu_radio_group);
        RadioButton allArticleMenu = (RadioButton) menuView.findViewById(R.id.articles_menu_all_article);
        MenuRadioButton noticeMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_notice);
        MenuRadioButton eventMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_event);
        MenuRadioButton tipMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_tip);

        GlinkSdk.getTheme().applySelectedStyle(allArticleMenu, false);
        GlinkSdk.getTheme().applySelectedStyle(noticeMenu, false);
        GlinkSdk.getTheme().applySelectedStyle(eventMenu, false);
        GlinkSdk.getTheme().applySelectedStyle(tipMenu, false);

        menuView.findViewById(R.id.menu_list_button).setOnClickListener(v -> openBoardList());
        // Checked before any change listener is attached, so this default selection triggers no
        // reload; the first loadArticles reads it through selectBoard.
        menuRadioGroup.check(R.id.articles_menu_notice);
        headerContainer.addView(menuView);
    }

    final void openBoardList() {
        // Opens the board picker for the current menuId; a picked board's number is narrowed to
        // int and opened as a menu.
        BoardListDialog.show(fragmentView.getContext(), menuId,
                board -> TabManager.openMenu((int) board.getBoardNo(), true, false));
    }

    private void updateMenu(MootResponses.MootCommunityInfo communityInfo) {
        if (communityInfo == null) {
            return;
        }

        if (menuView == null) {
            return;
        }

        final RadioGroup menuRadioGroup = (RadioGroup) menuView.findViewById(R.id.articles_menu_radio_group);
        final MenuRadioButton noticeMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_notice);
        final MenuRadioButton eventMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_event);
        final MenuRadioButton tipMenu = (MenuRadioButton) menuView.findViewById(R.id.articles_menu_tip);
        // Each board button shows only when its board number is above 0.
        noticeMenu.setVisibility(communityInfo.data.loungeDetail.boardInfo.noticeBoardNo > 0 ? View.VISIBLE : View.GONE);
        eventMenu.setVisibility(communityInfo.data.loungeDetail.boardInfo.eventBoardNo > 0 ? View.VISIBLE : View.GONE);
        tipMenu.setVisibility(communityInfo.data.loungeDetail.boardInfo.tipBoardNo > 0 ? View.VISIBLE : View.GONE);

        noticeMenu.setNewVisible(communityInfo.data.loungeDetail.news.hasNewNoticePost);
        eventMenu.setNewVisible(communityInfo.data.loungeDetail.news.hasNewEventPost);

        // menuId is recomputed from the checked button, so a refresh keeps the current selection.
        selectBoard(menuRadioGroup.getCheckedRadioButtonId(), communityInfo);
        // The listener is built once with the first community info and reattached on later
        // refreshes, so it keeps selecting boards from that first info.
        if (menuCheckListener == null) {
            menuCheckListener = MenuCheckedListener.create(this, communityInfo);
        }
        menuRadioGroup.setOnCheckedChangeListener(menuCheckListener);
    }

    final void selectBoard(int checkedId, MootResponses.MootCommunityInfo communityInfo) {
        // An unrecognised id leaves menuId unchanged.
        if (checkedId == R.id.articles_menu_all_article) {
            menuId = 0;
        } else if (checkedId == R.id.articles_menu_notice) {
            menuId = (int) communityInfo.data.loungeDetail.boardInfo.noticeBoardNo;
        } else if (checkedId == R.id.articles_menu_event) {
            menuId = (int) communityInfo.data.loungeDetail.boardInfo.eventBoardNo;
        } else if (checkedId == R.id.articles_menu_tip) {
            menuId = (int) communityInfo.data.loungeDetail.boardInfo.tipBoardNo;
        }
    }

    /**
     * Logs a click event for the checked menu; nothing is logged if no known button is checked.
     */
    final void logClickEvent() {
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
        // Nothing is logged until initMenu has created the radio group.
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
}
