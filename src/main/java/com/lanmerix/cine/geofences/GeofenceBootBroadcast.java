/*
 * Starts the geofence service when a broadcast arrives: it first creates the geofence singleton
 * with the application context, then starts GeofenceInit as a foreground service from API 26 on
 * and as a plain service before that. It also registers itself on the event bus, and onEvent
 * unwraps wrapped events into origin and payload before handing them to onEventReceived.
 */
package com.lanmerix.cine.geofences;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanmerix.cine.geofences.eventbus.EventBusWrapper;
import com.lanmerix.cine.geofences.eventbus.EventBusWrapperEvent;
import com.lanmerix.cine.geofences.events.IGeofenceEvent;

import org.greenrobot.eventbus.Subscribe;

public class GeofenceBootBroadcast extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        //EVENTBUS REGISTER
        EventBusWrapper.register(this);
        // Calling getInstance here creates the singleton on first use, which starts connecting the
        // location client and builds the geofence list.
        if (GeofenceSingleton.getInstance(context.getApplicationContext()) != null) {
            // From API 26 a background start needs startForegroundService, and GeofenceInit calls
            // startForeground in its onCreate to meet that requirement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, GeofenceInit.class));
            } else {
                context.startService(new Intent(context, GeofenceInit.class));
            }
        }
    }

    @Subscribe
    public void onEvent(final Object event) {

        //SI ES UN EVENTO ENVUELTO, SE DESEMPAQUETA
        if (event instanceof EventBusWrapperEvent) {
            //SE OBTIENEN LOS DATOS
            EventBusWrapperEvent oEvent = (EventBusWrapperEvent) event;

            //SE ENVIAN LOS DATOS
            onEventReceived(oEvent.getOrigin(), oEvent.getEvent());
        } else {
            // Events that arrive unwrapped are passed on with a null origin.
            onEventReceived(null, event);
        }
    }

    protected void onEventReceived(final Object origin, final Object event) {

        if (event instanceof IGeofenceEvent) {
            IGeofenceEvent geofenceEvent = (IGeofenceEvent) event;
        }

    }

    /**
     * A Toast must be shown on the main thread, so the message is posted to the main looper and
     * the method can be called from any thread.
     */
    private void sendToast(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
