/*
 * Keeps, for each complex, the texts shown when the user nears a cinema. insertLista replaces one
 * complex's rows with a new list. getNotificacionesGeofence reads the rows of the complex stored
 * as current in ApplicationData, so it depends on that preference holding a Complejo's JSON. Both
 * methods run between openDatabase and closeDatabase on one reference-counted handle.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.NotificacionGeofence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "notificaciones_geofence" table: proximity notification texts, keyed by the local id
 * of their complex (ComplejosDAO).
 */
public class NotificacionesGeofenceDAO {

    public static final String TABLA = "notificaciones_geofence";

    public static final String COMPLEJO_ID = "complejo_id";
    public static final String TITTLE = "tittle";
    public static final String MESSAGE = "message";
    public static final String IMAGE = "image";

    /**
     * Index 0, complejo_id, is not read back, because the query already filters on it.
     */
    public static final int TITTLE_INDEX = 1;
    public static final int MESSAGE_INDEX = 2;
    public static final int IMAGE_INDEX = 3;

    private static NotificacionesGeofenceDAO notificacionesGeofenceDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Context of the first getInstance call, kept to read the current complex from preferences.
     */
    private Context mContext;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private NotificacionesGeofenceDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
        mContext = context;
    }

    public static NotificacionesGeofenceDAO getInstance(Context context) {
        if (notificacionesGeofenceDAO == null)
            notificacionesGeofenceDAO = new NotificacionesGeofenceDAO(context);
        return notificacionesGeofenceDAO;
    }

    /**
     * Replaces the notifications of the complex with the given list.
     */
    public boolean insertLista(List<NotificacionGeofence> notificaciones, int complejoId) {
        db = openDatabase();
        // The delete and the inserts share one transaction. If an insert throws, the delete is
        // rolled back too and the old notifications stay. An empty list leaves the complex with no
        // notifications.
        db.beginTransaction();
        try {
            db.delete(TABLA, COMPLEJO_ID + "=?", new String[]{String.valueOf(complejoId)});
            for (NotificacionGeofence notificacion : notificaciones) {
                ContentValues cv = new ContentValues();
                cv.put(COMPLEJO_ID, complejoId);
                cv.put(TITTLE, notificacion.getTittle());
                cv.put(MESSAGE, notificacion.getMessage());
                cv.put(IMAGE, notificacion.getImage());
                db.insert(TABLA, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }

    /**
     * The notifications of the current complex (ApplicationData.getComplejoActual, by its local id).
     */
    public ArrayList<NotificacionGeofence> getNotificacionesGeofence() {
        // The stored JSON is parsed into a Complejo only to take its local id, which is the key
        // insertLista writes.
        Complejo actual = new Gson().fromJson(ApplicationData.getComplejoActual(mContext), Complejo.class);
        db = openDatabase();
        ArrayList<NotificacionGeofence> notificaciones = new ArrayList<>();
        // There is no ORDER BY, so rows come in no set order; a complex with no rows gives an
        // empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLA + " WHERE " + COMPLEJO_ID + "=?",
                new String[]{String.valueOf(actual.getId())});
        while (cursor.moveToNext()) {
            notificaciones.add(new NotificacionGeofence(cursor.getString(TITTLE_INDEX),
                    cursor.getString(MESSAGE_INDEX),
                    cursor.getString(IMAGE_INDEX)));
        }
        cursor.close();
        closeDatabase();
        return notificaciones;
    }

    /**
     * Reference count shared by all methods of this instance; every call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping calls opens the database; later calls reuse the handle.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The database closes when the count drops back to 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
