/*
 * Loads the combos offered for the purchase's complex, lets the user pick quantities, keeps a
 * running candy total, and then either hands the purchase on for payment or returns to the sale
 * screen. `setData` must supply the purchase first. `onActivityCreated` posts the first
 * `syncCombos`, and `SyncUtils` answers through `onResponseCombos`. A success rebuilds
 * `seleccionCombos` and runs `setupUI`, which binds the list and starts a three-minute countdown.
 * Adapter clicks and `updateCombo` change entries in that list and re-run `updateTotales`. When
 * the countdown ends or back is pressed, `salir` reopens `VentaActivity`.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.interfaces.ICombosClick;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.views.adapters.SeleciconCombosAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Acts as its own back-press handler, as the receiver of the combo download result, and as the
 * click listener passed to the combo adapter.
 */
public class VentaCandyFragment extends Fragment implements OnBackPressedListener, ISyncCombos, ICombosClick {

    /**
     * Last successful download, read only by `createSeleccionCombos`.
     */
    private CombosResponse		mCombosResponse;
    /**
     * Content container; hidden while loading or showing an error, and shown again by `setupUI`.
     */
    private View 				mView;
    private View				mParentLayout;
    private TextView 			mTvError;
    /**
     * The single running countdown; it is cancelled on stop, back press, leave and confirm, and
     * before a new one starts.
     */
    private CountDownTimer 		mTimer;
    private RecyclerView        mRvCombos;
    private TextView            mTvTimer;
    private TextView            mTvTotalCandy;
    private TextView            mTvTotalCompra;
    private CustomButton        mBtnConfirmar;

    private SwipeRefreshLayout 	mSwipeRefreshLayout;

    /**
     * Built in `onActivityCreated` with pattern "#0.00", so 3.5 prints as "3.50" and 0 as "0.00".
     */
    private NumberFormat 		formatDouble    = null;
    private AQuery              mAq             = null;
    /**
     * Purchase in progress. It gives the complex id and the ticket total, receives the candy total
     * and selections, and is carried to the next screen.
     */
    private Compra              mCompra;

    /**
     * One entry per downloaded combo, each starting at quantity 0. This same list object is handed
     * to the adapter.
     */
    private ArrayList<SeleccionCombo>       seleccionCombos;
    private SeleciconCombosAdapter          mAdapter;
    /**
     * Holds the application object cast in `onCreateView`, despite the field's type name; it is
     * used only for `ecomerceTransaction` calls.
     */
    private CinexoCorpActivity              cinexoCorpActivity;

    /**
     * Must run before the first sync; with a null purchase, `syncCombos` takes the same branch as
     * having no connection.
     */
    public void setData(Compra mCompra) {
        this.mCompra = mCompra;
    }

    /**
     * Copies quantity and products onto every listed entry whose combo id equals the update's.
     * Totals are recomputed even when nothing matched. It relies on `setupUI` having bound the
     * total views.
     */
    public void updateCombo(SeleccionCombo combo){

        for (SeleccionCombo seleccionCombo : seleccionCombos ){

            if (seleccionCombo != null && seleccionCombo.getCombo() != null && combo != null && combo.getCombo() != null){
                // Combos are matched by id, and every entry with an equal id gets the new quantity
                // and products. The null checks skip a null list entry, a listed entry without a
                // combo, or an update without a combo.
                if (seleccionCombo.getCombo().getId() == combo.getCombo().getId() ){
                    seleccionCombo.setCantidad(combo.getCantidad());
                    seleccionCombo.setProductos(combo.getProductos());

                    if (mAdapter != null){
                        mAdapter.update(seleccionCombo);
                    }
                }
            }

        }

        updateTotales();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.venta_candy, container, false);
        // The cast means the application class must be `CinexoCorpActivity`, or this throws
        // `ClassCastException`.
        cinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentLayout   = getView().findViewById(R.id.candy_parent_layout);
        mView   		= getView().findViewById(R.id.view_contenido);
        mTvError        = (TextView) getView().findViewById(R.id.tv_error_carga_datos);

