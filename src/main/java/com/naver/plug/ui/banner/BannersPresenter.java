/*
 * The lifecycle and event hooks the home banners screen calls on its presenter, including a banner
 * tap and video pause and resume.
 */
package com.naver.plug.ui.banner;

/**
 * Presenter of the home banners screen.
 */
public interface BannersPresenter {
    void onViewCreated();

    void onPause();

    void onVisible();

    void onBannerEvent(AbsBanner.BannerEvent event);

    void onResumeTask();

    void onPauseTask();
}
