/*
 * Holds a post's poll content, which ArticleVoteHolder reads to render the poll.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

public class MootPoll {
    public final Post.PollContent pollContent;

    public MootPoll(Post.PollContent pollContent) {
        this.pollContent = pollContent;
    }
}
