/*
 * Displays push notification records in a RecyclerView, with a text search and removal by
 * position. Two lists are kept: mPushMessages is what is shown, and mPushMessagesPermanente is the
 * snapshot that the Filter searches. publishResults points mPushMessages at a newly built result
 * list, and deleteFilter points it back at the snapshot. For new-movie notifications, the movie's
 * name is looked up by code in mPeliculas both when binding and when filtering. removeItem drops
 * an item from both lists and tells the host through onEmptyList when nothing is left on screen.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.NotificacionesDAO;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.text.WordUtils;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.NotificacionView> implements Filterable {

    public static final int PENDING_REMOVAL_TIMEOUT = 5000; // 5sec
    private ArrayList<PushMessage> mPushMessages;
    /**
     * A snapshot of the messages passed to the constructor or to swap. Filtering always searches
     * this snapshot, not the list currently on screen.
     */
    private ArrayList<PushMessage> mPushMessagesPermanente;
    private ArrayList<Pelicula> mPeliculas;
    private Context mContext;
    private IDismissibleCollectionHost mHost;


    /**
     * The given list becomes the displayed list, while the snapshot is a separate copy, so a
     * change to one list object does not show up in the other until swap or deleteFilter runs.
     */
    public NotificacionesAdapter(Context context, ArrayList<PushMessage> pushMessages, ArrayList<Pelicula> peliculas,
                                 IDismissibleCollectionHost host) {
        mPushMessages = pushMessages;
        mPushMessagesPermanente = new ArrayList<>();
        mPushMessagesPermanente.addAll(mPushMessages);
        mPeliculas = peliculas;
        mContext = context;
        mHost = host;
    }

    /**
     * Updates the displayed list and the snapshot, so later searches see the new messages.
     */
    public void swap(ArrayList<PushMessage> pushMessages, ArrayList<Pelicula> peliculas) {
        mPeliculas = peliculas;
        // clear and addAll act on whatever list is displayed at that moment, which after a search
        // is the filtered result list rather than the list first passed in.
        mPushMessages.clear();
        mPushMessages.addAll(pushMessages);
        // A fresh copy, so the snapshot is again a separate object from the displayed list.
        mPushMessagesPermanente = new ArrayList<>(mPushMessages);
        notifyDataSetChanged();
    }
    public void deleteFilter() { // Funcion para trabajar con el buscar
        // After this, the displayed list and the snapshot are the same object, so a removal in
        // removeItem affects both at once and the second remove finds nothing left to remove.
        mPushMessages = mPushMessagesPermanente;
        notifyDataSetChanged();
    }
    public Filter getFilter() { // Funcion para trabajar con el buscador
        return new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering, and makes the result list built
                // there the displayed list.
                mPushMessages = (ArrayList<PushMessage>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PushMessage> filteredResult = new ArrayList<>();
                // Both sides are lowercased, so matching ignores case; an empty query keeps every
                // message, because contains with an empty string is true.
                String query = constraint.toString().toLowerCase();
                // An item is kept if its message, its type label, its movie name (new-movie type
                // only) or its complex name contains the query, e.g. the query sala keeps a
                // message reading Nueva SALA 3.
                for (PushMessage item : mPushMessagesPermanente) {
                    String tipoNotif = getNotificationTypeStr(item);
                    String peliculaNombre = "";
                    if (item.getTipo() == PushMessage.TIPO_PELICULA_NUEVA) {
                        Pelicula pelicula = findPelicula(item.getPeliculaId());
                        if (pelicula != null) {
                            peliculaNombre = pelicula.getNombre();
                        }
                    }
                    if (item.getMsg().toLowerCase().contains(query) || tipoNotif.toLowerCase().contains(query)||
                            (!peliculaNombre.isEmpty() && peliculaNombre.toLowerCase().contains(query))) {
                        filteredResult.add(item);
                    } else if (item.getComplejaName()!=null) {
                        if (!item.getComplejaName().isEmpty()&&item.getComplejaName().toLowerCase().contains(query)) {
                            filteredResult.add(item);
                        }
                    }
                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredResult;
                return filterResults;
            }
        };
    }
    /**
     * Returns null for a position outside the displayed list instead of throwing.
     */
    public PushMessage getItem(int position) {
        if (position < mPushMessages.size() && position >= 0) {
            return mPushMessages.get(position);
        } else return null;
    }


    @Override
    public NotificacionView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notificacion, parent, false);
        return new NotificacionView(view);
    }

    @Override
    public void onBindViewHolder(NotificacionView holder, int position) {
        PushMessage pushMessage = mPushMessages.get(position);
        TextView tvTipo = holder.tvTipo;
        TextView tvMensaje = holder.tvMensaje;
        TextView tvPelicula = holder.tvPelicula;
        TextView tvFechaHora = holder.tvFechaHora;
        ImageView imgCreatedAt = holder.imgCreatedAt;

        ImageView imgComplejo = holder.imgComplejo;
        TextView tvComplejo = holder.tvComplejo;

        View layoutPelicula = holder.layoutPelicula;
        ImageView imgPelicula = holder.imgPelicula;

        // Every optional block is explicitly shown or hidden, because a reused holder keeps the
        // visibility set for its previous message.
        if (pushMessage != null) {
            tvTipo.setText(getNotificationTypeStr(pushMessage));

            // The same color tints every icon shown in the row.
            int color = ContextCompat.getColor(mContext, R.color.icons_generic);

            tvMensaje.setText(pushMessage.getMsg());

            // Display complex data if exists
            if (pushMessage.getComplejaName() != null && !pushMessage.getComplejaName().isEmpty()) {
                // visible
                imgComplejo.setVisibility(View.VISIBLE);
                tvComplejo.setVisibility(View.VISIBLE);
                // text
                imgComplejo.setColorFilter(color);
                tvComplejo.setText(pushMessage.getComplejaName());
            } else {
                // hidden
                imgComplejo.setVisibility(View.GONE);
                tvComplejo.setVisibility(View.GONE);
            }

            // Display created at date
            Calendar calendar = Calendar.getInstance();
            // getCratedAt is read as epoch milliseconds. The formatted text gets an hs suffix, and
            // a null or empty result from the formatter hides both the clock icon and the text.
            calendar.setTimeInMillis(pushMessage.getCratedAt());
            String datetimeStr = DateUtils.calendarToStringNotificacion(calendar);

            if (datetimeStr != null && !datetimeStr.isEmpty()) {
                // text
                datetimeStr = datetimeStr + " hs";
                // visible
                imgCreatedAt.setVisibility(View.VISIBLE);
                tvFechaHora.setVisibility(View.VISIBLE);
                // text
                imgCreatedAt.setColorFilter(color);
                tvFechaHora.setText(datetimeStr);
            } else {
                // hidden
                imgCreatedAt.setVisibility(View.GONE);
                tvFechaHora.setVisibility(View.GONE);
            }

            // Display pelicula if exists
            if (pushMessage.getTipo() == PushMessage.TIPO_PELICULA_NUEVA) {
                Pelicula pelicula = findPelicula(pushMessage.getPeliculaId());
                layoutPelicula.setVisibility(View.VISIBLE);
                imgPelicula.setColorFilter(color);
                if (pelicula != null) {
                    // capitalizeFully lowercases each word and then capitalizes its first letter,
                    // e.g. EL PADRINO becomes El Padrino.
                    tvPelicula.setText(WordUtils.capitalizeFully(pelicula.getNombre()));
                } else {
                    tvPelicula.setText(mContext.getResources().getString(R.string.text_notif_pelicula_no_disponible));
                }
            } else {
                layoutPelicula.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the numeric type to a localized label, which is used both as the row title and as a
     * search field; any other type gets the default label.
     */
    private String getNotificationTypeStr(PushMessage pushMessage) {
        switch (pushMessage.getTipo()) {
            case PushMessage.TIPO_PELICULA_NUEVA:
                return mContext.getResources().getString(R.string.ticker_pelicula_nueva);
            case PushMessage.TIPO_CARTELERA:
                return mContext.getResources().getString(R.string.ticker_cartelera_renovada);
            case PushMessage.TIPO_COMPRA:
                return mContext.getResources().getString(R.string.ticker_nueva_compra);
            case PushMessage.TIPO_PRUEBA:
                return mContext.getResources().getString(R.string.ticker_nueva_prueba);
            case PushMessage.TIPO_PROXIMIDAD:
                return mContext.getResources().getString(R.string.ticker_proximidad);
            default:
                return mContext.getResources().getString(R.string.ticker_default_notification);
        }
    }

    @Override
    public int getItemCount() {
        return mPushMessages.size();
    }

    /**
     * Linear search by codigo over the current movie list. It returns the first match, or null
     * when there is none, and every caller here handles null.
     */
    private Pelicula findPelicula(int cod) {
        for (Pelicula pelicula : mPeliculas) {
            if (pelicula.getCodigo() == cod) {
                return pelicula;
            }
        }

        return null;
    }

    /**
     * Only holds the row's views; unlike the other adapters' holders, it registers no click
     * listener.
     */
    public class NotificacionView extends RecyclerView.ViewHolder {
        public TextView tvTipo;
        public TextView tvMensaje;
        public TextView tvPelicula;
        public TextView tvFechaHora;
        public ImageView imgCreatedAt;
        public ImageView imgComplejo;
        public TextView tvComplejo;
        public View layoutPelicula;
        public ImageView imgPelicula;

        public NotificacionView(View itemView) {
            super(itemView);
            this.tvTipo = itemView.findViewById(R.id.tv_tipo);
            this.tvMensaje = itemView.findViewById(R.id.tv_mensaje);
            this.tvPelicula = itemView.findViewById(R.id.tv_pelicula);
            this.tvFechaHora = itemView.findViewById(R.id.tv_fecha_hora);
            this.imgCreatedAt = itemView.findViewById(R.id.ic_access_time);
            this.imgComplejo = itemView.findViewById(R.id.ic_complejo);
            this.tvComplejo = itemView.findViewById(R.id.tv_complejo);
            this.imgPelicula = itemView.findViewById(R.id.ic_pelicula);
            this.layoutPelicula = itemView.findViewById(R.id.layout_pelicula);
        }
    }
    /**
     * The position indexes the displayed list, so during a search it refers to the filtered
     * results. The item is removed by equality from the displayed list and, if present, from the
     * snapshot, so clearing the search does not bring it back. notifyItemRemoved animates only
     * that row, and the host is told when the displayed list becomes empty.
     */
    public void removeItem(int position) {
        if (mPushMessages != null && position < mPushMessages.size()) {
            PushMessage item = mPushMessages.get(position);
            if (mPushMessages.contains(item)) {
                mPushMessages.remove(item);
                if (mPushMessagesPermanente != null && mPushMessagesPermanente.contains(item)) {
                    mPushMessagesPermanente.remove(item);
                }
                notifyItemRemoved(position);
                if (mPushMessages.isEmpty())
                    mHost.onEmptyList();
                NotificacionesDAO.getInstance(mContext);
            }
        }
    }

}
