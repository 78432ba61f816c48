/*
 * Stores the show times in the "funciones" table and answers the app's questions about them: which
 * dates a movie plays, which shows it has on a date, and which shows of any movie remain from a
 * given hour on. The public queries only build SQL and arguments. getFechas reads one text column,
 * and getFunciones maps rows to Funcion, also building its Pelicula from the joined columns when
 * asked. Lists of shows share the ORDEN clause, so late-night shows come last within their date.
 * As in the other DAOs, every query runs between openDatabase and closeDatabase on one
 * reference-counted handle.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DAO for the "funciones" table. fecha is "yyyy-MM-dd" and hora "HH:mm", so both compare as text.
 * Shows from 00:00 to 05:59 are the late-night ("trasnoche") shows of their fecha and are listed
 * after the others of that day.
 */
public class FuncionesDAO {

    public static final String TABLA = "funciones";

    public static final String ID_WEB = "id_web";
    public static final String CODIGO_PELICULA = "codigo_pelicula";
    public static final String FECHA = "fecha";
    public static final String HORA = "hora";
    public static final String CODIGO_SALA = "codigo_sala";
    public static final String SUBTITULADA = "subtitulada";

    /**
     * Positions of the "funciones" columns in SELECT * and in f.*, in the order DataBaseHelper
     * creates them.
     */
    public static final int ID_WEB_INDEX = 0;
    public static final int CODIGO_PELICULA_INDEX = 1;
    public static final int FECHA_INDEX = 2;
    public static final int HORA_INDEX = 3;
    public static final int CODIGO_SALA_INDEX = 4;
    public static final int SUBTITULADA_INDEX = 5;
    /**
     * In the joined queries the columns of "peliculas" follow those of "funciones".
     */
    public static final int PELICULA_INDEX = 6;

    /**
     * End of the late-night block. Hours compare as "HH:mm" text, so "05:59" < "06:00" <= "06:30".
     */
    private static final String FIN_TRASNOCHE = "06:00";
    /**
     * Sorts first by the test hora<'06:00' (0 or 1), then by hora. For example, shows at 23:30,
     * 01:15 and 18:00: 18:00 and 23:30 give 0 and 01:15 gives 1, so the list is 18:00, 23:30,
     * 01:15.
     */
    private static final String ORDEN = " ORDER BY f." + HORA + "<'" + FIN_TRASNOCHE + "', f." + HORA;
    /**
     * f.* comes before p.*, so the movie's columns start at PELICULA_INDEX, 6, right after the six
     * columns of "funciones". The inner join drops shows whose movie is not in "peliculas".
     */
    private static final String SELECT_CON_PELICULA = "SELECT f.*, p.* FROM " + TABLA + " f JOIN peliculas p ON p."
            + PeliculasDAO.CODIGO + "=f." + CODIGO_PELICULA;

