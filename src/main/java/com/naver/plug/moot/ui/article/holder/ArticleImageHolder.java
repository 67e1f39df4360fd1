/*
 * Shows one photo row with Glide, plus a meme mark, and clears the image on recycle so a reused
 * row does not show an old picture.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.MootPostState;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class ArticleImageHolder implements RecyclableHolder {
    private final ImageView image;
    private final View memeMark;

    public ArticleImageHolder(View itemView) {
        image = (ImageView) itemView.findViewById(R.id.article_image);
        memeMark = itemView.findViewById(R.id.article_image_meme);
    }

    public void bind(MootArticleDetailFragmentView view, Post.Content.Photo photo, MootPostState state, boolean isMeme) {
        memeMark.setVisibility(isMeme ? View.VISIBLE : View.GONE);
        // Without a URL no load starts, and the image keeps whatever it showed until recycle
        // clears it.
        if (photo.getImageUrl() != null) {
            Glide.with(image.getContext()).load(photo.getImageUrl()).into(image);
        }
    }

    @Override
    public void recycle() {
        // Stops any pending Glide load for this view before the drawable is emptied.
        Glide.clear(image);
        image.setImageDrawable(null);
    }
}
