/*
 * Fills one row of a lounge post list from a Post: title, author name and a single info line built
 * from the board name, the relative creation time and the formatted comment and like counts.
 */
package com.naver.plug.moot.ui.articles.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.RelativeDateFormatter;
import com.naver.plug.cafe.util.TextHelper;
import com.naver.plug.moot.model.Post.Post;

/** One lounge post row (item_articles_article_moot). */
public class PostViewHolder {
    private final TextView title;
    private final TextView author;
    private final TextView info;

    public PostViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.post_title);
        author = (TextView) view.findViewById(R.id.post_author);
        info = (TextView) view.findViewById(R.id.post_info);
    }

    /** onAuthorClick: null leaves the author name inert. */
    public void bind(Context context, Post post, View.OnClickListener onAuthorClick) {
        title.setText(post.getTitle());
        // A post without an author gets null text, which clears the name left in a recycled row.
        author.setText(post.getAuthor() != null ? post.getAuthor().getUserName() : null);
        author.setOnClickListener(onAuthorClick);
        // Set after the listener, because setting a listener makes a view clickable; a null
        // listener then leaves the name not clickable.
        author.setClickable(onAuthorClick != null);
        info.setText(context.getString(R.string.moot_post_info, post.getBoardName(),
                RelativeDateFormatter.formatTimestampRelative(post.getCreatedAt()),
                TextHelper.formatCount(context, post.getCommentCount()),
                TextHelper.formatCount(context, post.getLikeCount())));
    }
}
