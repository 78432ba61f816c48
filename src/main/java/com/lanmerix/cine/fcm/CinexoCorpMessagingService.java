/*
 * Receives Firebase push messages, shows each one as a system notification and saves it locally.
 * onMessageReceived builds a PushMessage, then createNotificationChannel registers the channel on
 * API 26+ and picks what a tap opens: a video or image modal, a screen chosen by type, or
 * MainActivity when no cinema complex is stored. Each route wraps its intent in a PendingIntent
 * and passes it to createNotification. That method reloads the user's settings, builds and posts
 * the notification when allowed, and queues SavePushMessageAsync. pushMessage and the setting
 * flags are per-message instance fields, so this call order must hold.
 */
package com.lanmerix.cine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ModalNotificationImageActivity;
import com.lanmerix.cine.activities.ModalNotificationVideoActivity;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.data.ApplicationData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Servicio que gestiona los mensajes de notificacion push
 * <p/>
 */
public class CinexoCorpMessagingService extends FirebaseMessagingService {

    // ---------------------------------------------------------------
    // ATRIBUTOS
    // ---------------------------------------------------------------

    // Constantes para manejar la notificacion.
    private static final String TAG = "CinexoCorpMessagingService";
    /**
     * Used both as the channel id and as its visible name; the builder in createNotification posts
     * to this same channel.
     */
    private static final String CHANNEL_ID = "Cinexo_channel";
    /**
     * Every notification is posted under this one id, so a new push replaces the one still
     * showing; MyBroadcastReceiver cancels by this id.
     */
    public static final int NOTIFY_ID = 100;

    /**
     * Set at the start of each onMessageReceived and read by every routing and building method
     * after it, so those methods only work once it is set.
     */
    private PushMessage pushMessage;

    //variable para guardar las notificaciones
    private static ArrayList<NotificationMessage> notificaciones;


    //Preferencias de usuario para mostrar las notificaciones
    private boolean notificacionesActivadas = true;
    /**
     * Sound, vibration and light flags; getPreferencesNotificaciones replaces these initial true
     * values from SharedPreferences before each notification is built.
     */
    private boolean sonido = true;
    private boolean vibrar = true;
    private boolean luz = true;

    /**
     * Per-type visibility flags, also reloaded before each notification; types with no flag here
     * (purchase, test, proximity) are shown whenever notifications are on.
     */
    private boolean mostrarTipoCarteleraRenovada = true;
    private boolean mostrarTipoNuevaPelicula = true;
    private boolean mostrarTipoCupon = true;
    private boolean mostrarTipoPromocion = true;


    /**
     * The Firebase notification part of the incoming message, kept as a field alongside
     * pushMessage.
     */
    private RemoteMessage.Notification notification;

