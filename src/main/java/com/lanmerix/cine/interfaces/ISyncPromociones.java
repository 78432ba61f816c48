package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.PromocionesResponse;

/**
 * Receives the promotions response; it is null when the request could not be made.
 */
public interface ISyncPromociones {
    /**
     * Null-check promocionesResponse before reading any of its fields.
     */
    void onResponsePromociones(boolean sinError, PromocionesResponse promocionesResponse);
}
