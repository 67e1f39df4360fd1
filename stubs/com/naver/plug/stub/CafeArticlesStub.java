// Stand-in endpoints of the cafe API gateway for the lists: banners, boards, articles by board with paging (0 all, -2 with videos, -3 with images, -4 popular), search with suggestions, video play URLs.
package com.naver.plug.stub;

import static com.naver.plug.stub.StubServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Seed keys: "articles" (list of Article fields plus menuId, contents and playUrl), "menus" (list of
 * {menuId, menuName}), "banners" (Responses.BannersResponse shape; a movie banner may carry playUrl).
 */
class CafeArticlesStub {
    private final StubServer server;

    CafeArticlesStub(StubServer server) {
        this.server = server;
        server.on("GET", "/cafe/banners", this::banners);
        server.on("GET", "/cafe/menus", this::menus);
        server.on("GET", "/cafe/menus/*/articles", this::articles);
        server.on("GET", "/cafe/search/articles", this::search);
        server.on("GET", "/cafe/search/suggest", this::suggest);
        server.on("GET", "/cafe/articles/*/video", this::articleVideo);
        server.on("GET", "/cafe/videos/*/play", this::bannerVideo);
    }

    private void banners(StubServer.Call call) throws IOException {
        JsonObject banners = server.object("banners");
        for (String key : new String[] {"mains", "banners"}) {
            if (!banners.has(key)) {
                banners.add(key, new JsonArray());
            }
        }
        call.json(banners);
    }

    private void menus(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("menus", server.list("menus"));
        call.json(answer);
    }

    private static boolean flag(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static int number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** The menu's articles, newest first; popular ones by read count. */
    private List<JsonObject> inMenu(int menuId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : server.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            boolean movie = flag(a, "movie");
            boolean in = menuId == 0 || menuId == -4
                    || (menuId == -2 && movie)
                    || (menuId == -3 && !movie && !text(a, "thumbnailImage").isEmpty())
                    || number(a, "menuId") == menuId;
            if (in) {
                result.add(a);
            }
        }
        Comparator<JsonObject> order = menuId == -4
                ? Comparator.comparingInt(a -> -number(a, "readCount"))
                : Comparator.comparingInt(a -> -number(a, "articleId"));
        result.sort(order);
        return result;
    }

    /** The rows, each with the number of comments kept for it. */
    private JsonArray page(List<JsonObject> all, int from, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + size; i++) {
            all.get(i).addProperty("commentCount", CafeArticleStub.comments(server, text(all.get(i), "articleId")).size());
            page.add(all.get(i));
        }
        return page;
    }

    private void articles(StubServer.Call call) throws IOException {
        int menuId = Integer.parseInt(call.segment(3));
        List<JsonObject> all = inMenu(menuId);
        int perPage = call.intParam("perPage", 20);
        int page = Math.max(1, call.intParam("page", 1));
        JsonObject answer = new JsonObject();
        answer.add("articles", page(all, (page - 1) * perPage, perPage));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("isLastPage", page * perPage >= all.size());
        metadata.addProperty("totalCount", all.size());
        answer.add("metadata", metadata);
        for (JsonElement e : server.list("menus")) {
            if (number(e.getAsJsonObject(), "menuId") == menuId) {
                answer.add("menu", e);
            }
        }
        call.json(answer);
    }

    private List<JsonObject> matching(StubServer.Call call) {
        String query = String.valueOf(call.param("query")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        for (JsonObject a : inMenu(call.intParam("menuId", 0))) {
            if (text(a, "subject").toLowerCase(Locale.ROOT).contains(query)
                    || text(a, "contents").toLowerCase(Locale.ROOT).contains(query)) {
                result.add(a);
            }
        }
        return result;
    }

    private void search(StubServer.Call call) throws IOException {
        List<JsonObject> all = matching(call);
        int offset = call.intParam("offset", 0);
        int perPage = call.intParam("perPage", 20);
        JsonObject answer = new JsonObject();
        answer.add("articles", page(all, offset, perPage));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("nextOffset", Math.min(all.size(), offset + perPage));
        metadata.addProperty("isLastPage", offset + perPage >= all.size());
        metadata.addProperty("totalCount", all.size());
        answer.add("metadata", metadata);
        call.json(answer);
    }

    /** The subjects of up to ten matching articles. */
    private void suggest(StubServer.Call call) throws IOException {
        JsonArray suggestions = new JsonArray();
        for (JsonObject a : matching(call)) {
            JsonElement subject = a.get("subject");
            if (suggestions.size() < 10 && subject != null && !suggestions.contains(subject)) {
                suggestions.add(subject);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("suggestions", suggestions);
        call.json(answer);
    }

    private void play(StubServer.Call call, JsonObject holder) throws IOException {
        if (holder == null) {
            call.error(404, "NOT_FOUND", "no such video");
            return;
        }
        String url = text(holder, "playUrl");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("isEncodingComplete", !url.isEmpty());
        answer.addProperty("playUrl", url);
        call.json(answer);
    }

    private void articleVideo(StubServer.Call call) throws IOException {
        JsonObject found = null;
        for (JsonElement e : server.list("articles")) {
            if (text(e.getAsJsonObject(), "articleId").equals(call.segment(3)) && flag(e.getAsJsonObject(), "movie")) {
                found = e.getAsJsonObject();
            }
        }
        play(call, found);
    }

    private void bannerVideo(StubServer.Call call) throws IOException {
        JsonObject found = null;
        JsonObject banners = server.object("banners");
        for (String key : new String[] {"mains", "banners"}) {
            JsonElement list = banners.get(key);
            for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
                if (text(e.getAsJsonObject(), "videoId").equals(call.segment(3))) {
                    found = e.getAsJsonObject();
                }
            }
        }
        play(call, found);
    }
}
