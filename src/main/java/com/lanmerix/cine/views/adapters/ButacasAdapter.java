package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.TipoButaca;

import java.util.ArrayList;

/**
 * Draws one grid cell per seat, in seat-map order. Its colour comes from a fixed precedence. Row
 * or column header cells get the indicator colours and their label. Other cells are coloured by
 * state: inactive, occupied, or free. A free seat takes its seat type's colour only when the
 * purchase includes tickets of that type, and the occupied colour otherwise. A selected seat
 * overrides everything else. The text size shrinks as the number of rows grows.
 */
public class ButacasAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Static and reassigned by every constructor, so all instances share the most recent inflater.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Butaca> mListButacas;
    /**
     * Applied only to the header cells.
     */
    private float textSize = 12f;
    private ArrayList<TipoButaca> mTiposButacas;
    private Compra mCompra;

    public ButacasAdapter(Context context, ArrayList<Butaca> listButacas, int cantidadFilas, ArrayList<TipoButaca> tiposButacas, Compra compra) {
        mContext = context;
        mListButacas = listButacas;
        mTiposButacas = tiposButacas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Maps the row count to a text size: up to 14 rows give 12, 15 to 21 give 10, and 22 or
        // more give 7.
        if(cantidadFilas >= 15) {
            textSize = 10f;
        }
        if(cantidadFilas >= 22) {
            textSize = 7f;
        }
        mCompra = compra;
    }

    @Override
    public int getCount() {
        return mListButacas.size();
    }

    @Override
    public Object getItem(int position) {
        return mListButacas.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            // Inflated without a parent, so the root layout params in item_butaca are not applied.
            vi = inflater.inflate(R.layout.item_butaca, null);
        }

        TextView labelButaca = (TextView) vi.findViewById(R.id.label_butaca);
        Butaca butaca = mListButacas.get(position);

        TipoButaca tipoButaca = getTipoButaca(butaca.getTipoButacaId());
        // Used when the seat's type id matches none of the known types.
        int resourceColor = R.color.butaca_disponible_tarifa_1;
        if(tipoButaca != null) {
            // Validar si la compra tiene asociado el tipo de butaca para pintar disponible, sino, ocupada de
            // otro color.
            if(mCompra.cantidadTotalPorTipoButaca(tipoButaca.getId()) > 0) {
                resourceColor = tipoButaca.getColor();
            } else {
                resourceColor = R.color.butaca_ocupada;
            }
        }

        // The text is cleared first because a recycled cell may still hold a header label.
        labelButaca.setText("");
        labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, resourceColor));

        if (butaca.isColumna() || butaca.isFila()) {
            labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora));
            labelButaca.setTextColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora_text));
            labelButaca.setText(butaca.getLabel());
            labelButaca.setTextSize(textSize);
        } else {
            if(butaca.isInactiva()) {
                labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_inactiva));
            } else if(!butaca.isLibre()) {
                labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_ocupada));
            } else {
                labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, resourceColor));
            }
        }

        // Checked last, so selection overrides inactive, occupied and header colours.
        if (butaca.isSeleccionada()) {
            labelButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_seleccionada));
        }

        return vi;
    }

    /**
     * Linear search by id; returns null when the list is null or has no match.
     */
    private TipoButaca getTipoButaca(int tipoButacaId) {
        if(mTiposButacas != null)
        for(TipoButaca tipoButaca : mTiposButacas) {
            if(tipoButaca.getId() == tipoButacaId) {
                return tipoButaca;
            }
        }
        return null;
    }


}
