/*
 * Fills a link-preview row of a lounge post from one snippet: title and domain text, an image
 * loaded with Glide only when the snippet has one, and a click on the whole row that hands the
 * snippet to the content listener.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.detail.content.OnContentActionListener;

public class ArticleSnippetHolder {
    private final View itemView;
    private final TextView title;
    private final TextView domain;
    private final ImageView image;

    public ArticleSnippetHolder(View itemView) {
        this.itemView = itemView;
        title = (TextView) itemView.findViewById(R.id.snippet_title);
        domain = (TextView) itemView.findViewById(R.id.snippet_domain);
        image = (ImageView) itemView.findViewById(R.id.snippet_image);
    }

    public void bind(Post.Content.Snippet snippet, OnContentActionListener listener) {
        title.setText(snippet.getTitle());
        domain.setText(snippet.getDomain());
        // The image view is hidden when there is no image, so a recycled row never shows a
        // previous snippet's picture.
        image.setVisibility(snippet.getImage() == null ? View.GONE : View.VISIBLE);
        if (snippet.getImage() != null) {
            Glide.with(image.getContext()).load(snippet.getImage()).into(image);
        }
        // The listener is checked only when the click happens, so a null listener leaves the row
        // inert.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.openSnippetLink(snippet);
            }
        });
    }
}
