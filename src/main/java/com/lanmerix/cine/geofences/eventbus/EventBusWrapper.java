/*
 * Wraps the default EventBus in static calls for registering subscribers and posting events.
 */
package com.lanmerix.cine.geofences.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Static access to the default EventBus.
 */
public class EventBusWrapper {

    public static void register(Object subscriber) {
        // EventBus throws if a subscriber registers twice, so repeat calls do nothing here.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
