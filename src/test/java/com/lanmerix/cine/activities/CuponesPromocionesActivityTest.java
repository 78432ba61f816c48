package com.lanmerix.cine.activities;

import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CuponesPromocionesActivityTest extends StandInTestBase {

    @Test
    public void listaLosCuponesYPromocionesDelComplejoYAbreElCodigoDeUnCupon() throws Exception {
        elegirComplejo("Complejo Norte");
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        CuponesPromocionesActivity pantalla = Robolectric.buildActivity(CuponesPromocionesActivity.class).setup().get();

        fila(pantalla.findViewById(R.id.rv_promociones), 1, R.id.tv_titulo, "Jubilados");
        fila(pantalla.findViewById(R.id.rv_cupones), 1, R.id.tv_codigo, "880021").performClick();
        assertEquals("880021", codigoMostrado(pantalla));
    }
}
