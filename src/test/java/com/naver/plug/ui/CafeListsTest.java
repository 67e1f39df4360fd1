/*
 * Drives the cafe list screens opened from Glink entry points under Robolectric, against a
 * StubServer seeded by setUp. The seed is cafe 1 with boards Notice (1), Event (2) and Tip (3) and
 * popular articles on, plus 25 notice articles whose read count equals their number. There are
 * also three event articles: 101 with 500 reads, 102 a movie with a play URL, and 103 with a
 * thumbnail. Each test opens a screen, finds it with TestViews.top, and waits with await until the
 * list adapters, unwrapped by articlesOf, hold the expected counts. Some tests seed the server
 * again and expect the open screens to reload from the new data.
 */
package com.naver.plug.ui;

import static com.naver.plug.TestViews.await;
import static com.naver.plug.TestViews.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.stub.StubServer;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.banner.AbsBanner;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J4-J7, J11, J13: the cafe lists from the window, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CafeListsTest {
    private StubServer server;
    private Activity activity;
    /**
     * Every seeded article map; article() appends here, so seeding "articles" again after adding
     * one sends the whole list.
     */
    private final List<Map<String, Object>> articles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);

        Map<String, Object> info = new HashMap<>();
        info.put("cafeId", 1);
        info.put("noticeMenuId", 1);
        info.put("eventMenuId", 2);
        info.put("tipMenuId", 3);
        info.put("popularArticle", true);
        server.seed("cafeInfo", info);
        server.seed("menus", new Object[] {menu(1, "Notice"), menu(2, "Event"), menu(3, "Tip")});
        // Notices 1 to 25 get read counts 1 to 25, so "notice 25" has both the highest id and the
        // most reads among the notices.
        for (int i = 1; i <= 25; i++) {
            article(i, 1, "notice " + i, i);
        }
        article(101, 2, "event cup", 500);
        // article() returns the map it added, so the movie flag is set on it directly; the play
        // URL goes through the last element of articles, which is that same map.
        article(102, 2, "event match", 0).put("movie", true);
        articles.get(articles.size() - 1).put("playUrl", "http://video.example/102.mp4");
        article(103, 2, "event photos", 3).put("thumbnailImage", server.getUrl() + "/photos/1");
        // The list is seeded only after all three event articles are in it.
        server.seed("articles", articles);
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        server.stop();
    }

    private static Map<String, Object> menu(int id, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("menuId", id);
        m.put("menuName", name);
        return m;
    }

    /**
     * Contents are "text of " plus the subject, which the search test matches on; the map is added
     * to articles and returned so that callers can add fields.
     */
    private Map<String, Object> article(int id, int menuId, String subject, int readCount) {
        Map<String, Object> a = new HashMap<>();
        a.put("articleId", id);
        a.put("menuId", menuId);
        a.put("subject", subject);
        a.put("contents", "text of " + subject);
        a.put("writerNickname", "writer");
        a.put("readCount", readCount);
        articles.add(a);
        return a;
    }

    /**
     * Lists with header or footer views wrap their adapter in HeaderViewListAdapter; unwrapping it
     * makes positions count articles only.
     */
    private static ArticlesAdapter articlesOf(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (ArticlesAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /**
     * Position 0 is the first article and not a header, because the unwrapped adapter is read.
     */
    private static String subject(ListView list, int position) {
        return ((ArticlesAdapter.ArticleItem) articlesOf(list).getItem(position)).article.subject;
    }

    /** The window opens at home; then the articles tab is tapped. */
    private void openArticlesTab() {
        // The banners view must be on top and attached before the tab is tapped; the tab button is
        // looked up in CafeDialogManager's current window.
        Glink.startHome(activity);
        await(() -> top(BannersFragmentView.class) != null && top(BannersFragmentView.class).isAttachedToWindow());
        CafeDialogManager.getCurrent().findViewById(R.id.tab_articles).performClick();
        await(() -> top(ArticlesMainFragmentView.class) != null);
    }

    /**
     * Seeds one main image banner for article 101 and one small video banner.
     */
    @Test
    public void bannersTabListsTheSeededBanners() {
        Map<String, Object> banners = new HashMap<>();
        Map<String, Object> main = new HashMap<>();
        main.put("imageUrl", server.getUrl() + "/photos/1");
        main.put("mediaType", "I");
        main.put("articleId", 101);
        // The small banner starts as a copy of main, so it shares the image URL, and then becomes
        // a video banner with article id -1.
        Map<String, Object> small = new HashMap<>(main);
        small.put("articleId", -1);
        small.put("mediaType", "M");
        small.put("videoId", "v1");
        small.put("playUrl", "http://video.example/v1.mp4");
        banners.put("mains", new Object[] {main});
        banners.put("banners", new Object[] {small});
        server.seed("banners", banners);

        Glink.startHome(activity);
        await(() -> top(BannersFragmentView.class) != null);
        View container = top(BannersFragmentView.class).findViewById(R.id.banner_container);
        // Two children: the main banner, which must be an AbsBanner, and the video banner.
        await(() -> ((ViewGroup) container).getChildCount() == 2);
        assertTrue(((ViewGroup) container).getChildAt(0) instanceof AbsBanner);

        // the video banner plays; it pauses under an article and plays again back on the banners
        ((ViewGroup) container).getChildAt(1).performClick();
        // Tapping the video banner puts a PlugVideoView in the window; opening article 101 over it
        // pauses the video, and popping back starts it again.
        await(() -> find(CafeDialogManager.getCurrent(), PlugVideoView.class) != null);
        PlugVideoView video = find(CafeDialogManager.getCurrent(), PlugVideoView.class);
        Glink.startArticle(activity, 101);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        FragmentStack.getInstance().pop();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void articlesTabPagesSwitchesCategoryAndShowsPopularStrip() {
        openArticlesTab();
        ArticlesMainFragmentView view = top(ArticlesMainFragmentView.class);
        ListView list = view.getListView();
        // The first page holds 20 of the 25 notices, highest id first.
        await(() -> articlesOf(list).getCount() == 20);
        assertEquals("notice 25", subject(list, 0));

        // scrolled near the end: the next page
        articlesOf(list).onScroll(list, 18, 3, 21);
        // The scroll above passes first visible 18, 3 visible and 21 in total, so the last item is
        // on screen (18 + 3 = 21); the next page then brings the remaining five notices, ending
        // with "notice 1".
        await(() -> articlesOf(list).getCount() == 25);
        assertEquals("notice 1", subject(list, 24));

        HorizontalListView popular = (HorizontalListView) view.findViewById(R.id.popular_list);
        // Eleven popular items; the other popular test treats the last one as "see all".
        await(() -> popular.getVisibility() == View.VISIBLE && popular.getAdapter().getCount() == 11);

        ((RadioGroup) view.findViewById(R.id.articles_menu_radio_group)).check(R.id.articles_menu_event);
        // Checking the Event button reloads the list with the three event articles, highest id
        // first.
        await(() -> articlesOf(list).getCount() == 3);
        assertEquals("event photos", subject(list, 0));

        // a refresh reads the cafe info again: no tip board, popular off
        Map<String, Object> info = new HashMap<>();
        info.put("cafeId", 1);
        info.put("eventMenuId", 2);
        info.put("tipMenuId", -1);
        server.seed("cafeInfo", info);
        view.onRefresh();
        await(() -> view.findViewById(R.id.articles_menu_tip).getVisibility() == View.GONE);
        assertEquals(View.GONE, popular.getVisibility());

        // Write opens on the checked board
        view.findViewById(R.id.article_write).performClick();
        // The write screen's argument under "com.naver.glink.ARG_ARTICLE" carries menu 2, the
        // board that is checked at that moment.
        await(() -> top(WriteFragmentView.class) != null);
        assertEquals(2, ((WritingArticle) top(WriteFragmentView.class).getArguments().getParcelable("com.naver.glink.ARG_ARTICLE")).menuId);
        FragmentStack.getInstance().pop();

        // the board list opens the picked board
        view.findViewById(R.id.menu_list_button).performClick();
        // The board dialog lists the three menus; position 2 is Tip, whose board opens and shows
        // its title once it has loaded.
        await(() -> top(ItemsDialogFragmentView.class) != null);
        ListView boards = (ListView) top(ItemsDialogFragmentView.class).findViewById(R.id.item_dialog_list);
        assertEquals(3, boards.getAdapter().getCount());
        boards.performItemClick(null, 2, 2);
        await(() -> top(IndividualArticlesBoardFragmentView.class) != null);
        IndividualArticlesBoardFragmentView board = top(IndividualArticlesBoardFragmentView.class);
        await(() -> "Tip".equals(((TextView) board.findViewById(R.id.title)).getText().toString()));
    }

    /**
     * The "see all" screen orders by read count: "event cup" with 500 reads, then "notice 25" with
     * 25.
     */
    @Test
    public void popularListShowsTheMostReadFirst() {
        openArticlesTab();
        HorizontalListView popular = (HorizontalListView) top(ArticlesMainFragmentView.class).findViewById(R.id.popular_list);
        // Waits on the child count rather than the adapter count, because performItemClick below
        // needs the eleventh child view.
        await(() -> popular.getChildCount() == 11);
        // the last item is "see all"
        popular.performItemClick(popular.getChildAt(10), 10, 10);
        await(() -> top(PopularArticlesFragmentView.class) != null);
        ListView list = top(PopularArticlesFragmentView.class).getListView();
        await(() -> articlesOf(list).getCount() == 20);
        assertEquals("event cup", subject(list, 0));
        assertEquals("notice 25", subject(list, 1));
    }

    /**
     * startMenu(2) opens the Event board with its three articles.
     */
    @Test
    public void boardOpensItsOwnListAndAnEmptyBoardSaysSo() {
        Glink.startMenu(activity, 2);
        await(() -> top(IndividualArticlesBoardFragmentView.class) != null);
        IndividualArticlesBoardFragmentView board = top(IndividualArticlesBoardFragmentView.class);
        await(() -> articlesOf(board.getListView()).getCount() == 3);
        assertEquals("Event", ((TextView) board.findViewById(R.id.title)).getText().toString());

        // an article written in the board shows up
        article(104, 2, "event new", 0);
        // After article 104 is added and the articles are seeded again, an ArticleWrittenEvent for
        // menu 2 makes the open board reload, with the new article first.
        server.seed("articles", articles);
        EventBus.post(new ArticleWrittenEvent(2));
        await(() -> articlesOf(board.getListView()).getCount() == 4);
        assertEquals("event new", subject(board.getListView(), 0));

        // Opening menu 3 pushes a second board view; the Tip board has no articles, so its empty
        // view is shown.
        Glink.startMenu(activity, 3);
        await(() -> top(IndividualArticlesBoardFragmentView.class) != board);
        IndividualArticlesBoardFragmentView empty = top(IndividualArticlesBoardFragmentView.class);
        await(() -> "Tip".equals(((TextView) empty.findViewById(R.id.title)).getText().toString()));
        assertEquals(0, articlesOf(empty.getListView()).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * Search is reached from the board view that startMenu(0) opens.
     */
    @Test
    public void searchSuggestsAndListsMatchesAndIgnoresABlankQuery() {
        Glink.startMenu(activity, 0);
        await(() -> top(IndividualArticlesBoardFragmentView.class) != null);
        top(IndividualArticlesBoardFragmentView.class).findViewById(R.id.search).performClick();
        await(() -> top(SearchArticlesFragmentView.class) != null);
        SearchArticlesFragmentView search = top(SearchArticlesFragmentView.class);
        EditText input = (EditText) search.findViewById(R.id.search_suggest_input);
        ListView suggestions = (ListView) search.findViewById(R.id.search_suggest_list);

        // blank: nothing is searched, the suggestion box stays
        input.setText("   ");
        // A query of spaces only, sent with IME_ACTION_SEARCH, is ignored, and the suggestion
        // layout stays visible.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_suggest_layout).getVisibility());

        // Upper-case "EVENT" still yields three suggestions against the lower-case subjects.
        input.setText("EVENT");
        await(() -> suggestions.getAdapter().getCount() == 3);
        // Picking a suggestion hides the suggestion layout and searches for exactly that subject,
        // which gives one result.
        suggestions.performItemClick(null, 0, 0);
        assertEquals(View.GONE, search.findViewById(R.id.search_suggest_layout).getVisibility());
        String picked = (String) suggestions.getAdapter().getItem(0);
        ListView results = search.getListView();
        await(() -> articlesOf(results).getCount() == 1);
        assertEquals(picked, subject(results, 0));

        // "text of event" matches the contents of all three event articles; a query matching
        // nothing leaves the list empty and shows the empty view.
        EditText editor = (EditText) search.findViewById(R.id.search_edit);
        editor.setText("text of event");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> articlesOf(results).getCount() == 3);

        editor.setText("nothing like it");
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> articlesOf(results).getCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void mediaTabOpensOnVideosAndSwitchesToImages() {
        // Adds 24 movie articles on board 3, so together with article 102 there are 25 videos
        // across two pages.
        for (int i = 1; i <= 24; i++) {
            article(300 + i, 3, "clip " + i, 0).put("movie", true);
        }
        server.seed("articles", articles);
        Glink.startAllVideos(activity);
        await(() -> top(MediaTabFragmentView.class) != null);
        MediaTabFragmentView media = top(MediaTabFragmentView.class);
        RadioGroup menu = (RadioGroup) media.findViewById(R.id.media_menu_radio_group);
        assertEquals(R.id.media_menu_video, menu.getCheckedRadioButtonId());
        ViewGroup content = (ViewGroup) media.findViewById(R.id.media_content);
        ListView videos = (ListView) content.getChildAt(0);
        await(() -> articlesOf(videos).getCount() == 20);
        // Same scroll as in the articles test; "event match" comes last, after the 24 clips.
        articlesOf(videos).onScroll(videos, 18, 3, 21);
        await(() -> articlesOf(videos).getCount() == 25);
        assertEquals("event match", subject(videos, 24));

        // Switching to images adds a second list to media_content, holding the only article with a
        // thumbnail, and hides the video list instead of removing it.
        menu.check(R.id.media_menu_image);
        await(() -> content.getChildCount() == 2 && articlesOf((ListView) content.getChildAt(1)).getCount() == 1);
        assertEquals("event photos", subject((ListView) content.getChildAt(1), 0));
        assertEquals(View.GONE, videos.getVisibility());

        // a video item plays full screen; back leaves the video, not the screen
        menu.check(R.id.media_menu_video);
        // Tapping item 24 plays it at MATCH_PARENT width; the back key shrinks the video to width
        // 0 while the media screen stays on the FragmentStack.
        videos.performItemClick(videos.getAdapter().getView(24, null, videos), 24, 24);
        await(() -> find(CafeDialogManager.getCurrent(), PlugVideoView.class) != null);
        PlugVideoView video = find(CafeDialogManager.getCurrent(), PlugVideoView.class);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        CafeDialogManager.getCurrent().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, video.getLayoutParams().width);
        assertTrue(FragmentStack.getInstance().getFragments().contains(media));
    }

    /**
     * Depth-first search that returns the first view of the given type, root included, or null;
     * the loop condition re-checks for a ViewGroup, so a leaf ends the loop at once.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
