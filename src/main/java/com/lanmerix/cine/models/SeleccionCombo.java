/*
 * Records a chosen combo, its quantity, and the products picked for it, each product carrying its
 * own preferences. Both output methods walk the products in list order. One builds a readable
 * summary and the other builds a JSON array of the selection.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeleccionCombo implements Serializable
{
	private Combo combo;
	/**
	 * Created lazily by getProductos, so addProducto works without a prior setProductos.
	 */
	private ArrayList<ProductoCandy> productos;
	private int cantidad;

	public SeleccionCombo(Combo pCombo, int pCantidad) {
		this.combo = pCombo;
		this.cantidad = pCantidad;
	}

	public Combo getCombo() {
		return combo;
	}

	public void setCombo(Combo combo) {
		this.combo = combo;
	}

	public void setCantidad(int value) {
		this.cantidad = value;
	}

	public int getCantidad() {
		return this.cantidad;
	}

	public ArrayList<ProductoCandy> getProductos() {
		if (this.productos == null) {
			this.productos = new ArrayList<>();
		}
		return this.productos;
	}
	public void setProductos(ArrayList<ProductoCandy> value) {
		this.productos = value;
	}
	public void addProducto(ProductoCandy p) {
		this.getProductos().add(p);
	}

	/**
	 * Flattens the preferences of all products, in order, into count-name pairs joined by commas,
	 * such as "2 A, 1 B". Entries sharing a name across products are not merged, and having no
	 * preferences gives an empty string.
	 */
	public String getPreferenciasAgrupadas() {
		String preferencias = "";
		//Obtener todas las preferencias
		ArrayList<PreferenciaProducto> allPref = new ArrayList<>();
		if (!this.getProductos().isEmpty()) {
			for (ProductoCandy p : this.getProductos()) {
				ArrayList<PreferenciaProducto> prefs = p.getPreferencias();
				if(prefs != null) {
					allPref.addAll(prefs);
				}
			}
		}
		//Crear texto concatenando las pref.
		if (!allPref.isEmpty()) {
		for (Iterator<PreferenciaProducto> iterator = allPref.iterator(); iterator.hasNext();) {
			PreferenciaProducto p = iterator.next();
			preferencias += String.valueOf(p.getCantidadSeleccionada()) + " " + p.getNombre();
			if (iterator.hasNext()) {
				preferencias += ", ";
			}
		}
		}
		return preferencias;
	}
	/**
	 * Each product becomes an object holding id, nombre and cantidad as strings, plus a
	 * preferencias array only when it has any.
	 */
	public String preferenciasJsonArray() {
		String preferenciasJSON = "";
		if (!this.getProductos().isEmpty()) {
			try {
				JSONArray jsonProductos = new JSONArray();
				for (Iterator<ProductoCandy> iterator = this.getProductos().iterator(); iterator.hasNext();) {
					ProductoCandy pc = iterator.next();
					JSONObject jProducto = new JSONObject();

					jProducto.put("id", String.valueOf(pc.getId()));
					jProducto.put("nombre", pc.getNombre());
					jProducto.put("cantidad", String.valueOf(pc.getCantidad()));

					//Incluir array con preferencias
					if (!pc.getPreferencias().isEmpty()) {
						JSONArray jPref = new JSONArray();
						for (PreferenciaProducto p : pc.getPreferencias()) {
							JSONObject jPreferencia = new JSONObject();
							jPreferencia.put("id", String.valueOf(p.getId()));
							jPreferencia.put("nombre", p.getNombre());
							jPreferencia.put("cantidad_seleccionada", String.valueOf(p.getCantidadSeleccionada()));
							jPref.put(jPreferencia);
						}
						jProducto.put("preferencias", jPref);
					}
					jsonProductos.put(jProducto);
				}
				// The result is assigned only after the whole array is built, so any exception
				// leaves the empty string, as an empty product list does.
				preferenciasJSON = jsonProductos.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return preferenciasJSON;
	}
}
