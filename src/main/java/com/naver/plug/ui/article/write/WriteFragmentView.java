/*
 * A write screen that holds a WritePresenter and passes it its lifecycle calls and bus events.
 * newInstance puts the article, the shortcut flag and the tab-collapse flag into the arguments
 * bundle. onCreate creates and initializes the presenter, so every later callback relies on
 * onCreate having run first. Otto delivers change, activity-result, photo-result and uploader
 * events to the @Subscribe methods by parameter type, and each one is passed to presenter.onEvent.
 */
package com.naver.plug.ui.article.write;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.ui.ArticlePresenters;
import com.naver.plug.ui.base.PlugListFragmentView;
import com.squareup.otto.Subscribe;

public class WriteFragmentView extends PlugListFragmentView {

    WritePresenter presenter;

    public WriteFragmentView(Context context) {
        super(context);
    }

    /**
     * The argument keys set here are the ones under which the presenter's side can read the values
     * back.
     */
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean isShortcutWriting, boolean needsToCollapseTabs) {
        WriteFragmentView fragmentView = new WriteFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.naver.glink.ARG_ARTICLE", article);
        bundle.putBoolean("com.naver.glink.ARG_SHORTCUT", isShortcutWriting);
        bundle.putBoolean("com.naver.glink.ARG_COLLAPSED", needsToCollapseTabs);
        fragmentView.setArguments(bundle);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        presenter = ArticlePresenters.createWritePresenter(this);
        presenter.init();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with no parent, which the lint suppression allows; any layout params on the
        // root are not applied at this point.
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Runs after the base class has set up the view, so the presenter can find its widgets.
        presenter.onViewCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base class is torn down before the presenter gets its onDestroy.
        presenter.onDestroy();
    }

    @Subscribe
    public void onWriteEvent(GlinkChangeEvent changeEvent) {
        presenter.onEvent(changeEvent);
    }

    @Subscribe
    public void onActivityResultEvent(ActivityResultEvents.ActivityResultEvent resultEvent) {
        presenter.onEvent(resultEvent);
    }

    @Subscribe
    public void onPhotoResultEvent(ActivityResultEvents.PhotoResultEvent resultEvent) {
        presenter.onEvent(resultEvent);
    }

    @Subscribe
    public void onUploaderEvent(MootUploaderEvent event) {
        presenter.onEvent(event);
    }

    /**
     * Only passes the call on to the presenter.
     */
    public void clearEmptyPlaceholder() {
        presenter.clearEmptyPlaceholder();
    }
}
