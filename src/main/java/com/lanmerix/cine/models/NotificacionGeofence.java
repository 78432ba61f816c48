/*
 * Holds the title, message and image of one proximity notification, read by Gson or built with the
 * three-argument constructor.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text and image of a proximity notification of a complex, parsed with Gson inside Complejo.
 */
public class NotificacionGeofence {

    /**
     * The field and the JSON key are both spelled tittle, so the server must send that exact key
     * for Gson to fill it.
     */
    @Expose
    @SerializedName("tittle")
    private String tittle;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("image")
    private String image;

    public NotificacionGeofence() {
    }

    public NotificacionGeofence(String tittle, String message, String image) {
        this.tittle = tittle;
        this.message = message;
        this.image = image;
    }

    public String getTittle() {
        return tittle;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