    private static FuncionesDAO funcionesDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private FuncionesDAO(Context context) {
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    public static FuncionesDAO getInstance(Context context) {
        if (funcionesDAO == null)
            funcionesDAO = new FuncionesDAO(context);
        return funcionesDAO;
    }

    public boolean insertLista(List<Funcion> funciones) {
        db = openDatabase();
        // One transaction covers the whole list, so any throw rolls back every insert and returns
        // false. The table has no key, so inserting the same shows twice stores them twice.
        db.beginTransaction();
        try {
            for (Funcion funcion : funciones) {
                ContentValues cv = new ContentValues();
                cv.put(ID_WEB, funcion.getIdWeb());
                cv.put(CODIGO_PELICULA, funcion.getCodigoPelicula());
                cv.put(FECHA, funcion.getFechaString());
                cv.put(HORA, funcion.getHora());
                cv.put(CODIGO_SALA, funcion.getCodigoSala());
                cv.put(SUBTITULADA, funcion.getSubtitulada());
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
     * Dates from fecha on that have shows of the movie, in order.
     */
    public ArrayList<String> getFechasPelicula(String fecha, int codPelicula) {
        // The fecha argument is compared as text, so it needs the same form as the stored dates.
        // DISTINCT with ORDER BY gives each day once, earliest first.
        return getFechas("SELECT DISTINCT " + FECHA + " FROM " + TABLA + " WHERE " + CODIGO_PELICULA + "=? AND "
                + FECHA + ">=? ORDER BY " + FECHA, new String[]{String.valueOf(codPelicula), fecha});
    }

    /**
     * Every date with shows of the movie, in order.
     */
    public ArrayList<String> getFechasFuncionesPelicula(int codPelicula) {
        return getFechas("SELECT DISTINCT " + FECHA + " FROM " + TABLA + " WHERE " + CODIGO_PELICULA + "=? ORDER BY "
                + FECHA, new String[]{String.valueOf(codPelicula)});
    }

    /**
     * Reads column 0 only, so the select passed in must return the date as its first column.
     */
    private ArrayList<String> getFechas(String select, String[] args) {
        db = openDatabase();
        ArrayList<String> fechas = new ArrayList<>();
        Cursor cursor = db.rawQuery(select, args);
        while (cursor.moveToNext()) {
            fechas.add(cursor.getString(0));
        }
        cursor.close();
        closeDatabase();
        return fechas;
    }

    /**
     * Shows of the movie on fecha, without their Pelicula.
     */
    public ArrayList<Funcion> getFuncionesAMotrarPorFecha(String fecha, int codPelicula) {
        // Only f.* is selected, so conPelicula must be false here; a movie with no shows that day
        // gives an empty list.
        return getFunciones("SELECT f.* FROM " + TABLA + " f WHERE f." + FECHA + "=? AND f." + CODIGO_PELICULA + "=?" + ORDEN,
                new String[]{fecha, String.valueOf(codPelicula)}, false);
    }

    /**
     * Shows of fecha from hora on, its late-night shows included, each with its Pelicula.
     */
    public ArrayList<Funcion> getFuncionesPorHoraDia(String fecha, String hora) {
        // Keeps the shows at or after hora plus every late-night show of fecha. For example, with
        // hora "20:00", shows at 21:00 and 01:00 are kept and 18:00 is not.
        return getFunciones(SELECT_CON_PELICULA + " WHERE f." + FECHA + "=? AND (f." + HORA + ">=? OR f." + HORA + "<?)" + ORDEN,
                new String[]{fecha, hora, FIN_TRASNOCHE}, true);
    }

    /**
     * Late-night shows of fecha (the day before, after midnight) from hora on, each with its
     * Pelicula.
     */
    public ArrayList<Funcion> getFuncionesPorHoraTrasnoche(String fecha, String hora) {
        // Both bounds apply. With hora "00:30", a show at 01:00 is kept, while shows at 00:15 and
        // 22:00 are not.
        return getFunciones(SELECT_CON_PELICULA + " WHERE f." + FECHA + "=? AND f." + HORA + ">=? AND f." + HORA + "<?" + ORDEN,
                new String[]{fecha, hora, FIN_TRASNOCHE}, true);
    }

    /**
     * Returns null when no show has that id.
     */
    public Funcion getFuncion(int idWeb) {
        // There is no ORDER BY; if several rows share the id, the first one returned is used. The
        // Pelicula of the result is not set.
        ArrayList<Funcion> funciones = getFunciones("SELECT * FROM " + TABLA + " WHERE " + ID_WEB + "=?",
                new String[]{String.valueOf(idWeb)}, false);
        return funciones.isEmpty() ? null : funciones.get(0);
    }

    private ArrayList<Funcion> getFunciones(String select, String[] args, boolean conPelicula) {
        db = openDatabase();
        ArrayList<Funcion> funciones = new ArrayList<>();
        Cursor cursor = db.rawQuery(select, args);
        while (cursor.moveToNext()) {
            Funcion funcion = new Funcion(cursor.getInt(ID_WEB_INDEX),
                    cursor.getInt(CODIGO_PELICULA_INDEX),
                    cursor.getString(FECHA_INDEX),
                    cursor.getString(HORA_INDEX),
                    cursor.getInt(CODIGO_SALA_INDEX),
                    cursor.getString(SUBTITULADA_INDEX));
            if (conPelicula) {
                // Each movie column is read at PELICULA_INDEX plus its PeliculasDAO index; for
                // example, the column at index 0 of "peliculas" is read at 6.
                funcion.setPelicula(new Pelicula(cursor.getInt(PELICULA_INDEX + PeliculasDAO.CODIGO_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.NOMBRE_INDEX),
                        cursor.getInt(PELICULA_INDEX + PeliculasDAO.DURACION_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.GENERO_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.CLASIFICACION_INDEX),
                        cursor.getInt(PELICULA_INDEX + PeliculasDAO.CARTELERA_INDEX) == 1,
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.TRAILER_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.SINOPSIS_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.TIPO_INDEX),
                        cursor.getString(PELICULA_INDEX + PeliculasDAO.IMAGENES_INDEX),
                        cursor.getInt(PELICULA_INDEX + PeliculasDAO.CODIGO_ULTRACINE_INDEX)));
            }
            funciones.add(funcion);
        }
        cursor.close();
        closeDatabase();
        return funciones;
    }

    public int allDelete() {
        db = openDatabase();
        // The where clause "1" deletes every row and makes delete return how many rows were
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
        // The first of overlapping calls opens the database; later calls reuse the handle.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // The handle closes only when the count returns to 0.
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
