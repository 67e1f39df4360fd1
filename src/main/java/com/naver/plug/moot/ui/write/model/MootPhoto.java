/*
 * Wraps a photo post content as an image attachment built from its image URL, keeping the source
 * content alongside.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

public class MootPhoto extends ImageAttachment {
    public final Post.PhotoContent photoObject;

    public MootPhoto(Post.PhotoContent photoObject) {
        super(photoObject.getContent().getImageUrl(), null);
        this.photoObject = photoObject;
    }
}
