/*
 * Callback contract for the host Activity's lifecycle, memory, activity-result and
 * permission-result events, each passed through with the Activity's own arguments.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.content.Intent;

/**
 * Receives the host Activity's lifecycle and result callbacks relayed by PlugFragment and
 * RequestActivity.
 */
public interface PermissionResultHandler {
    void onCreate();

    void onResume();

    void onPause();

    void onLowMemory();

    /**
     * level is the value the Activity's own onTrimMemory received.
     */
    void onTrimMemory(int level);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
