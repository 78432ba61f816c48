/*
 * Records each notification the app handles as one row of "notificaciones", stamped with the time
 * of the insert. insert takes a NotificationMessage, copies its fields by column name and lets
 * SQLite assign the id. It opens and closes the database through the same kind of reference count
 * as the other DAOs.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.fcm.NotificationMessage;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "notificaciones" table: records of the notifications shown (NotificationMessage).
 */
public class NotificacionesDAO {

    public static final String TABLA = "notificaciones";

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String PELICULA_ID = "pelicula_id";
    public static final String COMPLEJO_NOMBRE = "complejo_nombre";
    /**
     * The constant's name differs from its column name, "fecha_hora"; SQL must use the constant's
     * value.
     */
    public static final String CREATED_AT = "fecha_hora";

    private static NotificacionesDAO notificacionesDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private NotificacionesDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    public static NotificacionesDAO getInstance(Context context) {
        if (notificacionesDAO == null)
            notificacionesDAO = new NotificacionesDAO(context);
        return notificacionesDAO;
    }

    /**
     * The id is assigned by the database; CREATED_AT is the epoch ms of the insert.
     */
    public boolean insert(NotificationMessage notificacion) {
        db = openDatabase();
        // A single insert needs no transaction. A throw prints the stack trace and returns false,
        // and finally still closes the database.
        try {
            ContentValues cv = new ContentValues();
            cv.put(TYPE, notificacion.getNotificationType());
            cv.put(MESSAGE, notificacion.getNotificationMessage());
            cv.put(PELICULA_ID, notificacion.getPeliculaId());
            cv.put(COMPLEJO_NOMBRE, notificacion.getComplejoNombre());
            cv.put(CREATED_AT, Calendar.getInstance().getTimeInMillis());
            db.insert(TABLA, null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Reference count shared by all methods of this instance; every call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping calls opens the database; the rest reuse it.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The database closes when the count gets back to 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
