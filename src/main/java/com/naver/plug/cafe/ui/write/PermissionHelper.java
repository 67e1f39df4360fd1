/*
 * Static helpers for runtime permissions and content pickers. hasPermissions checks each
 * permission through the support library. requestPermission first shows an explanatory dialog and,
 * only on a positive click, starts RequestActivity with a bundle holding one permission and the
 * request code. pick starts RequestActivity with a ready ACTION_PICK intent for it to forward, and
 * the request code lets the caller match the result.
 */
package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.naver.plug.ui.dialog.PermissionDialogFragmentView;

/**
 * Asks for runtime permissions and starts pickers through RequestActivity, which hands the results
 * back on the bus.
 */
public class PermissionHelper {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array has nothing to deny and returns true.
        for (String permission : permissions) {
            // Stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Explains why the permission is needed, then asks for it.
     */
    public static void requestPermission(final Activity activity, final String permission, String message,
            final int requestCode) {
        // Only the positive button's callback is set here, and it alone starts the request.
        PermissionDialogFragmentView.newBuilder(activity, message)
                .setListener(new AlertDialogFragmentView.ButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Permissions and request code travel together in one bundle, stored under
                        // the action string as its extra key, not as separate extras.
                        Bundle request = new Bundle();
                        request.putStringArray(RequestActivity.EXTRA_PERMISSIONS, new String[]{permission});
                        request.putInt(RequestActivity.EXTRA_REQUEST_CODE, requestCode);
                        activity.startActivity(new Intent(activity, RequestActivity.class)
                                .setAction(RequestActivity.ACTION_REQUEST_PERMISSION)
                                .putExtra(RequestActivity.ACTION_REQUEST_PERMISSION, request));
                    }
                }).show();
    }

    /**
     * Opens the picker of the given type; the pick arrives as an activity result event.
     */
    public static void pick(Activity activity, String type, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_PICK).setType(type);
        // The pick intent rides along as an extra for RequestActivity to start; the action tells
        // RequestActivity which kind of request this is.
        activity.startActivity(new Intent(activity, RequestActivity.class)
                .setAction(Intent.ACTION_PICK)
                .putExtra(RequestActivity.EXTRA_INTENT, pick)
                .putExtra(RequestActivity.EXTRA_REQUEST_CODE, requestCode));
    }
}
