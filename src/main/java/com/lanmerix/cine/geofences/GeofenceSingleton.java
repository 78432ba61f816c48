/*
 * Holds one process-wide Google Play services location client and registers geofences with it. The
 * constructor starts connecting the client and builds the geofence list, centred on the stored
 * current complex when its latitude, longitude and radius are all known and on a fixed landmark
 * otherwise. When the client reports onConnected, startGeofencing sends the list with a
 * PendingIntent for GeofenceTransitionsIntentService, provided fine location permission is
 * granted.
 */
package com.lanmerix.cine.geofences;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.utils.Constants;

import java.util.ArrayList;

public class GeofenceSingleton implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    /**
     * Created lazily in getInstance and never reset, so the context it holds lives as long as the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static GeofenceSingleton INSTANCE;

    /**
     * Static but rebuilt on each construction; getGeofencingRequest sends its whole contents.
     */
    private static ArrayList<Geofence> mGeofenceList;

    private Context context;

    private GoogleApiClient googleApiClient;

    private PendingIntent mGeofencePendingIntent;

    private Complejo complejoActual = null;

    /**
     * Copied from the stored complex; if any one of the three is null the constructor falls back
     * to the landmark.
     */
    private Float latitud;
    private Float longitud;
    private Float radius;


    //CONSTRUCTOR
    GeofenceSingleton(Context context) {

        this.context = context;

        //GOOGLE API CLIENT
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect only starts the connection; registration happens later in onConnected through
        // startGeofencing.
        googleApiClient.connect();

        mGeofenceList = new ArrayList<Geofence>();
        obtenerComplejoActual();
        // Example: a stored complex with latitude and longitude but no radius still takes this
        // branch, so the landmark is used with the 200 m default radius.
        if (latitud == null || longitud == null || radius == null) {
            addGeofence(Constants.LANDMARKS.get("LAS_TIPAS_SAN_FRANCISCO"), "LAS_TIPAS_SAN_FRANCISCO");
        } else {
            // The complex's reference string becomes the geofence request id.
            addGeofence(new LatLng(latitud, longitud), complejoActual.getReferencia());
        }

    }

    /**
     * Reports whether the given instance's client is connected; the argument must not be null.
     */
    public static boolean isGeofenceConnected(GeofenceSingleton geofenceSingleton) {
        return geofenceSingleton.googleApiClient.isConnected();
    }

    private void obtenerComplejoActual() {
        Gson gson = new Gson();
        String complejoActualJSON = ApplicationData.getComplejoActual(context);

        // An empty stored string leaves complejoActual null, so the coordinates stay null.
        if (!complejoActualJSON.isEmpty()) complejoActual = gson.fromJson(complejoActualJSON, Complejo.class);
        if (complejoActual != null) {
            latitud = complejoActual.getLatitud();
            longitud = complejoActual.getLongitud();
            radius = complejoActual.getGeofenceNotificationRadius();
        }
    }

    //REGRESA INSTANCIA SINGLETON
    public static GeofenceSingleton getInstance(Context context) {

        // Double-checked creation: the outer check skips the lock once an instance exists, and the
        // inner one keeps two threads that both saw null from building two instances. The context
        // passed on later calls is ignored.
        if (INSTANCE == null) {
            System.out.println("===== La instancia es nula");
            synchronized (GeofenceSingleton.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GeofenceSingleton(context);
                }
                System.out.println("===== La instancia se generó");
            }
        }

        return INSTANCE;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fires when the client finishes connecting, which is when the geofences get registered.
        startGeofencing();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void addGeofence(LatLng latLng, String key) {
        // Defaults to 200 metres when no radius was stored, and sets the field so later calls
        // reuse it.
        if (radius == null) radius = 200.0f;

        // The loitering delay of 10000 ms means a DWELL transition fires after ten seconds inside
        // the region.
        mGeofenceList.add(new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(key)

                // Set the circular region of this geofence.
                .setCircularRegion(
                        latLng.latitude,
                        latLng.longitude,
                        radius
                )

                // Set the loitering delay; the geofence never expires.
                .setLoiteringDelay(10000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. We track entry, exit and dwell transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .build());
    }

    private GeofencingRequest getGeofencingRequest() {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside the region gets an enter alert as
        // soon as the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Otherwise builds a service PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so
        // repeated calls resolve to the same PendingIntent with its extras replaced.
        if (mGeofencePendingIntent != null) return mGeofencePendingIntent;

        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void startGeofencing() {

        // Returns without registering while the client is not connected or fine location
        // permission is missing; onConnected calls this again once the connection completes.
        if (!googleApiClient.isConnected()) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // This instance is the result callback, so the outcome of the add request arrives in
        // onResult.
        LocationServices.GeofencingApi.addGeofences(
                googleApiClient,
                getGeofencingRequest(),
                getGeofencePendingIntent()
        ).setResultCallback(this);
    }

    @Override
    public void onResult(@NonNull Status status) {
        status.isSuccess();
    }

}
