/*
 * Pairs a Tarifa with a promo quantity. Both constructors leave the quantity at 0 until
 * setPromoCantidad, and the no-argument one also leaves no Tarifa.
 */
package com.lanmerix.cine.models;

public class SeleccionPromoTarifa
{
	private Tarifa tarifa;
	private int cantidad;

	public SeleccionPromoTarifa() {
		this.tarifa = null;
		this.cantidad = 0;
	}

	public SeleccionPromoTarifa(Tarifa tarifa) {
		this.tarifa = tarifa;
	}

	public Tarifa getPromoTarifa() {
		return this.tarifa;
	}
	public void setPromoTarifa(Tarifa tarifa) {
		this.tarifa = tarifa;
	}
	public int getPromoCantidad() {
		return this.cantidad;
	}
	public void setPromoCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
}
