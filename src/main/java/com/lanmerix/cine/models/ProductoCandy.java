/*
 * Models one combo product and the preference choices made for it, kept as a lazily created list
 * of PreferenciaProducto counts. addPreferencia and removePreferencia change that list one unit at
 * a time against the cap cantidadTotal. preferenciasOk then checks the result against the
 * PreferenciaCombo groups for this product. Entries with descuentaStock 1 share one pooled cap,
 * while entries with 0 are capped one by one.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ProductoCandy implements Serializable {
	private long id;
	private String nombre;
	private int cantidad;
	/**
	 * Upper bound for every preference check: addPreferencia refuses any step past it, and
	 * preferenciasOk expects selections to reach it.
	 */
	private int cantidadTotal;
	private ArrayList<PreferenciaProducto> preferencias;

	public long getId() {
		return id;
	}
	public void setId(long value) {
		this.id = value;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String value) {
		this.nombre = value;
	}

	public int getCantidad() {
		return cantidad;
	}
	public void setCantidad(int value) {
		this.cantidad = value;
	}

	public ArrayList<PreferenciaProducto> getPreferencias() {
		if (this.preferencias == null) {
			this.preferencias = new ArrayList<>();
		}
		return this.preferencias;
	}
	public void setPreferencias(ArrayList<PreferenciaProducto> value) {
		this.preferencias = value;
	}
	/**
	 * Adds one unit of the chosen preference and returns true, or returns false when the cap would
	 * be exceeded. A matching id is incremented, otherwise a new entry starting at 1 is appended.
	 */
	public boolean addPreferencia(PreferenciaCombo pref) {
		boolean existePreferencia = false;
		boolean agregado = false;

		for (PreferenciaProducto p : this.getPreferencias()) {
			if (p.getId() == pref.getId()) {
				existePreferencia = true;
				//Aumentar preferencia si no supera la cantidad total
				if (pref.getDescuentaStock() == 0) {
					if (p.getCantidadSeleccionada() + 1 <= this.getCantidadTotal()) {
						p.setCantidadSeleccionada(p.getCantidadSeleccionada() + 1);
						agregado = true;
					}
				} else {
					// Deducting entries share the cap. With cantidadTotal 2 and A=1, B=1 the
					// pooled sum is 2, so another A would make 3 and is refused.
					if (this.cantidadPrefConStock() + 1 <= this.getCantidadTotal()) {
						p.setCantidadSeleccionada(p.getCantidadSeleccionada() + 1);
						agregado = true;
					}
				}
			}
		}
		//Si no existe, agregar
		if (!existePreferencia) {
			PreferenciaProducto newPref = new PreferenciaProducto();
			newPref.setNombre(pref.getNombre());
			newPref.setId(pref.getId());
			newPref.setCantidadSeleccionada(1);
			newPref.setDescuentaStock(pref.getDescuentaStock());
			if (pref.getDescuentaStock() == 0) {
				// The new count is 1, so this only refuses when cantidadTotal is below 1.
				if (newPref.getCantidadSeleccionada() <= this.getCantidadTotal()) {
					this.getPreferencias().add(newPref);
					agregado = true;
				}
			} else {
				if (this.cantidadPrefConStock() + 1 <= this.getCantidadTotal()) {
					this.getPreferencias().add(newPref);
					agregado = true;
				}
			}
		}

		return agregado;
	}
	/**
	 * Takes one unit off every entry with a matching id and drops an entry once its count falls
	 * below 1. An unknown id changes nothing.
	 */
	public void removePreferencia(PreferenciaCombo pref) {
		for (Iterator<PreferenciaProducto> iterator = this.getPreferencias().iterator(); iterator.hasNext();) {
			PreferenciaProducto p = iterator.next();
			if (p.getId() == pref.getId()) {
				p.setCantidadSeleccionada(p.getCantidadSeleccionada() - 1);
				if (p.getCantidadSeleccionada() < 1) {
					iterator.remove();
				}
			}
		}
	}
	public int cantidadPrefConStock() {
		int c = 0;
		for (PreferenciaProducto p : this.getPreferencias()) {
			if (p.getDescuentaStock() == 1) {
				c += p.getCantidadSeleccionada();
			}
		}
		return c;
	}
	public int cantidadPrefSinStock() {
		int c = 0;
		for (PreferenciaProducto p : this.getPreferencias()) {
			if (p.getDescuentaStock() == 0) {
				c += p.getCantidadSeleccionada();
			}
		}
		return c;
	}
	/**
	 * Returns true when the selection is complete for this product's groups. A null or unrelated
	 * grupos list declares no kinds and yields true. It can rewrite counts even when the result is
	 * false.
	 */
	public boolean preferenciasOk(ArrayList<PreferenciaCombo> grupos) {
		boolean preferenciaOk = false;
		boolean tieneStock = false;
		boolean tieneSinStock = false;


		//Para detectar si el producto tiene preferencias con s/stock y c/stock
		if (grupos != null) {
			for (PreferenciaCombo g : grupos) {
				if (g.getProductoId() == this.getId() && g.getDescuentaStock() == 0) {
					tieneSinStock = true;
				} else if (g.getProductoId() == this.getId() && g.getDescuentaStock() == 1) {
					tieneStock = true;
				}
			}
		}

		//------ c/ Stock ------
		boolean validPrefConStock = false;
		if (tieneStock) {
			int cantidadConStock = this.cantidadPrefConStock();
			// A pooled sum equal to the cap passes. A sum of exactly 1 also passes, and when
			// cantidadTotal is above 1 it fills all units: with total 3, one entry at 1 becomes 3.
			if (cantidadConStock == this.getCantidadTotal() || cantidadConStock == 1) {
				validPrefConStock = true;
				if (cantidadConStock == 1 && this.getCantidadTotal() > 1) {
					for (PreferenciaProducto p : this.getPreferencias()) {
						if (p.getDescuentaStock() == 1) {
							p.setCantidadSeleccionada(this.getCantidadTotal());
						}
					}
				}
			}
		} else {
			validPrefConStock = true;
		}

		//------ s/ Stock ------
		boolean validPrefSinStock = false;
		if (tieneSinStock) {
			validPrefSinStock = true;
			if (this.getPreferencias() != null) {
				for (PreferenciaProducto p : this.getPreferencias()) {
					// A single non-deducting entry above the cap fails, although the pooled check
					// below would accept an overrun.
					if (p.getDescuentaStock() == 0 && p.getCantidadSeleccionada() > this.getCantidadTotal()) {
						validPrefSinStock = false;
					}
				}
			}
			int cantidadSinStock = this.cantidadPrefSinStock();
			if (cantidadSinStock >= this.getCantidadTotal() || cantidadSinStock == 1) {
				if (cantidadSinStock == 1 && this.getCantidadTotal() > 1) {
					for (PreferenciaProducto p : this.getPreferencias()) {
						if (p.getDescuentaStock() == 0) {
							p.setCantidadSeleccionada(this.getCantidadTotal());
						}
					}
				}
			} else {
				validPrefSinStock = false;
			}
		} else {
			validPrefSinStock = true;
		}

		if (validPrefConStock && validPrefSinStock) {
			if (this.preferenciasPresentes(tieneStock, tieneSinStock)) {
				preferenciaOk = true;
			}
		}

		return preferenciaOk;
	}
	/**
	 * True unless a kind declared by the groups has no entry with a count of at least 1.
	 */
	private boolean preferenciasPresentes(boolean tieneStock, boolean tieneSinStock) {
		boolean stock = false;
		boolean sinStock = false;
		boolean ok = false;

		//Si hay pref. s/stock ok, si hay pref. c/stock ok
		if (this.getPreferencias() != null) {
			for (PreferenciaProducto p : this.getPreferencias()) {
				if (p.getDescuentaStock() == 0 && p.getCantidadSeleccionada() >= 1) {
					sinStock = true;
				}
				if (p.getDescuentaStock() == 1 && p.getCantidadSeleccionada() >= 1) {
					stock = true;
				}
			}
		}

		ok = true;
		if (tieneSinStock && !sinStock) {
			ok = false;
		}
		if (tieneStock && !stock) {
			ok = false;
		}

		return ok;
	}
	public int getCantidadTotal() {
		return cantidadTotal;
	}

	public void setCantidadTotal(int cantidadTotal) {
		this.cantidadTotal = cantidadTotal;
	}
}
