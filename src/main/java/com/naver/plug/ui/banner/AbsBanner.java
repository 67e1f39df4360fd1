/*
 * An image view for one home banner. Glide loads the banner's image URL into it, cropped to fill,
 * and a tap posts a BannerEvent carrying the banner on the EventBus, where the presenter decides
 * what to open.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.bus.EventBus;

/**
 * One home banner: its image; a tap posts a BannerEvent.
 */
public class AbsBanner extends ImageView {

    public static class BannerEvent {
        public final Responses.BannersResponse.HomeBanner banner;

        BannerEvent(Responses.BannersResponse.HomeBanner banner) {
            this.banner = banner;
        }
    }

    public AbsBanner(Context context, final Responses.BannersResponse.HomeBanner banner) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);
        Glide.with(context).load(banner.imageUrl).into(this);
        setOnClickListener(v -> EventBus.post(new BannerEvent(banner)));
    }
}
