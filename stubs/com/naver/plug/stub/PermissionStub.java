// Stand-in for the lounge API's board permissions: answers what the calling member may do on a board, from the store.
package com.naver.plug.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Store: "permissions:<loungeNo>:<boardNo>" {memberId: ["POST_WRITE", "COMMENT_WRITE"]}. A caller
 * with no login token, or with none stored, may do nothing.
 */
class PermissionStub {
    PermissionStub(StubServer server) {
        server.on("GET", "/lounge/lounges/*/boards/*/permissions", call -> {
            String user = call.user();
            JsonElement granted = user == null ? null
                    : server.object("permissions:" + call.segment(3) + ":" + call.segment(5)).get(user);
            JsonObject answer = new JsonObject();
            answer.add("data", granted == null ? new JsonArray() : granted);
            call.json(answer);
        });
    }
}
