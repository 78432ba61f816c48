package com.lanmerix.cine.geofences;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Keeps geofencing alive as a foreground service; onCreate calls startForeground to meet the
 * startForegroundService contract.
 */
public class GeofenceInit extends Service {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onCreate() {
        super.onCreate();

        startForeground(1, new Notification());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Con permiso de ubicación y sin conexión del cliente, se inicia el servicio de geofences
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)
                && !GeofenceSingleton.isGeofenceConected(GeofenceSingleton.getInstance(this))) {
            Intent startIntentGeofenceService = new Intent(getApplicationContext(), GeofenceTransitionsIntentService.class);
            startIntentGeofenceService.setAction("com.lanmerix.cine.services.GeofenceTransitionsIntentService");
            startService(startIntentGeofenceService);
        }

        return null;
    }

}
