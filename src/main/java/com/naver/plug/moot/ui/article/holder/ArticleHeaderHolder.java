/*
 * Binds the post header from MootPostState: the title (translated when shown), the author name,
 * the relative date and the board name. It also sends taps on the board and on more to the
 * fragment view.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.plug.cafe.util.RelativeDateFormatter;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.MootPostState;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class ArticleHeaderHolder {
    private final TextView title;
    private final TextView writer;
    private final TextView date;
    private final TextView board;
    private final View more;

    public ArticleHeaderHolder(View itemView) {
        title = (TextView) itemView.findViewById(R.id.article_title);
        writer = (TextView) itemView.findViewById(R.id.article_writer);
        date = (TextView) itemView.findViewById(R.id.article_date);
        board = (TextView) itemView.findViewById(R.id.article_board);
        more = itemView.findViewById(R.id.article_more);
    }

    public void bind(MootArticleDetailFragmentView view, MootPostState state) {
        Post post = state.getPost();
        // Taken from the state rather than the post, so the title follows the translation switch.
        title.setText(state.getTitle());
        // A post without an author shows an empty name instead of failing.
        writer.setText(post.getAuthor() == null ? "" : post.getAuthor().getUserName());
        // getCreatedAt is passed to the formatter as milliseconds.
        date.setText(RelativeDateFormatter.formatMillisRelative(post.getCreatedAt()));
        board.setText(post.getBoardName());
        // A null view makes both taps do nothing.
        board.setOnClickListener(v -> {
            if (view != null) {
                view.openBoardArticles();
            }
        });
        more.setOnClickListener(v -> {
            if (view != null) {
                view.showArticleMenu(v);
            }
        });
    }
}
