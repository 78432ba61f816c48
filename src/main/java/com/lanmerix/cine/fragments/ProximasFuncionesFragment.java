/*
 * Shows upcoming showtimes read from the device's local store, picking the day from the clock:
 * from 00:00 to 05:59 it loads the previous date, otherwise today's, and both cases pass the
 * current time. onActivityCreated starts a LoadFunciones task, and its onPostExecute builds the
 * list UI on the first load. Later loads only swap the adapter's data. A pull-to-refresh runs a
 * sync through SyncUtils with this fragment as its IRespuestaAsincrona callback, and onResponse
 * records whether data is up to date and then starts a new load that stops the spinner when it
 * finishes. The trasnoche flag, set with each load, drives both the day header and the empty-list
 * message.
 */
package com.lanmerix.cine.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.ProximasFuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Un fragment que muestra las próximas funciones (por default las del día,
 * si la hora actual es trasnoche (entre las 00:00 y las 06:00)
 * se muestran las funciones restantes del día anterior)
 */
public class ProximasFuncionesFragment extends Fragment implements IRespuestaAsincrona {

    private View mSeparator;
    private CustomTextView tvDia;
    private RecyclerView mRvFunciones;
    private ArrayList<Funcion> mFunciones;
    private RelativeLayout mRlNoFunciones;
    private CustomTextViewBold tvNoFunciones;
    /**
     * Starts disabled in onActivityCreated and is enabled only in setupUI, once mAdapter exists,
     * so a pull cannot reach the swap branch of onPostExecute with a null adapter.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Set together with each LoadFunciones start, true when the hour is 0 to 5, and read by
     * setupUI and showFunciones to pick yesterday's day name and the late-night empty message.
     */
    private boolean trasnoche = false;
    /**
     * Application context taken in onActivityCreated, used by onResponse to write the up-to-date
     * flag through ApplicationData.
     */
    private Context mContext;
    /**
     * Latest load started, kept so onDestroyView can cancel it while it runs; each new load
     * overwrites it.
     */
    private AsyncTask mCurrentTask = null;
    /**
     * Created once in setupUI; loads that finish during a refresh reuse it through swap instead of
     * building a new adapter.
     */
    private ProximasFuncionesAdapter mAdapter = null;

    public ProximasFuncionesFragment() {}

