/*
 * Static checks of what the host mode and the device API level allow, used to turn features on or
 * off.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.os.Build;

import com.naver.glink.android.sdk.GlinkSdk;

/** What the host app and the device allow. */
public class AppUtils {
    /** a collapsed window is brought back by the host Activity */
    public static boolean canCollapse(Context context) {
        // Collapsing and channel changes are both refused in service mode and allowed otherwise.
        return !GlinkSdk.isServiceMode(context);
    }

    public static boolean canChangeChannel(Context context) {
        return !GlinkSdk.isServiceMode(context);
    }

    /** touches are passed to the game from API 17 on */
    public static boolean canAdjustOpacity(Context context) {
        // The context is not consulted; only the API level decides, here 17 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** screen capture and recording need MediaProjection (API 21) */
    public static boolean canRecordVideo(Context context) {
        // Capture and recording share the API 21 threshold.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean canCaptureScreen(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
