/*
 * Robolectric tests for the purchase-code screen. ComprasActivity is opened with a registered
 * email and a purchase code as an intent extra, and its fragment is looked up by tag. The barcode
 * and QR images are then decoded with ZXing readers to check that both carry that same code. The
 * second test holds background tasks before setup, and pauses, stops, restarts and resumes the
 * activity while they are held; it then checks that both images still decode. Waits go through
 * esperar from the base class, because the images only appear after setup returns.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.oned.Code39Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CodigoCanjeFragmentTest extends StandInTestBase {

    @Test
    public void muestraElCodigoDeLaCompraEnBarrasYEnQr() throws Exception {
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        Intent intent = new Intent(mContext, ComprasActivity.class).putExtra(Constants.KEY_CODIGO_BARRA_COMPRA, "V7002AG");
        ComprasActivity compras = Robolectric.buildActivity(ComprasActivity.class, intent).setup().get();
        esperar(() -> compras.getSupportFragmentManager().findFragmentByTag("") != null);
        View vista = compras.getSupportFragmentManager().findFragmentByTag("").getView();
        // Only the QR image is waited on; the barcode is decoded right after, on the strength of
        // the same wait.
        esperar(() -> ((ImageView) vista.findViewById(R.id.img_qr_code)).getDrawable() != null);
        assertEquals("V7002AG", leer(vista.findViewById(R.id.img_barcode), new Code39Reader()));
        assertEquals("V7002AG", leer(vista.findViewById(R.id.img_qr_code), new QRCodeReader()));
        // Pressing the QR button must show the QR container and hide the barcode container; both
        // visibilities are asserted.
        vista.findViewById(R.id.btn_qr).performClick();
        assertEquals(View.VISIBLE, vista.findViewById(R.id.qr).getVisibility());
        assertEquals(View.GONE, vista.findViewById(R.id.barcode).getVisibility());
    }

    /** Si se sale de la app mientras se generan los códigos, al volver el diálogo los muestra. */
    @Test
    public void detenidoMientrasGeneraLosCodigosAlVolverLosMuestra() throws Exception {
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        Intent intent = new Intent(mContext, ComprasActivity.class).putExtra(Constants.KEY_CODIGO_BARRA_COMPRA, "V7002AG");
        retenerTareas();
        ActivityController<ComprasActivity> controlador = Robolectric.buildActivity(ComprasActivity.class, intent).setup();
        // Because || short-circuits, correrTareas runs only while the fragment is still missing.
        esperar(() -> controlador.get().getSupportFragmentManager().findFragmentByTag("") != null || correrTareas());
        // The activity is stopped and restarted before the held tasks are run to completion.
        controlador.pause().stop();
        controlador.start().resume();
        View vista = controlador.get().getSupportFragmentManager().findFragmentByTag("").getView();
        // Here correrTareas is called first on each check, so pending tasks keep running until it
        // reports true or the QR drawable appears.
        esperar(() -> correrTareas() || ((ImageView) vista.findViewById(R.id.img_qr_code)).getDrawable() != null);
        assertEquals("V7002AG", leer(vista.findViewById(R.id.img_barcode), new Code39Reader()));
        assertEquals("V7002AG", leer(vista.findViewById(R.id.img_qr_code), new QRCodeReader()));
    }
}
