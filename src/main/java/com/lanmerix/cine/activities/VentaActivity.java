/*
 * Runs the ticket-purchase flow for one film showing. It reads the film and showing ids from
 * intent extras or a deep-link URI, loads both records off the UI thread with LoadData, and then
 * hosts a chain of fragments (rates, seats, candy combos, combo preferences) in one container. The
 * fragments move the flow along by calling the public ir and volver methods here, which swap
 * fragments and retitle the toolbar. mCurrentTask is shared by onCreate, onStop and onStart, so a
 * load interrupted by the screen stopping restarts with the same arguments.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaButacasFragment;
import com.lanmerix.cine.fragments.VentaCandyFragment;
import com.lanmerix.cine.fragments.VentaPrefComboFragment;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.List;

public class VentaActivity extends AppCompatActivity {

    private static final String VENTA_TARIFAS_FRAGMENT = "venta_tarifas_fragment";
    public static final String TAG = "VENTA_ACTIVITY";
    private View container;
    private AsyncTask mCurrentTask = null;
    private VentaTarifasFragment mVentaTarifasFragment = null;
    private VentaButacasFragment mVentaButacasFragment = null;
    private VentaCandyFragment mVentaCandyFragment = null;
    private CustomTextViewBold tvToolbarTitle;
    private VentaPrefComboFragment mVentaPrefComboFragment = null;
    private Funcion mFuncion = null;
    private Pelicula mPelicula = null;
    /**
     * Set only when the launching URI carried PeliculaId; it is passed to LoadData and checked in
     * onStop and when redirecting to the complex chooser.
     */
    private boolean notificationesInApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venta);
        container = findViewById(R.id.ventas_container);
        String nombreComplejo = "";


        String appTitle = getResources().getString(R.string.app_title);
        Gson gson = new Gson();

        // Verificar complejo actual
        String complejoActualJSON = ApplicationData.getComplejoActual(getApplicationContext());
        // An empty stored JSON leaves nombreComplejo empty, which sends the user to the chooser
        // below; if the parsed complex has a null name, that check is skipped and the default app
        // title stays.
        if (!complejoActualJSON.isEmpty()) {
            Complejo complejo = gson.fromJson(complejoActualJSON, Complejo.class);
            nombreComplejo = complejo.getNombre();
        }


        int codPelicula;
        // Extras take priority over the URI: a cod_pelicula extra is used even when a data URI is
        // also present, and -1 marks a missing id.
        if (getIntent().hasExtra("cod_pelicula")) {
            codPelicula = getIntent().getExtras().getInt("cod_pelicula");
        } else if (getIntent().getData() != null) {
            Uri data = getIntent().getData();

            if (data.getQueryParameter("PeliculaId") != null) {
                // The 1-to-9 digit limit keeps Integer.valueOf within int range: the largest
                // match, 999999999, is below 2147483647, so a ten-digit id becomes -1 rather than
                // overflowing.
                String peliId = data.getQueryParameter("PeliculaId");
                // A PeliculaId that is not a number counts as not given, so the load error shows.
                codPelicula = peliId.matches("\\d{1,9}") ? Integer.valueOf(peliId) : -1;
                // The raw query string is saved whether or not it passed the digit check;
                // LoadData.onPostExecute sets it back to null after the load.
                ApplicationData.setPeliculaIdMessaging(getApplicationContext(), peliId);
                notificationesInApp = true;
            } else {
                codPelicula = -1;
            }
        } else {
            codPelicula = -1;
        }

        int idFuncion;
        if (getIntent().hasExtra("cod_funcion")) {
            idFuncion = getIntent().getExtras().getInt("cod_funcion");

        } else if (getIntent().getData() != null) {
            Uri data = getIntent().getData();

            if (data.getQueryParameter("FuncionId") != null) {
                String funcId = data.getQueryParameter("FuncionId");
                // A FuncionId that is not a number counts as not given, just like the film id
                // above.
                idFuncion = funcId.matches("\\d{1,9}") ? Integer.valueOf(funcId) : -1;
                ApplicationData.setFuncionIdMessaging(getApplicationContext(), funcId);
            } else {
                idFuncion = -1;
            }
        } else {
            idFuncion = -1;
        }

        if (nombreComplejo != null) {
            if (nombreComplejo.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), ComplejosActivity.class);
                if (notificationesInApp)
                    intent.putExtra("FIREBASE_ACTIVITY", VentaActivity.TAG);
                // NEW_TASK with CLEAR_TASK replaces the whole task with the chooser, and the
                // return skips the toolbar setup and loading; the FIREBASE_ACTIVITY extra carries
                // this activity's TAG only for URI launches with PeliculaId.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            } else {
                appTitle = nombreComplejo;
            }
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_venta);
        tvToolbarTitle = (CustomTextViewBold) findViewById(R.id.tvToolbarTitle);
        if (myToolbar != null) {
            tvToolbarTitle.setText(appTitle);
            setSupportActionBar(myToolbar);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
        }

        // Both ids must be present; otherwise no task runs and the error snackbar stays up
        // indefinitely.
        if (codPelicula != -1 && idFuncion != -1) {
            mCurrentTask = new LoadData(codPelicula, idFuncion, notificationesInApp).execute();
        } else {
            snackErrorCargarDatos();
        }
    }

    /**
     * Adds the first step only when both records loaded; on failure the container stays empty
     * beneath the error snackbar.
     */
    private void setupUI() {
        if (mPelicula != null && mFuncion != null) {
            mVentaTarifasFragment = new VentaTarifasFragment();
            mVentaTarifasFragment.setData(mPelicula, mFuncion);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ventas_container, mVentaTarifasFragment, VENTA_TARIFAS_FRAGMENT)
                    .addToBackStack(VentaTarifasFragment.class.getName())
                    .commit();
        }
    }

    /**
     * replace swaps out whatever fragment is in the container, and the transaction is recorded on
     * the back stack under backTag.
     */
    private void doTransaction(Fragment fragment, String backTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ventas_container, fragment);
        transaction.addToBackStack(backTag);
        transaction.commit();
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


        // Up is routed through onBackPressed, so it behaves like the back button, fragment
        // delegation included.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back goes to the first visible fragment that implements OnBackPressedListener, which
        // then handles navigation; with none, the activity finishes instead of popping the
        // fragment back stack.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressedListener && fragment.isVisible()) {
                    ((OnBackPressedListener) fragment).onBackPressed();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A load cancelled in onStop starts again.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            LoadData cancelada = (LoadData) mCurrentTask;
            mCurrentTask = new LoadData(cancelada.mCodPelicula, cancelada.mIdFuncion, cancelada.mNotificacionInApp).execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running load is cancelled so onPostExecute does not touch the UI after the screen
        // stops; onStart starts it again.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
        // When a notification opened this screen as the only activity in its task, closing it
        // opens MainActivity instead of exiting the app.
        if (isTaskRoot() && notificationesInApp && isFinishing()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }
    }

    //region Ir a pantallas Venta
    public void irVentaButacas(Compra compra) {
        mVentaButacasFragment = new VentaButacasFragment();
        mVentaButacasFragment.setData(compra);
        doTransaction(mVentaButacasFragment, VentaButacasFragment.class.getName());
    }

    public void irVentaCandy(Compra compra) {
        mVentaCandyFragment = new VentaCandyFragment();
        mVentaCandyFragment.setData(compra);
        doTransaction(mVentaCandyFragment, VentaCandyFragment.class.getName());
        tvToolbarTitle.setText(getResources().getString(R.string.title_venta_combos));
    }
    //endregion

    public void irPreferenciasCombo(Compra mSelectedCompra, SeleccionCombo mSeleccionCombo) {
        mVentaPrefComboFragment = new VentaPrefComboFragment();
        mVentaPrefComboFragment.setData(mSelectedCompra, mSeleccionCombo);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ventas_container, mVentaPrefComboFragment)
                .show(mVentaPrefComboFragment)
                .hide(mVentaCandyFragment)
                .commit();
        tvToolbarTitle.setText(getResources().getString(R.string.title_venta_preferencias));
    }

    /**
     * Reverses irPreferenciasCombo by showing the candy fragment with the chosen combo applied and
     * removing the preferences fragment; a new candy fragment is built from compra only if none
     * exists.
     */
    public void volverVentaCandy(Compra compra, SeleccionCombo mSeleccionCombo) {
        if (mVentaCandyFragment == null) {
            mVentaCandyFragment = new VentaCandyFragment();
            mVentaCandyFragment.setData(compra);
        }
        mVentaCandyFragment.updateCombo(mSeleccionCombo);
        getSupportFragmentManager()
                .beginTransaction()
                .show(mVentaCandyFragment)
                .remove(mVentaPrefComboFragment)
                .commit();
        tvToolbarTitle.setText(getResources().getString(R.string.title_venta_combos));
    }

    /**
     * Keeps its own arguments so onStart can rebuild a cancelled task with the same ids and flag;
     * results sit in fields during doInBackground and reach the activity only in onPostExecute on
     * the UI thread.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {
        private int mCodPelicula = -1;
        private Pelicula pelicula = null;
        private int mIdFuncion = -1;
        private Funcion funcion = null;
        private boolean mNotificacionInApp;
        public LoadData(int codPelicula, int idFuncion,boolean notificacionInApp) {
            super();
            mCodPelicula = codPelicula;
            mIdFuncion = idFuncion;
            mNotificacionInApp=notificacionInApp;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PeliculasDAO mDAO = PeliculasDAO.getInstance(getApplicationContext());
            // For notification launches the id is first tried with getPeliculaUltraId, falling
            // back to the regular film lookup when that returns null.
            if (mNotificacionInApp) {
                pelicula = mDAO.getPeliculaUltraId(mCodPelicula);
                if (pelicula == null) {
                    pelicula = mDAO.getPelicula(mCodPelicula);
                }
            } else {
                pelicula = mDAO.getPelicula(mCodPelicula);
            }
            funcion = FuncionesDAO.getInstance(getApplicationContext()).getFuncion(mIdFuncion);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mPelicula = pelicula;
            mFuncion = funcion;

            // A null film or showing still reaches setupUI, which then adds nothing, so only the
            // snackbar shows.
            if (pelicula == null || funcion == null) {
                snackErrorCargarDatos();
            }

            setupUI();
            // The saved messaging ids are cleared after every completed load, whether or not it
            // succeeded.
            ApplicationData.setPeliculaIdMessaging(getApplicationContext(), null);
            ApplicationData.setFuncionIdMessaging(getApplicationContext(), null);
        }
    }
}
