/*
 * Process-wide SDK state kept in one eagerly created instance: the host's Config, the current
 * Context, a lazily built colour theme and screen metrics, the opacity slider's remembered value
 * and the widget flag. init replaces the config and context and posts GlinkChangeEvent. start
 * stores the caller's context, then either moves the window that CafeDialogManager reports as
 * current or builds a new MainFragmentView. close saves the slider before dismissing, and finish
 * also drops the context. The is* getters only read the Config, so they return defaults before
 * init; getString and isLandscape need a context from init or start.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.event.GlinkChangeEvent;
import com.naver.plug.cafe.configure.ColorTheme;
import com.naver.plug.cafe.configure.ScreenConfig;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.floating.FloatingViews;
import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.moot.login.MootSession;
import com.naver.plug.ui.dialog.MainFragmentView;

/**
 * SDK 상태: 호스트가 한 번 설정(Config)하고, Glink 가 창(MainFragmentView)을 연다.
 */
public class GlinkSdk {
    /**
     * Fields are public, and getConfig hands out the stored object itself, so a change the host
     * makes after init is seen on the next read.
     */
    public static class Config {
        public enum ServerType { REAL, STAGE, DEV }

        public int cafeId;
        public int loungeId;
        /**
         * Stays -1 when the host sets no channel; getReportId returns it unchanged.
         */
        public int channelCode = -1;
        public String version = "1.0.0";
        /**
         * REAL by default, which makes isProduction true.
         */
        public ServerType serverType = ServerType.REAL;
        /** base URL of all servers (cafe gateway, lounge API, uploads) */
        public String serverUrl;
        public boolean mootEnabled;
        public boolean channelEnabled = true;
        public boolean koreanAvailable = true;
        public boolean plug;
        public boolean copyrightVisible;
        public boolean cafeUrlVisible = true;
        public boolean opacityEnabled = true;
        public boolean activatedState;
        public boolean liveStreamingEnabled;
        public boolean videoRecordEnabled = true;
        public boolean requestNeeded = true;
        public boolean orientationChangeable = true;
        public boolean scrollRestorable = true;

        public int getLoungeId() {
            return loungeId;
        }

        public int getChannelCode() {
            return channelCode;
        }

        public boolean isMootEnabled() {
            return mootEnabled;
        }

        public boolean isChannelEnabled() {
            return channelEnabled;
        }
    }

    /** keeps the opacity slider's value while the window is closed and reopened */
    public static class OpacityManager {
        /**
         * Starts at 100, the slider's maximum, and changes only when save reads an attached
         * slider.
         */
        private int progress = 100;
        private SeekBar seekBar;

        /**
         * Sets the range to 100 and restores the remembered value; for example, a slider left at
         * 40 when the window closed reopens at 40.
         */
        public void attach(SeekBar seekBar) {
            this.seekBar = seekBar;
            seekBar.setMax(100);
            seekBar.setProgress(progress);
        }

        /**
         * Called on close: keeps the slider's value and detaches it, so a second save without a
         * new attach keeps that value instead of reading a dismissed view.
         */
        void save() {
            if (seekBar != null) {
                progress = seekBar.getProgress();
                seekBar = null;
            }
        }
    }

    /**
     * Created when the class loads; every static method works on this one object.
     */
    private static final GlinkSdk instance = new GlinkSdk();

    /**
     * Holds defaults until init swaps in the host's object.
     */
    public Config config = new Config();
    private Context context;
    private ColorTheme theme;
    private ScreenConfig screenConfig;
    private final OpacityManager opacityManager = new OpacityManager();
    /**
     * True until restoreWidget records otherwise.
     */
    private boolean widgetShown = true;

    public static GlinkSdk getInstance() {
        return instance;
    }

    /** The host sets the ids and the server once, before any start. */
    public static void init(Context context, Config config) {
        // The whole Config is replaced by reference, not merged with earlier values.
        instance.context = context;
        instance.config = config;
        // Lets bus subscribers read the settings again.
        EventBus.post(new GlinkChangeEvent());
    }

    public static Config getConfig() {
        return instance.config;
    }

    /** Opens the window at startTo, or moves the open window there and expands it. */
    static void start(Context context, StartTo startTo) {
        // Every start replaces the stored context, so getContext and getActivity follow the latest
        // caller.
        instance.context = context;
        MainFragmentView view = CafeDialogManager.getCurrent();
        // An open window is reused: it jumps to startTo and expands, and no second window is made.
        if (view != null) {
            view.expand(startTo);
            return;
        }
        // Cleared so that getDisplayInfo measures again with this context for the new window.
        instance.screenConfig = null;
        view = MainFragmentView.newInstance(context, startTo);
        // Shown under the tag "MainFragmentView".
        view.showWithTag(MainFragmentView.class.getSimpleName());
    }

