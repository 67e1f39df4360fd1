/*
 * Runs the lounge screens end to end against a seeded stub server: the lounge tab's board lists
 * with paging, category switching, reload after a written post and board picking; the login that
 * goes through the in-app browser; and the profile lists of the member and of another member.
 * setUp seeds lounge 5 with board numbers, three boards, one account mapped to member 77 and 40
 * posts whose creation time grows with post number, so lists put the highest numbers first. The
 * helpers unwrap list adapters, read titles, scroll a list to its end, find a view by type and
 * complete the browser login by posting the form over HTTP and handing the page's JSON to the
 * browser's JavaScript bridge. tearDown ends the SDK before stopping the server.
 */
package com.naver.plug.moot;

import static com.naver.plug.TestViews.await;
import static com.naver.plug.TestViews.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.login.MootInAppBrowserActivity;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.board.PostListAdapter;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;
import com.naver.plug.ui.dialog.MainFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J15, J18, J19: the lounge lists and the lounge login, from the window in lounge mode. */
@RunWith(RobolectricTestRunner.class)
public class LoungeListsTest {
    private StubServer server;
    private Activity activity;
    /**
     * Post records kept on the test side. setUp seeds them all at once, so a post added later must
     * also be appended to the server's list.
     */
    private final List<Map<String, Object>> posts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.loungeId = 5;
        config.mootEnabled = true;
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);

        Map<String, Object> boardInfo = new HashMap<>();
        boardInfo.put("noticeBoardNo", 1);
        boardInfo.put("eventBoardNo", 2);
        // Tip board number 0 is checked in the first test: no tip button is shown.
        boardInfo.put("tipBoardNo", 0);
        Map<String, Object> news = new HashMap<>();
        news.put("hasNewNoticePost", true);
        Map<String, Object> detail = new HashMap<>();
        detail.put("boardInfo", boardInfo);
        detail.put("news", news);
        server.seed("community:5", map("data", map("loungeDetail", detail)));
        server.seed("boards:5", new Object[] {board(1, "Notice"), board(2, "Event"), board(3, "Free")});
        // Account ann with password pw. loungeUsers maps ann to member 77, which the session
        // reports after login.
        server.seed("accounts", map("ann", "pw"));
        server.seed("loungeUsers", map("ann", 77));
        // The 35 notice posts by member 77 span more than one 30-post page. The event and free
        // posts belong to member 88.
        for (int i = 1; i <= 35; i++) {
            post(i, 1, "notice " + i, 77);
        }
        post(101, 2, "event cup", 88);
        post(102, 2, "event match", 88);
        for (int i = 201; i <= 203; i++) {
            post(i, 3, "free " + i, 88);
        }
        server.seed("posts", posts);
    }

    @After
    public void tearDown() {
        // The SDK is finished before the server is stopped, after every test.
        GlinkSdk.finish(activity);
        server.stop();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> board(int boardNo, String name) {
        Map<String, Object> b = new HashMap<>();
        b.put("loungeNo", 5);
        b.put("boardNo", boardNo);
        b.put("boardName", name);
        b.put("boardType", "NORMAL");
        b.put("boardViewType", "NORMAL");
        return b;
    }

    private void post(int postNo, int boardNo, String title, int authorNo) {
        Map<String, Object> p = new HashMap<>();
        p.put("loungeNo", 5);
        p.put("boardNo", boardNo);
        p.put("boardName", boardNo == 3 ? "Free" : boardNo == 2 ? "Event" : "Notice");
        p.put("postNo", postNo);
        p.put("title", title);
        // createdAt grows by one second per post number, so newer posts have higher numbers and
        // lists start with them.
        p.put("createdAt", 1700000000000L + postNo * 1000L);
        p.put("author", map("userNo", authorNo));
        p.put("contents", new Object[0]);
        posts.add(p);
    }

    private static ListAdapter adapterOf(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer rows wraps its adapter; unwrapping keeps counts and
        // positions to the post rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String title(ListView list, int position) {
        Object item = adapterOf(list).getItem(position);
        // Items come either as PostItem wrappers or as plain Post objects, and both yield the
        // title.
        return item instanceof PostListAdapter.PostItem ? ((PostListAdapter.PostItem) item).post.getTitle() : ((Post) item).getTitle();
    }

    /** Scrolls the list to its end as a user would: the list reports the scroll to its listener. */
    private static void scrollToEnd(ListView list) {
        // The list may not have been laid out yet, so it gets a fixed 480 by 800 size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Selecting the last row and laying out again brings it on screen, which is what makes the
        // list report a scroll reaching the end.
        list.setSelection(list.getCount() - 1);
        list.layout(0, 0, 480, 800);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, the root before its children, and returns the first matching view
        // in that order, or null if none matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A lounge action that needs a login: the in-app browser opens, the member logs in on the stand-in's page. */
    private Boolean[] logInThroughTheBrowser(String id, String password) throws Exception {
        Boolean[] result = new Boolean[1];
        // The login helper starts the in-app browser. Its callback fills result with whether the
        // login succeeded.
        LoginHelper.getInstance().builder(activity, success -> result[0] = success).setMessage("login", null).show();
        MootInAppBrowserActivity browser = logInOnThePage(id, password);
        // The callback can come after the bridge call returns, so the test polls until it is set.
        // The browser must then be finishing.
        await(() -> result[0] != null);
        assertTrue(browser.isFinishing());
        return result;
    }

    /** The in-app browser the login started: the member fills in the stand-in's login page. */
    private MootInAppBrowserActivity logInOnThePage(String id, String password) throws Exception {
        // The browser shows up as the next activity started from the test activity. Building it
        // from that intent runs it as the app would.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MootInAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        MootInAppBrowserActivity browser = Robolectric.buildActivity(MootInAppBrowserActivity.class, started).setup().get();
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class);
        // The browser must have loaded the server's login page.
        assertEquals(server.getUrl() + "/lounge/login", shadowOf(webView).getLastLoadedUrl());

        // the page's form, posted as the browser would; its answer hands the authorization to the app
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/lounge/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("id=" + id + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The answer page is searched for a JSON script block. A page without one, as after a
        // wrong password, is left with back, which ends the login as failed.
        int start = page.indexOf("application/json'>");
        if (start < 0) {
            browser.onBackPressed();
        } else {
            // 18 is the length of the marker searched for, so the JSON starts right after it and
            // runs to the closing script tag. It is then handed to the bridge registered as
            // Android, as the page script would do.
            String json = page.substring(start + 18, page.indexOf("</script>", start));
            ((MootInAppBrowserActivity.JsLoginBridge) shadowOf(webView).getJavascriptInterface("Android"))
                    .onFinishLoginResult(json);
        }
        return browser;
    }

    @Test
    public void loungeTabListsBoardPostsPagesSwitchesCategoryAndPicksABoard() {
        // the window opens, then the member taps the lounge tab
        Glink.startHome(activity);
        MainFragmentView window = top(MainFragmentView.class);
        await(window::isAttachedToWindow);
        window.findViewById(R.id.tab_articles).performClick();
        ArticlesMainFragmentView view = top(ArticlesMainFragmentView.class);
        ListView list = view.getListView();
        // the first page holds 30; the list may already ask for the next one when it shows them all
        await(() -> adapterOf(list).getCount() >= 30);
        // The newest notice, post 35, comes first.
        assertEquals("notice 35", title(list, 0));
        // the tip board number is 0: no tip button
        assertEquals(View.GONE, view.findViewById(R.id.articles_menu_tip).getVisibility());

        // Reaching the end loads the second page: 35 - 30 = 5 more rows, ending with the oldest,
        // notice 1.
        scrollToEnd(list);
        await(() -> adapterOf(list).getCount() == 35);
        assertEquals("notice 1", title(list, 34));

        ((RadioGroup) view.findViewById(R.id.articles_menu_radio_group)).check(R.id.articles_menu_event);
        // Checking the event button switches the list to board 2, whose two posts show newest
        // first: event match (102) before event cup (101).
        await(() -> adapterOf(list).getCount() == 2);
        assertEquals("event match", title(list, 0));
        // a post written to the shown board reloads it
        post(103, 2, "event news", 88);
        // post adds only to the local list, so the new record is also appended to the server's
        // posts.
        server.list("posts").add(server.gson.toJsonTree(posts.get(posts.size() - 1)));
        // The event names board 2, the board shown, so the list reloads to three rows with the new
        // post on top.
        EventBus.post(new ArticleWrittenEvent(2));
        await(() -> adapterOf(list).getCount() == 3);
        assertEquals("event news", title(list, 0));

        view.findViewById(R.id.menu_list_button).performClick();
        await(() -> top(ItemsDialogFragmentView.class) != null);
        ListView boards = (ListView) top(ItemsDialogFragmentView.class).findViewById(R.id.item_dialog_list);
        // The dialog lists all three seeded boards. Position 2 is the third one, Free.
        assertEquals(3, boards.getAdapter().getCount());
        boards.performItemClick(null, 2, 2);
        await(() -> top(IndividualArticlesBoardFragmentView.class) != null);
        IndividualArticlesBoardFragmentView board = top(IndividualArticlesBoardFragmentView.class);
        // The Free board lists its three posts with 203 first, and its title bar shows the board
        // name.
        await(() -> adapterOf(board.getListView()).getCount() == 3);
        assertEquals("free 203", title(board.getListView(), 0));
        assertEquals("Free", ((TextView) board.findViewById(R.id.title)).getText().toString());

        // back on the tab, a pull to refresh that cannot reach the server stops its spinner
        FragmentStack.getInstance().pop();
        // The server is stopped before the refresh, so the request fails.
        server.stop();
        SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand, as a pull would do; the failed load must still turn it
        // off.
        refresh.setRefreshing(true);
        view.onRefresh();
        await(() -> !refresh.isRefreshing());
    }

    @Test
    public void loginRequiredActionOpensTheLoginPageAndTheSessionKeepsTheLogin() throws Exception {
        Glink.startHome(activity);
        // The session starts logged out. After the browser login it holds member 77, the number
        // mapped to ann.
        assertFalse(MootSession.isLoggedIn());
        assertEquals(Boolean.TRUE, logInThroughTheBrowser("ann", "pw")[0]);
        assertTrue(MootSession.isLoggedIn());
        assertEquals(77, MootSession.getUserNo());
    }

    @Test
    public void wrongPasswordLeavesTheBrowserLoggedOut() throws Exception {
        Glink.startHome(activity);
        // A wrong password returns a page without the JSON block, so the browser is backed out and
        // the callback gets false.
        assertEquals(Boolean.FALSE, logInThroughTheBrowser("ann", "nope")[0]);
        assertFalse(MootSession.isLoggedIn());
    }

    /** The list of the profile's checked tab, once it is shown. */
    private static ListView shownList(View profile) {
        ViewGroup content = (ViewGroup) profile.findViewById(R.id.profile_tab_content);
        // The tab content holds the checked tab's view as its only child. Until that child is
        // added there is no list, and null is returned.
        return content == null || content.getChildCount() == 0 ? null
                : ((ProfileArticlesFragmentView) content.getChildAt(0)).getListView();
    }

    private static ListView awaitList(View profile, int count) {
        // Polls until the checked tab's list exists and holds exactly count rows. Switching tabs
        // replaces the child, so the list is looked up again on every poll.
        await(() -> shownList(profile) != null && adapterOf(shownList(profile)).getCount() == count);
        return shownList(profile);
    }

    @Test
    public void profileListsTheMembersPostsCommentsAndLikesAndAnotherMembersPosts() throws Exception {
        // One comment by member 77 on post 101, so the comments tab lists event cup.
        Map<String, Object> comment = new HashMap<>();
        comment.put("postNo", 101);
        comment.put("author", map("userNo", 77));
        server.seed("comments", new Object[] {comment});
        // Member 77 liked 201 and disliked 202, and the likes tab lists only the liked one.
        Map<String, Object> emotions = new HashMap<>();
        emotions.put("201", "LIKE");
        emotions.put("202", "DISLIKE");
        server.seed("emotions:77", emotions);
        // Cafe info carries cafe id 1, the same as the configured cafeId, before the profile tab
        // opens.
        cafeInfo();
        // the profile tab of the window asks for the login, which the in-app browser completes
        Glink.startTab(activity, Tab.Type.PROFILE);
        ProfileMainFragmentView profile = top(ProfileMainFragmentView.class);
        // While logged out the profile shows its login layout. The click starts the browser login,
        // which logInOnThePage completes with ann's account.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_login_layout).getVisibility());
        profile.findViewById(R.id.profile_login).performClick();
        logInOnThePage("ann", "pw");
        await(() -> profile.findViewById(R.id.profile_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.profile_join_view).getVisibility());

        // Member 77 wrote the 35 notices: the first page of 30, newest first.
        ListView written = awaitList(profile, 30);
        assertEquals("notice 35", title(written, 0));
        TextView count = (TextView) profile.findViewById(R.id.profile_articles_count);
        // The header shows the member's total, 35, and not the size of the loaded page.
        assertEquals(GlinkSdk.getString(R.string.article_count_message, 35), count.getText().toString());
        scrollToEnd(written);
        await(() -> adapterOf(written).getCount() == 35);
        assertEquals("notice 1", title(written, 34));

        profile.findViewById(R.id.profile_comment_tab).performClick();
        assertEquals("event cup", title(awaitList(profile, 1), 0));
        profile.findViewById(R.id.profile_like_tab).performClick();
        assertEquals("free 201", title(awaitList(profile, 1), 0));
        // another like, then a refresh: the header counts as the server does
        server.object("emotions:77").addProperty("203", "LIKE");
        // The likes tab view is the tab content's only child.
        ProfileArticlesFragmentView likes = (ProfileArticlesFragmentView) ((ViewGroup) profile.findViewById(R.id.profile_tab_content)).getChildAt(0);
        // pulled twice before the answer: the first page is listed once
        likes.onRefresh();
        likes.onRefresh();
        awaitList(profile, 2);
        // Waits past any second answer and runs the main looper, so a late duplicate would show up
        // in the count.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapterOf(shownList(profile)).getCount());
        assertEquals(GlinkSdk.getString(R.string.article_count_message, 2),
                ((TextView) likes.findViewById(R.id.profile_articles_count)).getText().toString());
        // the like tab's emotionType stays with that tab: the shared first page is untouched
        assertNull(Paging.FIRST_PAGE.getNextPageParams());

        // another member's profile lists theirs (nothing in the window opens one yet)
        ProfileMainFragmentView other = ProfileMainFragmentView.newInstance(activity, true, "88", false);
        // The profile is pushed onto the fragment stack directly, tagged with the member number.
        FragmentStack.getInstance().beginTransaction().add(other, "88").addToBackStack("88").commit();
        assertEquals("free 203", title(awaitList(other, 5), 0));
        assertEquals(View.GONE, other.findViewById(R.id.profile_like_tab).getVisibility());

        // logging out ends the lounge session too
        profile.findViewById(R.id.btn_logout).performClick();
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
    }

    /**
     * Seeds cafe info with cafe id 1, matching config.cafeId in setUp.
     */
    private void cafeInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("cafeId", 1);
        server.seed("cafeInfo", info);
    }
}
