/*
 * Declares the operations of a post detail screen. These cover loading arguments and content,
 * paging back through comments, and posting, editing, deleting and replying to comments. They also
 * cover voting in polls, translating and liking the post, and opening forums, boards and snippet
 * links. Implementations also receive lifecycle calls and comment-post, article and Glink-change
 * events.
 */
package com.naver.plug.ui.article.detail.moot;

import android.view.View;

import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.detail.poll.MootPollOption;
import com.naver.plug.moot.util.MootCommentInputPresenter;

public interface MootArticleDetailPresenter {
    void loadArguments();

    void setUpViews();

    void onResume();

    void onPause();

    void loadContent();

    void onCommentPosted(MootCommentInputPresenter.CommentPostResult event);

    void onArticleEvent(MootArticleDetailFragmentImpl.ArticleIdHolder event);

    void onGlinkChanged(GlinkChangeEvent event);

    void showLoading();

    void hideLoading();

    void showItem(int itemIndex);

    /**
     * Receives the chosen option, whether the user already took part, the topic number, the poll
     * and its subject.
     */
    void submitPoll(MootPollOption option, boolean isParticipated, long topicNo, Post.Content.Poll poll,
            Post.Content.Poll.Subject subject);

    void deleteComment(long commentNo);

    void openSnippetLink(Post.Content.Snippet snippet);

    void loadPreviousPage();

    void showCommentMenu(View moreButton, Comment comment);

    void translatePost();

    void openForum(int forumId);

    void updateComment(Comment comment);

    void hideCommentInput();

    void replyToComment(Comment comment, boolean isOnlyReply);

    void showArticleMenu(View moreButton);

    void onTabSelected(String tag, boolean needAnimation);

    void onLikeClicked();

    void openBoardArticles();
}
