// Stand-in for the lounge API's post detail calls (post, read mark, like, poll vote, delete, report, comments, translation): answers from the lounge store of MootStub.
package com.naver.plug.stub;

import static com.naver.plug.stub.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, beside MootStub's "posts", "comments" and "emotions:<userNo>": "votes:<postNo>:<pollNo>"
 * {userNo: [subjectNo]}, "reports" [{type, no, userNo}]. Seed "translations" {text: translated}
 * for the translation calls. Comment pages run oldest to newest; with no params the newest page
 * comes, and paging.previousPageParams asks for the one before it.
 */
class MootPostStub {
    private static final String POST = "/lounge/lounges/*/boards/*/posts/*";
    private final StubServer server;

    MootPostStub(StubServer server) {
        this.server = server;
        server.on("GET", "/lounge/posts/*", call -> sendPost(call, Long.parseLong(call.segment(3))));
        server.on("GET", POST, call -> sendPost(call, postNo(call)));
        server.on("POST", POST + "/read", this::read);
        server.on("POST", POST + "/like", this::like);
        server.on("POST", POST + "/polls/*/vote", this::vote);
        server.on("POST", POST + "/delete", this::deletePost);
        server.on("POST", POST + "/report", call -> report(call, "post", postNo(call), post(postNo(call))));
        server.on("GET", POST + "/comments", this::comments);
        server.on("GET", POST + "/comments/*/comments", this::thread);
        server.on("POST", POST + "/comments", this::writeComment);
        server.on("POST", POST + "/comments/*/edit", this::editComment);
        server.on("POST", POST + "/comments/*/delete", this::deleteComment);
        server.on("POST", POST + "/comments/*/report",
                call -> report(call, "comment", commentNo(call), comment(commentNo(call))));
        server.on("GET", "/lounge/posts/*/translation", this::translatePost);
        server.on("POST", "/lounge/translation", call -> call.json(data(translate(call.param("text")))));
    }

    private static long postNo(StubServer.Call call) {
        return Long.parseLong(call.segment(7));
    }

    private static long commentNo(StubServer.Call call) {
        return Long.parseLong(call.segment(9));
    }

