/*
 * Shows the details of one movie that the host hands over through setData before the activity
 * finishes creating; if none was set, onActivityCreated shows a Snackbar reporting the load error
 * instead. setupUI fills the title, synopsis, duration, genre, classification and poster views,
 * and hides a row's whole layout whenever its value is missing or unusable. The poster URL comes
 * from the first object of a JSON array string held by the movie and is loaded asynchronously with
 * AQuery.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetallePeliculaFragment extends Fragment {

    private Pelicula mPelicula;
    private View mParentLayout, mLayoutTitulo, mLayoutSinopsis, mLayoutDuracion, mLayoutGenero, mLayoutClasificacion, mLayoutImagen;
    private TextView mTvTitulo, mTvSinopsis, mTvDuracion, mTvGenero, mTvClasificacion;
    private ImageView mImgPoster;
    private AQuery mAq = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detalle_pelicula, container, false);
    }

    /**
     * Only read in onActivityCreated, so it has to be called before the fragment reaches that
     * point to have any effect on the views.
     */
    public void setData(Pelicula pelicula) {
        mPelicula = pelicula;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up before the null check because snackErrorCargarPelicula anchors its Snackbar to
        // this view.
        mParentLayout = getView().findViewById(R.id.detalle_parent_layout);
        // Created here so setupUI can use it for the poster request.
        mAq = new AQuery(getActivity());
        if (mPelicula != null)
            setupUI();
        else
            snackErrorCargarPelicula();
    }

    /**
     * Setea la UI del Fragment
     */
    private void setupUI() {
        // The view and activity can already be gone by the time this runs, and every lookup below
        // needs getView().
        if (isAdded() && getActivity() != null && getView() != null) {
            // Seteo los layouts
            mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
            mLayoutSinopsis = getView().findViewById(R.id.layout_sinopsis);
            mLayoutDuracion = getView().findViewById(R.id.layout_duracion);
            mLayoutGenero = getView().findViewById(R.id.layout_genero);
            mLayoutClasificacion = getView().findViewById(R.id.layout_clasif);
            mLayoutImagen = getView().findViewById(R.id.layout_imagen);
            // Seteo las vistas del layout
            mTvTitulo = (TextView) getView().findViewById(R.id.tv_titulo);
            mTvSinopsis = (TextView) getView().findViewById(R.id.tv_sinopsis);
            mTvDuracion = (TextView) getView().findViewById(R.id.tv_duracion);
            mTvGenero = (TextView) getView().findViewById(R.id.tv_genero);
            mTvClasificacion = (TextView) getView().findViewById(R.id.tv_clasificacion);
            mImgPoster = (ImageView) getView().findViewById(R.id.img_poster);
            // Seteo los datos
            if (mPelicula != null) {
                // Si no hay un dato lo indicamos
                if (mPelicula.getNombre() != null)
                    mTvTitulo.setText(mPelicula.getNombre().trim());
                else
                    mLayoutTitulo.setVisibility(View.GONE);
                if (mPelicula.getSinopsis() != null)
                    mTvSinopsis.setText(mPelicula.getSinopsis().trim());
                else
                    mLayoutSinopsis.setVisibility(View.GONE);
                // Both 0 and -1 are treated as no duration; a value such as 125 minutes goes to
                // Utils.minutosToHorasString for its display text.
                if (mPelicula.getDuracion() != 0 && mPelicula.getDuracion() != -1) {
                    String duracionFormatted = Utils.minutosToHorasString(getActivity(), mPelicula.getDuracion());
                    mTvDuracion.setText(duracionFormatted);
                } else
                    mLayoutDuracion.setVisibility(View.GONE);
                if (mPelicula.getGenero() != null)
                    mTvGenero.setText(mPelicula.getGenero());
                else
                    mLayoutGenero.setVisibility(View.GONE);
                if (mPelicula.getClasificacion() != null)
                    mTvClasificacion.setText(mPelicula.getClasificacion());
                else
                    mLayoutClasificacion.setVisibility(View.GONE);

                // Stays empty unless a first image with a "url" key is parsed, and an empty value
                // hides the image row at the check below.
                String url = "";
                try {
                    // getImagenes holds a JSON array as a string, shaped like [{"url": ...}, ...];
                    // only element 0 is used, and malformed text or a missing key throws
                    // JSONException, which hides the image layout.
                    if (mPelicula.getImagenes() != null && !mPelicula.getImagenes().isEmpty()) {
                        // Armo un json array con la lista de imagenes
                        JSONArray jsonImagenes = new JSONArray(mPelicula.getImagenes());
                        // Obtengo el json object de la primer imagen del array
                        JSONObject jsonItem = jsonImagenes.getJSONObject(0);
                        // Obtengo la URL del json object
                        url = jsonItem.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLayoutImagen.setVisibility(View.GONE);
                }
                if (!url.isEmpty()) {
                    // FIT_CENTER keeps the whole poster visible inside the view without cropping.
                    mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Caso en el que haya una URL valida
                    try {
                        // AQuery shows the progress drawable while loading, caches in memory and
                        // on disk, requests a target width of 200 and falls back to the
                        // placeholder drawable if the download fails.
                        mAq.id(mImgPoster).progress(R.drawable.progress_drawable).image(url, true, true, 200, R.drawable.placeholder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLayoutImagen.setVisibility(View.GONE);
                    }
                } else
                    mLayoutImagen.setVisibility(View.GONE);
            }
        }
    }

    private void snackErrorCargarPelicula() {
        // LENGTH_INDEFINITE keeps the message on screen until dismissed, since the detail views
        // stay empty in this case.
        Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE).show();
    }


}
