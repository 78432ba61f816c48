package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.PreferenciasResponse;

/**
 * Receives the combo preferences response; it is null when the request could not be made.
 */
public interface ISyncPreferencias {
    /**
     * Null-check preferenciasResponse before reading any of its fields.
     */
    void onResponsePreferencias(boolean sinError, PreferenciasResponse preferenciasResponse);
}
