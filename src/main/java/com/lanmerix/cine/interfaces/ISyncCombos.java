package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CombosResponse;

/**
 * Receives the combos response; it is null when the request could not be made.
 */
public interface ISyncCombos {
    /**
     * Null-check combosResponse before reading any of its fields.
     */
    void onResponseCombos(boolean sinError, CombosResponse combosResponse);
}
