/*
 * Stores and reads movie rows in the local SQLite table peliculas through one shared instance
 * obtained from getInstance. Every public read or write opens the database with openDatabase and
 * releases it with closeDatabase, which reference-count a single writable connection kept in the
 * db field, so each method pairs the two calls. Rows are read with SELECT * and mapped by the
 * fixed *_INDEX positions, while insertLista writes them by the column-name constants.
 * getPeliculas also asks FuncionesDAO for each movie's dates, so its result depends on function
 * data already being stored.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PeliculasDAO {

    /**
     * Column names used as ContentValues keys and in WHERE clauses; they must match the columns of
     * the peliculas table.
     */
    public static final String CODIGO="codigo";
    public static final String NOMBRE="nombre";
    public static final String DURACION="duracion";
    public static final String GENERO="genero";
    public static final String CLASIFICACION="clasificacion";
    public static final String CARTELERA="cartelera";
    public static final String TRAILER="trailer";
    public static final String SINOPSIS="sinopsis";
    public static final String TIPO="tipo";
    public static final String IMAGENES="imagenes";
    public static final String CODIGO_ULTRACINE="codigo_ultracine";

    /**
     * Positions of the columns in a SELECT * row, used instead of looking columns up by name, so
     * they must follow the table's column order; for example, cursor column 10 has to be
     * codigo_ultracine.
     */
    public static final int CODIGO_INDEX=0;
    public static final int NOMBRE_INDEX=1;
    public static final int DURACION_INDEX=2;
    public static final int GENERO_INDEX=3;
    public static final int CLASIFICACION_INDEX=4;
    public static final int CARTELERA_INDEX=5;
    public static final int TRAILER_INDEX=6;
    public static final int SINOPSIS_INDEX=7;
    public static final int TIPO_INDEX=8;
    public static final int IMAGENES_INDEX=9;
    public static final int CODIGO_ULTRACINE_INDEX=10;

    private static PeliculasDAO peliculasDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    private Context mContext;

    /**
     * Count of callers currently holding the connection, so that overlapping calls share one open
     * db instead of closing it under each other.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Builds the helper on the cinexocorpdb database at version 34, the same name and version the
     * other DAOs pass; the context is kept for creating FuncionesDAO.
     */
    private PeliculasDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
        mContext=context;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static PeliculasDAO getInstance(Context context){
            if(peliculasDAO==null)
                peliculasDAO=new PeliculasDAO(context);
            return peliculasDAO;
    }

    /**
     * Inserts the whole list in one transaction. If any step throws, setTransactionSuccessful is
     * skipped, endTransaction rolls back every row of the batch and false is returned.
     * SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing, and that
     * result is not checked here. An empty list commits nothing and returns true.
     */
    public boolean insertLista(List<Pelicula> peliculas){
        db=openDatabase();
        db.beginTransaction();
        try{
            for(Pelicula peli : peliculas){
                ContentValues cv= new ContentValues();
                cv.put(CODIGO,peli.getCodigo());
                cv.put(NOMBRE,peli.getNombre());
                cv.put(DURACION,peli.getDuracion());
                cv.put(GENERO,peli.getGenero());
                cv.put(CLASIFICACION,peli.getClasificacion());
                // Stored as 1 or 0; the reads treat only 1 as true.
                cv.put(CARTELERA,(peli.getCartelera())?1:0);
                cv.put(TRAILER,peli.getUrlTrailer());
                cv.put(SINOPSIS,peli.getSinopsis());
                cv.put(TIPO,peli.getTipo());
                cv.put(IMAGENES,peli.getImagenes());
                cv.put(CODIGO_ULTRACINE,peli.getCodigoUltraCine());
                db.insert("peliculas",null,cv);
            }
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            // Runs on every path, including the early return, so the transaction always ends and
            // the open count is released.
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }


    /**
     * Keeps only movies for which FuncionesDAO.getFechasPelicula returns a non-empty list for
     * fecha and the movie's codigo; a null or empty list drops the movie, and an empty table gives
     * an empty list. codigo_ultracine is not copied into the results.
     */
    public ArrayList<Pelicula> getPeliculas(String fecha)
    {
        db=openDatabase();
        ArrayList<Pelicula> peliculas=new ArrayList<>();
        String SELECT="SELECT * FROM peliculas";

        Cursor cursor=db.rawQuery(SELECT,null);
        FuncionesDAO funcionesDAO=FuncionesDAO.getInstance(mContext);
        if (cursor.moveToFirst())
        {
            do{
                Pelicula p=new Pelicula();
                p.setCodigo(cursor.getInt(CODIGO_INDEX));
                p.setNombre(cursor.getString(NOMBRE_INDEX));
                p.setDuracion(cursor.getInt(DURACION_INDEX));
                p.setGenero(cursor.getString(GENERO_INDEX));
                p.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                p.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                p.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                p.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                p.setTipo(cursor.getString(TIPO_INDEX));
                p.setImagenes(cursor.getString(IMAGENES_INDEX));

                // One extra lookup per row, made while this cursor is still open.
                ArrayList<String> fechas=funcionesDAO.getFechasPelicula(fecha,p.getCodigo());

                if(fechas!=null && !fechas.isEmpty())
                peliculas.add(p);
            }while (cursor.moveToNext());

        }
        cursor.close();
        closeDatabase();
        return peliculas;
    }

    /**
     * Same mapping as getPeliculas without the date filter, so every stored row is returned.
     */
    public ArrayList<Pelicula> getPeliculasTodas()
    {
        db=openDatabase();
        ArrayList<Pelicula> peliculas=new ArrayList<>();
        String SELECT="SELECT * FROM peliculas";

        Cursor cursor=db.rawQuery(SELECT,null);
        if (cursor.moveToFirst())
        {
            do{
                Pelicula p=new Pelicula();
                p.setCodigo(cursor.getInt(CODIGO_INDEX));
                p.setNombre(cursor.getString(NOMBRE_INDEX));
                p.setDuracion(cursor.getInt(DURACION_INDEX));
                p.setGenero(cursor.getString(GENERO_INDEX));
                p.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                p.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                p.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                p.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                p.setTipo(cursor.getString(TIPO_INDEX));
                p.setImagenes(cursor.getString(IMAGENES_INDEX));

                peliculas.add(p);
            }while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return peliculas;
    }

    /**
     * Returns null when no row has that codigo; if several match, only the first is mapped.
     */
    public Pelicula getPelicula(int codigo)
    {
        db=openDatabase();
        Pelicula p=new Pelicula();
        String SELECT="SELECT * FROM peliculas WHERE "+CODIGO+"='"+codigo+"'";
        Cursor cursor=db.rawQuery(SELECT,null);
        if(cursor.getCount()!=0)
        {
            if (cursor.moveToFirst()) {
                p.setCodigo(cursor.getInt(CODIGO_INDEX));
                p.setNombre(cursor.getString(NOMBRE_INDEX));
                p.setDuracion(cursor.getInt(DURACION_INDEX));
                p.setGenero(cursor.getString(GENERO_INDEX));
                p.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                p.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                p.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                p.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                p.setTipo(cursor.getString(TIPO_INDEX));
                p.setImagenes(cursor.getString(IMAGENES_INDEX));
            }
        }
        else
            p=null;
        cursor.close();
        closeDatabase();
        return p;
    }

    /**
     * Método para obtener una película por el código de Ultra Cine que trae la película
     */

    public Pelicula getPeliculaUltraId(int ultracine)
    {
        // Unlike the other reads, this one also fills codigoUltraCine. Returns null when no row
        // has the given code.
        db=openDatabase();
        Pelicula p=new Pelicula();
        String SELECT="SELECT * FROM peliculas WHERE "+CODIGO_ULTRACINE+"='"+ultracine+"'";
        Cursor cursor=db.rawQuery(SELECT,null);
        if(cursor.getCount()!=0)
        {
            if (cursor.moveToFirst()) {
                p.setCodigo(cursor.getInt(CODIGO_INDEX));
                p.setNombre(cursor.getString(NOMBRE_INDEX));
                p.setDuracion(cursor.getInt(DURACION_INDEX));
                p.setGenero(cursor.getString(GENERO_INDEX));
                p.setClasificacion(cursor.getString(CLASIFICACION_INDEX));
                p.setCartelera(cursor.getInt(CARTELERA_INDEX) == 1);
                p.setUrlTrailer(cursor.getString(TRAILER_INDEX));
                p.setSinopsis(cursor.getString(SINOPSIS_INDEX));
                p.setTipo(cursor.getString(TIPO_INDEX));
                p.setImagenes(cursor.getString(IMAGENES_INDEX));
                p.setCodigoUltraCine(cursor.getInt(CODIGO_ULTRACINE_INDEX));
            }
        }
        else
            p=null;
        cursor.close();
        closeDatabase();
        return p;
    }

    //Delete methods

    public int allDelete(){
        db=openDatabase();
        // The where clause "1" is true for every row, so all movies are removed and the number
        // deleted is returned.
        int retorno= db.delete("peliculas","1",null);
        closeDatabase();
        return retorno;
    }



    /**
     * Only the call that raises the count from 0 to 1 obtains the writable database; other callers
     * get the same db. Example: two overlapping calls raise the count to 2, the first close drops
     * it to 1 and leaves db open, and the second drops it to 0 and closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Closes the connection only when the count falls back to zero.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
