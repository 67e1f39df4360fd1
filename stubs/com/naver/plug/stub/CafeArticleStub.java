// Stand-in endpoints of the cafe API gateway for one article (detail, web page, write, modify, delete, report), cafe uploads and member profiles.
package com.naver.plug.stub;

import static com.naver.plug.stub.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kept: "articles" (a list of articles in the cafe.model.Article shape plus menuId and contents,
 * oldest first; seedable), "reports", "cafeUploadKeys", uploaded files. Members are the "members"
 * of CafeStub.
 */
class CafeArticleStub {
    private final StubServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    CafeArticleStub(StubServer server) {
        this.server = server;
        server.on("GET", "/cafe/articles/*", this::detail);
        server.on("GET", "/cafe/articles/*/page", this::page);
        server.on("POST", "/cafe/articles", call -> write(call, null));
        server.on("POST", "/cafe/articles/*/modify", call -> write(call, article(call)));
        server.on("POST", "/cafe/articles/*/delete", this::delete);
        server.on("POST", "/cafe/articles/*/report", call -> report(call, "article:" + call.segment(3)));
        server.on("POST", "/cafe/articles/*/comments/*/report", call -> report(call, "comment:" + call.segment(5)));
        server.on("GET", "/cafe/upload/key", this::uploadKey);
        server.on("POST", "/cafe/upload/photo", call -> upload(call, true));
        server.on("POST", "/cafe/upload/video", call -> upload(call, false));
        server.on("GET", "/cafe/files/*", call -> call.sendFile(files.get(call.segment(3))));
        server.on("GET", "/cafe/members/*", this::member);
        server.on("POST", "/cafe/members/me/modify", this::modifyMember);
    }

