/*
 * Binds the placeholder row of a deleted comment, which only toggles its divider: hidden under the
 * last row, shown otherwise.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class DeletedCommentHolder {
    private final View divider;

    public DeletedCommentHolder(View itemView) {
        divider = itemView.findViewById(R.id.comment_divider);
    }

    public void bind(MootArticleDetailFragmentView view, Comment comment, boolean isLast) {
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
