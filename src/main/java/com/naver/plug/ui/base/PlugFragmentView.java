/*
 * Adds two things to FragmentView: an EventBus registration held from onCreate to onDestroy, and
 * two overlays. The overlays, a centered spinner and a full-size error text, are created on first
 * use and added as children. Each show brings its overlay to the front so it draws over content
 * added earlier, and showContent hides both. The refresh and visibility hooks are empty, for
 * subclasses to fill.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;

/**
 * A screen of the window: it is on the bus from onCreate to onDestroy (the only hooks every
 * subclass passes to super) and can show a loading spinner or an error text over its content.
 */
public abstract class PlugFragmentView extends FragmentView {
    private ProgressBar progressView;
    private TextView errorView;

    public PlugFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass that overrides onCreate must call super, or the view is never registered for
        // events.
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // A subclass that overrides onDestroy must also call super, so the registration made in
        // onCreate is undone.
        EventBus.unregister(this);
        super.onDestroy();
    }

    public void onRefresh() {}

    public void onRefreshIfAttached() {
        // Skips the refresh while the view is not in a window, for example after it has been
        // removed from its parent.
        if (isAttachedToWindow()) {
            onRefresh();
        }
    }

    /** Called when the tab of this screen becomes visible. */
    public void onVisible() {}

    public void showProgress() {
        if (progressView == null) {
            // Created once and reused; later calls only show it again.
            progressView = new ProgressBar(getContext());
            addView(progressView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressView.bringToFront();
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void onLoadFinished() {
        hideProgress();
    }

    public void showError(PlugError error) {
        // A null error shows the overlay with empty text.
        showError(error == null ? null : error.errorMessage);
    }

    public void showError(String message) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setGravity(Gravity.CENTER);
            // Opaque white, so the content beneath is hidden while the error shows.
            errorView.setBackgroundColor(0xffffffff);
            addView(errorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorView.setText(message);
        errorView.bringToFront();
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        // Hides both overlays; the views are kept for the next time they are shown.
        hideError();
        hideProgress();
    }
}
