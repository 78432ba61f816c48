package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionCombo;

/**
 * Receives the add and remove clicks of one combo selection.
 */
public interface ICombosClick {
    /**
     * Both callbacks receive the selection of the row whose button was clicked.
     */
    void onClickAgregar(SeleccionCombo seleccionCombo);

    void onClickEliminar(SeleccionCombo seleccionCombo);
}
