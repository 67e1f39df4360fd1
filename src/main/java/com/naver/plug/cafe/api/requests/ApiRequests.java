/*
 * Paths and helpers for cafe gateway requests. Cafe info and community info go out through
 * PLUG_API_GW, so they carry the cafe id and login headers. refreshUser fetches the lounge member,
 * stores the session in LoginPreferences and then always continues with the callback.
 */
package com.naver.plug.cafe.api.requests;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Cafe gateway calls shared by several screens.
 */
public class ApiRequests {

    public static final String CAFE_INFO = "/cafe/info.json";
    public static final String NICKNAME_CHECK = "/cafe/nickname/check.json";
    public static final String JOIN = "/cafe/join.json";
    public static final String COMMUNITY_INFO = "/lounge/communities/";

    /**
     * Built once when the class loads and shared; its headers are set when it runs, not here.
     */
    public static final Request<Responses.CafeInfo> forStreamingCafeRequest =
            RequestBuilders.PLUG_API_GW.get(CAFE_INFO, null, Responses.CafeInfo.class);

    /** Asks the server for the cafe info on every call. */
    public static void requestCafeInfo(Context context, final RequestListener<Response> listener) {
        // Builds a new Request on each call, so no result is reused between calls.
        RequestBuilders.PLUG_API_GW.get(CAFE_INFO, null, Responses.CafeInfo.class).execute(context, listener);
    }

    /** Second part of a comment's objectId: the configured channel. */
    public static int getReportId() {
        // Gives -1 unless the host set a channel code.
        return GlinkSdk.getConfig().getChannelCode();
    }

    /** Called when the member changes; nothing loaded is kept here, so nothing is dropped. */
    public static void reset() {
    }

    public static void requestCommunityInfo(int communityId, RequestListener<Response> listener) {
        // The path is the id appended, e.g. 7 gives /lounge/communities/7; it runs with GlinkSdk's
        // stored context.
        RequestBuilders.PLUG_API_GW.get(COMMUNITY_INFO + communityId, null, MootResponses.MootCommunityInfo.class)
                .execute(GlinkSdk.getContext(), listener);
    }

    /** Fetches the lounge session of the logged-in member with the lounge's own token, keeps it, then runs the callback. */
    public static void refreshUser(Activity activity, final Runnable callback) {
        MootApi.getUser(user -> {
            // The session is written through the SDK's stored context, so init or start must have
            // supplied one.
            Context context = GlinkSdk.getContext();
            LoginPreferences.saveToken(context, user.token);
            LoginPreferences.saveRefreshToken(context, user.refreshToken);
            LoginPreferences.saveUserNo(context, user.userNo);
            LoginPreferences.saveValidateAt(context, user.validateAt);
            DebugLogger.getInstance().setPostCounts(user.postCount, user.likedPostCount, user.commentedPostCount);
            // The callback runs after both success and failure; on failure nothing is saved, so
            // the stored session stays as it was.
            callback.run();
        }, error -> callback.run());
    }

    /**
     * Lounge member data: session tokens, member number, validity time and post counts.
     */
    public static class LoungeUser extends Response {
        public int userNo;
        public String token;
        public String refreshToken;
        public long validateAt;
        public int postCount;
        public int likedPostCount;
        public int commentedPostCount;
    }
}
