/*
 * Tests the coupons and promotions screen of a chosen complex. It covers listing both kinds and
 * opening a coupon's code, starting offline and recovering, and rebinding recycled cards. The
 * offline test removes the active network through the ConnectivityManager shadow, then restores
 * the saved NetworkInfo and fires the refresh listener with tirar.
 */
package com.lanmerix.cine.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import static com.lanmerix.cine.activities.ComplejosActivityTest.tirar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CuponesPromocionesActivityTest extends StandInTestBase {

    @Test
    public void listaLosCuponesYPromocionesDelComplejoYAbreElCodigoDeUnCupon() throws Exception {
        elegirComplejo("Complejo Norte");
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        CuponesPromocionesActivity pantalla = Robolectric.buildActivity(CuponesPromocionesActivity.class).setup().get();

        fila(pantalla.findViewById(R.id.rv_promociones), 1, R.id.tv_titulo, "Jubilados");
        // Tapping a coupon card opens the code view with that coupon's number, 880021.
        fila(pantalla.findViewById(R.id.rv_cupones), 1, R.id.tv_codigo, "880021").performClick();
        assertEquals("880021", codigoMostrado(pantalla));
    }

    /** Sin conexión no hay cupones ni queda cargando; vuelta la conexión, tirar para actualizar los muestra. */
    @Test
    public void sinConexionNoQuedaCargandoYAlActualizarMuestraLosCupones() throws Exception {
        elegirComplejo("Complejo Norte");
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        // The connected NetworkInfo is saved first so the same value can be restored after the
        // offline start.
        NetworkInfo conectada = cm.getActiveNetworkInfo();
        ShadowConnectivityManager red = Shadows.shadowOf(cm);
        red.setActiveNetworkInfo(null);
        CuponesPromocionesActivity pantalla = Robolectric.buildActivity(CuponesPromocionesActivity.class).setup().get();
        SwipeRefreshLayout swipe = pantalla.findViewById(R.id.swipe_refresh_cupones);
        // With no network the empty-coupons message must show and the spinner must be off, not
        // left loading.
        esperar(() -> pantalla.findViewById(R.id.tv_empty_cupones).getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());

        red.setActiveNetworkInfo(conectada);
        tirar(swipe);
        // After the pull the coupon rows appear, and the list replaces the empty message.
        fila(pantalla.findViewById(R.id.rv_cupones), 1, R.id.tv_codigo, "880021");
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.rv_cupones).getVisibility());
        assertEquals(View.GONE, pantalla.findViewById(R.id.tv_empty_cupones).getVisibility());
    }

    /** Una tarjeta reusada muestra solo lo del cupón o la promoción nuevos, y no el póster que aún cargaba. */
    @Test
    public void unaTarjetaReusadaNoConservaLoDelCuponOLaPromocionAnterior() {
        elegirComplejo("Complejo Centro");
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        CuponesPromocionesActivity pantalla = Robolectric.buildActivity(CuponesPromocionesActivity.class).setup().get();

        // El cupón 880012 (película y función) y luego el 880011 (ninguna), con su póster aún bajando
        // para otra tarjeta que muestra el 880012.
        RecyclerView cupones = pantalla.findViewById(R.id.rv_cupones);
        View conPoster = fila(cupones, 3, R.id.tv_codigo, "880012");
        esperar(() -> conPoster.findViewById(R.id.layout_imagen).getVisibility() == View.VISIBLE);
        // Dropping the poster URL from Picasso's cache makes the next bind fetch it again, so a
        // load is in flight while the reused card is rebound.
        Picasso.with(pantalla).invalidate(server.getBaseUrl() + "/img/faro.png");
        // otra is bound once to 880012 and keeps that poster load. reusada is bound to 880012 and
        // then to 880011, which is the case of a card reused before its poster arrived.
        RecyclerView.ViewHolder otra = reusar(cupones), reusada = reusar(cupones);
        enlazar(cupones, otra, 1);
        enlazar(cupones, reusada, 1, 0);
        // Waiting for otra's image means the poster has arrived before reusada is checked.
        esperar(() -> otra.itemView.findViewById(R.id.layout_imagen).getVisibility() == View.VISIBLE);
        // All three sections must be GONE on reusada, because 880011 has no film or showing and
        // the poster belonged to its earlier bind.
        for (int id : new int[]{R.id.layout_imagen, R.id.layout_pelicula, R.id.layout_funcion}) {
            assertEquals(View.GONE, reusada.itemView.findViewById(id).getVisibility());
        }

        // La promoción "Funcion especial" (fechas, película y función) y luego "Socios" (nada de eso).
        RecyclerView promociones = pantalla.findViewById(R.id.rv_promociones);
        fila(promociones, 4, R.id.tv_titulo, "Socios");
        // The promotion holder moves from Funcion especial, which has all three parts, to Socios,
        // which has none of them.
        RecyclerView.ViewHolder promocion = reusar(promociones, 1, 3);
        for (int id : new int[]{R.id.tv_fechas, R.id.layout_pelicula, R.id.layout_funcion}) {
            assertEquals(View.GONE, promocion.itemView.findViewById(id).getVisibility());
        }
    }
}
