package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.EstrenosAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Grid of premieres read from the local database in the background. A swipe first syncs with the
 * web services and then reloads them from the database.
 */
public class EstrenosFragment extends Fragment implements IRespuestaAsincrona {

    private ArrayList<Estreno> mEstrenos = null;
    private RecyclerView mRvEstrenos = null;
    private EstrenosAdapter mAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private View mLayoutEmpty = null;
    private AsyncTask mCurrentTask = null;
    /**
     * Static, so it is shared by every instance and reassigned from resources each time one
     * starts.
     */
    private static int NUM_COLUMNS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.estrenos, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtenemos la cantidad de columnas a utilizar
        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);
        // Seteamos el swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // Desactivamos el swipe hasta que se cargue todo
        mSwipeRefreshLayout.setEnabled(false);
        // Cargamos los datos de estrenos en segundo plano
        mCurrentTask = new LoadEstrenos().execute();
    }

    /**
     * Seteo los elementos de la UI
     */
    private void setupUI() {
        if (getView() != null && getActivity() != null && isAdded()) {
            mRvEstrenos = (RecyclerView) getView().findViewById(R.id.estrenos_recycler_view);
            mRvEstrenos.setItemAnimator(new SlideInUpAnimator()); // Esta linea es para la animacion
            mRvEstrenos.setHasFixedSize(true);
            // GridLayoutManager es utilizada para el caso cuando se necesita mostrar los
            // elementos en forma de grilla. Si queremos una lista se utiliza un LinearLayoutManager
            mRvEstrenos.setLayoutManager(new GridLayoutManager(getActivity(), NUM_COLUMNS));
            // Defino el offset de los eleementos del grid
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
            mRvEstrenos.addItemDecoration(itemDecoration);
            // Seteo la cantidad de items que contiene en cache el RecyclerView.
            mRvEstrenos.setItemViewCacheSize(150);
            mRvEstrenos.setDrawingCacheEnabled(true);
            // Alta calidad, coloca todo en el cache
            mRvEstrenos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mAdapter = new EstrenosAdapter(getActivity(), mEstrenos);
            mRvEstrenos.setAdapter(mAdapter);
            // Activo el swipe
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshEstrenos();
                }
            });

            mLayoutEmpty = getView().findViewById(R.id.layout_empty);

            // mEstrenos is empty, not null, when the DAO read threw.
            if (mEstrenos.isEmpty())
                showEmpty(true);
        }
    }

    /**
     * Muestra el mensaje de lista vacia
     */
    private void showEmpty(boolean show) {
        if (show) {
            mRvEstrenos.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvEstrenos.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Realiza el refresh de los datos
     */
    private void refreshEstrenos() {
        if (InternetUtils.connected(getActivity())) {
            // Obtenemos los estrenos a traves de los WS
            SyncUtils syncUtils = new SyncUtils(getActivity());
            // The response comes back through onResponse, which rereads the database whether the
            // sync succeeded or failed.
            syncUtils.syncEstrenos(this);
        } else {
            Snackbar.make(mRvEstrenos, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(boolean success, String response) {
        if (getView() != null && getActivity() != null && isAdded()) {
            if (!success)
                Snackbar.make(mRvEstrenos, R.string.msg_error_al_sincronizar, Snackbar.LENGTH_LONG).show();
            // Cargamos los datos de estrenos en segundo plano
            mCurrentTask = new LoadEstrenos().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Si hay una tarea corriendo la cancelamos: una pantalla solo detenida la deja terminar
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }


    // -------------------------------------------------------------------------------- //
    //                              TAREAS EN SEGUNDO PLANO                             //
    // -------------------------------------------------------------------------------- //

    // Tarea que se ejecuta en segundo plano para leer los estrenos de la BD
    private class LoadEstrenos extends AsyncTask<Void, Void, Void> {

        ArrayList<Estreno> estrenos = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception leaves estrenos empty, which onPostExecute passes on as the list.
                estrenos = EstrenosDAO.getInstance(getActivity()).getEstrenos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Aca ya tenemos la lista de estrenos cargada (o vacia)
            mEstrenos = estrenos;
            if (mEstrenos != null)
                Log.i("CANT ESTRENOS", String.valueOf(mEstrenos.size()));
            // The spinner state tells the first load apart from a refresh: the first load builds
            // the UI, a refresh swaps the adapter data and stops the spinner.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // Caso en el que no estaba refrescando la infromacion
                setupUI();
            } else {
                // Caso en el que actualizo los estrenos a traves de los WS
                mAdapter.swap(mEstrenos);
                mSwipeRefreshLayout.setRefreshing(false);
                // Si no hay items en la lista mostramos el msj de empty
                if (mEstrenos.isEmpty())
                    showEmpty(true);
                else
                    showEmpty(false);
            }
        }
    }

}
