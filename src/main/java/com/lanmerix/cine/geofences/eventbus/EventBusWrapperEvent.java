package com.lanmerix.cine.geofences.eventbus;

/**
 * Envelope of an event with the object that sent it.
 */
public class EventBusWrapperEvent {

    private final Object origin;
    private final Object event;

    /**
     * Both values are stored as given, null included, and never change afterwards.
     */
    public EventBusWrapperEvent(Object origin, Object event) {
        this.origin = origin;
        this.event = event;
    }

    public Object getOrigin() {
        return origin;
    }

    public Object getEvent() {
        return event;
    }
}