    // ---------------------------------------------------------------
    // METODOS DE CONTROL DEL CICLO DE VIDA
    // ---------------------------------------------------------------

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception from parsing, routing or building is caught and printed, and the steps
        // after the failing one do not run for this message.
        try {
            // With a data payload, the type, text, media and ids come from its keys through the
            // PushMessage(RemoteMessage, Context) constructor.
            if (remoteMessage.getData() != null) {
                pushMessage = new PushMessage(remoteMessage, getApplicationContext());
                notification = remoteMessage.getNotification();
                createNotificationChannel();
            } else {
                // Without data, the no-data constructor sets TIPO_CARTELERA and no media, and the
                // title and body are taken from the notification part instead.
                pushMessage = new PushMessage(getApplicationContext());
                notification = remoteMessage.getNotification();

                pushMessage.setMsg(notification.getBody());
                pushMessage.setTitle(notification.getTitle());
                createNotificationChannel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ---------------------------------------------------------------
    // METODOS DE UTILIDAD PRIVADOS
    // ---------------------------------------------------------------

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT matches the PRIORITY_DEFAULT given to the builder for versions
            // before API 26; creating a channel whose id already exists does not change its
            // importance, so this can run on every message.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            channel.setDescription("Cinexo channel");
            channel.setLightColor(Color.MAGENTA);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // With a non-empty stored complex the push goes to a modal or a per-type screen; with none
        // stored, every push opens MainActivity. Video wins over image: a message with both
        // youtube and image set opens ModalNotificationVideoActivity, while createNotification
        // still uses the image as the big picture.
        String complex = ApplicationData.getComplejoActual(this.getApplicationContext());
        if (complex != null && !complex.isEmpty()){
            if(pushMessage.getYoutube() != null && !pushMessage.getYoutube().isEmpty()){
                createIntentPushWithVideo();
            }else if(pushMessage.getImage() != null && !pushMessage.getImage().isEmpty()){
                createIntentPushWithImage();
            }else{
               createIntentPush();
            }

        }else{
            startMain();
        }




    }

    /**
     * Fallback when no complex is stored: the tap starts MainActivity in a fresh task and clears
     * the activities of the app's existing task.
     */
    private void startMain(){
        Intent i = new Intent(this, com.lanmerix.cine.activities.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every route uses request code 0 with FLAG_UPDATE_CURRENT, so a pending intent for the
        // same activity class is reused and its extras are replaced by those of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(pendingIntent);
    }


    /**
     * Chooses the screen by pushMessage.getTipo() for pushes without media. Each case builds an
     * intent with NEW_TASK and CLEAR_TASK and passes it to createNotification. Unknown type codes
     * go to MainActivity, as proximity and test pushes do.
     */
    private void createIntentPush() {
        Intent i;
        switch (pushMessage.getTipo()) {
            case PushMessage.TIPO_PELICULA_NUEVA:
                i = new Intent(this, com.lanmerix.cine.activities.ActualizarActivity.class);
                // The film id is sent as a String; it is "-1" when the data carried no
                // pelicula_id.
                i.putExtra("cod_pelicula", String.valueOf(pushMessage.getPeliculaId()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPelicula = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingPelicula);

                break;
            case PushMessage.TIPO_CARTELERA:
                i = new Intent(this, com.lanmerix.cine.activities.ActualizarActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingIntent);

                break;
            case PushMessage.TIPO_CUPON:
                i = new Intent(this, com.lanmerix.cine.activities.NuevoCuponActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingCupon = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingCupon);

                break;

            case PushMessage.TIPO_PROXIMIDAD:
                i = new Intent(this, com.lanmerix.cine.activities.MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingProximidad = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingProximidad);

                break;
            case PushMessage.TIPO_PROMOCION:
                i = new Intent(this, com.lanmerix.cine.activities.CuponesPromocionesActivity.class);
                // Marks the launch as coming from a push for the receiving activity.
                i.putExtra("key_started_by_push",true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPromocion = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingPromocion);

                break;
            case PushMessage.TIPO_COMPRA:
                // With a stored registration email the tap opens ComprasActivity with the barcode
                // from the data; otherwise it opens LoginActivity with mostrar_msg_compras set.
                if (!ApplicationData.getRegistrationEmail(this).isEmpty()){
                    i = new Intent(this, com.lanmerix.cine.activities.ComprasActivity.class);
                    i.putExtra("CODIGO_BARRA_COMPRA", pushMessage.getCodigoBarras());
                    i.putExtra("key_started_by_push",true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingCompra = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(pendingCompra);
                }else{
                    i = new Intent(this, com.lanmerix.cine.activities.LoginActivity.class);
                    i.putExtra("mostrar_msg_compras", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingCompra = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(pendingCompra);
                }

                break;
            case PushMessage.TIPO_PRUEBA:
                i = new Intent(this, com.lanmerix.cine.activities.MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPrueba = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingPrueba);

                break;
            default:
                i = new Intent(this, com.lanmerix.cine.activities.MainActivity.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent defaultIntent = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(defaultIntent);

                break;
        }
    }

    private void createIntentPushWithImage() {
        // Carries the whole serialized PushMessage plus its type, media URL, title and text as
        // separate extras for ModalNotificationImageActivity.
        Intent intent = new Intent(this, ModalNotificationImageActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("PUSH_NOTIFICATION", pushMessage);
        data.putInt("key_logic_code", pushMessage.getTipo());
        // The image URL goes under key_video, the same key createIntentPushWithVideo uses for the
        // youtube value.
        data.putString("key_video", pushMessage.getImage());
        data.putString("key_notification_tittle", pushMessage.getTitle());
        data.putString("key_notification_message", pushMessage.getMsg());
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingImagen = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(pendingImagen);
    }



    /**
     * Same bundle layout as createIntentPushWithImage, but targets ModalNotificationVideoActivity
     * and uses the youtube value as the media.
     */
    private void createIntentPushWithVideo() {
        Intent intent = new Intent(this, ModalNotificationVideoActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("PUSH_NOTIFICATION", pushMessage);
            data.putInt("key_logic_code", pushMessage.getTipo());
            data.putString("key_video", pushMessage.getYoutube());
        data.putString("key_notification_tittle", pushMessage.getTitle());
        data.putString("key_notification_message", pushMessage.getMsg());
        intent.putExtras(data);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingVideo = PendingIntent.getActivity(CinexoCorpMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            createNotification(pendingVideo);
    }





    /**
     * Final step of every route: reloads preferences, builds the notification around
     * contentIntent, posts it only when the settings allow this type, then queues the message for
     * saving whether or not it was shown.
     */
    private void createNotification(PendingIntent contentIntent) {

        // Every notification gets a "Comprar" action; tapping it sends a broadcast to
        // MyBroadcastReceiver with BUY=true, which opens VentaActivity and cancels NOTIFY_ID.
        Intent broadcastIntent = new Intent(this, MyBroadcastReceiver.class);
        broadcastIntent.putExtra("BUY", true);
        PendingIntent actionIntent = PendingIntent.getBroadcast(
                this, 0, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Preferences are re-read on each notification so that setting changes apply without
        // restarting the service.
        getPreferencesNotificaciones();
        // Vibration pattern: wait 300 ms, then vibrate for 1000 ms.
        long[] pattern = {300, 1000};
        Bitmap icon;
        NotificationCompat.BigPictureStyle bigPictureStyle;

            // With an image URL the picture is downloaded synchronously on this thread and used as
            // both the large icon and the big picture; without one the bundled main_portada
            // drawable is used. A failed download gives a null bitmap, which is passed to the
            // builder as it is.
            if(pushMessage.getImage()!=null && !pushMessage.getImage().isEmpty()){
                icon = getBitmapFromURL(pushMessage.getImage());
                bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(icon);
            }
            else{
                icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.main_portada);
                bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(icon);
            }

        // On API 26+ the channel's own settings apply; on older versions the priority, sound,
        // vibration and lights set on this builder take effect instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getMsg())
                .setStyle(bigPictureStyle)
                .setContentIntent(contentIntent)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(R.mipmap.ic_launcher, "Comprar",actionIntent);

        if (sonido) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (vibrar) {
            notificationBuilder.setVibrate(pattern);
        }
        if (luz) {
            // Blue light, on for 3000 ms and off for 3000 ms.
            notificationBuilder.setLights(Color.BLUE, 3000, 3000);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Turned off in the settings, as a whole or for its type, the push is saved but not shown.
        if (notificacionesActivadas
                && (pushMessage.getTipo() != PushMessage.TIPO_CARTELERA || mostrarTipoCarteleraRenovada)
                && (pushMessage.getTipo() != PushMessage.TIPO_PELICULA_NUEVA || mostrarTipoNuevaPelicula)
                && (pushMessage.getTipo() != PushMessage.TIPO_CUPON || mostrarTipoCupon)
                && (pushMessage.getTipo() != PushMessage.TIPO_PROMOCION || mostrarTipoPromocion)) {
            // Worked case: with notifications on and the coupon flag off, a tipo 4 push is saved
            // but not posted, while a tipo 3 purchase push is posted because no flag covers it.
            notificationManager.notify(NOTIFY_ID, notificationBuilder.build());
        }

        //Guardar la notificacion en la base de datos local.
        new SavePushMessageAsync(pushMessage).execute();
    }
    /**
     * Opens an HTTP connection to src and decodes the response into a Bitmap. Returns null on any
     * IOException, including a malformed URL; BitmapFactory also returns null for data it cannot
     * decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Reads each setting from the default SharedPreferences under keys taken from string
     * resources; a key never written reads as true, so every toggle starts on.
     */
    private void getPreferencesNotificaciones() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        notificacionesActivadas = sharedPreferences.getBoolean(getResources().getString(R.string.key_activar_notif), true);
        sonido = sharedPreferences.getBoolean(getResources().getString(R.string.key_sonido), true);
        vibrar = sharedPreferences.getBoolean(getResources().getString(R.string.key_vibrar), true);
        luz = sharedPreferences.getBoolean(getResources().getString(R.string.key_luces), true);
        mostrarTipoCarteleraRenovada = sharedPreferences.getBoolean(getResources().getString(R.string.key_cartelera), true);
        mostrarTipoNuevaPelicula = sharedPreferences.getBoolean(getResources().getString(R.string.key_pelicula_nueva), true);
        mostrarTipoCupon = sharedPreferences.getBoolean(getResources().getString(R.string.key_cupon), true);
        mostrarTipoPromocion = sharedPreferences.getBoolean(getResources().getString(R.string.key_promocion), true);

    }

    /**
     * Empties the static notificaciones list when it exists; notifications already posted to the
     * system stay as they are.
     */
    public static void clearNotifications() {
        if (notificaciones != null) {
            notificaciones.clear();
        }

    }

    /***
     * Clase para guardar las notificaciones
     */
    private class SavePushMessageAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Captured at construction, because the outer pushMessage field may be replaced by the
         * next push before doInBackground runs.
         */
        private PushMessage mPushMessage;

        public SavePushMessageAsync(PushMessage firebaseMessage) {
            this.mPushMessage = firebaseMessage;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; gets the DAO for the service's base context and inserts
            // the same PushMessage object that was used to build the notification.
            PushMessageDAO pushMessageDAO = PushMessageDAO.getInstance(getBaseContext());
            pushMessageDAO.insert(mPushMessage);
            return null;
        }
    }

}
