/*
 * Gson target for the coupon reply, reading the "cupones" array. getCupones returns it as parsed,
 * or null if the key is missing. getCuponesTest ignores the parsed data and instead builds five
 * fixed Cupon objects.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;

import java.util.ArrayList;

public class CuponesResponse {
    @Expose
    @SerializedName("cupones")
    private ArrayList<Cupon> cupones;

    public ArrayList<Cupon> getCupones() {
        return cupones;
    }

    /**
     * Each call builds a new list and new objects, so a caller may modify the result without
     * affecting later calls or the parsed cupones field.
     */
    public ArrayList<Cupon> getCuponesTest() {
        Cupon cupon1 = new Cupon(1L, true, 2, "Motivo algo algo", "2017-1-25", "2017-1-15", 358, 8858, "", "");
        Cupon cupon2 = new Cupon(2L, false, 0, "Motivo 2 algo algo", "2017-1-25", "2017-1-15", 358, 0, "", "");
        Cupon cupon3 = new Cupon(3L, true, 1, "Motivo 3 algo algo", "2017-1-25", "2017-1-15", 0, 8858, "", "");
        Cupon cupon4 = new Cupon(3L, false, 15, "Motivo 4 algo algo", "2017-1-25", "2017-1-15", 0, 0, "Nombre Peli", "5/02/2017 20:30hs.");
        Cupon cupon5 = new Cupon(4L, false, 15, "Motivo 5 algo algo", "", "2017-1-15", 0, 0, "Nombre Peli", "");
        ArrayList<Cupon> cupones = new ArrayList<>();
        cupones.add(cupon1);
        cupones.add(cupon2);
        cupones.add(cupon3);
        cupones.add(cupon4);
        cupones.add(cupon5);
        return cupones;
    }
}
