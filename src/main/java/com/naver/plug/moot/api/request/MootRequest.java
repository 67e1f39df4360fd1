/*
 * Wraps a core Request for the lounge API. The constructor puts "/lounge" in front of every path.
 * Just before the connection is used, onPrepare adds a Bearer Authorization header built from the
 * token MootSession reads. send runs the request with the SDK context and passes the outcome to
 * exactly one of its two listeners.
 */
package com.naver.plug.moot.api.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.login.MootSession;

import java.net.HttpURLConnection;
import java.util.Map;

/** One call to the lounge API (under serverUrl + "/lounge"); it carries the logged-in member's token. */
public class MootRequest<T extends Response> extends Request<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(PlugError error);
    }

    MootRequest(String method, String path, Map<String, String> params, Class<T> responseClass) {
        super(method, "/lounge" + path, params, responseClass);
    }

    @Override
    protected void onPrepare(Context context, HttpURLConnection connection) {
        // With no stored token the request goes out without the header, the same state
        // MootSession.isLoggedIn reports as logged out.
        String token = MootSession.getToken();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
    }

    /**
     * Both listeners are called without a null check, so callers must pass non-null ones.
     */
    MootRequest<T> send(final Listener<T> listener, final ErrorListener errorListener) {
        execute(GlinkSdk.getContext(), new RequestListener<T>() {
            @Override
            public void onSuccess(@NonNull T response) {
                listener.onResponse(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                errorListener.onError(error);
            }
        });
        return this;
    }
}
