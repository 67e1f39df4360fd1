/*
 * Static access to one shared Otto Bus; Otto's no-argument Bus accepts register, unregister and
 * post only on the main thread.
 */
package com.naver.plug.cafe.util.bus;

import com.squareup.otto.Bus;

/** The SDK's one Otto bus. */
public class EventBus {
    private static final Bus bus = new Bus();

    public static void register(Object object) {
        bus.register(object);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
