/*
 * Lists the tickets of a purchase. Each row shows the fare description, a price with two decimals
 * and, when there is one, the seat with its last dash-separated part removed.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Entrada;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class EntradasAdapter extends RecyclerView.Adapter<EntradasAdapter.EntradaView> {
    private Context mContext;
    private ArrayList<Entrada> mEntradas;
    /**
     * Built once in the constructor with the pattern "#0.00", so 1500.5 shows as "1500.50" and 0.5
     * as "0.50"; the decimal separator follows the default locale.
     */
    private NumberFormat formatDouble = null;

    @Override
    public EntradasAdapter.EntradaView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entrada, parent, false);
        return new EntradaView(v);
    }

    @Override
    public void onBindViewHolder(EntradasAdapter.EntradaView holder, int position) {
        Entrada entrada = mEntradas.get(position);

        TextView tvTarifa = holder.tvTarifa;
        TextView tvButaca = holder.tvButaca;
        TextView tvPrecio = holder.tvPrecio;

        if (entrada != null) {
            String descripcion = entrada.getDescripcion();
            tvTarifa.setText(descripcion);

            //Agrego el precio
            try {
                // If formatting fails, the error is logged and the price view keeps its previous
                // text.
                tvPrecio.setText("$" + formatDouble.format(entrada.getPrecio()));
            } catch (Exception ex) {ex.printStackTrace();}

            //Solo consulto si hay butaca
            if (entrada.getButaca() != null && !entrada.getButaca().isEmpty()) {
                try {
                    tvButaca.setVisibility(View.VISIBLE);
                    String butaca = entrada.getButaca();
                    // Only the text before the last dash is shown, so "F-12-3" becomes "F-12";
                    // with no dash the index is -1, substring throws, and the catch hides the
                    // seat.
                    int posicionGuion = butaca.lastIndexOf("-");
                    tvButaca.setText(mContext.getResources().getString(R.string.text_butaca) + " " + butaca.substring(0, posicionGuion));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    tvButaca.setVisibility(View.GONE);
                }
            } else
                tvButaca.setVisibility(View.GONE);
        }
    }

    public EntradasAdapter(Context context, ArrayList<Entrada> entradas) {
        mEntradas = entradas;
        mContext = context;

        formatDouble = new DecimalFormat("#0.00");
    }

    @Override
    public int getItemCount() {
        return mEntradas.size();
    }


    public class EntradaView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTarifa, tvButaca, tvPrecio;

        public EntradaView(View view) {
            super(view);
            tvTarifa = view.findViewById(R.id.tv_tarifa);
            tvButaca = view.findViewById(R.id.tv_butaca);
            tvPrecio = view.findViewById(R.id.tv_precio);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
