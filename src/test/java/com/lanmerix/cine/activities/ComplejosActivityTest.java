/*
 * Picking a complex from the list stores it as default and current, marks data up to date and
 * opens MainActivity, whose cartelera then shows that complex's films. The test then forces a
 * refresh through the pull-to-refresh listener and switches complexes from the menu. The static
 * helpers abrirCartelera and tirar are reused by other test classes.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComplejosActivityTest extends StandInTestBase {

    /** Abre MainActivity y espera la cartelera (PeliculasFragment). */
    public static RecyclerView abrirCartelera(Intent main) {
        return abrirCartelera(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    /**
     * The wait needs both an adapter and at least one laid-out child, so callers can read rows
     * straight away.
     */
    private static RecyclerView abrirCartelera(MainActivity activity) {
        RecyclerView cartelera = activity.findViewById(R.id.peliculas_recycler_view);
        esperar(() -> cartelera.getAdapter() != null && cartelera.getChildCount() > 0);
        return cartelera;
    }

    /** Lo que hace el gesto de tirar hacia abajo: llama al oyente que la pantalla registró. */
    public static void tirar(SwipeRefreshLayout swipe) throws Exception {
        // mListener is read by reflection because SwipeRefreshLayout keeps it private.
        // setRefreshing(true) first sets the state a real pull leaves, so tests can then wait for
        // the screen to turn it off.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(swipe)).onRefresh();
    }

    @Test
    public void elegirUnComplejoLlenaSuCarteleraYSeActualiza() throws Exception {
        ListView lista = listaDeComplejos();
        // The server lists two complexes, and the list items are the complex names as strings.
        assertEquals(2, lista.getCount());
        assertEquals("Complejo Centro", lista.getItemAtPosition(0));
        Shadows.shadowOf(lista).performItemClick(0);
        Intent main = siguiente();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Complejo Centro", ApplicationData.getComplejoDefault(mContext));
        assertTrue(ApplicationData.getComplejoActual(mContext).contains("Complejo Centro"));
        assertTrue(ApplicationData.isDataUpToDate(mContext));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView cartelera = abrirCartelera(activity);
        assertEquals(5, cartelera.getAdapter().getItemCount());
        assertEquals("El Faro del Sur", texto(cartelera.findViewHolderForAdapterPosition(0), R.id.tv_nombre));

        // Marking the data stale before the pull lets the later isDataUpToDate check show that the
        // refresh really ran and succeeded.
        ApplicationData.setDataUpToDate(mContext, false);
        // In this layout the SwipeRefreshLayout is the recycler's grandparent, and the cast
        // depends on that nesting.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) cartelera.getParent().getParent();
        tirar(swipe);
        esperar(() -> !swipe.isRefreshing());
        assertTrue(ApplicationData.isDataUpToDate(mContext));
        assertEquals(5, cartelera.getAdapter().getItemCount());

        // Cambiar de complejo desde el menú muestra la cartelera del otro.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_cambiar_complejo);
        assertEquals(ComplejosActivity.class.getName(), siguiente().getComponent().getClassName());
        // Complejo Norte has four films, against Centro's five, with Noche de Cometas first and La
        // Casa del Bosque third.
        RecyclerView norte = abrirCartelera(elegirComplejo("Complejo Norte"));
        assertEquals(4, norte.getAdapter().getItemCount());
        assertEquals("Noche de Cometas", texto(fila(norte, 0), R.id.tv_nombre));
        assertEquals("La Casa del Bosque", texto(fila(norte, 2), R.id.tv_nombre));
    }
}
