/*
 * Holds one push notification's content: type code, text, media URLs, film id, coupon and barcode
 * codes, plus the user's current cinema complex. The RemoteMessage constructor reads these from
 * the FCM data map using the tag constants below, and the Context constructor serves messages
 * without data. Both parse the complex JSON stored in ApplicationData with Gson to set the complex
 * name and id. It is Serializable so CinexoCorpMessagingService can put it in a Bundle, and
 * PushMessageDAO inserts it.
 */
package com.lanmerix.cine.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;

import java.io.Serializable;
import java.util.Map;

/**
 * Clase modelo para un mensaje push
 */
public class PushMessage implements Serializable{
    private String title;
    private String complejaName;
    private String _url;
    private String msg;
    /**
     * Taken from the complex's getIdUltracine(); stays 0 when no complex is stored.
     */
    private long complejoId;
    /**
     * One of the TIPO_ codes below; CinexoCorpMessagingService routes and filters notifications by
     * it.
     */
    private int tipo;
    private String content;
    private String youtube;
    private String image;
    /**
     * -1 means no film; it stays -1 in the no-argument constructor, when the message carries no
     * film id or when parsing fails before this field is set.
     */
    private int peliculaId = -1;
    private String codigoCupon;
    private String codigoBarras;


    //Codigos de los tipos de notificacion
    public static final int TIPO_PELICULA_NUEVA = 1;
    public static final int TIPO_CARTELERA = 2;
    public static final int TIPO_COMPRA = 3;
    public static final int TIPO_CUPON = 4;
    public static final int TIPO_PROMOCION = 5;
    public static final int TIPO_PRUEBA = 6;
    public static final int TIPO_PROXIMIDAD = 7;

    //Tags del mensaje FCM
    public static final String IMAGE = "image";
    /**
     * Keys looked up in RemoteMessage.getData(); a key missing from the message leaves its field
     * null.
     */
    public static final String YOUTUBE = "youtube";
    public static final String CONTENT = "content";
    public static final String URL = "_url";
    public static final String ID_PELICULA = "pelicula_id";
    public static final String NOTIFICATION_MESSAGE = "msg";
    public static final String NOTIFICATION_TYPE = "tipo";
    public static final String TITLE = "title";
    public static final String CODIGO_CUPON = "codigo_cupon";
    public static final String CODIGO_BARRA = "codigo_barras";


    /**
     * No constructor here sets it, so it stays 0 until setCratedAt is called.
     */
    private long cratedAt;



    /**
     * Empty instance with peliculaId at -1 and every other field at its Java default, to be filled
     * through the setters.
     */
    public PushMessage() {

    }

    /**
     * Builds a message from explicit values without looking up the current complex, so the complex
     * name stays null and the id 0.
     */
    public PushMessage(int tipo, String msg, String _url, String youtube, String image, String title, int peliculaId, String codigoBarras, String codigoCupon) {
        this.tipo = tipo;
        this.msg = msg;
        this._url = _url;
        this.youtube = youtube;
        this.image = image;
        this.title = title;
        this.peliculaId = peliculaId;
        this.codigoBarras = codigoBarras;
        this.codigoCupon = codigoCupon;
    }

    public PushMessage(Context context) {
        // A message without data defaults to TIPO_CARTELERA with no media.
        tipo = TIPO_CARTELERA;
        image = null;
        youtube = null;
        Gson gson = new Gson();

        //Consultar el complejo del usuario
        String complexUser = ApplicationData.getComplejoActual(context);
        // A missing or empty stored complex leaves the name null and the id 0.
        if (complexUser != null && !complexUser.isEmpty()) {
            Complejo complejo = gson.fromJson(complexUser, Complejo.class);
            complejaName = complejo.getNombre();
            setComplejoId(complejo.getIdUltracine());

        }

    }

    public PushMessage(RemoteMessage remoteMessage, Context context) {
        // Example: data {tipo:"4", msg:"Hola", codigo_cupon:"X1"} gives tipo 4, msg "Hola",
        // codigoCupon "X1", peliculaId -1, and every other text field null.
        Map<String, String> params = remoteMessage.getData();
        try {
            // A missing or non-numeric "tipo", or a non-numeric "pelicula_id", throws here; the
            // fields assigned before the failure are kept, the rest stay null, and the type falls
            // back to TIPO_CARTELERA.
            this.tipo = Integer.parseInt(params.get(NOTIFICATION_TYPE));
            this.msg = params.get(NOTIFICATION_MESSAGE);
            this.title = params.get(TITLE);
            this._url = params.get(URL);
            this.youtube = params.get(YOUTUBE);
            this.image = params.get(IMAGE);
            this.content = params.get(CONTENT);
            // A coupon or promotion carries no pelicula_id; then the film id stays -1.
            if (params.get(ID_PELICULA) != null)
                this.peliculaId = Integer.parseInt(params.get(ID_PELICULA));
            this.codigoBarras = params.get(CODIGO_BARRA);
            this.codigoCupon = params.get(CODIGO_CUPON);
        } catch (Exception e) {
            e.printStackTrace();
            tipo = TIPO_CARTELERA;
        }

        Gson gson = new Gson();

        //Consultar el complejo del usuario
        String complexUser = ApplicationData.getComplejoActual(context);
        // An exception from the Gson parse is not caught here and reaches the caller, unlike the
        // data parsing above.
        if (complexUser != null && !complexUser.isEmpty()) {
            Complejo complejo = gson.fromJson(complexUser, Complejo.class);
            complejaName = complejo.getNombre();
            setComplejoId(complejo.getIdUltracine());

        }

    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }



    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }



    public String getComplejaName() {
        return complejaName;
    }

    public void setComplejaName(String complejaName) {
        this.complejaName = complejaName;
    }

    public int getPeliculaId() {
        return peliculaId;
    }

    public void setPeliculaId(int peliculaId) {
        this.peliculaId = peliculaId;
    }

    public long getCratedAt() {
        return cratedAt;
    }

    public void setCratedAt(long cratedAt) {
        this.cratedAt = cratedAt;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public String getCodigoCupon() {
        return codigoCupon;
    }

    public void setCodigoCupon(String codigoCupon) {
        this.codigoCupon = codigoCupon;
    }
}
