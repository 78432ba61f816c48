/*
 * Describes one cinema complex: the server fields Gson reads, a local row id outside the JSON, and
 * the geofence settings (centre, radius, refresh interval) and notification texts used for
 * proximity alerts. Objects come either from Gson, through the empty constructor, or from the
 * nine-argument constructor, which leaves the geofence notification list null.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Cinema complex parsed with Gson. id is the local row id given by ComplejosDAO; idUltracine is the
 * server id sent as complejo_id. dominio has no trailing slash.
 */
public class Complejo {

    private long id;

    @Expose
    @SerializedName("id_ultracine")
    private long idUltracine;
    @Expose
    @SerializedName("nombre")
    private String nombre;
    @Expose
    @SerializedName("dominio")
    private String dominio;
    @Expose
    @SerializedName("referencia")
    private String referencia;
    /**
     * The boxed Float and Long fields stay null when their key is missing, so callers must check
     * them before unboxing.
     */
    @Expose
    @SerializedName("latitud")
    private Float latitud;
    @Expose
    @SerializedName("longitud")
    private Float longitud;
    /**
     * Meters.
     */
    @Expose
    @SerializedName("geofence_radio")
    private Float geofenceNotificationRadius;
    /**
     * Milliseconds between two proximity notifications.
     */
    @Expose
    @SerializedName("geofence_refresh")
    private Long geofenceNotificationTimeRefresh;
    /**
     * Null when the JSON lacks the key, and always null after the nine-argument constructor.
     */
    @Expose
    @SerializedName("notificaciones_geofence")
    private ArrayList<NotificacionGeofence> notificacionGeofence;

    public Complejo() {
    }

    public Complejo(long id, long idUltracine, String nombre, String dominio, String referencia, Float latitud, Float longitud, Float geofenceNotificationRadius, Long geofenceNotificationTimeRefresh) {
        this.id = id;
        this.idUltracine = idUltracine;
        this.nombre = nombre;
        this.dominio = dominio;
        this.referencia = referencia;
        this.latitud = latitud;
        this.longitud = longitud;
        this.geofenceNotificationRadius = geofenceNotificationRadius;
        this.geofenceNotificationTimeRefresh = geofenceNotificationTimeRefresh;
    }

    public long getId() {
        return id;
    }

    public long getIdUltracine() {
        return idUltracine;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDominio() {
        return dominio;
    }

    public String getReferencia() {
        return referencia;
    }

    public Float getLatitud() {
        return latitud;
    }

    public Float getLongitud() {
        return longitud;
    }

    public Float getGeofenceNotificationRadius() {
        return geofenceNotificationRadius;
    }

    public Long getGeofenceNotificationTimeRefresh() {
        return geofenceNotificationTimeRefresh;
    }

    /**
     * Returns the list itself, so changes made by the caller show in this object.
     */
    public ArrayList<NotificacionGeofence> getNotificacionGeofence() {
        return notificacionGeofence;
    }
}
