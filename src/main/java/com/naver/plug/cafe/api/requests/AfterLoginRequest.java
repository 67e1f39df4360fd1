/*
 * Refreshes the cafe info after a login and announces the result on the event bus.
 */
package com.naver.plug.cafe.api.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.naver.plug.cafe.api.requests.event.RequestEvent;
import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * After a login, loads the cafe info again for the new member and posts a RequestEvent with the
 * outcome, so open screens can reload.
 */
public class AfterLoginRequest {

    public static void request(Context context) {
        ApiRequests.requestCafeInfo(context, new RequestListener<Response>() {
            // Nothing is done here on success; the event is posted from onFinally instead.
            @Override
            public void onSuccess(@NonNull Response response) {
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                // onFinally receives both response and error, so the event carries whichever the
                // request produced, and subscribers test error to detect a failure.
                EventBus.post(new RequestEvent(response, error));
            }
        });
    }
}
