/*
 * Reads and writes the app's settings and small state in one private SharedPreferences file: the
 * chosen complex, the signed-in user, push registration, server hosts, visit counters and ids
 * handed over by notifications. Every accessor is static and gets the preferences from the Context
 * passed in, so there is no instance to set up. Each getter and its setter must use the same
 * literal key and the same value type. Every getter falls back to a default when the key was never
 * written.
 */
package com.lanmerix.cine.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Datos de la aplicacion guardados en SharedPreferences. String getters return "" when the key was
 * never written.
 */
public class ApplicationData {

    private static final String PREFERENCES = "cinexocorp_preferences";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; Android hands back the same SharedPreferences
        // object for the same name within the process.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static void setString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }
    /**
     * Gson JSON of the chosen Complejo.
     */
    public static String getComplejoActual(Context context) {
        // NotificacionesGeofenceDAO parses this value with Gson to find the current complex's
        // local id, so it must be the JSON of a Complejo.
        return getString(context, "ComplejoActual", "");
    }

    public static void setComplejoActual(Context context, String value) {
        setString(context, "ComplejoActual", value);
    }

    /**
     * Name of the chosen complex; "" = none chosen.
     */
    public static String getComplejoDefault(Context context) {
        return getString(context, "ComplejoDefault", "");
    }

    public static void setComplejoDefault(Context context, String value) {
        setString(context, "ComplejoDefault", value);
    }

    /**
     * Base URL of the chosen complex, without trailing slash.
     */
    public static String getDominio(Context context) {
        return getString(context, "Dominio", "");
    }

    public static void setDominio(Context context, String value) {
        setString(context, "Dominio", value);
    }

    /**
     * Email the user signed in with; "" = not signed in.
     */
    public static String getRegistrationEmail(Context context) {
        return getString(context, "RegistrationEmail", "");
    }

    public static void setRegistrationEmail(Context context, String value) {
        setString(context, "RegistrationEmail", value);
    }

    /**
     * Buyer email remembered for purchases.
     */
    public static String getUserEmail(Context context) {
        return getString(context, "UserEmail", "");
    }

    public static void setUserEmail(Context context, String value) {
        setString(context, "UserEmail", value);
    }

    public static String getUserDisplayName(Context context) {
        return getString(context, "UserDisplayName", "");
    }

    public static void setUserDisplayName(Context context, String value) {
        setString(context, "UserDisplayName", value);
    }

    public static String getUserPhone(Context context) {
        return getString(context, "UserPhone", "");
    }

    public static void setUserPhone(Context context, String value) {
        setString(context, "UserPhone", value);
    }

    public static String getAvatarUrl(Context context) {
        return getString(context, "AvatarUrl", "");
    }

    /**
     * UUID that identifies this install to the push server.
     */
    public static String getFcmUserId(Context context) {
        return getString(context, "FcmUserId", "");
    }

    public static void setFcmUserId(Context context, String value) {
        setString(context, "FcmUserId", value);
    }

    public static String getFcmToken(Context context) {
        return getString(context, "FcmToken", "");
    }

    public static void setFcmToken(Context context, String value) {
        setString(context, "FcmToken", value);
    }

    /**
     * Token received but not yet registered in the push server.
     */
    public static String getPendingFcmToken(Context context) {
        return getString(context, "PendingFcmToken", "");
    }

    public static void setPendingFcmToken(Context context, String value) {
        setString(context, "PendingFcmToken", value);
    }

    /**
     * Version path segment of the push server, e.g. "v1/".
     */
    public static String getVersion(Context context) {
        return getString(context, "Version", "");
    }

    public static void setVersion(Context context, String value) {
        setString(context, "Version", value);
    }

    //region Hosts
    /**
     * Base of the cinema API (CinexoAPI, ComplejosAPI); ends with "/".
     */
    public static String getUrlApi(Context context) {
        // When no host is stored, the built-in default is returned; a stored value replaces it
        // until it is overwritten. The trailing "/" must be kept in any value set here.
        return getString(context, "UrlApi", "https://www.server.example/api/");
    }

