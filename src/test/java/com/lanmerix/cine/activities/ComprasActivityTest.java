/*
 * Tests the purchases screen for a client who has a registration email and has chosen Complejo
 * Centro in @Before. One test follows a purchase to its tickets and its code, and another leaves
 * and returns while the tickets load. The third taps a row right after the adapter is told its
 * data changed.
 */
package com.lanmerix.cine.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ComprasActivityTest extends StandInTestBase {

    @Before
    public void clienteConComplejo() {
        elegirComplejo("Complejo Centro");
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
    }

    @Test
    public void listaLasComprasDelEmailYAbreSusEntradasYSuCodigo() throws Exception {
        ComprasActivity compras = Robolectric.buildActivity(ComprasActivity.class).setup().get();
        View compra = fila(compras.findViewById(R.id.rv_compras), 3, R.id.tv_titulo_pelicula, "Noche de Cometas");

        compra.findViewById(R.id.btn_detalle).performClick();
        EntradasActivity entradas = Robolectric.buildActivity(EntradasActivity.class, siguiente()).setup().get();
        RecyclerView lista = entradas.findViewById(R.id.rv_entradas);
        esperar(() -> lista.getAdapter() != null);
        // The Noche de Cometas purchase has three tickets.
        assertEquals(3, lista.getAdapter().getItemCount());

        compra.findViewById(R.id.btn_code).performClick();
        // The code button shows that purchase's own code, V7002AG.
        assertEquals("V7002AG", codigoMostrado(compras));
    }

    @Test
    public void lasEntradasCarganAunqueSeSalgaDuranteLaCarga() {
        ComprasActivity compras = Robolectric.buildActivity(ComprasActivity.class).setup().get();
        fila(compras.findViewById(R.id.rv_compras), 3, R.id.tv_titulo_pelicula, "Noche de Cometas").findViewById(R.id.btn_detalle).performClick();
        EntradasActivity entradas = salirYVolverDuranteLaCarga(EntradasActivity.class, siguiente());
        RecyclerView lista = entradas.findViewById(R.id.rv_entradas);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getItemCount());
    }

    /** Un toque mientras la lista se actualiza, con la posición de la fila aún sin conocer, no hace nada. */
    @Test
    public void unToqueMientrasLaListaSeActualizaNoHaceNada() {
        ComprasActivity compras = Robolectric.buildActivity(ComprasActivity.class).setup().get();
        RecyclerView lista = compras.findViewById(R.id.rv_compras);
        View compra = fila(lista, 3, R.id.tv_titulo_pelicula, "Noche de Cometas");
        // notifyDataSetChanged leaves the held row without a known adapter position until the next
        // layout, and the tap lands in that gap.
        lista.getAdapter().notifyDataSetChanged();
        compra.findViewById(R.id.btn_code).performClick();
        // The code dialog is looked up by the empty tag, and null means the tap showed none.
        assertNull(compras.getSupportFragmentManager().findFragmentByTag(""));
    }
}
