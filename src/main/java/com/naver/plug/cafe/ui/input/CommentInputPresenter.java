/*
 * Drives the comment box under an article. The constructor binds the text field, the target label
 * and the send button. mention and edit switch the box into reply or edit mode, and post builds a
 * Comment from the text and mode and sends it through CommentRequests. mention and editing exclude
 * each other, each setter clearing the other, and reset clears both along with the text. Any
 * server response, accepted or refused, is posted on the bus; a request failure only shows a
 * toast.
 */
package com.naver.plug.cafe.ui.input;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentItem;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The comment input under an article: writes a comment, a reply (with a mention of the comment it
 * answers) or an edit of one's own comment. The result is posted on the bus as CommentPostEvent.
 */
public class CommentInputPresenter {
    private final View layout;
    private final EditText input;
    private final TextView targetView;
    private final int articleId;
    private final int cafeMemberLevel;
    /**
     * Fixed for the presenter's life: every comment sent from it answers this comment, or is
     * top-level when null.
     */
    private final CommentItem parent;
    private CommentItem mention;
    private CommentItem editing;

    public CommentInputPresenter(View layout, int articleId, int cafeMemberLevel, CommentItem parent) {
        this.layout = layout;
        this.articleId = articleId;
        this.cafeMemberLevel = cafeMemberLevel;
        this.parent = parent;
        input = (EditText) layout.findViewById(R.id.comment_input);
        targetView = (TextView) layout.findViewById(R.id.comment_input_target);
        // Tapping the reply or edit label cancels that mode and empties the input.
        targetView.setOnClickListener(v -> reset());
        layout.findViewById(R.id.comment_send).setOnClickListener(v -> post());
    }

    public void show(boolean focus) {
        layout.setVisibility(View.VISIBLE);
        if (focus) {
            input.requestFocus();
        }
    }

    public void mention(CommentItem target) {
        editing = null;
        mention = target;
        showTarget(layout.getContext().getString(R.string.comment_reply_to, target.userName));
        show(true);
    }

    public void edit(CommentItem item) {
        mention = null;
        editing = item;
        // Loads the comment's plain text so the user edits the existing wording.
        input.setText(item.getPlainContents());
        showTarget(layout.getContext().getString(R.string.comment_editing));
        show(true);
    }

    public void reset() {
        mention = null;
        editing = null;
        input.setText(null);
        targetView.setVisibility(View.GONE);
    }

    private void showTarget(String text) {
        targetView.setText(text);
        targetView.setVisibility(View.VISIBLE);
    }

    public void post() {
        // Trimmed first, so input of only whitespace counts as empty.
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(layout.getContext(), R.string.comment_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!GlinkSdk.getInstance().isLoggedIn()) {
            // After a successful login, post runs again and rereads the input, so the text present
            // at that moment is sent. A failed login sends nothing.
            LoginHelper.getInstance().builder(layout.getContext(), success -> {
                if (success) {
                    post();
                }
            })
                    .setMessage(layout.getContext().getString(R.string.need_login), null).show();
            return;
        }
        Comment comment = new Comment();
        comment.articleId = articleId;
        comment.content = text;
        // -1 marks a new comment rather than an edit. refCommentId -1 likewise marks a top-level
        // comment.
        comment.id = editing == null ? -1 : editing.commentNo;
        comment.refCommentId = parent == null ? -1 : parent.commentNo;
        if (editing != null) {
            // An edit keeps the comment's existing first mention, rather than a reply target.
            comment.mentionId = editing.getFirstMentionId();
            comment.mentionNickname = editing.getFirstMentionNickname();
        } else if (mention != null) {
            comment.mentionId = mention.userIdNo;
            comment.mentionNickname = mention.userName;
        }
        // Disabled to stop duplicate submissions; onFinally enables it again.
        layout.findViewById(R.id.comment_send).setEnabled(false);
        CommentRequests.createWriteRequest(comment, cafeMemberLevel).execute(layout.getContext(),
                new RequestListener<CommentRequests.CommentWriteResponse>() {
                    @Override
                    public void onSuccess(@NonNull CommentRequests.CommentWriteResponse response) {
                        if (response.success) {
                            reset();
                            KeyboardUtils.hideKeyboard(layout.getContext(), input);
                        } else {
                            Toast.makeText(layout.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Posted for refusals too, so subscribers must check response.success
                        // themselves.
                        EventBus.post(new CommentPostEvent(articleId, response));
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(layout.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinally(CommentRequests.CommentWriteResponse response, PlugError error) {
                        // Runs after both success and failure, so the button is never left
                        // disabled.
                        layout.findViewById(R.id.comment_send).setEnabled(true);
                    }
                });
    }

    public static class CommentPostEvent {
        public final int articleId;
        public final CommentRequests.CommentWriteResponse response;

        public CommentPostEvent(int articleId, CommentRequests.CommentWriteResponse response) {
            this.articleId = articleId;
            this.response = response;
        }
    }
}
