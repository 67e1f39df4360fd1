/*
 * Checks the SDK's single window across opening, collapsing, reopening and closing under
 * Robolectric. Each test starts a StubServer, builds an activity and a Config aimed at the
 * server's URL, then calls GlinkSdk.init before any Glink start call. The start helper runs an
 * opener, drains the main looper so the posted window work completes, and reads the window back
 * from CafeDialogManager. The window, the current tab and the fragment stack live in static state,
 * which is why tearDown finishes the SDK after every test. tearDown also idles the looper before
 * stopping the server, so work posted by finish runs first.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.MainFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The host configures the SDK once, then Glink opens, moves and closes the one window. */
@RunWith(RobolectricTestRunner.class)
public class GlinkStartTest {
    private StubServer server;
    private Activity activity;
    private GlinkSdk.Config config;

    @Before
    public void setUp() throws Exception {
        // The server is started first because the config below needs its URL.
        server = new StubServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.loungeId = 2;
        config.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        GlinkSdk.finish(activity);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /**
     * The window is built by posted work, so getCurrent is read only after the looper is idle; it
     * gives null if the opener showed nothing.
     */
    private MainFragmentView start(Runnable start) {
        start.run();
        ShadowLooper.idleMainLooper();
        return CafeDialogManager.getCurrent();
    }

    @Test
    public void oneWindowThatLaterStartsMoveAndExpand() {
        GlinkSdk.init(activity, config);
        MainFragmentView main = start(() -> Glink.startHome(activity));
        assertNotNull(main);
        assertTrue(GlinkSdk.isRunning());
        assertEquals(Tab.Type.BANNERS, TabManager.getCurrentTabType());

        // Collapsing first lets the next start show that a start on an open window expands it
        // again.
        GlinkSdk.setExpanded(activity, false);
        assertTrue(main.getCollapsed());

        // a second start reuses the window: it expands and opens the board
        assertSame(main, start(() -> Glink.startMenu(activity, 7)));
        assertFalse(main.getCollapsed());
        // The last element of the stack is the top, so the board opened for menu 7 must sit there.
        List<FragmentView> views = FragmentStack.getInstance().getFragments();
        assertTrue(views.get(views.size() - 1) instanceof IndividualArticlesBoardFragmentView);

        // After close, isRunning is false and the next start builds a new MainFragmentView rather
        // than the closed one.
        GlinkSdk.close(activity);
        assertFalse(GlinkSdk.isRunning());

        MainFragmentView reopened = start(() -> Glink.startTab(activity, Tab.Type.NOTICE));
        assertNotSame(main, reopened);
        assertEquals(Tab.Type.NOTICE, TabManager.getCurrentTabType());
    }

    @Test
    public void opacityIsKeptWhenTheWindowOpensAgain() {
        GlinkSdk.init(activity, config);
        MainFragmentView main = start(() -> Glink.startHome(activity));
        SeekBar seekBar = main.findViewById(R.id.transparent_seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Progress 40 is set here and expected again after close and reopen, so the opacity must
        // outlive the window.
        seekBar.setProgress(40);

        GlinkSdk.close(activity);
        main = start(() -> Glink.startHome(activity));
        assertEquals(40, ((SeekBar) main.findViewById(R.id.transparent_seekbar)).getProgress());
    }

    @Test
    public void hostSettingsReachTheWindow() {
        // With opacity off, the seekbar is expected INVISIBLE rather than GONE, so its space in
        // the layout stays.
        config.opacityEnabled = false;
        config.serverType = GlinkSdk.Config.ServerType.STAGE;
        config.version = "2.1.0";
        GlinkSdk.init(activity, config);
        MainFragmentView main = start(() -> Glink.startHome(activity));

        assertEquals(View.INVISIBLE, main.findViewById(R.id.transparent_seekbar).getVisibility());
        // The label joins "V", the configured version and a suffix for the server type: "2.1.0"
        // with STAGE gives "V2.1.0-S".
        assertEquals("V2.1.0-S", ((TextView) main.findViewById(R.id.version)).getText().toString());
    }
}
