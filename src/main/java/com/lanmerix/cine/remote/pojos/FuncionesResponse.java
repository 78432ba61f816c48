/*
 * Gson model of a reply whose funciones key holds the list of Funcion; the list stays null when
 * the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Funcion;

import java.util.ArrayList;

public class FuncionesResponse {
    @Expose
    @SerializedName("funciones")
    private ArrayList<Funcion> funciones;

    public ArrayList<Funcion> getFunciones() {
        return funciones;
    }
}
