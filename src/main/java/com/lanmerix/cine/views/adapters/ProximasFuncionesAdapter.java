/*
 * Shows upcoming showings (Funcion) in a RecyclerView and starts the ticket purchase when a row is
 * tapped. onBindViewHolder fills each row from the Funcion and its Pelicula, and loads the first
 * poster URL from the movie's image JSON through a shared AQuery. The holder's onClick reads the
 * showing's hour and asks for confirmation when it falls between 0 and 5. Continuarcompra then
 * opens the sale screen only when there is a connection and the data is up to date. The adapter
 * keeps one list that swap refills in place, and holders read their entries back from that same
 * list by position.
 */
package com.lanmerix.cine.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.activities.VentaViejaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProximasFuncionesAdapter extends RecyclerView.Adapter<ProximasFuncionesAdapter.ProximasFuncionesView> {

    private Context mContext;

    /**
     * Adapter-level view references that onBindViewHolder overwrites on every bind, so they only
     * point at the row currently being bound.
     */
    private CustomTextViewBold tvHorario, tvTipoPelicula;

    private CustomTextView tvSala, tvIdioma, tvDuracion, tvClasificacion, tvGenero, tvTituloPelicula;

    private ImageView ivPosterPelicula;

    /**
     * One AQuery built on the adapter context, shared by every row for poster loading.
     */
    private AQuery mAq;

    /**
     * The list passed to the constructor is kept, not copied, so swap also changes the caller's
     * list.
     */
    private ArrayList<Funcion> mFunciones;

    public ProximasFuncionesAdapter(Context context, ArrayList<Funcion> mFunciones) {
        this.mContext = context;
        this.mFunciones = mFunciones;

        mAq = new AQuery(mContext);
    }

    /**
     * Clears the held list before copying, so passing that same list object leaves it empty.
     */
    public void swap(ArrayList<Funcion> datos) {
        mFunciones.clear();
        mFunciones.addAll(datos);
        // Redraws every row, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public ProximasFuncionesView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself, while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funcion_detalle, parent, false);
        return new ProximasFuncionesView(view);
    }

    @Override
    public void onBindViewHolder(ProximasFuncionesView holder, int position) {
        // A null entry skips all filling below, so the row keeps whatever a recycled holder last
        // showed.
        Funcion info = mFunciones.get(position);

        tvTituloPelicula = holder.tvTituloPelicula;
        tvHorario = holder.tvHorario;
        tvTipoPelicula = holder.tvTipoPelicula;
        tvIdioma = holder.tvIdioma;
        tvSala = holder.tvSala;
        tvDuracion = holder.tvDuracion;
        tvClasificacion = holder.tvClasificacion;
        tvGenero = holder.tvGenero;
        ivPosterPelicula = holder.ivPosterPelicula;

        if (info != null) {

            // For example, hour "21:30" becomes "21:30 " followed by the text_hora string.
            String horarioFuncion = info.getHora() + " " + mContext.getResources().getString(R.string.text_hora);

            tvHorario.setText(horarioFuncion);

            if (info.getSubtitulada() != null) {
                tvIdioma.setText(info.getSubtitulada());
            } else {
                tvIdioma.setText("Error");
            }

            // Concatenating with "" turns the room code into a String whatever its type, so the
            // String overload of setText is used.
            String sala = "" + info.getCodigoSala();

            tvSala.setText(sala);

            // getPelicula() must not be null here or in any later check, or this throws.
            tvTituloPelicula.setText(info.getPelicula().getNombre());

            if (info.getPelicula().getTipo() != null) {
                tvTipoPelicula.setText(info.getPelicula().getTipo());
            } else {
                tvTipoPelicula.setText(" - ");
            }

            if (info.getPelicula().getGenero() != null) {
                tvGenero.setText(info.getPelicula().getGenero());
            } else {
                tvGenero.setText(" - ");
            }

            // A duration of 0 is treated as unknown and shows " - "; for example, 120 shows "120 "
            // plus the text_min_duracion string.
            if (info.getPelicula().getDuracion() != 0) {
                String duracion = String.valueOf(info.getPelicula().getDuracion()) + " " + mContext.getResources().getString(R.string.text_min_duracion);
                tvDuracion.setText(duracion);
            } else {
                tvDuracion.setText(" - ");
            }

            if (info.getPelicula().getClasificacion() != null) {
                tvClasificacion.setText(info.getPelicula().getClasificacion());
            } else {
                tvClasificacion.setText(" - ");
            }

            // Image
            if (info.getPelicula().getImagenes() != null && !info.getPelicula().getImagenes().isEmpty()) {

                ivPosterPelicula.setScaleType(ImageView.ScaleType.FIT_CENTER);

                try {
                    // AQuery shows progress_drawable while loading; the two true flags turn on
                    // memory and file caching, 200 is the target width and placeholder is the
                    // fallback image.
                    mAq
                            .id(ivPosterPelicula)
                            .progress(R.drawable.progress_drawable)
                            .image(getUrlPoster(info.getPelicula().getImagenes()), true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while setting up the load leaves the placeholder in the poster
                    // slot.
                    ivPosterPelicula.setImageResource(R.drawable.placeholder);
                }
            } else {
                // Without images, the placeholder replaces the poster a recycled row showed before.
                ivPosterPelicula.setImageResource(R.drawable.placeholder);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mFunciones.size();
    }

    /**
     * Not static, so it can reach the adapter's mFunciones and mContext.
     */
    public class ProximasFuncionesView extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These hold the row's views, found once per holder rather than on every bind.
         */
        private CustomTextViewBold tvHorario, tvTipoPelicula;

        private CustomTextView tvSala, tvIdioma, tvDuracion, tvClasificacion, tvGenero, tvTituloPelicula;

        private ImageView ivPosterPelicula;

        public ProximasFuncionesView(View view) {
            super(view);

            tvTituloPelicula = view.findViewById(R.id.tv_titulo_pelicula);
            tvHorario = view.findViewById(R.id.tv_horario);
            tvTipoPelicula = view.findViewById(R.id.tv_tipo_funcion);
            tvIdioma = view.findViewById(R.id.tv_idioma);
            tvSala = view.findViewById(R.id.tv_sala);
            tvDuracion = view.findViewById(R.id.tv_duracion);
            tvClasificacion = view.findViewById(R.id.tv_clasificacion);
            tvGenero = view.findViewById(R.id.tv_genero);
            ivPosterPelicula = view.findViewById(R.id.img_poster);

            // The whole row is the tap target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // getHora() must be text whose part before the first ':' is an integer hour, e.g.
            // "01:30" gives 1. getAdapterPosition() can be NO_POSITION (-1) while the list is
            // changing, and the tap is then ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // An hour with no ':' still works because split returns the whole text, but
            // non-numeric text makes parseInt throw.
            String[] horaFunc = mFunciones.get(getAdapterPosition()).getHora().split(":");

            // Funciones entre las 0 y las 6 horas: se pide confirmación de trasnoche
            if (Integer.parseInt(horaFunc[0]) >= 0 && 6 > Integer.parseInt(horaFunc[0])) {

                final Dialog myDialog = new Dialog(mContext);
                myDialog.setContentView(R.layout.dialog_preventa);
                // Not cancelable, so the back key or an outside tap cannot close it; only the two
                // buttons can.
                myDialog.setCancelable(false);

                final CustomTextViewBold tvTitle = (CustomTextViewBold) myDialog.findViewById(R.id.tvTitle);
                final CustomTextView tvBody = (CustomTextView) myDialog.findViewById(R.id.tvBody);
                final CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
                final CustomButton btCancel = (CustomButton) myDialog.findViewById(R.id.btCancel);

                myDialog.show();

                tvTitle.setText(mContext.getString(R.string.title_funcion_trasnoche));
                tvBody.setText(mContext.getString(R.string.text_funcion_trasnoche));

                btOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        // Passes the tapped row so any Snackbar anchors to it.
                        Continuarcompra(view);
                    }
                });

                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });

            } else {
                Continuarcompra(view);
            }

        }

        /**
         * Opens VentaActivity with the movie code and the showing's web id. If starting it throws,
         * it retries with VentaViejaActivity and the same extras.
         */
        private void Continuarcompra(View view) {

            //valida que tenga acceso a internet, de no tener manda un snackbar al usuario
            if (InternetUtils.connected(mContext) && ApplicationData.isDataUpToDate(mContext)) {

                try {
                    Intent intent = new Intent(mContext, VentaActivity.class);
                    intent.putExtra("cod_pelicula", mFunciones.get(getAdapterPosition()).getCodigoPelicula());
                    intent.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(mContext, VentaViejaActivity.class);
                    intent.putExtra("cod_pelicula", mFunciones.get(getAdapterPosition()).getCodigoPelicula());
                    intent.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());
                    mContext.startActivity(intent);
                }

            } else if (!InternetUtils.connected(mContext)) {
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_sin_conexion_largo), Snackbar.LENGTH_LONG).show();
            } else if (!ApplicationData.isDataUpToDate(mContext)) {
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_data_no_actualizada), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    //region Private Methods
    private String getUrlPoster(String jsonImagenes) {
        // Stays empty when the text is not a JSON array, the array is empty, or its first object
        // has no "url".
        String url = "";

        try {
            // For example, an array whose first object has a "url" field yields that field's
            // value; any later objects are ignored.
            url = new JSONArray(jsonImagenes).getJSONObject(0).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }
    //endregion
}
