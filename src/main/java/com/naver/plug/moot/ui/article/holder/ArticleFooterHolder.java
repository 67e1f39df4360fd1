/*
 * Binds the post footer: the like state and count, the comment count, and a translate button whose
 * label follows the translation state. Taps are sent on to the fragment view.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.article.MootPostState;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class ArticleFooterHolder {
    private final TextView like;
    private final TextView comments;
    private final TextView translate;

    public ArticleFooterHolder(View itemView) {
        like = (TextView) itemView.findViewById(R.id.article_like);
        comments = (TextView) itemView.findViewById(R.id.article_comment_count);
        translate = (TextView) itemView.findViewById(R.id.article_translate);
    }

    public void bind(MootArticleDetailFragmentView view, MootPostState state, boolean liked, int likeCount,
            Object unused) {
        like.setSelected(liked);
        // A negative count is shown as 0.
        like.setText(like.getContext().getString(R.string.moot_like_count, Math.max(likeCount, 0)));
        // The comment count comes from the post, so state.getPost() must be non-null here.
        comments.setText(comments.getContext().getString(R.string.moot_comment_count,
                state.getPost().getCommentCount()));
        // The label offers the opposite of what is shown: show original while translated, and
        // translate otherwise.
        translate.setText(state.isTranslationShown() ? R.string.moot_show_original : R.string.moot_translate);
        // The view may be null, in which case taps do nothing.
        like.setOnClickListener(v -> {
            if (view != null) {
                view.onLikeClicked();
            }
        });
        translate.setOnClickListener(v -> {
            if (view != null) {
                view.translatePost();
            }
        });
    }
}
