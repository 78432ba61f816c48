package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * Seat type built from the rates; color is a colour resource id.
 */
public class TipoButaca implements Serializable {

    private int id;
    private String nombre;
    /**
     * This is a resource id, not an ARGB value; resolve it through a Context before drawing.
     */
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
