/*
 * Shows one post with its comments, in the same fragment_article layout as
 * ArticleDetailFragmentView, while a MootArticleDetailPresenter does the work. The factories put
 * the article id, the comment-edit flag and, optionally, a comment id and Comment into the
 * argument Bundle. onCreate builds the presenter and has it read those arguments, and
 * onViewCreated asks it to set up views. Lifecycle calls, @Subscribe bus events, public actions
 * and the poll-vote and content-action callbacks this class implements are all forwarded to the
 * presenter, so each of them assumes onCreate has run.
 */
package com.naver.plug.ui.article.detail.moot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.detail.content.OnContentActionListener;
import com.naver.plug.moot.ui.article.detail.poll.MootPollOption;
import com.naver.plug.moot.ui.article.detail.poll.OnPollVoteListener;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.naver.plug.ui.PresenterFactory;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class MootArticleDetailFragmentView extends PlugListFragmentView
        implements OnPollVoteListener, OnContentActionListener {

    /**
     * Null until onCreate; the factories and setStaffIconResource are the only members that don't
     * use it.
     */
    private MootArticleDetailPresenter presenter;

    public MootArticleDetailFragmentView(Context context) {
        super(context);
    }

    public static MootArticleDetailFragmentView newInstance(Context context, int articleId) {
        // Same as newInstanceWithEdit with comment editing off.
        return newInstanceWithEdit(context, articleId, false);
    }

    public static MootArticleDetailFragmentView newInstanceWithEdit(
            Context context, int articleId, boolean showCommentEdit) {
        MootArticleDetailFragmentView fragmentView = new MootArticleDetailFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        // No comment keys are written here, unlike in newInstanceWithComment.
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    public static MootArticleDetailFragmentView newInstanceWithComment(
            Context context, int articleId, int commentId, Comment comment, boolean showCommentEdit) {
        MootArticleDetailFragmentView fragmentView = new MootArticleDetailFragmentView(context);
        Bundle args = new Bundle();
        args.putInt("com.naver.glink.ARG_ARTICLE_ID", articleId);
        // The comment id is stored under the ARG_MENU_ID key, so readers must look there for it.
        args.putInt("com.naver.glink.ARG_MENU_ID", commentId);
        if (comment != null) {
            // The Comment goes in as a Parcelable, so it has to be read with getParcelable; with a
            // null comment the key is absent.
            args.putParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON", comment);
        }
        args.putBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", showCommentEdit);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    // 99 marks a staff member, 999 the cafe master
    public static void setStaffIconResource(final ImageView staffImageView, int cafeMemberLevel) {
        // Level 99 shows the staff icon and 999 the master icon; anything else, for example 0,
        // hides the view with GONE.
        switch (cafeMemberLevel) {
            case 99:
                staffImageView.setImageResource(R.drawable.pl_icon_pfstaff);
                staffImageView.setVisibility(View.VISIBLE);
                break;
            case 999:
                staffImageView.setImageResource(R.drawable.pl_icon_pfmaster);
                staffImageView.setVisibility(View.VISIBLE);
                break;
            default:
                staffImageView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = PresenterFactory.createMootArticleDetailPresenter(this);
        // The presenter reads the Bundle here, before any view exists, so the arguments are loaded
        // before setUpViews runs in onViewCreated.
        presenter.loadArguments();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_article, null /* root */, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base view setup, so the presenter binds to a finished view.
        presenter.setUpViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only the base teardown runs; the presenter isn't notified.
        super.onDestroyView();
    }

    @Subscribe
    public void onArticleWritten(ArticleWrittenEvent e) {
        // Any ArticleWrittenEvent reloads the content, with no check of which article was written.
        presenter.loadContent();
    }

    @Subscribe
    public void onCommentPosted(MootCommentInputPresenter.CommentPostResult event) {
        // Comment results arrive as MootCommentInputPresenter.CommentPostResult and are forwarded
        // whether or not the post succeeded.
        presenter.onCommentPosted(event);
    }

    @Subscribe
    public void onArticleEvent(MootArticleDetailFragmentImpl.ArticleIdHolder event) {
        presenter.onArticleEvent(event);
    }

    @Subscribe
    public void onGlinkChange(GlinkChangeEvent event) {
        presenter.onGlinkChanged(event);
    }

    /**
     * The public methods from here to translatePost are one-line pass-throughs; their behaviour is
     * in the presenter.
     */
    public void showLoading() {
        presenter.showLoading();
    }

    public void showCommentMenu(View commentSection, Comment comment) {
        presenter.showCommentMenu(commentSection, comment);
    }

    public void hideLoading() {
        presenter.hideLoading();
    }

    public void showItem(int itemIndex) {
        presenter.showItem(itemIndex);
    }

    public void updateComment(Comment comment) {
        presenter.updateComment(comment);
    }

    public void replyToComment(Comment comment, boolean isOnlyReply) {
        presenter.replyToComment(comment, isOnlyReply);
    }

    public void showArticleMenu(View v) {
        presenter.showArticleMenu(v);
    }

    public void onTabSelected(String tag, boolean needAnimation) {
        presenter.onTabSelected(tag, needAnimation);
    }

    public void onLikeClicked() {
        presenter.onLikeClicked();
    }

    public void hideCommentInput() {
        presenter.hideCommentInput();
    }

    public void openBoardArticles(){
        presenter.openBoardArticles();
    }

    public void loadPreviousPage() {
        presenter.loadPreviousPage();
    }

    public void translatePost() {
        presenter.translatePost();
    }

    /**
     * Poll votes from OnPollVoteListener reach the presenter with every argument unchanged,
     * including the isParticipated flag.
     */
    @Override
    public void submitPoll(MootPollOption option, boolean isParticipated, long topicId, Post.Content.Poll poll,
            Post.Content.Poll.Subject subject) {
        presenter.submitPoll(option, isParticipated, topicId, poll, subject);
    }

    @Override
    public void deleteComment(long id) {
        // Comment deletion requested through OnContentActionListener is forwarded by id.
        presenter.deleteComment(id);
    }

    @Override
    public void openSnippetLink(Post.Content.Snippet snippet) {
        // Snippet link requests are passed straight to the presenter.
        presenter.openSnippetLink(snippet);
    }
}
