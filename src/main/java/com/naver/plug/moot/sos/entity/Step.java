/*
 * The stages of a posting: ready, photo upload, video upload, API call, done and cancel.
 */
package com.naver.plug.moot.sos.entity;

public enum Step {
    READY, PHOTO_UPLOAD, VIDEO_UPLOAD, API_CALL, DONE, CANCEL
}
