/*
 * Shows the banners screen as a plug fragment view and passes its lifecycle steps and bus events
 * on to a BannersPresenter. The presenter is built in onViewCreated, so onResume, onPause,
 * onVisible and the subscribed handlers all depend on that call having run first. Resume and pause
 * arrive two ways: as view lifecycle calls and as ResumeTask or PauseTask events delivered through
 * Otto's @Subscribe.
 */
package com.naver.plug.ui.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PlugFragment;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugFragmentView;
import com.squareup.otto.Subscribe;

public class BannersFragmentView extends PlugFragmentView {
    private BannersPresenter presenter;

    public BannersFragmentView(Context context) {
        super(context);
    }

    public static BannersFragmentView newInstance(Context context) {
        BannersFragmentView fragment = new BannersFragmentView(context);

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        // The presenter is null until this line, so any lifecycle or bus callback arriving earlier
        // would throw a NullPointerException.
        presenter = ArticlePresenters.createBannersPresenter(this);
        presenter.onViewCreated();

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResumeTask();
    }

    @Override
    public void onPause() {
        // A lifecycle pause goes to presenter.onPause, while a PauseTask bus event goes to
        // onPauseTask instead.
        presenter.onPause();
    }

    @Override
    public void onVisible() {
        // Visibility changes are dropped while the view is not attached to a window, so the
        // presenter only hears onVisible for an attached view.
        if (!isAttachedToWindow()) {
            return;
        }

        presenter.onVisible();
    }


    @Subscribe
    public void onBannerEvent(AbsBanner.BannerEvent event) {
        presenter.onBannerEvent(event);
    }

    @Subscribe
    public void onResumeEvent(PlugFragment.ResumeTask event) {
        presenter.onResumeTask();
    }

    @Subscribe
    public void onPauseEvent(PlugFragment.PauseTask event) {
        presenter.onPauseTask();
    }
}
