/*
 * Checks that requests built by ApiRequests and CommentRequests travel over HTTP to StubServer and
 * return as parsed Response objects, or reach onFailure as a PlugError when the server errs or
 * sends a body that cannot be parsed. Every test creates a Result listener, fires one request with
 * the activity, then blocks in Result.await until onFinally has run. Routes overridden with
 * server.on and data put in with server.seed decide what each request gets back. setUp inits the
 * SDK with cafe 123 and the server's URL and calls ApiRequests.reset before each test.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.TestViews;
import com.naver.plug.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 3: requests reach the stand-in over HTTP and come back parsed; failures reach onFailure. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private StubServer server;
    private Activity activity;

    /** What a listener got. */
    static class Result<T extends Response> extends RequestListener<T> {
        T response;
        PlugError error;
        boolean done;

        @Override
        public void onSuccess(@NonNull T r) {
            response = r;
        }

        @Override
        public void onFailure(@NonNull PlugError e) {
            error = e;
        }

        @Override
        public void onFinally(T r, PlugError e) {
            done = true;
        }

        /**
         * Returns itself so the response can be read in the same expression as the wait.
         */
        Result<T> await() {
            TestViews.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.Config config = new GlinkSdk.Config();
        config.cafeId = 123;
        config.serverUrl = server.getUrl();
        GlinkSdk.init(activity, config);
        ApiRequests.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cafeInfoComesBackParsedWithTheSeededValues() throws Exception {
        Responses.CafeInfo seed = new Responses.CafeInfo();
        seed.cafeId = 123;
        seed.cafeName = "Game Cafe";
        seed.noticeMenuId = 7;
        seed.popularArticle = true;
        // The seeded cafe info is what the server answers for the cafe-info request, so each
        // asserted field comes from these values.
        server.seed("cafeInfo", seed);

        Result<Response> result = new Result<>();
        ApiRequests.requestCafeInfo(activity, result);
        Responses.CafeInfo info = (Responses.CafeInfo) result.await().response;
        assertNull(result.error);
        assertEquals("Game Cafe", info.cafeName);
        assertEquals(123, info.cafeId);
        assertEquals(7, info.noticeMenuId);
        assertTrue(info.popularArticle);
        // eventMenuId was never seeded, yet -1 is expected, so an absent event menu must parse to
        // -1 and not to 0.
        assertEquals(-1, info.eventMenuId);
    }

    @Test
    public void serverErrorReachesOnFailure() throws Exception {
        // The GET on CAFE_INFO answers status 500 with a code and a message; both the status and
        // the message must reach the PlugError.
        server.on("GET", ApiRequests.CAFE_INFO, call -> call.error(500, "BOOM", "gateway down"));
        Result<Response> result = new Result<>();
        ApiRequests.requestCafeInfo(activity, result);
        result.await();
        assertNull(result.response);
        assertEquals("gateway down", result.error.errorMessage);
        assertEquals(500, result.error.status);
    }

    @Test
    public void badJsonReachesOnFailure() throws Exception {
        // Status 200 with a body cut off in the middle of an array: the failed parse must still
        // reach onFailure, with a message.
        server.on("GET", ApiRequests.CAFE_INFO, call -> call.send(200, "{\"cafeName\": [oops"));
        Result<Response> result = new Result<>();
        ApiRequests.requestCafeInfo(activity, result);
        result.await();
        assertNull(result.response);
        assertNotNull(result.error.errorMessage);
    }

    @Test
    public void commentRequestsWriteAndListThroughTheGateway() throws Exception {
        // The server's tokens object maps the access token "tok" to a seeded user id, and the
        // preferences below hold the same token with an expiry one minute ahead, so the write goes
        // out as a logged-in user.
        server.object("tokens").addProperty("tok", "alice");
        activity.getSharedPreferences("naverlogin", 0).edit().putString("clientId", "x")
                .putString("refreshToken", "r").putString("accessToken", "tok")
                .putLong("expiresAt", System.currentTimeMillis() + 60_000).commit();

        Comment comment = new Comment();
        comment.articleId = 55;
        comment.content = "hi";
        comment.mentionId = "bob";
        comment.mentionNickname = "Bobby";
        Result<CommentRequests.CommentWriteResponse> written = new Result<>();
        // Member level 3 passed to the write request comes back on the written item through
        // getCafeMemberLevel.
        CommentRequests.createWriteRequest(comment, 3).execute(activity, written);
        // item.mine must be true because the token above belongs to the writer.
        CommentRequests.CommentListResponse.CommentItem item = written.await().response.result.comment;
        assertTrue(item.mine);
        assertEquals("hi", item.getPlainContents());
        assertEquals("Bobby", item.getFirstMentionNickname());
        assertEquals(3, item.getCafeMemberLevel());

        // Lists the comments of article 55, the one just written to, with -1 as the second
        // argument.
        Request<CommentRequests.CommentListResponse> list = CommentRequests.createListRequest(55, -1);
        Result<CommentRequests.CommentListResponse> listed = new Result<>();
        list.execute(activity, listed);
        CommentRequests.CommentListResponse.CommentListResult page = listed.await().response.result;
        assertEquals(1, page.commentList.size());
        // With one comment on the page, the last comment number equals the written one and the
        // page reports itself as the last.
        assertEquals(item.commentNo, page.getLastCommentNo());
        assertTrue(page.isLastPage());
    }
}
