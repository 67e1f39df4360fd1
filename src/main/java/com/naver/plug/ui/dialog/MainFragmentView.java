/*
 * Runs the main Glink panel inside a dialog window. It inflates the main layout, binds the toolbar
 * and transparency controllers, and hands the root view and the parcelled StartTo to TabManager.
 * Collapse and expand keep a collapsed flag in step with the base dialog. On API 24 and later they
 * also hide and shrink the window, or restore it. Back presses are resolved in order: a
 * full-screen web custom view, then a registered full-screen video, then the fragment stack, and
 * only then closing the SDK. Event-bus handlers receive events only between onStart and onStop,
 * and the orientation saved on detach is compared on the next attach.
 */
package com.naver.plug.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkMediaHelper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.overlay.ToolbarHolder;
import com.naver.plug.cafe.ui.overlay.TransparencyController;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentStack;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.PlugFragment;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.WriteHelper;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootUploaderEvent;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.article.write.common.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.DialogFragmentView;
import com.squareup.otto.Subscribe;

public class MainFragmentView extends DialogFragmentView {
    /**
     * Values saved into DebugLogger on detach and compared with the current orientation on the
     * next attach.
     */
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";

    // panels
    public ToolbarHolder toolbarHolder;
    TransparencyController transparencyController;
    ViewGroup customViewContainer;

    /**
     * Changed only through setCollapsed so the base dialog's collapsed state matches; expand reads
     * the old value before clearing it.
     */
    private boolean collapsed;
    private StartTo startTo;
    /**
     * Non-null exactly while a custom view is shown; it wraps the WebChromeClient callback and
     * undoes showCustomView when invoked.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Registered from outside; cleared by exitFullscreenVideo on stop or on a back press.
     */
    private PlugVideoView fullscreenVideoView;

    /**
     * Computed in initViews, so collapse and expand rely on onViewCreated having run first.
     */
    private boolean sdkAtLeastN;

    public MainFragmentView(Context context) {
        super(context);
    }

    public static MainFragmentView newInstance(Context context, StartTo startTo) {
        MainFragmentView fragmentView = new MainFragmentView(context);
        Bundle arguments = new Bundle();
        // The key must match the one read back in onCreate.
        arguments.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        fragmentView.setArguments(arguments);
        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments startTo stays null and is passed on as null to TabManager.initialize.
        if (arguments != null)
            startTo = arguments.getParcelable("com.naver.glink.ARG_START_TO");
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        // Inflated without a parent, so no layout params come from a container; window size is set
        // in applyDefaultParams instead.
        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onViewCreated");

        initViews(rootView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // restart glink when it is no longer running
        if (!GlinkSdk.isRunning()) {
            // If the SDK stopped running, it is closed and restarted at home rather than left
            // half-shown.
            GlinkSdk.close(getContext());
            Glink.startHome(getContext());
        }

        // the screen orientation differs from the window's
        if (GlinkSdk.isRunning() && newConfig.orientation != shownOrientation) {
            GlinkSdk.setExpanded(getContext(), false);
        }
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams param) {
        if (param == null)
            return;

        param.x = 0;
        param.y = 0;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Screen height minus one pixel, the same value setFullHeight(false) and expand use; a
        // 1920 px tall screen gives 1919.
        param.height = GlinkSdk.getDisplayInfo().getScreenSize().y - 1;

        param.gravity = Gravity.CENTER;
        param.dimAmount = 0f;
        param.format = PixelFormat.TRANSPARENT;

        param.windowAnimations = android.R.style.Animation_Dialog;

        param.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        param.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // Keyboard starts hidden, and when shown the window pans rather than resizing.
        param.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The video leaves full screen before unregistering, so a stopped panel never keeps a
        // full-screen video view.
        exitFullscreenVideo();
        EventBus.unregister(this);
    }

    /**
     * Keeps the current width; true gives MATCH_PARENT height, false gives screen height minus
     * one.
     */
    public void setFullHeight(boolean fullHeight) {
        int width = getWindowParam().width;
        int height = fullHeight ? WindowManager.LayoutParams.MATCH_PARENT : GlinkSdk.getDisplayInfo().getScreenSize().y - 1;
        setDialogSize(width, height);
    }

    public void showCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is refused at once by telling its own
        // callback the view is hidden.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
            return;
        }

