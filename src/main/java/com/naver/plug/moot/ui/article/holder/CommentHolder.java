/*
 * Binds one lounge comment row: writer, date, text or its translation, an optional profile image,
 * the reply label and the divider, then wires the reply, translate and more buttons to the detail
 * view. The paged flag selects the reply label and what the reply button passes on. The isLast
 * flag hides the divider under the final row.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class CommentHolder {
    private final ImageView profileImage;
    private final TextView writer;
    private final TextView date;
    private final TextView text;
    private final TextView reply;
    private final View translate;
    private final View more;
    private final View divider;

    public CommentHolder(View itemView) {
        profileImage = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        writer = (TextView) itemView.findViewById(R.id.comment_writer);
        date = (TextView) itemView.findViewById(R.id.comment_date);
        text = (TextView) itemView.findViewById(R.id.comment_text);
        reply = (TextView) itemView.findViewById(R.id.comment_reply);
        translate = itemView.findViewById(R.id.comment_translate);
        more = itemView.findViewById(R.id.comment_more);
        divider = itemView.findViewById(R.id.comment_divider);
    }

    public void bind(MootArticleDetailFragmentView view, Comment comment, boolean isLast, boolean paged,
            ArticleDetailAdapter.TranslationState state) {
        writer.setText(comment.getUserName());
        date.setText(comment.getFormattedDate());
        // The translation is shown only while a state exists and is expanded; a null state or
        // expanded false falls back to the original text.
        String body = state != null && state.expanded ? state.translatedText : comment.getText();
        // The mention is prefixed to whichever text was chosen, so a translated reply still starts
        // with @ and the mentioned user's name.
        if (comment.getMentionCommentAuthor() != null) {
            body = "@" + comment.getMentionCommentAuthor().getUserName() + " " + body;
        }
        text.setText(body);
        if (comment.getAuthorProfileImage() != null) {
            Glide.with(profileImage.getContext()).load(comment.getAuthorProfileImage()).into(profileImage);
        }
        // The article lists the reply count; a reply screen replies in place.
        reply.setText(paged ? reply.getContext().getString(R.string.moot_reply_count, comment.getCommentCount())
                : reply.getContext().getString(R.string.moot_reply));
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        // With a null view the row is filled but its buttons get no listeners.
        if (view == null) {
            return;
        }
        // The second argument is true on a reply screen or when the comment has no replies yet;
        // e.g. paged with a count of 3 passes false.
        reply.setOnClickListener(v -> view.replyToComment(comment, !paged || comment.getCommentCount() == 0));
        translate.setOnClickListener(v -> view.updateComment(comment));
        more.setOnClickListener(v -> view.showCommentMenu(v, comment));
    }
}
