/*
 * Gson model of the seats reply: each field is filled from the JSON key in its @SerializedName,
 * and callers only read it back through the getters.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Butaca;

import java.util.ArrayList;

/**
 * Seats of a show with the size of the room grid.
 */
public class ButacasResponse {
    @Expose
    @SerializedName("filas")
    private int filas;

    @Expose
    @SerializedName("columnas")
    private int columnas;

    /**
     * Null when the reply has no butacas key, just as the ints stay 0.
     */
    @Expose
    @SerializedName("butacas")
    private ArrayList<Butaca> butacas;

    public int getFilas() {
        return filas;
    }

    public int getColumnas() {
        return columnas;
    }

    public ArrayList<Butaca> getButacas() {
        return butacas;
    }
}
