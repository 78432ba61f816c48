package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;

/**
 * Candy combo parsed with Gson. The price arrives as a numeric string.
 */
public class Combo implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("nombre")
    private String nombre;
    /**
     * The price is a string, so callers must parse it before doing any arithmetic.
     */
    @Expose
    @SerializedName("precio")
    private String precio;
    @Expose
    @SerializedName("imagen")
    private String imagen;
    @Expose
    @SerializedName("descripcion")
    private String descripcion;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }

    public String getImagen() {
        return imagen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Colour resource id used behind the combo image and as its placeholder.
     */
    public int getColorInt() {
        // Every combo returns the same resource, whatever its data.
        return R.color.colorAccent;
    }
}
