/*
 * Robolectric tests of SyncUtils against the local test server. Each call gets a new SyncUtils and
 * an Oyente, which records every callback by kind so the test can wait for it and read its success
 * flag and body. The first test runs the version sync before the full sync and the FCM
 * registration, then the single-table syncs. The next two check the purchase and account downloads
 * against the served data. The last two break URLs through ApplicationData and reset the cached
 * API factories, so each failing source shows in its own result while the others still report.
 */
package com.lanmerix.cine.sync;

import com.google.gson.Gson;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.*;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.pojos.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest extends StandInTestBase {

    /**
     * Used as the client's email for coupons, purchases and the client lookup.
     */
    private static final String EMAIL = "cliente@example.com";

    @Test
    public void syncTodoLlenaLasTablasRegistraLaClaveYCadaSyncAvisa() {
        // The FCM user and token are stored first so the full sync can register the token, which
        // the test later finds in the server's key set.
        ApplicationData.setFcmUserId(mContext, "sync-u1");
        ApplicationData.setFcmToken(mContext, "sync-token-1");
        Oyente o = new Oyente();
        // As ComplejosActivity does: the version first, the push server's base is built with it.
        new SyncUtils(mContext).syncVersion(o);
        assertTrue(o.exito("VERSION"));
        assertEquals("v1/", ApplicationData.getVersion(mContext));
        // The FCM factory is reset so its instance is rebuilt on the version stored just above,
        // not on one cached earlier.
        FcmAPI.Factory.resetInstance(mContext);
        new SyncUtils(mContext).syncTodo(o);
        assertTrue(o.exito("") && o.exito("COMPLEJOS"));
        // Counts and codes match the server's data: five movies, show 5001 of movie 101, two
        // premieres, and Complejo Norte with its Ultracine id.
        assertEquals(5, PeliculasDAO.getInstance(mContext).getPeliculasTodas().size());
        assertEquals(101, FuncionesDAO.getInstance(mContext).getFuncion(5001).getCodigoPelicula());
        assertEquals(2, EstrenosDAO.getInstance(mContext).getEstrenos().size());
        assertEquals(835, ComplejosDAO.getInstance(mContext).getComplejo("Complejo Norte").getIdUltracine());
        // The current complex is saved as Gson JSON before the complexes' proximity notifications
        // are counted.
        ApplicationData.setComplejoActual(mContext, new Gson().toJson(ComplejosDAO.getInstance(mContext).getComplejo("Complejo Centro")));
        assertEquals(2, NotificacionesGeofenceDAO.getInstance(mContext).getNotificacionesGeofence().size());
        esperar(() -> server.getFcmKeys().contains("sync-token-1"));

        // Deleting the FCM user must remove its token from the server's keys.
        new SyncUtils(mContext).borrarFcmUser(o, "sync-u1");
        esperar(() -> !server.getFcmKeys().contains("sync-token-1"));

        // A new listener is needed because o already holds a COMPLEJOS reply; exito would return
        // that one at once instead of waiting for the new sync.
        Oyente solo = new Oyente();
        new SyncUtils(mContext).syncPeliculas(solo);
        new SyncUtils(mContext).syncEstrenos(solo);
        new SyncUtils(mContext).syncFunciones(solo);
        new SyncUtils(mContext).syncComplejos(solo);
        assertTrue(solo.exito("PELICULAS") && solo.exito("ESTRENOS") && solo.exito("FUNCIONES")
                && solo.exito("COMPLEJOS"));
        // A second sync replaces the complexes' proximity notifications instead of adding to them.
        assertEquals(2, NotificacionesGeofenceDAO.getInstance(mContext).getNotificacionesGeofence().size());
    }

    @Test
    public void lasDescargasDeLaCompraRespondenALaFuncionYElComplejoPedidos() {
        Oyente o = new Oyente();
        // As the callers do: the complex first, the show second.
        new SyncUtils(mContext).getTarifas(834, 5001, o);
        new SyncUtils(mContext).getPromoTarifas(834, 5002, o);
        new SyncUtils(mContext).getButacas(834, 5001, o);
        new SyncUtils(mContext).getCombos(834, o);
        new SyncUtils(mContext).getPreferencias(834, 301, o);

        // The tariffs for show 5001 come with that show's data, and each tariff is 2D.
        TarifasResponse tarifas = o.cuerpo("tarifas");
        assertEquals(5001, tarifas.getDatos().get(0).getId());
        assertEquals("El Faro del Sur", tarifas.getDatos().get(0).getPeliculaNombre());
        for (Tarifa t : tarifas.getTarifas()) {
            assertTrue(t.is_2d());
        }
        // The promo tariffs requested for show 5002 report a 3D show.
        TarifasResponse promo = o.cuerpo("promo");
        assertTrue(promo.getDatos().get(0).is_3d());
        // Only free seats are collected: B3 must be free and B4 taken.
        Set<String> libres = new HashSet<>();
        for (Butaca b : o.<ButacasResponse>cuerpo("butacas").getButacas()) {
            if (b.isLibre()) libres.add(b.getButaca());
        }
        assertTrue(libres.contains("B3"));
        assertFalse(libres.contains("B4"));
        // Complex 834 has three combos, and preference 301 lists five combo preferences.
        assertEquals(3, o.<CombosResponse>cuerpo("combos").getCombos().size());
        assertEquals(5, o.<PreferenciasResponse>cuerpo("preferencias").getPreferenciasCombo().size());
    }

    @Test
    public void lasDescargasDeLaCuentaRespondenAlClienteYAlComplejo() {
        Oyente o = new Oyente();
        // Coupons and promotions are requested for complex 835; the news request takes no complex.
        new SyncUtils(mContext).getCupones(EMAIL, 835, o);
        new SyncUtils(mContext).getPromociones(835, o);
        new SyncUtils(mContext).getAnuncios(o);
        new SyncUtils(mContext).getCompras(EMAIL, o);
        assertEquals(880021, o.<CuponesResponse>cuerpo("cupones").getCupones().get(0).getCodigo());
        assertEquals("Jubilados", o.<PromocionesResponse>cuerpo("promociones").getPromociones().get(0).getTitulo());
        AnunciosResponse anuncios = o.cuerpo("anuncios");
        // The second news item's image URL is built from the server's base URL and complex 834's
        // image path.
        assertEquals(server.getBaseUrl() + "/834/img/banner_estrenos.png", anuncios.getAnuncios(mContext).get(1).getUrlImagen());
        assertTrue(o.exito("compras"));
        // The purchases reply fills the sales tables: three sales, with three tickets for sale
        // 7002.
        assertEquals(3, VentasDAO.getInstance(mContext).getVentas().size());
        assertEquals(3, EntradasDAO.getInstance(mContext).getCantidadEntradasVenta(7002));

        // Each call gets its own listener because replies with the same message overwrite each
        // other; the lookup of a known client and the first setClient both report CLIENTE_EXISTE.
        Oyente existe = new Oyente(), nadie = new Oyente(), alta = new Oyente(), cambio = new Oyente();
        new SyncUtils(mContext).isClient(existe, EMAIL, 834);
        new SyncUtils(mContext).isClient(nadie, "nadie@example.com", 834);
        assertTrue(existe.exito("CLIENTE_EXISTE"));
        // An unknown email reports KEY_CLIENT_NO_EXIST with a false flag.
        assertFalse(nadie.exito("KEY_CLIENT_NO_EXIST"));
        Cliente cliente = new Cliente(834, "sync@example.com", "Luis", "Paz", "", 30222333, "3564111111");
        // The first setClient adds the client; a second one with the same data reports
        // CLIENTE_UPDATE.
        new SyncUtils(mContext).setClient(alta, cliente);
        assertTrue(alta.exito("CLIENTE_EXISTE"));
        new SyncUtils(mContext).setClient(cambio, cliente);
        assertTrue(cambio.exito("CLIENTE_UPDATE"));
        // The server stores the DNI as the text of the number given to Cliente.
        assertEquals("30222333", server.getClientes().get("sync@example.com").get("dni_client"));
    }

    @Test
    public void fallosDelServidorYListasVacias() {
        Oyente o = new Oyente();
        // Complex 835 has no combos, which still counts as a success with an empty list; show 9999
        // fails but still returns a reply whose tariff list is empty.
        new SyncUtils(mContext).getCombos(835, o);
        new SyncUtils(mContext).getTarifas(834, 9999, o);
        assertTrue(o.exito("combos"));
        assertTrue(o.<CombosResponse>cuerpo("combos").getCombos().isEmpty());
        assertFalse(o.exito("tarifas"));
        assertTrue(o.<TarifasResponse>cuerpo("tarifas").getTarifas().isEmpty());

        // Paths the server does not know: every reply is a 404.
        ApplicationData.setUrlApi(mContext, server.getBaseUrl() + "/nada/");
        ApplicationData.setDominio(mContext, server.getBaseUrl() + "/nada");
        // The API factories keep their instances, so each one is reset to pick up the URLs just
        // stored.
        CinexoAPI.Factory.resetInstance(mContext);
        CinexoCorpAPI.Factory.resetInstance(mContext);
        ComplejosAPI.Factory.resetInstance(mContext);
        Oyente mal = new Oyente();
        new SyncUtils(mContext).syncTodo(mal);
        new SyncUtils(mContext).getTarifas(834, 5001, mal);
        new SyncUtils(mContext).getCombos(834, mal);
        new SyncUtils(mContext).getCompras(EMAIL, mal);
        // Every source answers 404, so none of the results reports success.
        assertFalse(mal.exito("") || mal.exito("COMPLEJOS") || mal.exito("tarifas") || mal.exito("combos") || mal.exito("compras"));
        // On a 404 the body is null, unlike the empty lists returned above for 835 and 9999.
        assertNull(mal.cuerpo("tarifas"));
        assertNull(mal.cuerpo("combos"));
    }

    @Test
    public void unaDescargaFallidaOSinListaNoCambiaElResultadoDeLasOtras() {
        // No complexes (404) while the complex's site answers: the combined result is a success.
        ApplicationData.setUrlApi(mContext, server.getBaseUrl() + "/nada/");
        // Only the complexes' factory is reset, so the site keeps its working URL.
        ComplejosAPI.Factory.resetInstance(mContext);
        Oyente o = new Oyente();
        new SyncUtils(mContext).syncTodo(o);
        // The combined result succeeds on the site alone even though the complexes' result fails.
        assertFalse(o.exito("COMPLEJOS"));
        assertTrue(o.exito(""));

        // The site fails (404) while the complexes download: they are a success.
        apuntar(mContext, server.getBaseUrl());
        ApplicationData.setDominio(mContext, server.getBaseUrl() + "/nada");
        // Only the site's factory is reset here.
        CinexoCorpAPI.Factory.resetInstance(mContext);
        Oyente sitioMal = new Oyente();
        new SyncUtils(mContext).syncTodo(sitioMal);
        // The complexes succeed on their own while the combined result fails.
        assertTrue(sitioMal.exito("COMPLEJOS"));
        assertFalse(sitioMal.exito(""));

        // A site whose replies carry another list (the complexes' one): peliculas, estrenos and
        // funciones come without theirs, and the combined result still arrives.
        ApplicationData.setDominio(mContext, server.getBaseUrl() + "/api/complejos");
        // The site now points at the complexes' path, whose replies hold no movie, premiere or
        // show lists; the combined result must still arrive, as a failure.
        CinexoCorpAPI.Factory.resetInstance(mContext);
        Oyente sinLista = new Oyente();
        new SyncUtils(mContext).syncTodo(sinLista);
        assertFalse(sinLista.exito(""));
    }

    /** Keeps each reply by kind (the message of IRespuestaAsincrona): its flag and its body. */
    private static class Oyente implements IRespuestaAsincrona, ISyncTarifas, ISyncPromoTarifas, ISyncButacas,
            ISyncCombos, ISyncPreferencias, ISyncCupones, ISyncPromociones, ISyncAnuncios, ISyncCompras {
        /**
         * Each kind maps to {flag, body}, and a later reply of the same kind replaces the earlier
         * one; the concurrent map lets callbacks write while the test reads.
         */
        private final Map<String, Object[]> respuestas = new ConcurrentHashMap<>();

        /**
         * Waits until a reply of this kind exists, then unboxes its flag.
         */
        boolean exito(String tipo) {
            esperar(() -> respuestas.containsKey(tipo));
            return (Boolean) respuestas.get(tipo)[0];
        }

        @SuppressWarnings("unchecked")
        <T> T cuerpo(String tipo) {
            esperar(() -> respuestas.containsKey(tipo));
            return (T) respuestas.get(tipo)[1];
        }

        private void anotar(String tipo, boolean exito, Object cuerpo) {
            respuestas.put(tipo, new Object[]{exito, cuerpo});
        }

        /**
         * Generic replies are filed under their message, such as VERSION, COMPLEJOS or
         * CLIENTE_EXISTE, with no body.
         */
        public void onResponse(boolean exito, String mensaje) { anotar(mensaje, exito, null); }
        public void onResponseTarifas(boolean e, TarifasResponse r) { anotar("tarifas", e, r); }
        public void onResponsePromoTarifas(boolean e, TarifasResponse r) { anotar("promo", e, r); }
        public void onResponseButacas(boolean e, ButacasResponse r) { anotar("butacas", e, r); }
        public void onResponseCombos(boolean e, CombosResponse r) { anotar("combos", e, r); }
        public void onResponsePreferencias(boolean e, PreferenciasResponse r) { anotar("preferencias", e, r); }
        public void onResponseCupones(boolean e, CuponesResponse r) { anotar("cupones", e, r); }
        public void onResponsePromociones(boolean e, PromocionesResponse r) { anotar("promociones", e, r); }
        public void onResponseAnuncios(boolean e, AnunciosResponse r) { anotar("anuncios", e, r); }
        public void onResponseCompras(boolean e, ComprasResponse r) { anotar("compras", e, r); }
    }
}
