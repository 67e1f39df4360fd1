// Stand-in endpoints of the cafe API gateway (cafe info, comments, nickname check and join), the login token server and the lounge community info.
package com.naver.plug.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Seed keys: "cafeInfo" (Responses.CafeInfo shape), "accounts" ({id: password}), "community:<id>"
 * (lounge community info). Kept: "tokens", "refreshTokens", "members" ({id: {nickname}}),
 * "comments:<objectId>:<categoryId>".
 */
class CafeStub {
    private final StubServer server;

    CafeStub(StubServer server) {
        this.server = server;
        server.on("GET", "/cafe/info.json", this::cafeInfo);
        server.on("POST", "/oauth2.0/token", this::token);
        server.on("GET", "/cafe/nickname/check.json", this::nicknameCheck);
        server.on("POST", "/cafe/join.json", this::join);
        server.on("POST", "/cbox/v2_neo_create_json.json", call -> writeComment(call, false));
        server.on("POST", "/cbox/v2_neo_update_json.json", call -> writeComment(call, true));
        server.on("POST", "/cbox/v2_neo_delete_json.json", this::deleteComment);
        server.on("GET", "/cbox/v2_neo_list_json.json", this::listComments);
        server.on("GET", "/lounge/communities/*", call -> seeded(call, "community:" + call.segment(3)));
    }

    private void cafeInfo(StubServer.Call call) throws IOException {
        seeded(call, "cafeInfo");
    }

    private void seeded(StubServer.Call call, String key) throws IOException {
        JsonElement value = server.get(key);
        if (value == null) {
            call.error(404, "NOT_FOUND", "nothing seeded under " + key);
        } else {
            call.json(value);
        }
    }

    /** grant_type=password (id, password checked against "accounts") or refresh_token. */
    private void token(StubServer.Call call) throws IOException {
        // The client_id and client_secret parameters are never read here, so a token is issued
        // whatever client credentials are sent or left out, unlike the real OAuth token endpoint,
        // which refuses a request without valid client credentials.
        String user;
        if ("refresh_token".equals(call.param("grant_type"))) {
            JsonElement u = server.object("refreshTokens").get(String.valueOf(call.param("refresh_token")));
            user = u == null ? null : u.getAsString();
        } else {
            JsonElement password = server.object("accounts").get(String.valueOf(call.param("id")));
            user = password != null && password.getAsString().equals(call.param("password")) ? call.param("id") : null;
        }
        if (user == null) {
            call.error(401, "INVALID_GRANT", "wrong id, password or refresh token");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", issueToken(user));
        String refresh = call.param("refresh_token");
        if (refresh == null) {
            refresh = UUID.randomUUID().toString();
            server.object("refreshTokens").addProperty(refresh, user);
        }
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("expires_in", 3600);
        call.json(answer);
    }

    private String issueToken(String user) {
        String token = UUID.randomUUID().toString();
        server.object("tokens").addProperty(token, user);
        return token;
    }

    private String nicknameOwner(String nickname) {
        for (Map.Entry<String, JsonElement> e : server.object("members").entrySet()) {
            if (nickname.equals(e.getValue().getAsJsonObject().get("nickname").getAsString())) {
                return e.getKey();
            }
        }
        return null;
    }

    private void nicknameCheck(StubServer.Call call) throws IOException {
        String nickname = String.valueOf(call.param("nickname")).trim();
        String owner = nicknameOwner(nickname);
        JsonObject answer = new JsonObject();
        answer.addProperty("nickname", nickname);
        answer.addProperty("available", !nickname.isEmpty() && (owner == null || owner.equals(call.user())));
        answer.addProperty("messageCode", nickname.isEmpty() ? 1 : owner == null ? 0 : 2);
        call.json(answer);
    }

    private void join(StubServer.Call call) throws IOException {
        String user = call.user();
        String nickname = String.valueOf(call.param("nickname")).trim();
        if (user == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
        } else if (nickname.isEmpty() || nicknameOwner(nickname) != null) {
            call.error(400, "NICKNAME_UNAVAILABLE", "nickname not available");
        } else {
            JsonObject member = new JsonObject();
            member.addProperty("nickname", nickname);
            server.object("members").add(user, member);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            call.json(answer);
        }
    }

    // --- comments ---

    private JsonArray comments(StubServer.Call call) {
        return server.list("comments:" + call.param("objectId") + ":" + call.param("categoryId"));
    }

    private JsonObject findComment(JsonArray list, int commentNo) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("commentNo").getAsInt() == commentNo) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject view(JsonObject comment, String user, JsonArray list) {
        JsonObject item = comment.deepCopy();
        item.addProperty("mine", comment.get("userIdNo").getAsString().equals(user));
        item.addProperty("replyCount", comment.get("replyLevel").getAsInt() == 1
                ? replies(list, comment.get("commentNo").getAsInt()).size() : 0);
        return item;
    }

