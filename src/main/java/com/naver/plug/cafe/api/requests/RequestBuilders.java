/*
 * Factory for HTTP requests: get, post and upload differ only in the method and an attached file,
 * and all three pass through create. create returns a Request whose onPrepare stamps the headers
 * onto the live connection, so the cafe id and the token are read when the request runs rather
 * than when it is built.
 */
package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Builds requests to one server under GlinkSdk.getConfig().serverUrl. Each request carries the cafe
 * id and, when logged in, the login token as headers.
 */
public class RequestBuilders {

    public static final String HEADER_CAFE_ID = "X-Cafe-Id";
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /** The cafe API gateway. */
    public static final RequestBuilders PLUG_API_GW = new RequestBuilders();

    public <T extends Response> Request<T> get(String path, Map<String, String> params, Class<T> responseClass) {
        return create("GET", path, params, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Map<String, String> params, Class<T> responseClass) {
        return create("POST", path, params, responseClass);
    }

    /** POST multipart with the file under the given field name. */
    public <T extends Response> Request<T> upload(String path, Map<String, String> params, String fileField,
            File file, Class<T> responseClass) {
        return create("POST", path, params, responseClass).attach(fileField, file);
    }

    private <T extends Response> Request<T> create(String method, String path, Map<String, String> params,
            Class<T> responseClass) {
        return new Request<T>(method, path, params, responseClass) {
            @Override
            protected void onPrepare(Context context, HttpURLConnection connection) {
                // The cafe id is sent as text, e.g. 1 becomes "1"; if it was never set it is 0.
                connection.setRequestProperty(HEADER_CAFE_ID, String.valueOf(GlinkSdk.getConfig().cafeId));
                String token = LoginHelper.getInstance().getAccessToken(context);
                // A null or empty token means no Authorization header; a token abc is sent as
                // "Bearer abc".
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty(HEADER_AUTHORIZATION, "Bearer " + token);
                }
            }
        };
    }
}
