/*
 * Gson model of a reply whose promociones key holds the list of Promocion; the list stays null
 * when the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Promocion;

import java.util.ArrayList;

public class PromocionesResponse {
    @Expose
    @SerializedName("promociones")
    private ArrayList<Promocion> promociones;

    public ArrayList<Promocion> getPromociones() {
        return promociones;
    }
}
