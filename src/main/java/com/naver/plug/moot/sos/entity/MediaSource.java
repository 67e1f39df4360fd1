/*
 * Exposes a source's videos by key and its service id.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

public interface MediaSource {
    Map<String, Post.Content.Video> getVideos();

    String getServiceId();
}
