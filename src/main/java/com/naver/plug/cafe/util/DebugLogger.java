/*
 * Writes SDK debug messages to the Android log under one tag and keeps a few values that screens
 * share through a single instance: the last orientation, a pending flag for the video tab and the
 * member's post counts. The counts stay as last set until setPostCounts runs again. The user id is
 * not stored here but read live from MootSession on each call.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

import com.naver.plug.moot.login.MootSession;

/** SDK debug log, plus the little session state the screens share. */
public class DebugLogger {
    private static final String TAG = "Glink";
    /**
     * Created when the class loads, so getInstance never returns null and every caller sees the
     * same fields.
     */
    private static final DebugLogger instance = new DebugLogger();

    // "" until the first detach, so the first attach never counts as an orientation change
    private String orientation = "";
    private boolean videoTabPending;
    private int postCount;
    private int likedPostCount;
    private int commentedPostCount;

    public static DebugLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void logForumId(int forumId) {
        log("forumId: " + forumId);
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public boolean isVideoTabPending() {
        return videoTabPending;
    }

    public void setVideoTabPending(boolean videoTabPending) {
        this.videoTabPending = videoTabPending;
    }

    /** counts shown on the lounge profile tabs, from the member's session */
    public void setPostCounts(int postCount, int likedPostCount, int commentedPostCount) {
        this.postCount = postCount;
        this.likedPostCount = likedPostCount;
        this.commentedPostCount = commentedPostCount;
    }

    /** the logged-in lounge member, or null */
    public String getUserId() {
        // The user number as text, for example "1234"; null whenever MootSession reports no login.
        return MootSession.isLoggedIn() ? String.valueOf(MootSession.getUserNo()) : null;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getLikedPostCount() {
        return likedPostCount;
    }

    public int getCommentedPostCount() {
        return commentedPostCount;
    }
}
