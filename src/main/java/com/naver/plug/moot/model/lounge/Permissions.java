/*
 * Holds only the Permission enum: writing posts and writing comments.
 */
package com.naver.plug.moot.model.lounge;

/** What a member may do on a lounge board. */
public class Permissions {
    public enum Permission {
        POST_WRITE, COMMENT_WRITE
    }
}
