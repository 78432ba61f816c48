/*
 * Models a discount or redemption coupon read from JSON through Gson mappings, plus local checked
 * and enabled flags that have no JSON key. Date fields stay strings, and tieneFechaDesde and
 * tieneFechaHasta treat null, empty or any value containing "0000-00-00" as no date.
 * desdeYHastaIguales builds on those two checks and compares the raw strings.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cupon {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("codigo")
    @Expose
    private long codigo;

    @SerializedName("canjeado")
    @Expose
    private boolean canjeado;

    @SerializedName("cantidad")
    @Expose
    private int cantidad;

    @SerializedName("motivo")
    @Expose
    private String motivo;

    @SerializedName("fecha_hasta")
    @Expose
    private String fechaHasta;

    @SerializedName("fecha_desde")
    @Expose
    private String fechaDesde;

    @SerializedName("id_pelicula")
    @Expose
    private int peliculaId;

    @SerializedName("id_funcion")
    @Expose
    private int funcionId;

    @SerializedName("fecha_hora_funcion")
    @Expose
    private String fechaHoraFuncion;

    @SerializedName("nombre_pelicula")
    @Expose
    private String nombrePelicula;

    /**
     * Local state only; enabled is set by the single-argument constructor or setEnabled.
     */
    private boolean checked;
    private boolean enabled;

    /**
     * Every other field keeps its default: strings null, numbers 0, canjeado false, so both date
     * checks return false.
     */
    public Cupon(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The id field is not assigned here and stays 0.
     */
    public Cupon(long codigo, boolean canjeado, int cantidad, String motivo, String fechaDesde, String fechaHasta, int peliculaId, int funcionId, String fechaHoraFuncion, String nombrePelicula) {
        this.codigo = codigo;
        this.canjeado = canjeado;
        this.cantidad = cantidad;
        this.motivo = motivo;
        this.fechaHasta = fechaHasta;
        this.fechaDesde = fechaDesde;
        this.peliculaId = peliculaId;
        this.funcionId = funcionId;
        this.fechaHoraFuncion = fechaHoraFuncion;
        this.fechaHasta = fechaHasta;
        this.nombrePelicula = nombrePelicula;

    }

    public long getCodigo() {
        return codigo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public String getMotivo() {
        return motivo;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public int getFuncionId() {
        return funcionId;
    }

    public int getPeliculaId() {
        return peliculaId;
    }

    public String getFechaHoraFuncion() {
        return fechaHoraFuncion;
    }

    public String getNombrePelicula() {
        return nombrePelicula;
    }

    public long getId() {
        return id;
    }

    public boolean isCanjeado() {
        return canjeado;
    }

    /**
     * Null is tested first so the later calls cannot hit a null; contains also catches values with
     * text after the zero date. An empty string gives false.
     */
    public boolean tieneFechaDesde() {
        return getFechaDesde() != null && !getFechaDesde().contains("0000-00-00") && !getFechaDesde().isEmpty();
    }

    public boolean tieneFechaHasta() {
        return getFechaHasta() != null && !getFechaHasta().contains("0000-00-00") && !getFechaHasta().isEmpty();
    }

    /**
     * True only when both dates exist and the strings are exactly equal, so values with different
     * time parts count as different.
     */
    public boolean desdeYHastaIguales() {
        if(tieneFechaDesde() && tieneFechaHasta()){
            if(getFechaDesde().equals(getFechaHasta()))
                return true;
            else return false;
        } else return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
