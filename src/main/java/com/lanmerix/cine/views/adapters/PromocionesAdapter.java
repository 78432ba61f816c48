/*
 * Binds a list of promotions into RecyclerView rows. Each row shows a title, a description and a
 * validity-date line, plus, when they can be found, the linked movie with its poster and the
 * linked showing. The adapter keeps the list it was given, and swap refills that same object. On
 * each bind, the date, movie, showing and poster areas are hidden first and then shown again only
 * for what the promotion has, with showing and movie resolved through the data finder. Tapping a
 * row opens a dialog with the promotion's title and description.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.Promocion;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.views.EllipsizingTextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PromocionesAdapter extends RecyclerView.Adapter<PromocionesAdapter.PromocionView> {

    private Context mContext;
    private ArrayList<Promocion> mPromociones;
    /**
     * Resolves a promotion's showing id and movie ids to model objects while a row is bound.
     */
    private IDataFinder mDataFinder;

    /**
     * One AQuery instance built from the adapter's context, reused for every poster load.
     */
    private AQuery mAq;

    public PromocionesAdapter(Context context, ArrayList<Promocion> promociones, IDataFinder dataFinder) {
        this.mPromociones = promociones;
        this.mContext = context;
        this.mDataFinder = dataFinder;
        this.mAq = new AQuery(mContext);
    }

    /**
     * Clears and refills the list object the adapter already holds instead of replacing the
     * reference, then asks the RecyclerView to rebind every row.
     */
    public void swap(ArrayList<Promocion> promociones) {
        mPromociones.clear();
        mPromociones.addAll(promociones);
        notifyDataSetChanged();
    }

    @Override
    public PromocionesAdapter.PromocionView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        //Inflate the layout, initialize the View Holder
        View v = inflater.inflate(R.layout.item_promocion, viewGroup, false);
        return new PromocionesAdapter.PromocionView(v);
    }

    @Override
    public void onBindViewHolder(PromocionesAdapter.PromocionView viewHolder, int position) {


        //Pick up the item
        Promocion promocion = mPromociones.get(position);

        TextView tvTitulo = viewHolder.tvTitulo;
        EllipsizingTextView tvDescripcion = viewHolder.tvDescripcion;

        TextView tvFechas = viewHolder.tvFechas;
        ImageView icAccessTime = viewHolder.icAccessTime;

        View layoutPelicula = viewHolder.layoutPelicula;
        TextView tvPelicula = viewHolder.tvPelicula;
        ImageView icPelicula = viewHolder.icPelicula;
        ImageView imgPoster = viewHolder.imgPoster;
        View layoutPoster = viewHolder.layoutPoster;

        // Rows are recycled, so a poster from an earlier bind must be hidden here; loadPoster
        // shows it again only when it finds a URL.
        layoutPoster.setVisibility(View.GONE);

        View layoutFuncion = viewHolder.layoutFuncion;
        TextView tvFuncion = viewHolder.tvFuncion;
        ImageView icFuncion = viewHolder.icFuncion;

        // The dates, movie and showing start hidden too, and are shown below for what this
        // promotion has.
        tvFechas.setVisibility(View.GONE);
        layoutPelicula.setVisibility(View.GONE);
        layoutFuncion.setVisibility(View.GONE);


        // The same generic tint is applied to the movie and showing icons further down.
        int colorAccessTime = ContextCompat.getColor(mContext, R.color.icons_generic);
        icAccessTime.setColorFilter(colorAccessTime);
        icAccessTime.setVisibility(View.VISIBLE);


        // A null entry leaves the title and description as the previous bind left them.
        if(promocion != null) {

            if(promocion.getTitulo() != null && !promocion.getTitulo().isEmpty()) {
                tvTitulo.setVisibility(View.VISIBLE);
                tvTitulo.setText(promocion.getTitulo());
            } else {
                tvTitulo.setVisibility(View.GONE);
            }

            if(promocion.getDescripcion() != null && !promocion.getDescripcion().isEmpty()) {
                tvDescripcion.setVisibility(View.VISIBLE);
                tvDescripcion.setText(promocion.getDescripcion());
            } else {
                tvDescripcion.setVisibility(View.GONE);
            }

            // The four date checks are separate ifs, not an else-if chain, so if more than one
            // matched, the last to run would set the text. With both dates set and different, the
            // range is printed in short form as the text_fecha_entre_promo label, a space, then
            // "desde - hasta".
            if (!promocion.desdeYHastaIguales() && promocion.tieneFechaDesde() && promocion.tieneFechaHasta()) {
                tvFechas.setVisibility(View.VISIBLE);

                Calendar desde = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde());
                Calendar hasta = DateUtils.stringApiShortToCalendar(promocion.getFechaHasta());

                String textoPeriodo = mContext.getResources().getString(R.string.text_fecha_entre_promo) + " " + DateUtils.calendarToString(desde) + " - " + DateUtils.calendarToString(hasta);
                tvFechas.setText(textoPeriodo);
            }

            // Equal from and to dates print one date in long form after the text_fecha_unica_promo
            // label instead of a range.
            if (promocion.desdeYHastaIguales()) {
                tvFechas.setVisibility(View.VISIBLE);

                Calendar fecha = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde());
                String textoPeriodo = mContext.getResources().getString(R.string.text_fecha_unica_promo) + " " + DateUtils.calendarToStringLargo(fecha);
                tvFechas.setText(textoPeriodo);
            }

            // Only a start date: the text_fecha_desde_promo label plus that date in long form.
            if (promocion.tieneFechaDesde() && !promocion.tieneFechaHasta()) {
                tvFechas.setVisibility(View.VISIBLE);

                Calendar fecha = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde());
                String textoPeriodo = mContext.getResources().getString(R.string.text_fecha_desde_promo) + " " + DateUtils.calendarToStringLargo(fecha);
                tvFechas.setText(textoPeriodo);
            }

            // Only an end date: the text_fecha_hasta_promo label plus that date in long form.
            if (promocion.tieneFechaHasta() && !promocion.tieneFechaDesde()) {
                tvFechas.setVisibility(View.VISIBLE);


                Calendar fecha = DateUtils.stringApiShortToCalendar(promocion.getFechaHasta());
                String textoPeriodo = mContext.getResources().getString(R.string.text_fecha_hasta_promo) + " " + DateUtils.calendarToStringLargo(fecha);
                tvFechas.setText(textoPeriodo);
            }

            // The showing is looked up first. When it is found, the movie comes from the showing's
            // movie code, and the showing line is shown even if that movie is not found.
            Funcion funcion = mDataFinder.findFuncion(promocion.getFuncionId());

            if(funcion != null) {
                Pelicula pelicula = mDataFinder.findPelicula(funcion.getCodigoPelicula());

                if (pelicula != null) {
                    loadPoster(layoutPoster, imgPoster, pelicula);
                    tvPelicula.setText(pelicula.getNombre());

                    icPelicula.setColorFilter(colorAccessTime);
                    layoutPelicula.setVisibility(View.VISIBLE);
                }

                // Produces "<date string> - <hour> <text_hora>" for the showing line.
                String hora = funcion.getHora() + " " + mContext.getResources().getString(R.string.text_hora);
                tvFuncion.setText(funcion.getFechaString() + " - " + hora);
                icFuncion.setColorFilter(colorAccessTime);
                layoutFuncion.setVisibility(View.VISIBLE);
            } else {
                // Without a showing, the promotion's own movie id is tried, and the showing line
                // stays hidden.
                Pelicula pelicula = mDataFinder.findPelicula(promocion.getPeliculaId());

                if(pelicula != null) {
                    loadPoster(layoutPoster, imgPoster, pelicula);
                    tvPelicula.setText(pelicula.getNombre());

                    icPelicula.setColorFilter(colorAccessTime);
                    layoutPelicula.setVisibility(View.VISIBLE);
                }
            }
            

        }
    }

    /**
     * Takes the "url" of the first object in the movie's images JSON array. Bad JSON, an empty
     * array or a missing key throws JSONException, which is logged and leaves url empty, so the
     * poster area stays hidden.
     */
    private void loadPoster(View layoutPoster, ImageView imgPoster, Pelicula pelicula) {

        JSONArray array;
        String url = "";

        try {
            array = new JSONArray(pelicula.getImagenes());

            url = array.getJSONObject(0).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!url.isEmpty()) {

            imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                // The area is made visible before the request is started, and it is hidden again
                // only if AQuery throws at once. The call uses memory and file caching and a
                // target width of 200, shows progress_drawable while loading, and shows
                // placeholder as the fallback.
                layoutPoster.setVisibility(View.VISIBLE);
                mAq.id(imgPoster)
                        .progress(R.drawable.progress_drawable)
                        .image(url, true, true, 200, R.drawable.placeholder);
            } catch (Exception e) {
                layoutPoster.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            layoutPoster.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mPromociones.size();
    }


    /**
     * Looks up every child view once per holder so binds don't repeat findViewById. It is an inner
     * class so the click handler can read the adapter's list and open the dialog.
     */
    public class PromocionView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitulo;
        public EllipsizingTextView tvDescripcion;

        public TextView tvFechas;
        public ImageView icAccessTime;

        public View layoutPelicula;
        public TextView tvPelicula;
        public ImageView icPelicula;
        public ImageView imgPoster;
        public View layoutPoster;

        public View layoutFuncion;
        public TextView tvFuncion;
        public ImageView icFuncion;



        public PromocionView(View itemView) {
            super(itemView);

            tvTitulo = (TextView) itemView.findViewById(R.id.tv_titulo);
            tvDescripcion = (EllipsizingTextView) itemView.findViewById(R.id.tv_descripcion);

            tvFechas = (TextView) itemView.findViewById(R.id.tv_fechas);
            icAccessTime = (ImageView) itemView.findViewById(R.id.ic_access_time);

            layoutPelicula = itemView.findViewById(R.id.layout_pelicula);
            tvPelicula = (TextView) itemView.findViewById(R.id.tv_pelicula);
            icPelicula = (ImageView) itemView.findViewById(R.id.ic_pelicula);
            imgPoster = (ImageView) itemView.findViewById(R.id.img_poster);
            // The poster container is the layout_imagen view that bind hides and loadPoster
            // toggles.
            layoutPoster =  itemView.findViewById(R.id.layout_imagen);

            layoutFuncion = itemView.findViewById(R.id.layout_funcion);
            tvFuncion = (TextView) itemView.findViewById(R.id.tv_funcion);
            icFuncion = (ImageView) itemView.findViewById(R.id.ic_funcion);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The dialog opens only when both title and description are non-null. An empty string
            // still passes this check. The position is unknown (-1) while the list is being
            // updated, and the tap is then ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Reads the item from the current list at tap time, so after a swap the tap shows the
            // new content.
            Promocion promocion = mPromociones.get(getAdapterPosition());

            if(promocion != null && promocion.getTitulo() != null && promocion.getDescripcion() != null) {
                showMessageDialog(promocion);
            }


        }
    }

    /**
     * The dialog is built on mContext, so that context must be one a dialog can be shown on, such
     * as an Activity. The close button's listener is empty because pressing an AlertDialog button
     * already dismisses it.
     */
    private void showMessageDialog(Promocion promocion) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(promocion.getTitulo());
        alert.setMessage(promocion.getDescripcion());

        alert.setNegativeButton(mContext.getResources().getString(R.string.action_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.show();

    }
}
