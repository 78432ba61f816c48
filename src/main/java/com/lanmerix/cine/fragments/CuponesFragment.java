package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.CuponesAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Fragment listing the coupons for one complex. setData must be called before the fragment starts,
 * because syncCupones, findPelicula and findFuncion read the complex, movies and functions it
 * stores.
 */
public class CuponesFragment extends Fragment implements ISyncCupones, IDataFinder {

    private RecyclerView mRvCupones;
    private CuponesAdapter mAdapter;
    private ArrayList<Cupon> mCupones;
    private AsyncTask mCurrentTask;
    private ViewPager mViewPager;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private boolean mIsRefresh = false;
    private TextView mTvEmpty;
    private Complejo mComplejo;
    private ArrayList<Pelicula> mPeliculas;
    private ArrayList<Funcion> mFunciones;
    private String mEmail = "";

    /**
     * Stores the references as given; findPelicula and findFuncion loop over these lists, so
     * passing null lists makes those lookups throw.
     */
    public void setData(Complejo complejo, ArrayList<Pelicula> peliculas, ArrayList<Funcion> funciones) {
        mComplejo = complejo;
        mPeliculas = peliculas;
        mFunciones = funciones;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cupones, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once here; setupUI treats an empty email as no logged-in user.
        mEmail = ApplicationData.getRegistrationEmail(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_cupones);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // Desactivamos el swipe hasta que se cargue todo
        mSwipeRefreshLayout.setEnabled(false);
        // Posted rather than called directly so the spinner is shown once the layout has been
        // attached and measured; only while no list has arrived, since without a connection the
        // list is already set up and the spinner stopped by then.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mCupones == null)
                    mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // Si hay conexion realizamos el request a los webservices
        if (InternetUtils.connected(getActivity())) {
            // When mComplejo is null syncCupones sends no request, so onResponseCupones never runs
            // and the spinner stays on with no list built.
            syncCupones();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            setupUI();
            Snackbar.make(mSwipeRefreshLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Callback for both the first load and a swipe refresh. mIsRefresh tells them apart, so it
     * must be set before syncCupones is called.
     */
    @Override
    public void onResponseCupones(boolean ok, CuponesResponse response) {
        // Siempre detenemos el indicador de actualizacion
        mSwipeRefreshLayout.setRefreshing(false);
        // A failed request or a null list both end up as an empty list, so later code never sees
        // mCupones as null after a response.
        if (ok && response.getCupones() != null)
            mCupones = response.getCupones();
        else
            mCupones = new ArrayList<>();
        if (mIsRefresh) {
            // Caso en el que refresca los datos
            mIsRefresh = false;
            // Only reached after setupUI has created mAdapter, because refresh is enabled only at
            // the end of setupUI.
            mAdapter.swap(mCupones);
            showEmpty(mCupones.isEmpty());
        } else
            setupUI();
    }


    /**
     * Seteo de la UI del Fragment
     */
    private void setupUI() {
        // The response can arrive after the fragment has been detached; without this check
        // getView() would be null and findViewById would throw.
        if (getView() != null && getActivity() != null && isAdded()) {
            // Sin conexion todavia no hay lista de cupones
            if (mCupones == null)
                mCupones = new ArrayList<>();
            mTvEmpty = (TextView) getView().findViewById(R.id.tv_empty_cupones);
            mRvCupones = (RecyclerView) getView().findViewById(R.id.rv_cupones);
            mRvCupones.setItemAnimator(new SlideInUpAnimator());
            mRvCupones.setHasFixedSize(true);
            mRvCupones.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // The fragment is passed as the IDataFinder, so the adapter resolves movies and
            // functions through findPelicula and findFuncion.
            mAdapter = new CuponesAdapter(getActivity(), mCupones, this, (AppCompatActivity) getActivity());
            mRvCupones.setAdapter(mAdapter);
            // Activo el swipe
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshCupones();
                }
            });
            // A refresh sets it again from the new list in onResponseCupones.
            if (mCupones.isEmpty())
                showEmpty(true);
            // Si no hay un mail significa que no hay ningun usuario logueado
            if (mEmail.isEmpty()) {
                showEmpty(true);
                // This reuses the empty-message view, so the logged-out text replaces the
                // empty-list text.
                showLoggedOut();
                // Desactivamos el swipe
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Realiza el refresh de los datos
     */
    private void refreshCupones() {
        if (InternetUtils.connected(getActivity())) {
            // Sinalizamos que estamos refrescando los datos
            mIsRefresh = true;
            // Refresh reuses the same request, and onResponseCupones then swaps the adapter data
            // instead of rebuilding the UI.
            syncCupones();
        } else {
            Snackbar.make(mRvCupones, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Muestra el mensaje de lista vacia
     */
    private void showEmpty(boolean show) {
        if (show) {
            mRvCupones.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvCupones.setVisibility(View.VISIBLE);
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra el mensaje de logueo requerido
     */
    private void showLoggedOut() {
        mTvEmpty.setText(getResources().getString(R.string.cupones_logged_out));
    }


    @Override
    public Pelicula findPelicula(int codigo) {
        // Linear search; returns null when no movie matches, so callers must handle null.
        for (Pelicula pelicula : mPeliculas)
            if (pelicula.getCodigo() == codigo)
                return pelicula;
        return null;
    }

    @Override
    public Funcion findFuncion(int idWeb) {
        for (Funcion funcion : mFunciones)
            if (funcion.getIdWeb() == idWeb)
                return funcion;
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Si hay una tarea corriendo la cancelamos
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    /**
     * Realiza la sincronizacion con los webservices de cupones
     */
    private void syncCupones() {
        SyncUtils syncUtils = new SyncUtils(getActivity());
        if (mComplejo != null) {
            // The email is read again here instead of using mEmail; the request is tied to the
            // complex's getIdUltracine value.
            syncUtils.getCupones(ApplicationData.getRegistrationEmail(getActivity()), mComplejo.getIdUltracine(), this);
        }
    }
}
