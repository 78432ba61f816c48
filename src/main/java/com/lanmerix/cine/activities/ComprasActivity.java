/*
 * Shows the user's stored purchases from VentasDAO at once, then asks SyncUtils.getCompras for
 * them under the stored registration e-mail and redraws the list when the answer arrives. After
 * that redraw, a purchase whose barcode equals the KEY_CODIGO_BARRA_COMPRA extra has its redeem
 * code opened in a CodigoCanjeFragment. When KEY_STARTED_BY_PUSH is set, Back opens MainActivity
 * in a fresh task instead of just closing.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.CodigoCanjeFragment;
import com.lanmerix.cine.interfaces.ISyncCompras;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.remote.pojos.ComprasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.views.adapters.ComprasAdapter;

import java.util.ArrayList;

/**
 * Compras del usuario: muestra las guardadas, las descarga por el e-mail de registro y, si llegó
 * el extra CODIGO_BARRA_COMPRA, abre el código de esa compra.
 */
public class ComprasActivity extends AppCompatActivity implements ISyncCompras {

    private RecyclerView mRvCompras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras);
        mRvCompras = findViewById(R.id.rv_compras);
        mRvCompras.setLayoutManager(new LinearLayoutManager(this));
        mostrarCompras();
        new SyncUtils(getApplicationContext()).getCompras(ApplicationData.getRegistrationEmail(this), this);
    }

    /**
     * Builds a new adapter from the DAO on every call and returns that same list, so the caller
     * searches exactly what is on screen.
     */
    private ArrayList<Venta> mostrarCompras() {
        ArrayList<Venta> ventas = VentasDAO.getInstance(getApplicationContext()).getVentas();
        mRvCompras.setAdapter(new ComprasAdapter(this, ventas, this));
        return ventas;
    }

    @Override
    public void onResponseCompras(boolean sinError, ComprasResponse comprasResponse) {
        if (isFinishing()) return;
        ArrayList<Venta> ventas = mostrarCompras();
        String codigo = getIntent().getStringExtra(Constants.KEY_CODIGO_BARRA_COMPRA);
        if (codigo == null) return;
        // Only the first purchase with a matching barcode opens its code; if none matches, nothing
        // more happens.
        for (Venta venta : ventas) {
            if (codigo.equals(venta.getCodigoBarras())) {
                CodigoCanjeFragment fragment = new CodigoCanjeFragment();
                fragment.setData(venta.getNombrePelicula(), venta.getFechaFuncion(), venta.getCodigoBarras());
                fragment.show(getSupportFragmentManager(), "");
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Abierta desde una notificación con la tarea limpia: se vuelve a la pantalla principal.
        if (getIntent().getBooleanExtra(Constants.KEY_STARTED_BY_PUSH, false)) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
