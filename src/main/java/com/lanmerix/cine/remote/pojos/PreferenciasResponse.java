/*
 * Gson model of a reply whose preferencias key fills the field preferenciasCombo, a list of
 * PreferenciaCombo. The field is named apart from the key, so only @SerializedName ties them.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.PreferenciaCombo;

import java.util.ArrayList;

public class PreferenciasResponse {
    @Expose
    @SerializedName("preferencias")
    private ArrayList<PreferenciaCombo> preferenciasCombo;

    public ArrayList<PreferenciaCombo> getPreferenciasCombo() {
        return preferenciasCombo;
    }
}
