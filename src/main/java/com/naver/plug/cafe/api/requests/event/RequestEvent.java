/*
 * Bus message holding a finished request's response and error; either may be null.
 */
package com.naver.plug.cafe.api.requests.event;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.BaseEvent;

/**
 * Posted on the bus when a request finishes.
 */
public class RequestEvent extends BaseEvent {
    public final Response response;
    public final PlugError error;

    public RequestEvent(Response response, PlugError error) {
        this.response = response;
        this.error = error;
    }
}
