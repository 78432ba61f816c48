package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.utils.Constants;
import com.squareup.picasso.Picasso;

/**
 * Modal de una notificación con imagen: título, mensaje, la imagen ("key_video" trae su URL) y un
 * botón que sigue la acción de la notificación según "key_logic_code".
 */
public class ModalNotificationImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_notification);
        ((TextView) findViewById(R.id.tv_modal_titulo)).setText(getIntent().getStringExtra(Constants.KEY_NOTIFICATION_TITTLE));
        ((TextView) findViewById(R.id.tv_modal_mensaje)).setText(getIntent().getStringExtra(Constants.KEY_NOTIFICATION_MESSAGE));
        // The video modal overrides mostrarMedia, so this call shows the image or the video.
        mostrarMedia(getIntent().getStringExtra(Constants.KEY_VIDEO));
        findViewById(R.id.btn_modal_accion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seguirAccion();
            }
        });
    }

    protected void mostrarMedia(String url) {
        // A null or empty URL leaves the image view as the layout sets it.
        if (url != null && !url.isEmpty())
            Picasso.with(this).load(url).into((ImageView) findViewById(R.id.iv_modal_imagen));
    }

    /**
     * Reenvía la notificación, sin imagen ni video, a PushNotificationActivity, que abre la
     * pantalla que corresponde a su tipo.
     */
    private void seguirAccion() {
        PushMessage push = (PushMessage) getIntent().getSerializableExtra(Constants.PUSH_NOTIFICATION);
        Intent intent = new Intent(this, PushNotificationActivity.class);
        // The logic code is sent as a string under the type key, and becomes "0" when the extra is
        // missing.
        intent.putExtra(PushMessage.NOTIFICATION_TYPE, String.valueOf(getIntent().getIntExtra(Constants.KEY_LOGIC_CODE, 0)));
        // Without a serialized PushMessage, only the type is forwarded.
        if (push != null) {
            // The movie id is sent as a string, as the type is.
            intent.putExtra(PushMessage.ID_PELICULA, String.valueOf(push.getPeliculaId()));
            intent.putExtra(PushMessage.CODIGO_BARRA, push.getCodigoBarras());
            intent.putExtra(PushMessage.CODIGO_CUPON, push.getCodigoCupon());
        }
        startActivity(intent);
        // Finishing keeps the modal from staying under the opened screen.
        finish();
    }
}
