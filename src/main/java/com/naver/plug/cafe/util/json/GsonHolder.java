/*
 * Holds one Gson with the lounge post adapters registered. BaseEvent and MootApi also write JSON
 * with it, so reading and writing across the SDK share the same adapters.
 */
package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.UnsafeAllocator;
import com.naver.plug.moot.model.Post.Post;

/**
 * The one Gson the requests parse with; lounge post contents go through Post.PostDeserializer.
 */
public class GsonHolder {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Post.Content.class, new Post.PostDeserializer())
            // Content.Unknown has no no-arg constructor; without this Gson would build a plain map
            .registerTypeAdapter(Post.Content.Unknown.class, (InstanceCreator<Post.Content.Unknown>) type -> {
                try {
                    // Allocates the object without running any constructor, so its fields keep
                    // default values until Gson fills them in.
                    return UnsafeAllocator.INSTANCE.newInstance(Post.Content.Unknown.class);
                } catch (Exception e) {
                    // A failed allocation surfaces as an IllegalStateException from fromJson,
                    // which Request.execute catches as a RuntimeException and reports as a
                    // PlugError.
                    throw new IllegalStateException(e);
                }
            })
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
