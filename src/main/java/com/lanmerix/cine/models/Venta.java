/*
 * Holds one sale record parsed with Gson, combining the sale itself (type, dates, total, barcode,
 * redeemed flag) with the movie session it belongs to. Flags arrive as integers but are exposed as
 * booleans. Dates stay as the strings the JSON carries.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Venta
{
	@Expose @SerializedName("id")
	private long id;

	@Expose @SerializedName("tipo_venta")
	private String tipoVenta;

	/**
	 * fecha and fechaFormato are both kept as unparsed strings; nothing here converts one into the
	 * other.
	 */
	@Expose @SerializedName("fecha")
	private String fecha;

	@Expose @SerializedName("fecha_formato")
	private String fechaFormato;

	@Expose @SerializedName("total")
	private double total;

	@Expose @SerializedName("codigo_barras")
	private String codigoBarras;

	/**
	 * Stored as an int to match the JSON value. isCanjeada reads exactly 1 as true, and
	 * setCanjeada writes 1 or 0.
	 */
	@Expose @SerializedName("canjeada")
	private int canjeada;

	@Expose @SerializedName("nombre_pelicula")
	private String nombrePelicula;

	@Expose @SerializedName("fecha_funcion")
	private String fechaFuncion;

	/**
	 * Same int encoding as canjeada, read by is3d and written by set3d.
	 */
	@Expose @SerializedName("_3d")
	private int _3d;

	/**
	 * Same int encoding, read by isSubtitulada and written by setSubtitulada.
	 */
	@Expose @SerializedName("subtitulada")
	private int subtitulada;

	@Expose @SerializedName("sala")
	private String sala;

	@Expose @SerializedName("peliculas_codigo")
	private long peliculaCodigo;

	@Expose @SerializedName("peliculas_imagenes")
	private String peliculaImagenes;

	public long getId() {
		return this.id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getFechaFormato() {
		return this.fechaFormato;
	}
	public void setFechaFormato(String value) {
		this.fechaFormato = value;
	}

	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}

	public String getTipoVenta() {
		return this.tipoVenta;
	}
	public void setTipoVenta(String value) {
		this.tipoVenta = value;
	}

	public String getCodigoBarras() {
		return this.codigoBarras;
	}
	public void setCodigoBarras(String val) {
		this.codigoBarras = val;
	}

	/**
	 * Any stored value other than 1, such as a 2 from the JSON, reads as false.
	 */
	public boolean isCanjeada() {
		return (this.canjeada == 1) ? true : false;
	}
	/**
	 * Only 1 or 0 is ever written back, so a value set here reads back unchanged.
	 */
	public void setCanjeada(boolean val) {
		if (val) {
			this.canjeada = 1;
		} else {
			this.canjeada = 0;
		}
	}

	public boolean is3d() {
		return (this._3d == 1 ) ? true : false;
	}
	public void set3d(boolean value) {
		if (value) {
			this._3d = 1;
		} else {
			this._3d = 0;
		}
	}

	public String getNombrePelicula() {
		return this.nombrePelicula;
	}
	public void setNombrePelicula(String value) {
		this.nombrePelicula = value;
	}

	public String getFechaFuncion() {
		return this.fechaFuncion;
	}
	public void setFechaFuncion(String value) {
		this.fechaFuncion = value;
	}

	public boolean isSubtitulada() {
		return (this.subtitulada == 1 ) ? true : false;
	}
	public void setSubtitulada(boolean value) {
		if (value) {
			this.subtitulada = 1;
		} else {
			this.subtitulada = 0;
		}
	}

	public String getSala() {
		return this.sala;
	}
	public void setSala(String value) {
		this.sala = value;
	}
	
	public long getPeliculaCodigo() {
		return this.peliculaCodigo;
	}
	public void setPeliculaCodigo(long value) {
		this.peliculaCodigo = value;
	}

	public String getPeliculaImagenes() {
		return this.peliculaImagenes;
	}
	public void setPeliculaImagenes(String value) {
		this.peliculaImagenes = value;
	}
}