        // draw an embedded video surface on top
        SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(true);
        }

        customViewContainer.setVisibility(View.VISIBLE);

        customViewContainer.addView(view);
        // Clears the field first so a later showCustomView is accepted, then removes the view,
        // hides the container and finally notifies the caller's callback.
        customViewCallback = () -> {
            customViewCallback = null;
            view.setVisibility(View.GONE);
            customViewContainer.removeView(view);
            customViewContainer.setVisibility(View.GONE);
            callback.onCustomViewHidden();
        };
    }

    /**
     * Does nothing when no custom view is shown.
     */
    public void hideCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    private void initViews(View rootView) {
        toolbarHolder = new ToolbarHolder(this);
        toolbarHolder.bind(getContext(), GlinkSdk.getDisplayInfo());
        transparencyController = new TransparencyController(this);
        transparencyController.bind(getContext(), GlinkSdk.getDisplayInfo());

        // Must be set before any showCustomView call, which adds views to it.
        customViewContainer = (ViewGroup) rootView.findViewById(R.id.custom_view_layout);

        TabManager.initialize(getContext(), rootView, startTo);

        sdkAtLeastN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Depth-first search in child order: a ViewGroup child is searched before later siblings, the
     * first SurfaceView found wins, and null means none exists.
     */
    private SurfaceView findSurfaceView(ViewGroup actual) {
        for (int i = 0; i < actual.getChildCount(); i++) {
            View child = actual.getChildAt(i);

            if (child instanceof ViewGroup) {
                SurfaceView surfaceView = findSurfaceView((ViewGroup) child);
                if (surfaceView != null) {
                    return surfaceView;
                }
            }

            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            }
        }

        return null;
    }

    public void collapse() {
        setCollapsed(true);
        KeyboardUtils.hideKeyboard(getContext(), this);

        // Below API 24 only the collapsed flag changes; the window itself is not hidden or
        // resized.
        if (sdkAtLeastN) {
            // hide the dialog window and shrink it to zero size
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            // The window's attributes are edited and pushed back with updateViewLayout; zero width
            // and height, together with the invisible decor view, leave nothing on screen.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = 0;
            params.height = 0;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    /**
     * Navigation runs before setCollapsed(false), so openWrite receives whether the panel was
     * collapsed when expand was called; a null startTo only restores the window.
     */
    public void expand(StartTo startTo) {
        if (startTo != null) {
            switch (startTo.destination) {
                case ARTICLE:
                    TabManager.openArticle(startTo.articleId);
                    break;

                case WRITE:
                    TabManager.openWrite(startTo.article, false, collapsed);
                    break;

                case MENU:
                    TabManager.openMenu(startTo.menuId, false, false);
                    break;
            }
        }

        setCollapsed(false);
        if (sdkAtLeastN) {
            // show the dialog window again at full size
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Restores the same size applyDefaultParams set: full width, screen height minus one.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = GlinkSdk.getDisplayInfo().getScreenSize().y - 1;
            WindowManager wm = dialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(dialog.getWindow().getDecorView(), params);
            }
        }
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // setDialogCollapsed is inherited and receives the new value each time.
        setDialogCollapsed(this.collapsed);
    }

    public void setFullscreenVideoView(PlugVideoView fullscreenVideoView) {
        this.fullscreenVideoView = fullscreenVideoView;
    }

    private void exitFullscreenVideo() {
        if (fullscreenVideoView != null) {
            fullscreenVideoView.setFullscreen(false);
            fullscreenVideoView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key is consumed here; other keys go to the base class.
        if (KeyEventUtils.isBackKey(event)) {
            if (customViewCallback != null) {
                hideCustomView();
                return true;
            } else if (fullscreenVideoView != null) {
                exitFullscreenVideo();
                return true;
            } else if (FragmentStack.getInstance().size() > 0) {
                // While a write fragment is open, back only calls clearEmptyPlaceholder and the
                // fragment stack is not popped.
                WriteFragmentView write = TabManager.getWriteFragmentView();

                if (write != null) {
                    write.clearEmptyPlaceholder();
                } else {
                    handleBack();
                }
                return true;
            }

            // Reached only with an empty fragment stack and nothing full screen: the view is
            // removed and the SDK closed.
            removeFromDialog();
            GlinkSdk.close(getContext());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void handleBack() {
        // The last fragment is never popped; the SDK closes instead. With three fragments one pop
        // leaves two; with one the SDK closes.
        if (FragmentStack.getInstance().size() == 1) {
            GlinkSdk.close(getContext());
        } else {
            FragmentStack.getInstance().pop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If the orientation now differs from the one saved at the last detach, the SDK is
        // restarted at home.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DebugLogger.getInstance().getOrientation().equals(PORTRAIT)) {
                DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Changed Orientation");
                GlinkSdk.close(getContext());
                Glink.startHome(getContext());
            }

        } else {
            if (DebugLogger.getInstance().getOrientation().equals(LANDSCAPE)) {
                DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Changed Orientation");
                GlinkSdk.close(getContext());
                Glink.startHome(getContext());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Saves the orientation at detach for the comparison in onAttachedToWindow.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLogger.getInstance().setOrientation(LANDSCAPE);
        } else {
            DebugLogger.getInstance().setOrientation(PORTRAIT);
        }
    }

    @Subscribe
    public void onResumeEvent(PlugFragment.ResumeTask task) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onResumeEvent");
    }

    @Subscribe
    public void onPauseEvent(PlugFragment.PauseTask task) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onPauseEvent");
    }

    @Subscribe
    public void onUploaderEvent(MootUploaderEvent event) {
        // Progress events (GOING, EACH_DOWNLOAD_COMEPLETE) are ignored; SUCCESS finishes the
        // posting, ERROR shows an alert, any other type does nothing.
        if (event.type != MootUploaderEvent.BROAD_TYPE.GOING
                && event.type != MootUploaderEvent.BROAD_TYPE.EACH_DOWNLOAD_COMEPLETE) {
            if (event.type == MootUploaderEvent.BROAD_TYPE.SUCCESS) {
                onPostingComplete(event.data);
            } else if (event.type == MootUploaderEvent.BROAD_TYPE.ERROR) {
                AlertDialogFragmentView.newMessageBuilder(getContext(), event.errorMessage).show();
            }
        }
    }

    private void onPostingComplete(PostingStepData posting) {
        final Post post = posting.getPost();
        // The board number is narrowed to int for both the event and the media report.
        EventBus.post(new ArticleWrittenEvent((int) post.getBoardNo()));
        WriteHelper.finishWrite(getContext());

        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();

        // The media helper is notified only for postings that are not resumable.
        if (!posting.isResumable()) {
            GlinkMediaHelper.onArticlePosted((int) post.getBoardNo(), posting.countPhotos(), posting.countVideos());
        }
    }
}
