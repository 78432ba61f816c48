/*
 * Holds one ticket of a purchase: description, price and seat, either parsed by Gson or built
 * through the four-argument constructor.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ticket of a purchase, parsed with Gson; ventaId is the id of the Venta it belongs to.
 */
public class Entrada {

    /**
     * Primitive long; a missing venta_id becomes 0.
     */
    @Expose
    @SerializedName("venta_id")
    private long ventaId;
    @Expose
    @SerializedName("descripcion")
    private String descripcion;
    /**
     * A primitive double, so a missing precio reads as 0.0 rather than null.
     */
    @Expose
    @SerializedName("precio")
    private double precio;
    @Expose
    @SerializedName("butaca")
    private String butaca;

    /**
     * Gson creates the object through this constructor, so any field whose key is absent keeps its
     * default.
     */
    public Entrada() {
    }

    public Entrada(long ventaId, String descripcion, double precio, String butaca) {
        this.ventaId = ventaId;
        this.descripcion = descripcion;
        this.precio = precio;
        this.butaca = butaca;
    }

    public long getVentaId() {
        return ventaId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public String getButaca() {
        return butaca;
    }
}
