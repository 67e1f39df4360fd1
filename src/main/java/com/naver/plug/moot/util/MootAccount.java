/*
 * Member image kinds that CommunityUrls turns into lower-case path segments.
 */
package com.naver.plug.moot.util;

/** Kinds of a lounge member's images. */
public enum MootAccount {
    USER_COMMUNITY_BG
}
