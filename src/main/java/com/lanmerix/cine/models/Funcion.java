/*
 * Holds one showtime: the show and movie codes, date, time, room and subtitle flag from the
 * server, plus a Pelicula reference that the caller attaches afterward.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Showtime parsed with Gson. fechaString is "yyyy-MM-dd" and hora "HH:mm"; idWeb is the show id
 * sent to the server. pelicula is not serialized and is filled by FuncionesDAO.
 */
public class Funcion {

    @Expose
    @SerializedName("funciones_codigo")
    private int idWeb;
    /**
     * Movie code used to find the Pelicula that setPelicula attaches; the two are not checked
     * against each other here.
     */
    @Expose
    @SerializedName("funciones_pelicula")
    private int codigoPelicula;
    @Expose
    @SerializedName("funciones_fecha")
    private String fechaString;
    @Expose
    @SerializedName("funciones_hora")
    private String hora;
    @Expose
    @SerializedName("funciones_sala")
    private int codigoSala;
    /**
     * Kept as text; its values are not checked here.
     */
    @Expose
    @SerializedName("funciones_subtitulada")
    private String subtitulada;

    /**
     * Null after parsing or construction until setPelicula is called.
     */
    private Pelicula pelicula;

    public Funcion() {
    }

    /**
     * Leaves pelicula null; the date and time strings are stored as given, without format checks.
     */
    public Funcion(int idWeb, int codigoPelicula, String fechaString, String hora, int codigoSala, String subtitulada) {
        this.idWeb = idWeb;
        this.codigoPelicula = codigoPelicula;
        this.fechaString = fechaString;
        this.hora = hora;
        this.codigoSala = codigoSala;
        this.subtitulada = subtitulada;
    }

    public int getIdWeb() {
        return idWeb;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public String getFechaString() {
        return fechaString;
    }

    public String getHora() {
        return hora;
    }

    public int getCodigoSala() {
        return codigoSala;
    }

    public String getSubtitulada() {
        return subtitulada;
    }

    public Pelicula getPelicula() {
        return pelicula;
    }

    public void setPelicula(Pelicula pelicula) {
        this.pelicula = pelicula;
    }
}