    public static void setUrlApi(Context context, String value) {
        setString(context, "UrlApi", value);
    }

    /**
     * Host of the version and push servers (VersionAPI, FcmAPI); ends with "/".
     */
    public static String getIpServer(Context context) {
        // Same fallback rule as getUrlApi: the default applies only while nothing is stored under
        // "IpServer".
        return getString(context, "IpServer", "http://203.0.113.10/");
    }

    public static void setIpServer(Context context, String value) {
        setString(context, "IpServer", value);
    }

    /**
     * Base of the payment portal (ViewPagarActivity); ends with "/".
     */
    public static String getUrlPagos(Context context) {
        // Same fallback rule as the other hosts; a value set through setUrlPagos wins over the
        // default.
        return getString(context, "UrlPagos", "https://www.portal-pagos.example/api/");
    }

    public static void setUrlPagos(Context context, String value) {
        setString(context, "UrlPagos", value);
    }
    //endregion

    /**
     * 0 = no DNI stored.
     */
    public static long getUserDni(Context context) {
        // The value is read with getLong, so the key must only ever be written with putLong;
        // SharedPreferences throws ClassCastException when a key holds another type.
        return getPreferences(context).getLong("UserDni", 0);
    }

    public static void setUserDni(Context context, Long value) {
        getPreferences(context).edit().putLong("UserDni", value).apply();
    }

    public static boolean getResetComplejoDefault(Context context) {
        // Returns false while the key was never written.
        return getPreferences(context).getBoolean("ResetComplejoDefault", false);
    }

    public static void setResetComplejoDefault(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("ResetComplejoDefault", value).apply();
    }

    /**
     * Epoch ms of the last launch; 0 = never.
     */
    public static long getUltimaVisita(Context context) {
        return getPreferences(context).getLong("UltimaVisita", 0);
    }

    public static void setUltimaVisita(Context context, long value) {
        getPreferences(context).edit().putLong("UltimaVisita", value).apply();
    }

    public static int getVisitasDesdeLogin(Context context) {
        // Starts at 0. The setter stores the value it is given and does not add to the current
        // count.
        return getPreferences(context).getInt("VisitasDesdeLogin", 0);
    }

    public static void setVisitasDesdeLogin(Context context, int value) {
        getPreferences(context).edit().putInt("VisitasDesdeLogin", value).apply();
    }

    public static boolean isDataUpToDate(Context context) {
        // Returns false until it is set, so on a fresh install the data counts as not up to date.
        return getPreferences(context).getBoolean("DataUpToDate", false);
    }

    public static void setDataUpToDate(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("DataUpToDate", value).apply();
    }

    /**
     * Epoch ms of the last proximity notification; 0 = never.
     */
    public static long getClaveUltimaNotificacionGeofence(Context context) {
        // Written and read only as a long, like the other time values here.
        return getPreferences(context).getLong("ClaveUltimaNotificacionGeofence", 0);
    }

    public static void setClaveUltimaNotificacionGeofence(Context context, long value) {
        getPreferences(context).edit().putLong("ClaveUltimaNotificacionGeofence", value).apply();
    }

    public static void setIsClient(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("IsClient", value).apply();
    }

    /**
     * Movie id a notification asked to open before a complex was chosen; "" = none.
     */
    public static String getPeliculaIdMessaging(Context context) {
        return getString(context, "PeliculaIdMessaging", "");
    }

    public static void setPeliculaIdMessaging(Context context, String value) {
        setString(context, "PeliculaIdMessaging", value);
    }

    public static String getFuncionIdMessaging(Context context) {
        // Same "" default as getPeliculaIdMessaging when no show id is waiting.
        return getString(context, "FuncionIdMessaging", "");
    }

    public static void setFuncionIdMessaging(Context context, String value) {
        setString(context, "FuncionIdMessaging", value);
    }
}
