package com.lanmerix.cine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Pasos comunes de las pruebas de cuenta, compras y cupones: elegir el complejo como el usuario,
 * seguir a la pantalla que la app abre, tomar una fila de una lista y leer un código mostrado.
 */
abstract class CuentaTestBase extends StandInTestBase {

    /** Elige el complejo en ComplejosActivity; devuelve el intent con que la app sigue (MainActivity). */
    static Intent elegirComplejo(String nombre) {
        ComplejosActivity complejos = Robolectric.buildActivity(ComplejosActivity.class).setup().get();
        ListView lista = complejos.findViewById(R.id.lv_complejos);
        esperar(() -> complejos.findViewById(R.id.pb_complejos).getVisibility() == View.GONE);
        int pos = lista.getAdapter().getItem(0).equals(nombre) ? 0 : 1;
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        return siguiente();
    }

    static Intent siguiente() {
        final Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Cuando la lista tiene n filas, la fila cuyo TextView id muestra el texto dado. */
    static View fila(RecyclerView lista, int n, int id, String texto) {
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == n);
        lista.measure(0, 0);
        lista.layout(0, 0, 1080, 100000);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto.equals(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString()))
                return lista.getChildAt(i);
        throw new AssertionError(texto);
    }

    /** Lee con zxing el código de barras o QR que muestra la imagen. */
    static String leer(ImageView imagen) throws Exception {
        Bitmap bmp = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        int[] pixeles = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixeles, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource fuente = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixeles);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(fuente))).getText();
    }

    /** El código del diálogo de canje (CodigoCanjeFragment, tag "") abierto en la actividad. */
    static String codigoMostrado(AppCompatActivity actividad) throws Exception {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("") != null);
        ImageView barras = actividad.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.img_barcode);
        esperar(() -> barras.getVisibility() == View.VISIBLE);
        return leer(barras);
    }
}
