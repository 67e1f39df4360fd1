/*
 * Serializes any subclass to JSON with the SDK's shared Gson and its registered adapters.
 */
package com.naver.plug.core.model;

import com.naver.plug.cafe.util.json.GsonHolder;

/**
 * Base of models and bus events that can be written as JSON.
 */
public class BaseEvent {

    public String toJsonString() {
        return GsonHolder.getGson().toJson(this);
    }
}
