/*
 * Base for request callbacks in which only onSuccess is required; onFailure and onFinally do
 * nothing by default, and onFinally receives null for whichever side did not happen.
 */
package com.naver.plug.core.api.request;

import android.support.annotation.NonNull;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Called on the main thread: onSuccess or onFailure, then onFinally.
 */
public abstract class RequestListener<T extends Response> {

    public abstract void onSuccess(@NonNull T response);

    public void onFailure(@NonNull PlugError error) {
    }

    public void onFinally(T response, PlugError error) {
    }
}
