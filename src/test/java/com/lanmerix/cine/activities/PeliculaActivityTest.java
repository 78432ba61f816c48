/*
 * Tests the film screen reached by tapping the first film of Complejo Centro's cartelera, which
 * @Before does and stores in mActivity. The tests cover the date tabs and the showing passed to
 * VentaActivity, the details screen and trailer, and sharing with storage permissions. Others
 * cover screens stopped, left or recreated while loading. Some tests build their own
 * PeliculaActivity or DetallesPeliculaActivity from a fresh intent instead of using mActivity.
 */
package com.lanmerix.cine.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;

import static com.lanmerix.cine.activities.ComplejosActivityTest.abrirCartelera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeliculaActivityTest extends StandInTestBase {

    private PeliculaActivity mActivity;

    /** Elige el complejo y toca la primera película de la cartelera ("El Faro del Sur", 101). */
    @Before
    public void abrirPelicula() {
        abrirCartelera(elegirComplejo("Complejo Centro")).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = siguiente();
        assertEquals(101, intent.getIntExtra("cod_pelicula", -1));
        mActivity = Robolectric.buildActivity(PeliculaActivity.class, intent).setup().get();
    }

    @Test
    public void muestraLasFuncionesPorFechaYPasaLaElegidaALaVenta() {
        // The tab view exists before the film loads, so the wait checks both that it is there and
        // that it has tabs.
        esperar(() -> mActivity.findViewById(R.id.tabs_cartelera) != null
                && ((TabLayout) mActivity.findViewById(R.id.tabs_cartelera)).getTabCount() > 0);
        TabLayout tabs = mActivity.findViewById(R.id.tabs_cartelera);
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        // The expected tab title is tomorrow's date in the showing format, upper-cased with dots
        // removed. The loop walks the tabs until one matches, and if none does, getTabAt returns
        // null past the end and the test fails with an exception.
        String titulo = DateUtils.formatoApiShortToFormatoFuncion(DateUtils.calendarToStringApiShort(manana))
                .toUpperCase().replace(".", "");
        int tab = 0;
        while (!titulo.equals(tabs.getTabAt(tab).getText().toString())) tab++;
        tabs.getTabAt(tab).select();

        ViewPager pager = mActivity.findViewById(R.id.cartelera_viewpager);
        final int pagina = tab;
        // The wait needs the selected page fragment's view before its showings list can be read.
        esperar(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(pagina).getView() != null);
        RecyclerView funciones = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pagina).getView().findViewById(R.id.rv_funciones);
        // Tomorrow has two showings, 18:30 in Sala 1 and then 22:40.
        esperar(() -> funciones.getChildCount() == 2);
        RecyclerView.ViewHolder fila = funciones.findViewHolderForAdapterPosition(0);
        assertEquals("18:30 hs", texto(fila, R.id.tv_horario));
        assertEquals("Castellano", texto(fila, R.id.tv_tipo_funcion));
        assertEquals("Sala 1", texto(fila, R.id.tv_sala));
        assertEquals("22:40 hs", texto(funciones.findViewHolderForAdapterPosition(1), R.id.tv_horario));

        fila.itemView.performClick();
        Intent venta = siguiente();
        assertEquals(VentaActivity.class.getName(), venta.getComponent().getClassName());
        assertEquals(101, venta.getIntExtra("cod_pelicula", -1));
        // The film code and the tapped showing's code, 5007, both travel to the sale screen.
        assertEquals(5007, venta.getIntExtra("cod_funcion", -1));
    }

    /** Detenida mientras la primera fecha lee sus funciones, al volver la pantalla las muestra. */
    @Test
    public void detenidaMientrasCargaLasFuncionesAlVolverLasMuestra() {
        // Tasks are held from here on, and correrTareas is called inside the waits, so loading
        // moves forward only when the test runs it. The pause and stop then land while the first
        // date is still loading.
        retenerTareas();
        ActivityController<PeliculaActivity> controlador = Robolectric.buildActivity(PeliculaActivity.class, mActivity.getIntent()).setup();
        // The condition becomes true once the first page view exists, and until then each round
        // runs the held tasks.
        esperar(() -> primeraFecha(controlador.get()) != null || correrTareas());
        controlador.pause().stop();
        controlador.start().resume();
        RecyclerView funciones = primeraFecha(controlador.get()).findViewById(R.id.rv_funciones);
        esperar(() -> correrTareas() || funciones.getAdapter() != null);
        assertTrue(funciones.getAdapter().getItemCount() > 0);
    }

    /** La vista de la primera fecha, si ya la hay. */
    private static View primeraFecha(PeliculaActivity activity) {
        ViewPager pager = activity.findViewById(R.id.cartelera_viewpager);
        // Returns null while the pager or its adapter is missing; otherwise it returns the first
        // page fragment's view, which can itself still be null.
        return pager == null || pager.getAdapter() == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    @Test
    public void muestraLosDetallesYElTrailer() {
        esperar(() -> mActivity.findViewById(R.id.tabs_cartelera) != null);
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.action_detalles_pelicula);
        Intent intent = siguiente();
        assertEquals(101, intent.getIntExtra("cod_pelicula", -1));
        DetallesPeliculaActivity detalles = Robolectric.buildActivity(DetallesPeliculaActivity.class, intent).setup().get();
        esperar(() -> detalles.findViewById(R.id.tv_sinopsis) != null);
        assertEquals("El Faro del Sur", ((TextView) detalles.findViewById(R.id.tvToolbarTitle)).getText().toString());
        assertEquals("Un farero solitario recibe una carta que cambia su vida.",
                ((TextView) detalles.findViewById(R.id.tv_sinopsis)).getText().toString());

        detalles.findViewById(R.id.btn_trailer).performClick();
        Intent trailer = siguiente();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        // The trailer opens outside the app as a VIEW intent on the video URL from the film data.
        assertEquals("https://www.youtube.com/watch?v=AbCdEfGhIj1", trailer.getDataString());
    }

    @Test
    public void laPeliculaCargaAunqueSeSalgaDuranteLaCarga() {
        // The activity returned after leaving and coming back mid-load must still reach its tabs.
        PeliculaActivity pelicula = salirYVolverDuranteLaCarga(PeliculaActivity.class,
                new Intent(mContext, PeliculaActivity.class).putExtra("cod_pelicula", 101));
        esperar(() -> pelicula.findViewById(R.id.tabs_cartelera) != null);
    }

    @Test
    public void sinLaPeliculaElMenuDeDetallesNoAbreNada() {
        // The server knows no film 999, and the progress bar hiding marks the end of that failed
        // load.
        PeliculaActivity pelicula = Robolectric.buildActivity(PeliculaActivity.class,
                new Intent(mContext, PeliculaActivity.class).putExtra("cod_pelicula", 999)).setup().get();
        esperar(() -> pelicula.findViewById(R.id.pelicula_progress_bar).getVisibility() == View.GONE);
        Shadows.shadowOf(pelicula).clickMenuItem(R.id.action_detalles_pelicula);
        // No started activity means the details item does nothing when there is no film.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void losDetallesGiradosMuestranLaPeliculaUnaVez() {
        ActivityController<DetallesPeliculaActivity> controller = Robolectric.buildActivity(DetallesPeliculaActivity.class,
                new Intent(mContext, DetallesPeliculaActivity.class).putExtra("cod_pelicula", 101)).setup();
        esperar(() -> controller.get().findViewById(R.id.tv_sinopsis) != null);
        // recreate rebuilds the activity as a rotation would. The extra round before counting
        // gives late results time to land, so a second copy of the details would show up as two
        // children.
        DetallesPeliculaActivity detalles = controller.recreate().get();
        esperar(() -> "El Faro del Sur".contentEquals(((TextView) detalles.findViewById(R.id.tvToolbarTitle)).getText()));
        esperar(() -> true);
        assertEquals(1, ((ViewGroup) detalles.findViewById(R.id.detalles_container)).getChildCount());
        assertNull(textoEnPantalla(detalles, "Error al cargar la película"));
    }

    /**
     * Film 105 has no trailer, so the button must show a message and leave the screen open.
     */
    @Test
    public void sinTrailerLoDiceEnLugarDeCerrarse() {
        // "Viaje al Centro del Mar" no tiene tráiler.
        DetallesPeliculaActivity detalles = Robolectric.buildActivity(DetallesPeliculaActivity.class,
                new Intent(mContext, DetallesPeliculaActivity.class).putExtra("cod_pelicula", 105)).setup().get();
        esperar(() -> detalles.findViewById(R.id.tv_sinopsis) != null);
        detalles.findViewById(R.id.btn_trailer).performClick();
        esperar(() -> textoEnPantalla(detalles, "El tráiler no está disponible") != null);
    }

    /** Desde la película y desde sus detalles: el permiso se pide, se concede, y se comparte el póster con el enlace. */
    @Test
    public void compartirPideElPermisoYComparteLaPelicula() {
        esperar(() -> mActivity.findViewById(R.id.tabs_cartelera) != null);
        compartir(mActivity, () -> mActivity.findViewById(R.id.fab_share_pelicula).performClick());

        Shadows.shadowOf(mActivity).clickMenuItem(R.id.action_detalles_pelicula);
        DetallesPeliculaActivity detalles = Robolectric.buildActivity(DetallesPeliculaActivity.class, siguiente()).setup().get();
        esperar(() -> detalles.findViewById(R.id.tv_sinopsis) != null);
        compartir(detalles, () -> Shadows.shadowOf(detalles).clickMenuItem(R.id.action_share));
    }

    private void compartir(Activity activity, Runnable tocar) {
        // En el dispositivo Pictures está dentro del almacenamiento externo; en Robolectric son dos carpetas.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        String[] permisos = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions start denied, so the share must request them first, and that request
        // shows up as a started REQUEST_PERMISSIONS intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permisos);
        tocar.run();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", siguiente().getAction());
        ShadowActivity.PermissionsRequest pedido = Shadows.shadowOf(activity).getLastRequestedPermission();
        // The grant is set on the shadow application and then reported to the activity through
        // onRequestPermissionsResult with the same request code.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permisos);
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After the grant, the share goes out as a chooser wrapping an ACTION_SEND. It carries the
        // title, a page link built from the base URL, complex 834 and film 101, and the poster as
        // a content URI under the app's provider authority.
        Intent chooser = siguiente();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("El Faro del Sur - Cine | Más información en - " + server.getBaseUrl() + "/834/Pelicula.php?idDB=101",
                envio.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(envio.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.lanmerix.emax.provider/"));
    }
}
