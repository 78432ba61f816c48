/*
 * Lists promotional fares as rows in which the user raises or lowers how many tickets of each fare
 * they want. Each row shows the fare's description, type, price with two decimals, the chosen
 * quantity and how many remain available. The plus and minus buttons change the quantity on the
 * shared SeleccionPromoTarifa object, rewrite that row's text directly, and report the change to
 * the click listener. getSeleccionTarifas returns the same list, so the caller reads the
 * quantities chosen there.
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
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.models.SeleccionPromoTarifa;
import com.lanmerix.cine.utils.Constants;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import me.arulnadhan.robototextview.widget.RobotoTextView;

public class PromotionalTarifasAdapter extends RecyclerView.Adapter<PromotionalTarifasAdapter.TarifaView> {

    private Context mContext;
    private ArrayList<SeleccionPromoTarifa> mSeleccionTarifas;
    /**
     * Used as the cap for any fare whose own total is -1.
     */
    private int mCantidadTotalButacas;
    private NumberFormat formatDouble;
    private IPromoTarifasClick tarifasClickListener;

    public PromotionalTarifasAdapter(Context context, ArrayList<SeleccionPromoTarifa> seleccionTarifas , int cantidadTotalButacas, IPromoTarifasClick tarifasClickListener) {
        this.mSeleccionTarifas = seleccionTarifas;
        this.mContext = context;
        this.mCantidadTotalButacas = cantidadTotalButacas;
        // "#0.00" always prints two decimals and at least one integer digit: 5 gives "5.00" and
        // 0.5 gives "0.50".
        this.formatDouble = new DecimalFormat("#0.00");
        this.tarifasClickListener = tarifasClickListener;
    }

    /**
     * Refills the held list object in place and rebinds all rows.
     */
    public void swap(ArrayList<SeleccionPromoTarifa> seleccionTarifas) {
        mSeleccionTarifas.clear();
        mSeleccionTarifas.addAll(seleccionTarifas);
        notifyDataSetChanged();
    }

    public ArrayList<SeleccionPromoTarifa> getSeleccionTarifas() {
        return mSeleccionTarifas;
    }

    @Override
    public PromotionalTarifasAdapter.TarifaView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        //Inflate the layout, initialize the View Holder
        View v = inflater.inflate(R.layout.item_promo_tarifa, viewGroup, false);
        return new TarifaView(v);
    }

    @Override
    public void onBindViewHolder(PromotionalTarifasAdapter.TarifaView viewHolder, int position) {


        //Pick up the item
        SeleccionPromoTarifa tarifa = mSeleccionTarifas.get(position);

        RobotoTextView tvDescripcionTarifa = viewHolder.tvDescripcionTarifa;
        RobotoTextView tvDisponibles = viewHolder.tvDisponibles;
        ImageView icButaca = viewHolder.icButaca;
        RobotoTextView tvTipoTarifa = viewHolder.tvTipoTarifa;
        RobotoTextView tvPrecio = viewHolder.tvPrecio;
        EditText etCantidad = viewHolder.etCantidad;


        int colorIcono = ContextCompat.getColor(mContext, R.color.icons_generic);
        icButaca.setColorFilter(colorIcono);

        if(tarifa != null) {

            tvDescripcionTarifa.setText(tarifa.getPromoTarifa().getDescripcion());
            tvTipoTarifa.setText(tarifa.getPromoTarifa().getTipoTarifa());
            // No space is added between the text_precio label and the number, giving e.g.
            // "(<label>12.50)".
            tvPrecio.setText("(" + mContext.getString(R.string.text_precio) + formatDouble.format(tarifa.getPromoTarifa().getPrecio()) + ")");
            // The field shows the model's quantity; within this adapter only the plus and minus
            // buttons change that quantity.
            etCantidad.setText(String.valueOf(tarifa.getPromoCantidad()));

            tvDisponibles.setText(mContext.getString(R.string.text_disponibles) + " " + getDisponibles(tarifa));

        }
    }

    /**
     * Remaining = cap − sold − temporarily sold − this selection's quantity. With totales 10,
     * vendidas 3, temporales 2 and 1 chosen, that gives 4; with totales -1 and 120 seats it gives
     * 120−3−2−1 = 114. The result is not clamped, so it goes below zero when sales already pass
     * the cap.
     */
    private int getDisponibles(SeleccionPromoTarifa tarifa) {
        int disponibles;

        // Totales of -1: no own limit, the total seat count applies
        if(tarifa.getPromoTarifa().getTotales() == -1) {
            disponibles = mCantidadTotalButacas
                    - tarifa.getPromoTarifa().getVendidas()
                    - tarifa.getPromoTarifa().getVendidasTemporales()
                    - tarifa.getPromoCantidad();

        } else {
            disponibles = tarifa.getPromoTarifa().getTotales()
                    - tarifa.getPromoTarifa().getVendidas()
                    - tarifa.getPromoTarifa().getVendidasTemporales()
                    - tarifa.getPromoCantidad();
        }

        return  disponibles;

    }

    @Override
    public int getItemCount() {
        return mSeleccionTarifas.size();
    }

    /**
     * One listener serves both buttons and the row itself, and clicks are told apart by comparing
     * view ids with the two buttons' ids.
     */
    public class TarifaView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RobotoTextView tvDescripcionTarifa;
        public RobotoTextView tvDisponibles;
        public ImageView icButaca;
        public RobotoTextView tvTipoTarifa;
        public RobotoTextView tvPrecio;
        public EditText etCantidad;

        public ImageButton btnDisminuir;
        public ImageButton btnAumentar;

        public TarifaView(View itemView) {
            super(itemView);

            tvDescripcionTarifa = (RobotoTextView) itemView.findViewById(R.id.tv_descripcion_tarifa);
            tvDisponibles = (RobotoTextView) itemView.findViewById(R.id.tv_disponibles);
            icButaca = (ImageView) itemView.findViewById(R.id.ic_tipo_butaca);
            tvTipoTarifa = (RobotoTextView) itemView.findViewById(R.id.tv_tipo_tarifa);
            tvPrecio = (RobotoTextView) itemView.findViewById(R.id.tv_precio_tarifa);
            etCantidad = (EditText) itemView.findViewById(R.id.et_cantidad);

            btnDisminuir = (ImageButton) itemView.findViewById(R.id.fabRemove);
            btnAumentar = (ImageButton) itemView.findViewById(R.id.fabAdd);

            btnDisminuir.setOnClickListener(this);
            btnAumentar.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Raising needs at least one seat remaining and a quantity under
            // LIMITE_ENTRADAS_POR_TARIFA. With 1 remaining and 2 chosen, a tap makes 3 with 0
            // remaining, so the next tap does nothing. The row is updated in place without a
            // notify call, and the listener then gets true with the changed fare.
            if(v.getId() == btnAumentar.getId()) {
                SeleccionPromoTarifa tarifa = mSeleccionTarifas.get(getAdapterPosition());

                if(getDisponibles(tarifa) > 0 && tarifa.getPromoCantidad() < Constants.LIMITE_ENTRADAS_POR_TARIFA) {
                    tarifa.setPromoCantidad(tarifa.getPromoCantidad() + 1);
                    etCantidad.setText(String.valueOf(tarifa.getPromoCantidad()));
                    tvDisponibles.setText(mContext.getString(R.string.text_disponibles) + " " + getDisponibles(tarifa));

                    tarifasClickListener.onClickModificarCantidadPromo(true, tarifa);
                }

            }

            // Lowering stops at zero. Each decrease rewrites the quantity and the remaining count,
            // then tells the listener false.
            if(v.getId() == btnDisminuir.getId()) {
                SeleccionPromoTarifa tarifa = mSeleccionTarifas.get(getAdapterPosition());

                if(tarifa.getPromoCantidad() > 0) {
                    tarifa.setPromoCantidad(tarifa.getPromoCantidad() - 1);
                    etCantidad.setText(String.valueOf(tarifa.getPromoCantidad()));
                    tvDisponibles.setText(mContext.getString(R.string.text_disponibles) + " " + getDisponibles(tarifa));
                    tarifasClickListener.onClickModificarCantidadPromo(false, tarifa);
                }

            }


        }
    }
}
