/*
 * Shows a list of Estreno items as poster cards in a RecyclerView and opens EstrenoActivity for
 * the card tapped. The adapter keeps the list it was given, and swap refills that same list in
 * place, so the caller's list object changes too. onBindViewHolder sets the name and loads,
 * through AQuery, the first image URL found in the item's JSON image array, falling back to a
 * placeholder. Each holder listens for clicks on its whole row and finds its item by layout
 * position.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.EstrenoActivity;
import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;

import org.json.JSONArray;

public class EstrenosAdapter extends RecyclerView.Adapter<EstrenosAdapter.EstrenoView> {
    private ArrayList<Estreno> mEstrenos;
    private Context mContext;
    private AQuery mAq;

    public EstrenosAdapter(Context context, ArrayList<Estreno> estrenos) {
        mEstrenos = estrenos;
        mContext = context;
        // A single AQuery is created per adapter and reused for every bind.
        mAq = new AQuery(mContext);
    }

    /**
     * clear runs before addAll, so the argument must be a different list from the one held; the
     * held list object is kept, and every row is redrawn.
     */
    public void swap(ArrayList<Estreno> estrenos) {
        mEstrenos.clear();
        mEstrenos.addAll(estrenos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EstrenoView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estreno, parent, false);
        return new EstrenoView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EstrenoView holder, int position) {
        Estreno estreno = mEstrenos.get(position);
        ImageView imgPoster = holder.imgPoster;
        TextView tvNombre = holder.tvNombre;
        if (estreno != null) {
            tvNombre.setText(estreno.getNombre());
            JSONArray jsonArray;
            String imageURL = "";
            try {
                // getImagenes is parsed as a JSON array and the url of its first object is taken,
                // e.g. [{"url":"a.jpg"}] gives a.jpg; a parse error, an empty array or a missing
                // key is caught and leaves imageURL empty.
                jsonArray = new JSONArray(estreno.getImagenes());
                imageURL = jsonArray.getJSONObject(0).getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When there is no URL, nothing is loaded, and the placeholder replaces the image a
            // recycled holder showed for its previous item.
            if (!imageURL.isEmpty()) {
                imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    // AQuery caches the image in memory and on disk, downsamples it to width 200
                    // and shows the placeholder if loading fails, with the progress drawable shown
                    // meanwhile.
                    mAq.id(imgPoster).progress(R.drawable.progress_drawable).image(imageURL, true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imgPoster.setImageResource(R.drawable.placeholder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mEstrenos.size();
    }

    public class EstrenoView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPoster;
        public TextView tvNombre;

        public EstrenoView(View itemView) {
            super(itemView);
            this.imgPoster = (ImageView) itemView.findViewById(R.id.img_poster_estreno);
            this.tvNombre = (TextView) itemView.findViewById(R.id.tv_nombre_estreno);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Recupera el id de la lista donde se hizo clic
            Intent intent = new Intent(mContext, EstrenoActivity.class);
            // Enviar Codigo de Pelicula para leer informacion completa
            int index = getLayoutPosition();
            Estreno estreno = mEstrenos.get(index);
            if (estreno != null) {
                // A null item still opens the activity, only without the cod_estreno extra.
                intent.putExtra("cod_estreno", estreno.getCodigo());
            }
            mContext.startActivity(intent);
        }

    }
}
