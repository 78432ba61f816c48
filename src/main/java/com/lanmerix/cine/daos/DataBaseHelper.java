package com.lanmerix.cine.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of every DAO. The DAOs read SELECT * by position, so each table's columns
 * are created in the order of its DAO's *_INDEX constants.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Lists every table that onCreate creates. A table left out here survives an upgrade, and
     * onCreate then fails on its CREATE TABLE because the table already exists.
     */
    private static final String[] TABLAS = {"peliculas", "ventas", "push_message", "complejos", "entradas",
            "estrenos", "funciones", "notificaciones", "notificaciones_geofence"};

    /**
     * Every DAO builds its own helper with the same file name and version, so they all open one
     * database file. Changing the version in only some DAOs gives helpers that disagree on the
     * schema version.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table has no key, so a repeated codigo is kept as another row. FuncionesDAO joins
        // on codigo, so each duplicate repeats the joined show.
        db.execSQL("CREATE TABLE peliculas (codigo INTEGER, nombre TEXT, duracion INTEGER, genero TEXT, "
                + "clasificacion TEXT, cartelera INTEGER, trailer TEXT, sinopsis TEXT, tipo TEXT, imagenes TEXT, "
                + "codigo_ultracine INTEGER)");
        // id comes from the server, so a repeated id is rejected.
        db.execSQL("CREATE TABLE ventas (id INTEGER PRIMARY KEY, fecha TEXT, fecha_formato TEXT, total REAL, "
                + "tipo_venta TEXT, codigo_barras TEXT, canjeada INTEGER, _3d INTEGER, nombre_pelicula TEXT, "
                + "fecha_funcion TEXT, subtitulada INTEGER, sala TEXT, pelicula_codigo INTEGER, pelicula_imagenes TEXT)");
        // AUTOINCREMENT keeps SQLite from reusing ids, even after every row is deleted.
        db.execSQL("CREATE TABLE push_message (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT, "
                + "message TEXT, pelicula_id INTEGER, codigo_barra TEXT, fecha_hora INTEGER, complejo_id INTEGER, "
                + "complejo_nombre TEXT, image TEXT, video TEXT)");
        // Without AUTOINCREMENT the ids start again from 1 after all rows are deleted, so a complex
        // keeps its local id across syncs while the list keeps its order.
        db.execSQL("CREATE TABLE " + ComplejosDAO.TABLA + " (" + ComplejosDAO.ID + " INTEGER PRIMARY KEY, "
                + ComplejosDAO.ID_ULTRACINE + " INTEGER, " + ComplejosDAO.NOMBRE + " TEXT, " + ComplejosDAO.DOMINIO + " TEXT, "
                + ComplejosDAO.REFERENCIA + " TEXT, " + ComplejosDAO.LATITUD + " REAL, " + ComplejosDAO.LONGITUD + " REAL, "
                + ComplejosDAO.RADIO + " REAL, " + ComplejosDAO.REFRESH + " INTEGER)");
        // With no key, the same ticket inserted twice is stored twice. Rows are found only by
        // venta_id.
        db.execSQL("CREATE TABLE " + EntradasDAO.TABLA + " (" + EntradasDAO.VENTA_ID + " INTEGER, "
                + EntradasDAO.DESCRIPCION + " TEXT, " + EntradasDAO.PRECIO + " REAL, " + EntradasDAO.BUTACA + " TEXT)");
        db.execSQL("CREATE TABLE " + EstrenosDAO.TABLA + " (" + EstrenosDAO.CODIGO + " INTEGER, "
                + EstrenosDAO.NOMBRE + " TEXT, " + EstrenosDAO.DURACION + " INTEGER, " + EstrenosDAO.GENERO + " TEXT, "
                + EstrenosDAO.CLASIFICACION + " TEXT, " + EstrenosDAO.CARTELERA + " INTEGER, " + EstrenosDAO.TRAILER + " TEXT, "
                + EstrenosDAO.SINOPSIS + " TEXT, " + EstrenosDAO.TIPO + " TEXT, " + EstrenosDAO.IMAGENES + " TEXT)");
        db.execSQL("CREATE TABLE " + FuncionesDAO.TABLA + " (" + FuncionesDAO.ID_WEB + " INTEGER, "
                + FuncionesDAO.CODIGO_PELICULA + " INTEGER, " + FuncionesDAO.FECHA + " TEXT, " + FuncionesDAO.HORA + " TEXT, "
                + FuncionesDAO.CODIGO_SALA + " INTEGER, " + FuncionesDAO.SUBTITULADA + " TEXT)");
        // pelicula_id is TEXT here but INTEGER in push_message. Values keep the type they were
        // inserted with.
        db.execSQL("CREATE TABLE " + NotificacionesDAO.TABLA + " (" + NotificacionesDAO.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NotificacionesDAO.TYPE + " INTEGER, " + NotificacionesDAO.MESSAGE + " TEXT, " + NotificacionesDAO.PELICULA_ID + " TEXT, "
                + NotificacionesDAO.COMPLEJO_NOMBRE + " TEXT, " + NotificacionesDAO.CREATED_AT + " INTEGER)");
        db.execSQL("CREATE TABLE " + NotificacionesGeofenceDAO.TABLA + " (" + NotificacionesGeofenceDAO.COMPLEJO_ID + " INTEGER, "
                + NotificacionesGeofenceDAO.TITTLE + " TEXT, " + NotificacionesGeofenceDAO.MESSAGE + " TEXT, "
                + NotificacionesGeofenceDAO.IMAGE + " TEXT)");
    }

    /**
     * Everything stored is a copy of server data, so an upgrade drops the tables and creates them
     * again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table declares a foreign key, so the drop order does not matter.
        for (String tabla : TABLAS) {
            db.execSQL("DROP TABLE IF EXISTS " + tabla);
        }
        // SQLiteOpenHelper runs onUpgrade inside a transaction. If a CREATE here fails, the drops
        // are rolled back too and the version stays unchanged.
        onCreate(db);
    }
}
