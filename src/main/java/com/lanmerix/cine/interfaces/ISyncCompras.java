/*
 * Callback delivering a ComprasResponse together with a sinError flag for the request.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ComprasResponse;

public interface ISyncCompras {
    void onResponseCompras(boolean sinError, ComprasResponse comprasResponse);
}
