/*
 * Retrofit interface that registers or removes a push-notification key on the server, each
 * returning a Call of an Integer decoded by Gson from the body. Its Factory caches one proxy like
 * the other clients. Unlike them, it sets no explicit timeouts, so OkHttp defaults apply, and it
 * builds its base URL from the server address, version and MIDDLE_URL taken from ApplicationData.
 * resetInstance clears the cache so that changed values are used on the next call.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FcmAPI {

    /**
     * Joined after the server address and version strings as-is, with its trailing slash letting
     * the relative .php paths resolve beneath it.
     */
    String MIDDLE_URL = "app/datos/consultas/notificaciones_push/";

    /**
     * Registration sends codigo, clave_gcm and email; borrarUser identifies the entry by codigo
     * alone.
     */
    @FormUrlEncoded
    @POST("registrar_clave_gcm.php")
    Call<Integer> registrarClaveGcm(@Field("codigo") String codigo, @Field("clave_gcm") String claveGcm, @Field("email") String email);

    @FormUrlEncoded
    @POST("eliminar_clave_gcm.php")
    Call<Integer> borrarUser(@Field("codigo") String codigo);

    class Factory {
        private static FcmAPI fcmAPI;

        public static FcmAPI getInstance(Context context) {
            // The server and version are read only while building, so changing either needs
            // resetInstance.
            if (fcmAPI == null) {
                //Log de Retrofit
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                //Cliente de Retrofit
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .build();

                //Se crea la instancia de retrofit para devolver
                Retrofit retrofitIn = new Retrofit.Builder()
                        .baseUrl(ApplicationData.getIpServer(context) + ApplicationData.getVersion(context) + MIDDLE_URL)
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // The assignment caches the proxy and returns it in one step.
                return fcmAPI = retrofitIn.create(FcmAPI.class);
            }

            return fcmAPI;
        }

        public static void resetInstance(Context context) {
            if (fcmAPI != null) {
                fcmAPI = null;
            }
        }
    }
}
