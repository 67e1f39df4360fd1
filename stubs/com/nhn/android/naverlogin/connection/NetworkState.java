// Stand-in for the sign-in library (com.nhn.android.naverlogin)'s connectivity check.
package com.nhn.android.naverlogin.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

    public interface RetryListener {
        void onResult(boolean retry);
    }

    /** true when online; otherwise, if asked, a dialog offers a retry. */
    public static boolean checkConnectivity(Context context, boolean showDialog, final RetryListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showDialog) {
            new AlertDialog.Builder(context)
                    .setMessage("No network connection.")
                    .setPositiveButton("Retry", (d, w) -> listener.onResult(true))
                    .setNegativeButton("Cancel", (d, w) -> listener.onResult(false))
                    .show();
        }
        return false;
    }
}
