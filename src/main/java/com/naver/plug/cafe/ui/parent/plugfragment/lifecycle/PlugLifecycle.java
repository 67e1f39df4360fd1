/*
 * Adds one headless fragment to an Activity under a fixed tag, and holds a process-wide flag that
 * the result handler reads and clears on resume.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Follows the host Activity through a headless PlugFragment, and remembers when the window was
 * closed to show an external activity, so it opens again when the host resumes.
 */
public class PlugLifecycle {
    private static final String TAG = "com.naver.plug.PlugFragment";
    /**
     * Static, so every host shares it; it stays set until the handler clears it.
     */
    private static boolean externalActivityLaunched;

    public static void attach(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // Looked up by tag, so repeated attach calls add only one fragment;
        // commitAllowingStateLoss lets the fragment go in even after the Activity has saved its
        // state.
        if (fm.findFragmentByTag(TAG) == null) {
            fm.beginTransaction().add(PlugFragment.newInstance(), TAG).commitAllowingStateLoss();
        }
    }

    public static void setExternalActivityLaunched(boolean launched) {
        externalActivityLaunched = launched;
    }

    public static boolean isExternalActivityLaunched() {
        return externalActivityLaunched;
    }
}
