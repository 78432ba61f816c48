/*
 * Tests login and the MainActivity menu, with Complejo Centro chosen before each test. ingresar
 * fills the email and name on LoginActivity, taps the button and returns the next started intent.
 * menu builds a fresh MainActivity from the saved intent and clicks one item. The cases cover a
 * known client, a new email registered in the chosen complex, returning to BuyDetailActivity with
 * the cart extras, and the menu sending users without an email through login first.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.widget.EditText;

import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** El ingreso y el menú de MainActivity que lleva al perfil, las compras y los cupones. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTestBase {

    /**
     * Holds the MainActivity intent from elegirComplejo, so each menu call builds a new activity
     * from it.
     */
    private Intent mMain;

    @Before
    public void elegirCentro() {
        mMain = elegirComplejo("Complejo Centro");
    }

    private Intent ingresar(Intent intent, String email, String nombre) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_nombre)).setText(nombre);
        login.findViewById(R.id.btn_ingresar).performClick();
        return siguiente();
    }

    private Intent menu(int item) {
        Shadows.shadowOf(Robolectric.buildActivity(MainActivity.class, mMain).setup().get()).clickMenuItem(item);
        return siguiente();
    }

    @Test
    public void clienteConocidoIngresaSinRegistrarseDeNuevo() {
        // For a known email the typed name is ignored, and the server still holds Ana.
        Intent sigue = ingresar(new Intent(), "cliente@example.com", "Otro Nombre");
        assertEquals(MainActivity.class.getName(), sigue.getComponent().getClassName());
        assertEquals("cliente@example.com", ApplicationData.getRegistrationEmail(mContext));
        assertEquals("Ana", server.getClientes().get("cliente@example.com").get("name_client"));
    }

    @Test
    public void emailNuevoSeRegistraEnElComplejoElegido() {
        Intent sigue = ingresar(new Intent(), "nuevo@example.com", "Luis");
        assertEquals(MainActivity.class.getName(), sigue.getComponent().getClassName());
        Map<String, String> cliente = server.getClientes().get("nuevo@example.com");
        // The new client is stored with complejo_id 834, the id the share link also uses for
        // Complejo Centro, so registration takes the complex chosen in @Before.
        assertEquals("834", cliente.get("complejo_id"));
        assertEquals("Luis", cliente.get("name_client"));
    }

    @Test
    public void desdeElDetalleDeCompraVuelveAElConElCarrito() {
        // CUPONES_BUY_DETAIL set to BUY_DETAIL_ACTIVITY marks a login that comes from the purchase
        // detail. The Compra and the film code must come back on the next intent.
        Intent desdeDetalle = new Intent().putExtra(Constants.CUPONES_BUY_DETAIL, "BUY_DETAIL_ACTIVITY")
                .putExtra("COMPRA", new Compra()).putExtra("cod_pelicula", 101);
        Intent sigue = ingresar(desdeDetalle, "cliente@example.com", "Ana");
        assertEquals(BuyDetailActivity.class.getName(), sigue.getComponent().getClassName());
        assertTrue(sigue.getSerializableExtra("COMPRA") instanceof Compra);
        assertEquals(101, sigue.getIntExtra("cod_pelicula", 0));
    }

    @Test
    public void elMenuAbreElPerfilLasComprasYLosCupones() {
        // With an email registered, each menu item opens its own screen directly.
        ApplicationData.setRegistrationEmail(mContext, "cliente@example.com");
        assertEquals(ProfileActivity.class.getName(), menu(R.id.action_perfil).getComponent().getClassName());
        assertEquals(ComprasActivity.class.getName(), menu(R.id.action_compras).getComponent().getClassName());
        assertEquals(CuponesPromocionesActivity.class.getName(),
                menu(R.id.action_cupones_promociones).getComponent().getClassName());
    }

    @Test
    public void sinEmailLasComprasDelMenuPasanPorElIngresoYSiguenALasCompras() {
        // No email is set here, so Compras leads to LoginActivity. That login intent is passed to
        // ingresar, and the screen must go on to Compras afterwards, even with an empty name.
        Intent login = menu(R.id.action_compras);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ComprasActivity.class.getName(), ingresar(login, "cliente@example.com", "").getComponent().getClassName());
    }
}
