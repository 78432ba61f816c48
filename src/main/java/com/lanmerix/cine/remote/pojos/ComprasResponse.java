/*
 * Gson model of a purchases reply: ventas and entradas are filled from the JSON keys of the same
 * name, and each stays null when its key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Entrada;
import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;

/**
 * Purchases of a client and the tickets of each one.
 */
public class ComprasResponse {
    @Expose
    @SerializedName("ventas")
    private ArrayList<Venta> ventas;

    /**
     * The tickets come as their own top-level list beside ventas.
     */
    @Expose
    @SerializedName("entradas")
    private ArrayList<Entrada> entradas;

    public ArrayList<Venta> getVentas() {
        return ventas;
    }

    public ArrayList<Entrada> getEntradas() {
        return entradas;
    }
}
