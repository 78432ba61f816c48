package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Posted on every geofence enter transition.
 */
public class GeofenceEnterEvent implements IGeofenceEvent {

    private final GeofencingEvent geofencingEvent;

    public GeofenceEnterEvent(GeofencingEvent geofencingEvent) {
        this.geofencingEvent = geofencingEvent;
    }
}
