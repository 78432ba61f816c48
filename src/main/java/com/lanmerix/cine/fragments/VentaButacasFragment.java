/*
 * Shows the seat map for one show, lets the user pick as many seats as they bought tickets, and
 * moves the purchase on to the candy step or to the purchase detail screen. setData must be called
 * before onActivityCreated, which reads the Compra to request the seats through SyncUtils. The
 * response comes back in onResponseButacas, which builds the screen. setupButacas turns the
 * server's seat list into one flat, row-major list of grid cells, made of headers, inactive
 * fillers and real seats, and may mirror it by columns. The adapter shows that list, and item
 * clicks add or remove seats in the shared Compra. A two-minute CountDownTimer sends the user back
 * to VentaActivity unless it is cancelled by stopping, going back or continuing.
 */
package com.lanmerix.cine.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.TipoButaca;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.views.ExpandableHeightGridView;
import com.lanmerix.cine.views.SquareLinearLayout;
import com.lanmerix.cine.views.ZoomView;
import com.lanmerix.cine.views.adapters.ButacasAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Gets the seat data through the ISyncButacas callback and handles back presses through
 * OnBackPressedListener, which both end in salir.
 */
public class VentaButacasFragment extends Fragment implements ISyncButacas, OnBackPressedListener {

    private GridLayout mReferenciasLayout;
    private ButacasResponse mButacasResponse;
    /**
     * Flat cell list read row by row. The first row holds the column headers, and every later row
     * starts with a row header followed by cantidadColumnas cells.
     */
    private ArrayList<Butaca> mButacas;
    private ButacasAdapter mButacasAdapter;
    private CustomButton mBtnComprar;
    private TextView mTvTotal;
    private ProgressBar mProgressBar;
    private CountDownTimer mTimer;
    private TextView mTvTimer;
    private View mParentLayout, mView;
    private NumberFormat formatDouble = null;
    /**
     * Set from the first seat of the response. When true, setupButacas mirrors every row left to
     * right.
     */
    private boolean butacasInvertidas;
    private ExpandableHeightGridView mGvButacas;
    private Compra mCompra;
    private int cantidadColumnas, cantidadFilas;
    /**
     * Row labels for rows absent from the response, indexed by row number minus one, so row 1 is
     * "A" and row 3 is "C".
     */
    String[] abc = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * The application object, cast to this type. It is used only to record ecommerce transaction
     * events.
     */
    private CinexoCorpActivity cinexoCorpActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is wrapped in a ZoomView, so the whole seat map can be zoomed, and
        // that wrapper is what the fragment returns.
        View mRootView = inflater.inflate(R.layout.venta_butacas, container, false);
        cinexoCorpActivity =((CinexoCorpActivity)getActivity().getApplication());
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ZoomView zoomView = new ZoomView(getActivity());

