/*
 * Robolectric tests of MainActivity's tabs once a complex is chosen. Each test opens the activity
 * through elegirComplejo, selects a tab and waits for its RecyclerView to have rows before
 * clicking a row. Clicks are checked by the next started intent (siguiente), by the dialog button
 * btOk, or by the pager's current item. Tab 1 holds upcoming shows, tab 2 premieres and tab 3
 * news, and news actions move the pager to page 2 or 0. One test binds the movie and show adapters
 * directly to check a recycled row's poster, and another pulls the news list to refresh it.
 */
package com.lanmerix.cine.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.BuildConfig;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.EstrenoActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.views.adapters.PeliculasAdapter;
import com.lanmerix.cine.views.adapters.ProximasFuncionesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static com.lanmerix.cine.activities.ComplejosActivityTest.tirar;
import static org.junit.Assert.assertEquals;

/** Las pestañas de MainActivity tras elegir el complejo: estrenos, próximas funciones y novedades. */
@RunWith(RobolectricTestRunner.class)
public class PestanasPrincipalesTest extends StandInTestBase {

    /**
     * Rebuilt before each test by abrirMain, so no test sees another test's activity.
     */
    private MainActivity mActivity;

    @Before
    public void abrirMain() {
        mActivity = Robolectric.buildActivity(MainActivity.class, elegirComplejo("Complejo Centro")).setup().get();
    }

    /** Selecciona la pestaña y espera que su lista tenga filas. */
    private RecyclerView lista(int tab, int id) {
        ((TabLayout) mActivity.findViewById(R.id.main_tabs)).getTabAt(tab).select();
        // The view can be absent until the selected tab's page is built, so null is checked before
        // the cast; a child count above zero means rows were laid out.
        esperar(() -> mActivity.findViewById(id) != null && ((RecyclerView) mActivity.findViewById(id)).getChildCount() > 0);
        return mActivity.findViewById(id);
    }

    @Test
    public void unEstrenoAbreSuDetalle() {
        RecyclerView estrenos = lista(2, R.id.estrenos_recycler_view);
        // Exactly two premieres are expected from the served data; the first one is the one
        // clicked below.
        assertEquals(2, estrenos.getAdapter().getItemCount());
        RecyclerView.ViewHolder primero = fila(estrenos, 0);
        assertEquals("La Última Estación", texto(primero, R.id.tv_nombre_estreno));

        primero.itemView.performClick();
        // The click starts EstrenoActivity with premiere code 201 as the cod_estreno extra; that
        // intent then builds the detail activity, whose title and synopsis are read.
        Intent intent = siguiente();
        assertEquals(201, intent.getIntExtra("cod_estreno", -1));
        EstrenoActivity estreno = Robolectric.buildActivity(EstrenoActivity.class, intent).setup().get();
        assertEquals("La Última Estación", ((TextView) estreno.findViewById(R.id.tv_titulo)).getText().toString());
        assertEquals("Un tren nocturno se detiene en una estación que no figura en ningún mapa.",
                ((TextView) estreno.findViewById(R.id.tv_sinopsis)).getText().toString());
    }

    /** La primera función por venir (hora actual + 90 min) se muestra con su película y pasa a la venta. */
    @Test
    public void lasProximasFuncionesDeHoyLlevanALaVenta() {
        // Calendar.getInstance reads the machine's local clock, so which branch runs depends on
        // when the test is run.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 5) {
            // De 5 a 6 solo siguen las de trasnoche hasta las 06:00; los datos no tienen y la pestaña lo dice.
            ((TabLayout) mActivity.findViewById(R.id.main_tabs)).getTabAt(1).select();
            esperar(() -> mActivity.findViewById(R.id.layout_no_hay_funciones) != null
                    && mActivity.findViewById(R.id.layout_no_hay_funciones).getVisibility() == View.VISIBLE);
            return;
        }
        // Tab 1 holds the upcoming shows; its first row must be the show described in the doc
        // comment.
        RecyclerView.ViewHolder primera = fila(lista(1, R.id.rv_funciones), 0);
        assertEquals("El Faro del Sur", texto(primera, R.id.tv_titulo_pelicula));
        assertEquals("Castellano", texto(primera, R.id.tv_idioma));
        assertEquals("1", texto(primera, R.id.tv_sala));

