/*
 * Holds one banner as Gson reads it from the server, plus an image URL that the caller sets after
 * parsing.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Banner parsed with Gson; urlImagen is not serialized and is filled by AnunciosResponse from the
 * first "url" of imagenes.
 */
public class Anuncio {

    @Expose
    @SerializedName("titulo")
    private String titulo;
    @Expose
    @SerializedName("subtitulo")
    private String subtitulo;
    @Expose
    @SerializedName("descripcion")
    private String descripcion;
    /**
     * Kept as raw text; nothing here parses it, so getImagenes returns it unchanged.
     */
    @Expose
    @SerializedName("imagenes")
    private String imagenes;
    /**
     * A primitive int, so a missing codigo_accion reads as 0.
     */
    @Expose
    @SerializedName("codigo_accion")
    private int codigoAccion;
    @Expose
    @SerializedName("texto_accion")
    private String textoAccion;

    /**
     * Starts null; getUrlImagen returns null until setUrlImagen runs.
     */
    private String urlImagen;

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagenes() {
        return imagenes;
    }

    public int getCodigoAccion() {
        return codigoAccion;
    }

    public String getTextoAccion() {
        return textoAccion;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }
}
