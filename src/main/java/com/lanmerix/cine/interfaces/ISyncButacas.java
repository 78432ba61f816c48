package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ButacasResponse;

/**
 * Receives the seats response; it is null when the request could not be made.
 */
public interface ISyncButacas {
    /**
     * Null-check butacasResponse before reading any of its fields.
     */
    void onResponseButacas(boolean sinError, ButacasResponse butacasResponse);
}
