/*
 * Builds the coupons view and the promotions list for the current complex. The complex is read
 * from the JSON kept in ApplicationData, and every stored film plus its functions on each of its
 * dates is handed to CuponesFragment. Promotions are requested only when the complex could be
 * read, and when they arrive the same fragment instance is given to PromocionesAdapter.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.CuponesFragment;
import com.lanmerix.cine.interfaces.ISyncPromociones;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.views.adapters.PromocionesAdapter;

import java.util.ArrayList;

/**
 * Cupones (CuponesFragment) y promociones del complejo actual.
 */
public class CuponesPromocionesActivity extends AppCompatActivity implements ISyncPromociones {

    /**
     * Kept in a field so the promotions adapter built later gets the very fragment that was set up
     * in onCreate.
     */
    private CuponesFragment mCuponesFragment;
    private RecyclerView mRvPromociones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupones_promociones);
        mRvPromociones = findViewById(R.id.rv_promociones);
        mRvPromociones.setLayoutManager(new LinearLayoutManager(this));

        // Can be null; the fragment still receives it as is, and only the promotions request below
        // is skipped.
        Complejo complejo = new Gson().fromJson(ApplicationData.getComplejoActual(this), Complejo.class);
        // Películas y funciones guardadas, con las que cupones y promociones buscan las suyas.
        ArrayList<Pelicula> peliculas = PeliculasDAO.getInstance(this).getPeliculasTodas();
        // Functions are gathered film by film and, inside each film, date by date; a film with no
        // dates adds nothing, and with no stored films the list stays empty.
        ArrayList<Funcion> funciones = new ArrayList<>();
        FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(this);
        for (Pelicula p : peliculas)
            for (String fecha : funcionesDAO.getFechasFuncionesPelicula(p.getCodigo()))
                funciones.addAll(funcionesDAO.getFuncionesAMotrarPorFecha(fecha, p.getCodigo()));
        mCuponesFragment = new CuponesFragment();
        mCuponesFragment.setData(complejo, peliculas, funciones);
        getSupportFragmentManager().beginTransaction().replace(R.id.cupones_container, mCuponesFragment).commit();

        // The request is made after mCuponesFragment is assigned, so the response handler always
        // has the fragment to pass on.
        if (complejo != null)
            new SyncUtils(getApplicationContext()).getPromociones(complejo.getIdUltracine(), this);
    }

    @Override
    public void onResponsePromociones(boolean sinError, PromocionesResponse promocionesResponse) {
        // sinError is not checked; a response without a promotions list leaves the list with no
        // adapter at all.
        if (isFinishing() || promocionesResponse == null || promocionesResponse.getPromociones() == null) return;
        // CuponesFragment busca películas y funciones también para las promociones.
        mRvPromociones.setAdapter(new PromocionesAdapter(this, promocionesResponse.getPromociones(), mCuponesFragment));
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
