/*
 * Retrofit interface for the corporate site: four GET queries for banners, shows, films with shows
 * and premieres, plus a form POST that lists purchases for an email. Its Factory follows the same
 * lazy, statically cached pattern as the other clients, with 120-second timeouts, basic logging
 * and Gson. Its base URL is the domain from ApplicationData with MIDDLE_URL appended. Calling
 * resetInstance makes the next getInstance pick up a changed domain.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ComprasResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CinexoCorpAPI {

    /**
     * Appended directly to the domain with no separator added. Its trailing slash gives Retrofit
     * the base URL ending it requires, so the relative "consultas/..." paths resolve under it.
     */
    String MIDDLE_URL = "/mobile/";

    @GET("consultas/banners/ObtenerTodos.php")
    Call<AnunciosResponse> getAnuncios();

    @GET("consultas/funciones/Funciones.php")
    Call<FuncionesResponse> getFunciones();

    @GET("consultas/peliculas/PeliculasConFunciones.php")
    Call<PeliculasResponse> getPeliculasConFunciones();

    @GET("consultas/peliculas/Estrenos.php")
    Call<EstrenosResponse> getEstrenos();

    /**
     * The only endpoint here that sends data; the purchase list is filtered by the "email" form
     * field.
     */
    @FormUrlEncoded
    @POST("consultasRemotas/ventas/ObtenerPorEmail.php")
    Call<ComprasResponse> getCompras(@Field("email") String email);

    class Factory {
        /**
         * Separate from the other API caches, so resetting one client leaves the others built.
         */
        private static CinexoCorpAPI cinexoCorpAPI;

        public static CinexoCorpAPI getInstance(Context context) {
            // The domain is read only while building, so a later domain change needs resetInstance
            // first.
            if (cinexoCorpAPI == null) {
                //Log de Retrofit
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                //Cliente de Retrofit
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();

                //Se crea la instancia de retrofit para devolver
                Retrofit retrofitIn = new Retrofit.Builder()
                        .baseUrl(ApplicationData.getDominio(context) + MIDDLE_URL)
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // Stores and returns the same proxy, so every later call gets this instance.
                return cinexoCorpAPI = retrofitIn.create(CinexoCorpAPI.class);
            }

            return cinexoCorpAPI;
        }

        /**
         * Clears only this interface's cache; calls already obtained from the old proxy are
         * unaffected.
         */
        public static void resetInstance(Context context) {
            if (cinexoCorpAPI != null) {
                cinexoCorpAPI = null;
            }
        }
    }
}
