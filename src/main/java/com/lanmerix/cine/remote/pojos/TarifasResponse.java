/*
 * Gson target for a show's fare data: "tarifas" holds the fare list and "datos" holds show
 * details. getTiposButacas derives seat types from the fares, one per distinct tipoButacaId in
 * first-seen order, each given a color resource by its position. DatoFuncion keeps the show
 * fields, where the server's integer flags are exposed as booleans that are true only for 1.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.models.TipoButaca;

import java.util.ArrayList;
import java.util.Date;

public class TarifasResponse {

    @Expose
    @SerializedName("tarifas")
    private ArrayList<Tarifa> tarifas;

    @Expose
    @SerializedName("datos")
    private ArrayList<DatoFuncion> datos;

    /**
     * Gson uses this no-arg constructor, so a key absent from the JSON leaves an empty list rather
     * than null. An explicit JSON null still overwrites it, hence the null check below.
     */
    public TarifasResponse() {
        tarifas = new ArrayList<>();
        datos = new ArrayList<>();
    }

    public ArrayList<Tarifa> getTarifas() {
        return tarifas;
    }

    public ArrayList<DatoFuncion> getDatos() {
        return datos;
    }

    public ArrayList<TipoButaca> getTiposButacas() {
        ArrayList<TipoButaca> tipoButacas = new ArrayList<>();

        if (tarifas != null && !tarifas.isEmpty()) {
            // Counts distinct seat types found so far; this position picks the color.
            int cantTarifa = 0;
            for (Tarifa t : tarifas) {
                boolean alreadyAdded = false;
                // Linear match against types already built. A repeated tipoButacaId keeps the name
                // and color from its first fare.
                for (TipoButaca tb : tipoButacas) {
                    if (tb.getId() == t.getTipoButacaId()) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) {
                    TipoButaca tb = new TipoButaca();
                    tb.setId(t.getTipoButacaId());
                    tb.setNombre(t.getTipoTarifa());
                    cantTarifa++;
                    // For example, fares with seat type ids 7, 7, 3 yield two types: 7 gets
                    // tarifa_1 and 3 gets tarifa_2. A sixth distinct type falls to default and
                    // reuses tarifa_1.
                    switch (cantTarifa) {
                        case 1:
                            tb.setColor(R.color.butaca_disponible_tarifa_1);
                            break;
                        case 2:
                            tb.setColor(R.color.butaca_disponible_tarifa_2);
                            break;
                        case 3:
                            tb.setColor(R.color.butaca_disponible_tarifa_3);
                            break;
                        case 4:
                            tb.setColor(R.color.butaca_disponible_tarifa_4);
                            break;
                        case 5:
                            tb.setColor(R.color.butaca_disponible_tarifa_5);
                            break;
                        default:
                            tb.setColor(R.color.butaca_disponible_tarifa_1);
                            break;
                    }
                    tipoButacas.add(tb);
                }
            }
        }

        return tipoButacas;
    }

    public class DatoFuncion {
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("fecha")
        private String fechaStr;

        @Expose
        @SerializedName("pelicula")
        private String peliculaNombre;

        /**
         * Filled from its own "fechaDate" key, independent of the "fecha" string in fechaStr.
         */
        @Expose
        @SerializedName("fechaDate")
        private Date fechaDate;

        @Expose
        @SerializedName("is3d")
        private int _3d;

        @Expose
        @SerializedName("vendeNumeradas")
        private int vendeNumeradas;

        @Expose
        @SerializedName("entradasDisponibles")
        private int entradasDisponibles;

        @Expose
        @SerializedName("vende_candy")
        private int vendeCandy;

        public long getId() {
            return this.id;
        }

        public String getFechaStr() {
            return this.fechaStr;
        }

        public String getPeliculaNombre() {
            return this.peliculaNombre;
        }

        public Date getFechaDate() {
            return fechaDate;
        }

        /**
         * Any value other than 1, including 0 when the key is missing, reads as false. The same
         * rule holds for the other int flags below.
         */
        public boolean is_3d() {
            return this._3d == 1;
        }

        public boolean vendeNumeradas() {
            return this.vendeNumeradas == 1;
        }

        public int getEntradasDisponibles() {
            return this.entradasDisponibles;
        }

        public boolean vendeCandy() {
            return this.vendeCandy == 1;
        }

        /**
         * Writes 1 or 0 so the value stays in the same integer encoding that vendeCandy() reads.
         */
        public void setVendeCandy(boolean vendeCandy) {
            this.vendeCandy = vendeCandy ? 1 : 0;
        }
    }
}