        zoomView.addView(mRootView);
        return zoomView;
    }

    /**
     * Must run before onActivityCreated. The Compra is read there and later mutated by seat
     * selection.
     */
    public void setData(Compra compra){
        this.mCompra = compra;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mParentLayout = getView().findViewById(R.id.butacas_parent_layout);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_venta);
        mView = getView().findViewById(R.id.view_contenido);

        formatDouble = new DecimalFormat("#0.00");

        mButacas = new ArrayList<>();

        // With no connection, no request is sent and the progress bar is never shown. Only the
        // event is logged and a snackbar appears.
        if(InternetUtils.connected(getActivity())){
            showProgress(true);
            // Passes this fragment as the callback, so the result arrives in onResponseButacas.
            new SyncUtils(getActivity()).getButacas(mCompra.getIdComplejo(), mCompra.getCodigoFuncion(), this);
        }else{
            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_seat_without_internet),
                    getActivity().getClass().getSimpleName());
            Snackbar.make(mParentLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponseButacas(boolean success, ButacasResponse butacas) {
        if(success && butacas != null){
            mButacasResponse = butacas;
            cantidadColumnas = mButacasResponse.getColumnas();
            cantidadFilas = mButacasResponse.getFilas();
            // Read from the first seat; an empty seat list goes on to setupButacas, which draws no
            // seats for it.
            butacasInvertidas = !mButacasResponse.getButacas().isEmpty() && mButacasResponse.getButacas().get(0).butacaInvertida();
            setupUI();
        }else if(isAdded()){
            // A failure that arrives after the user has left finds the fragment detached: nothing
            // is shown or logged then.
            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_seat_failure),
                    getClass().getSimpleName());
            Toast.makeText(getActivity(), getString(R.string.msg_error_butacas), Toast.LENGTH_LONG).show();
            // Cancels any timer, logs the back event and returns to VentaActivity through salir.
            onBackPressed();
        }
    }

    private void setupUI(){
        // The response can arrive after the view is destroyed or the fragment is detached. In that
        // case nothing is built.
        if(getView() != null && getActivity() != null && isAdded()){

            mReferenciasLayout = (GridLayout) getView().findViewById(R.id.referencias_layout);
            mTvTotal = (TextView) getView().findViewById(R.id.tv_total_compra);
            mTvTimer = (TextView) getView().findViewById(R.id.tv_timer);
            mGvButacas = (ExpandableHeightGridView) getView().findViewById(R.id.gv_butacas);
            // One extra column holds the row headers, so 10 seat columns give an 11-column grid.
            mGvButacas.setNumColumns(cantidadColumnas + 1);
            mGvButacas.setExpanded(true);
            mBtnComprar = (CustomButton) getView().findViewById(R.id.btn_comprar);
            mBtnComprar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickComprar();
                }
            });

            // Must run before the adapter is created, because invertirButacas replaces the
            // mButacas list and the adapter keeps whatever list it is given.
            setupButacas();

            mButacasAdapter = new ButacasAdapter(getActivity().getApplicationContext(), mButacas, mButacasResponse.getColumnas(), mCompra.getTiposButacas(), mCompra);
            mGvButacas.setAdapter(mButacasAdapter);

            inflateReferencias();

            // The countdown starts only if the fragment is visible when the seats arrive.
            if(isVisible()){
                setTimer();
            }

            showProgress(false);

            String total = "";

            try {
                // For example, a total of 150.5 shows as "$150.50". If formatting throws, the
                // total is left blank.
                total = "$" + formatDouble.format(mCompra.getTotal());
            }catch (Exception e){
                e.printStackTrace();
            }

            mTvTotal.setText(total);

            mGvButacas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Null cells can appear after mirroring, and header and inactive cells are
                    // ignored. A free seat is offered to the Compra, and a selected seat is
                    // removed from it.
                    Butaca butaca = (Butaca) mButacasAdapter.getItem(position);

                    if(butaca != null && !butaca.isColumna() && !butaca.isFila() && butaca.isLibre()){

                        if(mCompra.agregarButaca(butaca)){
                            mButacasAdapter.notifyDataSetChanged();
                            // The legend is cleared before it is rebuilt, so the per-type counts
                            // refresh without duplicate entries.
                            mReferenciasLayout.removeAllViews();
                            inflateReferencias();
                        }
                    }else if(butaca != null && butaca.isSeleccionada()){

                        if(mCompra.eliminarButacaSeleccionada(butaca)){
                            mButacasAdapter.notifyDataSetChanged();
                            mReferenciasLayout.removeAllViews();
                            inflateReferencias();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the legend: fixed entries for occupied and selected seats, then one colored entry for
     * each seat type that has tickets bought.
     */
    private void inflateReferencias(){

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutOcupadas = layoutInflater.inflate(R.layout.item_referencia, mReferenciasLayout, false);
        TextView textViewOcupadas = (TextView) layoutOcupadas.findViewById(R.id.tv_referencia);
        textViewOcupadas.setText(getResources().getString(R.string.ref_ocupadas));
        SquareLinearLayout linearLayoutButacaOcupada = (SquareLinearLayout) layoutOcupadas.findViewById(R.id.layout_color);
        linearLayoutButacaOcupada.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.butaca_ocupada));
        mReferenciasLayout.addView(layoutOcupadas);

        View layoutSeleccionadas = layoutInflater.inflate(R.layout.item_referencia, mReferenciasLayout, false);
        TextView textViewSeleccionadas = (TextView) layoutSeleccionadas.findViewById(R.id.tv_referencia);
        textViewSeleccionadas.setText(getResources().getString(R.string.ref_seleccionadas));
        SquareLinearLayout linearLayoutButacaSeleccionada = (SquareLinearLayout) layoutSeleccionadas.findViewById(R.id.layout_color);
        linearLayoutButacaSeleccionada.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.butaca_seleccionada));
        mReferenciasLayout.addView(layoutSeleccionadas);

        if(mCompra.getTiposButacas() != null){
            for(TipoButaca tipoButaca: mCompra.getTiposButacas()){

                // With fewer than two seat types, every selected seat counts toward the single
                // type. Otherwise only seats of this type count. For example, 2 chosen of 4 bought
                // shows "Name (2/4)".
                int cantidadSelec = mCompra.getTiposButacas().size() < 2 ?  mCompra.getButacasSeleccionadas().size() : mCompra.cantidadButacasSeleccionadasPorTipo(tipoButaca.getId());
                int cantidadTotal = mCompra.cantidadTotalPorTipoButaca(tipoButaca.getId());

                // Seat types with no tickets in this purchase get no legend entry.
                if(cantidadTotal > 0){

                    String tipoButacaText = "";

                    try {
                        tipoButacaText = String.format("%s (%s/%s)", tipoButaca.getNombre(), String.valueOf(cantidadSelec), String.valueOf(cantidadTotal));
                    } catch(NumberFormatException nfe) {
                        // If this exception is thrown, the entry shows only the type name, without
                        // counts.
                        nfe.printStackTrace();
                        tipoButacaText = tipoButaca.getNombre();
                    }

                    View layoutReferencia = layoutInflater.inflate(R.layout.item_referencia, mReferenciasLayout, false);
                    TextView textView = (TextView) layoutReferencia.findViewById(R.id.tv_referencia);
                    textView.setText(tipoButacaText);
                    SquareLinearLayout linearLayout = (SquareLinearLayout) layoutReferencia.findViewById(R.id.layout_color);
                    linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), tipoButaca.getColor()));
                    mReferenciasLayout.addView(layoutReferencia);
                }
            }
        }
    }

    private void onClickComprar(){
        siguiente();
    }

    private void setTimer(){

        // 120 seconds, ticking every second.
        mTimer = new CountDownTimer(120000, 1000) {

            public void onTick(long millisUntilFinished) {

                try{

                    String seconds, minuts;
                    // Whole minutes and seconds, each padded to two digits. For example, 95000 ms
                    // gives 1 and 35, shown as "01:35".
                    long minuteValue = ((millisUntilFinished/1000)/60);

                    if(minuteValue < 10){
                        minuts = "0" + String.valueOf(minuteValue);
                    }else{
                        minuts = String.valueOf(minuteValue);
                    }

                    long secondsValue = ((millisUntilFinished / 1000) % 60);

                    if(secondsValue < 10){
                        seconds = "0" + String.valueOf(secondsValue);
                    }else{
                        seconds = String.valueOf(secondsValue);
                    }

                    if(minuts != null && seconds != null && mTvTimer != null){

                        mTvTimer.setText(String.valueOf(minuts + ":" + seconds));

                        // Under 15 seconds left, for example 14000 ms shown as "00:14", the text
                        // switches to the alert color. Otherwise it uses the primary color.
                        if(minuteValue == 0 && secondsValue < 15){
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_alert));
                        }else{
                            mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary));
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // When the time runs out, the timeout is logged and the user is sent back to choose
            // again.
            public void onFinish() {
                cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_seat_time_out),
                        getClass().getSimpleName());
                salir();
            }
        }.start();
    }

    /**
     * Restarts VentaActivity for the same movie and show, then finishes the current activity. It
     * does nothing unless the fragment is attached and visible.
     */
    private void salir(){
        if(isAdded() && getActivity() != null && isVisible()){
            Intent i = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
            i.putExtra("cod_pelicula", mCompra.getCodigoPelicula());
            i.putExtra("cod_funcion", mCompra.getCodigoFuncion());
            getActivity().startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Rows are built on the assumption that the response lists seats in row order, then column
     * order. contadorButacas counts the seat cells placed in the current row, and contadorFila is
     * the current row number.
     */
    private void setupButacas(){

        if(mButacasResponse != null && mButacasResponse.getButacas() != null && !mButacasResponse.getButacas().isEmpty()){

            /* HEADER COLUMNAS */
            for(int i = 0; i <= cantidadColumnas ; i++){

                Butaca butacaItem = new Butaca();
                if(i == 0){
                    butacaItem.setIsFila(true);
                    butacaItem.setIsColumna(true);
                    butacaItem.setLabel("");
                }else{
                    butacaItem.setIsFila(false);
                    butacaItem.setIsColumna(true);
                    butacaItem.setLabel(String.valueOf(i));
                }
                butacaItem.setSeleccionada(false);
                mButacas.add(butacaItem);
            }

            int contadorButacas = 0;
            int contadorFila = 0;

            for(int i = 0; i < mButacasResponse.getButacas().size(); i++){

                // A counter of zero means the previous row is full, so this seat opens a new row.
                if(contadorButacas == 0){
                    contadorFila++;
                }

                Butaca butaca = mButacasResponse.getButacas().get(i);

                // Rows missing from the response are filled in. For example, with contadorFila 2
                // and the seat in row 4, rows "B" and "C" are added as headers plus
                // cantidadColumnas inactive cells each, and contadorFila ends at 4.
                if(butaca.getFila() > contadorFila){

                    int filasInexistentes = butaca.getFila() - contadorFila;
                    for(int j = 0; j < filasInexistentes; j++){
                        addHeaderFila(abc[contadorFila-1]);
                        contadorFila++;
                        for (int k = 0; k < cantidadColumnas; k++){
                            addButacaInactiva();
                        }

                    }
                }

                /** HEADER FILAS **/
                if(contadorButacas == 0){
                    // Each row gets a header only once, labeled with the letter of its first seat.
                    addHeaderFila(mButacasResponse.getButacas().get(i).getLetra());
                }

                /** BUTACAS **/
                contadorButacas++;
                butaca.setIsColumna(false);
                butaca.setIsFila(false);

                Butaca ultimaButaca = null;
                int posicionUltimaButaca = mButacas.size() - 1;
                if(mButacas.get(posicionUltimaButaca) != null){
                    ultimaButaca = mButacas.get(posicionUltimaButaca);
                }

                // Gaps within a row become inactive cells. For example, a previous cell in column
                // 3 and this seat in column 6 add 2 fillers, for columns 4 and 5.
                if(ultimaButaca != null && (ultimaButaca.isColumna() || butaca.getColumna() - 1 != ultimaButaca.getColumna())){

                    int butacasInexistentes = (butaca.getColumna() -1) - ultimaButaca.getColumna();

                    for(int j = 0; j < butacasInexistentes; j++){
                        contadorButacas++;
                        addButacaInactiva();
                    }
                }

                butaca.setSeleccionada(false);
                mButacas.add(butaca);

                // When the next seat is in a later row, the rest of this row is padded. For
                // example, with 10 columns and this seat in column 7, 3 fillers are added.
                if(i < mButacasResponse.getButacas().size() -1 && mButacasResponse.getButacas().get(i+1).getFila() > butaca.getFila()
                        && butaca.getColumna() < cantidadColumnas){

                    int columnasSiguientes = cantidadColumnas - butaca.getColumna() ;

                    for(int j = 0; j < columnasSiguientes; j++){
                        contadorButacas++;
                        addButacaInactiva();
                    }
                }

                // A full row resets the counter, so the next seat starts a new row.
                if(contadorButacas == cantidadColumnas){
                    contadorButacas = 0;
                }
            }

            // Pads the last row. Without this, the grid would be short and the mirroring matrix
            // would not line up.
            if(contadorButacas != 0 && contadorButacas < cantidadColumnas){
                for(int j = contadorButacas; j < cantidadColumnas; j++){
                    addButacaInactiva();
                }
            }

            // Replaces the list object itself. This is why the adapter is created after this call.
            if(butacasInvertidas){
                mButacas = invertirButacas(mButacas);
            }
        }
    }

    /**
     * Mirrors each row while keeping column 0, the row headers, in place.
     */
    private ArrayList<Butaca> invertirButacas(ArrayList<Butaca> butacas){

        int filas = cantidadFilas + 1;
        int columnas = cantidadColumnas + 1;

        Butaca[][] matriz = new Butaca[filas][columnas];

        // Copies the flat list into the matrix row by row. Cells past the end of the list stay
        // null, and list entries beyond (filas + 1) × (columnas + 1) are not copied.
        int cont = -1;
        for(int i = 0; i <= cantidadFilas; i++){
            for(int j = 0; j <= cantidadColumnas ; j++){
               cont++;
               if(cont < butacas.size()){
                   matriz[i][j] = butacas.get(cont);
               }
            }
        }

        // Swaps column j with column length - j. For example, with 5 columns, 1↔5 and 2↔4 are
        // swapped and 3 stays put. The header row is mirrored too, so each column number stays
        // above its seats.
        for (int i=0;i<matriz.length;i++) {
            for (int j=1;j<=cantidadColumnas/2;j++) {
                Butaca temp = matriz[i][j];
                matriz[i][j] = matriz[i][matriz[i].length-j];
                matriz[i][matriz[i].length-j] = temp;
            }
        }

        // Null matrix cells are added as null items. The item click handler checks for them.
        ArrayList<Butaca>  butacasInvertidas = new ArrayList<>();
        for(int i = 0; i <= cantidadFilas; i++){
            for(int j = 0; j <= cantidadColumnas ; j++){
                butacasInvertidas.add(matriz[i][j]);
            }
        }

        return butacasInvertidas;
    }

    /**
     * Filler cell for a position that has no seat: neither a header nor selectable.
     */
    private void addButacaInactiva(){
        Butaca butacaInactiva = new Butaca();
        butacaInactiva.setIsFila(false);
        butacaInactiva.setIsColumna(false);
        butacaInactiva.setInactiva(true);
        butacaInactiva.setSeleccionada(false);
        mButacas.add(butacaInactiva);
    }

    /**
     * Row header cell. Its isColumna flag is false, which separates it from the corner and the
     * column headers.
     */
    private void addHeaderFila(String label){
        Butaca butaca = new Butaca();
        butaca.setIsFila(true);
        butaca.setIsColumna(false);
        butaca.setLabel(label);
        butaca.setSeleccionada(false);
        mButacas.add(butaca);
    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled first, so its onFinish cannot fire a second exit later.
        if(mTimer != null){
            mTimer.cancel();
        }
        cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_seat_back),
                getClass().getSimpleName());
        salir();
    }

    @Override
    public void onStop() {
        if(mTimer != null){
            mTimer.cancel();
        }
        super.onStop();
    }

    public void siguiente(){

        if(mCompra != null && mCompra.getButacasSeleccionadas() != null){

            int cantidadEntradasSeleccionadas = mCompra.cantidadTotalEntradas();

            // Continues only when the selected seats match the tickets bought. For example, 3
            // tickets with 2 seats shows the "seats not chosen" snackbar.
            if(mCompra.getButacasSeleccionadas().size() == cantidadEntradasSeleccionadas){

                mCompra.calcularArraysCantidadYTarifas();

                String arrayButacas = "";
                int contador = 0;
                // Joins the seat identifiers with commas and no trailing comma. For example, three
                // seats give "s1,s2,s3".
                for(Butaca butaca: mCompra.getButacasSeleccionadas()){

                    if(contador != mCompra.getButacasSeleccionadas().size() - 1)
                        arrayButacas += butaca.getButaca() + ",";
                    else
                        arrayButacas += butaca.getButaca();

                    contador++;
                }

                mCompra.setArrayButacas(arrayButacas);

                // The timer is cancelled before leaving, so it cannot send the user back
                // mid-purchase. The cast requires the host activity to be VentaActivity.
                if(mCompra.vendeCombos()){

                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_seat_go_candy),
                            getClass().getSimpleName());
                    ((VentaActivity)getActivity()).irVentaCandy(mCompra);

                }else{

                    // Skips the candy step. The candy arrays are still computed, so the detail
                    // screen gets its combo fields alongside the ticket data.
                    mCompra.calcularArraysCandy();

                    Intent i = new Intent(getActivity(), BuyDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("COMPRA", mCompra);
                    b.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
                    b.putString("cant_entradas_array", mCompra.getArrayCantidadTarifas());
                    b.putString("tarifas", mCompra.getArrayTarifas());
                    b.putString("butacas_elegidas", arrayButacas);
                    b.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
                    b.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
                    b.putString("email_comprador", mCompra.getEmail());
                    b.putString("titulo_pagar",  mCompra.getTituloPelicula());
                    b.putString("fecha_pagar", mCompra.getFechaHora());
                    b.putInt("cod_pelicula",  mCompra.getCodigoPelicula());
                    b.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));

                    //CANDY
                    b.putString("array_combos_id", mCompra.getArrayCombos());
                    b.putString("array_combos_cantidades", mCompra.getArrayCantidadCombos());
                    b.putString("array_combos_preferencias", mCompra.getJsonArrayPreferenciasCombos());
                    b.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));

                    i.putExtras(b);

                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_terms),
                            getClass().getSimpleName());
                    startActivity(i);
                }
            }else{
                Snackbar.make(mParentLayout, R.string.msg_butacas_sin_elegir, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = isAdded() ? getResources().getInteger(android.R.integer.config_shortAnimTime) : 200;
            mView.setVisibility(show ? View.GONE : View.VISIBLE);
            mView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Below the animation API level, the views simply switch visibility without animating.
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            mView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
