/*
 * Holds a promotion parsed with Gson, with the annotations mapping JSON keys to fields. The date
 * helpers work on the raw strings: a null, empty or all-zero date counts as absent, and equality
 * is plain text comparison.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promocion {

	@Expose @SerializedName("id")
	private long id;

	@Expose @SerializedName("titulo")
	private String titulo;

	@Expose @SerializedName("descripcion")
	private String descripcion;

	@Expose @SerializedName("fecha_desde")
	private String fechaDesde;
	
	@Expose @SerializedName("fecha_hasta")
	private String fechaHasta;

	@Expose @SerializedName("idFuncion")
	private int funcionId;

	@Expose @SerializedName("idPelicula")
	private int peliculaId;

	@Expose @SerializedName("idTipoPromo")
	private int tipoPromocionId;

	/**
	 * Leaves id and tipoPromocionId at 0; only deserialization fills them.
	 */
	public Promocion(String pTitulo, String pDesc, String pDesde, String pHasta, int idFuncion, int idPelicula) {
		this.titulo = pTitulo;
		this.descripcion = pDesc;
		this.fechaDesde = pDesde;
		this.fechaHasta = pHasta;
		this.funcionId = idFuncion;
		this.peliculaId = idPelicula;
	}

	public long getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getFechaDesde() {
		return fechaDesde;
	}

	public String getFechaHasta() {
		return fechaHasta;
	}

	public int getFuncionId() {
		return funcionId;
	}

	public int getPeliculaId() {
		return peliculaId;
	}

	public int getTipoPromocionId() {
		return tipoPromocionId;
	}

	/**
	 * False for null, for empty text, or for any text containing 0000-00-00, so a zero date
	 * followed by a time part also counts as missing.
	 */
	public boolean tieneFechaDesde() {
		return (this.getFechaDesde() != null && !this.getFechaDesde().contains("0000-00-00") && !this.getFechaDesde().isEmpty()) ? true : false;
	}

	public boolean tieneFechaHasta() {
		return (this.getFechaHasta() != null && !this.getFechaHasta().contains("0000-00-00") && !this.getFechaHasta().isEmpty()) ? true : false;
	}

	/**
	 * Uses exact string equality, so the same day written in two formats compares unequal. It
	 * returns false whenever either date is missing.
	 */
	public boolean desdeYHastaIguales() {
		if (this.tieneFechaDesde() && this.tieneFechaHasta()) {
			if (this.getFechaDesde().equals(this.getFechaHasta())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