    private static JsonObject data(Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add("data", (JsonElement) value);
        } else {
            o.addProperty("data", (String) value);
        }
        return o;
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    private static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private JsonObject post(long postNo) {
        for (JsonElement e : server.list("posts")) {
            if (number(e.getAsJsonObject(), "postNo") == postNo && !flag(e.getAsJsonObject(), "deleted")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject comment(long commentNo) {
        for (JsonElement e : server.list("comments")) {
            if (number(e.getAsJsonObject(), "commentNo") == commentNo) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The caller's lounge user number, or null when the call carries no login. */
    private Long userNo(StubServer.Call call) {
        String id = call.user();
        JsonElement no = id == null ? null : server.object("loungeUsers").get(id);
        return no == null ? null : no.getAsLong();
    }

    private boolean isAuthor(JsonObject o, long userNo) {
        return o.has("author") && number(o.getAsJsonObject("author"), "userNo") == userNo;
    }

    /** Answers 401/404 and returns null unless the caller is logged in and the target exists. */
    private Long check(StubServer.Call call, JsonObject target) throws IOException {
        Long user = userNo(call);
        if (user == null) {
            call.error(401, "LOGIN_REQUIRED", "login required");
        } else if (target == null) {
            call.error(404, "NOT_FOUND", "no such post or comment");
            return null;
        }
        return user;
    }

    private void sendPost(StubServer.Call call, long postNo) throws IOException {
        JsonObject post = post(postNo);
        if (post == null) {
            call.error(404, "NOT_FOUND", "no post " + postNo);
            return;
        }
        // the viewer's own like and votes go on a copy
        JsonObject answer = post.deepCopy();
        Long user = userNo(call);
        answer.addProperty("commentCount", topComments(postNo).size());
        if (user != null) {
            JsonElement emotion = server.object("emotions:" + user).get(String.valueOf(postNo));
            JsonObject viewer = new JsonObject();
            viewer.add("emotion", emotion);
            answer.add("viewer", viewer);
            if (answer.has("contents")) {
                for (JsonElement c : answer.getAsJsonArray("contents")) {
                    JsonObject content = c.getAsJsonObject();
                    if ("POLL".equals(text(content, "contentType"))) {
                        JsonElement mine = server.object("votes:" + postNo + ":" + number(content, "contentNo"))
                                .get(String.valueOf(user));
                        content.getAsJsonObject("content").add("myVotes", mine == null ? new JsonArray() : mine);
                    }
                }
            }
        }
        call.json(data(answer));
    }

    private void read(StubServer.Call call) throws IOException {
        JsonObject post = post(postNo(call));
        if (post == null) {
            call.error(404, "NOT_FOUND", "no post");
            return;
        }
        post.addProperty("readCount", number(post, "readCount") + 1);
        call.json(ok());
    }

    private void like(StubServer.Call call) throws IOException {
        JsonObject post = post(postNo(call));
        Long user = check(call, post);
        if (user == null) {
            return;
        }
        JsonObject emotions = server.object("emotions:" + user);
        String key = String.valueOf(postNo(call));
        boolean liked = emotions.has(key) && "LIKE".equals(emotions.get(key).getAsString());
        boolean like = Boolean.parseBoolean(call.param("like"));
        if (like != liked) {
            if (like) {
                emotions.addProperty(key, "LIKE");
            } else {
                emotions.remove(key);
            }
            post.addProperty("likeCount", Math.max(0, number(post, "likeCount") + (like ? 1 : -1)));
        }
        call.json(ok());
    }

    /** One vote per member and subject; a single-choice poll takes one subject; a closed poll none. */
    private void vote(StubServer.Call call) throws IOException {
        long postNo = postNo(call);
        long pollNo = Long.parseLong(call.segment(9));
        JsonObject post = post(postNo);
        Long user = check(call, post);
        if (user == null) {
            return;
        }
        JsonObject poll = null;
        for (JsonElement c : post.getAsJsonArray("contents")) {
            JsonObject content = c.getAsJsonObject();
            if (number(content, "contentNo") == pollNo && "POLL".equals(text(content, "contentType"))) {
                poll = content.getAsJsonObject("content");
            }
        }
        int subjectNo = call.intParam("subjectNo", -1);
        JsonObject subject = null;
        for (JsonElement s : poll == null ? new JsonArray() : poll.getAsJsonArray("subjects")) {
            if (number(s.getAsJsonObject(), "subjectNo") == subjectNo) {
                subject = s.getAsJsonObject();
            }
        }
        if (subject == null) {
            call.error(404, "NOT_FOUND", "no such poll subject");
            return;
        }
        if (flag(poll, "closed")) {
            call.error(400, "POLL_CLOSED", "the poll is closed");
            return;
        }
        JsonObject votes = server.object("votes:" + postNo + ":" + pollNo);
        JsonArray mine = votes.has(String.valueOf(user)) ? votes.getAsJsonArray(String.valueOf(user)) : new JsonArray();
        boolean voted = mine.contains(subject.get("subjectNo"));
        boolean vote = Boolean.parseBoolean(call.param("vote"));
        if (vote == voted) {
            call.error(400, vote ? "ALREADY_VOTED" : "NOT_VOTED", vote ? "already voted" : "no vote to take back");
            return;
        }
        if (vote && mine.size() > 0 && !flag(poll, "multiSelectAllowed")) {
            call.error(400, "SINGLE_CHOICE", "only one answer may be chosen");
            return;
        }
        if (vote) {
            mine.add(subject.get("subjectNo"));
        } else {
            mine.remove(subject.get("subjectNo"));
        }
        votes.add(String.valueOf(user), mine);
        int step = vote ? 1 : -1;
        subject.addProperty("voteCount", number(subject, "voteCount") + step);
        poll.addProperty("voteCount", number(poll, "voteCount") + step);
        call.json(ok());
    }

    private void deletePost(StubServer.Call call) throws IOException {
        JsonObject post = post(postNo(call));
        Long user = check(call, post);
        if (user == null) {
            return;
        }
        if (!isAuthor(post, user)) {
            call.error(403, "FORBIDDEN", "only the author may delete the post");
            return;
        }
        post.addProperty("deleted", true);
        call.json(ok());
    }

    /** A member reports a post or comment of someone else, once. */
    private void report(StubServer.Call call, String type, long no, JsonObject target) throws IOException {
        Long user = check(call, target);
        if (user == null) {
            return;
        }
        if (isAuthor(target, user)) {
            call.error(400, "OWN_CONTENT", "one's own " + type + " cannot be reported");
            return;
        }
        JsonArray reports = server.list("reports");
        JsonObject report = new JsonObject();
        report.addProperty("type", type);
        report.addProperty("no", no);
        report.addProperty("userNo", user);
        if (reports.contains(report)) {
            call.error(400, "ALREADY_REPORTED", "already reported");
            return;
        }
        reports.add(report);
        call.json(ok());
    }

    /** Comments that are no reply, oldest first; deleted ones stay only while replies hang on them. */
    private List<JsonObject> topComments(long postNo) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (number(c, "postNo") == postNo && number(c, "rootCommentNo") == 0
                    && (!flag(c, "userDeletion") || !replies(number(c, "commentNo")).isEmpty())) {
                c.addProperty("commentCount", replies(number(c, "commentNo")).size());
                found.add(c);
            }
        }
        found.sort((a, b) -> Long.compare(number(a, "commentNo"), number(b, "commentNo")));
        return found;
    }

    private List<JsonObject> replies(long rootNo) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (number(c, "rootCommentNo") == rootNo && !flag(c, "userDeletion")) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Long.compare(number(a, "commentNo"), number(b, "commentNo")));
        return found;
    }

    private void comments(StubServer.Call call) throws IOException {
        if (post(postNo(call)) == null) {
            call.error(404, "NOT_FOUND", "no post");
            return;
        }
        List<JsonObject> all = topComments(postNo(call));
        int limit = call.intParam("limit", 20);
        int end = call.param("offset") == null ? all.size() : Math.min(all.size(), call.intParam("offset", 0) + limit);
        int start = Math.max(0, end - limit);
        JsonArray page = new JsonArray();
        for (JsonObject c : all.subList(start, end)) {
            page.add(c);
        }
        JsonObject paging = new JsonObject();
        if (start > 0) {
            JsonObject previous = new JsonObject();
            previous.addProperty("offset", String.valueOf(Math.max(0, start - limit)));
            previous.addProperty("limit", String.valueOf(start - Math.max(0, start - limit)));
            paging.add("previousPageParams", previous);
        }
        if (end < all.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("offset", String.valueOf(end));
            next.addProperty("limit", String.valueOf(limit));
            paging.add("nextPageParams", next);
        }
        JsonObject answer = data(page);
        answer.add("paging", paging);
        call.json(answer);
    }

    /** The thread a comment belongs to: its first comment, then the replies. */
    private void thread(StubServer.Call call) throws IOException {
        JsonObject comment = comment(commentNo(call));
        if (comment == null) {
            call.error(404, "NOT_FOUND", "no comment");
            return;
        }
        long rootNo = number(comment, "rootCommentNo") == 0 ? number(comment, "commentNo") : number(comment, "rootCommentNo");
        JsonArray data = new JsonArray();
        data.add(comment(rootNo));
        for (JsonObject reply : replies(rootNo)) {
            data.add(reply);
        }
        JsonObject answer = data(data);
        answer.add("paging", new JsonObject());
        call.json(answer);
    }

    private void writeComment(StubServer.Call call) throws IOException {
        long postNo = postNo(call);
        Long user = check(call, post(postNo));
        if (user == null) {
            return;
        }
        JsonObject sent = server.gson.fromJson(call.param("comment"), JsonObject.class);
        String text = sent.has("text") ? sent.get("text").getAsString().trim() : "";
        if (text.isEmpty()) {
            call.error(400, "EMPTY_TEXT", "the comment is empty");
            return;
        }
        JsonObject comment = new JsonObject();
        long commentNo = server.nextId();
        comment.addProperty("loungeNo", Long.parseLong(call.segment(3)));
        comment.addProperty("boardNo", Long.parseLong(call.segment(5)));
        comment.addProperty("postNo", postNo);
        comment.addProperty("commentNo", commentNo);
        comment.addProperty("text", text);
        comment.addProperty("createdAt", System.currentTimeMillis());
        comment.addProperty("likeCount", 0);
        comment.addProperty("dislikeCount", 0);
        comment.addProperty("commentCount", 0);
        comment.addProperty("depth", 0);
        JsonObject author = new JsonObject();
        author.addProperty("userNo", user);
        author.addProperty("userName", call.user());
        comment.add("author", author);
        // a reply hangs on the thread of the comment it mentions
        JsonObject mentioned = comment(number(sent, "mentionCommentNo"));
        if (mentioned != null) {
            long rootNo = number(mentioned, "rootCommentNo") == 0 ? number(mentioned, "commentNo")
                    : number(mentioned, "rootCommentNo");
            comment.addProperty("rootCommentNo", rootNo);
            comment.addProperty("parentCommentNo", rootNo);
            comment.addProperty("mentionCommentNo", number(mentioned, "commentNo"));
            comment.addProperty("depth", 1);
            if (number(mentioned, "commentNo") != rootNo) {
                comment.add("mentionCommentAuthor", mentioned.get("author"));
            }
        }
        server.list("comments").add(comment);
        JsonObject key = new JsonObject();
        key.addProperty("commentNo", commentNo);
        call.json(data(key));
    }

    private JsonObject ownComment(StubServer.Call call) throws IOException {
        JsonObject comment = comment(commentNo(call));
        Long user = check(call, comment == null || flag(comment, "userDeletion") ? null : comment);
        if (user == null) {
            return null;
        }
        if (!isAuthor(comment, user)) {
            call.error(403, "FORBIDDEN", "only the writer may change the comment");
            return null;
        }
        return comment;
    }

    private void editComment(StubServer.Call call) throws IOException {
        JsonObject comment = ownComment(call);
        if (comment == null) {
            return;
        }
        JsonObject sent = server.gson.fromJson(call.param("comment"), JsonObject.class);
        comment.addProperty("text", sent.get("text").getAsString());
        JsonObject key = new JsonObject();
        key.addProperty("commentNo", number(comment, "commentNo"));
        call.json(data(key));
    }

    private void deleteComment(StubServer.Call call) throws IOException {
        JsonObject comment = ownComment(call);
        if (comment == null) {
            return;
        }
        comment.addProperty("userDeletion", true);
        call.json(ok());
    }

    /** Translates by the seeded "translations"; a text with no entry stays as it is. */
    private String translate(String text) {
        JsonElement translated = server.object("translations").get(text);
        return translated == null ? text : translated.getAsString();
    }

    private void translatePost(StubServer.Call call) throws IOException {
        JsonObject post = post(Long.parseLong(call.segment(3)));
        if (post == null) {
            call.error(404, "NOT_FOUND", "no post");
            return;
        }
        JsonObject translated = post.deepCopy();
        translated.addProperty("title", translate(post.get("title").getAsString()));
        for (JsonElement c : translated.has("contents") ? translated.getAsJsonArray("contents") : new JsonArray()) {
            JsonObject content = c.getAsJsonObject();
            if ("TEXT".equals(text(content, "contentType"))) {
                JsonObject text = content.getAsJsonObject("content");
                text.addProperty("text", translate(text.get("text").getAsString()));
            }
        }
        call.json(data(translated));
    }
}