    /**
     * Infla el layout
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.proximas_funciones, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        mSwipeRefreshLayout.setEnabled(false);
        mContext = getActivity().getApplicationContext();
        // getHoraActual returns 24-hour HH:mm, so the first part is the hour: at 02:30 it parses
        // to 2, which is in 0..5, so yesterday's date is loaded with trasnoche set, while at 06:00
        // the hour 6 fails the check and today's date is used.
        String horaArray[] = getHoraActual().split(":");
        if (Integer.parseInt(horaArray[0]) >= 0 && 6 > Integer.parseInt(horaArray[0])) {
            mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
            // Setting the flag after execute() still works because onPostExecute runs on the main
            // thread only after this method returns, so setupUI reads the new value.
            trasnoche = true;
        } else {
            mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
            trasnoche = false;
        }

    }

    /**
             * Inicializa los objetos de la interfaz gráfica
             */
    private void setupUI() {

        // The task can finish after the fragment is detached or its view destroyed, and this guard
        // skips all view work in that case.
        if (getView() != null && getActivity() != null && isAdded()) {

            mSeparator = getView().findViewById(R.id.divider);
            tvDia = (CustomTextView) getView().findViewById(R.id.tv_day);
            mRvFunciones = (RecyclerView) getView().findViewById(R.id.rv_funciones);
            mRlNoFunciones = (RelativeLayout) getView().findViewById(R.id.layout_no_hay_funciones);
            tvNoFunciones = (CustomTextViewBold) getView().findViewById(R.id.tv_no_funciones);
            // The header names the day whose showtimes were loaded, so late at night it shows
            // yesterday.
            if(trasnoche){
                tvDia.setText(getDiaAyer());
            }else {
                tvDia.setText(getDiaActual());
            }
            mRvFunciones.setItemAnimator(new SlideInUpAnimator());
            mRvFunciones.setHasFixedSize(true);
            // The adapter receives the list that onPostExecute has just stored in mFunciones.
            mAdapter = new ProximasFuncionesAdapter(getActivity(), mFunciones);
            mRvFunciones.setAdapter(mAdapter);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(
                    getActivity(), LinearLayoutManager.VERTICAL);
            mRvFunciones.addItemDecoration(itemDecoration);
            // Refresh becomes possible only here, after the adapter and views exist.
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFunciones();
                }
            });
            mRvFunciones.setLayoutManager(new LinearLayoutManager(getActivity()));

            if (!mFunciones.isEmpty()) {
                showFunciones(true);
            } else {
                showFunciones(false);
            }
        }
    }

    /**
     * Muestra el listado de funciones o, si no hay, un mensaje de que no se tienen funciones
     * @param hayFunciones boolean, true si hay funciones, false de lo contrario
     */
    private void showFunciones(boolean hayFunciones) {
        if (hayFunciones) {
            mRvFunciones.setVisibility(View.VISIBLE);
            mRlNoFunciones.setVisibility(View.GONE);
        } else {
            // Only the message text differs between the late-night and daytime empty states; the
            // visibility changes are the same.
            if(trasnoche){
                tvNoFunciones.setText(R.string.trans_tariff_no_function_trasnoche);
                mRvFunciones.setVisibility(View.GONE);
                mRlNoFunciones.setVisibility(View.VISIBLE);
            }else {
                tvNoFunciones.setText(R.string.trans_tariff_no_function_day);
                mRvFunciones.setVisibility(View.GONE);
                mRlNoFunciones.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clase privada para obtener las funciones de la base interna del dispositivo
     */
    private class LoadFunciones extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the worker thread and handed to the fragment's mFunciones in onPostExecute, on
         * the main thread.
         */
        ArrayList<Funcion> funciones = null;
        String mFecha = null;
        String mHora = null;
        /**
         * Per-task copy of the mode chosen at start, so the query matches the date passed even if
         * the fragment's flag changes later.
         */
        boolean mTrasnoche = false;

        public LoadFunciones(String fecha, String hora,boolean trasnoche){
            mFecha = fecha;
            mHora = hora;
            mTrasnoche = trasnoche;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(getActivity());
            // Late-night loads call the trasnoche query with yesterday's date and daytime loads
            // call the day query with today's; both also get the current HH:mm time.
            if(mTrasnoche) {
                funciones = funcionesDAO.getFuncionesPorHoraTrasnoche(mFecha, mHora);
            }else {
                funciones = funcionesDAO.getFuncionesPorHoraDia(mFecha,mHora);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mFunciones = funciones;
            // A spinner still showing means this load came from a pull-to-refresh, so the UI
            // already exists and only the data is swapped and the spinner stopped; otherwise this
            // is the first load and setupUI builds the list.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                setupUI();
            } else {
                mAdapter.swap(mFunciones);
                mSwipeRefreshLayout.setRefreshing(false);
                if (!mFunciones.isEmpty()) {
                    showFunciones(true);
                } else {
                    showFunciones(false);
                }
            }

        }
    }

    /**
     * Formats the device's current local date as zero-padded year-month-day, the form passed to
     * the DAO queries.
     */
    private String getFechaActual() {
        Calendar calendar = Calendar.getInstance();
        Date fechaActual = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(fechaActual);
    }

    /**
     * Current local time as zero-padded 24-hour hours and minutes, e.g. 9:05 in the evening gives
     * 21:05; callers split it on the colon to read the hour.
     */
    private String getHoraActual() {
        Calendar calendar = Calendar.getInstance();
        Date horaActual = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(horaActual);
    }

    /**
     * Same format as getFechaActual, one calendar day earlier; Calendar.add rolls back across
     * month and year ends.
     */
    private String getFechaAyer() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date fechaAyer = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(fechaAyer);
    }

    /**
     * Maps DAY_OF_WEEK to an upper-case Spanish day name for the header; the seven cases cover
     * every value that field takes, so the empty default is not returned.
     */
    private String getDiaActual(){
        Calendar calendar = Calendar.getInstance();
        int dia = calendar.get(Calendar.DAY_OF_WEEK);
        String day="";
        switch(dia){
            case Calendar.SUNDAY:
                day = "DOMINGO";
                break;
            case Calendar.MONDAY:
                day = "LUNES";
                break;
            case Calendar.TUESDAY:
                day = "MARTES";
                break;
            case Calendar.WEDNESDAY:
                day = "MIÉRCOLES";
                break;
            case Calendar.THURSDAY:
                day = "JUEVES";
                break;
            case Calendar.FRIDAY:
                day = "VIERNES";
                break;
            case Calendar.SATURDAY:
                day = "SÁBADO";
                break;
        }
        return day;
    }

    /**
     * Subtracts a day before reading DAY_OF_WEEK, so during the 00:00 to 05:59 window on a Monday
     * the header reads DOMINGO, matching the date that getFechaAyer loads.
     */
    private String getDiaAyer(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        int dia = calendar.get(Calendar.DAY_OF_WEEK);
        String day="";
        switch(dia){
            case Calendar.SUNDAY:
                day = "DOMINGO";
                break;
            case Calendar.MONDAY:
                day = "LUNES";
                break;
            case Calendar.TUESDAY:
                day = "MARTES";
                break;
            case Calendar.WEDNESDAY:
                day = "MIÉRCOLES";
                break;
            case Calendar.THURSDAY:
                day = "JUEVES";
                break;
            case Calendar.FRIDAY:
                day = "VIERNES";
                break;
            case Calendar.SATURDAY:
                day = "SÁBADO";
                break;
        }
        return day;
    }

    /**
     * Refresca el listado de funciones sincronizando los datos
     */
    private void refreshFunciones(){
        // Without a connection no sync starts, so the spinner that the pull turned on is stopped
        // here, or it would keep spinning.
        if (InternetUtils.connected(getActivity())) {
            SyncUtils syncUtils = new SyncUtils(getActivity());
            // This fragment is passed as the IRespuestaAsincrona callback, whose onResponse
            // reloads the list.
            syncUtils.syncFunciones(this);
        } else {
            Snackbar.make(mRvFunciones, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Si viene una respuesta asíncrona de la sincronización de datos, entonces
     * se actualiza el listado de funciones en la vista y, si falló, imprime un mensaje
     * @param result, boolean, true se actualizó la información, false de lo contrario
     */
    @Override
    public void onResponse(boolean result, String message) {

        // The sync can answer after the view is gone, and then nothing is touched.
        if (getView() != null && getActivity() != null && isAdded()) {

            if (!result) {
                // A failed sync is marked as not up to date, but the reload below still runs and
                // shows whatever the local store holds.
                ApplicationData.setDataUpToDate(mContext, false);
                Snackbar.make(mRvFunciones, R.string.msg_error_al_sincronizar, Snackbar.LENGTH_LONG).show();
            } else {
                ApplicationData.setDataUpToDate(mContext, true);
            }
            // The window check is repeated rather than reusing trasnoche because the clock may
            // have crossed midnight or 06:00 since the previous load.
            String horaArray[] = getHoraActual().split(":");
            if (Integer.parseInt(horaArray[0]) >= 0 && 6 > Integer.parseInt(horaArray[0])) {
                mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                trasnoche = true;
            } else {
                mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
                trasnoche = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A cancelled AsyncTask never calls onPostExecute, so a load is cancelled only once the
        // view is gone; a fragment that is only stopped lets it finish.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Passing true also interrupts the worker thread that runs the DAO query.
            mCurrentTask.cancel(true);
        }
    }

}
