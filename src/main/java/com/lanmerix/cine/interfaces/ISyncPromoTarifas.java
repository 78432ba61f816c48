/*
 * Callback delivering a TarifasResponse together with a sinError flag for the request.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.TarifasResponse;

public interface ISyncPromoTarifas {
    void onResponsePromoTarifas(boolean sinError, TarifasResponse tarifasResponse);
}
