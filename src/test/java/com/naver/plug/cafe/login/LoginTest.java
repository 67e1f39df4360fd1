package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.stub.StubServer;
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

/** J14: a login-required action logs in through the login stand-in and hears the real outcome. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        JsonObject accounts = new JsonObject();
        accounts.addProperty("alice", "secret");
        server.seed("accounts", accounts);
        Responses.CafeInfo info = new Responses.CafeInfo();
        info.cafeName = "Game Cafe";
        server.seed("cafeInfo", info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.serverUrl = server.getUrl();
        GlinkSdk.init(activity, config);
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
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

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the login as a screen does and returns the login screen it opened. */
    private OAuthLoginActivity startLogin() {
        LoginHelper.getInstance().builder(activity, results::add).show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OAuthLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OAuthLoginActivity.class, intent).setup().get();
    }

    private ViewGroup form(OAuthLoginActivity login, String id, String password) {
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(id);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(3).performClick();
        return form;
    }

    @Test
    public void loginReachesListenerEventAndServer() throws Exception {
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
        OAuthLoginActivity login = startLogin();
        form(login, "alice", "secret");
        await(() -> !results.isEmpty() && events.size() == 2);

        assertEquals(List.of(true), results);
        assertTrue(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        assertTrue(login.isFinishing());
        assertTrue(GlinkSdk.getInstance().isLoggedIn());
        // the after-login request went out with the token the stand-in issued
        RequestEvent after = (RequestEvent) events.get(1);
        assertNull(after.error);
        assertEquals("Game Cafe", ((Responses.CafeInfo) after.response).cafeName);
        assertEquals("alice", server.object("tokens").get(LoginHelper.getInstance().getAccessToken(activity)).getAsString());

        // logged in: the next login refreshes the token without a login screen
        results.clear();
        LoginHelper.getInstance().builder(activity, results::add).show();
        await(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedThenCancelledLoginReportsFailure() throws Exception {
        OAuthLoginActivity login = startLogin();
        ViewGroup form = form(login, "alice", "wrong");
        TextView error = (TextView) form.getChildAt(2);
        await(() -> error.getText().length() > 0);
        assertTrue(results.isEmpty());

        login.onBackPressed();
        await(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
        assertEquals(1, events.size());
        assertFalse(((LoginHelper.LoginEvent) events.get(0)).loggedIn);
        assertFalse(GlinkSdk.getInstance().isLoggedIn());
    }
}
