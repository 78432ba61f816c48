/*
 * Shows a single-screen purchase view for a film showing. onCreate checks that a complex is
 * selected, reads the film and showing ids from intent extras, and loads both records off the UI
 * thread through LoadData, whose onPostExecute adds one VentaViejaFragment to the container.
 * Without a selected complex, the whole task is replaced by SplashActivity. Back and Up both
 * finish the activity, and onStop cancels a running load.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaViejaFragment;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

public class VentaViejaActivity extends AppCompatActivity {


    private static final String VENTA_VIEJA_FRAGMENT = "venta_vieja_fragment";
    private View container;
    private AsyncTask mCurrentTask = null;
    private VentaViejaFragment mVentaViejaFragment = null;
    private Funcion mFuncion = null;
    private Pelicula mPelicula = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta_vieja);
        container = findViewById(R.id.ventas_container);
        String appTitle = getResources().getString(R.string.app_title);
        String nombreComplejo="";
        Gson gson = new Gson();

        // Verificar complejo actual
        String complejoActualJSON = ApplicationData.getComplejoActual(getApplicationContext());
        // Empty JSON leaves the name empty and triggers the restart through SplashActivity below;
        // a complex whose name is null skips that check and keeps the default title.
        if (!complejoActualJSON.isEmpty()) {
            Complejo complejo = gson.fromJson(complejoActualJSON, Complejo.class);
            nombreComplejo=complejo.getNombre();
        }

        if (nombreComplejo != null) {
            if ( nombreComplejo.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // NEW_TASK plus CLEAR_TASK discards this task so the splash flow starts over, and
                // the return stops onCreate before the toolbar setup and loading.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            } else {
                appTitle = nombreComplejo;
            }
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_venta);
        if (myToolbar != null) {
            myToolbar.setTitle(appTitle);
            setSupportActionBar(myToolbar);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
        }

        int codPelicula;
        // Only intent extras are read here, not a data URI; -1 marks a missing id and prevents the
        // load from starting.
        if (getIntent().hasExtra("cod_pelicula")) {
            codPelicula = getIntent().getExtras().getInt("cod_pelicula");
        } else {
            codPelicula = -1;
        }

        int idFuncion;
        if (getIntent().hasExtra("cod_funcion")) {
            idFuncion = getIntent().getExtras().getInt("cod_funcion");

        } else {
            idFuncion = -1;
        }

        if (codPelicula != -1 && idFuncion != -1) {
            mCurrentTask = new LoadData(codPelicula, idFuncion).execute();
        } else {
            snackErrorCargarDatos();
        }
    }

    /**
     * Called from onPostExecute after every completed load, so the fragment is added even when the
     * film or showing is null, alongside the error snackbar; addToBackStack(null) records an
     * unnamed entry.
     */
    private void setupUI() {
        mVentaViejaFragment = new VentaViejaFragment();
        mVentaViejaFragment.setData(mPelicula, mFuncion);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ventas_container, mVentaViejaFragment, VENTA_VIEJA_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    private void snackErrorCargarDatos() {
        // Error al cargar los datos del evento.
        Snackbar.make(container, getResources().getString(R.string.msg_error_cargar_datos), Snackbar.LENGTH_INDEFINITE).show();
    }

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //endregion

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the background work, and AsyncTask does not call onPostExecute
        // for a cancelled task, so no fragment is added; nothing here starts the load again.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    /**
     * Results are held in fields during doInBackground and copied to the activity only in
     * onPostExecute on the UI thread.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {
        private int mCodPelicula = -1;
        private Pelicula pelicula = null;

        private int mIdFuncion = -1;
        private Funcion funcion = null;

        public LoadData(int codPelicula, int idFuncion) {
            super();
            mCodPelicula = codPelicula;
            mIdFuncion = idFuncion;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pelicula = PeliculasDAO.getInstance(getApplicationContext()).getPelicula(mCodPelicula);
            funcion = FuncionesDAO.getInstance(getApplicationContext()).getFuncion(mIdFuncion);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mPelicula = pelicula;
            mFuncion = funcion;

            if (pelicula == null || funcion == null) {
                snackErrorCargarDatos();
            }

            setupUI();
        }
    }
}
