/*
 * Keeps the list of upcoming movies in the "estrenos" table. insertLista writes a list of Estreno
 * in one transaction, getEstrenos rebuilds every row as an Estreno, and allDelete clears the
 * table, so a refresh is allDelete followed by insertLista. Every method brackets its work with
 * openDatabase and closeDatabase, which share one reference count and one handle in this instance.
 * Values go in by column name and come back by the *_INDEX positions, which must follow
 * DataBaseHelper's column order.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "estrenos" table, with the same columns as "peliculas" but codigo_ultracine.
 */
public class EstrenosDAO {

    public static final String TABLA = "estrenos";

    public static final String CODIGO = "codigo";
    public static final String NOMBRE = "nombre";
    public static final String DURACION = "duracion";
    public static final String GENERO = "genero";
    public static final String CLASIFICACION = "clasificacion";
    public static final String CARTELERA = "cartelera";
    public static final String TRAILER = "trailer";
    public static final String SINOPSIS = "sinopsis";
    public static final String TIPO = "tipo";
    public static final String IMAGENES = "imagenes";

    /**
     * Zero-based positions in SELECT *; they must stay in step with the CREATE TABLE for
     * "estrenos", or every field is read from the wrong column.
     */
    public static final int CODIGO_INDEX = 0;
    public static final int NOMBRE_INDEX = 1;
    public static final int DURACION_INDEX = 2;
    public static final int GENERO_INDEX = 3;
    public static final int CLASIFICACION_INDEX = 4;
    public static final int CARTELERA_INDEX = 5;
    public static final int TRAILER_INDEX = 6;
    public static final int SINOPSIS_INDEX = 7;
    public static final int TIPO_INDEX = 8;
    public static final int IMAGENES_INDEX = 9;

    private static EstrenosDAO estrenosDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Counts the open calls of this DAO only; each of the other DAOs counts its own.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private EstrenosDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    /**
     * Builds the single instance on the first call; later calls return it and do not use their
     * context.
     */
    public static EstrenosDAO getInstance(Context context) {
        if (estrenosDAO == null)
            estrenosDAO = new EstrenosDAO(context);
        return estrenosDAO;
    }

    public boolean insertLista(List<Estreno> estrenos) {
        db = openDatabase();
        // A throw in the loop skips setTransactionSuccessful, so endTransaction rolls back every
        // row inserted so far and false is returned; finally still closes the database. An empty
        // list commits nothing and returns true.
        db.beginTransaction();
        try {
            for (Estreno estreno : estrenos) {
                ContentValues cv = new ContentValues();
                cv.put(CODIGO, estreno.getCodigo());
                cv.put(NOMBRE, estreno.getNombre());
                cv.put(DURACION, estreno.getDuracion());
                cv.put(GENERO, estreno.getGenero());
                cv.put(CLASIFICACION, estreno.getClasificacion());
                // The boolean is stored as 1 or 0; getEstrenos turns only 1 back into true.
                cv.put(CARTELERA, (estreno.getCartelera()) ? 1 : 0);
                cv.put(TRAILER, estreno.getUrlTrailer());
                cv.put(SINOPSIS, estreno.getSinopsis());
                cv.put(TIPO, estreno.getTipo());
                cv.put(IMAGENES, estreno.getImagenes());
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

    public ArrayList<Estreno> getEstrenos() {
        db = openDatabase();
        ArrayList<Estreno> estrenos = new ArrayList<>();
        // There is no ORDER BY, so the movies come in whatever order SQLite returns them; an empty
        // table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLA, null);
        while (cursor.moveToNext()) {
            estrenos.add(new Estreno(cursor.getInt(CODIGO_INDEX),
                    cursor.getString(NOMBRE_INDEX),
                    cursor.getInt(DURACION_INDEX),
                    cursor.getString(GENERO_INDEX),
                    cursor.getString(CLASIFICACION_INDEX),
                    cursor.getInt(CARTELERA_INDEX) == 1,
                    cursor.getString(TRAILER_INDEX),
                    cursor.getString(SINOPSIS_INDEX),
                    cursor.getString(TIPO_INDEX),
                    cursor.getString(IMAGENES_INDEX)));
        }
        cursor.close();
        closeDatabase();
        return estrenos;
    }

    public int allDelete() {
        db = openDatabase();
        // The where clause "1" matches every row and makes delete return the number of rows
        // removed.
        int retorno = db.delete(TABLA, "1", null);
        closeDatabase();
        return retorno;
    }

    /**
     * Reference count shared by all methods of this instance; every call must be paired with
     * closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Only the first of overlapping calls gets the writable database; later calls reuse the
        // same handle.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The database closes when the count drops back to 0. For example, opens count 1 and 2,
        // and closes count 1 and then 0, so only the second close shuts it.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