        mAq             = new AQuery(getActivity());
        formatDouble    = new DecimalFormat("#0.00");

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_candy);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // Pull-to-refresh stays off until a load fails, so swiping only serves as a retry.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        syncCombos();
                    }
                }
        );

        // Posted so the spinner is set after the view is attached, then the first load starts.
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

                syncCombos();
            }
        });
    }

    private void syncCombos() {
        // Both a purchase and a connection are required; a missing purchase is reported as no
        // connection.
        if (mCompra != null && InternetUtils.connected(getActivity())) {

            // Content stays hidden until `onResponseCombos` decides what to show.
            mView.setVisibility(View.GONE);

            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.getCombos(mCompra.getIdComplejo(), this);

        } else {

            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_candy_without_internet), getClass().getSimpleName());

            mTvError.setText(getResources().getString(R.string.msg_sin_conexion));
            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);

            mSwipeRefreshLayout.setRefreshing(false);
            // Enabling the swipe here turns it into the retry path.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResponseCombos(boolean success, CombosResponse mCombosResponse) {

        mSwipeRefreshLayout.setRefreshing(false);

        if (success && mCombosResponse != null){

            this.mCombosResponse = mCombosResponse;

            // Rebuilding discards earlier choices, so each successful reload resets every quantity
            // to 0.
            createSeleccionCombos();

            setupUI();

        }else{

            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_candy_failure), getClass().getSimpleName());

            mTvError.setText(getResources().getString(R.string.msg_error_venta_tarifas));
            mTvError.setVisibility(View.VISIBLE);

            mView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Binds the list, totals and confirm button only while the fragment is attached. The timer and
     * visibility changes run outside that check, and each call replaces any earlier countdown.
     */
    private void setupUI(){

        if (getView() != null && getActivity() != null && isAdded()){

            mTvTimer        = (TextView)    getView().findViewById(R.id.tv_timer);
            mTvTotalCandy   = (TextView)    getView().findViewById(R.id.tv_total_candy);
            mTvTotalCompra  = (TextView)    getView().findViewById(R.id.tv_total_compra);

            updateTotales();

            mTvTotalCandy.requestFocus();

            mRvCombos = (RecyclerView)      getView().findViewById(R.id.rv_combos);
            mRvCombos.setFocusable(false);
            mRvCombos.setItemAnimator(new SlideInUpAnimator());
            mRvCombos.setHasFixedSize(true);
            mRvCombos.setNestedScrollingEnabled(false);

            mAdapter = new SeleciconCombosAdapter(getActivity(), seleccionCombos, this);
            mRvCombos.setAdapter(mAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            // `setupUI` runs again on every successful reload, so this check keeps dividers from
            // stacking on the same `RecyclerView`.
            if (mRvCombos.getItemDecorationCount() == 0)
                mRvCombos.addItemDecoration(dividerItemDecoration);

            mRvCombos.setLayoutManager(new LinearLayoutManager(getActivity()));

            mBtnConfirmar = (CustomButton) getView().findViewById(R.id.btn_confirmar);
            mBtnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickConfirmar();
                }
            });
        }

        // A hidden fragment gets no countdown until a later load while visible.
        if (isVisible()) {
            setTimer();
        }

        mTvError.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Sums quantity times parsed price. For example, a "4.50" combo times 2 plus a "3" combo times
     * 1 gives 12.00, shown as "$12.00"; with a ticket total of 20, the purchase line reads
     * "$32.00". An unparseable or missing price counts as 0 for that entry.
     */
    private void updateTotales(){

        double totalCombos = 0;

        if (seleccionCombos != null){

            for (SeleccionCombo combo : seleccionCombos){
                double valorCombo   = 0;

                try {
                    if (combo.getCombo() != null && combo.getCombo().getPrecio() != null){
                        valorCombo = Double.parseDouble(combo.getCombo().getPrecio());
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

                totalCombos += combo.getCantidad() * valorCombo;
            }
        }


        String text ;

        text = getResources().getString(R.string.text_total_candy) + " $" + formatDouble.format(totalCombos);
        // Stored on the purchase so confirm can send it as `total_candy`.
        mCompra.setTotalCandy(totalCombos);
        mTvTotalCandy.setText(text);

        String totalConCandy = "$" + formatDouble.format(mCompra.getTotal() + totalCombos);

        mTvTotalCompra.setText(totalConCandy);
    }

    /**
     * Always creates a new list; a null response or null combo list leaves it empty, so totals
     * become 0.
     */
    private void createSeleccionCombos(){
        seleccionCombos         = new ArrayList<>();

        if (mCombosResponse != null && mCombosResponse.getCombos() != null  ){

            for (Combo combo : mCombosResponse.getCombos()){
                SeleccionCombo seleccionCombo  = new SeleccionCombo(combo, 0);

                seleccionCombos.add(seleccionCombo);
            }
        }

    }

    private void setTimer(){

        // The 181000 ms span is one second over three minutes, so the first tick shows 03:00
        // rather than 02:59; a tick arrives every 1000 ms. A countdown of an earlier load stops.
        if (mTimer != null) mTimer.cancel();
        mTimer = new CountDownTimer(181000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                try{
                    String minutes;
                    String seconds;

                    // Whole seconds are split into zero-padded fields. For example, 65000 ms gives
                    // 1 and 5, shown as "01:05".
                    long longMinutes = (millisUntilFinished / 1000) / 60;
                    if (longMinutes < 10) {
                        minutes = "0" + String.valueOf(longMinutes);
                    } else {
                        minutes = String.valueOf(longMinutes);
                    }

                    long longSeconds = (millisUntilFinished / 1000) % 60;
                    if (longSeconds < 10) {
                        seconds = "0" + String.valueOf(longSeconds);
                    } else {
                        seconds = String.valueOf(longSeconds);
                    }

                    if (minutes != null && seconds != null && mTvTimer != null) {
                        mTvTimer.setText(String.valueOf(minutes + ":" + seconds));

                        // Alert background during the last 15 seconds
                        if (longMinutes == 0 && longSeconds < 15) {
                            mTvTimer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer_alert));
                        } else {
                            mTvTimer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer));
                        }

                        // Padding is set again after each background change, since a new
                        // background drawable can replace the view's padding.
                        mTvTimer.setPadding(5, 2, 5, 2);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

                cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_candy_time_out), getClass().getSimpleName());

                salir();
            }
        }.start();

    }

    /**
     * Restarts `VentaActivity` for the same movie and showing and finishes the current activity.
     * It does nothing unless the fragment is attached and visible.
     */
    private void salir() {
        if (isAdded() && getActivity() != null && isVisible()){
            if (mTimer != null) mTimer.cancel();

            Intent intent = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
            intent.putExtra("cod_pelicula", mCompra.getCodigoPelicula());
            intent.putExtra("cod_funcion", mCompra.getCodigoFuncion());
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        // Stopping ends the countdown for good; only a later successful load starts a new one.
        if (mTimer != null) mTimer.cancel();
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Cancelled here as well because `salir` skips its own cancel when the fragment is not
        // visible.
        if (mTimer != null) mTimer.cancel();


        cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_candy_back), getClass().getSimpleName());

        salir();
    }

    @Override
    public void onClickAgregar(SeleccionCombo combo) {

        if (getActivity() != null){
            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_candy_go_preference), getClass().getSimpleName());

            ((VentaActivity)getActivity()).irPreferenciasCombo(mCompra, combo);
        }


    }

    @Override
    public void onClickEliminar(SeleccionCombo combo) {
        // Clears the entry, then `updateCombo` spreads the change to matching entries, refreshes
        // the adapter and totals.
        combo.setCantidad(0);
        combo.setProductos(null);

        updateCombo(combo);
    }

    /**
     * Saves the selections, runs both array calculations before the getters that fill the bundle,
     * and sends the whole purchase plus its string forms to `BuyDetailActivity`. Unlike `salir`,
     * the current activity is not finished.
     */
    private void onClickConfirmar() {

        mCompra.setSeleccionCombos(seleccionCombos);

        mCompra.calcularArraysCantidadYTarifas();
        mCompra.calcularArraysCandy();

        Intent intent = new Intent(getActivity(), BuyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("COMPRA", mCompra);
        bundle.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
        bundle.putString("cant_entradas_array", mCompra.getArrayCantidadTarifas());
        bundle.putString("tarifas", mCompra.getArrayTarifas());
        bundle.putString("butacas_elegidas", mCompra.getArrayButacas());
        bundle.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
        bundle.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
        bundle.putString("email_comprador", mCompra.getEmail());
        bundle.putString("titulo_pagar", mCompra.getTituloPelicula());
        bundle.putString("fecha_pagar", mCompra.getFechaHora());
        bundle.putInt("cod_pelicula", mCompra.getCodigoPelicula());
        bundle.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));

        bundle.putString("array_combos_id", mCompra.getArrayCombos());
        bundle.putString("array_combos_cantidades", mCompra.getArrayCantidadCombos());
        bundle.putString("array_combos_preferencias", mCompra.getJsonArrayPreferenciasCombos());
        bundle.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));

        intent.putExtras(bundle);

        // Stops the countdown so it cannot fire `salir` after the next screen opens.
        if (mTimer != null) mTimer.cancel();

        cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_terms), getClass().getSimpleName());

        startActivity(intent);
    }
}
