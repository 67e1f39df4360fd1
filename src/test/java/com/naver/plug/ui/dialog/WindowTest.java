/*
 * Tests the SDK's main window over a host Activity, opened through the Glink start calls. It
 * covers the toolbar and tabs, back handling, collapse, expand and close, and the reaction to an
 * orientation change. It also covers the opacity slider that lets touches reach the game view
 * underneath, and web full-screen content. Each test starts a StubServer and points the SDK config
 * at it, opens the window with open(), and then inspects the FragmentStack. open() runs the start
 * call and idles the main looper before fetching the current window from CafeDialogManager.
 * Teardown finishes the SDK and idles before the server is stopped.
 */
package com.naver.plug.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.base.FragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J1-J3: the window over the host Activity, moving in it, and its opacity. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A local server is started before each test; its URL becomes the SDK's serverUrl, so the
        // window's requests go to it.
        server = new StubServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        GlinkSdk.init(activity, config);
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /**
     * Runs the start call, idles the main looper so the window's posted work is done, and returns
     * the window CafeDialogManager holds now, which may be a new object or one already kept.
     */
    private MainFragmentView open(Runnable start) {
        start.run();
        ShadowLooper.idleMainLooper();
        return CafeDialogManager.getCurrent();
    }

    /**
     * Unlike the dialog tests' version, this throws on an empty stack instead of returning null.
     */
    private FragmentView top() {
        List<FragmentView> views = FragmentStack.getInstance().getFragments();
        return views.get(views.size() - 1);
    }

    /**
     * Sends a full press, down then up, to the window's dialog, and idles so that any pop or close
     * the back causes is complete.
     */
    private static void back(MainFragmentView main) {
        main.getPlugDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getPlugDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startHomeShowsTheWindowWithToolbarAndTabs() {
        MainFragmentView main = open(() -> Glink.startHome(activity));

        assertNotNull(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(main.getPlugDialog().isShowing());
        // The toolbar labels, the version and the three tab labels as the window shows them after
        // startHome.
        assertEquals("Cafe info", text(main, R.id.cafe_info));
        assertEquals("V1.0.0", text(main, R.id.version));
        assertEquals("Home", text(main, R.id.tab_home));
        assertEquals("Articles", text(main, R.id.tab_articles));
        assertEquals("Profile", text(main, R.id.tab_profile));
        // the home tab's screen sits in the tab area
        assertTrue(top() instanceof BannersFragmentView);
        // The banner screen's parent is the tab container view, so the tab's screen is placed
        // inside the window's tab area.
        assertEquals(main.findViewById(R.id.tab_container), top().getParent());
    }

    @Test
    public void startAtAnArticleStacksItOverTheHomeTab() {
        // startArticle keeps the home tab's screen under the article, with the article on top and
        // the id 5 in its arguments.
        MainFragmentView main = open(() -> Glink.startArticle(activity, 5));
        assertTrue(top() instanceof ArticleDetailFragmentView);
        assertEquals(5, top().getArguments().getInt("com.naver.glink.ARG_ARTICLE_ID"));
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_home)).isChecked());
    }

    @Test
    public void backPopsOnceAndTheLastBackCloses() {
        MainFragmentView main = open(() -> Glink.startArticle(activity, 5));
        assertEquals(2, FragmentStack.getInstance().size());

        // The first back only pops the article: the banner screen is visible again and the SDK
        // keeps running.
        back(main);
        assertEquals(1, FragmentStack.getInstance().size());
        assertTrue(top() instanceof BannersFragmentView);
        assertEquals(View.VISIBLE, top().getVisibility());
        assertTrue(GlinkSdk.isRunning());

        // A back on the last screen closes the window: the SDK stops, the dialog is dismissed and
        // the stack is emptied.
        back(main);
        assertFalse(GlinkSdk.isRunning());
        assertFalse(main.getPlugDialog().isShowing());
        assertTrue(FragmentStack.getInstance().getFragments().isEmpty());
    }

    @Test
    public void collapseExpandAndClose() {
        MainFragmentView main = open(() -> Glink.startHome(activity));
        // Collapsing hides the dialog but keeps the window object and its state.
        main.findViewById(R.id.collapse).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getCollapsed());
        assertFalse(main.getPlugDialog().isShowing());

        // starting again brings the same window back, moved to the board
        assertEquals(main, open(() -> Glink.startMenu(activity, 7)));
        assertFalse(main.getCollapsed());
        assertTrue(main.getPlugDialog().isShowing());
        // The reused window now shows the menu board, with menu id 7 in the arguments of the top
        // view.
        assertEquals(7, top().getArguments().getInt("com.naver.glink.ARG_MENU_ID"));

        // The clock moves on one second before the close click.
        SystemClock.sleep(1000);
        main.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(GlinkSdk.isRunning());
        assertFalse(main.getPlugDialog().isShowing());
    }

    @Test
    public void anOrientationChangeCollapsesAndTheNextOpenRestartsAtHome() {
        MainFragmentView main = open(() -> Glink.startHome(activity));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A change to landscape collapses the window at once, with no looper idle needed.
        main.dispatchConfigurationChanged(landscape);
        assertTrue(main.getCollapsed());

        // closed in portrait, attached again in landscape: the window restarts at home
        GlinkSdk.close(activity);
        // After close, DebugLogger holds portrait as the orientation; the qualifiers then switch
        // the runtime to landscape before the window opens again.
        assertEquals(MainFragmentView.PORTRAIT, DebugLogger.getInstance().getOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        MainFragmentView reopened = open(() -> Glink.startArticle(activity, 5));
        MainFragmentView current = CafeDialogManager.getCurrent();
        // Both reopened and current come from CafeDialogManager; reopened is a new object rather
        // than the collapsed window, and the banner screen is on top even though an article was
        // asked for.
        assertNotSame(reopened, main);
        assertTrue(current.getPlugDialog().isShowing());
        assertTrue(top() instanceof BannersFragmentView);
    }

    @Test
    public void opacitySliderAndTouchesPassingToTheGame() {
        // Each touch the game view gets is copied with MotionEvent.obtain, since the event handed
        // to a listener may be recycled after the call.
        List<MotionEvent> gameTouches = new ArrayList<>();
        View game = new View(activity);
        game.setOnTouchListener((v, e) -> gameTouches.add(MotionEvent.obtain(e)));
        // The game view is the host's content, so it lies under the window on screen.
        activity.setContentView(game);
        MainFragmentView main = open(() -> Glink.startHome(activity));
        SeekBar seekBar = main.findViewById(R.id.transparent_seekbar);
        TransparentGlinkLayout panel = main.findViewById(R.id.transparent_glink);
        View plugView = main.findViewById(R.id.plug_view);

        // opaque: the game side is dimmed and takes no touches
        seekBar.setProgress(100);
        assertEquals(1f, panel.getAlpha(), 0.01f);
        assertFalse(plugView.isEnabled());

        // At 50 the alpha is about half, 127 of 255 within 0.01, and plug_view is enabled so
        // touches on it go on to the game.
        seekBar.setProgress(50);
        assertEquals(127 / 255f, panel.getAlpha(), 0.01f);
        assertTrue(plugView.isEnabled());
        // the slider stops at 10
        seekBar.setProgress(3);
        // A progress of 3 is raised to the minimum of 10.
        assertEquals(10, seekBar.getProgress());

        long now = SystemClock.uptimeMillis();
        // A touch down at (5, 200) in plug_view's own coordinates, marked as coming from the touch
        // screen.
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 200, 0);
        touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        plugView.dispatchTouchEvent(touch);
        ShadowLooper.idleMainLooper();
        // the game gets the touch where it is on the screen
        assertEquals(1, gameTouches.size());
        int[] plugOnScreen = new int[2];
        plugView.getLocationOnScreen(plugOnScreen);
        int[] gameOnScreen = new int[2];
        game.getLocationOnScreen(gameOnScreen);
        // The game gets the same screen point in its own coordinates: plug_view's screen x plus 5
        // minus the game's screen x, and the same with 200 for y, within one pixel.
        assertEquals(plugOnScreen[0] + 5 - gameOnScreen[0], gameTouches.get(0).getX(), 1f);
        assertEquals(plugOnScreen[1] + 200 - gameOnScreen[1], gameTouches.get(0).getY(), 1f);

        // a see-through area at the left edge, below the slider, still passes touches where they are
        panel.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper();
        // With the panel gone, plug_view is measured again at x 0 and a y above 0, and the same
        // touch checks that forwarding follows the view's new place on screen.
        plugView.getLocationOnScreen(plugOnScreen);
        assertEquals(0, plugOnScreen[0]);
        assertTrue(plugOnScreen[1] > 0);
        plugView.dispatchTouchEvent(touch);
        ShadowLooper.idleMainLooper();
        // (the game first gets a cancel of the touch before)
        assertEquals(plugOnScreen[1] + 200 - gameOnScreen[1], gameTouches.get(gameTouches.size() - 1).getY(), 1f);

        // opaque again: the touch stays in the window
        seekBar.setProgress(100);
        // Back at 100, plug_view is disabled again.
        assertFalse(plugView.isEnabled());
    }

    @Test
    public void webFullScreenContentCoversTheWindowUntilBack() {
        MainFragmentView main = open(() -> Glink.startHome(activity));
        // The web article view is pushed with a back stack entry named web, over the home banner
        // screen.
        FragmentStack.getInstance().beginTransaction()
                .add(CafeWebViewArticleDetailFragmentView.newInstance(activity, 5), "web").addToBackStack("web").commit();
        ShadowLooper.idleMainLooper();
        WebView webView = top().findViewById(R.id.web_view);
        List<String> hidden = new ArrayList<>();
        FrameLayout video = new FrameLayout(activity);
        // Shows a full-screen view through the WebView's chrome client, as a page would; the
        // callback records each time the SDK hides that view.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hidden.add("hidden"));
        ViewGroup container = main.findViewById(R.id.custom_view_layout);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));

        // Back hides and empties the custom view container and calls the hide callback exactly
        // once, while the stack keeps the banner and web screens.
        back(main);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(1, hidden.size());
        // that back only left the full-screen view
        assertEquals(2, FragmentStack.getInstance().size());
    }
}
