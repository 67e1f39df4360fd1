/*
 * Checks PermissionChecker's asynchronous answer for one lounge board against a stub server in
 * three cases: no saved token, a token whose member holds one permission, and a stopped server.
 * Setup points the SDK at the server with lounge 5 before each test. check blocks until the
 * callback fires, so each assertion reads a settled answer.
 */
package com.naver.plug.cafe.util;

import static com.naver.plug.TestViews.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.moot.model.lounge.Permissions.Permission;
import com.naver.plug.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lounge board permission check the post and comment editors wait for. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.loungeId = 5;
        config.serverUrl = server.getUrl();
        GlinkSdk.init(activity, config);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Boolean check(Permission permission) {
        // A one-slot array lets the callback lambda store the answer. null means no answer yet,
        // which is what await polls on.
        Boolean[] granted = new Boolean[1];
        // Lounge 5 and board 7 match the server key permissions:5:7 seeded in the test.
        PermissionChecker.check(activity, 5, 7, permission, g -> granted[0] = g);
        await(() -> granted[0] != null);
        return granted[0];
    }

    @Test
    public void answersWhatTheMemberMayDoOnTheBoard() {
        JsonArray allowed = new JsonArray();
        allowed.add("COMMENT_WRITE");
        // The server grants member kim only COMMENT_WRITE on that board, and token tk1 resolves to
        // kim, so after saving tk1 one permission holds and POST_WRITE does not.
        server.object("permissions:5:7").add("kim", allowed);
        server.object("tokens").addProperty("tk1", "kim");

        // logged out: nothing is granted
        assertEquals(false, check(Permission.COMMENT_WRITE));

        LoginPreferences.saveToken(activity, "tk1");
        assertEquals(true, check(Permission.COMMENT_WRITE));
        assertEquals(false, check(Permission.POST_WRITE));

        // the server cannot be reached: not granted
        server.stop();
        // A failed request still calls back, with false; otherwise await would never see an
        // answer.
        assertEquals(false, check(Permission.COMMENT_WRITE));
    }
}
