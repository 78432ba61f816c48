package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

/**
 * Looks up a show or a movie by id; null when not found.
 */
public interface IDataFinder {
    /**
     * Callers must check for null, which is returned when the id is unknown.
     */
    Funcion findFuncion(int idFuncion);

    Pelicula findPelicula(int idPelicula);
}
