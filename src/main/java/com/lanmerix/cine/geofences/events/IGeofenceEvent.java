package com.lanmerix.cine.geofences.events;

/**
 * Marker of the geofence events posted on the EventBus.
 */
public interface IGeofenceEvent {
}