    private JsonObject article(StubServer.Call call) {
        for (JsonElement e : server.list("articles")) {
            if (e.getAsJsonObject().get("articleId").getAsString().equals(call.segment(3))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void detail(StubServer.Call call) throws IOException {
        JsonObject article = article(call);
        if (article == null) {
            call.error(404, "NOT_FOUND", "no article " + call.segment(3));
            return;
        }
        // each read adds a view, which the popular list is ordered by
        article.addProperty("readCount", article.has("readCount") ? article.get("readCount").getAsInt() + 1 : 1);
        JsonObject property = new JsonObject();
        property.add("subject", article.get("subject"));
        // an article seeded with resolvedArticleList (media by media) is answered in that form
        property.add(article.has("resolvedArticleList") ? "resolvedArticleList" : "contents",
                article.get(article.has("resolvedArticleList") ? "resolvedArticleList" : "contents"));
        JsonObject answer = new JsonObject();
        answer.add("articleId", article.get("articleId"));
        answer.add("menuId", article.get("menuId"));
        answer.add("property", property);
        call.json(answer);
    }

    /** The article as a web page, with its comments. */
    private void page(StubServer.Call call) throws IOException {
        JsonObject article = article(call);
        if (article == null) {
            call.send(404, "text/html; charset=UTF-8", "<html><body>not found</body></html>".getBytes("UTF-8"));
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>")
                .append(escape(text(article, "subject"))).append("</h1>")
                .append(text(article, "contents"));
        if (article.has("resolvedArticleList")) {
            for (JsonElement media : article.getAsJsonArray("resolvedArticleList")) {
                html.append(text(media.getAsJsonObject(), "htmlTag"));
            }
        }
        html.append("<ul>");
        for (JsonElement e : comments(server, call.segment(3))) {
            JsonObject c = e.getAsJsonObject();
            html.append("<li>").append(escape(c.get("userName").getAsString())).append(": ")
                    .append(escape(c.get("unescapeContents").getAsString())).append("</li>");
        }
        call.send(200, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString().getBytes("UTF-8"));
    }

    /** The article's comments, kept per objectId "<cafeId>_<channel>", the channel being -1 before the cafe info is read. */
    static JsonArray comments(StubServer server, String articleId) {
        JsonObject cafe = server.object("cafeInfo");
        String cafeId = cafe.has("cafeId") ? cafe.get("cafeId").getAsString() : "0";
        Set<String> channels = new LinkedHashSet<>(Arrays.asList("-1",
                cafe.has("channelId") ? cafe.get("channelId").getAsString() : "-1"));
        JsonArray comments = new JsonArray();
        for (String channel : channels) {
            comments.addAll(server.list("comments:" + cafeId + "_" + channel + ":" + articleId));
        }
        return comments;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Only a member may write; only the writer may modify. */
    private void write(StubServer.Call call, JsonObject article) throws IOException {
        String user = call.user();
        JsonElement member = user == null ? null : server.object("members").get(user);
        String subject = call.param("subject");
        if (member == null) {
            call.error(403, "NOT_MEMBER", "only members can write");
            return;
        }
        if (subject == null || subject.trim().isEmpty()) {
            call.error(400, "NO_SUBJECT", "subject required");
            return;
        }
        if (call.segments.length > 3 && article == null) {
            call.error(404, "NOT_FOUND", "no article " + call.segment(3));
            return;
        }
        if (article == null) {
            article = new JsonObject();
            article.addProperty("articleId", server.nextId());
            article.addProperty("writerId", user);
            article.addProperty("writerNickname", member.getAsJsonObject().get("nickname").getAsString());
            article.addProperty("writeDateTime",
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
            server.list("articles").add(article);
        } else if (!user.equals(text(article, "writerId"))) {
            call.error(403, "NOT_WRITER", "only the writer can modify");
            return;
        }
        article.addProperty("menuId", call.intParam("menuId", 0));
        article.addProperty("subject", subject.trim());
        String contents = String.valueOf(call.param("content"));
        article.addProperty("contents", contents);
        // what the lists read: a video makes a movie article, the first image its thumbnail
        article.addProperty("movie", contents.contains("<video"));
        Matcher image = Pattern.compile("<img src=\"([^\"]*)\"").matcher(contents);
        article.addProperty("thumbnailImage", image.find() ? image.group(1) : null);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("menuId", article.get("menuId"));
        answer.add("articleId", article.get("articleId"));
        call.json(answer);
    }

    private void delete(StubServer.Call call) throws IOException {
        JsonObject article = article(call);
        if (article == null || !text(article, "writerId").equals(call.user())) {
            call.error(403, "NOT_WRITER", "only the writer can delete");
            return;
        }
        server.list("articles").remove(article);
        success(call);
    }

    private void report(StubServer.Call call, String what) throws IOException {
        if (call.user() == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
            return;
        }
        server.list("reports").add(what + " by " + call.user());
        success(call);
    }

    private void success(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        call.json(answer);
    }

    private void uploadKey(StubServer.Call call) throws IOException {
        if (call.user() == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("key", UUID.randomUUID().toString());
        server.object("cafeUploadKeys").addProperty(answer.get("key").getAsString(), call.user());
        call.json(answer);
    }

    /** Keeps the file sent under "file" with a valid key and answers its URL. */
    private void upload(StubServer.Call call, boolean photo) throws IOException {
        byte[] file = call.files.get("file");
        if (call.param("key") == null || server.object("cafeUploadKeys").remove(call.param("key")) == null) {
            call.error(403, "INVALID_KEY", "unknown upload key");
            return;
        }
        if (file == null || file.length == 0) {
            call.error(400, "NO_FILE", "no file");
            return;
        }
        String id = (photo ? "p" : "v") + server.nextId();
        files.put(id, file);
        String url = server.getUrl() + "/cafe/files/" + id;
        JsonObject answer = new JsonObject();
        if (photo) {
            answer.addProperty("imagePath", url);
            answer.addProperty("attachfiles", id);
            answer.addProperty("imageHtmlTag", "<img src=\"" + url + "\">");
        } else {
            answer.addProperty("attachmovielist", url);
            answer.addProperty("movieHtmlTag", "<video src=\"" + url + "\"></video>");
        }
        call.json(answer);
    }

    /** "me" is the caller; a logged-in caller who has not joined gets NOT_MEMBER. */
    private void member(StubServer.Call call) throws IOException {
        String id = "me".equals(call.segment(3)) ? call.user() : call.segment(3);
        if (id == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
            return;
        }
        JsonElement member = server.object("members").get(id);
        if (member == null) {
            call.error(403, "NOT_MEMBER", "not a member of this cafe");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("memberId", id);
        answer.add("nickname", member.getAsJsonObject().get("nickname"));
        answer.add("profileImage", member.getAsJsonObject().get("profileImage"));
        JsonArray articles = new JsonArray();
        for (JsonElement e : server.list("articles")) {
            if (id.equals(text(e.getAsJsonObject(), "writerId"))) {
                articles.add(e);
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("write", articles.size());
        answer.add("articles", articles);
        answer.add("count", count);
        call.json(answer);
    }

    /** A new nickname must not be another member's; the image is an uploaded file's URL. */
    private void modifyMember(StubServer.Call call) throws IOException {
        String user = call.user();
        JsonElement member = user == null ? null : server.object("members").get(user);
        String nickname = String.valueOf(call.param("nickname")).trim();
        if (member == null) {
            call.error(403, "NOT_MEMBER", "not a member of this cafe");
            return;
        }
        for (Map.Entry<String, JsonElement> e : server.object("members").entrySet()) {
            if (!e.getKey().equals(user) && nickname.equals(text(e.getValue().getAsJsonObject(), "nickname"))) {
                call.error(400, "NICKNAME_UNAVAILABLE", "nickname not available");
                return;
            }
        }
        member.getAsJsonObject().addProperty("nickname", nickname);
        if (call.param("profileImage") != null) {
            member.getAsJsonObject().addProperty("profileImage", call.param("profileImage"));
        }
        success(call);
    }
}
