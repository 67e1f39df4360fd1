/*
 * Shows a video attachment's thumbnail inside a post's detail view, loading it with Glide from the
 * attachment's thumbnail URL.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.ui.article.MootPostState;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A video's thumbnail.
 */
public class ArticleVideoHolder {
    private final ImageView thumbnail;

    public ArticleVideoHolder(View itemView) {
        thumbnail = (ImageView) itemView.findViewById(R.id.article_video_thumbnail);
    }

    public void bind(MootArticleDetailFragmentView view, VideoAttachment video, MootPostState state) {
        // Without a thumbnail nothing is loaded, and the image view keeps whatever it held before.
        if (video.thumbnail != null) {
            Glide.with(thumbnail.getContext()).load(video.thumbnail).into(thumbnail);
        }
    }
}
