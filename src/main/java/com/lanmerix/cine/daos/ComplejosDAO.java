/*
 * Stores and reads cinema complexes in the complejos table of the app's SQLite database. A single
 * instance, made on first use, holds the helper and shares one database handle among its methods
 * through a reference count: each method opens, works and closes, and the handle is only really
 * closed when the count returns to zero. Lists are written in one transaction and rows are read
 * back by column position into Complejo objects, with missing geofence values kept as null.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Complejo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "complejos" table. The id column is the local id the database gives each complex;
 * its geofence notifications are stored by NotificacionesGeofenceDAO under that id.
 */
public class ComplejosDAO {

    public static final String TABLA = "complejos";

    public static final String ID = "id";
    public static final String ID_ULTRACINE = "id_ultracine";
    public static final String NOMBRE = "nombre";
    public static final String DOMINIO = "dominio";
    public static final String REFERENCIA = "referencia";
    public static final String LATITUD = "latitud";
    public static final String LONGITUD = "longitud";
    public static final String RADIO = "geofence_radio";
    public static final String REFRESH = "geofence_refresh";

    /**
     * Column order of the table, read by position from SELECT *.
     */
    public static final int ID_INDEX = 0;
    public static final int ID_ULTRACINE_INDEX = 1;
    public static final int NOMBRE_INDEX = 2;
    public static final int DOMINIO_INDEX = 3;
    public static final int REFERENCIA_INDEX = 4;
    public static final int LATITUD_INDEX = 5;
    public static final int LONGITUD_INDEX = 6;
    public static final int RADIO_INDEX = 7;
    public static final int REFRESH_INDEX = 8;

    private static ComplejosDAO complejosDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private ComplejosDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    public static ComplejosDAO getInstance(Context context) {
        if (complejosDAO == null)
            complejosDAO = new ComplejosDAO(context);
        return complejosDAO;
    }

    /**
     * The local id is not inserted; the database assigns it.
     */
    public boolean insertLista(List<Complejo> complejos) {
        db = openDatabase();
        // All rows go in one transaction: if anything throws, endTransaction runs without
        // setTransactionSuccessful and every row of the list is rolled back.
        db.beginTransaction();
        try {
            for (Complejo complejo : complejos) {
                ContentValues cv = new ContentValues();
                cv.put(ID_ULTRACINE, complejo.getIdUltracine());
                cv.put(NOMBRE, complejo.getNombre());
                cv.put(DOMINIO, complejo.getDominio());
                cv.put(REFERENCIA, complejo.getReferencia());
                cv.put(LATITUD, complejo.getLatitud());
                cv.put(LONGITUD, complejo.getLongitud());
                cv.put(RADIO, complejo.getGeofenceNotificationRadius());
                cv.put(REFRESH, complejo.getGeofenceNotificationTimeRefresh());
                // No check for an existing row, so inserting the same list twice stores each
                // complex twice. SQLiteDatabase.insert returns -1 for a failed row rather than
                // throwing, so such a row does not make this method return false.
                db.insert(TABLA, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The finally block still runs after this return, so the transaction ends and the open
            // count is released.
            return false;
        } finally {
            db.endTransaction();
            closeDatabase();
        }
        // An empty list commits an empty transaction and still returns true.
        return true;
    }

    public ArrayList<Complejo> getComplejos() {
        db = openDatabase();
        // An empty table gives an empty list, not null.
        ArrayList<Complejo> complejos = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLA + " ORDER BY " + ID, null);
        while (cursor.moveToNext()) {
            complejos.add(leerComplejo(cursor));
        }
        cursor.close();
        closeDatabase();
        return complejos;
    }

    /**
     * Returns null when no complex has that name.
     */
    public Complejo getComplejo(String nombre) {
        db = openDatabase();
        Complejo complejo = null;
        // The name is passed as a bound argument; if several rows share it, only the first row the
        // query returns is used.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLA + " WHERE " + NOMBRE + "=?", new String[]{nombre});
        if (cursor.moveToFirst()) {
            complejo = leerComplejo(cursor);
        }
        cursor.close();
        closeDatabase();
        return complejo;
    }

    /**
     * The geofence values may be missing; they are read back as null then.
     */
    private Complejo leerComplejo(Cursor cursor) {
        // These indexes follow the column order of SELECT *, so they have to change whenever the
        // table's column order does.
        return new Complejo(cursor.getLong(ID_INDEX),
                cursor.getLong(ID_ULTRACINE_INDEX),
                cursor.getString(NOMBRE_INDEX),
                cursor.getString(DOMINIO_INDEX),
                cursor.getString(REFERENCIA_INDEX),
                cursor.isNull(LATITUD_INDEX) ? null : cursor.getFloat(LATITUD_INDEX),
                cursor.isNull(LONGITUD_INDEX) ? null : cursor.getFloat(LONGITUD_INDEX),
                cursor.isNull(RADIO_INDEX) ? null : cursor.getFloat(RADIO_INDEX),
                cursor.isNull(REFRESH_INDEX) ? null : cursor.getLong(REFRESH_INDEX));
    }

    public int allDelete() {
        db = openDatabase();
        // A where clause of "1" matches every row and, unlike a null clause, makes delete return
        // the number of rows removed.
        int retorno = db.delete(TABLA, "1", null);
        closeDatabase();
        return retorno;
    }

    /**
     * Reference count shared by all methods of this instance; every call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Example: two opens in a row take the counter to 1, where the handle is fetched, then to
        // 2, where the same handle is returned; the two closes take it to 1, where it is kept
        // open, then to 0, where it is closed.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Must follow an openDatabase call; the handle is closed only when the last outstanding open
     * is released.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
