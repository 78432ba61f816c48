/*
 * Callback receiving a SeleccionPromoTarifa and an agregar flag when its quantity changes.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionPromoTarifa;

public interface IPromoTarifasClick {
    void onClickModificarCantidadPromo(boolean agregar, SeleccionPromoTarifa seleccionPromoTarifa);
}
