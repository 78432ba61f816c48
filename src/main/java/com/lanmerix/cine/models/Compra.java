/*
 * Gathers one purchase as the user builds it: chosen rates with quantities, the seats picked,
 * candy combos and show data. The rate quantities cap seat picking, because agregarButaca adds a
 * seat only while tickets of its seat type, or tickets overall when the type is unknown, outnumber
 * seats already picked. getTotal prices only the tickets, and totalCandy is kept apart and set by
 * callers. calcularArraysCantidadYTarifas and calcularArraysCandy flatten the selections into
 * comma-separated strings and a JSON string; the matching getters return null until those methods
 * have run.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Compra implements Serializable {

    /**
     * Null until setTarifasElegidas; agregarButaca's typed branch and
     * calcularArraysCantidadYTarifas iterate it directly, so it must be set before either runs.
     */
    private ArrayList<SeleccionTarifa> tarifasElegidas;
    private ArrayList<Butaca> butacasSeleccionadas = new ArrayList<>();
    private String email;
    private String fechaHora;
    private String tituloPelicula;
    private int codigoPelicula;
    private int codigoFuncion;
    private String arrayCantidadTarifas;
    private String arrayButacas;
    private String arrayTarifas;
    private String arrayCombos;
    private String arrayCantidadCombos;
    private String jsonArrayPreferenciasCombos;
    private boolean subtitulada;
    /**
     * Lookup table for getTipoButaca; when it is null or lacks a seat's type, agregarButaca falls
     * back to the overall ticket count.
     */
    private ArrayList<TipoButaca> tiposButacas;

    private boolean vendeCandy = false;
    private ArrayList<SeleccionCombo> seleccionCombos;
    /**
     * Set only through setTotalCandy and never added by getTotal.
     */
    private double totalCandy = 0;

    private long idComplejo;

    /**
     * Adds precio × cantidad for each selection whose tarifa is not null; e.g. two tickets at 500
     * and one at 300 give 1300. Null or empty selections give 0.
     */
    public double getTotal() {
        double total = 0;
        if(tarifasElegidas != null && !tarifasElegidas.isEmpty()){
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                if(seleccionTarifa.getTarifa() != null){
                    total += (seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad());
                }
            }
        }
        return total;
    }

    /**
     * Devuele true si finalmente se pudo agregar la butaca (hay mas tarifas (entradas) que la cantidad total de butacas seleccionadas)
     */
    public boolean agregarButaca(Butaca butaca) {
        // The typed branch needs some selection with a tarifa of the seat's type, and the count
        // check does not depend on which one matches. E.g. 3 tickets of type 2 with 2 such seats
        // picked: 3 > 2, so the seat is added; at 3 seats it is refused.
        boolean res = false;
        TipoButaca tipoButacaEncontrado = getTipoButaca(butaca.getTipoButacaId());

        if(tipoButacaEncontrado != null){
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                if(seleccionTarifa.getTarifa().getTipoButacaId() == tipoButacaEncontrado.getId() && cantidadTotalPorTipoButaca(seleccionTarifa.getTarifa().getTipoButacaId()) > cantidadButacasSeleccionadasPorTipo(tipoButacaEncontrado.getId())){
                    // Marking the seat taken here keeps the caller's Butaca in step with the list.
                    butaca.setSeleccionada(true);
                    butaca.setLibre(false);
                    this.butacasSeleccionadas.add(butaca);
                    res = true;
                    break;
                }
            }
        } else {
            // Without a known type only the overall cap applies: with 2 tickets and 2 seats
            // already picked, a third is refused whatever its type.
            if(butacasSeleccionadas.size() < cantidadTotalEntradas()){
                butaca.setSeleccionada(true);
                butaca.setLibre(false);
                butacasSeleccionadas.add(butaca);
                res = true;
            }
        }
        return res;
    }

    /**
     * Counts by tipoButacaId and gives 0 when the list is null.
     */
    public int cantidadButacasSeleccionadasPorTipo(int idTipoButaca) {
        int res = 0;

        if(butacasSeleccionadas != null){
            for(Butaca butaca : butacasSeleccionadas){
                if(butaca.getTipoButacaId() == idTipoButaca)
                    res += 1;
            }
        }
        return res;
    }

    /**
     * Sums quantities of selections whose tarifa has this seat type; each selection needs a
     * non-null tarifa here, unlike in getTotal.
     */
    public int cantidadTotalPorTipoButaca(int idTipoButaca) {
        int res = 0;

        if (tarifasElegidas != null) {
            for (SeleccionTarifa st : tarifasElegidas) {
                if(st.getTarifa().getTipoButacaId() == idTipoButaca)
                    res += st.getCantidad();
            }
        }
        return res;
    }

    /**
     * Sum of all quantities regardless of type; 0 when no rates are set.
     */
    public int cantidadTotalEntradas() {
        int res = 0;

        if(tarifasElegidas != null){
            for(SeleccionTarifa st : tarifasElegidas){
                res += st.getCantidad();
            }
        }
        return res;
    }

    /**
     * A seat counts as selected when row and column match. The break right after the removal stops
     * the loop from going on over the changed list. The flags are reset on the argument passed in.
     */
    public boolean eliminarButacaSeleccionada(Butaca butaca) {
        boolean res = false;

        if (butacasSeleccionadas != null) {
            for (Butaca butacaSeleccionada : butacasSeleccionadas) {
                if(butacaSeleccionada.getFila() == butaca.getFila() && butacaSeleccionada.getColumna() == butaca.getColumna()){
                    butaca.setSeleccionada(false);
                    butaca.setLibre(true);
                    butacasSeleccionadas.remove(butaca);
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * The counter leaves the comma off the last item, and both strings come from the same loop, so
     * positions line up. E.g. quantities 2 and 1 with rate ids 5 and 9 give "2,1" and "5,9"; an
     * empty list gives two empty strings.
     */
    public void calcularArraysCantidadYTarifas(){
        String arrayCantidades = "";
        String arrayTarifas = "";

        int counter = 0;
        for(SeleccionTarifa seleccionTarifa : getTarifasElegidas()){
            if(counter != getTarifasElegidas().size()-1){
                arrayCantidades = arrayCantidades + String.valueOf(seleccionTarifa.getCantidad()) + ",";
                arrayTarifas = arrayTarifas + String.valueOf(seleccionTarifa.getTarifa().getId()) + ",";
            } else {
                arrayCantidades = arrayCantidades + String.valueOf(seleccionTarifa.getCantidad());
                arrayTarifas = arrayTarifas + String.valueOf(seleccionTarifa.getTarifa().getId());
            }
            counter++;
        }

        this.arrayCantidadTarifas = arrayCantidades;
        this.arrayTarifas = arrayTarifas;
    }

    /**
     * getSeleccionCombos never returns null, so the null check always passes. Builds ids and
     * quantities the same way as the rate arrays, plus a JSON array holding one nested array of
     * preferences per combo. E.g. combos 4 (×2) and 7 (×1) give "4,7", "2,1" and a two-element
     * JSON array; no combos give "", "" and "[]".
     */
    public void calcularArraysCandy() {
        String arrayCombos = "";
        String arrayCantidadCombos = "";

        JSONArray jsonArrayPreferencias = new JSONArray();

        if(getSeleccionCombos() != null){
            int counter = 0;
            for(SeleccionCombo seleccionCombo : getSeleccionCombos()){
                if(counter != getSeleccionCombos().size()-1){
                    arrayCombos = arrayCombos + String.valueOf(seleccionCombo.getCombo().getId()) + ",";
                    arrayCantidadCombos = arrayCantidadCombos + String.valueOf(seleccionCombo.getCantidad()) + ",";
                } else {
                    arrayCombos = arrayCombos + String.valueOf(seleccionCombo.getCombo().getId());
                    arrayCantidadCombos = arrayCantidadCombos + String.valueOf(seleccionCombo.getCantidad());
                }

                // Starting from an empty array means a preference string that fails to parse still
                // adds one entry, keeping the JSON array aligned with arrayCombos.
                JSONArray jsonArrayPreferenciasCombo = new JSONArray();
                try {
                    jsonArrayPreferenciasCombo = new JSONArray(seleccionCombo.preferenciasJsonArray());
                } catch (Exception e){
                    e.printStackTrace();
                }

                jsonArrayPreferencias.put(jsonArrayPreferenciasCombo);

                counter++;
            }
        }

        this.arrayCombos = arrayCombos;
        this.arrayCantidadCombos = arrayCantidadCombos;
        this.jsonArrayPreferenciasCombos = jsonArrayPreferencias.toString();

    }

    /**
     * Null until calcularArraysCantidadYTarifas has run; later edits to tarifasElegidas are not
     * reflected until it runs again.
     */
    public String getArrayTarifas() {
        return arrayTarifas;
    }

    public String getArrayCantidadTarifas() {
        return arrayCantidadTarifas;
    }

    public ArrayList<SeleccionTarifa> getTarifasElegidas() {
        return tarifasElegidas;
    }

    public void setTarifasElegidas(ArrayList<SeleccionTarifa> tarifasElegidas) {
        this.tarifasElegidas = tarifasElegidas;
    }

    public ArrayList<Butaca> getButacasSeleccionadas() {
        return butacasSeleccionadas;
    }

    public void setButacasSeleccionadas(ArrayList<Butaca> butacasSeleccionadas) {
        this.butacasSeleccionadas = butacasSeleccionadas;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public void setCodigoPelicula(int codigoPelicula) {
        this.codigoPelicula = codigoPelicula;
    }

    public String getTituloPelicula() {
        return tituloPelicula;
    }

    public void setTituloPelicula(String tituloPelicula) {
        this.tituloPelicula = tituloPelicula;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public int getCodigoFuncion() {
        return codigoFuncion;
    }

    public void setCodigoFuncion(int codigoFuncion) {
        this.codigoFuncion = codigoFuncion;
    }

    public ArrayList<TipoButaca> getTiposButacas() {
        return tiposButacas;
    }

    public void setTiposButacas(ArrayList<TipoButaca> tiposButacas) {
        this.tiposButacas = tiposButacas;
    }

    /**
     * Linear search by id; null when the list is null or holds no match.
     */
    private TipoButaca getTipoButaca(int id){
        if(getTiposButacas() != null){
            for(TipoButaca tipoButaca : getTiposButacas()){
                if(tipoButaca.getId() == id)
                    return tipoButaca;
            }
        }
        return null;
    }

    public boolean isSubtitulada() {
        return subtitulada;
    }

    public void setSubtitulada(boolean subtitulada) {
        this.subtitulada = subtitulada;
    }

    /**
     * Reads the vendeCandy flag, which starts false.
     */
    public boolean vendeCombos() {
        return vendeCandy;
    }

    public void setVendeCandy(boolean vendeCandy) {
        this.vendeCandy = vendeCandy;
    }

    /**
     * Lazily creates and stores the list, so callers get the live list and additions go straight
     * into this purchase.
     */
    public ArrayList<SeleccionCombo> getSeleccionCombos() {
        if(seleccionCombos == null)
            seleccionCombos = new ArrayList<>();
        return seleccionCombos;
    }

    public void setSeleccionCombos(ArrayList<SeleccionCombo> seleccionCombos) {
        this.seleccionCombos = seleccionCombos;
    }

    public double getTotalCandy() {
        return totalCandy;
    }

    public void setTotalCandy(double totalCandy) {
        this.totalCandy = totalCandy;
    }

    /**
     * Set only through setArrayButacas; no method here builds it from butacasSeleccionadas.
     */
    public String getArrayButacas() {
        return arrayButacas;
    }

    public void setArrayButacas(String arrayButacas) {
        this.arrayButacas = arrayButacas;
    }

    public String getArrayCombos() {
        return arrayCombos;
    }

    public String getArrayCantidadCombos() {
        return arrayCantidadCombos;
    }

    public String getJsonArrayPreferenciasCombos() {
        return jsonArrayPreferenciasCombos;
    }

    public long getIdComplejo() {
        return idComplejo;
    }

    public void setIdComplejo(long idComplejo) {
        this.idComplejo = idComplejo;
    }
}
