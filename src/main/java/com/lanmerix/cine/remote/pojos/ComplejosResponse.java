/*
 * Gson model of a reply whose complejos key holds the list of Complejo; the list stays null when
 * the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Complejo;

import java.util.ArrayList;

public class ComplejosResponse {
    @Expose
    @SerializedName("complejos")
    private ArrayList<Complejo> complejos;

    public ArrayList<Complejo> getComplejos() {
        return complejos;
    }
}
