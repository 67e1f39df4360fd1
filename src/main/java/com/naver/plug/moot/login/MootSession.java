/*
 * Keeps the lounge login state. Whether a member is logged in, and their user number and token,
 * are read from LoginPreferences through the SDK context, so all three report logged out while
 * that context is null. login stores one pending listener and opens the browser page. setLoggedIn
 * gives that listener its answer once, and on success it loads the member's post counts first.
 */
package com.naver.plug.moot.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.moot.api.request.MootApi;

/**
 * The lounge login: the login page opens in MootInAppBrowserActivity, which saves the member's
 * tokens in LoginPreferences and reports the end through setLoggedIn.
 */
public class MootSession {
    /**
     * Only one login can wait at a time: a second login call replaces the first listener, which
     * then never hears back.
     */
    private static Glink.OnLoggedInListener loginListener;

    public static boolean isLoggedIn() {
        return GlinkSdk.getContext() != null && LoginPreferences.getToken(GlinkSdk.getContext()) != null;
    }

    public static long getUserNo() {
        // -1 stands for no member and is returned whenever no token is stored.
        return isLoggedIn() ? LoginPreferences.getUserNo(GlinkSdk.getContext()) : -1;
    }

    public static String getToken() {
        return GlinkSdk.getContext() == null ? null : LoginPreferences.getToken(GlinkSdk.getContext());
    }

    /** Opens the lounge login page; listener hears whether the member logged in. */
    public static void login(Context context, Glink.OnLoggedInListener listener) {
        loginListener = listener;
        Intent intent = new Intent(context, MootInAppBrowserActivity.class);
        intent.putExtra(MootInAppBrowserActivity.UrlKeys.KEY_URL, GlinkSdk.getConfig().serverUrl + "/lounge/login");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The browser may call this from the page's script thread. A login first loads the member's
     * counts for the profile; the listener hears the end on the main thread.
     */
    static void setLoggedIn(boolean loggedIn) {
        Glink.OnLoggedInListener listener = loginListener;
        // Cleared before any callback, so a repeated setLoggedIn finds no listener and cannot
        // notify twice.
        loginListener = null;
        if (!loggedIn) {
            notifyListener(listener, false);
            return;
        }
        loadPostCounts(() -> notifyListener(listener, true));
    }

    /** Loads the member's counts that the profile shows as the server has them, then runs next (also on a failure). */
    public static void loadPostCounts(Runnable next) {
        MootApi.getMemberInfo(getUserNo(), GlinkSdk.getConfig().getLoungeId(), info -> {
            DebugLogger.getInstance().setPostCounts(info.postCount, info.likedPostCount, info.commentedPostCount);
            next.run();
        }, error -> next.run());
    }

    private static void notifyListener(Glink.OnLoggedInListener listener, boolean loggedIn) {
        if (listener != null) {
            // Posted to the main looper so the listener always runs on the main thread, whichever
            // thread setLoggedIn was called from.
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoggedIn(loggedIn));
        }
    }
}
