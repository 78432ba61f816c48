package com.lanmerix.cine.remote.pojos;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Anuncio;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Wraps the "datos" array of a Gson-parsed reply; getAnuncios fills each Anuncio's image url from
 * its stored JSON before handing the list out. The stored url is a path on the complex's dominio.
 */
public class AnunciosResponse {

    @SerializedName("datos")
    @Expose
    protected ArrayList<Anuncio> anuncios;

    public ArrayList<Anuncio> getAnuncios(Context context){
        if(anuncios != null) {
            for (Anuncio anuncio : anuncios) {
                // Use the url of the first image, or an empty string if it can't be read
                try {
                    JSONArray imagenesAnuncio = new JSONArray(anuncio.getImagenes());
                    // A stored url "img/a.jpg" becomes "<dominio>/img/a.jpg"; an empty array,
                    // missing key or unparseable text lands in the catch instead.
                    String pathImagen = ApplicationData.getDominio(context) + "/" + imagenesAnuncio.getJSONObject(0).getString("url");
                    anuncio.setUrlImagen(pathImagen);
                } catch (Exception e) {
                    e.printStackTrace();
                    anuncio.setUrlImagen("");
                }
            }
        }
        // Null when the reply had no "datos"; the same list instance is returned, modified in
        // place.
        return anuncios;
    }

}
