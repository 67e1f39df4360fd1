package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.stub.StubServer;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;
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
import java.util.function.BooleanSupplier;

/** J14: a login-required action logs in through the login stand-in, hears the real outcome and resumes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private Activity activity;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        server.seed("accounts", server.gson.fromJson("{alice:'secret'}", JsonObject.class));
        Responses.CafeInfo info = new Responses.CafeInfo();
        info.cafeName = "Game Cafe";
        server.seed("cafeInfo", info);
        server.seed("posts", server.gson.fromJson("[{loungeNo:1,boardNo:2,postNo:301,boardName:'Free',title:'Patch',"
                + "author:{userNo:7,userName:'bob'},createdAt:1700000000000,likeCount:0,"
                + "contents:[{contentNo:1,contentType:'TEXT',content:{text:'hello'}}]}]", JsonArray.class));
        server.seed("permissions:1:2", server.gson.fromJson("{alice:['COMMENT_WRITE']}", JsonObject.class));
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.loungeId = 1;
        config.mootEnabled = true;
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

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends FragmentView> T top(Class<T> type) {
        T found = null;
        for (FragmentView view : FragmentStack.getInstance().getFragments()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        return found;
    }

    private static View likeButton(MootArticleDetailFragmentView detail) {
        ListView list = detail.getListView();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View like = list.getAdapter().getView(i, null, list).findViewById(R.id.article_like);
            if (like != null) {
                return like;
            }
        }
        return null;
    }

    private int likeCount() {
        for (JsonElement post : server.list("posts")) {
            return post.getAsJsonObject().get("likeCount").getAsInt();
        }
        return -1;
    }

    /** Fills and sends the login stand-in's form; returns the form. */
    private OAuthLoginActivity loginScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OAuthLoginActivity.class, intent).setup().get();
    }

    private static ViewGroup send(OAuthLoginActivity login, String id, String password) {
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(id);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(3).performClick();
        return form;
    }

    @Test
    public void likeWhileLoggedOutLogsInAndResumesTheLike() throws Exception {
        Glink.startArticle(activity, 301);
        await(() -> top(MootArticleDetailFragmentView.class) != null);
        MootArticleDetailFragmentView detail = top(MootArticleDetailFragmentView.class);
        await(() -> likeButton(detail) != null);

        likeButton(detail).performClick();
        await(() -> top(AlertDialogFragmentView.class) != null);
        top(AlertDialogFragmentView.class).findViewById(R.id.dialog_confirm).performClick();
        OAuthLoginActivity login = loginScreen();
        send(login, "alice", "secret");

        // the like the login interrupted reaches the server as alice's lounge user
        await(() -> likeCount() == 1);
        assertTrue(login.isFinishing());
        assertTrue(GlinkSdk.getInstance().isLoggedIn());
        assertTrue(MootSession.isLoggedIn());
        assertEquals(server.object("loungeUsers").get("alice").getAsLong(), MootSession.getUserNo());
        await(() -> events.size() == 2);
        assertTrue(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        RequestEvent after = (RequestEvent) events.get(1);
        assertNull(after.error);
        assertEquals("Game Cafe", ((Responses.CafeInfo) after.response).cafeName);
    }

    @Test
    public void refusedThenCancelledLoginReportsFailure() throws Exception {
        List<Boolean> results = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, results::add).show();
        OAuthLoginActivity login = loginScreen();
        TextView error = (TextView) send(login, "alice", "wrong").getChildAt(2);
        await(() -> error.getText().length() > 0);
        assertTrue(results.isEmpty());

        login.onBackPressed();
        await(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertEquals(1, events.size());
        assertFalse(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
    }

    @Test
    public void loggedInLoginRefreshesTheTokenWithoutTheScreen() throws Exception {
        LoginHelper.LoginType.NAVER.init(activity);
        assertTrue(com.nhn.android.naverlogin.OAuthLogin.getInstance().login(activity, "alice", "secret"));
        List<Boolean> results = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, results::add).show();
        await(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
        String token = LoginHelper.getInstance().getAccessToken(activity);
        assertEquals("alice", server.object("tokens").get(token).getAsString());
    }
}
