/*
 * Lists selectable combos with their price, chosen quantity and running total, and forwards add
 * and remove taps to an ICombosClick listener. Each bind first resets the row to an empty state
 * and then applies the combo's data, so recycled views don't keep another combo's values. update
 * copies a new quantity and products into the entries with a matching combo id and redraws. swap
 * replaces the whole list in place.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.ICombosClick;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SeleciconCombosAdapter extends RecyclerView.Adapter<SeleciconCombosAdapter.ComboView> {

    private ArrayList<SeleccionCombo> seleccionCombos;

    private Context mContext;

    private AQuery mAq;

    /**
     * Always two decimals with at least one integer digit: 0.5 gives "0.50" and 1234.5 gives
     * "1234.50". The separators follow the default locale.
     */
    private NumberFormat formatDouble;

    /**
     * Receives the SeleccionCombo of the row whose button was tapped.
     */
    private ICombosClick mListener;

    public SeleciconCombosAdapter(Context context, ArrayList<SeleccionCombo> seleccionCombos, ICombosClick listener) {
        this.seleccionCombos = seleccionCombos;

        mContext = context;

        mAq = new AQuery(mContext);

        formatDouble = new DecimalFormat("#0.00");

        mListener = listener;
    }

    /**
     * The held list is refilled in place, so passing that same list object leaves it empty.
     */
    public void swap(ArrayList<SeleccionCombo> datos) {
        seleccionCombos.clear();
        seleccionCombos.addAll(datos);
        notifyDataSetChanged();
    }

    /**
     * Matches by combo id and copies only quantity and products into the stored entry. A stored
     * entry whose combo is null is skipped.
     */
    public void update(final SeleccionCombo seleccion) {
        // The loop does not stop at the first match, so every entry with the same id is updated
        // and each match triggers a full redraw.
        for (SeleccionCombo info : seleccionCombos) {
            if (info != null && info.getCombo() != null && seleccion != null && seleccion.getCombo() != null) {
                if (info.getCombo().getId() == seleccion.getCombo().getId()) {
                    info.setCantidad(seleccion.getCantidad());
                    info.setProductos(seleccion.getProductos());

                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public ComboView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo, parent, false);
        return new ComboView(view);
    }

    @Override
    public void onBindViewHolder(final ComboView holder, int position) {
        // The entry itself must not be null, although its combo may be.
        final SeleccionCombo seleccionCombo = seleccionCombos.get(position);
        final Combo combo = seleccionCombo.getCombo();

        View backgroundImgCombo = holder.backgroundImgCombo;
        ImageView imgCombo = holder.imgCombo;

        TextView tvNombre = holder.tvNombre;
        TextView tvPrecio = holder.tvPrecio;
        TextView tvPreferencias = holder.tvPreferencias;

        TextView tvCantidad = holder.tvCantidad;
        TextView tvTotal = holder.tvTotal;
        CustomButton btnAgregar = holder.btnAgregar;
        CustomButton btnEliminar = holder.btnEliminar;

        // The value must be a color resource id; it colors the image background and doubles as the
        // loading placeholder. It is only used when there is a combo.
        int colorCombo = combo != null ? ContextCompat.getColor(mContext, combo.getColorInt()) : 0;

        // Every part of the row is reset first, so a null combo or missing fields leave blanks
        // rather than a previous combo's values.
        tvNombre.setVisibility(View.VISIBLE);
        tvNombre.setText("");
        tvPrecio.setVisibility(View.VISIBLE);
        tvPrecio.setText("");

        imgCombo.setImageResource(android.R.color.transparent);
        imgCombo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        tvPreferencias.setText("");
        tvPreferencias.setVisibility(View.GONE);

        tvCantidad.setText("0");
        // setPadding takes pixels, not dp.
        tvCantidad.setPadding(5, 2, 5, 2);

        String totalPrecio = mContext.getResources().getString(R.string.text_combo_total);
        // For example, the text_combo_total string followed by " $0.00".
        tvTotal.setText(totalPrecio + " $0.00");

        btnAgregar.setVisibility(View.VISIBLE);
        btnEliminar.setVisibility(View.GONE);

        if (combo != null) {
            if (combo.getNombre() != null && !combo.getNombre().isEmpty()) {
                tvNombre.setText(combo.getNombre());
            } else {
                tvNombre.setVisibility(View.GONE);
            }

            // Stays 0 when the price is missing or cannot be parsed.
            double priceDouble = 0;

            if (combo.getPrecio() != null && !combo.getPrecio().isEmpty()) {

                String price;

                try {
                    // For example, "85.5" parses to 85.5 and shows "$85.50"; "abc" throws
                    // NumberFormatException and shows "$0.00".
                    priceDouble = Double.parseDouble(combo.getPrecio());
                    price = formatDouble.format(priceDouble);
                } catch (Exception e) {
                    e.printStackTrace();
                    price = formatDouble.format(0.0);
                }

                tvPrecio.setText("$" + price);
            } else {
                tvPrecio.setVisibility(View.GONE);
            }

            String image = combo.getImagen();

            if (image != null && !image.isEmpty()) {
                // Only a row with an image URL switches to FIT_CENTER; otherwise the CENTER_CROP
                // set during the reset stays.
                imgCombo.setScaleType(ImageView.ScaleType.FIT_CENTER);

                try {
                    // Loads with memory and file caching and a target width of 200, showing
                    // progress_drawable meanwhile.
                    mAq
                            .id(imgCombo)
                            .progress(R.drawable.progress_drawable)
                            .image(image, true, true, 200, colorCombo);
                } catch (Exception e) {
                    e.printStackTrace();
                    imgCombo.setImageResource(R.drawable.placeholder);
                }
            }

            // Fills the area behind the image with the combo's color.
            backgroundImgCombo.setBackgroundColor(colorCombo);

            // getPreferenciasAgrupadas must not return null, or isEmpty throws.
            String preferenceGroup = seleccionCombo.getPreferenciasAgrupadas();

            if (!preferenceGroup.isEmpty()) {
                tvPreferencias.setVisibility(View.VISIBLE);
                tvPreferencias.setText(preferenceGroup);
            } else {
                tvPreferencias.setText("");
                tvPreferencias.setVisibility(View.GONE);
            }

            tvCantidad.setText(String.valueOf(seleccionCombo.getCantidad()));

            // A quantity below 1 shows only the add button; otherwise only remove shows, with the
            // total. For example, quantity 3 at 85.5 gives 256.5, shown as " $256.50".
            if (seleccionCombo.getCantidad() < 1) {
                btnAgregar.setVisibility(View.VISIBLE);
                btnEliminar.setVisibility(View.GONE);
            } else {
                btnAgregar.setVisibility(View.GONE);
                btnEliminar.setVisibility(View.VISIBLE);
                // Uses the price parsed above, so a missing or non-numeric price gives a total of 0.
                totalPrecio = totalPrecio + " $" + formatDouble.format(( seleccionCombo.getCantidad() ) * ( priceDouble ));
                tvTotal.setText(totalPrecio);
            }

            // The listeners are set again on each bind and capture the entry just bound, so a
            // recycled holder reports its current combo.
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClickAgregar(seleccionCombo);
                }
            });

            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClickEliminar(seleccionCombo);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return seleccionCombos.size();
    }

    /**
     * Fields are public so onBindViewHolder reads them directly.
     */
    public class ComboView extends RecyclerView.ViewHolder {

        public View backgroundImgCombo;

        public ImageView imgCombo;

        public TextView tvNombre, tvPrecio, tvPreferencias, tvCantidad, tvTotal;

        public CustomButton btnAgregar, btnEliminar;

        public ComboView(View view) {
            super(view);

            backgroundImgCombo = view.findViewById(R.id.layout_color);
            imgCombo = view.findViewById(R.id.img_combo);
            tvNombre = view.findViewById(R.id.tv_nombre);
            tvPrecio = view.findViewById(R.id.tv_precio);

            tvPreferencias = view.findViewById(R.id.tv_preferencias);

            tvCantidad = view.findViewById(R.id.tv_cantidad);
            tvTotal = view.findViewById(R.id.tv_total);

            btnAgregar = view.findViewById(R.id.btn_agregar);
            btnEliminar = view.findViewById(R.id.btn_eliminar);
        }

    }
}