    private List<JsonObject> replies(JsonArray list, int parentNo) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("replyLevel").getAsInt() > 1 && c.get("parentCommentNo").getAsInt() == parentNo) {
                result.add(c);
            }
        }
        return result;
    }

    private JsonObject count(JsonArray list) {
        int top = 0;
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("replyLevel").getAsInt() == 1) {
                top++;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("comment", top);
        count.addProperty("reply", list.size() - top);
        count.addProperty("total", list.size());
        count.addProperty("exposeCount", list.size());
        return count;
    }

    private void answer(StubServer.Call call, String name, JsonObject result) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1000);
        answer.addProperty("success", true);
        answer.addProperty("lang", call.param("lang"));
        answer.addProperty("date", new Date().toString());
        if (name != null) {
            answer.add(name, result);
        }
        call.json(answer);
    }

    private void writeComment(StubServer.Call call, boolean update) throws IOException {
        String user = call.user();
        if (user == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
            return;
        }
        JsonArray list = comments(call);
        JsonObject comment;
        if (update) {
            comment = findComment(list, call.intParam("commentNo", -1));
            if (comment == null || !comment.get("userIdNo").getAsString().equals(user)) {
                call.error(403, "NOT_ALLOWED", "no such comment of yours");
                return;
            }
        } else {
            comment = new JsonObject();
            int no = server.nextId();
            int parent = call.intParam("parentCommentNo", -1);
            if (parent != -1 && findComment(list, parent) == null) {
                call.error(404, "NOT_FOUND", "no parent comment " + parent);
                return;
            }
            comment.addProperty("commentNo", no);
            comment.addProperty("parentCommentNo", parent == -1 ? no : parent);
            comment.addProperty("replyLevel", parent == -1 ? 1 : 2);
            comment.addProperty("userIdNo", user);
            JsonElement member = server.object("members").get(user);
            comment.addProperty("userName", member == null ? user : member.getAsJsonObject().get("nickname").getAsString());
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            comment.addProperty("regTimeGmt", iso.format(new Date()));
            comment.addProperty("visible", true);
            comment.addProperty("open", true);
            list.add(comment);
        }
        comment.addProperty("unescapeContents", call.param("contents"));
        comment.addProperty("lang", call.param("lang"));
        if (call.param("extension") != null) {
            comment.addProperty("extension", call.param("extension"));
        }
        JsonObject mentions = new JsonObject();
        for (Map.Entry<String, String> p : call.params.entrySet()) {
            if (p.getKey().startsWith("mentions[") && p.getKey().endsWith("]")) {
                mentions.addProperty(p.getKey().substring(9, p.getKey().length() - 1), p.getValue());
            }
        }
        comment.add("mentions", mentions);
        JsonObject result = new JsonObject();
        result.add("comment", view(comment, user, list));
        result.add("count", count(list));
        if (comment.get("replyLevel").getAsInt() > 1) {
            result.add("parent", view(findComment(list, comment.get("parentCommentNo").getAsInt()), user, list));
        }
        answer(call, "result", result);
    }

    private void deleteComment(StubServer.Call call) throws IOException {
        String user = call.user();
        JsonArray list = comments(call);
        JsonObject comment = findComment(list, call.intParam("commentNo", -1));
        if (comment == null || user == null || !comment.get("userIdNo").getAsString().equals(user)) {
            call.error(403, "NOT_ALLOWED", "no such comment of yours");
            return;
        }
        list.remove(comment);
        if (comment.get("replyLevel").getAsInt() == 1) {
            for (JsonObject reply : replies(list, comment.get("commentNo").getAsInt())) {
                list.remove(reply);
            }
        }
        comment.addProperty("deleted", true);
        JsonObject result = new JsonObject();
        result.add("comment", comment);
        result.add("count", count(list));
        answer(call, "result", result);
    }

    /** Top level newest first after the "current" cursor; replies of parentCommentNo oldest first by page. */
    private void listComments(StubServer.Call call) throws IOException {
        String user = call.user();
        JsonArray list = comments(call);
        int pageSize = call.intParam("pageSize", 20);
        int parentNo = call.intParam("parentCommentNo", -1);
        List<JsonObject> items = new ArrayList<>();
        JsonObject pageModel = new JsonObject();
        JsonObject result = new JsonObject();
        if (parentNo == -1) {
            int current = call.intParam("current", Integer.MAX_VALUE);
            for (int i = list.size() - 1; i >= 0 && items.size() < pageSize; i--) {
                JsonObject c = list.get(i).getAsJsonObject();
                if (c.get("replyLevel").getAsInt() == 1 && c.get("commentNo").getAsInt() < current) {
                    items.add(view(c, user, list));
                }
            }
            pageModel.addProperty("page", 1);
        } else {
            JsonObject parent = findComment(list, parentNo);
            if (parent == null) {
                call.error(404, "NOT_FOUND", "no comment " + parentNo);
                return;
            }
            result.add("parent", view(parent, user, list));
            int page = Math.max(1, call.intParam("page", 1));
            List<JsonObject> all = replies(list, parentNo);
            for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
                items.add(view(all.get(i), user, list));
            }
            pageModel.addProperty("page", page);
            pageModel.addProperty("prevPage", page - 1);
        }
        pageModel.addProperty("pageSize", pageSize);
        JsonArray commentList = new JsonArray();
        for (JsonObject item : items) {
            commentList.add(item);
        }
        result.add("pageModel", pageModel);
        result.add("count", count(list));
        result.add("commentList", commentList);
        answer(call, "result", result);
    }
}
