/*
 * Result of one upload: the image URL and its dimensions.
 */
package com.naver.plug.cafe.api.responses;

import com.naver.plug.core.api.Response;

public class PhotoUploadResponse extends Response {
    public String url;
    public int width;
    public int height;
}
