/*
 * Drives the ticket sale against the server: fare choice, seat grid, snack combos and their
 * preferences, the summary in BuyDetailActivity, and the payment screen whose posted form the
 * server captures. Further tests cover the older single-form sale, refreshing the fare list,
 * request failures that arrive after the user has left a screen, and recreating the payment screen
 * without registering the purchase twice. Others check adapter rows that are reused or hold
 * incomplete data. Most tests start with abrirVenta, which first picks Complejo Centro; the
 * helpers at the end find visible fragments, labelled buttons and summary prices.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaButacasFragment;
import com.lanmerix.cine.fragments.VentaCandyFragment;
import com.lanmerix.cine.fragments.VentaPrefComboFragment;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.fragments.VentaViejaFragment;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.views.adapters.CouponsAdapter;
import com.lanmerix.cine.views.adapters.SeleciconCombosAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lanmerix.cine.activities.ComplejosActivityTest.tirar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VentaActivityTest extends StandInTestBase {

    /**
     * Typed into both email fields and expected back unchanged in the payment form and in the old
     * sale's query string.
     */
    private static final String EMAIL = "cliente@example.com";

    /**
     * Full purchase for film 101, showing 5012, in a numbered room: two General tickets, the first
     * two free seats, and one Combo Individual with Salado and Cola, then the summary and the
     * payment portal. Every amount asserted later follows from these choices.
     */
    @Test
    public void compraEntradasButacasYComboYPagaEnElPortal() {
        VentaActivity venta = abrirVenta(101, 5012);
        // Dos entradas General.
        View tarifas = esperarVisible(venta, VentaTarifasFragment.class).getView();
        // Row 0 of the fare list is General; each fabAdd click adds one ticket, which is why
        // cantidadEntradas[] later starts with 2.
        View general = fila(tarifas.findViewById(R.id.rv_tarifas), 0).itemView;
        general.findViewById(R.id.fabAdd).performClick();
        general.findViewById(R.id.fabAdd).performClick();
        tarifas.findViewById(R.id.btn_comprar).performClick();

        // Dos butacas libres.
        View sala = esperarVisible(venta, VentaButacasFragment.class).getView();
        GridView grilla = sala.findViewById(R.id.gv_butacas);
        // The grid gets its adapter only after the seat request answers, so scanning it earlier
        // would see no seats.
        esperar(() -> grilla.getAdapter() != null);
        List<String> elegidas = new ArrayList<>();
        // The grid mixes row and column labels, inactive seats and taken seats with free ones.
        // Only free seats are clicked, at most two, and their codes are kept in click order to
        // match butacasElegidas.
        for (int i = 0; i < grilla.getCount() && elegidas.size() < 2; i++) {
            Butaca b = (Butaca) grilla.getItemAtPosition(i);
            if (!b.isFila() && !b.isColumna() && !b.isInactiva() && b.isLibre()) {
                grilla.performItemClick(null, i, i);
                assertTrue(b.isSeleccionada());
                elegidas.add(b.getButaca());
            }
        }
        sala.findViewById(R.id.btn_comprar).performClick();

        // Combo Individual: Back en sus preferencias vuelve al candy; luego se eligen y se aceptan.
        View candy = esperarVisible(venta, VentaCandyFragment.class).getView();
        // Row 1 of the combo list is the second entry of combos[] (302), which is why cantCombos[]
        // later reads "", "1", "".
        fila(candy.findViewById(R.id.rv_combos), 1).itemView.findViewById(R.id.btn_agregar).performClick();
        View prefs = esperarVisible(venta, VentaPrefComboFragment.class).getView();
        esperar(() -> boton(prefs, "Salado") != null);
        // Back from the preference screen must return to the candy fragment without closing the
        // sale, and must log exactly one analytics event for that return.
        venta.onBackPressed();
        esperar(() -> visible(venta, VentaCandyFragment.class) != null);
        assertFalse(venta.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("Preferencias: vuelve a candy")).count());
        // The combo is added again because the back press discarded the first preference screen;
        // prefs2 is the new instance.
        fila(candy.findViewById(R.id.rv_combos), 1).itemView.findViewById(R.id.btn_agregar).performClick();
        View prefs2 = esperarVisible(venta, VentaPrefComboFragment.class).getView();
        esperar(() -> boton(prefs2, "Salado") != null);
        boton(prefs2, "Salado").performClick();
        boton(prefs2, "Cola").performClick();
        prefs2.findViewById(R.id.btn_aceptar).performClick();
        esperarVisible(venta, VentaCandyFragment.class);
        candy.findViewById(R.id.btn_confirmar).performClick();

        // Resumen con email y terminos.
        BuyDetailActivity detalle = Robolectric.buildActivity(BuyDetailActivity.class, siguiente(BuyDetailActivity.class)).setup().get();
        // Two General tickets at $350.00 each give $700.00; the single combo line is $310.00.
        assertEquals(Arrays.asList("$700.00", "$310.00"), precios(detalle));
        ((EditText) detalle.findViewById(R.id.etEmail)).setText(EMAIL);
        ((EditText) detalle.findViewById(R.id.etConfirmEmail)).setText(EMAIL);
        detalle.findViewById(R.id.rbTerms).performClick();
        detalle.findViewById(R.id.btBuy).performClick();

        // El pago llega al portal con lo elegido, y la vuelta a index.php abre MainActivity.
        ViewPagarActivity pagar = Robolectric.buildActivity(ViewPagarActivity.class, siguiente(ViewPagarActivity.class)).setup().get();
        // The payment is posted in the background. The wait ends once the server has a captured
        // form whose seat field holds the chosen codes joined with commas.
        esperar(() -> server.getUltimoPago() != null && server.getUltimoPago().get("butacasElegidas").contains(String.join(",", elegidas)));
        Map<String, List<String>> pago = server.getUltimoPago();
        assertEquals(Arrays.asList("5012"), pago.get("idFuncion"));
        assertEquals(Arrays.asList("834"), pago.get("complejo_id"));
        assertEquals(Arrays.asList(EMAIL), pago.get("emailComprador"));
        assertEquals(Arrays.asList("700.0"), pago.get("totalEntradas"));
        assertEquals(Arrays.asList("310.0"), pago.get("totalCandy"));
        // Every fare of the showing is sent in order, with 0 for fares not chosen; combos likewise
        // send an empty quantity for those not taken.
        assertEquals(Arrays.asList("11", "12", "14", "15"), pago.get("tarifas[]"));
        assertEquals(Arrays.asList("2", "0", "0", "0"), pago.get("cantidadEntradas[]"));
        assertEquals(Arrays.asList("301", "302", "303"), pago.get("combos[]"));
        assertEquals(Arrays.asList("", "1", ""), pago.get("cantCombos[]"));
        assertTrue(pago.get("preferenciasCombos[]").get(1).matches(".*Salado.*Cola.*"));
        WebView web = pagar.findViewById(R.id.webView);
        esperar(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The portal reply is loaded as HTML data. Its link back to index.php is extracted and
        // passed to the WebViewClient as if tapped, which must start MainActivity.
        Matcher vuelta = Pattern.compile("href=\"([^\"]*index\\.php[^\"]*)\"").matcher(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(vuelta.find());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, vuelta.group(1));
        siguiente(MainActivity.class);
    }

    @Test
    public void elResumenMuestraElImporteDeCadaTarifa() {
        // Sala sin numerar: de las tarifas al candy y al resumen.
        VentaActivity venta = abrirVenta(103, 5015);
        View tarifas = esperarVisible(venta, VentaTarifasFragment.class).getView();
        fila(tarifas.findViewById(R.id.rv_tarifas), 0).itemView.findViewById(R.id.fabAdd).performClick();
        fila(tarifas.findViewById(R.id.rv_tarifas), 1).itemView.findViewById(R.id.fabAdd).performClick();
        tarifas.findViewById(R.id.btn_comprar).performClick();
        View candy = esperarVisible(venta, VentaCandyFragment.class).getView();
        // The confirm button gets its listener only after the combos load; an earlier click would
        // do nothing.
        esperar(() -> candy.findViewById(R.id.btn_confirmar).hasOnClickListeners());
        candy.findViewById(R.id.btn_confirmar).performClick();
        BuyDetailActivity detalle = Robolectric.buildActivity(BuyDetailActivity.class, siguiente(BuyDetailActivity.class)).setup().get();
        assertEquals(Arrays.asList("$350.00", "$250.00"), precios(detalle));
    }

    @Test
    public void laVentaViejaPideLaPaginaDeVentaDelComplejo() {
        elegirComplejoCentro();
        Intent intent = new Intent(mContext, VentaViejaActivity.class).putExtra("cod_pelicula", 101).putExtra("cod_funcion", 5012);
        VentaViejaActivity vieja = Robolectric.buildActivity(VentaViejaActivity.class, intent).setup().get();
        View form = esperarVisible(vieja, VentaViejaFragment.class).getView();
        ((EditText) form.findViewById(R.id.et_email)).setText(EMAIL);
        ((EditText) form.findViewById(R.id.et_confirmar_email)).setText(EMAIL);
        ((Spinner) form.findViewById(R.id.spn_cantidad_entradas)).setSelection(1);
        form.findViewById(R.id.btn_comprar).performClick();
        ViewPagarViejaActivity pagar = Robolectric.buildActivity(ViewPagarViejaActivity.class, siguiente(ViewPagarViejaActivity.class)).setup().get();
        assertEquals(server.getBaseUrl() + "/834/mp/RegistrarNuevaVentaMP.php?cantidadEntradas=2&idFuncion=5012&emailComprador=" + Uri.encode(EMAIL) + "&uuid=" + Uri.encode(EMAIL),
                Shadows.shadowOf((WebView) pagar.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Al tirar para actualizar las tarifas, las cantidades vuelven a cero y el total con ellas. */
    @Test
    public void actualizarLasTarifasVuelveElTotalACero() throws Exception {
        View tarifas = esperarVisible(abrirVenta(101, 5012), VentaTarifasFragment.class).getView();
        RecyclerView lista = tarifas.findViewById(R.id.rv_tarifas);
        View general = fila(lista, 0).itemView;
        TextView total = tarifas.findViewById(R.id.tv_total_compra);
        // With no ticket the total reads $0.00; one General ticket makes it $350.00.
        assertEquals("Total: $0.00", total.getText().toString());
        general.findViewById(R.id.fabAdd).performClick();
        assertEquals("Total: $350.00", total.getText().toString());
        // The refresh installs a new adapter, so the wait compares adapter identity with the one
        // held before the pull.
        RecyclerView.Adapter antes = lista.getAdapter();
        tirar(tarifas.findViewById(R.id.swipe_refresh_tarifas));
        esperar(() -> lista.getAdapter() != antes);
        assertEquals("Total: $0.00", total.getText().toString());
    }

    /** Una función de la que el servidor no tiene sala: la grilla queda vacía y la venta sigue. */
    @Test
    public void sinButacasLaGrillaQuedaVacia() {
        // Showing 5099 has no room on the server. irVentaButacas is called directly with a Compra
        // for complex 834, so the seat request gets an empty answer: the grid must hold zero items
        // and the activity must stay open.
        VentaActivity venta = abrirVenta(101, 5012);
        esperarVisible(venta, VentaTarifasFragment.class);
        Compra compra = new Compra();
        compra.setIdComplejo(834);
        compra.setCodigoFuncion(5099);
        venta.irVentaButacas(compra);
        GridView grilla = esperarVisible(venta, VentaButacasFragment.class).getView().findViewById(R.id.gv_butacas);
        esperar(() -> grilla.getAdapter() != null);
        assertEquals(0, grilla.getCount());
        assertFalse(venta.isFinishing());
    }

    /** Las butacas fallan cuando el usuario ya dejó la venta y la pantalla se cerró: nada se rompe. */
    @Test
    public void laFallaDeLasButacasTrasSalirNoRompeNada() {
        elegirComplejoCentro();
        Intent intent = new Intent(mContext, VentaActivity.class).putExtra("cod_pelicula", 101).putExtra("cod_funcion", 5012);
        // The controller is kept so the activity can be paused, stopped and destroyed before the
        // seat request fails.
        ActivityController<VentaActivity> controlador = Robolectric.buildActivity(VentaActivity.class, intent).setup();
        VentaActivity venta = controlador.get();
        View tarifas = esperarVisible(venta, VentaTarifasFragment.class).getView();
        fila(tarifas.findViewById(R.id.rv_tarifas), 0).itemView.findViewById(R.id.fabAdd).performClick();
        // From here every API call gets a 404, so the seat request started by the next click must
        // fail.
        servidorCaido();
        tarifas.findViewById(R.id.btn_comprar).performClick();
        // Pending transactions are run so the seat fragment is on screen before back is pressed;
        // the failure then arrives after the screen has closed.
        venta.getSupportFragmentManager().executePendingTransactions();
        assertTrue(visible(venta, VentaButacasFragment.class) != null);
        venta.onBackPressed();
        controlador.pause().stop().destroy();
        // Passes once the failure for "butacas" is logged without the test crashing.
        esperar(() -> fallo("butacas"));
    }

    /** Un combo cuyo precio llega vacío: sus preferencias muestran total $0.00 y la cantidad cambia. */
    @Test
    public void unComboSinPrecioMuestraSusPreferencias() {
        VentaActivity venta = abrirVenta(103, 5015);
        VentaCandyFragment candy = abrirCandy(venta);
        // The combo's price is an empty string, and onClickAgregar is called directly with it. One
        // fabAdd click must show quantity 2 while the total stays $0.00.
        candy.onClickAgregar(new SeleccionCombo(new Gson().fromJson("{\"id\": 302, \"nombre\": \"Combo Individual\", \"precio\": \"\"}", Combo.class), 0));
        View prefs = esperarVisible(venta, VentaPrefComboFragment.class).getView();
        esperar(() -> boton(prefs, "Salado") != null);
        prefs.findViewById(R.id.fabAdd).performClick();
        assertEquals("Total: $0.00", ((TextView) prefs.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("2", ((TextView) prefs.findViewById(R.id.et_cantidad)).getText().toString());
    }

    /** Las preferencias fallan cuando el usuario ya volvió al candy: la venta sigue. */
    @Test
    public void laFallaDeLasPreferenciasTrasVolverNoRompeLaVenta() {
        VentaActivity venta = abrirVenta(103, 5015);
        View candy = abrirCandy(venta).getView();
        // With the server down, opening preferences for combo row 1 fails, but back is pressed
        // before the failure is logged under "pref_combo". The candy fragment must still be
        // visible and the activity open.
        servidorCaido();
        fila(candy.findViewById(R.id.rv_combos), 1).itemView.findViewById(R.id.btn_agregar).performClick();
        venta.getSupportFragmentManager().executePendingTransactions();
        assertTrue(visible(venta, VentaPrefComboFragment.class) != null);
        venta.onBackPressed();
        esperar(() -> fallo("pref_combo"));
        assertTrue(visible(venta, VentaCandyFragment.class) != null);
        assertFalse(venta.isFinishing());
    }

    /** De las tarifas (una entrada General) al candy, en una sala sin numerar. */
    private static VentaCandyFragment abrirCandy(VentaActivity venta) {
        View tarifas = esperarVisible(venta, VentaTarifasFragment.class).getView();
        fila(tarifas.findViewById(R.id.rv_tarifas), 0).itemView.findViewById(R.id.fabAdd).performClick();
        tarifas.findViewById(R.id.btn_comprar).performClick();
        VentaCandyFragment candy = (VentaCandyFragment) esperarVisible(venta, VentaCandyFragment.class);
        esperar(() -> candy.getView().findViewById(R.id.btn_confirmar).hasOnClickListeners());
        return candy;
    }

    /** El servidor deja de responder: cada pedido a la API recibe un 404. */
    private void servidorCaido() {
        // The API URL points at a path the server does not serve. The factory is reset after the
        // change so the API is built again from the new URL.
        ApplicationData.setUrlApi(mContext, server.getBaseUrl() + "/nada/");
        CinexoAPI.Factory.resetInstance(mContext);
    }

    /** Si la respuesta fallida del pedido ya llegó. */
    private static boolean fallo(String pedido) {
        // Matches a Retrofit-Error message that starts with the request name and a space, so
        // "butacas" does not match a longer name such as "butacas_x".
        return ShadowLog.getLogsForTag("Retrofit-Error").stream().anyMatch(l -> l.msg.startsWith(pedido + " "));
    }

    /**
     * Opens the payment screen directly with combo 301, quantity 1 and three preferences given as
     * a JSON array of arrays, then checks the purchase is registered only once.
     */
    @Test
    public void elPagoSeRegistraUnaVezConLasPreferenciasElegidas() {
        // Un Combo Pareja con Salado, Cola y Lima limón.
        Intent intent = new Intent(mContext, ViewPagarActivity.class).putExtra("email_comprador", EMAIL)
                .putExtra("array_combos_id", "301").putExtra("array_combos_cantidades", "1")
                .putExtra("array_combos_preferencias", "[[\"Salado\", \"Cola\", \"Lima limón\"]]");
        // The previous captured form is held by reference, so the wait ends only when a new object
        // replaces it.
        Map<String, List<String>> anterior = server.getUltimoPago();
        ActivityController<ViewPagarActivity> pagar = Robolectric.buildActivity(ViewPagarActivity.class, intent).setup();
        esperar(() -> server.getUltimoPago() != anterior);
        Map<String, List<String>> pago = server.getUltimoPago();
        assertTrue(pago.get("preferenciasCombos[]").get(0).matches(".*Salado.*Cola.*Lima limón.*"));
        WebView web = pagar.get().findViewById(R.id.webView);
        esperar(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The portal HTML is loaded with the payments URL plus the registration script path as its
        // base URL.
        assertEquals(ApplicationData.getUrlPagos(mContext) + "public/mp/RegistrarNuevaVentaMP.php", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // Girar la pantalla, o que se vuelva a crear, no manda la compra otra vez.
        Configuration girada = new Configuration(pagar.get().getResources().getConfiguration());
        girada.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After a configuration change the screen must still show the loaded page.
        pagar.configurationChange(girada);
        assertNotNull(Shadows.shadowOf((WebView) pagar.get().findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
        pagar.recreate();
        // Keeps the looper running for two seconds of wall time so a repeated registration would
        // have time to reach the server; assertSame then proves the captured form is still the
        // same object.
        long fin = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < fin) esperar(() -> true);
        assertSame(pago, server.getUltimoPago());
        // La pantalla vuelta a crear muestra otra vez la página de esa única compra, cuando el navegador la termina.
        WebView recreada = pagar.get().findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL pagina = Shadows.shadowOf(recreada).getLastLoadDataWithBaseURL();
        assertEquals(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl, pagina.baseUrl);
        assertEquals(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data, pagina.data);
        // Finishing the page on the recreated WebView must leave it VISIBLE.
        Shadows.shadowOf(recreada).getWebViewClient().onPageFinished(recreada, pagina.baseUrl);
        assertEquals(View.VISIBLE, recreada.getVisibility());
    }

    @Test
    public void siElPagoFallaLoDiceEnLugarDeSeguirCargando() {
        // The payments URL points at a path with no portal, so registration fails. The screen must
        // show the error text and hide the progress layout.
        ApplicationData.setUrlPagos(mContext, server.getBaseUrl() + "/sin-portal/");
        Intent intent = new Intent(mContext, ViewPagarActivity.class).putExtra("email_comprador", EMAIL);
        ViewPagarActivity pagar = Robolectric.buildActivity(ViewPagarActivity.class, intent).setup().get();
        esperar(() -> textoEnPantalla(pagar, "Error al iniciar el pago") != null);
        assertEquals(View.GONE, pagar.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void laVentaViejaMandaElEmailTalComoEs() {
        // Uri.getQueryParameter turns a raw plus into a space, so both parameters read back intact
        // only if the plus was percent-encoded.
        Intent intent = new Intent(mContext, ViewPagarViejaActivity.class).putExtra("cant_entradas", "2")
                .putExtra("id_funcion", "5012").putExtra("email_comprador", "ana+cine@example.com");
        ViewPagarViejaActivity pagar = Robolectric.buildActivity(ViewPagarViejaActivity.class, intent).setup().get();
        Uri url = Uri.parse(Shadows.shadowOf((WebView) pagar.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("ana+cine@example.com", url.getQueryParameter("emailComprador"));
        assertEquals("ana+cine@example.com", url.getQueryParameter("uuid"));
    }

    @Test
    public void laVentaCargaAunqueSeSalgaDuranteLaCarga() {
        elegirComplejoCentro();
        Intent intent = new Intent(mContext, VentaActivity.class).putExtra("cod_pelicula", 101).putExtra("cod_funcion", 5012);
        // The fare fragment must still appear after the user leaves and returns while the sale is
        // loading.
        esperarVisible(salirYVolverDuranteLaCarga(VentaActivity.class, intent), VentaTarifasFragment.class);
    }

    @Test
    public void abiertaDesdeUnEnlaceSalirSinCerrarlaNoPierdeLaVenta() {
        elegirComplejoCentro();
        // A web link with PeliculaId and FuncionId query parameters opens the sale. Stopping
        // without finishing must start nothing; finishing and then stopping must start
        // MainActivity.
        Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.movies-portal.example/Venta.php?PeliculaId=9101&FuncionId=5012"));
        ActivityController<VentaActivity> venta = Robolectric.buildActivity(VentaActivity.class, enlace).setup();
        esperarVisible(venta.get(), VentaTarifasFragment.class);
        venta.pause().stop();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Cerrada, en cambio, vuelve a la pantalla principal.
        venta.restart().resume();
        venta.get().finish();
        venta.pause().stop();
        siguiente(MainActivity.class);
    }

    /** Una fila de cupón reusada muestra solo el cupón nuevo: fechas sin hora, sin motivo, sin código, sin marcar. */
    @Test
    public void unaFilaDeCuponReusadaMuestraSoloElCuponNuevo() {
        // The row is built for the first coupon and clicked to mark it, then bound to the second
        // coupon. Title, dates, barcode and check mark must all show the second coupon's values
        // only.
        List<Cupon> cupones = Arrays.asList(new Cupon(880011, false, 1, "Regalo de cumpleanos", null, null, 0, 0, "", ""),
                new Cupon(0, false, 1, null, "2030-06-01", "2030-06-30", 0, 0, "", ""));
        RecyclerView lista = listaCon(mContext, new CouponsAdapter(cupones, mContext, elegidos -> { }));
        RecyclerView.ViewHolder fila = reusar(lista, 0);
        fila.itemView.findViewById(R.id.lyTicket).performClick();
        enlazar(lista, fila, 1);
        assertEquals("", texto(fila, R.id.tvTitle));
        assertEquals("2030-06-01", texto(fila, R.id.tvDateStart));
        assertEquals("2030-06-30", texto(fila, R.id.tvDateEnd));
        assertEquals(View.VISIBLE, fila.itemView.findViewById(R.id.lyDateStart).getVisibility());
        assertNull(((ImageView) fila.itemView.findViewById(R.id.iv_barcode)).getDrawable());
        assertEquals(View.GONE, fila.itemView.findViewById(R.id.rlChecked).getVisibility());
    }

    /** Una selección sin combo o un combo sin precio no rompen la lista del candy; su total es $0.00. */
    @Test
    public void unaSeleccionSinComboOSinPrecioNoRompeElCandy() {
        // Gson leaves the missing price unset. The list holds one selection with a null combo and
        // one with that combo; the holder from reusar for positions 0 and 1 must show a total of
        // $0.00.
        Combo sinPrecio = new Gson().fromJson("{\"id\": 304, \"nombre\": \"Agua\"}", Combo.class);
        ArrayList<SeleccionCombo> seleccion = new ArrayList<>(Arrays.asList(new SeleccionCombo(null, 0),
                new SeleccionCombo(sinPrecio, 1)));
        RecyclerView lista = listaCon(mContext, new SeleciconCombosAdapter(mContext, seleccion, null));
        RecyclerView.ViewHolder fila = reusar(lista, 0, 1);
        assertEquals(mContext.getString(R.string.text_combo_total) + " $0.00", texto(fila, R.id.tv_total));
        ((SeleciconCombosAdapter) lista.getAdapter()).update(new SeleccionCombo(sinPrecio, 2));
        assertEquals(2, seleccion.get(1).getCantidad());
    }

    /** Elige Complejo Centro como el usuario: sus peliculas y funciones quedan en la base local. */
    private void elegirComplejoCentro() {
        // Choosing the complex must lead to MainActivity and leave the local data flagged as up to
        // date.
        assertEquals(MainActivity.class.getName(), elegirComplejo("Complejo Centro").getComponent().getClassName());
        assertTrue(ApplicationData.isDataUpToDate(mContext));
    }

    /** Abre la venta con los extras de FuncionesAdapter. */
    private VentaActivity abrirVenta(int pelicula, int funcion) {
        elegirComplejoCentro();
        Intent intent = new Intent(mContext, VentaActivity.class).putExtra("cod_pelicula", pelicula).putExtra("cod_funcion", funcion);
        return Robolectric.buildActivity(VentaActivity.class, intent).setup().get();
    }

    /** La pantalla que la app abre, que ha de ser la esperada. */
    private static Intent siguiente(Class<?> pantalla) {
        // Fails unless the next started activity is the expected class; otherwise returns its
        // intent so it can be used to build that activity.
        Intent intent = siguiente();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the first visible fragment of the type, or null. Hidden instances of the same type
     * are skipped, so the result tells which sale step is on screen.
     */
    private static Fragment visible(FragmentActivity a, Class<? extends Fragment> tipo) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * The lookup runs again after the wait, because the wait's condition returns only a boolean.
     */
    private static Fragment esperarVisible(FragmentActivity a, Class<? extends Fragment> tipo) {
        esperar(() -> visible(a, tipo) != null);
        return visible(a, tipo);
    }

    private static Button boton(View v, String texto) {
        // contentEquals compares the characters of the button's CharSequence label, so a styled
        // label still matches plain text.
        return (Button) buscarVista(v, b -> b instanceof Button && texto.contentEquals(((Button) b).getText()));
    }

    /**
     * Reads each summary row's price label in adapter order; in the purchase test row 0 is the
     * tickets and row 1 the candy.
     */
    private static List<String> precios(BuyDetailActivity detalle) {
        RecyclerView rv = detalle.findViewById(R.id.rvSummary);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            r.add(((TextView) fila(rv, i).itemView.findViewById(R.id.tvPrice)).getText().toString());
        }
        return r;
    }
}
