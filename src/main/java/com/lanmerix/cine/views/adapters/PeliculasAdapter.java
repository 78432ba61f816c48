/*
 * Shows the movie list as poster cards with a presale label and opens PeliculaActivity for the
 * movie tapped. swap refills the held list in place, so the caller's list object changes too. Each
 * bind parses the movie's image JSON for the first url, loads it through AQuery or falls back to
 * the placeholder, and sets or clears the label. The click handler reads the movie by layout
 * position and passes its code as cod_pelicula.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PeliculasAdapter extends RecyclerView.Adapter<PeliculasAdapter.PeliculaView> {
    private ArrayList<Pelicula> mPeliculas;
    private Context mContext;
    private AQuery mAq;

    public PeliculasAdapter(Context context, ArrayList<Pelicula> peliculas) {
        mPeliculas = peliculas;
        mContext = context;
        mAq = new AQuery(mContext);
    }

    /**
     * clear runs before addAll, so the argument must be a different list from the one held; all
     * rows are redrawn afterwards.
     */
    public void swap(ArrayList<Pelicula> peliculas) {
        mPeliculas.clear();
        mPeliculas.addAll(peliculas);
        notifyDataSetChanged();
    }

    @Override
    public PeliculaView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pelicula, parent, false);
        return new PeliculaView(view);
    }

    @Override
    public void onBindViewHolder(PeliculaView holder, int position) {
        Pelicula pelicula = mPeliculas.get(position);
        ImageView imgPoster = holder.imgPoster;
        TextView tvNombre = holder.tvNombre;
        TextView tvEtiqueta = holder.tvEtiqueta;

        if (pelicula != null) {
            tvNombre.setText(pelicula.getNombre());
            JSONArray jsonArray;
            String imageURL = "";
            try {
                // Only JSONException is caught here. [{"url":"p.jpg"}] gives p.jpg, while an empty
                // array or a missing url key throws JSONException and leaves the URL empty.
                jsonArray = new JSONArray(pelicula.getImagenes());
                imageURL = jsonArray.getJSONObject(0).getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no URL, the placeholder replaces the poster a recycled holder showed before.
            if (!imageURL.isEmpty()) {
                imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    // Cached in memory and on disk, downsampled to width 200, with the placeholder
                    // as fallback; if the call itself throws, the placeholder is set directly.
                    mAq.id(imgPoster).progress(R.drawable.progress_drawable)
                            .image(imageURL, true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                    imgPoster.setImageResource(R.drawable.placeholder);
                }
            } else {
                imgPoster.setImageResource(R.drawable.placeholder);
            }

            // For movies not in presale, the label is hidden and its text cleared, so a reused
            // holder does not keep the previous movie's label.
            if (pelicula.isPreventa()) {
                tvEtiqueta.setVisibility(View.VISIBLE);
                tvEtiqueta.setText(mContext.getResources().getString(R.string.etiqueta_preventa));
            } else {
                tvEtiqueta.setVisibility(View.GONE);
                tvEtiqueta.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPeliculas.size();
    }

    public class PeliculaView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPoster;
        public TextView tvNombre;
        public TextView tvEtiqueta;

        public PeliculaView(View itemView) {
            super(itemView);
            this.imgPoster = (ImageView) itemView.findViewById(R.id.img_poster);
            this.tvNombre = (TextView) itemView.findViewById(R.id.tv_nombre);
            this.tvEtiqueta = (TextView) itemView.findViewById(R.id.tv_etiqueta);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Recupera el id de la lista donde se hizo clic
            Intent intent = new Intent(mContext, PeliculaActivity.class);
            // Enviar Codigo de Pelicula para leer informacion completa
            int index = getLayoutPosition();
            // Layout position is used directly as an index into mPeliculas; a null entry still
            // opens the screen, only without cod_pelicula.
            Pelicula pelicula = mPeliculas.get(index);
            if (pelicula != null) {
                intent.putExtra("cod_pelicula", pelicula.getCodigo());
            }
            mContext.startActivity(intent);
        }

    }
}
