/*
 * Shows today's films in a grid, with pull-to-refresh that syncs with the server and then reloads.
 * onActivityCreated starts LoadPeliculas, which in the background reads today's films and sets
 * each film's presale state from its showtime dates. For a first load, its onPostExecute builds
 * the grid through setupUI, which also turns on the refresh gesture. During a refresh it swaps the
 * new list into the existing adapter instead. A refresh calls SyncUtils with this fragment as
 * callback; onResponse records whether data is up to date and starts a new load.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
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
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.PeliculasAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class PeliculasFragment extends Fragment
        implements IRespuestaAsincrona {

    private static final String PELICULAS = "PELICULAS";
    private AsyncTask mCurrentTask = null;
    private PeliculasAdapter mAdapter;

    /**
     * Read from resources in onActivityCreated, so the column count can differ by device
     * configuration; being static, every instance shares it.
     */
    private static int NUM_COLUMNS;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvPeliculas = null;
    private ArrayList<Pelicula> mPeliculas = null;
    private View mLayoutEmpty = null;
    /**
     * Application context taken in onActivityCreated and used by onResponse to store the
     * up-to-date flag.
     */
    private Context mContext = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.peliculas, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // The gesture stays off until setupUI has created the adapter, because a refresh
        // completing earlier would reach mAdapter.swap with no adapter.
        mSwipeRefreshLayout.setEnabled(false);
        mContext = getActivity().getApplicationContext();
        mCurrentTask = new LoadPeliculas().execute();
    }

    private void setupUI(){
        if(getView() == null || getActivity() == null || !isAdded()) return;
        mRvPeliculas = getView().findViewById(R.id.peliculas_recycler_view);
        mRvPeliculas.setItemAnimator(new SlideInUpAnimator());
        mRvPeliculas.setHasFixedSize(true);
        mRvPeliculas.setLayoutManager(
                new GridLayoutManager(
                        getActivity(), NUM_COLUMNS));
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
        mRvPeliculas.addItemDecoration(itemOffsetDecoration);

        // Keeps up to 150 off-screen item views and turns on high-quality drawing caches, spending
        // memory for smoother scrolling of the grid.
        mRvPeliculas.setItemViewCacheSize(150);
        mRvPeliculas.setDrawingCacheEnabled(true);
        mRvPeliculas.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mAdapter = new PeliculasAdapter(getActivity(), mPeliculas);
        mRvPeliculas.setAdapter(mAdapter);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshPeliculas();
                    }
                });

        mLayoutEmpty = getView().findViewById(R.id.layout_empty);
        // When the load fails, peliculas stays empty and the empty message shows.
        if(mPeliculas.isEmpty()){
            showEmpty(true);
        }
    }

    private void showEmpty(boolean show){
        if(show){
            mRvPeliculas.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }else{
            mRvPeliculas.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private class LoadPeliculas extends AsyncTask<Void, Void, Void>{

        /**
         * Starts as an empty list, not null, so onPostExecute can read its size even when the DAO
         * throws before assigning it.
         */
        ArrayList<Pelicula> peliculas = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try{
                PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(getActivity());
                // Today's date, formatted by DateUtils.calendarToStringApiShort, selects which
                // films are read.
                peliculas = peliculasDAO.getPeliculas(
                        DateUtils.calendarToStringApiShort(Calendar.getInstance()));
                FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getActivity());
                if(peliculas != null){
                    // Each film's presale state comes from its showtime dates via
                    // Pelicula.setPreventa, with one DAO query per film.
                    for(Pelicula pelicula : peliculas){
                        Pelicula.setPreventa(
                                pelicula,
                                funcionesDAO.getFechasFuncionesPelicula(pelicula.getCodigo()));
                    }
                }
            }catch (Exception e){
                // Any failure is only printed; the task still returns normally and onPostExecute
                // publishes whatever list was last assigned.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mPeliculas = peliculas;
            Log.i("CANT PELIS", String.valueOf(mPeliculas.size()));
            // isRefreshing tells a first load from a pull-to-refresh: the first builds the whole
            // UI, a refresh reuses the adapter and stops the spinner.
            if(!mSwipeRefreshLayout.isRefreshing()){
                setupUI();
            }else{
                mAdapter.swap(mPeliculas);
                mSwipeRefreshLayout.setRefreshing(false);
                // After a refresh, the empty view is updated both ways, so a list that has become
                // non-empty shows the grid again.
                if(mPeliculas.isEmpty()){
                    showEmpty(true);
                }else{
                    showEmpty(false);
                }
            }
        }
    }

    private void refreshPeliculas(){
        // Offline, no sync runs and the spinner stops at once; online, it keeps spinning until the
        // reload that onResponse starts finishes.
        if(InternetUtils.connected(getActivity())){
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.syncPeliculas(this);
        }else{
            Snackbar.make(mRvPeliculas, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(boolean syncSuccessful, String mensajeServidor) {
        // Drops the result, and the reload with it, once the fragment has lost its view or
        // activity.
        if (getView() == null || getActivity() == null || !isAdded()) return;
        if(!syncSuccessful){
            // The flag mirrors the sync result; a reload runs in both cases, so the grid shows
            // whatever the DAOs now return.
            ApplicationData.setDataUpToDate(mContext, false);
            Snackbar.make(mRvPeliculas, R.string.msg_error_al_sincronizar, Snackbar.LENGTH_LONG).show();
        }else{
            ApplicationData.setDataUpToDate(mContext, true);
        }
        mCurrentTask = new LoadPeliculas().execute();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Cancels only a running load, once the view is gone: a screen that is only stopped lets
        // it finish. An onResponse that arrives after this finds no view and starts none.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }
}
