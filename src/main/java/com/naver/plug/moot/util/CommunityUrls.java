/*
 * Builds member image URLs from the SDK's configured server URL.
 */
package com.naver.plug.moot.util;

import com.naver.glink.android.sdk.GlinkSdk;

/** URLs of the lounge (community) server. */
public class CommunityUrls {
    public static String getImageUrl(String userId, MootAccount imageType) {
        // E.g. user id u1 with USER_COMMUNITY_BG gives the server URL followed by
        // /users/u1/images/user_community_bg.
        return GlinkSdk.getConfig().serverUrl + "/users/" + userId + "/images/" + imageType.name().toLowerCase();
    }
}
