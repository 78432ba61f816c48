/*
 * Gson model of a reply whose estrenos key holds the list of Estreno; the list stays null when the
 * key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;

public class EstrenosResponse {
    @Expose
    @SerializedName("estrenos")
    private ArrayList<Estreno> estrenos;

    public ArrayList<Estreno> getEstrenos() {
        return estrenos;
    }
}
