package com.naver.plug.cafe.api.requests;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Cafe gateway calls shared by several screens. The cafe info is kept until reset() (after a
 * login or logout) or until the host sets another config.
 */
public class ApiRequests {

    public static final String CAFE_INFO = "/cafe/info.json";
    public static final String NICKNAME_CHECK = "/cafe/nickname/check.json";
    public static final String JOIN = "/cafe/join.json";
    public static final String COMMUNITY_INFO = "/lounge/communities/";
    public static final String LOUNGE_USER = "/lounge/users/me";

    public static final Request<Responses.CafeInfo> forStreamingCafeRequest =
            RequestBuilders.PLUG_API_GW.get(CAFE_INFO, null, Responses.CafeInfo.class);

    private static Responses.CafeInfo cafeInfo;
    private static GlinkSdk.Config cafeInfoConfig;

    /** Loads the cafe info once; later calls get the kept answer (on the main thread, like a request). */
    public static void requestCafeInfo(Context context, final RequestListener<Response> listener) {
        if (cafeInfo != null && cafeInfoConfig == GlinkSdk.getConfig()) {
            final Responses.CafeInfo kept = cafeInfo;
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onSuccess(kept);
                listener.onFinally(kept, null);
            });
            return;
        }
        RequestBuilders.PLUG_API_GW.get(CAFE_INFO, null, Responses.CafeInfo.class)
                .execute(context, new RequestListener<Responses.CafeInfo>() {
                    @Override
                    public void onSuccess(@NonNull Responses.CafeInfo response) {
                        cafeInfo = response;
                        cafeInfoConfig = GlinkSdk.getConfig();
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        listener.onFailure(error);
                    }

                    @Override
                    public void onFinally(Responses.CafeInfo response, PlugError error) {
                        listener.onFinally(response, error);
                    }
                });
    }

    /** Second part of a comment's objectId: the configured channel. */
    public static int getReportId() {
        return GlinkSdk.getConfig().getChannelCode();
    }

    /** Drops what was loaded for the previous member. */
    public static void reset() {
        cafeInfo = null;
    }

    public static void requestCommunityInfo(int communityId, RequestListener<Response> listener) {
        RequestBuilders.PLUG_API_GW.get(COMMUNITY_INFO + communityId, null, MootResponses.MootCommunityInfo.class)
                .execute(GlinkSdk.getContext(), listener);
    }

    /** Fetches the lounge session of the logged-in member, keeps it, then runs the callback. */
    public static void refreshUser(Activity activity, final Runnable callback) {
        RequestBuilders.PLUG_API_GW.get(LOUNGE_USER, null, LoungeUser.class)
                .execute(activity, new RequestListener<LoungeUser>() {
                    @Override
                    public void onSuccess(@NonNull LoungeUser user) {
                        Context context = GlinkSdk.getContext();
                        LoginPreferences.saveToken(context, user.token);
                        LoginPreferences.saveRefreshToken(context, user.refreshToken);
                        LoginPreferences.saveUserNo(context, user.userNo);
                        LoginPreferences.saveValidateAt(context, user.validateAt);
                        DebugLogger.getInstance().setPostCounts(user.postCount, user.likedPostCount, user.commentedPostCount);
                    }

                    @Override
                    public void onFinally(LoungeUser response, PlugError error) {
                        callback.run();
                    }
                });
    }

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
