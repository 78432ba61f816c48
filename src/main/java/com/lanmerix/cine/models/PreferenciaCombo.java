package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One selectable preference of a product inside a combo, parsed with Gson. cantidad is how many of
 * that product the combo holds; descuentaStock is 0 or 1.
 */
public class PreferenciaCombo {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("nombre")
    private String nombre;
    @Expose
    @SerializedName("producto_id")
    private long productoId;
    @Expose
    @SerializedName("producto_nombre")
    private String productoNombre;
    /**
     * A missing key leaves 0.
     */
    @Expose
    @SerializedName("cantidad")
    private int cantidad;
    /**
     * Read as an int; a JSON true or false here fails to parse.
     */
    @Expose
    @SerializedName("descuenta_stock")
    private int descuentaStock;

    /**
     * These fields are only set by Gson; the class has no setters.
     */
    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public long getProductoId() {
        return productoId;
    }

    public String getProductoNombre() {
        return productoNombre;
    }

    public int getCantidad() {
        return cantidad;
    }

    public int getDescuentaStock() {
        return descuentaStock;
    }
}
