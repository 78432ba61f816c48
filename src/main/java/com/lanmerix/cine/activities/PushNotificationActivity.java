/*
 * Opens when a push notification is tapped: onCreate reads the notification's string extras,
 * builds a PushMessage and forwards to another screen. With no extras or no stored current complex
 * it goes to MainActivity; otherwise a non-empty youtube value opens the video modal, else a
 * non-empty image opens the image modal, else createIntentPush picks a screen by the numeric tipo.
 * Every launch uses NEW_TASK with CLEAR_TASK, so the chosen screen replaces the existing task.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;

/**
 * Usada para manejar las notificaciones al hacer click.
 */
public class PushNotificationActivity extends AppCompatActivity {

    //region Variables
    private PushMessage mPushMessage = null;
    //endregion

    //region Base Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtenemos el Bundle; si está vacío se abre la ventana principal
        Bundle bundle = getIntent().getExtras();
        // Returns before the complex check, so the code below never runs with mPushMessage still
        // null.
        if (bundle == null || bundle.isEmpty()) {
            startMain();
            return;
        } else {

            //region Validación de cada uno de los objetos obtenidos del intent

            String sTipo = bundle.getString("tipo");
            String bundleMsg = bundle.getString("msg");
            String bundleUrl = bundle.getString("_url");
            String youtubeUrl = bundle.getString("youtube");
            String image = bundle.getString("image");
            String pelicula_id = bundle.getString("pelicula_id");
            String title = bundle.getString("title");
            String barCode = bundle.getString("codigo_barras");
            String cuponCode = bundle.getString("codigo_cupon");

            // tipo keeps 0 whenever its parse fails.
            int tipo = 0;
            int peliculaId;

            // Both parses share one try: if tipo fails, the pelicula_id parse is skipped and
            // peliculaId becomes -1; if only pelicula_id fails, tipo keeps its value, e.g. tipo
            // "3" with no pelicula_id gives tipo 3 and peliculaId -1.
            try {
                tipo = Integer.parseInt(sTipo);
                peliculaId = Integer.parseInt(pelicula_id);
            } catch (Exception e) {
                e.printStackTrace();
                peliculaId = -1;
            }

            //endregion

            mPushMessage = new PushMessage(tipo, bundleMsg, bundleUrl, youtubeUrl, image, title, peliculaId, barCode, cuponCode);
        }

        // Without a non-empty stored current complex, every notification falls back to
        // MainActivity.
        String complejoActualJSON = ApplicationData.getComplejoActual(getApplicationContext());

