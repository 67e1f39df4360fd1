/*
 * Builds, without sending, a multipart POST that uploads one image; the caller executes it.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.responses.PhotoUploadResponse;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoUploadRequests {

    public static final String UPLOAD = "/photos/upload";

    /**
     * Sends one image file, authorised by the upload key the lounge API gave (key.data; the
     * stand-in server keeps the keys it gave under "photoKeys").
     */
    public static Request<PhotoUploadResponse> upload(MootResponses.MootPhotoUploadKeyResponse key, File file) {
        // key.data is sent as a plain form field next to the file part.
        Map<String, String> params = new HashMap<>();
        params.put("key", key.data);
        return RequestBuilders.PLUG_API_GW.upload(UPLOAD, params, "image", file, PhotoUploadResponse.class);
    }
}
