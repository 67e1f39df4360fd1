// Stand-in for the lounge API's boards, post lists, members and their sessions, and its login page for the in-app browser: answers from the lounge store below.
package com.naver.plug.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The lounge store (plain keys of StubServer, shared by the lounge endpoints):
 * "boards:<loungeNo>" [Board], "posts" [Post JSON with loungeNo, boardNo, postNo, createdAt,
 * author.userNo, deleted], "comments" [Comment JSON with postNo, author.userNo],
 * "emotions:<userNo>" {postNo: "LIKE"|"DISLIKE"}, "accounts" {id: password} (the login page),
 * "loungeUsers" {id: userNo}, "tokens" {token: id}.
 * Lists answer newest first, "limit" (default 30) at a time; the page after is asked for with the
 * "offset" the answer's paging.nextPageParams carries.
 */
class MootStub {
    private final StubServer server;

    MootStub(StubServer server) {
        this.server = server;
        server.on("GET", "/lounge/login", this::loginPage);
        server.on("POST", "/lounge/login", this::login);
        server.on("GET", "/lounge/lounges/*/boards", call -> call.json(data(server.list("boards:" + call.segment(3)))));
        server.on("GET", "/lounge/lounges/*/boards/*/posts", this::boardPosts);
        server.on("GET", "/lounge/users/me", this::user);
        server.on("GET", "/lounge/users/*/lounges/*", this::memberInfo);
        server.on("GET", "/lounge/users/*/lounges/*/posts", call -> memberPosts(call, p -> isAuthor(p, call.segment(3))));
        server.on("GET", "/lounge/users/*/lounges/*/commentPosts", call -> memberPosts(call, p -> commented(p, call.segment(3))));
        server.on("GET", "/lounge/users/*/lounges/*/emotionPosts", call -> memberPosts(call, p -> felt(p, call.segment(3), call.param("emotionType"))));
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private void loginPage(StubServer.Call call) throws IOException {
        html(call, "<form method='post' action='/lounge/login'><input name='id'/><input name='password' type='password'/>"
                + "<button>Log in</button></form>");
    }

    /** Checks id/password against "accounts"; the answer page hands the authorization to the app. */
    private void login(StubServer.Call call) throws IOException {
        String id = call.param("id");
        JsonElement password = server.object("accounts").get(String.valueOf(id));
        if (password == null || !password.getAsString().equals(call.param("password"))) {
            html(call, "<p>Wrong id or password</p>");
            return;
        }
        // the first login to the lounge signs the member up
        boolean signup = !server.object("loungeUsers").has(id);
        JsonObject result = new JsonObject();
        result.add("authorization", session(id));
        result.addProperty("type", signup ? "SIGNUP" : "LOGIN");
        html(call, "<script id='result' type='application/json'>" + result + "</script>"
                + "<script>Android.onFinishLoginResult(document.getElementById('result').textContent);</script>");
    }

    /** A new lounge session of the member (signed up on the first): userNo, token, refreshToken, validateAt. */
    private JsonObject session(String id) {
        JsonObject users = server.object("loungeUsers");
        if (!users.has(id)) {
            users.addProperty(id, server.nextId());
        }
        String token = UUID.randomUUID().toString();
        server.object("tokens").addProperty(token, id);
        String refresh = UUID.randomUUID().toString();
        server.object("refreshTokens").addProperty(refresh, id);
        JsonObject auth = new JsonObject();
        auth.addProperty("userNo", users.get(id).getAsInt());
        auth.addProperty("token", token);
        auth.addProperty("refreshToken", refresh);
        auth.addProperty("validateAt", System.currentTimeMillis() + 3600_000L);
        return auth;
    }

    /** The caller's session renewed, with the member's counts over every lounge. */
    private void user(StubServer.Call call) throws IOException {
        String id = call.user();
        if (id == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
            return;
        }
        JsonObject answer = session(id);
        call.json(counts(answer, answer.get("userNo").getAsString(), p -> true));
    }

    private void html(StubServer.Call call, String body) throws IOException {
        call.send(200, "text/html; charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** boardNo 0: every board of the lounge. */
    private void boardPosts(StubServer.Call call) throws IOException {
        long loungeNo = Long.parseLong(call.segment(3));
        long boardNo = Long.parseLong(call.segment(5));
        page(call, posts(p -> p.get("loungeNo").getAsLong() == loungeNo
                && (boardNo == 0 || p.get("boardNo").getAsLong() == boardNo)));
    }

    /** How many posts the member wrote, liked and commented on in the lounge. */
    private void memberInfo(StubServer.Call call) throws IOException {
        long loungeNo = Long.parseLong(call.segment(5));
        call.json(counts(new JsonObject(), call.segment(3), p -> p.get("loungeNo").getAsLong() == loungeNo));
    }

    private JsonObject counts(JsonObject into, String userNo, Predicate<JsonObject> inLounge) {
        into.addProperty("postCount", posts(p -> inLounge.test(p) && isAuthor(p, userNo)).size());
        into.addProperty("likedPostCount", posts(p -> inLounge.test(p) && felt(p, userNo, "LIKE")).size());
        into.addProperty("commentedPostCount", posts(p -> inLounge.test(p) && commented(p, userNo)).size());
        return into;
    }

    private void memberPosts(StubServer.Call call, Predicate<JsonObject> filter) throws IOException {
        long loungeNo = Long.parseLong(call.segment(5));
        page(call, posts(p -> p.get("loungeNo").getAsLong() == loungeNo && filter.test(p)));
    }

    private static boolean isAuthor(JsonObject post, String userNo) {
        return post.has("author") && post.getAsJsonObject("author").get("userNo").getAsString().equals(userNo);
    }

    private boolean commented(JsonObject post, String userNo) {
        for (JsonElement c : server.list("comments")) {
            if (c.getAsJsonObject().get("postNo").getAsLong() == post.get("postNo").getAsLong() && isAuthor(c.getAsJsonObject(), userNo)) {
                return true;
            }
        }
        return false;
    }

    private boolean felt(JsonObject post, String userNo, String emotionType) {
        JsonElement emotion = server.object("emotions:" + userNo).get(post.get("postNo").getAsString());
        return emotion != null && (emotionType == null || emotion.getAsString().equals(emotionType));
    }

    /** Posts not deleted that pass the filter, newest first. */
    private List<JsonObject> posts(Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!(p.has("deleted") && p.get("deleted").getAsBoolean()) && filter.test(p)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        return found;
    }

    private void page(StubServer.Call call, List<JsonObject> all) throws IOException {
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", 30);
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            data.add(all.get(i));
        }
        JsonObject paging = new JsonObject();
        if (offset + limit < all.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("offset", String.valueOf(offset + limit));
            next.addProperty("limit", String.valueOf(limit));
            paging.add("nextPageParams", next);
        }
        if (offset > 0) {
            JsonObject previous = new JsonObject();
            previous.addProperty("offset", String.valueOf(Math.max(0, offset - limit)));
            previous.addProperty("limit", String.valueOf(limit));
            paging.add("previousPageParams", previous);
        }
        JsonObject answer = data(data);
        answer.add("paging", paging);
        call.json(answer);
    }
}
