// Stand-in for the upload servers (lounge photo upload, SOS video upload, the uploaded files) and the lounge post write/edit API: keeps files and posts in memory.
package com.naver.plug.stub;

import static com.naver.plug.stub.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Keys: "photoKeys" {key: id}, "videoTokens" {token: id}, "files" {fileId: {id, size, url, width,
 * height}}; posts go to the lounge store "posts" (see MootStub). A post is taken only when each of
 * its photos and videos points at a file uploaded here.
 */
class UploadStub {
    private final StubServer server;
    private final Map<String, byte[]> kept = new HashMap<>();

    UploadStub(StubServer server) {
        this.server = server;
        server.on("GET", "/lounge/photos/key", call -> issue(call, "photoKeys"));
        server.on("GET", "/lounge/videos/token", call -> issue(call, "videoTokens"));
        server.on("POST", "/photos/upload", this::photoUpload);
        server.on("POST", "/sos/*/*", this::sosUpload);
        server.on("GET", "/files/*", call -> call.sendFile(kept.get(call.segment(2))));
        server.on("POST", "/lounge/lounges/*/boards/*/posts", this::write);
        server.on("POST", "/lounge/lounges/*/boards/*/posts/*/edit", this::edit);
    }

    /** A fresh upload key or video token for the logged-in member. */
    private void issue(StubServer.Call call, String kind) throws IOException {
        String user = call.user();
        if (user == null) {
            call.error(401, "NOT_LOGGED_IN", "login required");
            return;
        }
        String key = UUID.randomUUID().toString();
        server.object(kind).addProperty(key, user);
        JsonObject answer = new JsonObject();
        if (kind.equals("photoKeys")) {
            answer.addProperty("data", key);
        } else {
            long now = System.currentTimeMillis();
            JsonObject token = new JsonObject();
            token.addProperty("token", key);
            token.addProperty("type", "VIDEO");
            token.addProperty("createTime", now);
            token.addProperty("expireTime", now + 3600_000L);
            token.addProperty("version", "v1");
            answer.add("data", token);
        }
        call.json(answer);
    }

    private JsonObject keep(String kind, byte[] bytes, int width, int height) {
        String id = kind + server.nextId();
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("size", bytes.length);
        f.addProperty("url", server.getUrl() + "/files/" + id);
        f.addProperty("width", width);
        f.addProperty("height", height);
        server.object("files").add(id, f);
        kept.put(id, bytes);
        return f;
    }

    /** Multipart "image" with the form field "key" from /lounge/photos/key. */
    private void photoUpload(StubServer.Call call) throws IOException {
        String key = call.param("key");
        if (key == null || !server.object("photoKeys").has(key)) {
            call.error(401, "INVALID_KEY", "unknown upload key");
            return;
        }
        byte[] file = call.files.get("image");
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (image == null) {
            call.error(400, "NOT_AN_IMAGE", "no readable image");
            return;
        }
        call.json(keep("p", file, image.getWidth(), image.getHeight()));
    }

    /** /sos/{serviceId}/{version}, multipart "file", X-SOS-User = a token from /lounge/videos/token. */
    private void sosUpload(StubServer.Call call) throws IOException {
        String token = call.header("X-SOS-User");
        if (token == null || !server.object("videoTokens").has(token)) {
            call.error(401, "INVALID_TOKEN", "unknown video token");
            return;
        }
        byte[] file = call.files.get("file");
        if (file == null || file.length == 0) {
            call.error(400, "NO_FILE", "no file");
            return;
        }
        call.json(keep("v", file, 0, 0));
    }

    private void write(StubServer.Call call) throws IOException {
        JsonObject post = checked(call);
        if (post == null) {
            return;
        }
        long userNo = server.object("loungeUsers").get(call.user()).getAsLong();
        JsonObject author = new JsonObject();
        author.addProperty("userNo", userNo);
        author.addProperty("userName", call.user());
        post.add("author", author);
        post.addProperty("loungeNo", Long.parseLong(call.segment(3)));
        post.addProperty("boardNo", Long.parseLong(call.segment(5)));
        post.addProperty("postNo", server.nextId());
        post.addProperty("createdAt", System.currentTimeMillis());
        server.list("posts").add(post);
        answer(call, post);
    }

    private void edit(StubServer.Call call) throws IOException {
        JsonObject post = checked(call);
        if (post == null) {
            return;
        }
        long postNo = Long.parseLong(call.segment(7));
        for (JsonElement e : server.list("posts")) {
            JsonObject old = e.getAsJsonObject();
            if (old.get("postNo").getAsLong() == postNo) {
                if (!String.valueOf(server.object("loungeUsers").get(call.user()))
                        .equals(old.getAsJsonObject("author").get("userNo").getAsString())) {
                    call.error(403, "NOT_AUTHOR", "only the author edits a post");
                    return;
                }
                old.add("title", post.get("title"));
                old.add("contents", post.get("contents"));
                answer(call, old);
                return;
            }
        }
        call.error(404, "NO_POST", "no post " + postNo);
    }

    /** The form field "post" of a logged-in member, when every photo and video in it was uploaded here. */
    private JsonObject checked(StubServer.Call call) throws IOException {
        if (call.user() == null) {
            call.error(401, "NOT_LOGGED_IN", "login required");
            return null;
        }
        JsonObject post = JsonParser.parseString(String.valueOf(call.param("post"))).getAsJsonObject();
        JsonArray contents = post.has("contents") ? post.getAsJsonArray("contents") : new JsonArray();
        JsonObject files = server.object("files");
        for (JsonElement e : contents) {
            JsonObject c = e.getAsJsonObject();
            String type = text(c, "contentType");
            JsonObject media = c.has("content") ? c.getAsJsonObject("content") : new JsonObject();
            String id = null;
            if (type.equalsIgnoreCase("PHOTO") && media.has("imageUrl")) {
                String url = media.get("imageUrl").getAsString();
                id = url.substring(url.lastIndexOf('/') + 1);
                if (!url.equals(server.getUrl() + "/files/" + id)) {
                    id = null;
                }
            } else if (type.equalsIgnoreCase("VIDEO") && media.has("videoId")) {
                id = media.get("videoId").getAsString();
            }
            if ((type.equalsIgnoreCase("PHOTO") || type.equalsIgnoreCase("VIDEO")) && (id == null || !files.has(id))) {
                call.error(400, "MEDIA_NOT_UPLOADED", "not uploaded: " + media);
                return null;
            }
        }
        return post;
    }

    private void answer(StubServer.Call call, JsonObject post) throws IOException {
        JsonObject key = new JsonObject();
        key.add("loungeNo", post.get("loungeNo"));
        key.add("boardNo", post.get("boardNo"));
        key.add("postNo", post.get("postNo"));
        JsonObject data = new JsonObject();
        data.add("postKey", key);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(answer);
    }
}
