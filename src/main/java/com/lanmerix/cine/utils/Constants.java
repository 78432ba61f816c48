/*
 * Holds shared compile-time values for the app: server and store addresses, content types, Intent
 * extra and preference key names, notification type names, purchase limits and geofence settings.
 * Nothing here is computed at run time except LANDMARKS. That map is filled once by the static
 * block when the class is first loaded. It is keyed by the GEOFENCE_ID_ strings and maps each one
 * to a place's coordinates. The class has no instances or methods and callers read the fields
 * directly, so changing a value here changes it for every reader of that key.
 */
package com.lanmerix.cine.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Constantes genericas para todas las activities
 */

public class Constants {

    //  <editor-fold desc="Entorno">
    public static final String URL_STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Content-type strings: APPLICATION_JSON for JSON bodies and WWW_URLENCODED for form-encoded
     * bodies.
     */
    public static final String APPLICATION_JSON = "application/json";
    public static final String WWW_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * The API base ends with a slash so relative endpoint paths can be joined straight onto it,
     * while CINEXO_DOMINIO is the site root.
     */
    public static final String CINEXO_BASE_URL = "https://www.movies-portal.example/api/";
    public static final String CINEXO_DOMINIO = "https://www.movies-portal.example/";

    public static final String KEY_VERSION = "VERSION";
    public static final String DEBUG = "DEBUG_ANDROID_";
    public static final String FIREBASE_ACTIVITY = "FIREBASE_ACTIVITY";
    public static final String KEY_CLIENT_UPDATE = "CLIENTE_UPDATE";
    public static final String KEY_CLIENT_NO_EXIST = "KEY_CLIENT_NO_EXIST";
    public static final String KEY_CLIENT_EXISTS = "CLIENTE_EXISTE";

    /**
     * Extra and preference keys must stay distinct within the same Bundle or store, or a put under
     * one key overwrites a value stored under the other.
     */
    public static final String KEY_ACTIVITY = "key_activity";
    public static final String KEY_TOTAL_CANDY = "total_candy";
    public static final String KEY_COMPLEJOS = "COMPLEJOS";
    public static final String KEY_FROM_NOTIFICATION = "key_started_from_notification";
    public static final String KEY_VIDEO = "key_video";
    public static final String KEY_CODIGO_BARRA_COMPRA = "CODIGO_BARRA_COMPRA";
    public static final String KEY_MSG_ERROR = "Retrofit-Error";
    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String KEY_NOTIFICATION_MESSAGE = "key_notification_message";
    public static final String KEY_NOTIFICATION_TITTLE = "key_notification_tittle";
    public static final String KEY_STARTED_BY_PUSH = "key_started_by_push";
    public static final String KEY_IMAGE = "key_image";
    public static final String KEY_MESSAGE = "key_message";
    /**
     * Holds the same string as KEY_ACTIVITY, so both constants address one and the same key
     * wherever they are used.
     */
    public static final String KEY_EVENT_ACTIVITY = "key_activity";
    public static final String KEY_LOGIC_CODE = "key_logic_code";
    public static final String KEY_EVENT_FRAGMENT = "key_event_fragment";
    public static final String KEY_EVENT_ACTION = "key_event_action";
    public static final String KEY_EVENT_VALUE = "key_event_value";
    public static final String KEY_EVENT_QUANTITY = "key_event_quantity";
    public static final String KEY_EVENT_CATEGORY = "key_event_category";
    public static final String KEY_EVENT_BACK = "key_event_back";
    public static final String KEY_EVENT_CONTINUE = "key_event_continue";
    /**
     * Despite the KEY_ prefix this value is a currency symbol, not a key name.
     */
    public static final String KEY_EVENT_STRING_CURRENCY = "$";
    public static final String KEY_EVENT_TOKEN = "key_event_token";

    public static final String BILLBOARD = "CarteleraRenovada";
    public static final String NEW_MOVIE = "NuevaPelicula";
    public static final String PROMOTION = "NuevaPromocion";
    public static final String COUPON = "Cupon";

    //Eventos
    public static final String EVENT_ECOMMERCE_TRANSACTION = "e_commerce";
    public static final String EVENT_TERMINATE_APLICATION = "terminate_aplication";

    public static final String CUPONES_BUY_DETAIL = "CUPONES_BUY_DETAIL";

    /**
     * An int count of visits, unlike the day limit below.
     */
    public static final int MAX_CANT_VISITAS = 5;
    /**
     * Typed long, the same type Utils.getDateDiff returns, so a day count computed there with
     * TimeUnit.DAYS compares with it without a cast.
     */
    public static final long MAX_DIAS_DESDE_ULTIMA_VISITA = 9;
    //</editor-fold>

