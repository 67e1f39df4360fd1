/*
 * Drives login end to end. setUp seeds StubServer with one account, its member record, cafe info
 * and one article, points the SDK at the server, and registers the test on EventBus. The two
 * Subscribe methods collect LoginHelper.LoginEvent and RequestEvent in arrival order, so tests can
 * check both what was posted and its order. The login screen is an OAuthLoginActivity that the
 * test builds from the intent the activity started, and send fills its form by child position.
 * tearDown unregisters from the bus before finishing the SDK.
 */
package com.naver.plug.cafe.login;

import static com.naver.plug.TestViews.await;
import static com.naver.plug.TestViews.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J14: a login-required action logs in through the login stand-in, hears the real outcome and resumes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private Activity activity;
    /**
     * Filled only by the two Subscribe methods; tests check its size and the type and order of its
     * entries.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Gson accepts these lenient strings, with unquoted keys and single quotes, when parsing
        // into JsonObject and JsonArray.
        server.seed("accounts", server.gson.fromJson("{alice:'secret'}", JsonObject.class));
        server.seed("members", server.gson.fromJson("{alice:{nickname:'Alice'}}", JsonObject.class));
        server.seed("cafeInfo", server.gson.fromJson("{cafeId:1,cafeName:'Game Cafe'}", JsonObject.class));
        server.seed("articles", server.gson.fromJson("[{articleId:201,menuId:1,subject:'Patch notes',"
                + "contents:'<p>New season</p>',writerId:'bob'}]", JsonArray.class));
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 1;
        config.serverUrl = server.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, config);
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        GlinkSdk.finish(activity);
        server.stop();
    }

    @Subscribe
    public void onLogin(LoginHelper.LoginEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onRequest(RequestEvent event) {
        events.add(event);
    }

    private static void comment(FragmentView detail, String text) {
        ((EditText) detail.findViewById(R.id.comment_input)).setText(text);
        detail.findViewById(R.id.comment_send).performClick();
    }

    /**
     * Reads the comments the server itself stores under this key, so the test sees what was
     * written rather than what the screen shows.
     */
    private JsonArray storedComments() {
        return server.list("comments:1_-1:201");
    }

    /** Fills and sends the login stand-in's form; returns the form. */
    private OAuthLoginActivity loginScreen() {
        // The start is only recorded by the shadow, so the test builds the login activity from
        // that intent; the class check fails early if another activity was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OAuthLoginActivity.class, intent).setup().get();
    }

    /**
     * The form is located by position: child 0 is the id field, 1 the password, 2 the error text
     * and 3 the submit button. Reordering the form breaks this helper.
     */
    private static ViewGroup send(OAuthLoginActivity login, String id, String password) {
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(id);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(3).performClick();
        return form;
    }

    @Test
    public void commentWhileLoggedOutAsksLogsInAndThenPosts() throws Exception {
        Glink.startArticle(activity, 201);
        // Opening the article is asynchronous, so the test waits until the detail view is on the
        // stack.
        await(() -> top(ArticleDetailFragmentView.class) != null);
        ArticleDetailFragmentView detail = top(ArticleDetailFragmentView.class);

        comment(detail, "first!");
        // Sending while logged out raises an alert, and confirming it starts the login screen.
        await(() -> top(AlertDialogFragmentView.class) != null);
        top(AlertDialogFragmentView.class).findViewById(R.id.dialog_confirm).performClick();
        OAuthLoginActivity login = loginScreen();
        send(login, "alice", "secret");

        // the comment that asked for the login goes on by itself, once, as alice
        await(() -> events.size() == 2 && storedComments().size() == 1);
        assertTrue(login.isFinishing());
        assertTrue(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        assertTrue(GlinkSdk.getInstance().isLoggedIn());
        // The second event is a request event carrying the seeded cafe info with no error.
        RequestEvent after = (RequestEvent) events.get(1);
        assertNull(after.error);
        assertEquals("Game Cafe", ((Responses.CafeInfo) after.response).cafeName);
        JsonObject stored = storedComments().get(0).getAsJsonObject();
        // The stored comment carries the account that just logged in, so the resumed post used the
        // new login.
        assertEquals("alice", stored.get("userIdNo").getAsString());
        assertEquals("first!", stored.get("unescapeContents").getAsString());
    }

    @Test
    public void refusedThenCancelledLoginReportsFailure() throws Exception {
        List<Boolean> results = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, results::add).show();
        OAuthLoginActivity login = loginScreen();
        // After a wrong password the error line gets text, but the result callback has not run,
        // since the screen stays open for another try.
        TextView error = (TextView) send(login, "alice", "wrong").getChildAt(2);
        await(() -> error.getText().length() > 0);
        assertTrue(results.isEmpty());

        // Going back cancels: the callback must get false exactly once and a single LoginEvent
        // with loggedIn false must be posted.
        login.onBackPressed();
        await(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertEquals(1, events.size());
        assertFalse(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
    }

    @Test
    public void loggedInLoginRefreshesTheTokenWithoutTheScreen() throws Exception {
        // Logs in directly through OAuthLogin, without the screen, so a stored login exists before
        // show is called.
        LoginHelper.LoginType.NAVER.init(activity);
        assertTrue(com.nhn.android.naverlogin.OAuthLogin.getInstance().login(activity, "alice", "secret"));
        List<Boolean> results = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, results::add).show();
        await(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        // No activity was started, so the existing login was refreshed instead of showing the
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        String token = LoginHelper.getInstance().getAccessToken(activity);
        // The server maps the refreshed token to the account, so the token came from the server
        // rather than from the old preferences.
        assertEquals("alice", server.object("tokens").get(token).getAsString());
    }
}
