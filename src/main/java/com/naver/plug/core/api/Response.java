/*
 * Gson fills errorMessage from the JSON answer; getError turns it into a PlugError with a null
 * errorCode and status 0, a new object on each call.
 */
package com.naver.plug.core.api;

/**
 * Base of every server answer. A body that carries an errorMessage is still delivered to onSuccess;
 * getError() reports it.
 */
public class Response {
    protected String errorMessage;

    public PlugError getError() {
        return errorMessage == null ? null : new PlugError(null, errorMessage);
    }
}
