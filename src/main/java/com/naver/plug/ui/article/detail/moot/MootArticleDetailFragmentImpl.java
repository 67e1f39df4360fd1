/*
 * Drives the detail screen of one lounge post, or of the replies under one comment, as the
 * presenter behind a fragment view that it reads arguments from and sends list, progress and
 * dialog updates to. The arguments set the mode: with no parent comment it shows the post and its
 * comments, otherwise the replies under that comment. loadArguments must run before setUpViews,
 * because setUpViews picks colors, the adapter and the input presenter from the mode and then
 * starts the first load. onResume and onPause add and remove a fragment-stack listener. Actions
 * that need a login are resumed later through LoggedInListener, which holds this presenter only
 * weakly.
 */
package com.naver.plug.ui.article.detail.moot;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.article.ArticleWriter;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.PermissionChecker;
import com.naver.plug.cafe.util.PopupMenuHelper;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;
import com.naver.plug.moot.ui.article.MootBoardNavigator;
import com.naver.plug.moot.ui.article.MootPostState;
import com.naver.plug.moot.ui.article.detail.poll.MootPollOption;
import com.naver.plug.moot.util.MootCommentInputPresenter;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.TextInputFragmentView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * State lives in fields shared by the view callbacks and network callbacks below. At most one
 * comments request is tracked at a time, in commentsRequest.
 */
public class MootArticleDetailFragmentImpl implements MootArticleDetailPresenter {
	
    /**
     * Every UI call, context lookup and argument read goes through this view.
     */
    MootArticleDetailFragmentView fragmentView;

    /**
     * Stays -1 when no menu id is passed. loadBoardComments overwrites it with the board number of
     * the loaded post.
     */
    int boardNo = -1;
    /**
     * Bundle.getInt returns 0 when the key is absent, so a missing id becomes 0.
     */
    int articleId;
    /**
     * Non-null only when the screen shows replies. Its presence alone sets the mode through
     * hasParentComment and isArticleMode.
     */
    private Comment parentComment;
    /**
     * Null until a post response arrives. writeComment and onResume wait on it in article mode,
     * and isAuthor and onCommentPosted read its data directly, so they expect the post to have
     * loaded.
     */
    MootResponses.MootBoardPostResponse articleResponse;

    /**
     * Holds the paging of the oldest loaded page for backward loading. It is reset to FIRST_PAGE
     * whenever a response has no previous page.
     */
    private Paging paging = Paging.FIRST_PAGE;
    /**
     * A request from the arguments to open the comment editor on arrival. It is consumed once,
     * either in onResume or after the post loads.
     */
    private boolean showCommentEdit;
    /**
     * Kept so that onPause removes the same listener instance that onResume added.
     */
    private FragmentStack.PlugFragmentListener fragmentListener;
    /**
     * The pending comments request, or null. requestComments and requestCommentPage return early
     * while it is set. It is cleared on a response, on a failure, or by the cancel in refreshData.
     */
    private MootRequest<MootResponses.MootBoardPostCommentsResponse> commentsRequest;
    /**
     * Created in setUpViews. hideCommentInput dereferences it, so every method that calls
     * hideCommentInput needs setUpViews to have run first.
     */
    private TextInputFragmentView commentInputView;
    /**
     * This field and the views below are assigned in setUpViews and used by the later callbacks.
     */
    ArticleDetailAdapter adapter;
    MootCommentInputPresenter commentPresenter;
    SwipeRefreshLayout swipeRefresh;
    View backButton;
    View commentWriteButton;
    
    /**
     * Private, so instances come only from create, which hands them out as the presenter
     * interface.
     */
    private MootArticleDetailFragmentImpl(MootArticleDetailFragmentView fragmentView) {
    	this.fragmentView = fragmentView;
    }
    
    public static MootArticleDetailPresenter create(MootArticleDetailFragmentView fragmentView) {
    	return new MootArticleDetailFragmentImpl(fragmentView);
    }
    
