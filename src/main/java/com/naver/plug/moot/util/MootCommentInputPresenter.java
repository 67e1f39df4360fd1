/*
 * Opens the shared text input for a prepared Comment, choosing the hint by whether it was opened
 * from an article or a reply screen, and on send writes the comment through MootApi. Success
 * clears and hides the input and posts a CommentPostResult on the event bus. Failure leaves the
 * input open and shows a toast with the error message.
 */
package com.naver.plug.moot.util;

import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.dialog.TextInputFragmentView;

/**
 * Writes a lounge comment, a reply or an edit through the text input; the result goes on the bus
 * as CommentPostResult.
 */
public class MootCommentInputPresenter {
    public enum From {
        ARTICLE,
        REPLIES
    }

    public static class CommentPostResult {
        public final Comment comment;
        public final MootResponses.MootCommentResult response;

        CommentPostResult(Comment comment, MootResponses.MootCommentResult response) {
            this.comment = comment;
            this.response = response;
        }
    }

    private final TextInputFragmentView inputView;
    private final From from;

    public MootCommentInputPresenter(TextInputFragmentView inputView, From from) {
        this.inputView = inputView;
        this.from = from;
    }

    public void writeComment(Comment comment) {
        // The input starts with the comment's current text, so an edit shows the old text.
        inputView.setText(comment.getText());
        inputView.setHint(inputView.getContext().getString(
                from == From.ARTICLE ? R.string.moot_comment_hint : R.string.moot_reply_hint));
        inputView.setOnSendListener(text -> post(comment, text));
        inputView.show();
    }

    private void post(Comment comment, String text) {
        // The sent text is stored into the same Comment object, which is then the one the result
        // carries.
        comment.setText(text);
        MootApi.writeComment(comment, response -> {
            inputView.setText(null);
            inputView.hide();
            EventBus.post(new CommentPostResult(comment, response));
        }, error -> Toast.makeText(inputView.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show());
    }
}
