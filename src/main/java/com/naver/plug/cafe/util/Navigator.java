/*
 * Opens a URL with an ACTION_VIEW intent, optionally tagged with a channelId query parameter.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.Responses;

/** Opens a web page outside the SDK. */
public class Navigator {
    public static void openUrl(Context context, String url) {
        openUrl(context, url, Responses.Channel.INVALID_CHANNEL_ID);
    }

    /** channelId -1: no channel */
    public static void openUrl(Context context, String url, int channelId) {
        Uri uri = Uri.parse(url);
        // Only a real channel adds the parameter: channel 5 appends channelId=5 after any query
        // the URL already has, while INVALID_CHANNEL_ID leaves the URL unchanged.
        if (channelId != Responses.Channel.INVALID_CHANNEL_ID) {
            uri = uri.buildUpon().appendQueryParameter("channelId", String.valueOf(channelId)).build();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // GlinkSdk.needsNewTask decides whether FLAG_ACTIVITY_NEW_TASK is added; Android requires
        // that flag to start an activity from a context that is not an activity.
        if (GlinkSdk.needsNewTask(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
