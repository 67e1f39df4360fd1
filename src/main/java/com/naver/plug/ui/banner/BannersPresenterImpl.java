/*
 * Fills the banner container with AbsBanner views from one request to the banners endpoint, then
 * routes a tapped banner to an article, a video or a link. onViewCreated must run first, because
 * it finds the container that load and addBanner use. banners is set only after a successful load,
 * and onVisible checks it to decide whether to load again. The pause hooks stop any playing video
 * through TabManager.
 */
package com.naver.plug.ui.banner;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.Navigator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.media.tabs.MediaTabs;

/**
 * Shows the home banners, main banners first; a tapped banner opens its article, its video or its
 * link.
 */
public class BannersPresenterImpl implements BannersPresenter {
    private final BannersFragmentView fragment;
    private ViewGroup container;
    /**
     * Null until a load succeeds; a failure leaves it null, so onVisible tries again.
     */
    private Responses.BannersResponse banners;

    public BannersPresenterImpl(BannersFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewCreated() {
        container = (ViewGroup) fragment.findViewById(R.id.banner_container);
        load();
    }

    private void load() {
        // The loading indicator shown here is hidden in onFinally, whether the request succeeds or
        // fails.
        TabManager.showLoading();
        RequestBuilders.PLUG_API_GW.get("/cafe/banners", null, Responses.BannersResponse.class)
                .execute(fragment.getContext(), new RequestListener<Responses.BannersResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.BannersResponse response) {
                        banners = response;
                        // Cleared first so that a second successful load does not add the banners
                        // twice.
                        container.removeAllViews();
                        // Main banners are added before the others, so they come first in the
                        // container.
                        for (Responses.BannersResponse.HomeBanner banner : response.mains) {
                            addBanner(banner);
                        }
                        for (Responses.BannersResponse.HomeBanner banner : response.banners) {
                            addBanner(banner);
                        }
                        fragment.showContent();
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        fragment.showError(error);
                    }

                    @Override
                    public void onFinally(Responses.BannersResponse response, PlugError error) {
                        TabManager.hideLoading();
                    }
                });
    }

    private void addBanner(Responses.BannersResponse.HomeBanner banner) {
        // Each banner takes the full width and its own height; the LayoutParams assume the
        // container is a LinearLayout.
        container.addView(new AbsBanner(fragment.getContext(), banner),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onPause() {
        TabManager.pauseVideo();
    }

    /**
     * Loads again when the last load failed.
     */
    @Override
    public void onVisible() {
        if (banners == null) {
            load();
        }
    }

    @Override
    public void onBannerEvent(AbsBanner.BannerEvent event) {
        Responses.BannersResponse.HomeBanner banner = event.banner;
        // The checks run in order: an article id other than -1 wins, then a movie, then a
        // non-empty Android link. For example, a banner with articleId -1 and a video plays the
        // video, and a banner with none of the three does nothing on tap.
        if (banner.articleId != -1) {
            TabManager.openArticle(banner.articleId);
        } else if (banner.isMovie()) {
            // The play path is built from the banner's video id.
            MediaTabs.playVideo(fragment, "/cafe/videos/" + banner.videoId + "/play");
        } else if (!TextUtils.isEmpty(banner.androidLink)) {
            Navigator.openUrl(fragment.getContext(), banner.androidLink);
        }
    }

    @Override
    public void onResumeTask() {
        TabManager.resumeVideo();
    }

    @Override
    public void onPauseTask() {
        TabManager.pauseVideo();
    }
}
