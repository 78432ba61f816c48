/*
 * Reacts to geofence transition broadcasts by showing a proximity notification for the user's
 * current cinema complex. The worker-thread handler only parses the event. It then posts the rest
 * to the main looper, where the stored complex JSON and a randomly picked stored geofence message
 * fill the title, message, image and refresh-interval fields. On an enter transition it publishes
 * an event. If the refresh interval has passed since the stored last-shown time, it shows either a
 * big-picture notification, whose image an AsyncTask downloads, or a plain one. Preferences are
 * re-read into fields before each build, and shown notifications are saved through a DAO on a
 * background task.
 */
package com.lanmerix.cine.geofences;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ActualizarActivity;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.daos.NotificacionesDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.fcm.NotificationMessage;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.geofences.eventbus.EventBusWrapper;
import com.lanmerix.cine.geofences.events.GeofenceEnterEvent;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.NotificacionGeofence;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Servicio que se encarga de gestionar las trancisiones del cliente
 * con los geofence
 */
public class GeofenceTransitionsIntentService extends IntentService {

    protected static final String TAG = "==GeofenceTransitionsIS";

    /**
     * Fixed ID shared by both notification paths, so a new proximity notification replaces the one
     * already shown instead of stacking.
     */
    public static final int NOTIFY_ID = 100;
    /**
     * Channel used on Android O and later; it is created just before each build in both paths.
     */
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Filled on the main thread by the runnable in onHandleIntent and read later by the send
     * methods; notificationImagen is also read on TareaNueva's background thread.
     */
    private String notificationTittle;
    private String notificationMessage;
    private String notificationImagen;
    /**
     * Minimum milliseconds between two proximity notifications; set to 86400000 (24 hours) when
     * missing or below 1.
     */
    private Long notificationTimeRefresh;
    /**
     * Preference flags start as true, and getPreferencesNotificaciones overwrites them from shared
     * preferences before each notification is built.
     */
    private boolean sonido = true;
    private boolean vibrar = true;
    private boolean luz=true;
    private boolean notificacionesActivadas=true;
    private boolean mostrarTipoProximidad=true;
    /**
     * Stored geofence messages and the one picked at random; both keep their earlier values when
     * no complex is stored.
     */
    private ArrayList<NotificacionGeofence> notificacionGeofences=null;
    private NotificacionGeofence noti=null;
    /**
     * IntentService needs a name for its worker thread; TAG is used.
     */
    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Runs on the IntentService worker thread. Only the parse and the error check happen here. The
     * rest is posted to the main looper, so it runs after this method returns, and the AsyncTasks
     * it starts are executed from the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error is dropped: no event is posted and no notification is shown.
        if (geofencingEvent.hasError()) {
            return;
        }
        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // An empty string means no complex is stored; complejo then stays null and none of
                // the notification fields are changed below, so they keep their earlier values.
                String stringJson = ApplicationData.getComplejoActual(getApplicationContext());
                Complejo complejo;
                if(!stringJson.isEmpty()){
                    complejo = gson.fromJson(stringJson,Complejo.class);
                }else{
                    complejo=null;
                }
                if(complejo!=null) {
                    notificationTimeRefresh = complejo.getGeofenceNotificationTimeRefresh();
                    notificacionGeofences = NotificacionesGeofenceDAO.getInstance(getApplicationContext()).getNotificacionesGeofence();
                    if (notificacionGeofences != null) {
                        int sizeLista = notificacionGeofences.size();
                        // getRandomNotification also stores its result in noti.
                        noti = getRandomNotification(sizeLista);
                        // With a non-empty list noti is set. Each field then falls back to a
                        // string resource when the stored value is null or empty.
                        if (noti != null || sizeLista != 0) {
                            notificationTittle = noti.getTittle();
                            if (notificationTittle == null || notificationTittle.isEmpty())
                                notificationTittle = getResources().getString(R.string.nombre_cine_push);

                            notificationMessage = noti.getMessage();
                            if (notificationMessage == null || notificationMessage.isEmpty())

                                notificationMessage = getResources().getString(R.string.push_text_hardcode);

                            notificationImagen = noti.getImage();

                            if (notificationImagen == null || notificationImagen.isEmpty())
                                notificationImagen = getResources().getString(R.string.push_image_default);
                            // Values below 1 ms are replaced by 86400000 ms, one day.
                            if (notificationTimeRefresh == null || notificationTimeRefresh < 1)
                                notificationTimeRefresh = new Long(86400000);
                        } else {
                            // Empty list: every field takes its default resource and a one-day
                            // refresh.
                            notificationTittle = getResources().getString(R.string.nombre_cine_push);
                            notificationMessage = getResources().getString(R.string.push_text_hardcode);
                            notificationImagen = getResources().getString(R.string.push_image_default);
                            notificationTimeRefresh = new Long(86400000);
                        }
                    }
                }

