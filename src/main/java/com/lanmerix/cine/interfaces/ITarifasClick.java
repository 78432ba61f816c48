package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionTarifa;

/**
 * Receives a request to raise or lower the quantity of one tariff selection.
 */
public interface ITarifasClick {
    /**
     * agregar true raises the selection's quantity, and false lowers it.
     */
    void onClickModificarCantidad(boolean agregar, SeleccionTarifa seleccionTarifa);
}
