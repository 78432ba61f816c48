package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.AnunciosResponse;

/**
 * Receives the banners response; it is null when the request could not be made.
 */
public interface ISyncAnuncios {
    /**
     * Null-check anunciosResponse before reading any of its fields.
     */
    void onResponseAnuncios(boolean sinError, AnunciosResponse anunciosResponse);
}
