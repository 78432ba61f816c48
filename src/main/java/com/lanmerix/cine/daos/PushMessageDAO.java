/*
 * Saves incoming push messages in the local push_message table and lists or deletes them, through
 * one shared instance from getInstance. Each method opens the database with openDatabase and
 * releases it with closeDatabase, which reference-count a single writable connection held in db.
 * The stored timestamp comes from the device clock at insert time, and getPushMessages returns the
 * newest messages first.
 */
package com.lanmerix.cine.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmerix.cine.fcm.PushMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageDAO {

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String PELICULA_ID = "pelicula_id";
    public static final String CODIGO_BARRA = "codigo_barra";
    public static final String CREATED_AT = "fecha_hora";
    public static final String COMPLEJO_ID = "complejo_id";
    public static final String COMPLEJO_NOMBRE = "complejo_nombre";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";

    /**
     * Positions in a SELECT * row, read instead of looking columns up by name; they must follow
     * the table's column order. VIDOE_INDEX points at the video column.
     */
    public static final int ID_INDEX = 0;
    public static final int TYPE_INDEX = 1;
    public static final int TITLE_INDEX = 2;
    public static final int MESSAGE_INDEX = 3;
    public static final int PELICULA_ID_INDEX = 4;
    public static final int CODIGO_BARRA_INDEX = 5;
    public static final int CREATED_AT_INDEX = 6;
    public static final int COMPLEJO_ID_INDEX = 7;
    public static final int COMPLEJO_NOMBRE_INDEX = 8;
    public static final int IMAGE_INDEX = 9;
    public static final int VIDOE_INDEX = 10;

    private static PushMessageDAO pushMessageDAO;
    private static DataBaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Open-call count shared by openDatabase and closeDatabase; the connection closes only when it
     * drops back to zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Uses the same database name and version, cinexocorpdb at 34, as the other DAOs.
     */
    private PushMessageDAO(Context context){
        dbHelper = new DataBaseHelper(context, "cinexocorpdb", null, 34);
    }

    public static PushMessageDAO getInstance(Context context){
        if(pushMessageDAO==null)
            pushMessageDAO=new PushMessageDAO(context);
        return pushMessageDAO;
    }

    /**
     * Writes one message inside a transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back and false is returned. The id column is not given a value here.
     */
    public boolean insert(PushMessage pushMessage){
        db=openDatabase();
        db.beginTransaction();
        try{
            ContentValues cv=new ContentValues();
            cv.put(TYPE,pushMessage.getTipo());
            cv.put(TITLE,pushMessage.getTitle());
            cv.put(MESSAGE,pushMessage.getMsg());
            cv.put(PELICULA_ID,pushMessage.getPeliculaId());
            cv.put(CODIGO_BARRA,pushMessage.getCodigoBarras());
            cv.put(COMPLEJO_ID,pushMessage.getComplejoId());
            cv.put(COMPLEJO_NOMBRE,pushMessage.getComplejaName());
            cv.put(IMAGE,pushMessage.getImage());
            cv.put(VIDEO,pushMessage.getYoutube());
            // The creation time is the current time in epoch milliseconds rather than a value
            // carried by the message, and getPushMessages sorts on it.
            cv.put(CREATED_AT, Calendar.getInstance().getTimeInMillis());
            db.insert("push_message",null,cv);
            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
            closeDatabase();
        }
        return true;
    }


    /**
     * Returns messages ordered by fecha_hora descending, so the most recently inserted comes
     * first; an empty table yields an empty list. The id column is not read into the returned
     * objects.
     */
    public ArrayList<PushMessage> getPushMessages(){
        db=openDatabase();
        ArrayList<PushMessage> messages=new ArrayList<PushMessage>();
        String SELECT="SELECT * FROM push_message ORDER BY "+CREATED_AT+" DESC";
        Cursor cursor=db.rawQuery(SELECT,null);

        if(cursor.moveToFirst()){
            do{
                PushMessage pushMessage= new PushMessage();
                pushMessage.setTipo(cursor.getInt(TYPE_INDEX));
                pushMessage.setTitle(cursor.getString(TITLE_INDEX));
                pushMessage.setMsg(cursor.getString(MESSAGE_INDEX));
                pushMessage.setPeliculaId(cursor.getInt(PELICULA_ID_INDEX));
                pushMessage.setCodigoBarras(cursor.getString(CODIGO_BARRA_INDEX));
                pushMessage.setCratedAt(cursor.getLong(CREATED_AT_INDEX));
                pushMessage.setComplejoId(cursor.getLong(COMPLEJO_ID_INDEX));
                pushMessage.setComplejaName(cursor.getString(COMPLEJO_NOMBRE_INDEX));
                pushMessage.setImage(cursor.getString(IMAGE_INDEX));
                pushMessage.setYoutube(cursor.getString(VIDOE_INDEX));
                messages.add(pushMessage);
            }while(cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return messages;
    }

    //Delete methods
    public int delete(long id){
        db=openDatabase();
        // Removes the row whose id equals the argument and returns how many rows were deleted, 0
        // when none matches.
        int retorno= db.delete("push_message",ID+"="+id,null);
        closeDatabase();
        return retorno;
    }

    public int allDelete(){
        db=openDatabase();
        // The where clause "1" matches every row, so all messages are removed and the count is
        // returned.
        int retorno= db.delete("push_message","1",null);
        closeDatabase();
        return retorno;
    }



    public synchronized SQLiteDatabase openDatabase() {
        // Only the call that moves the count from 0 to 1 fetches the connection; later callers
        // reuse db until the matching closes bring the count back to 0.
        if (mOpenCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }
}
