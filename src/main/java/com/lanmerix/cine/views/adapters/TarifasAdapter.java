/*
 * Shows one row per SeleccionTarifa with its description, type, price, chosen quantity and
 * remaining availability, and lets the user raise or lower the quantity with two buttons. The
 * adapter keeps the list it was given and changes each SeleccionTarifa in place when a button is
 * pressed, so callers see the new quantities through getSeleccionTarifas. Availability is
 * recomputed each time from the tarifa's totals, sold and temporarily sold counts, the current
 * quantity and the seat count passed in at construction. Each accepted change is reported to the
 * ITarifasClick listener with a flag telling an increase from a decrease.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TarifasAdapter extends RecyclerView.Adapter<TarifasAdapter.TarifaView>{

    private ArrayList<SeleccionTarifa> mSeleccionTarifas;
    private Context mContext;
    private NumberFormat formatDouble;
    /**
     * Seat count used as the ceiling for tarifas whose total is -1; it is set once in the
     * constructor and never changed.
     */
    private int mCantidadTotalButacas = 0;
    private ITarifasClick tarifasClickListener;

    public TarifasAdapter(Context context, ArrayList<SeleccionTarifa> items, int cantidadTotalButacas, ITarifasClick tarifasClick){

        mSeleccionTarifas = items;
        mContext = context;
        mCantidadTotalButacas = cantidadTotalButacas;
        // Prices are shown with exactly two decimals, so 5.5 is written as 5.50, using the default
        // locale's separator.
        formatDouble = new DecimalFormat("#0.00");
        tarifasClickListener = tarifasClick;

    }

    /**
     * Refills the list held since construction instead of replacing the reference, so anyone
     * holding that same list sees the new items too.
     */
    public void swap(ArrayList<SeleccionTarifa> items){
        mSeleccionTarifas.clear();
        mSeleccionTarifas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including quantities already changed by the buttons.
     */
    public ArrayList<SeleccionTarifa> getSeleccionTarifas(){
        return mSeleccionTarifas;
    }

    @Override
    public TarifaView onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tarifa, parent, false);
        return new TarifaView(view);
    }

    @Override
    public void onBindViewHolder(TarifasAdapter.TarifaView holder, int position) {


        SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);
        CustomTextViewBold tvDescripcion = holder.tvDescripcionTarifa;
        CustomTextView tvDisponibles = holder.tvDisponibles;
        ImageView icButaca = holder.icButaca;
        CustomTextView tvTipoTarifa = holder.tvTipoTarifa;
        CustomTextView tvPrecio = holder.tvPrecio;
        EditText etCantidad = holder.etCantidad;

        // The tint is applied before the null check, so a recycled row gets the generic icon
        // colour even when its item is null.
        icButaca.setColorFilter(ContextCompat.getColor(mContext, R.color.icons_generic));

        if(seleccionTarifa != null) {
            tvDescripcion.setText(seleccionTarifa.getTarifa().getDescripcion());
            tvTipoTarifa.setText(seleccionTarifa.getTarifa().getTipoTarifa());
            tvPrecio.setText("(" + mContext.getString(R.string.text_precio)
                    + formatDouble.format(seleccionTarifa.getTarifa().getPrecio()) + ")");
            etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));
            // A negative availability, which happens when sold counts exceed the limit, is
            // displayed as 0.
            if(getDisponibles(seleccionTarifa) < 1){
                tvDisponibles.setText(mContext.getString(R.string.text_disponibles) + " 0 ");
            }else{
                tvDisponibles.setText(mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa));
            }
        }

    }

    // A total of -1 means the tarifa is limited only by the total number of seats
    private int getDisponibles(SeleccionTarifa seleccionTarifa){
        // Example: with totals -1, 100 seats, 30 sold, 5 temporary and 2 chosen, this gives
        // 100-30-5-2 = 63; with totals 40 instead, it gives 40-30-5-2 = 3. Because the chosen
        // quantity is subtracted, the value drops by one for each ticket added.
        return  seleccionTarifa.getTarifa()
                .getTotales() == -1 ? (mCantidadTotalButacas -
                seleccionTarifa.getTarifa().getVendidas() -
                seleccionTarifa.getTarifa().getVendidasTemporales() -
                seleccionTarifa.getCantidad()) : (seleccionTarifa
                .getTarifa().getTotales() -
                seleccionTarifa.getTarifa().getVendidas() -
                seleccionTarifa.getTarifa().getVendidasTemporales() -
                seleccionTarifa.getCantidad());
    }

    @Override
    public int getItemCount() {
        return mSeleccionTarifas.size();
    }

    /**
     * Inner, non-static holder, so its click handler can read the adapter's list, context,
     * listener and getDisponibles.
     */
    public class TarifaView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomTextViewBold tvDescripcionTarifa;
        public CustomTextView tvDisponibles;
        public ImageView icButaca;
        public CustomTextView tvTipoTarifa;
        public CustomTextView tvPrecio;
        public EditText etCantidad;
        public ImageButton btnDisminuir, btnAumentar;

        public TarifaView(View itemView) {
            super(itemView);

            tvDescripcionTarifa = itemView.findViewById(R.id.tv_descripcion_tarifa);
            tvDisponibles = itemView.findViewById(R.id.tv_disponibles);
            icButaca = itemView.findViewById(R.id.ic_tipo_butaca);
            tvTipoTarifa = itemView.findViewById(R.id.tv_tipo_tarifa);
            tvPrecio = itemView.findViewById(R.id.tv_precio_tarifa);
            etCantidad = itemView.findViewById(R.id.et_cantidad);
            btnDisminuir = itemView.findViewById(R.id.fabRemove);
            btnAumentar = itemView.findViewById(R.id.fabAdd);

            btnDisminuir.setOnClickListener(this);
            btnAumentar.setOnClickListener(this);
            // The whole row gets the listener too, but onClick only acts on the two button ids, so
            // tapping elsewhere in the row does nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {


            if(view.getId() == btnAumentar.getId()) {

                // The position is read at click time, so the item matches where the row currently
                // sits after earlier updates.
                SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(getAdapterPosition());

                // Increases only while a seat remains and the per-tarifa limit isn't reached; with
                // 1 available, the press succeeds and availability becomes 0, so the next press is
                // ignored.
                if(getDisponibles(seleccionTarifa) > 0 && seleccionTarifa.getCantidad() < Constants.LIMITE_ENTRADAS_POR_TARIFA) {

                    seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() + 1);
                    // The row's views are updated directly rather than through a notify call, so
                    // the row is not rebound.
                    etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));
                    String disponibles = mContext.getString(R.string.text_disponibles) + " "
                            + getDisponibles(seleccionTarifa);

                    tvDisponibles.setText(disponibles);
                    tarifasClickListener.onClickModificarCantidad(true, seleccionTarifa);
                }
            }
            if(view.getId() == btnDisminuir.getId()){

                SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(getAdapterPosition());

                // Keeps the quantity from going below zero.
                if(seleccionTarifa.getCantidad() > 0){

                    seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() - 1);
                    etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));
                    String disponibles = mContext.getString(R.string.text_disponibles) + " "
                            + getDisponibles(seleccionTarifa);

                    tvDisponibles.setText(disponibles);
                    // false tells the listener this was a decrease.
                    tarifasClickListener.onClickModificarCantidad(false, seleccionTarifa);
                }
            }
        }
    }
}
