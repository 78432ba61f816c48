package com.lanmerix.cine.interfaces;

/**
 * Receives the end of an asynchronous task: whether it succeeded and which task or message it was.
 */
public interface IRespuestaAsincrona {
    /**
     * mensaje tells tasks apart when one receiver serves several of them.
     */
    void onResponse(boolean exito, String mensaje);
}
