/*
 * Reopens the window when the host resumes after an external activity, and sorts activity results
 * by the MIME type of their data Uri before posting them on the bus; the other callbacks do
 * nothing.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.bus.EventBus;

/**
 * Hands activity results to the screens on the bus: a picked image as a PhotoResultEvent, any
 * other result as an ActivityResultEvent.
 */
public class PermissionResultHandlerImpl implements PermissionResultHandler {
    /**
     * Supplies the ContentResolver for type lookups and the context passed to startHome.
     */
    private final Activity activity;

    public PermissionResultHandlerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onResume() {
        // the window was closed for an external activity: open it again
        if (PlugLifecycle.isExternalActivityLaunched()) {
            // Cleared before reopening, so a later resume does not open the window a second time.
            PlugLifecycle.setExternalActivityLaunched(false);
            Glink.startHome(activity);
        }
    }

    @Override
    public void onPause() {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onTrimMemory(int level) {}

    @Override
    public void onDestroy() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data or no Uri gives a null type; otherwise the resolver's type decides, e.g.
        // "image/jpeg" sends a PhotoResultEvent and "video/mp4" an ActivityResultEvent.
        String type = data != null && data.getData() != null ? activity.getContentResolver().getType(data.getData()) : null;
        if (type != null && type.startsWith("image/")) {
            EventBus.post(new ActivityResultEvents.PhotoResultEvent(requestCode, resultCode, data));
        } else {
            EventBus.post(new ActivityResultEvents.ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logged; the grant results are not passed on.
        DebugLogger.getInstance().log("permission result " + requestCode);
    }
}
