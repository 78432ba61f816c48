package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CuponesResponse;

/**
 * Receives the coupons response; it is null when the request could not be made.
 */
public interface ISyncCupones {
    /**
     * Null-check cuponesResponse before reading any of its fields.
     */
    void onResponseCupones(boolean sinError, CuponesResponse cuponesResponse);
}
