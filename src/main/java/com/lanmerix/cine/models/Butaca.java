/*
 * Holds one seat of a seating map, filled from JSON through Gson field mappings, plus display
 * state that callers set. The JSON keeps libre, vendeNumeradas and invertida as ints, and each has
 * a boolean getter and setter that convert to and from 1 and 0. Compra changes a seat's state as
 * it is picked: agregarButaca sets seleccionada true and libre false, and
 * eliminarButacaSeleccionada sets them back. Instances are Serializable, so they can travel inside
 * a serialized Compra.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Butaca implements Serializable {

    @SerializedName("butaca")
    @Expose
    private String butaca = null;

    @SerializedName("fila")
    @Expose
    private int fila;

    @SerializedName("columna")
    @Expose
    private int columna;

    /**
     * Kept as the raw int from the API; the boolean view lives in isLibre and setLibre.
     */
    @SerializedName("libre")
    @Expose
    private int libre;

    @SerializedName("letra")
    @Expose
    private String letra;

    @SerializedName("filas")
    @Expose
    private int filas;

    @SerializedName("columnas")
    @Expose
    private int columnas;

    @SerializedName("tipo_butaca_id")
    @Expose
    private int tipoButacaId;

    @SerializedName("vendeNumeradas")
    @Expose
    private int vendeNumeradas;

    @SerializedName("invertida")
    @Expose
    private int invertida;

    /**
     * Local selection flag with no JSON key, so a freshly parsed seat starts unselected.
     */
    private boolean seleccionada = false;

    /**
     * These flags and label have no JSON mapping and only change through their setters.
     */
    private boolean inactiva;
    private boolean isFila;
    private boolean isColumna;
    private String label;

    public boolean isSeleccionada() {
        return seleccionada;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }

    public boolean isInactiva() {
        return inactiva;
    }

    public void setInactiva(boolean inactiva) {
        this.inactiva = inactiva;
    }

    public int getFila() {
        return fila;
    }

    public void setFila(int fila) {
        this.fila = fila;
    }

    public int getColumna() {
        return columna;
    }

    public void setColumna(int columna) {
        this.columna = columna;
    }

    public String getLetra() {
        return letra;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    public String getButaca() {
        return butaca;
    }

    public void setButaca(String butaca) {
        this.butaca = butaca;
    }

    /**
     * Only the exact value 1 counts as free, so 0, 2 or any other int reads as not free.
     */
    public boolean isLibre() {
        return libre == 1;
    }

    /**
     * Writes back only 1 or 0, so a seat parsed with any other value becomes 0 after
     * setLibre(false).
     */
    public void setLibre(boolean isLibre) {
        if(isLibre){
            libre = 1;
        } else {
            libre = 0;
        }
    }

    public int getFilas() {
        return filas;
    }

    public void setFilas(int filas) {
        this.filas = filas;
    }

    public int getColumnas() {
        return columnas;
    }

    public void setColumnas(int columnas) {
        this.columnas = columnas;
    }

    public int getTipoButacaId() {
        return tipoButacaId;
    }

    public void setTipoButacaId(int tipoButacaId) {
        this.tipoButacaId = tipoButacaId;
    }

    /**
     * Same convention as isLibre: only 1 gives true.
     */
    public boolean vendeNumeradas() {
        return vendeNumeradas == 1;
    }

    public void setVendeNumeradas(boolean vendeNumeradas) {
        if(vendeNumeradas){
            this.vendeNumeradas = 1;
        } else {
            this.vendeNumeradas = 0;
        }
    }

    /**
     * Only 1 gives true; setButacaInvertida writes 1 or 0.
     */
    public boolean butacaInvertida() {
        return invertida == 1;
    }

    public void setButacaInvertida(boolean invertida) {
        if(invertida){
            this.invertida = 1;
        } else {
            this.invertida = 0;
        }
    }

    public boolean isFila() {
        return isFila;
    }

    public void setIsFila(boolean isFila) {
        this.isFila = isFila;
    }

    public boolean isColumna() {
        return isColumna;
    }

    public void setIsColumna(boolean isColumna) {
        this.isColumna = isColumna;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
