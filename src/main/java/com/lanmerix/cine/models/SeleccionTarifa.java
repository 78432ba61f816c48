/*
 * Pairs one Tarifa with a ticket count that starts at 0 and changes only through setCantidad.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * A rate with the chosen quantity of tickets.
 */
public class SeleccionTarifa implements Serializable {

    private Tarifa tarifa;
    private int cantidad;

    public SeleccionTarifa(Tarifa tarifa) {
        this.tarifa = tarifa;
    }

    public Tarifa getTarifa() {
        return tarifa;
    }

    public int getCantidad() {
        return cantidad;
    }

    /**
     * Accepts any value, negatives included.
     */
    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
