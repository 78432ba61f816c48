package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.TarifasResponse;

/**
 * Receives the tariffs response; it is null when the request could not be made.
 */
public interface ISyncTarifas {
    /**
     * Null-check tarifasResponse before reading any of its fields.
     */
    void onResponseTarifas(boolean sinError, TarifasResponse tarifasResponse);
}
