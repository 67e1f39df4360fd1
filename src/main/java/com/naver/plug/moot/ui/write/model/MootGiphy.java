/*
 * Wraps a GIPHY post content as an image attachment built from its image URL, keeping the source
 * content in a public field.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

public class MootGiphy extends ImageAttachment {
    public final Post.GiphyContent giphyContent;

    public MootGiphy(Post.GiphyContent giphyContent) {
        super(giphyContent.getContent().getImageUrl(), null);
        this.giphyContent = giphyContent;
    }
}