        if (complejoActualJSON != null && !complejoActualJSON.isEmpty()) {

            //region Evaluation of what type of notification is it pushed

            if (mPushMessage.getYoutube() != null &&
                    !mPushMessage.getYoutube().isEmpty()) { // Modal Video -> ModalNotificationVideoActivity.class

                // Video wins over image: a message carrying both opens only the video modal.
                createIntentPushWithVideo();

            } else if (mPushMessage.getImage() != null &&
                    !mPushMessage.getImage().isEmpty()) { // Modal Image -> ModalNotificationImageActivity.class

                createIntentPushWithImage();

            } else { // Normal -> según el tipo

                // Reached only when neither youtube nor image is set, so routing then depends on
                // tipo alone.
                createIntentPush();
            }

            //endregion

        } else {

            startMain();
        }

    }
    //endregion

    //region Methods
    private void startMain() {
        // Shared fallback for missing extras and missing complex.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Con las acciones logicas correspondientes de acuerdo a la opciones que se haya pulsado
     */
    private void createIntentPush() {

        // A tipo matching none of the constants, including one left at its default, falls to the
        // default branch and opens MainActivity.
        switch (mPushMessage.getTipo()) {

            case PushMessage.TIPO_PELICULA_NUEVA: // Se abre ActualizarActivity con la película indicada

                Intent intentPelicula = new Intent(this, ActualizarActivity.class);
                // The id is sent as text, so an unparsed id arrives as "-1".
                intentPelicula.putExtra("cod_pelicula", String.valueOf(mPushMessage.getPeliculaId()));
                intentPelicula.putExtra("PUSH_NOTIFICATION", true);

                intentPelicula.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentPelicula);

                break;

            case PushMessage.TIPO_CARTELERA: // Actualizar activity -> ActualizarActivity.class

                Intent intentActualizar = new Intent(this, ActualizarActivity.class);
                intentActualizar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentActualizar);

                break;
            case PushMessage.TIPO_COMPRA: // historial de entradas -> ComprasActivity.class, o LoginActivity.class si no hay sesión

                String email = ApplicationData.getRegistrationEmail(this);

                // isEmpty is called directly, so the stored email must not be null; an empty email
                // sends the user to login with a flag asking it to show the purchases message.
                if (email.isEmpty()) {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    intentLogin.putExtra("mostrar_msg_compras", true);

                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentLogin);
                } else {
                    Intent intentPurchases = new Intent(this, ComprasActivity.class);
                    // May be null when the notification carried no codigo_barras.
                    intentPurchases.putExtra("CODIGO_BARRA_COMPRA", mPushMessage.getCodigoBarras());
                    intentPurchases.putExtra("key_started_by_push", true);

                    intentPurchases.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentPurchases);
                }


                break;
            case PushMessage.TIPO_CUPON: // nuevo cupon recibido -> NuevoCuponActivity.class

                Intent intentCupones = new Intent(this, NuevoCuponActivity.class);
                intentCupones.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentCupones);

                break;
            case PushMessage.TIPO_PROMOCION: // Promociones // activity de cupones y promociones

                Intent intentPromociones = new Intent(this, CuponesPromocionesActivity.class);
                intentPromociones.putExtra("key_started_by_push", true);

                intentPromociones.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentPromociones);

                break;

            case PushMessage.TIPO_PROXIMIDAD: // abrir app sin ninguna accion principal -> MainActivity.class
                Intent intentOpenApp = new Intent(this, MainActivity.class);
                intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentOpenApp);

                break;

            default:
                // Se carga la ventana principal -> MainActivity.class
                Intent intentDefault = new Intent(this, MainActivity.class);
                intentDefault.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentDefault);

                break;
        }
    }

    private void createIntentPushWithImage() {

        Intent intentImage = new Intent(this, ModalNotificationImageActivity.class);
        Bundle bundle = new Bundle();

        // The whole PushMessage travels serialized alongside its separate fields.
        bundle.putSerializable("PUSH_NOTIFICATION", mPushMessage);
        bundle.putInt("key_logic_code", mPushMessage.getTipo()); // Logic code -> 1,2,3,4,etc.
        // The image URL goes under key_video, the same key the video modal receives its URL under.
        bundle.putString("key_video", mPushMessage.getImage());
        bundle.putString("key_notification_tittle", mPushMessage.getTitle());
        bundle.putString("key_notification_message", mPushMessage.getMsg());

        intentImage.putExtras(bundle);

        intentImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentImage);
    }

    private void createIntentPushWithVideo() {

        // Mirrors the image modal, but passes the youtube value under key_video.
        Intent intentVideo = new Intent(this, ModalNotificationVideoActivity.class);

        Bundle bundle = new Bundle();

        bundle.putSerializable("PUSH_NOTIFICATION", mPushMessage);
        bundle.putInt("key_logic_code", mPushMessage.getTipo()); // Logic code -> 1,2,3,4,etc.
        bundle.putString("key_video", mPushMessage.getYoutube());
        bundle.putString("key_notification_tittle", mPushMessage.getTitle());
        bundle.putString("key_notification_message", mPushMessage.getMsg());

        intentVideo.putExtras(bundle);

        intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentVideo);
    }
    //endregion
}
