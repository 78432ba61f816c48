/*
 * Caches ticket sales in the local ventas table through one shared instance from getInstance:
 * insertLista writes a batch, getVentas and getVenta read rows back, and allDelete empties the
 * table. All access goes through openDatabase and closeDatabase, which reference-count one
 * writable connection kept in db, so every method pairs the two calls. Flags such as canjeada, 3D
 * and subtitulada are stored as 1 or 0 and become booleans again on read.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VentasDAO {

    public static final String ID="id";
    public static final String FECHA="fecha";
    public static final String FECHA_FORMATO="fecha_formato";
    public static final String TOTAL="total";
    public static final String TIPO_VENTA="tipo_venta";
    public static final String CODIGO_BARRAS="codigo_barras";
    public static final String CANJEADA="canjeada";
    public static final String _3D="_3d";
    public static final String NOMBRE_PELICULA="nombre_pelicula";
    public static final String FECHA_FUNCION="fecha_funcion";
    public static final String SUBTITULADA="subtitulada";
    public static final String SALA="sala";
    public static final String PELICULA_CODIGO="pelicula_codigo";
    public static final String PELICULA_IMAGENES="pelicula_imagenes";

    /**
     * Column positions in a SELECT * row, used instead of looking columns up by name; they must
     * follow the table's column order. For example, position 13 has to be pelicula_imagenes.
     */
    public static final int ID_INDEX=0;
    public static final int FECHA_INDEX=1;
    public static final int FECHA_FORMATO_INDEX=2;
    public static final int TOTAL_INDEX=3;
    public static final int TIPO_VENTA_INDEX=4;
    public static final int CODIGO_BARRAS_INDEX=5;
    public static final int CANJEADA_INDEX=6;
    public static final int _3D_INDEX=7;
    public static final int NOMBRE_PELICULA_INDEX=8;
    public static final int FECHA_FUNCION_INDEX=9;
    public static final int SUBTITULADA_INDEX=10;
    public static final int SALA_INDEX=11;
    public static final int PELICULA_CODIGO_INDEX=12;
    public static final int PELICULA_IMAGENES_INDEX=13;


    private static VentasDAO ventasDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    private Context mContext;

    /**
     * Open-call count that lets overlapping methods share one connection; only the call that
     * brings it back to zero closes db.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Builds the helper on the cinexocorpdb database at version 34, the same name and version the
     * other DAOs use.
     */
    private VentasDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
        mContext=context;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static VentasDAO getInstance(Context context){
            if(ventasDAO==null)
                ventasDAO=new VentasDAO(context);
            return ventasDAO;
    }

    /**
     * Inserts every sale in one transaction, taking each row's id from the Venta rather than
     * leaving it to the table. If anything throws, endTransaction rolls back the whole batch and
     * false is returned. A row rejected by insert yields -1 without throwing and is not checked.
     * An empty list returns true.
     */
    public boolean insertLista(List<Venta> ventas){
        db=openDatabase();
        db.beginTransaction();
        try{
            for(Venta venta : ventas){
                ContentValues cv= new ContentValues();
                cv.put(ID,venta.getId());
                cv.put(FECHA,venta.getFecha());
                cv.put(FECHA_FORMATO,venta.getFechaFormato());
                cv.put(TOTAL,venta.getTotal());
                cv.put(TIPO_VENTA,venta.getTipoVenta());
                cv.put(CODIGO_BARRAS,venta.getCodigoBarras());
                // Booleans are written as 1 or 0; the reads count only 1 as true.
                cv.put(CANJEADA,(venta.isCanjeada())?1:0);
                cv.put(_3D,(venta.is3d())?1:0);
                cv.put(NOMBRE_PELICULA,venta.getNombrePelicula());
                cv.put(FECHA_FUNCION,venta.getFechaFuncion());
                cv.put(SUBTITULADA,(venta.isSubtitulada())?1:0);
                cv.put(SALA,venta.getSala());
                cv.put(PELICULA_CODIGO,venta.getPeliculaCodigo());
                cv.put(PELICULA_IMAGENES,venta.getPeliculaImagenes());

                db.insert("ventas",null,cv);
            }
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            // Runs on every path, including the early return, so the transaction ends and the open
            // count is released.
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }


    /**
     * Returns every stored sale in cursor order; an empty table gives an empty list.
     */
    public ArrayList<Venta> getVentas()
    {
        db=openDatabase();
        ArrayList<Venta> ventas=new ArrayList<Venta>();
        String SELECT="SELECT * FROM ventas";

        Cursor cursor=db.rawQuery(SELECT,null);

        if (cursor.moveToFirst())
        {
            do{
                Venta v=new Venta();
                v.setId(cursor.getLong(ID_INDEX));
                v.setFecha(cursor.getString(FECHA_INDEX));
                v.setFechaFormato(cursor.getString(FECHA_FORMATO_INDEX));
                v.setTotal(cursor.getDouble(TOTAL_INDEX));
                v.setTipoVenta(cursor.getString(TIPO_VENTA_INDEX));
                v.setCodigoBarras(cursor.getString(CODIGO_BARRAS_INDEX));
                v.setCanjeada(cursor.getInt(CANJEADA_INDEX) == 1);
                v.set3d(cursor.getInt(_3D_INDEX) == 1);
                v.setNombrePelicula(cursor.getString(NOMBRE_PELICULA_INDEX));
                v.setFechaFuncion(cursor.getString(FECHA_FUNCION_INDEX));
                v.setSubtitulada(cursor.getInt(SUBTITULADA_INDEX)==1);
                v.setSala(cursor.getString(SALA_INDEX));
                v.setPeliculaCodigo(cursor.getLong(PELICULA_CODIGO_INDEX));
                v.setPeliculaImagenes(cursor.getString(PELICULA_IMAGENES_INDEX));

                ventas.add(v);
            }while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return ventas;
    }

    /**
     * Looks up one sale by id. When no row matches, the freshly created Venta is returned with its
     * fields unset rather than null, unlike PeliculasDAO.getPelicula, so callers must tell a miss
     * by its contents.
     */
    public Venta getVenta(long idVenta)
    {
        db=openDatabase();
        Venta v=new Venta();
        String SELECT="SELECT * FROM ventas WHERE "+ID+"='"+idVenta+"'";
        Cursor cursor=db.rawQuery(SELECT,null);
        if (cursor.moveToFirst()) {
            v.setId(cursor.getLong(ID_INDEX));
            v.setFecha(cursor.getString(FECHA_INDEX));
            v.setFechaFormato(cursor.getString(FECHA_FORMATO_INDEX));
            v.setTotal(cursor.getDouble(TOTAL_INDEX));
            v.setTipoVenta(cursor.getString(TIPO_VENTA_INDEX));
            v.setCodigoBarras(cursor.getString(CODIGO_BARRAS_INDEX));
            v.setCanjeada(cursor.getInt(CANJEADA_INDEX) == 1);
            v.set3d(cursor.getInt(_3D_INDEX) == 1);
            v.setNombrePelicula(cursor.getString(NOMBRE_PELICULA_INDEX));
            v.setFechaFuncion(cursor.getString(FECHA_FUNCION_INDEX));
            v.setSubtitulada(cursor.getInt(SUBTITULADA_INDEX)==1);
            v.setSala(cursor.getString(SALA_INDEX));
            v.setPeliculaCodigo(cursor.getLong(PELICULA_CODIGO_INDEX));
            v.setPeliculaImagenes(cursor.getString(PELICULA_IMAGENES_INDEX));
        }
        cursor.close();
        closeDatabase();
        return v;
    }

    public int allDelete(){
        db=openDatabase();
        // The where clause "1" matches every row, so all sales are removed and the number deleted
        // is returned.
        int retorno= db.delete("ventas","1",null);
        closeDatabase();
        return retorno;
    }



    /**
     * Example of the counting: a first call moves 0 to 1 and opens the writable database, and a
     * nested call moves 1 to 2 and reuses the same db.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Each openDatabase needs exactly one matching call here; the connection closes only when the
     * count returns to 0.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
