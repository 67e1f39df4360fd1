/*
 * A plug fragment screen that inflates the media layout and hands all its behaviour to a
 * MediaTabController built by MediaTabPresenter.create. The presenter is made only after the view
 * exists. newInstance stores the requested MediaTab.Type as a Serializable argument under
 * "TAB_TAG", and the presenter is given this view to work from.
 */
package com.naver.plug.ui.media.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * The all-images / all-videos screen; the tab to open first travels under "TAB_TAG".
 */
public class MediaTabFragmentView extends PlugFragmentView {
    private MediaTabController presenter;

    public MediaTabFragmentView(Context context) {
        super(context);
    }

    public static MediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
        MediaTabFragmentView view = new MediaTabFragmentView(context);
        Bundle args = new Bundle();
        args.putSerializable("TAB_TAG", type);
        view.setArguments(args);
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here and not in the constructor. onResume depends on this
        // having already run.
        presenter = MediaTabPresenter.create(this);
        presenter.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
