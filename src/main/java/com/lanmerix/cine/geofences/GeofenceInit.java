/*
 * Runs as a foreground service for the geofence feature: onCreate creates the notification channel
 * where needed and posts the ongoing notification, while onBind starts the transitions service
 * when fine location permission is granted and the location client is not connected yet. onBind
 * returns null, so binding clients receive no interface.
 */
package com.lanmerix.cine.geofences;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lanmerix.cine.R;

import pub.devrel.easypermissions.EasyPermissions;

public class GeofenceInit extends Service {

    /**
     * Fine location is the only permission checked before the transitions service is started.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String CHANNEL_ID = "geofence_channel";

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 on, the foreground notification needs a channel and a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.pref_proximidad), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Uses notification id 1; the service must enter the foreground soon after
        // startForegroundService or the system stops it. Before API 26 NotificationCompat ignores
        // the channel id.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_notif).build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Con permiso de ubicación y sin conexión del cliente, se inicia el servicio de geofences
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)
                && !GeofenceSingleton.isGeofenceConnected(GeofenceSingleton.getInstance(this))) {
            // The intent names the service class explicitly and also carries a fixed action
            // string.
            Intent startIntentGeofenceService = new Intent(getApplicationContext(), GeofenceTransitionsIntentService.class);
            startIntentGeofenceService.setAction("com.lanmerix.cine.services.GeofenceTransitionsIntentService");
            startService(startIntentGeofenceService);
        }

        return null;
    }

}
