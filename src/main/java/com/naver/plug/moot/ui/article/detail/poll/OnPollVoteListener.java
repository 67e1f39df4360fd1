/*
 * Called by MootPollOption with the row, true to vote or false to withdraw, and the poll and
 * subject concerned.
 */
package com.naver.plug.moot.ui.article.detail.poll;

import com.naver.plug.moot.model.Post.Post;

public interface OnPollVoteListener {
    void submitPoll(MootPollOption option, boolean isParticipated, long topicId, Post.Content.Poll poll,
            Post.Content.Poll.Subject subject);
}
