package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Posted on every geofence enter transition.
 */
public class GeofenceEnterEvent implements IGeofenceEvent {

    /**
     * Nothing reads the transition, so the event doesn't keep it.
     */
    public GeofenceEnterEvent(GeofencingEvent geofencingEvent) {
    }
}
