/*
 * Holds one preference picked for a candy product: its id, name, how many were selected and a
 * stock flag, all set through setters with no checks. Being Serializable, it can be put in a
 * Bundle or Intent.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * A preference chosen for a ProductoCandy, with the selected count.
 */
public class PreferenciaProducto implements Serializable {

    private long id;
    private String nombre;
    /**
     * Starts at 0; the setter accepts any int, negatives included.
     */
    private int cantidadSeleccionada;
    /**
     * Nothing here limits it to 0 or 1.
     */
    private int descuentaStock;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCantidadSeleccionada() {
        return cantidadSeleccionada;
    }

    public void setCantidadSeleccionada(int cantidadSeleccionada) {
        this.cantidadSeleccionada = cantidadSeleccionada;
    }

    public int getDescuentaStock() {
        return descuentaStock;
    }

    public void setDescuentaStock(int descuentaStock) {
        this.descuentaStock = descuentaStock;
    }
}
