/*
 * Feeds push messages to the FCM messaging service. Each must be stored through PushMessageDAO,
 * then either shown as a notification whose intent opens the screen for its tipo and extras, or
 * kept without a notification when the settings turn it off. Other tests open
 * PushNotificationActivity as a tapped push would, check the image and video modals, and check the
 * stored-push list with its search filter in MainActivity. The last test checks that a refreshed
 * FCM token stays pending until the next sync sends it.
 */
package com.lanmerix.cine.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.ModalNotificationImageActivity;
import com.lanmerix.cine.activities.ModalNotificationVideoActivity;
import com.lanmerix.cine.activities.PushNotificationActivity;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.views.adapters.NotificacionesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInTestBase {

    /**
     * Arguments must come in key and value pairs; with an odd count, reading claveValor[i + 1]
     * throws on the last key.
     */
    private static Map<String, String> datos(String... claveValor) {
        Map<String, String> datos = new HashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) datos.put(claveValor[i], claveValor[i + 1]);
        return datos;
    }

    /** Llega un push con la app abierta: devuelve el intent de su notificación, ya guardado el mensaje. */
    private Intent recibir(String... claveValor) {
        PushMessageDAO dao = PushMessageDAO.getInstance(mContext);
        // The stored count is taken first so the wait can tell the new message was saved; the
        // assertion below expects the newest message at index 0.
        int guardados = dao.getPushMessages().size();
        Robolectric.buildService(CinexoCorpMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(datos(claveValor)));
        esperar(() -> dao.getPushMessages().size() == guardados + 1);
        assertEquals(datos(claveValor).get("msg"), dao.getPushMessages().get(0).getMsg());
        // The notification is found by NOTIFY_ID, and its text must equal msg. The saved intent of
        // its content PendingIntent is what callers inspect.
        Notification n = Shadows.shadowOf(mContext.getSystemService(NotificationManager.class))
                .getNotification(CinexoCorpMessagingService.NOTIFY_ID);
        assertEquals(datos(claveValor).get("msg"), Shadows.shadowOf(n).getContentText());
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Llega un push que los ajustes no dejan mostrar: se guarda y no hay notificación. */
    private void recibirSinMostrar(String... claveValor) {
        NotificationManager manager = mContext.getSystemService(NotificationManager.class);
        // Notifications are cleared first, so one left by an earlier recibir cannot be mistaken
        // for this push.
        manager.cancelAll();
        PushMessageDAO dao = PushMessageDAO.getInstance(mContext);
        int guardados = dao.getPushMessages().size();
        Robolectric.buildService(CinexoCorpMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(datos(claveValor)));
        esperar(() -> dao.getPushMessages().size() == guardados + 1);
        assertNull(Shadows.shadowOf(manager).getNotification(CinexoCorpMessagingService.NOTIFY_ID));
    }

    /** Se toca el push en la bandeja: FCM abre PushNotificationActivity con los datos como extras. */
    private static Intent abrir(Intent intent) {
        Robolectric.buildActivity(PushNotificationActivity.class, intent).setup();
        return siguiente();
    }

    private static Intent abrir(String... claveValor) {
        Intent intent = new Intent();
        // Each pair becomes a String extra, so pelicula_id arrives as "12", not as a number.
        for (Map.Entry<String, String> e : datos(claveValor).entrySet()) intent.putExtra(e.getKey(), e.getValue());
        return abrir(intent);
    }

    private static String destino(Intent intent) {
        // getShortClassName gives ".activities.MainActivity"; removing ".activities." leaves
        // "MainActivity".
        return intent.getComponent().getShortClassName().replace(".activities.", "");
    }

    @Test
    public void cadaTipoDePushAbreSuPantallaYSeGuarda() {
        // Before a complex is chosen, a tipo 1 push opens MainActivity; afterwards it opens
        // ActualizarActivity with the film id.
        assertEquals("MainActivity", destino(recibir("tipo", "1", "msg", "Sin complejo", "pelicula_id", "12")));
        elegirComplejo("Complejo Centro");
        Intent i = recibir("tipo", "1", "msg", "Estreno", "pelicula_id", "12");
        assertEquals("ActualizarActivity", destino(i));
        assertEquals("12", i.getStringExtra("cod_pelicula"));
        assertEquals("ActualizarActivity", destino(recibir("tipo", "2", "msg", "Cartelera", "pelicula_id", "0")));
        // Tipo 3 opens LoginActivity with mostrar_msg_compras until a registration email is
        // stored, then ComprasActivity with the bar code.
        i = recibir("tipo", "3", "msg", "Compra", "pelicula_id", "0", "codigo_barras", "ABC123");
        assertEquals("LoginActivity", destino(i));
        assertTrue(i.getBooleanExtra("mostrar_msg_compras", false));
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        i = recibir("tipo", "3", "msg", "Compra", "pelicula_id", "0", "codigo_barras", "ABC123");
        assertEquals("ComprasActivity", destino(i));
        assertEquals("ABC123", i.getStringExtra("CODIGO_BARRA_COMPRA"));
        assertEquals("NuevoCuponActivity", destino(recibir("tipo", "4", "msg", "Cupón", "pelicula_id", "0")));
        assertEquals("CuponesPromocionesActivity", destino(recibir("tipo", "5", "msg", "Promo", "pelicula_id", "0")));
        assertEquals("MainActivity", destino(recibir("tipo", "7", "msg", "Hola", "pelicula_id", "0")));
        // A youtube or image field turns the push into a modal, and both kinds carry the link in
        // key_video.
        i = recibir("tipo", "2", "msg", "Trailer", "pelicula_id", "0", "youtube", "https://youtu.be/abc123");
        assertEquals("ModalNotificationVideoActivity", destino(i));
        assertEquals("https://youtu.be/abc123", i.getStringExtra("key_video"));
        String imagen = server.getBaseUrl() + "/img/promo.png";
        i = recibir("tipo", "5", "msg", "Imagen", "pelicula_id", "0", "image", imagen);
        assertEquals("ModalNotificationImageActivity", destino(i));
        assertEquals(imagen, i.getStringExtra("key_video"));
    }

    @Test
    public void cuponesYPromocionesSinPeliculaYLosAjustesDeNotificaciones() {
        elegirComplejo("Complejo Centro");
        // Without pelicula_id, tipos 4 and 5 still reach their screens.
        assertEquals("NuevoCuponActivity", destino(recibir("tipo", "4", "msg", "Cupón")));
        assertEquals("CuponesPromocionesActivity", destino(recibir("tipo", "5", "msg", "Promo")));

        SharedPreferences ajustes = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Turning off the coupon setting silences tipo 4 only, so a tipo 5 promo still shows;
        // turning off the main switch then silences tipo 5 as well.
        ajustes.edit().putBoolean(mContext.getString(R.string.key_cupon), false).apply();
        recibirSinMostrar("tipo", "4", "msg", "Cupón apagado");
        assertEquals("CuponesPromocionesActivity", destino(recibir("tipo", "5", "msg", "Promo encendida")));
        ajustes.edit().putBoolean(mContext.getString(R.string.key_activar_notif), false).apply();
        recibirSinMostrar("tipo", "5", "msg", "Todo apagado");
    }

    @Test
    public void unPushTocadoEnLaBandejaLlegaASuPantallaOModal() {
        assertEquals("MainActivity", destino(abrir("tipo", "1", "pelicula_id", "12")));
        elegirComplejo("Complejo Centro");
        Intent i = abrir("tipo", "1", "pelicula_id", "12");
        assertEquals("ActualizarActivity", destino(i));
        assertEquals("12", i.getStringExtra("cod_pelicula"));
        assertEquals("NuevoCuponActivity", destino(abrir("tipo", "4")));

        // El modal de imagen muestra el push y su botón sigue la acción del tipo.
        Intent modal = abrir("tipo", "1", "pelicula_id", "12", "title", "Estreno", "msg", "Ya en cartelera",
                "image", server.getBaseUrl() + "/img/promo.png");
        ModalNotificationImageActivity imagen = Robolectric.buildActivity(ModalNotificationImageActivity.class, modal).setup().get();
        assertEquals("Estreno", ((TextView) imagen.findViewById(R.id.tv_modal_titulo)).getText().toString());
        assertEquals("Ya en cartelera", ((TextView) imagen.findViewById(R.id.tv_modal_mensaje)).getText().toString());
        imagen.findViewById(R.id.btn_modal_accion).performClick();
        i = abrir(siguiente());
        assertEquals("ActualizarActivity", destino(i));
        assertEquals("12", i.getStringExtra("cod_pelicula"));

        // A watch link must be loaded as the embed link for the same video id, with autoplay on.
        modal = abrir("tipo", "2", "youtube", "https://www.youtube.com/watch?v=abcdefgh123");
        ModalNotificationVideoActivity video = Robolectric.buildActivity(ModalNotificationVideoActivity.class, modal).setup().get();
        assertEquals("https://www.youtube.com/embed/abcdefgh123?autoplay=1",
                Shadows.shadowOf((WebView) video.findViewById(R.id.wv_modal_video)).getLastLoadedUrl());
    }

    @Test
    public void laListaMuestraLosPushGuardadosYLosFiltra() {
        elegirComplejo("Complejo Centro");
        // Earlier stored pushes are counted first; the list must show them plus the two received
        // here.
        int guardados = PushMessageDAO.getInstance(mContext).getPushMessages().size();
        recibir("tipo", "7", "msg", "Pochoclos 2x1", "pelicula_id", "0");
        recibir("tipo", "2", "msg", "Cartelera renovada", "pelicula_id", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_notificaciones);
        esperar(() -> main.findViewById(R.id.rv_notificaciones) != null);
        RecyclerView lista = main.findViewById(R.id.rv_notificaciones);
        assertEquals(guardados + 2, lista.getAdapter().getItemCount());

        // La lupa de la barra: al tocarla se abre el SearchView.
        ActionMenuItemView lupa = (ActionMenuItemView) buscarVista(main.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == R.id.action_search);
        lupa.performClick();
        SearchView buscar = (SearchView) lupa.getItemData().getActionView();
        buscar.setQuery("POCHOCLOS", false);
        // The filter ignores case: "POCHOCLOS" keeps only "Pochoclos 2x1", and the blank query " "
        // brings the full list back.
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        // A holder is created and bound by hand to read the single filtered row, which must show
        // the message and the complex name.
        RecyclerView.ViewHolder fila = lista.getAdapter().createViewHolder(lista, 0);
        ((RecyclerView.Adapter) lista.getAdapter()).bindViewHolder(fila, 0);
        assertEquals("Pochoclos 2x1", ((TextView) fila.itemView.findViewById(R.id.tv_mensaje)).getText().toString());
        assertEquals("Complejo Centro", ((TextView) fila.itemView.findViewById(R.id.tv_complejo)).getText().toString());
        buscar.setQuery(" ", false);
        esperar(() -> lista.getAdapter().getItemCount() == guardados + 2);

        // Con una búsqueda hecha llega otro push y la lista se renueva: una nueva búsqueda lo encuentra.
        buscar.setQuery("pochoclos", false);
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        // While a search is active, a new push arrives and swap hands the adapter the DAO's list
        // plus an empty list. A new query must find the new push, and a blank query must show all
        // three added here.
        recibir("tipo", "2", "msg", "Funcion de trasnoche", "pelicula_id", "0");
        ((NotificacionesAdapter) lista.getAdapter()).swap(PushMessageDAO.getInstance(mContext).getPushMessages(),
                new ArrayList<>());
        buscar.setQuery("trasnoche", false);
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        buscar.setQuery(" ", false);
        esperar(() -> lista.getAdapter().getItemCount() == guardados + 3);
    }

    @Test
    public void unTokenRenovadoLlegaAlServidorEnLaSiguienteSincronizacion() {
        ApplicationData.setFcmUserId(mContext, "usuario-push"); // lo crea SplashActivity
        // The refreshed token is kept as pending and not sent. The next complex choice syncs it,
        // which clears the pending value and makes it the current token.
        FirebaseInstanceId.getInstance().setToken("token-renovado");
        try {
            Robolectric.buildService(CinexoCorpIDService.class).create().get().onTokenRefresh();
            assertEquals("token-renovado", ApplicationData.getPendingFcmToken(mContext));
            assertFalse(server.getFcmKeys().contains("token-renovado"));
            elegirComplejo("Complejo Centro");
            esperar(() -> server.getFcmKeys().contains("token-renovado")
                    && ApplicationData.getPendingFcmToken(mContext).isEmpty());
            assertEquals("token-renovado", ApplicationData.getFcmToken(mContext));
        } finally {
            // The token is reset in finally so a failed assertion cannot leave it set for later
            // tests.
            FirebaseInstanceId.getInstance().setToken(null);
        }
    }
}