    @Override
    public void loadArguments() {
    	// When args is null, every field keeps its initial value, so the screen runs in article
    	// mode with boardNo -1 and articleId 0.
    	Bundle args = fragmentView.getArguments();
        if (args != null) {
            articleId = args.getInt("com.naver.glink.ARG_ARTICLE_ID");
            // The -1 default matches the field's initial value, so a missing menu id leaves
            // boardNo unchanged.
            boardNo = args.getInt("com.naver.glink.ARG_MENU_ID", -1);

            // A parent comment in the arguments switches the screen to replies mode. A missing one
            // leaves parentComment as it was.
            Comment comment = args.getParcelable("com.naver.glink.ARG_PARENT_COMMENT_JSON");
            if (comment != null) {
                parentComment = comment;
            }
            showCommentEdit = args.getBoolean("com.naver.glink.ARG_SHOW_COMMENT_EDIT", false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setUpViews() {
    	// Article mode uses white1 and replies use white2. isArticleMode is correct here only
    	// because loadArguments has already set parentComment.
    	fragmentView.setBackgroundColor(ContextCompat.getColor(fragmentView.getContext(),
    			isArticleMode() ? R.color.white1 : R.color.white2));
    	
        // The adapter gets the view as its callback target and the mode flag, so it can lay out
        // either a post or a reply thread.
        adapter = new ArticleDetailAdapter(fragmentView.getContext(), fragmentView, isArticleMode());
        fragmentView.setListAdapter(adapter);
        // Records where a touch went down, and on release treats movement under 5 pixels on both
        // axes as a tap. For example, down at (100,200) and up at (103,198) differ by 3 and 2, so
        // the input hides. Up at (100,210) differs by 10, counts as a scroll, and leaves the input
        // open.
        fragmentView.getListView().setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the list closes the comment input.
                    if (commentInputView != null && commentInputView.isAttachedToWindow()
                            && (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5)) {
                        hideCommentInput();
                    }
                }
                // Returning false leaves scrolling and row clicks to the list's own handling.
                return false;
            }

        });

        // When a row goes to the scrap heap, its holder is told to release its resources.
        // Exceptions are logged at debug level and swallowed, so a failing recycle does not break
        // scrolling.
        fragmentView.getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    recycleView(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }

            private void recycleView(View view) {
                if (view == null) {
                    return;
                }
                // instanceof is also false for a null tag, so rows without a holder are skipped.
                if (view.getTag() instanceof RecyclableHolder) {
                    RecyclableHolder holder = (RecyclableHolder) view.getTag();
                    holder.recycle();
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // The spinner takes the SDK theme's primary color.
        swipeRefresh.setColorSchemeColors(new int[] { GlinkSdk.getTheme().primaryColor });
        // Pull to refresh closes the input first, then reloads in the current mode.
        swipeRefresh.setOnRefreshListener(() -> {
            hideCommentInput();
            loadContent();
        });

        backButton = fragmentView.findViewById(R.id.back);
        // Logs the close with the post id and then pops this tab.
        backButton.setOnClickListener(v -> {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_CLOSE, articleId);
            TabManager.popTab();
        });

        commentWriteButton = fragmentView.findViewById(R.id.comment_write);
        GlinkSdk.getTheme().applyFloatingButton(commentWriteButton, R.drawable.cf_btn_flcomment);
        // Each click builds a fresh top-level comment from the configured lounge, the current
        // boardNo and articleId, and passes it through writeComment's checks.
        commentWriteButton.setOnClickListener(
                v -> writeComment(new Comment(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId)));

        // The input view and its presenter are created once per setUpViews. The From value tells
        // the presenter whether the comment starts from a post or from a reply thread.
        commentInputView = TextInputFragmentView.create(fragmentView.getContext());
        commentPresenter = new MootCommentInputPresenter(commentInputView,
                isArticleMode() ? MootCommentInputPresenter.From.ARTICLE : MootCommentInputPresenter.From.REPLIES);

        // Starts the first fetch as soon as the views exist.
        loadContent();
    }
    
    @Override
    public void onResume() {
        backButton.setVisibility(View.VISIBLE);
        // The write button is shown only in article mode.
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);

        FragmentStack fragmentStack = FragmentStack.getInstance();
        // Hides the buttons while the comment input is on screen.
        fragmentListener = () -> {
            // This runs on every fragment stack change. When the input is not showing, the back
            // button returns, and the write button returns only in article mode.
            boolean inputShowing = TextInputFragmentView.isShowing(fragmentStack);
            backButton.setVisibility(inputShowing ? View.GONE : View.VISIBLE);
            commentWriteButton.setVisibility(!hasParentComment() && !inputShowing ? View.VISIBLE : View.GONE);
        };
        fragmentStack.addListener(fragmentListener);

        // The flag is cleared first so the comment editor opens on the first resume only, not on
        // every return to this screen. In article mode it waits for the post, whose load opens it.
        if (showCommentEdit && (!isArticleMode() || articleResponse != null)) {
            showCommentEdit = false;
            Comment newComment = new Comment(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId);
            // In replies mode the new comment mentions the parent comment. In article mode
            // parentCommentNo gives -1.
            newComment.setMentionCommentNo(parentCommentNo());
            writeComment(newComment);
        }