    //  <editor-fold desc="KEYS">
    public static final String KEY_COMBOS = "combos";
    /**
     * Most values are lowercase snake_case, but a few are upper case, such as TITULO_PELICULA and
     * BARCODE_QR. Keys are case-sensitive, so the exact value, not the field name, is what another
     * component must use to read the same entry.
     */
    public static final String KEY_TARIFAS = "tarifas";
    public static final String KEY_CUPONES = "cupones";
    public static final String KEY_TITULO_PELICULA = "TITULO_PELICULA";
    public static final String KEY_BARCODE_QR = "BARCODE_QR";
    public static final String KEY_CODIGO_FUNCION = "cod_funcion";
    public static final String KEY_ID_CUPON = "cupon_id";
    public static final String KEY_ID_FUNCION = "id_funcion";
    public static final String KEY_CANTIDAD_ENTRADAS = "cant_entradas";
    public static final String KEY_CANTIDADES_COMBOS_ARRAY = "array_combos_cantidades";
    public static final String KEY_CODIGO_ESTRENO = "cod_estreno";
    public static final String KEY_CODIGO_PELICULA = "cod_pelicula";
    public static final String KEY_PREF_COMBO = "pref_combo";
    public static final String KEY_PREF_COMBOS_ARRAY = "array_combos_preferencias";
    public static final String KEY_COMBOS_ARRAY = "array_combos_id";
    public static final String KEY_CANTIDAD_ENTRADAS_ARRAY = "cant_entradas_array";
    public static final String KEY_ANUNCIOS = "anuncios";
    public static final String KEY_BUTACAS = "butacas";
    public static final String KEY_BUTACAS_ELEGIDAS = "butacas_elegidas";
    public static final String KEY_PROMOCIONES = "promociones";
    public static final String KEY_COMPRAS = "compras";
    public static final String KEY_VENTA_ID = "venta_id";
    public static final String KEY_ID_COMPLEJO = "complejo_id";
    public static final String KEY_FECHA_PAGAR = "fecha_pagar";
    public static final String KEY_TITULO_PAGAR = "titulo_pagar";
    public static final String KEY_EMAIL_COMPRADOR = "email_comprador";
    public static final String KEY_FECHA_HORA_FUNCION = "FECHA_HORA_FUNCION";
    public static final String KEY_IR_A_CUPONES_TAB = "key_ir_a_cupones_tab";
    public static final String KEY_TOTAL_MONTO_ENTRADAS = "total_monto_entradas";
    public static final String KEY_BORRAR_FCM_USER = "BORRAR_USER";
    public static final String KEY_MOSTRAR_MENSAJE_COMPRA_LOGIN = "mostrar_msg_compras";
    //</editor-fold>

    public static final String JSON_IMAGE_URL_NAME = "url";

    /**
     * Named aliases for true and false, so a success or failure result reads as EXITO or FRACASO.
     */
    public static final boolean EXITO = true;
    public static final boolean FRACASO = false;


    //  <editor-fold desc="GEOFENCE">

    /**
     * Used to set an expiration time for a geofence. After this amount
     * of time Geofence will automatically remove the geofence.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 1000 * 60 * 60 * 12;  // 12 Horas

    /**
     * Radio de cada geofence, en metros.
     */
    public static final float GEOFENCE_RADIUS_IN_METERS = 50;

    /**
     * This is the only mutable member: the reference is final but the HashMap contents are not.
     * HashMap is unsynchronized, so a later put or remove is seen by every reader, and concurrent
     * writes would need outside locking. The static block below adds six entries, one per
     * GEOFENCE_ID_ constant, before other code can read the map. HashMap defines no iteration
     * order, so entries must be looked up by key rather than by position.
     */
    public final static HashMap<String, LatLng> LANDMARKS = new HashMap<>();

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_NEXO_SOLUCIONES = "NEXO_SOLUCIONES";

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_LAS_TIPAS_JESUS_MARIA = "LAS_TIPAS_JESUS_MARIA";

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_LAS_TIPAS_MORTEROS = "LAS_TIPAS_MORTEROS";

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_LAS_TIPAS_SAN_FRANCISCO = "LAS_TIPAS_SAN_FRANCISCO";

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_LAS_TIPAS_RAFAELA = "LAS_TIPAS_RAFAELA";

    /**
     * Key de lugares de interés.
     */
    public static final String GEOFENCE_ID_LAS_TIPAS_SAN_JORGE = "LAS_TIPAS_SAN_JORGE";

    static {
        // Datos de lugares de interés.
        LANDMARKS.put(GEOFENCE_ID_NEXO_SOLUCIONES, new LatLng(-31.4289198, -62.1071303));

        // Complejo de Jesus Maria
        LANDMARKS.put(GEOFENCE_ID_LAS_TIPAS_JESUS_MARIA, new LatLng(-30.976999, -64.082686));

        // Complejo de Morteros
        LANDMARKS.put(GEOFENCE_ID_LAS_TIPAS_MORTEROS, new LatLng(-30.704537, -62.002086));

        // Complejo de San Francisco
        LANDMARKS.put(GEOFENCE_ID_LAS_TIPAS_SAN_FRANCISCO, new LatLng(-31.428939, -62.082085));

        // Complejo de Rafaela
        LANDMARKS.put(GEOFENCE_ID_LAS_TIPAS_RAFAELA, new LatLng(-31.242379, -61.505289));

        // Complejo de San Jorge
        LANDMARKS.put(GEOFENCE_ID_LAS_TIPAS_SAN_JORGE, new LatLng(-31.895330, -61.858047));

    }

    //</editor-fold>

    //  <editor-fold desc="Compras">

    /**
     * La cantidad máxima de entradas por tarifa.
     */
    public static final int LIMITE_ENTRADAS_POR_TARIFA = 10;

    /**
     * Tiempo promedio de reproducción, en minutos, para todas las funciones.
     */
    public static final long MINUTOS_PROMEDIO_FUNCION = 120;

    /**
     * Distancia, en píxeles, que hay que deslizar una lista para actualizarla.
     */
    public static final int DISTANCE_TO_TRIGGER_SYNC = 300;

    //</editor-fold>

}
