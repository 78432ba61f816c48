/*
 * Shows the showtimes of one film on one date, with the film's duration, genre and rating above
 * the list. The caller passes the film code and date through setData, which must happen before
 * onActivityCreated. onActivityCreated starts LoadData, which reads the showtimes and the film
 * from the DAOs on a background thread. Its onPostExecute stores both results in the fragment's
 * fields and then calls setupUI, so the list and info rows are only built once the load is done.
 * The task is kept in mCurrentTask so onDestroyView can cancel it.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.views.adapters.FuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class FuncionesFragment extends Fragment {

    /**
     * Handle of the load started in onActivityCreated, kept only so onDestroyView can check and
     * cancel it.
     */
    private AsyncTask mCurrentTask = null;
    private FuncionesAdapter mAdapter = null;

    /**
     * -1 and the empty date are what the DAOs receive if setData was not called before
     * onActivityCreated; they are passed on unchanged.
     */
    private int mCodPelicula = -1;
    private String mFecha = "";

    private TextView mTvDuracion;
    private TextView mTvClasificacion;
    private TextView mTvGenero;

    private ImageView mIcDuracion;
    private ImageView mIcClasificacion;
    private ImageView mIcGenero;

    /**
     * Written only on the main thread in onPostExecute, then read by setupUI; either may be null
     * if its DAO returned null.
     */
    private Pelicula mPelicula;
    private ArrayList<Funcion> mFunciones;

    private RecyclerView mRvFunciones;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.funciones, container, false);
    }

    /**
     * Must run before onActivityCreated, where the values are copied into the LoadData task; a
     * later call does not affect a load already started.
     */
    public void setData(int codPelicula, String fecha){
        mCodPelicula = codPelicula;
        mFecha = fecha;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentTask = new LoadData(mCodPelicula, mFecha).execute();
    }

    private void setupUI(){
        // The load can finish after the fragment has left its activity or lost its view; returning
        // here avoids findViewById on a null view.
        if(getView() == null || getActivity() == null || !isAdded()) return;
        mRvFunciones = getView().findViewById(R.id.rv_funciones);
        mRvFunciones.setItemAnimator(new SlideInUpAnimator());
        mRvFunciones.setHasFixedSize(true);
        // The adapter receives the loaded list and film as they are, including null when the load
        // found nothing.
        mAdapter = new FuncionesAdapter(getActivity(), mFunciones, mPelicula);
        mRvFunciones.setAdapter(mAdapter);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRvFunciones.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvFunciones.setLayoutManager(layoutManager);

        mTvDuracion = getView().findViewById(R.id.tv_duracion);
        mTvGenero = getView().findViewById(R.id.tv_genero);
        mTvClasificacion = getView().findViewById(R.id.tv_clasificacion);
        mIcDuracion = getView().findViewById(R.id.ic_duracion);
        mIcClasificacion = getView().findViewById(R.id.ic_clasificacion);
        mIcGenero = getView().findViewById(R.id.ic_genero);
        // All three icons get the same generic icon tint, whether or not their rows are shown.
        changeIconColor(mIcDuracion);
        changeIconColor(mIcClasificacion);
        changeIconColor(mIcGenero);

        // If the film was not found, the three text rows keep their layout defaults.
        if(mPelicula != null){
            // A duration of 0 or -1 is treated as unknown and hides the row; any other value, say
            // 135 minutes, is formatted by Utils.minutosToHorasString.
            if(mPelicula.getDuracion() != 0 && mPelicula.getDuracion() != -1){
                String duracion =
                        Utils.minutosToHorasString(getActivity(), mPelicula.getDuracion());
                mTvDuracion.setText(duracion);
            }else{
                mTvDuracion.setVisibility(View.GONE);
            }
            // Genre and rating hide their rows only when null; an empty string is still set and
            // shown.
            if(mPelicula.getGenero() != null){
                mTvGenero.setText(mPelicula.getGenero());
            }else{
                mTvGenero.setVisibility(View.GONE);
            }
            if(mPelicula.getClasificacion() != null){
                mTvClasificacion.setText(mPelicula.getClasificacion());
            }else{
                mTvClasificacion.setVisibility(View.GONE);
            }
        }
    }

    private void changeIconColor(ImageView icon){
        icon.setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.icons_generic));
    }

    /**
     * Takes its own copy of the code and date, so later setData calls don't change a load in
     * progress. Its results stay in these fields until onPostExecute hands them over on the main
     * thread.
     */
    private class LoadData extends AsyncTask<Void, Void, Void>{

        ArrayList<Funcion> funciones = null;
        Pelicula pelicula;
        int codPelicula = -1;
        String fecha = "";

        public LoadData(int codPelicula, String fecha){
            this.codPelicula = codPelicula;
            this.fecha = fecha;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The showtimes are read before the film, both in the background thread; neither
            // result is checked here.
            FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getActivity());
            funciones = funcionesDAO.getFuncionesAMotrarPorFecha(fecha, codPelicula);
            pelicula = PeliculasDAO.getInstance(getActivity()).getPelicula(codPelicula);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mPelicula = pelicula;
            mFunciones = funciones;
            // The count is logged only for a non-null list; setupUI runs either way.
            if(mFunciones != null){
                Log.i("CANT FUNCIONES", String.valueOf(mFunciones.size()));
            }
            setupUI();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Only a RUNNING task is cancelled, once the view is gone; a fragment that is only stopped
        // lets it finish and build the list. A finished or pending task is left alone.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }
}
