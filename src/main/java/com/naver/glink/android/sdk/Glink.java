/*
 * Static entry points for the host. Each start method turns its target into a StartTo and passes
 * it to GlinkSdk.start, which either opens a new window or moves and expands the open one, so
 * GlinkSdk.init must have run first. Recording goes through a ResultFragment attached to the
 * Activity. Its listener sets up RecordManager and starts a CUSTOM recording, which stopRecord
 * ends, and the saved file reaches the host through GlinkMediaHelper.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.naver.plug.cafe.ui.floating.FloatingViews;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ResultFragment;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

/**
 * 호스트(게임)가 부르는 시작점. GlinkSdk.init 으로 설정한 뒤 부른다.
 */
public class Glink {
    public interface OnLoggedInListener {
        void onLoggedIn(boolean success);
    }

    public static void startHome(Context context) {
        // Home is the banners tab.
        startTab(context, Tab.Type.BANNERS);
    }

    public static void startTab(Context context, Tab.Type tabType) {
        GlinkSdk.start(context, StartTo.fromTab(tabType));
    }

    public static void startArticle(Context context, int articleId) {
        GlinkSdk.start(context, StartTo.fromArticle(articleId));
    }

    public static void startWrite(Context context, WritingArticle article) {
        GlinkSdk.start(context, StartTo.fromWrite(article));
    }

    public static void startMenu(Context context, int menuId) {
        GlinkSdk.start(context, StartTo.fromMenu(menuId));
    }

    public static void startAllVideos(Context context) {
        GlinkSdk.start(context, StartTo.fromAllVideos());
    }

    public static void startAllImages(Context context) {
        GlinkSdk.start(context, StartTo.fromAllImages());
    }

    /** Shows the floating icon over the game; a tap opens its menu. */
    public static void showWidget(Activity activity) {
        FloatingViews.show(activity);
    }

    /**
     * Records the screen (after the capture consent, asked through a ResultFragment) until
     * stopRecord; the saved file goes to GlinkMediaHelper's listener.
     */
    public static void startRecord(Activity activity) {
        // The fragment carries the recording setup, and the listener below runs only when the
        // fragment calls it back.
        ResultFragment fragment = (ResultFragment) ResultFragment.attachTo(activity);
        fragment.setListener(() -> {
            // Only onSaved reports to the host; the start, tick and error callbacks do nothing.
            RecordManager.getInstance().setListener(new RecordManager.RecordListener() {
                @Override
                public void onStart() {}

                @Override
                public void onTick(long recordedSeconds) {}

                @Override
                public void onSaved(String filePath) {
                    GlinkMediaHelper.notifyRecordFinished("file://" + filePath);
                }

                @Override
                public void onError() {}
            });
            RecordManager.startRecording(fragment, RecordConfig.createDefault(), RecordManager.RECORD_TYPE.CUSTOM);
        });
    }

    public static void stopRecord() {
        // Stops the CUSTOM type, which is the type startRecord starts.
        RecordManager.stopForType(RecordManager.RECORD_TYPE.CUSTOM);
    }
}