        // Logs entering the detail scene on every resume, not just the first.
        Analytics.log(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    @Override
    public void onPause() {
        // The input is closed and the listener removed, so stack changes no longer touch these
        // buttons while the screen is paused.
        hideCommentInput();
        FragmentStack.getInstance().removeListener(fragmentListener);
    }
    
    @Override
    public void loadContent() {
        // Article mode fetches the post first, and that response then requests the comments.
        // Replies mode loads comments starting at the parent comment's number, cast from long to
        // int.
        if (isArticleMode()) {
            loadBoardComments();
        } else {
            loadCommentsFrom((int) parentComment.getCommentNo());
        }
    }

    @Override
    public void onCommentPosted(MootCommentInputPresenter.CommentPostResult commentPostEvent) {
        // A new comment triggers a reload. An edited one only updates its row in the adapter.
        if (commentPostEvent.comment.isNewComment()) {
            if (isArticleMode()) {
                // The count is raised locally before the reload, so handleCommentsResponse hands
                // the adapter the new total. For example, 12 becomes 13.
                int commentCount = articleResponse.data.getCommentCount() + 1;
                articleResponse.data.setCommentCount(commentCount);
                reloadArticle(true); // true: clears current comments.
            } else {
                // 작성한 댓글이 있는 페이지를 불러온다.
                loadCommentsFrom((int) commentPostEvent.response.data.commentNo);
            }
        } else {
            // Edits keep the current list and scroll position.
            adapter.onCommentUpdated(commentPostEvent.comment);
        }

        // The post number is taken from the posted comment and cast to int for logging.
        Analytics.log(JackpotEvent.OCCUR.ARTICLE_DETAIL_COMMENT_POSTING_COMPLETED,
                (int) commentPostEvent.comment.getPostNo());
    }

    @Override
    public void onArticleEvent(ArticleIdHolder articleEvent) {
        // Events for other posts are ignored, and so is every event in replies mode.
        if (isArticleMode() && articleEvent.articleId == articleId) {
            adapter.refresh();
        }
    }

    @Override
    public void onGlinkChanged(GlinkChangeEvent glinkChangeEvent) {
        // The input is closed before the visible rows' images are released.
        hideCommentInput();
        refreshVisibleItems();
    }

    @Override
    public void submitPoll(MootPollOption option, boolean isParticipated, long topicNo,
            Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // Without a login the vote is not sent, and the login prompt is shown instead.
        if (!isLoggedIn()) {
            requireLogin(new LoggedInListener(LoggedInListener.After.POLL, this, null, null, false));
            return;
        }
        fragmentView.showProgress();
        // The board and post numbers come from the adapter's bound post, not from the fields.
        final MootPostState detailData = adapter.getDetailData();
        MootApi.votePoll(isParticipated, GlinkSdk.getConfig().getLoungeId(), detailData.getBoardNo(),
                detailData.getPostNo(), topicNo, subject.getSubjectNo(),
                response -> {
                    fragmentView.hideProgress();
                    // The adapter updates the poll only after the server accepts the vote. On
                    // error the poll stays as it was and the server's message is shown.
                    adapter.voteOnPoll(option, isParticipated, topicNo, poll, subject);
                },
                error -> {
                    fragmentView.hideProgress();
                    Toast.makeText(fragmentView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    @Override
    public void deleteComment(long deletedCommentNo) {
        // Like submitPoll, this reads the board and post numbers from the adapter's bound post.
        final MootPostState detailData = adapter.getDetailData();
        // On success the whole view is reloaded. On failure the list is left unchanged and the
        // error is shown.
        MootApi.deleteComment(GlinkSdk.getConfig().getLoungeId(), detailData.getBoardNo(), detailData.getPostNo(),
                deletedCommentNo, response -> loadContent(),
                error -> Toast.makeText(fragmentView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show());
    }

    @Override
    public void openSnippetLink(Post.Content.Snippet snippet) {
        // The snippet URL is opened through an ACTION_VIEW intent started from the view's context.
        Uri webpage = Uri.parse(snippet.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        fragmentView.getContext().startActivity(intent);
    }

    @Override
    public void loadPreviousPage() {
        // Only article mode pages backward. In replies mode this call only closes the input.
        hideCommentInput();
        if (isArticleMode()) {
            loadPreviousComments();
        }
    }
    
    @Override
    public void showCommentMenu(View moreButton, Comment comment) {
        hideCommentInput();

        // Both branches inflate the same menu and then hide the items that do not apply: the
        // user's own comments keep edit and delete, and other comments keep only report. Each case
        // gets its own listener.
        if (comment.isMine()) {
            PopupMenu popupMenu = PopupMenuHelper.showPopupMenu(moreButton,
                    R.menu.article_more_actions, MootCommentMenuListener.create(this, comment));
            // 내 댓글에서 신고기능은 제거한다.
            popupMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            PopupMenu popupMenu = PopupMenuHelper.showPopupMenu(moreButton,
                    R.menu.article_more_actions, MootCommentOptionMenuListener.create(this, comment));
            popupMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Handles edit and delete. Any other item is ignored, and true is returned for every item so
     * the click counts as consumed.
     */
    final boolean onCommentMenuItemClick(Comment comment, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            editComment(comment);
        } else if (item.getItemId() == R.id.contents_delete) {
            confirmDelete(comment);
        }
        return true;
    }

    /**
     * Only report acts, and true is still returned for every item.
     */
    final boolean onCommentOptionMenuItemClick(Comment comment, MenuItem item) {
        if (item.getItemId() == R.id.contents_report) {
            reportComment(comment);
        }
        return true;
    }

    @Override
    public void translatePost() {
        // Translation is left to the adapter, keyed by this post's id.
        adapter.translatePost(articleId);
    }

    @Override
    public void openForum(int forumId) {
        // Logs the forum id and the click, pops this tab, then opens the forum's menu.
        DebugLogger.getInstance().logForumId(forumId);
        Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_FORUM, articleId);
        TabManager.popTab();
        TabManager.openMenu(forumId, true, false);
    }

    @Override
    public void updateComment(Comment comment) {
        // Only the comment's translation display is toggled in the adapter. Nothing is sent to the
        // server here.
        adapter.toggleCommentTranslation(comment);
    }

    @Override
    public void hideCommentInput() {
        // Hides the input only when it is visible, so repeated calls from many handlers do nothing
        // extra.
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.hide();
        }
    }

    @Override
    public void replyToComment(Comment comment, boolean isOnlyReply) {
        // In replies mode a reply is written here, mentioning the chosen comment. In article mode
        // a separate comments screen opens for that comment. The exception is a reply-only request
        // from a logged-in user who cannot comment, which shows an error dialog instead.
        Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_REPLY, articleId);
        if (hasParentComment()) {
            Comment reply = new Comment(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId);
            reply.setMentionCommentNo(comment.getCommentNo());
            writeComment(reply);
        } else {
            boolean canCommentOnArticle = canComment();
            // The dialog needs all three conditions. A user who is not logged in still gets the
            // comments screen.
            if (isOnlyReply && !canCommentOnArticle && isLoggedIn()) {
                String commentWritePermissionError = fragmentView.getString(
                        R.string.comment_write_permission_error);
                AlertDialogFragmentView.newMessageBuilder(fragmentView.getContext(),
                        commentWritePermissionError).show();
            } else {
                hideCommentInput();
                TabManager.openComments(articleId, boardNo, comment, isOnlyReply);
            }
        }
    }

    @Override
    public void showArticleMenu(View moreButton) {
        // isAuthor compares the author's user number with the session's, so the post must have
        // loaded before this menu opens.
        hideCommentInput();
        PopupMenu popupMenu = PopupMenuHelper.showPopupMenu(moreButton,
                R.menu.article_more_actions, MootArticleMenuListener.create(this));
        
        // 내 글에서 신고 항목은 제거한다.
        if (isAuthor()) {
            popupMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    /**
     * Edit first checks canModify. When that returns false, a dialog offers the board's article
     * list instead. Delete asks for confirmation and pops the tab once the server deletes the
     * post. Report goes through reportArticle(false), which confirms before sending. Every item
     * returns true.
     */
    final boolean onArticleMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_MODIFY_ARTICLE,
                    (int) articleResponse.data.getPostNo());
            if (canModify()) {
                // The write permission is checked asynchronously, and the editor opens only when
                // it is granted.
                PermissionChecker.check(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeId(),
                        boardNo, Permissions.Permission.POST_WRITE, granted -> {
                            if (granted) {
                                ArticleWriter.modify(fragmentView.getContext(),
                                        (int) articleResponse.data.getPostNo());
                            } else {
                                showWritePermissionError();
                            }
                        });
            } else {
                showConfirmDialog(R.string.moot_not_support_modify);
            }
        } else if (item.getItemId() == R.id.contents_delete) {
            // This dialog is built from the SDK activity, while the comment dialogs use the view's
            // context.
            AlertDialogFragmentView.ButtonDialogBuilder builder = AlertDialogFragmentView.newButtonBuilder(
                    GlinkSdk.getActivity(),
                    GlinkSdk.getActivity().getString(R.string.delete_confirm_message));
            builder.setListener(new AlertDialogFragmentView.ButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    // On success the tab is popped, so the screen closes. On failure it stays open
                    // and the server's message is shown.
                    MootApi.deletePost(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId,
                            response -> TabManager.popTab(),
                            error -> Toast.makeText(fragmentView.getContext(), error.errorMessage,
                                    Toast.LENGTH_LONG).show());
                }
            });
            builder.show();
        } else if (item.getItemId() == R.id.contents_report) {
            reportArticle(false);
        }
        return true;
    }

    @Override
    public void onTabSelected(String tag, boolean needAnimation) {
        // The input is closed before switching tabs so it does not stay over the next screen.
        hideCommentInput();
        openTab(tag, needAnimation);
    }

    final void openTab(String tab, boolean needsAnimation) {
        TabManager.openTab(tab, needsAnimation);
    }

    @Override
    public void showLoading() {
        fragmentView.showProgress();
    }

    @Override
    public void hideLoading() {
        fragmentView.hideProgress();
    }

    @Override
    public void showItem(int itemIndex) {
        // Jumps the list to the given adapter position without smooth scrolling.
        fragmentView.getListView().setSelection(itemIndex);
    }

    @Override
    public void onLikeClicked() {
        hideCommentInput();
        toggleLike();
    }
    
    final boolean hasParentComment() {
        return parentComment != null;
    }

    /**
     * There is no separate mode field. Mode follows from parentComment alone.
     */
    private boolean isArticleMode() {
        return !hasParentComment();
    }

    private boolean hasPermission() {
    	return true;
    }

    private boolean canComment() {
    	return true;
    }

    /**
     * -1 stands for no parent. It becomes the mention number of a comment started from onResume in
     * article mode.
     */
    private long parentCommentNo() {
        return parentComment == null ? -1 : parentComment.getCommentNo();
    }

    /**
     * Reports the post as read. Success and failure are both ignored, so the screen does not
     * change either way.
     */
    final void markPostRead() {
        MootApi.readPost(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, response -> {
        }, error -> {
        });
    }

    /**
     * Fetches the post by id alone and then takes boardNo from it, since the arguments may carry
     * no menu id. articleResponse and boardNo are set before reloadArticle, so the comments
     * request uses the post's board and writeComment no longer returns early.
     */
    private void loadBoardComments() {
        fragmentView.showProgress();
        MootApi.getPost(articleId, response -> {
            fragmentView.hideProgress();
            swipeRefresh.setRefreshing(false);
            if (response.data != null) {
                adapter.bindPost(response);
                articleResponse = response;
                boardNo = (int) response.data.getBoardNo();
                reloadArticle(false);
                // The read mark goes out only after a post with data has been bound.
                markPostRead();
                // The comment editor asked for before the post had loaded opens now.
                if (showCommentEdit) {
                    showCommentEdit = false;
                    writeComment(new Comment(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId));
                }
            } else {
                // A response without data is handled like a failed request.
                fragmentView.showError("");
            }
        }, error -> {
            fragmentView.hideProgress();
            swipeRefresh.setRefreshing(false);
            fragmentView.showError("");
        });
    }

    private void loadPreviousComments() {
        // Asks for the page before the oldest loaded one, using the stored paging params, and
        // appends instead of resetting. It is skipped while another comments request is pending.
        requestCommentPage(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, paging.getPreviousPageParams(), false);
    }

    final void onRequestFailed() {
        // Clearing the request lets the next load go through. Otherwise every later request would
        // return early.
        commentsRequest = null;
        swipeRefresh.setRefreshing(false);
    }

    final void showCommentPermissionError() {
        String commentWritePermissionError = fragmentView.getString(R.string.comment_write_permission_error);
        AlertDialogFragmentView.newMessageBuilder(fragmentView.getContext(), commentWritePermissionError).show();
    }

    final void showWritePermissionError() {
        String writePermissionError = fragmentView.getString(R.string.write_permission_error);
        AlertDialogFragmentView.newMessageBuilder(fragmentView.getContext(), writePermissionError).show();
    }

    /**
     * onArticleMenuItemClick uses this to choose between opening the editor and offering the board
     * list.
     */
    final boolean canModify() {
        return false;
    }

    private boolean isAuthor() {
        // Compares the author's user number with the logged-in session's user number.
        return articleResponse.data.getAuthor().getUserNo() == MootSession.getUserNo();
    }

    public boolean isLoggedIn() {
        return MootSession.isLoggedIn();
    }

    /**
     * The like state comes from the adapter, which setLiked updates after a like request succeeds.
     */
    private boolean isLiked() {
    	return adapter.isLiked();
    }
    
    /**
     * The wanted state is the opposite of the adapter's current one: a liked post becomes an
     * unlike request. The adapter flips only on success, and errors are ignored, so the button
     * stays as it was.
     */
    final void toggleLike() {
        if (!isLoggedIn()) {
            requireLogin(LoggedInListener.forLike(this));
            return;
        }

        if (!hasPermission()) {
            AlertDialogFragmentView.newMessageBuilder(fragmentView.getContext(), fragmentView.getString(R.string.no_permissions))
                    .show();
            return;
        }

        final boolean like = !isLiked();
        Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_LIKE, articleId);
        MootApi.likePost(like, GlinkSdk.getConfig().getLoungeId(), boardNo, articleId,
                response -> adapter.setLiked(like), error -> {
                });
    }

    private void requireLogin(LoggedInListener listener) {
        // The listener passed in decides which action resumes after login.
        LoginHelper.getInstance().builder(fragmentView.getContext(), listener)
                .setMessage(fragmentView.getString(R.string.need_login), null)
                .show();
    }

    /**
     * Asks the adapter to release the images of rows from the first to the last visible position.
     * Returns early when the adapter does not exist yet.
     */
    private void refreshVisibleItems() {
        if (adapter == null) {
            return;
        }

        int firstVisibleIndex = fragmentView.getListView().getFirstVisiblePosition();
        int lastVisibleIndex = fragmentView.getListView().getLastVisiblePosition();
        adapter.releaseImages(fragmentView.getListView(), firstVisibleIndex, lastVisibleIndex);

    }

    /**
     * With resetComments false and a loaded post, this only runs doAfterRefresh and stops the
     * spinner. Otherwise it refetches the post, stores it, calls itself with false so the callback
     * runs against the fresh post, then rebinds and reloads comments in append mode. On error only
     * the spinner stops, and the callback does not run.
     */
    private void refreshData(boolean resetComments, Runnable doAfterRefresh) {
		// Cancelling and clearing here lets reloadArticle send a new request after the post
		// arrives, since requestCommentPage skips while one is pending.
		if(resetComments && commentsRequest != null) {
    		commentsRequest.cancel();
    		commentsRequest = null;
    	}
    	if(articleResponse != null && !resetComments){
    		if(doAfterRefresh != null) {
    			doAfterRefresh.run();
    		}
    		swipeRefresh.setRefreshing(false);
    		return;
    	}
        MootApi.getBoardPost(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId,
        		response -> {
        		    articleResponse = response;
        		    // articleResponse is already set, so this recursive call takes the early
        		    // branch and runs doAfterRefresh instead of fetching again.
        		    refreshData(false, doAfterRefresh);
        		    adapter.bindPost(response);
        		    reloadArticle(false);
        		    swipeRefresh.setRefreshing(false);
        		},
        		error -> swipeRefresh.setRefreshing(false));
    }

    private void reloadArticle(boolean resetComments) {
        // Sends no paging params. resetComments decides whether the page rebuilds the list or is
        // appended to it.
        requestCommentPage(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, null, resetComments);
    }

    /**
     * Loads comments starting from a given comment number and always rebuilds the list from the
     * response. A call made while another comments request is pending is dropped, not queued.
     */
    private void requestComments(int loungeNo, int boardNo, int articleId, int commentNo) {
        if (commentsRequest != null) {
            return;
        }
        commentsRequest = MootApi.getCommentsFrom(loungeNo, boardNo, articleId, commentNo, null,
        		response -> handleCommentsResponse(true, response),
        		error -> onRequestFailed());
    }

    /**
     * Same single-request guard as requestComments, but here the caller picks reset or append, and
     * the page comes from paging params.
     */
    private void requestCommentPage(int loungeNo, int boardNo, int articleId, Map<String, String>
            paging, final boolean resetComments) {
        if (commentsRequest != null) {
            return;
        }
        commentsRequest = MootApi.getComments(loungeNo, boardNo, articleId, paging,
        		response -> handleCommentsResponse(resetComments, response),
        		error -> onRequestFailed());
    }

    /**
     * resetComments means the list is rebuilt from this page and then scrolled to the end. When
     * false, the page is appended to the comments already shown.
     */
    private void handleCommentsResponse(boolean resetComments, MootResponses.MootBoardPostCommentsResponse response) {
    	// The spinner and pending request are cleared before the null check, so an empty response
    	// still unblocks later loads.
    	swipeRefresh.setRefreshing(false);
        commentsRequest = null;
        if (response == null || response.data == null) {
            return;
        }

        if (resetComments) { // comments update flow
        	// The list is emptied only after a usable response arrives, so a failed reload leaves
        	// the old comments on screen.
        	adapter.clearComments();
        }

        // Once the post is known, the adapter gets the post's comment count as the total. Before
        // that, as in replies mode, the total falls back to this page's size: a page of 20 gives
        // 20.
        if (articleResponse == null) {
        	adapter.appendComments(response, response.data.size());
        } else {
        	adapter.appendComments(response, articleResponse.data.getCommentCount());
        }

        // Keeping the response's paging is what lets loadPreviousComments ask for the next older
        // page. Without a previous page, paging goes back to FIRST_PAGE.
        if (response.paging.hasPreviousPage()) {
			paging = response.paging;
		} else {
			paging = Paging.FIRST_PAGE;
		}
        if (resetComments) {
        	// Scrolls to the last comment.
        	fragmentView.getListView().postDelayed(() -> fragmentView.getListView()
        			.setSelection(fragmentView.getListView().getCount() - 1), 100);
        }
    }

    private void loadCommentsFrom(int commentNo) {
        // Uses the configured lounge with the current boardNo and articleId.
        requestComments(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, commentNo);
    }

    /**
     * The checks run in order. Article mode waits for the post, then a login is required, then the
     * comment-write permission is checked asynchronously. The input presenter opens the editor
     * only when permission is granted. When a login is needed, the comment is kept in the listener
     * and written after the login and a post refresh.
     */
    private void writeComment(Comment comment) {
        if (isArticleMode() && articleResponse == null) {
            return;
        }

        if (!isLoggedIn()) {
            requireLogin(new LoggedInListener(LoggedInListener.After.COMMENT, this, comment, null, false));
            return;
        }

        PermissionChecker.check(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeId(), boardNo,
                Permissions.Permission.COMMENT_WRITE, granted -> {
                    if (granted) {
                        commentPresenter.writeComment(comment);
                    } else {
                        showCommentPermissionError();
                    }
                });
    }
    
    private void editComment(Comment originalComment) {
        // The copy, with its text set from the original, is what goes to the editor through
        // writeComment.
        Comment copy = originalComment.copyComment();
        copy.setText(originalComment.getText());
        writeComment(copy);
	}

    final void confirmDelete(final Comment comment) {
        // The input is closed before the confirmation dialog appears. Deletion runs only on the
        // positive button.
        hideCommentInput();
        AlertDialogFragmentView.ButtonDialogBuilder builder = AlertDialogFragmentView.newButtonBuilder(
                fragmentView.getContext(), fragmentView.getString(R.string.delete_confirm_message));
        builder.setListener(new AlertDialogFragmentView.ButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                deleteComment(comment.getCommentNo());
            }
        });
        builder.show();
    }

    /**
     * Its positive button opens the board's article list. Here it is used when modifying is not
     * supported.
     */
    private void showConfirmDialog(@StringRes int messageRes) {
        AlertDialogFragmentView.ButtonDialogBuilder builder = AlertDialogFragmentView.newButtonBuilder(
                fragmentView.getContext(), fragmentView.getString(messageRes));
        builder.setListener(new AlertDialogFragmentView.ButtonListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                openBoardArticles();
            }
        });
        builder.show();
    }

    /**
     * 현재 페이지의 게시판 글 보기
     */
    @Override
    public void openBoardArticles() {
        // Passes this post's id along with the board when opening the board's article list.
        MootBoardNavigator.open(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, false);
    }

    /**
     * Runs in two passes. Called with false, it shows a confirmation dialog whose positive button
     * calls it again with true, and that call sends the report. Without a login the login prompt
     * comes first, and after login the flow restarts at the confirmation step.
     */
    private void reportArticle(final boolean canReport) {

        if (!isLoggedIn()) {
            LoginHelper.getInstance().builder(fragmentView.getContext(), LoggedInListener.forReportArticle(this))
                    .setMessage(fragmentView.getString(R.string.need_login), null)
                    .show();
            return;
        }

        if (!canReport) {
            AlertDialogFragmentView.ButtonDialogBuilder builder = AlertDialogFragmentView.newButtonBuilder(
                    fragmentView.getContext(), fragmentView.getString(R.string.article_report_alert_message));
            builder.setListener(new AlertDialogFragmentView.ButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    reportArticle(true);
                }
            });
            builder.show();
            return;
        }

        fragmentView.showProgress();
        Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_OPTIONS_VIOLATE);
        MootApi.reportPost(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId,
                response -> {
                    fragmentView.hideProgress();
                    Toast.makeText(fragmentView.getContext(), fragmentView.getString(R.string.article_report_completed),
                            Toast.LENGTH_LONG).show();
                },
                error -> {
                    fragmentView.hideProgress();
                    Toast.makeText(fragmentView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Unlike reportArticle, this sends the report without a confirmation dialog once the user is
     * logged in.
     */
    final void reportComment(Comment comment) {
        if (!isLoggedIn()) {
            LoginHelper.getInstance().builder(fragmentView.getContext(),
                    LoggedInListener.forReportComment(this, comment))
                    .setMessage(fragmentView.getString(R.string.need_login), null)
                    .show();
            return;
        }

        fragmentView.showProgress();
        Analytics.log(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_REPORT);
        MootApi.reportComment(GlinkSdk.getConfig().getLoungeId(), boardNo, articleId, comment.getCommentNo(),
                response -> {
                    fragmentView.hideProgress();
                    Toast.makeText(fragmentView.getContext(), fragmentView.getString(R.string.article_report_completed),
                            Toast.LENGTH_LONG).show();
                },
                error -> {
                    fragmentView.hideProgress();
                    Toast.makeText(fragmentView.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Resumes the action that required a login once the user has logged in.
     */
    static class LoggedInListener implements Glink.OnLoggedInListener {
        /**
         * Picks which action onLoggedIn resumes.
         */
        final After after;
        /**
         * The weak reference lets the login flow hold this listener without keeping the presenter
         * alive. onLoggedIn stops if the presenter is gone.
         */
        final WeakReference<MootArticleDetailFragmentImpl> fragment;
        /**
         * The comment to write or report. It is null for the like and article-report listeners.
         */
        final Comment comment;
        final String userId;
        final boolean isWriter;

        private LoggedInListener(After after, MootArticleDetailFragmentImpl fragment, Comment comment, String userId,
                boolean isWriter) {
            this.after = after;
            this.fragment = new WeakReference<>(fragment);
            this.comment = comment;
            this.userId = userId;
            this.isWriter = isWriter;
        }

        /**
         * These factories fix the action and leave the comment, user id and writer flag empty.
         */
        private static LoggedInListener forLike(MootArticleDetailFragmentImpl impl) {
            return new LoggedInListener(After.LIKE, impl, null, null, false);
        }

        private static LoggedInListener forReportArticle(MootArticleDetailFragmentImpl impl) {
            return new LoggedInListener(After.REPORT_ARTICLE, impl, null, null, false);
        }

        private static LoggedInListener forReportComment(MootArticleDetailFragmentImpl impl, Comment comment) {
            return new LoggedInListener(After.REPORT_COMMENT, impl, comment, null, false);
        }

        @Override
        public void onLoggedIn(boolean success) {
            // Three guards run in order: no activity, a failed login, and a collected presenter.
            // Any one of them stops the resume. Otherwise the user data is refreshed first, and
            // the action runs in that callback.
            if (GlinkSdk.getActivity() == null) {
                return;
            }
            if (!success) {
                return;
            }
            MootArticleDetailFragmentImpl impl = fragment.get();
            if (impl == null) {
                return;
            }
            ApiRequests.refreshUser(GlinkSdk.getActivity(), () -> {
                switch (after) {
                    case COMMENT:
                        // The post is refetched with the pending comments request cancelled before
                        // the comment is written, so writeComment finds articleResponse set.
                        impl.refreshData(true, () -> impl.writeComment(comment));
                        break;
                    case LIKE:
                        // The like state is recomputed from the adapter at this point, not at the
                        // first tap.
                        impl.toggleLike();
                        break;
                    case REPORT_ARTICLE:
                        // Restarts at the confirmation step instead of sending the report
                        // directly.
                        impl.reportArticle(false);
                        break;
                    case REPORT_COMMENT:
                        // Sends the comment report straight away, now that the user is logged in.
                        impl.reportComment(comment);
                        break;
                    default:
                        break;
                }
            });
        }

        enum After {
            COMMENT,
            LIKE,
            PROFILE,
            REPORT_ARTICLE,
            REPORT_COMMENT,
            POLL
        }
    }

    /**
     * Carries only a post id. onArticleEvent compares it with articleId to decide whether to
     * refresh.
     */
    static class ArticleIdHolder {
        int articleId;
    }

}
