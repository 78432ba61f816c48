package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.utils.Constants;

/**
 * Destino de la notificación de cupón nuevo: abre los cupones y promociones.
 */
public class NuevoCuponActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CuponesPromocionesActivity.class);
        // The flag makes Back from the promotions screen start MainActivity.
        intent.putExtra(Constants.KEY_STARTED_BY_PUSH, true);
        startActivity(intent);
        // This activity has no layout and leaves the back stack at once.
        finish();
    }
}
