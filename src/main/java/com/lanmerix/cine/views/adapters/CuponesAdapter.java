/*
 * Shows the user's coupons as cards with their code, redeemed state, redemption dates, film and
 * showing, and opens a redemption-code dialog when a card is tapped. Each bind first resets the
 * colours, hides the optional parts and cancels any poster load left from the card's previous
 * coupon, then fills in only what this coupon has. The film and showing are looked up through the
 * data finder, first by the coupon's showing id and otherwise by its film id, with the coupon's
 * own stored text as a fallback. When a poster loads, its palette tints the card's background and
 * divider.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.CodigoCanjeFragment;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class CuponesAdapter extends RecyclerView.Adapter<CuponesAdapter.CuponView> {
    private Context mContext;
    /**
     * Held by reference as passed in; swap and the click handler both work on this same list.
     */
    private ArrayList<Cupon> mCupones;
    private IDataFinder mDataFinder;
    /**
     * Supplies the fragment manager used to show the redemption-code dialog.
     */
    private AppCompatActivity mActivity;

    /**
     * Clears and then refills the held list, so datas must be a different list object or it is
     * emptied before the copy.
     */
    public void swap(ArrayList<Cupon> datas){
        mCupones.clear();
        mCupones.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public CuponView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cupon, parent, false);
        return new CuponView(v);
    }

    @Override
    public void onBindViewHolder(CuponView holder, int position) {
        Cupon cupon = mCupones.get(position);
        View parentLayout = holder.parentLayout, divider = holder.divider;
        CustomTextView tvCodigo = holder.tvCodigo, tvFechas = holder.tvFechas;
        ImageView icCanjeado = holder.icCanjeado;
        CustomTextView tvCanjeado = holder.tvCanjeado;
        View layoutPelicula = holder.layoutPelicula;
        CustomTextView tvPelicula = holder.tvPelicula;
        ImageView icPelicula = holder.icPelicula;
        ImageView imgPoster = holder.imgPoster;
        View layoutImagen = holder.layoutPoster;
        // Hidden until a poster actually loads; onBitmapLoaded shows it again.
        layoutImagen.setVisibility(View.GONE);
        // A poster still loading for the coupon the card showed before is cancelled, so it cannot
        // land on this one.
        Picasso.with(mContext).cancelRequest((Target) imgPoster.getTag());
        View layoutFuncion = holder.layoutFuncion;
        CustomTextView tvFuncion = holder.tvFuncion;
        ImageView icFuncion = holder.icFuncion;

        // The background and divider are reset to their default colours on each bind because the
        // poster palette may have tinted a recycled card.
        parentLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_transparent));
        divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        // The dates, film and showing also start hidden, and are shown below for what this coupon
        // has.
        tvFechas.setVisibility(View.GONE);
        layoutPelicula.setVisibility(View.GONE);
        layoutFuncion.setVisibility(View.GONE);
        // The same white is applied to every icon below through a colour filter.
        int colorIconosTextos = ContextCompat.getColor(mContext, R.color.white);

        if (cupon != null) {
            // The numeric code is shown as its decimal text, so 40512 appears as "40512".
            String codigo = String.valueOf(cupon.getCodigo());
            tvCodigo.setText(codigo);
            if (cupon.isCanjeado()) {
                tvCanjeado.setText(mContext.getResources().getString(R.string.text_canjeado));
                icCanjeado.setImageResource(R.mipmap.ic_done_white_18dp);
            } else {
                tvCanjeado.setText(mContext.getResources().getString(R.string.text_no_canjeado));
                icCanjeado.setImageResource(R.mipmap.ic_highlight_off_white_18dp);
            }
            icCanjeado.setColorFilter(colorIconosTextos);

            //Chequeo fechas
            if (!cupon.desdeYHastaIguales() && cupon.tieneFechaDesde() && cupon.tieneFechaHasta()) {
                tvFechas.setVisibility(View.VISIBLE);
                // Both dates arrive in the API's short string form and are turned into calendars
                // only so they can be reformatted for display.
                Calendar cursorFechaDesde = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());
                Calendar cursorFechaHasta = DateUtils.stringApiShortToCalendar(cupon.getFechaHasta());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_entre_cupon) + " " +
                        DateUtils.calendarToString(cursorFechaDesde) + " - " + DateUtils.calendarToString(cursorFechaHasta));
            }
            if (cupon.desdeYHastaIguales()) {
                tvFechas.setVisibility(View.VISIBLE);
                Calendar cursorFechaDesde = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_unica_cupon) + " " +
                        DateUtils.calendarToStringLargo(cursorFechaDesde));
            }
            //Hay solo Desde
            if (cupon.tieneFechaDesde() && !cupon.tieneFechaHasta()) {
                // With only a start date, the text is the text_fecha_canje_desde_cupon string, a
                // space and the start date in long form.
                tvFechas.setVisibility(View.VISIBLE);
                Calendar cursorFechaDesde = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_desde_cupon) + " " +
                        DateUtils.calendarToStringLargo(cursorFechaDesde));
            }

            //Hay solo Hasta
            if (cupon.tieneFechaHasta() && !cupon.tieneFechaDesde()) {
                // With only an end date, the text is the text_fecha_canje_hasta_cupon string, a
                // space and the end date in long form.
                tvFechas.setVisibility(View.VISIBLE);
                Calendar cursorFechaHasta = DateUtils.stringApiShortToCalendar(cupon.getFechaHasta());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_hasta_cupon) + " " +
                        DateUtils.calendarToStringLargo(cursorFechaHasta));
            }

            //Busco Funcion
            Funcion funcion = mDataFinder.findFuncion(cupon.getFuncionId());
            if (funcion != null) {
                Pelicula pelicula = mDataFinder.findPelicula(funcion.getCodigoPelicula());
                if (pelicula != null) {
                    // Starts the poster load; the name is set right after, so it shows even if the
                    // poster never arrives.
                    loadPosterAndExtractColor(parentLayout, divider, layoutImagen, imgPoster, pelicula);

                    String nombrePelicula = pelicula.getNombre();
                    tvPelicula.setText(nombrePelicula);
                    icPelicula.setColorFilter(colorIconosTextos);
                    layoutPelicula.setVisibility(View.VISIBLE);
                } else {
                    // When no film is known, the coupon's stored film name is used; if that is
                    // null or empty, the film row stays hidden from the reset at the top of the
                    // bind.
                    if (cupon.getNombrePelicula() != null && !cupon.getNombrePelicula().isEmpty()) {
                        tvPelicula.setText(cupon.getNombrePelicula());
                        icPelicula.setColorFilter(colorIconosTextos);
                        layoutPelicula.setVisibility(View.VISIBLE);
                    }
                }
                //Seteo la funcion
                String horaFormateada = funcion.getHora() + " " + mContext.getResources().getString(R.string.text_hora);
                String fechaFormateada =  funcion.getFechaString();
                tvFuncion.setText(fechaFormateada + " - " + horaFormateada);
                icFuncion.setColorFilter(colorIconosTextos);
                layoutFuncion.setVisibility(View.VISIBLE);
            } else {
                //Busco por el id de la pelicula
                Pelicula pelicula = mDataFinder.findPelicula(cupon.getPeliculaId());
                if (pelicula != null) {
                    loadPosterAndExtractColor(parentLayout, divider, layoutImagen, imgPoster, pelicula);

                    String nombrePelicula = pelicula.getNombre();
                    tvPelicula.setText(nombrePelicula);
                    icPelicula.setColorFilter(colorIconosTextos);
                    layoutPelicula.setVisibility(View.VISIBLE);
                } else {
                    if (cupon.getNombrePelicula() != null && !cupon.getNombrePelicula().isEmpty()) {
                        tvPelicula.setText(cupon.getNombrePelicula());
                        icPelicula.setColorFilter(colorIconosTextos);
                        layoutPelicula.setVisibility(View.VISIBLE);
                    }
                }
                // Mostrar Hora
                if (cupon.getFechaHoraFuncion() != null && !cupon.getFechaHoraFuncion().isEmpty()) {
                    tvFuncion.setText(cupon.getFechaHoraFuncion());
                    icFuncion.setColorFilter(colorIconosTextos);
                    layoutFuncion.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes the first image URL from the film's JSON image array and loads it with Picasso. The
     * palette of the loaded bitmap then tints the card.
     */
    private void loadPosterAndExtractColor(final View layout, final View divider,
                                           final View layoutImagen, final ImageView imgPoster, Pelicula pelicula) {
        // Stays empty when the images text is not a JSON array, or when the array has no first
        // entry or that entry has no url, since each case throws JSONException; an empty URL hides
        // the poster below.
        String posterUrl = "";
        try {
            JSONArray jsonArray = new JSONArray(pelicula.getImagenes());
            posterUrl = jsonArray.getJSONObject(0).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!posterUrl.isEmpty()) {
            imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The dimensions are pixel sizes from resources, cut down to whole pixels for
            // Picasso's resize.
            final int posterHeight = (int) mContext.getResources().getDimension(R.dimen.poster_height);
            final int posterWidth = (int) mContext.getResources().getDimension(R.dimen.poster_width);
            // The Target receives the bitmap itself, which the palette step needs.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    layoutImagen.setVisibility(View.VISIBLE);
                    imgPoster.setImageBitmap(bitmap);
                    // Palette generation runs in the background and calls the listener back on the
                    // main thread.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Tries dark vibrant, then vibrant, then dark muted, then muted; if
                            // the bitmap yields none of them, the card keeps the default colours
                            // set in onBindViewHolder.
                            Palette.Swatch vibrantSwatch = palette.getDarkVibrantSwatch();
                            if (vibrantSwatch == null) {
                                vibrantSwatch = palette.getVibrantSwatch();
                                if (vibrantSwatch == null) {
                                    vibrantSwatch = palette.getDarkMutedSwatch();
                                    if (vibrantSwatch == null) {
                                        vibrantSwatch = palette.getMutedSwatch();
                                        if (vibrantSwatch == null)
                                            return;
                                    }
                                }
                            }

                            int rgb = vibrantSwatch.getRgb();
                            // An alpha of 179 out of 255 makes the tint about 70% opaque, so a
                            // swatch of 0x1A3050 becomes 0xB31A3050.
                            int colorWithAlpha = Color.argb(179,
                                    Color.red(rgb),
                                    Color.green(rgb),
                                    Color.blue(rgb));
                            layout.setBackgroundColor(colorWithAlpha);
                            // Palette picks the swatch's title text colour to contrast with the
                            // swatch, so the divider stays visible on the tinted background.
                            int textColor = vibrantSwatch.getTitleTextColor();
                            divider.setBackgroundColor(textColor);
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load hides the poster area, and the card keeps its default colours.
                    layoutImagen.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
            };
            // Kept in the tag so the next bind of this card can cancel it, and so it stays
            // strongly referenced while loading, since Picasso holds targets only weakly.
            imgPoster.setTag(target);
            // centerCrop needs the resize before it; the bitmap is cropped to fill the poster size
            // exactly.
            Picasso.with(mContext).load(posterUrl).resize(posterWidth, posterHeight).centerCrop().into(
                    target);
        } else
            layoutImagen.setVisibility(View.GONE);
    }

    public CuponesAdapter(Context context, ArrayList<Cupon> cupones, IDataFinder dataFinder, AppCompatActivity activity) {
        mCupones = cupones;
        mContext = context;
        mDataFinder = dataFinder;
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        return mCupones.size();
    }

    /**
     * Holds the card's views as public fields so onBindViewHolder reads them directly, and handles
     * taps on the whole card.
     */
    public class CuponView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View parentLayout, divider;
        public CustomTextView tvCodigo, tvFechas, tvCanjeado;
        public ImageView icCanjeado;
        public View layoutPelicula;
        public CustomTextView tvPelicula;
        public ImageView icPelicula;
        public ImageView imgPoster;
        public View layoutPoster;
        public View layoutFuncion;
        public CustomTextView tvFuncion;
        public ImageView icFuncion;

        public CuponView(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.card_layout);
            divider = view.findViewById(R.id.divider);
            tvCodigo = view.findViewById(R.id.tv_codigo);
            tvFechas = view.findViewById(R.id.tv_fechas);
            tvCanjeado = view.findViewById(R.id.tv_canjeado);
            icCanjeado = view.findViewById(R.id.ic_canjeado);
            layoutPelicula = view.findViewById(R.id.layout_pelicula);
            tvPelicula = view.findViewById(R.id.tv_pelicula);
            icPelicula = view.findViewById(R.id.ic_pelicula);
            imgPoster = view.findViewById(R.id.img_poster);
            layoutPoster = view.findViewById(R.id.layout_imagen);
            layoutFuncion = view.findViewById(R.id.layout_funcion);
            tvFuncion = view.findViewById(R.id.tv_funcion);
            icFuncion = view.findViewById(R.id.ic_funcion);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //Se abre el dialog de codigo de canje
            // The position is unknown (-1) while the list is being updated, and the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Builds the dialog's film text through a chain: the film found by the coupon's film
            // id, else the coupon's stored name, else the name of the current complex saved as
            // JSON; if none of these exists, it stays empty. Unlike the bind, this does not use
            // the showing id to find the film.
            final Cupon cupon = mCupones.get(getAdapterPosition());
            if (cupon != null) {
                String nombrePelicula = "";
                String dataFuncion = "";

                Pelicula pelicula = mDataFinder.findPelicula(cupon.getPeliculaId());
                if (pelicula != null)
                    nombrePelicula = pelicula.getNombre();
                else {
                    if (cupon.getNombrePelicula() != null && !cupon.getNombrePelicula().isEmpty())
                        nombrePelicula = cupon.getNombrePelicula();
                    else {
                        //Pregunto si hay complejo
                        Gson gson = new Gson();
                        String complejoJson = ApplicationData.getComplejoActual(mContext);
                        // The JSON is parsed only when the stored string is non-empty; an empty
                        // string leaves the film text empty.
                        if (!complejoJson.isEmpty()) {
                            Complejo complejo = gson.fromJson(complejoJson, Complejo.class);
                            nombrePelicula = complejo.getNombre();
                        }
                    }
                }

                Funcion funcion = mDataFinder.findFuncion(cupon.getFuncionId());
                if (funcion != null) {
                    // Only the showing's date string is passed here, without the time that the
                    // card adds.
                    dataFuncion = funcion.getFechaString();
                } else {
                    if (cupon.getFechaHoraFuncion() != null && !cupon.getFechaHoraFuncion().isEmpty())
                        dataFuncion = cupon.getFechaHoraFuncion();
                }

                FragmentManager manager = mActivity.getSupportFragmentManager();
                CodigoCanjeFragment fragment = new CodigoCanjeFragment();
                // The dialog receives the film text, the showing text and the coupon code as
                // decimal text.
                fragment.setData(nombrePelicula, dataFuncion, String.valueOf(cupon.getCodigo()));
                // No title bar is shown; a theme of 0 keeps the default theme for that style.
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.show(manager, "");
            }
        }
    }
}