                // Only enter transitions go further; other transition types end here after the
                // fields above are filled.
                if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    // Posted on every enter, even when the notification below is held back by the
                    // refresh interval.
                    EventBusWrapper.post(new GeofenceEnterEvent(geofencingEvent));
                    // Time in milliseconds when a proximity notification was last allowed; 0 is
                    // treated as never.
                    long claveAccesoNotificacion = ApplicationData.getClaveUltimaNotificacionGeofence(getApplicationContext());
                    Date dateActual = new Date();
                    // Needed when complejo or the list was null, since the fields above were then
                    // left unset.
                    if(notificationTimeRefresh==null)
                        notificationTimeRefresh=new Long(86400000);
                    // Example: last shown at 1,000,000 ms with a refresh of 86,400,000 ms, so a
                    // new notification is allowed only once now is past 87,400,000 ms.
                    if (  claveAccesoNotificacion==0 ||  claveAccesoNotificacion + notificationTimeRefresh < dateActual.getTime()) {
                        // The time is stored before the notification is built, so a new wait
                        // period starts even if a disabled preference later suppresses the
                        // notification.
                        ApplicationData.setClaveUltimaNotificacionGeofence(getApplicationContext(), dateActual.getTime());
                        // A non-empty image URL takes the big-picture path. Any exception thrown
                        // while starting it, including one from reading the complex name, falls
                        // back to the plain notification.
                        if (notificationImagen != null && !notificationImagen.isEmpty() && notificationImagen!="") {
                            try {
                                sendNotificationImages(notificationTittle, getResources().getString(R.string.ticker_proximidad), notificationMessage, complejo.getNombre());
                            } catch (Exception e) {
                                sendNotification(notificationTittle, getResources().getString(R.string.ticker_proximidad), notificationMessage);
                            }
                        } else {
                            sendNotification(notificationTittle, getResources().getString(R.string.ticker_proximidad), notificationMessage);
                        }
                    }
                }
            }
        });

    }

    /**
     * Math.random() lies in [0,1), so with 3 items the product is below 3 and the cast yields 0, 1
     * or 2. The result is also stored in noti; a sizeLista of 0 gives null without touching the
     * list.
     */
    private NotificacionGeofence getRandomNotification(int sizeLista){

        int randomNum = (int)(Math.random() * sizeLista);
        if(sizeLista!=0)
            noti = notificacionGeofences.get(randomNum);
        else
            noti=null;
        return noti;
    }

    /**
     * Builds and shows a notification without an image; the tap target depends on whether a
     * registration email is stored.
     */
    private void sendNotification(String title,String ticker,String msg) {
        // Must run first so the flags read below are current.
        getPreferencesNotificaciones();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a notification needs an existing channel, so the channel is
        // created before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setTicker(ticker);
        builder.setSmallIcon(R.mipmap.ic_notif);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        builder.setAutoCancel(true);
        // Waits 300 ms, then vibrates for 1000 ms; the lights turn on for 3000 ms and off for 3000
        // ms.
        long pattern[] = { 300, 1000 };
        if(sonido){
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if(vibrar){
            builder.setVibrate(pattern);
        }
        if(luz){
            builder.setLights(Color.BLUE, 3000, 3000);
        }

        // With notifications disabled, nothing is shown and nothing is saved. With the proximity
        // type disabled, notifications are cleared through the messaging service instead.
        if(notificacionesActivadas ) {
            if (mostrarTipoProximidad) {
                String email = ApplicationData.getRegistrationEmail(getApplicationContext());
                // A stored email opens ComprasActivity; without one, LoginActivity opens with the
                // mostrar_msg_compras extra set to true.
                if (!email.isEmpty()) {
                    Intent intent = new Intent(this, ComprasActivity.class);
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
                    // of this kind, so only the latest tap target is used.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(contentIntent);
                    notificationManager.notify(NOTIFY_ID, builder.build());
                } else {

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("mostrar_msg_compras",true);
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(contentIntent);
                    notificationManager.notify(NOTIFY_ID, builder.build());
                }
                // Saved on a background task only after a notification is shown here; the message
                // has no fields set.
                NotificationMessage notif = new NotificationMessage();
                SaveNotification saveNotif = new SaveNotification(notif);
                saveNotif.execute();
            } else {

                CinexoCorpMessagingService.clearNotifications();
            }

        }
    }

    /**
     * Starts the image download and returns at once. The notification is built in onPostExecute on
     * the main thread once TareaNueva finishes, so an exception caught by the caller can only come
     * from before the task starts.
     */
    private void sendNotificationImages(final String title, final String ticker, final String msg, final String nombreComplejo) throws IOException {
        getPreferencesNotificaciones();
        new TareaNueva() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = getString(R.string.app_name);
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }

                // Unlike the plain path, this one shows through NotificationManagerCompat built on
                // the application context.
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                builder.setContentTitle(title);
                builder.setContentText(msg);
                builder.setTicker(ticker);
                builder.setSmallIcon(R.mipmap.ic_notif);
                builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(msg));
                builder.setAutoCancel(true);
                long pattern[] = { 300, 1000 };
                if(sonido){
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if(vibrar){
                    builder.setVibrate(pattern);
                }
                if(luz){
                    builder.setLights(Color.BLUE, 3000, 3000);
                }
                if(notificacionesActivadas){
                    if(mostrarTipoProximidad){
                        // Tapping opens ActualizarActivity, whether or not an email is stored.
                        Intent intent = new Intent(getApplicationContext(), ActualizarActivity.class);
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setContentIntent(contentIntent);
                        notificationManagerCompat.notify(NOTIFY_ID,builder.build());
                    }else{

                        CinexoCorpMessagingService.clearNotifications();

                    }

                }
                // Unlike the plain path, this record is saved whatever the preferences are, and it
                // carries the complex name, the message and the proximity type.
                NotificationMessage notif = new NotificationMessage();
                notif.setComplejoNombre(nombreComplejo);
                notif.setNotificationMessage(msg);
                notif.setNotificationType(PushMessage.TIPO_PROXIMIDAD);
                SaveNotification saveNotif = new SaveNotification(notif);
                saveNotif.execute();
            }
        }.execute();
    }

    /**
     * Each key defaults to true when nothing is stored under it.
     */
    public void getPreferencesNotificaciones(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificacionesActivadas = sharedPreferences.getBoolean(getResources().getString(R.string.key_activar_notif), true);
        sonido = sharedPreferences.getBoolean(getResources().getString(R.string.key_sonido), true);
        vibrar = sharedPreferences.getBoolean(getResources().getString(R.string.key_vibrar), true);
        luz = sharedPreferences.getBoolean(getResources().getString(R.string.key_luces), true);
        mostrarTipoProximidad = sharedPreferences.getBoolean(getResources().getString(R.string.key_proximidad), true);

    }

    @SuppressLint("StaticFieldLeak")
    private class SaveNotification extends AsyncTask<Void, Void, Void> {
        private NotificationMessage notif;
        SaveNotification(NotificationMessage notif) {
            this.notif = notif;
        }
        @Override
        protected Void doInBackground(Void... params) {
            NotificacionesDAO notificacionesDAO =  NotificacionesDAO.getInstance(getApplicationContext());
            notificacionesDAO.insert(notif);
            return null;
        }
    }
    @SuppressLint("StaticFieldLeak")
    class TareaNueva extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(notificationImagen);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream also returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                return null;
            }
        }
    }


}
