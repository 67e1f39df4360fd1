/*
 * Exposes the photos of a photo step by key, together with a sequence number and a quality.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

public interface PhotoStepData {
    Map<String, Post.Content.Photo> getPhotos();

    int getSequence();

    int getQuality();
}
