/*
 * A FrameLayout that behaves like a fragment: it holds an arguments Bundle and offers empty
 * lifecycle hooks, from onCreate to onDestroy, for subclasses to override and an outside driver to
 * call. The constructor calls initView, so an override of it runs before the subclass's own field
 * initializers and constructor body.
 */
package com.naver.plug.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view with fragment-like lifecycle hooks. FragmentStack drives the hooks and adds the view
 * made by onCreateView as this view's child before onViewCreated.
 */
public abstract class FragmentView extends FrameLayout {
    private Bundle arguments;

    public FragmentView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {}

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater) {
        // By default no content view is made.
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroyView() {}

    public void onDestroy() {}

    /** Shows this view; a dialog view opens its window here. */
    public void showDialog() {}

    public void onShowContent() {}

    /**
     * Only detaches this view from a ViewGroup parent; with no parent, or a parent of another
     * kind, nothing happens.
     */
    public void removeFromDialog() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }
}