        primera.itemView.performClick();
        // Entre las 0 y las 6 la función es de trasnoche y se confirma primero.
        Dialog trasnoche = ShadowDialog.getLatestDialog();
        // getLatestDialog can return null or an older dialog that is already closed, so the button
        // is pressed only on a dialog that is showing.
        if (trasnoche != null && trasnoche.isShowing()) trasnoche.findViewById(R.id.btOk).performClick();
        Intent venta = siguiente();
        assertEquals(VentaActivity.class.getName(), venta.getComponent().getClassName());
        // The sale screen receives the movie and show codes of that first row.
        assertEquals(101, venta.getIntExtra("cod_pelicula", -1));
        assertEquals(5001, venta.getIntExtra("cod_funcion", -1));
    }

    /** Las novedades llegan en orden inverso: 4 cupones, 3 calificar, 2 estrenos, 1 cartelera. */
    @Test
    public void cadaNovedadHaceSuAccion() {
        // Kept to check which page the estrenos and cartelera news switch to.
        ViewPager pager = mActivity.findViewById(R.id.main_pager);
        RecyclerView novedades = lista(3, R.id.anuncios_recycler_view);
        assertEquals(4, novedades.getAdapter().getItemCount());
        assertEquals("Cupones", texto(fila(novedades, 0), R.id.tv_titulo));

        // Without a registered email the coupons news leads to LoginActivity; once the email is
        // set below, the same row opens CuponesPromocionesActivity instead.
        aceptar(novedades, 0);
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());

        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        aceptar(novedades, 0);
        assertEquals(CuponesPromocionesActivity.class.getName(), siguiente().getComponent().getClassName());
        aceptar(novedades, 1);
        // Row 1 (rating the app) opens the store page for this app's own package id.
        assertEquals("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID, siguiente().getDataString());
        aceptar(novedades, 2);
        // Row 2 moves the pager to the premieres page.
        assertEquals(2, pager.getCurrentItem());
        // The news tab is selected again because the pager left it; lista waits for its rows
        // before row 3 is clicked.
        novedades = lista(3, R.id.anuncios_recycler_view);
        aceptar(novedades, 3);
        // Row 3 (cartelera) moves the pager to page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    /** Una fila de cartelera o de próximas funciones reusada para una película sin imágenes no muestra el póster previo. */
    @Test
    public void unaFilaReusadaSinImagenNoMuestraElPosterAnterior() {
        // The second movie's images are cleared, so position 1 is a movie with no poster while
        // position 0 keeps its own.
        ArrayList<Pelicula> peliculas = PeliculasDAO.getInstance(mContext).getPeliculasTodas();
        peliculas.get(1).setImagenes("");
        ArrayList<Funcion> funciones = new ArrayList<>();
        for (Pelicula pelicula : peliculas) {
            // Each show is tied to its movie by setPelicula, so the shows adapter draws its poster
            // from the same movie as the movies adapter.
            funciones.add(new Funcion(0, pelicula.getCodigo(), "", "20:00", 1, "Castellano"));
            funciones.get(funciones.size() - 1).setPelicula(pelicula);
        }
        for (RecyclerView.Adapter<?> adaptador : Arrays.asList(new PeliculasAdapter(mActivity, peliculas),
                new ProximasFuncionesAdapter(mActivity, funciones))) {
            // Both adapters go through the same steps: bind position 0, wait until its poster is a
            // bitmap that is not the placeholder, rebind that same holder to position 1, and
            // expect the placeholder.
            RecyclerView lista = listaCon(mActivity, adaptador);
            RecyclerView.ViewHolder fila = reusar(lista, 0);
            ImageView poster = fila.itemView.findViewById(R.id.img_poster);
            esperar(() -> poster.getDrawable() instanceof BitmapDrawable
                    && Shadows.shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.placeholder);
            // Rebinding the holder that already shows position 0's poster is what would expose a
            // poster left over from the earlier bind.
            enlazar(lista, fila, 1);
            assertEquals(R.drawable.placeholder, Shadows.shadowOf(poster.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Clicks a news row and confirms its dialog; getLatestDialog's result is used without a null
     * check, so each row clicked here must open a dialog.
     */
    private static void aceptar(RecyclerView novedades, int posicion) {
        fila(novedades, posicion).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
    }

    /** Al tirar para actualizar, la lista nueva llega al adaptador. */
    @Test
    public void actualizarLasNovedadesLasRedibuja() throws Exception {
        RecyclerView novedades = lista(3, R.id.anuncios_recycler_view);
        // The SwipeRefreshLayout is taken as the RecyclerView's grandparent, so this line depends
        // on how the layout is nested.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) novedades.getParent().getParent();
        // La primera respuesta rehace la lista y pide otra: se espera a que ambas lleguen.
        esperar(() -> !swipe.isRefreshing());
        // A one-element array lets the anonymous observer set a flag that the lambda below reads,
        // since a plain local would have to be effectively final.
        final boolean[] redibujada = {false};
        // Registered only after the first refreshes settle, so their earlier changes cannot set
        // the flag.
        novedades.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redibujada[0] = true;
            }
        });
        tirar(swipe);
        esperar(() -> redibujada[0]);
        // The redrawn list still holds the same four news items.
        assertEquals(4, novedades.getAdapter().getItemCount());
    }
}
