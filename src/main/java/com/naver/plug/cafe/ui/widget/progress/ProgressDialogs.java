/*
 * Keeps a static map from request id to the spinner dialog shown for it, so show and hide calls
 * for one id pair up, and repeated shows of an id create only one dialog.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.naver.glink.android.sdk.GlinkSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Spinners over the host Activity, one per request id: hide closes only the one its id showed.
 */
public class ProgressDialogs {
    /**
     * Entries stay until hide is called with the same id.
     */
    private static final Map<String, Dialog> dialogs = new HashMap<>();

    public static void show(String requestId) {
        Activity activity = GlinkSdk.getActivity();
        // With no live Activity no dialog is made, and a later hide finds no entry and does
        // nothing.
        if (activity == null || activity.isFinishing() || dialogs.containsKey(requestId)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        // Transparent window background, so only the spinner shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(activity));
        // The back key cannot dismiss it; only hide closes it.
        dialog.setCancelable(false);
        dialog.show();
        dialogs.put(requestId, dialog);
    }

    public static void hide(String requestId) {
        // Removed from the map whether or not it still shows, so the id can be shown again.
        Dialog dialog = dialogs.remove(requestId);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
