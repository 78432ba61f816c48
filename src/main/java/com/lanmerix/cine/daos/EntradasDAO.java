/*
 * Stores and reads the purchased tickets kept in the "entradas" table, one row per ticket, linked
 * to its sale by venta_id. Callers get the single instance through getInstance. Each method opens
 * the database through the shared reference count, does its work and closes it again, so
 * openDatabase and closeDatabase bracket every call. Reads map cursor columns by the *_INDEX
 * positions, which must match the column order DataBaseHelper creates.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Entrada;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "entradas" table: the tickets of the user's purchases, each with its venta id.
 */
public class EntradasDAO {

    public static final String TABLA = "entradas";

    public static final String VENTA_ID = "venta_id";
    public static final String DESCRIPCION = "descripcion";
    public static final String PRECIO = "precio";
    public static final String BUTACA = "butaca";

    /**
     * Zero-based positions of the columns in SELECT *, in the order the table is created; changing
     * one without changing the CREATE TABLE breaks every read.
     */
    public static final int VENTA_ID_INDEX = 0;
    public static final int DESCRIPCION_INDEX = 1;
    public static final int PRECIO_INDEX = 2;
    public static final int BUTACA_INDEX = 3;

    private static EntradasDAO entradasDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Counts open calls on this DAO only; the other DAOs keep their own helper and counter.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private EntradasDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    public static EntradasDAO getInstance(Context context) {
        if (entradasDAO == null)
            entradasDAO = new EntradasDAO(context);
        return entradasDAO;
    }

    public boolean insertLista(List<Entrada> entradas) {
        db = openDatabase();
        // The whole list runs in one transaction. If any step throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back every row and the method returns false after finally
        // has closed the database. An empty list commits nothing and returns true.
        db.beginTransaction();
        try {
            for (Entrada entrada : entradas) {
                ContentValues cv = new ContentValues();
                cv.put(VENTA_ID, entrada.getVentaId());
                cv.put(DESCRIPCION, entrada.getDescripcion());
                cv.put(PRECIO, entrada.getPrecio());
                cv.put(BUTACA, entrada.getButaca());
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

    public ArrayList<Entrada> getEntradasVenta(long idVenta) {
        db = openDatabase();
        ArrayList<Entrada> entradas = new ArrayList<>();
        // There is no ORDER BY, so the tickets of the sale come back in no set order; an id with
        // no tickets gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLA + " WHERE " + VENTA_ID + "=?",
                new String[]{String.valueOf(idVenta)});
        while (cursor.moveToNext()) {
            entradas.add(new Entrada(cursor.getLong(VENTA_ID_INDEX),
                    cursor.getString(DESCRIPCION_INDEX),
                    cursor.getDouble(PRECIO_INDEX),
                    cursor.getString(BUTACA_INDEX)));
        }
        cursor.close();
        closeDatabase();
        return entradas;
    }

    public int getCantidadEntradasVenta(long idVenta) {
        db = openDatabase();
        // queryNumEntries runs a COUNT over the matching rows and returns a long, which is cut to
        // int here.
        int cantidad = (int) DatabaseUtils.queryNumEntries(db, TABLA, VENTA_ID + "=?",
                new String[]{String.valueOf(idVenta)});
        closeDatabase();
        return cantidad;
    }

    public int allDelete() {
        db = openDatabase();
        // The where clause "1" matches every row and makes delete report how many rows it removed.
        int retorno = db.delete(TABLA, "1", null);
        closeDatabase();
        return retorno;
    }

    /**
     * Reference count shared by all methods of this instance; every call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping calls opens the database; for example, two overlapping
        // calls count 1 then 2 and share one handle.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The handle is closed only when the last open call is closed and the count gets back to
        // 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
