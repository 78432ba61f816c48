/*
 * Describes a ticket rate parsed with Gson: price, format flags, and seat and sales counters. Only
 * the temporary sales count can be changed after parsing.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tarifa implements Serializable {

	/**
	 * The JSON key _id fills id, while the key id fills tipoButacaId.
	 */
	@Expose @SerializedName("_id")
	private long id;

	@Expose @SerializedName("id")
	private int tipoButacaId;

	@Expose @SerializedName("serie")
	private String serie;

	@Expose @SerializedName("descripcion")
	private String descripcion;

	@Expose @SerializedName("precio")
	private double precio;

	@Expose @SerializedName("_3d")
	private int _3d;

	@Expose @SerializedName("_2d")
	private int _2d;

	@Expose @SerializedName("tipoTarifa")
	private String tipoTarifa;

	/**
	 * Stays -1 when the JSON has no tot key, because Gson only overwrites fields present in the
	 * input.
	 */
	@Expose @SerializedName("tot")
	private int totales = -1;

	@Expose @SerializedName("vend")
	private int vendidas = 0;

	@Expose @SerializedName("temp")
	private int vendidasTemporales = 0;


	public long getId() {
		return id;
	}

	public String getSerie() {
		return serie;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getPrecio() {
		return precio;
	}

	/**
	 * True only for exactly 1; 0 or any other value reads as false.
	 */
	public boolean is_2d()
	{
		return (this._2d == 1) ? true : false;
	}

	public boolean is_3d()
	{
		return (this._3d == 1) ? true : false;
	}

	public String getTipoTarifa() {
		return tipoTarifa;
	}

	public int getTipoButacaId() {
		return tipoButacaId;
	}

	public int getVendidas() {
		return vendidas;
	}

	public int getTotales() {
		return totales;
	}

	public int getVendidasTemporales() {
		return vendidasTemporales;
	}
	public void setVendidasTemporales(int value) {
		this.vendidasTemporales = value;
	}
}
