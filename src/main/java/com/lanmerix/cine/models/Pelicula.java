/*
 * Holds a movie from the API through Gson field mappings, plus a preventa flag worked out on the
 * device. The static setPreventa takes a movie's show date strings and sets preventa only if no
 * show falls before the current or next Thursday, found by currentOrNextDayOfWeek. Show strings
 * are parsed and adjusted through DateUtils before the comparison.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class Pelicula {

    @Expose
    @SerializedName("peliculas_codigo")
    private int codigo;
    @Expose
    @SerializedName("peliculas_nombre")
    private String nombre;
    @Expose
    @SerializedName("peliculas_duracion")
    private int duracion;
    @Expose
    @SerializedName("peliculas_genero")
    private String genero;
    @Expose
    @SerializedName("peliculas_clasificacion")
    private String clasificacion;
    @Expose
    @SerializedName("peliculas_cartelera")
    private boolean cartelera;
    @Expose
    @SerializedName("peliculas_trailer")
    private String urlTrailer;
    @Expose
    @SerializedName("peliculas_sinopsis")
    private String sinopsis;
    @Expose
    @SerializedName("peliculas_tipo")
    private String tipo;
    @Expose
    @SerializedName("peliculas_imagenes")
    private String imagenes;

    @Expose
    @SerializedName("peliculas_codigo_Ultracine")
    private int codigoUltraCine;

    /**
     * Starts false and changes only through the setters; the static setPreventa leaves it
     * untouched when given a null movie or a null or empty list.
     */
    private boolean preventa = false;

    /**
     * Gives Gson a no-argument constructor, so field initialisers such as preventa = false run on
     * parsed objects.
     */
    public Pelicula() {
    }

    /**
     * Leaves codigoUltraCine at 0; the overload below also sets it.
     */
    public Pelicula(int codigo, String nombre, int duracion, String genero, String clasificacion, boolean cartelera, String urlTrailer, String sinopsis, String tipo, String imagenes) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
    }

    public Pelicula(int codigo, String nombre, int duracion, String genero, String clasificacion, boolean cartelera, String urlTrailer, String sinopsis, String tipo, String imagenes, int codigoUltraCine) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
        this.codigoUltraCine = codigoUltraCine;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getClasificacion() {
        return clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        this.clasificacion = clasificacion;
    }

    public boolean getCartelera() {
        return cartelera;
    }

    public void setCartelera(boolean cartelera) {
        this.cartelera = cartelera;
    }

    public String getUrlTrailer() {
        return urlTrailer;
    }

    public void setUrlTrailer(String urlTrailer) {
        this.urlTrailer = urlTrailer;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagenes() {
        return imagenes;
    }

    public void setImagenes(String imagenes) {
        this.imagenes = imagenes;
    }

    public int getCodigoUltraCine() {
        return codigoUltraCine;
    }

    public void setCodigoUltraCine(int codigoUltraCine) {
        this.codigoUltraCine = codigoUltraCine;
    }

    public boolean isPreventa() {
        return preventa;
    }

    public void setPreventa(boolean preventa) {
        this.preventa = preventa;
    }

    // Es preventa si ninguna funcion es anterior al jueves actual o proximo
    public static void setPreventa(Pelicula pelicula, ArrayList<String> fechaHoraFunciones) {
        if(pelicula != null && fechaHoraFunciones != null && !fechaHoraFunciones.isEmpty()){
            // A fresh Calendar is passed because the helper changes the one it receives; only the
            // day moves, so the comparator keeps the current time of day.
            Calendar juevesComparador = currentOrNextDayOfWeek(Calendar.THURSDAY, Calendar.getInstance());
            DateUtils.calendarToString(juevesComparador);

            boolean isPreventa = true;

            for(String fecha : fechaHoraFunciones){
                Calendar calendarFuncion = DateUtils.calendarToZeroTime(DateUtils.stringApiShortToCalendar(fecha));
                if(calendarFuncion != null){
                    // compareTo > 0 means the Thursday comes after the show date.
                    if (juevesComparador.compareTo(calendarFuncion) > 0) {
                        isPreventa = false;
                    }
                }
            }
            pelicula.setPreventa(isPreventa);
        }
    }

    /**
     * Changes and returns the Calendar it is given, moving it one day at a time until the day of
     * the week equals dow. E.g. from a Saturday it adds 5 days, from a Monday 3, and on a Thursday
     * none. At most 6 steps run for a valid dow.
     */
    private static Calendar currentOrNextDayOfWeek(int dow, Calendar now)
    {
        // dow must be one of Calendar.SUNDAY to Calendar.SATURDAY; any other value never matches
        // and the loop never ends.
        int diaSemana = now.get(Calendar.DAY_OF_WEEK);
        while(diaSemana != dow)
        {
            now.add(Calendar.DAY_OF_WEEK, 1);
            diaSemana = now.get(Calendar.DAY_OF_WEEK);
        }
        return now;
    }

}
