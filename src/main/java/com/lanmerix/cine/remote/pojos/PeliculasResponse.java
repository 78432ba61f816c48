/*
 * Gson model of a reply whose peliculas key holds the list of Pelicula; the list stays null when
 * the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

public class PeliculasResponse {
    @Expose
    @SerializedName("peliculas")
    private ArrayList<Pelicula> peliculas;

    public ArrayList<Pelicula> getPeliculas() {
        return peliculas;
    }
}
