/*
 * Lists the showtimes of one movie and starts the ticket sale flow for the one tapped. Each row
 * shows the time, the subtitle field, the movie's type (the same for every row) and the room. A
 * tap goes through onClick, which asks for confirmation when the hour is before 6, and then
 * Continuarcompra, which opens the sale screen only when there is a connection and the app data is
 * up to date, and otherwise shows a Snackbar. mPelicula supplies the cod_pelicula extra for every
 * row, and swap replaces it together with the list.
 */
package com.lanmerix.cine.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.activities.VentaViejaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

public class FuncionesAdapter extends RecyclerView.Adapter<FuncionesAdapter.FuncionView> {

    private ArrayList<Funcion> mFunciones;
    private Pelicula mPelicula;
    private Context mContext;

    public FuncionesAdapter(Context context, ArrayList<Funcion> funciones, Pelicula pelicula) {
        mFunciones = funciones;
        mPelicula = pelicula;
        mContext = context;
    }

    /**
     * Refills the held list in place and replaces the movie, so binds and clicks after this use
     * both new values together.
     */
    public void swap(ArrayList<Funcion> funciones, Pelicula pelicula) {
        mFunciones.clear();
        mFunciones.addAll(funciones);
        mPelicula = pelicula;
        notifyDataSetChanged();
    }

    @Override
    public FuncionView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funcion, parent, false);
        return new FuncionView(view);
    }

    @Override
    public void onBindViewHolder(FuncionView holder, int position) {
        Funcion funcion = mFunciones.get(position);
        TextView tvHorario = holder.tvHorario;
        TextView tvTipoFuncion = holder.tvTipoFuncion;
        TextView tvTipoPelicula = holder.tvTipoPelicula;
        TextView tvSala = holder.tvSala;

        if (funcion != null) {
            // The hour text is followed by a space and a localized suffix string.
            tvHorario.setText(funcion.getHora() + " " + mContext.getResources().getString(R.string.text_hora));
            // A null subtitle value shows the literal text Error, so a reused row never keeps the
            // previous showtime's text.
            if (funcion.getSubtitulada() != null) tvTipoFuncion.setText(funcion.getSubtitulada());
            else tvTipoFuncion.setText("Error");
            // The type comes from the movie, not the showtime, so every row shows the same value.
            tvTipoPelicula.setText(mPelicula.getTipo());
            tvSala.setText(mContext.getResources().getString(R.string.text_sala) + " " + funcion.getCodigoSala());
        }
    }

    @Override
    public int getItemCount() {
        return mFunciones.size();
    }

    public class FuncionView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvHorario;
        public TextView tvTipoFuncion;
        public TextView tvTipoPelicula;
        public TextView tvSala;

        public FuncionView(View itemView) {
            super(itemView);
            this.tvHorario = itemView.findViewById(R.id.tv_horario);
            this.tvTipoFuncion = itemView.findViewById(R.id.tv_tipo_funcion);
            this.tvTipoPelicula = itemView.findViewById(R.id.tv_tipo_pelicula);
            this.tvSala = itemView.findViewById(R.id.tv_sala);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getHora is split on colons and only the first part is used as the hour, e.g. 01:15
            // gives 1.
            String[] values = mFunciones.get(getAdapterPosition()).getHora().split(":");
            // Funciones entre las 0 y las 6 hs piden confirmacion de trasnoche
            if ((Integer.parseInt(values[0])>=0&&6 > Integer.parseInt(values[0]))) {
                // The check covers hours 0 through 5: 05:59 asks for confirmation and 06:00 goes
                // straight on; an hour part that is not a number makes parseInt throw
                // NumberFormatException.
                final Dialog myDialog = new Dialog(mContext);
                myDialog.setContentView(R.layout.dialog_preventa);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                myDialog.setCancelable(false);
                final CustomTextViewBold title = myDialog.findViewById(R.id.tvTitle);
                final CustomTextView body = myDialog.findViewById(R.id.tvBody);
                final CustomButton btOk = myDialog.findViewById(R.id.btOk);
                final CustomButton btCancel = myDialog.findViewById(R.id.btCancel);
                myDialog.show();
                title.setText(mContext.getString(R.string.title_funcion_trasnoche));
                body.setText(mContext.getString(R.string.text_funcion_trasnoche));
                btOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        // The tapped row view is passed on so that any Snackbar in Continuarcompra
                        // is anchored to it.
                        Continuarcompra(view);
                    }
                });
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; no purchase starts.
                        myDialog.dismiss();
                    }
                });

            }else {
                Continuarcompra(view);
            }
        }
        private void Continuarcompra(View view){
            // Both checks must pass. The else branches test the connection first, so when there is
            // no connection only that message is shown, even if the data is also out of date.
            if (InternetUtils.connected(mContext) && ApplicationData.isDataUpToDate(mContext)){
                try {
                    Intent intent = new Intent(mContext, VentaActivity.class);
                    // Enviar Codigo de Pelicula para leer informacion completa
                    intent.putExtra("cod_pelicula", mPelicula.getCodigo());
                    // Enviar Codigo de la Funcion para identificarla
                    intent.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());
                    // Inicia la Activity de Ventas
                    mContext.startActivity(intent);
                }catch (Exception e){
                    // Any exception while building or starting the VentaActivity intent falls back
                    // to VentaViejaActivity with the same two extras.
                    e.printStackTrace();
                    Intent intent = new Intent(mContext, VentaViejaActivity.class);
                    // Enviar Codigo de Pelicula para leer informacion completa
                    intent.putExtra("cod_pelicula", mPelicula.getCodigo());
                    // Enviar Codigo de la Funcion para identificarla
                    intent.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());
                    // Inicia la Activity de Ventas
                    mContext.startActivity(intent);
                }

            }
            else if (!InternetUtils.connected(mContext)) {
                // The connection is checked a second time here, so a connection state that changes
                // between the two calls can lead to no message at all.
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_sin_conexion_largo), Snackbar.LENGTH_LONG).show();
            }
            else if (!ApplicationData.isDataUpToDate(mContext)) {
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_data_no_actualizada), Snackbar.LENGTH_LONG).show();
            }
        }

    }
}
