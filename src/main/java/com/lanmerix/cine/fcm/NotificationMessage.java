package com.lanmerix.cine.fcm;

/**
 * Record of a shown notification, kept in the "notificaciones" table (NotificacionesDAO). Types:
 * 1 pelicula, 2 cartelera, 3 compras, 7 proximidad.
 */
public class NotificationMessage {

    /**
     * Expected to hold one of the type codes listed above; nothing in this class checks the value.
     */
    private int notificationType;
    private String notificationMessage;
    private String complejoNombre;

    /**
     * Fields stay 0 or null until the setters run.
     */
    public NotificationMessage() {
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    /**
     * Nothing sets a movie id on these records, so there is none.
     */
    public String getPeliculaId() {
        return null;
    }

    public String getComplejoNombre() {
        return complejoNombre;
    }

    public void setComplejoNombre(String complejoNombre) {
        this.complejoNombre = complejoNombre;
    }
}
