/*
 * Wraps a meme post content as an image attachment built from its image URL, keeping the source
 * content alongside.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

public class MootMeme extends ImageAttachment {
    public final Post.MemeContent memeContent;

    public MootMeme(Post.MemeContent memeContent) {
        super(memeContent.getContent().getImageUrl(), null);
        this.memeContent = memeContent;
    }
}
