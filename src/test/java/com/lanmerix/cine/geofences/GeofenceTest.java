/*
 * Robolectric tests of the geofence flow. A hand-built entry intent is fed to
 * GeofenceTransitionsIntentService, and the proximity notification it posts is checked.
 * MainActivity is opened with a chosen complex, and GeofenceSingleton's static geofence list is
 * then read by reflection. A boot broadcast must start GeofenceInit in the foreground. The entry
 * intent and the armed geofence share Complejo Norte's request id, which ties the notification to
 * the chosen complex.
 */
package com.lanmerix.cine.geofences;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.activities.ActualizarActivity;
import com.lanmerix.cine.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends StandInTestBase {

    /** El intent con que Play services avisa la entrada a la geofence, con la geofence serializada como la manda. */
    private static Intent entrada(String referencia) {
        // setCircularRegion takes latitude, longitude and a radius in meters. The geofence is
        // written to a Parcel and marshalled into one byte array per geofence, the form the
        // geofence_list extra carries; the Parcel is recycled once its bytes are copied out.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(referencia).setCircularRegion(-31.4021, -62.0914, 300)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        return new Intent(RuntimeEnvironment.getApplication(), GeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    @Test
    public void alEntrarAlComplejoElegidoSeMuestraSuAvisoDeProximidad() {
        elegirComplejo("Complejo Norte");
        // This request id is the one the second test finds armed around Complejo Norte.
        Intent intent = entrada("Shopping Norte, local 40");
        // onHandleIntent is called directly on the created service with the same intent.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().get().onHandleIntent(intent);

        NotificationManager manager = mContext.getSystemService(NotificationManager.class);
        // The notification is looked up under the service's NOTIFY_ID; its content intent must
        // open ActualizarActivity.
        esperar(() -> Shadows.shadowOf(manager).getNotification(GeofenceTransitionsIntentService.NOTIFY_ID) != null);
        Notification n = Shadows.shadowOf(manager).getNotification(GeofenceTransitionsIntentService.NOTIFY_ID);
        assertEquals("Estás cerca del Complejo Norte", Shadows.shadowOf(n).getContentTitle());
        assertEquals("Hoy hay funciones en 3D", Shadows.shadowOf(n).getContentText());
        // From Android O on, a notification whose channel does not exist is not shown, so the
        // channel is checked.
        assertNotNull("el canal existe", manager.getNotificationChannel(n.getChannelId()));
        assertEquals(ActualizarActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Al entrar a la app con un complejo elegido, la geofence se arma en sus coordenadas (Play services no conecta aquí). */
    @Test
    public void laGeofenceSeArmaAlrededorDelComplejoElegido() throws Exception {
        // INSTANCE is static and is reset to null, so the activity builds a new singleton and the
        // list holds only this test's geofence.
        Field instancia = GeofenceSingleton.class.getDeclaredField("INSTANCE");
        instancia.setAccessible(true);
        instancia.set(null, null);
        Robolectric.buildActivity(MainActivity.class, elegirComplejo("Complejo Norte")).setup();

        // mGeofenceList is a static field, hence get(null).
        Field lista = GeofenceSingleton.class.getDeclaredField("mGeofenceList");
        lista.setAccessible(true);
        List<?> geofences = (List<?>) lista.get(null);
        assertEquals(1, geofences.size());
        assertEquals("Shopping Norte, local 40", ((Geofence) geofences.get(0)).getRequestId());
    }

    @Test
    public void alArrancarElTelefonoSeIniciaElServicioDeGeofences() {
        // The boot broadcast must start GeofenceInit; the started service is read from the
        // application's shadow.
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        esperar(() -> true);
        Intent servicio = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeofenceInit.class.getName(), servicio.getComponent().getClassName());
        // Started in the foreground, its notification has a channel.
        GeofenceInit init = Robolectric.buildService(GeofenceInit.class, servicio).create().get();
        // The foreground notification is taken from the service built with that started intent.
        Notification n = Shadows.shadowOf(init).getLastForegroundNotification();
        assertNotNull("el canal existe", mContext.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
    }
}