    public static boolean isRunning() {
        return CafeDialogManager.getCurrent() != null;
    }

    public static void setExpanded(Context context, boolean expanded) {
        MainFragmentView view = CafeDialogManager.getCurrent();
        // Acts only when the call changes the state: expanded=true goes on only if the window is
        // collapsed, and expanded=false only if it is not; with no window nothing happens.
        if (view == null || view.getCollapsed() != expanded) {
            return;
        }
        if (expanded) {
            view.expand(null);
        } else {
            view.collapse();
        }
    }

    /** Closes the window; the SDK stays configured and can start again. */
    public static void close(Context context) {
        MainFragmentView view = CafeDialogManager.getCurrent();
        if (view != null) {
            // The slider value is saved before the window is dismissed.
            instance.opacityManager.save();
            view.dismiss();
        }
    }

    /** Ends the SDK: closes the window and lets go of the host's context. */
    public static void finish(Context context) {
        close(context);
        // After this getContext is null and getActivity returns null until init or start runs
        // again.
        instance.context = null;
    }

    public static Context getContext() {
        return instance.context;
    }

    public static Activity getActivity() {
        // Null for an Application context, a Service context or no context.
        return instance.context instanceof Activity ? (Activity) instance.context : null;
    }

    public static String getString(int resId, Object... args) {
        // Formats with args through the stored context, so init or start must have set one.
        return instance.context.getString(resId, args);
    }

    public static ColorTheme getTheme() {
        // Built on first use and reused after that.
        if (instance.theme == null) {
            instance.theme = new ColorTheme();
        }
        return instance.theme;
    }

    public static ScreenConfig getDisplayInfo() {
        // Built with the stored context on first use and again after start clears it.
        if (instance.screenConfig == null) {
            instance.screenConfig = new ScreenConfig(instance.context);
        }
        return instance.screenConfig;
    }

    public static OpacityManager getOpacityManager() {
        return instance.opacityManager;
    }

    public static boolean isLandscape() {
        // Reads the current configuration on every call, so it follows rotation.
        return instance.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isProduction() {
        return instance.config.serverType == Config.ServerType.REAL;
    }

    /** the login of the mode, as LoginHelper.builder logs in: the lounge's own or the cafe's */
    public boolean isLoggedIn() {
        // Lounge mode asks MootSession; cafe mode counts any non-null token, and getAccessToken
        // gives null while the context is null.
        return config.isMootEnabled() ? MootSession.isLoggedIn() : LoginHelper.getInstance().getAccessToken(context) != null;
    }

    public boolean isKoreanAvailable() {
        return config.koreanAvailable;
    }

    public static boolean isPlug() {
        return instance.config.plug;
    }

    public static boolean isPlugTheme() {
        return instance.config.plug;
    }

    public static boolean isCopyrightVisible() {
        return instance.config.copyrightVisible;
    }

    public static boolean isCafeUrlVisible() {
        return instance.config.cafeUrlVisible;
    }

    public static boolean isOpacityEnabled() {
        return instance.config.opacityEnabled;
    }

    /** touches can only be passed on to an Activity underneath */
    public static boolean isOpacityLocked(Context context) {
        // True for a Service or Application context; isServiceMode and needsNewTask make the same
        // test.
        return !(context instanceof Activity);
    }

    public static boolean useActivatedState() {
        return instance.config.activatedState;
    }

    public static boolean isLiveStreamingEnabled() {
        return instance.config.liveStreamingEnabled;
    }

    public static boolean isVideoRecordEnabled() {
        return instance.config.videoRecordEnabled;
    }

    public static boolean isRequestNeeded() {
        return instance.config.requestNeeded;
    }

    public static boolean isOrientationChangeable() {
        return instance.config.orientationChangeable;
    }

    public static boolean isScrollRestorable() {
        return instance.config.scrollRestorable;
    }

    /** started from a Service (or any non-Activity context): the window is a system overlay */
    public static boolean isServiceMode(Context context) {
        return !(context instanceof Activity);
    }

    /** no service window of its own: dialogs build their own overlay params */
    public static WindowManager.LayoutParams getServiceWindowParams(Context context) {
        return null;
    }

    public static boolean needsNewTask(Context context) {
        return !(context instanceof Activity);
    }

    public static boolean hasPermission(String permission) {
        // Checks the stored context, not the caller's.
        return ContextCompat.checkSelfPermission(instance.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean getWidgetState() {
        return instance.widgetShown;
    }

    /** puts the floating icon back as it was before a widget dialog hid it */
    public static void restoreWidget(boolean shown) {
        // The flag is stored before the floating view is shown or hidden, so getWidgetState
        // matches the last request.
        instance.widgetShown = shown;
        FloatingViews.setVisible(shown);
    }
}
