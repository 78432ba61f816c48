/*
 * Gson target for the combos reply, mapping the JSON array under key "aaData" to combos. getCombos
 * returns it, or null when the key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Combo;

import java.util.ArrayList;

public class CombosResponse {
    @Expose
    @SerializedName("aaData")
    private ArrayList<Combo> combos;

    public ArrayList<Combo> getCombos() {
        return combos;
    }
}
