/*
 * Holds an upcoming release as Gson reads it, or as the ten-argument constructor builds it in the
 * same field order. Fields have no setters, so those two paths are the only ways they get values.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Upcoming release parsed with Gson, with the same JSON names as Pelicula; imagenes is a JSON
 * array text.
 */
public class Estreno {

    /**
     * Movie code; primitive, so a missing key becomes 0.
     */
    @Expose
    @SerializedName("peliculas_codigo")
    private int codigo;
    @Expose
    @SerializedName("peliculas_nombre")
    private String nombre;
    /**
     * Primitive int; Gson leaves it 0 when peliculas_duracion is missing.
     */
    @Expose
    @SerializedName("peliculas_duracion")
    private int duracion;
    @Expose
    @SerializedName("peliculas_genero")
    private String genero;
    @Expose
    @SerializedName("peliculas_clasificacion")
    private String clasificacion;
    /**
     * A missing peliculas_cartelera leaves it false.
     */
    @Expose
    @SerializedName("peliculas_cartelera")
    private boolean cartelera;
    @Expose
    @SerializedName("peliculas_trailer")
    private String urlTrailer;
    @Expose
    @SerializedName("peliculas_sinopsis")
    private String sinopsis;
    @Expose
    @SerializedName("peliculas_tipo")
    private String tipo;
    /**
     * Stored unparsed; getImagenes returns the same text, and readers must parse it themselves.
     */
    @Expose
    @SerializedName("peliculas_imagenes")
    private String imagenes;

    /**
     * Gson creates instances through this constructor and then sets fields by reflection, leaving
     * absent keys at their defaults.
     */
    public Estreno() {
    }

    public Estreno(int codigo, String nombre, int duracion, String genero, String clasificacion, boolean cartelera, String urlTrailer, String sinopsis, String tipo, String imagenes) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public int getDuracion() {
        return duracion;
    }

    public String getGenero() {
        return genero;
    }

    public String getClasificacion() {
        return clasificacion;
    }

    public boolean getCartelera() {
        return cartelera;
    }

    public String getUrlTrailer() {
        return urlTrailer;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public String getTipo() {
        return tipo;
    }

    public String getImagenes() {
        return imagenes;
    }
}
