/*
 * Declares a Retrofit call that fetches the app version and keeps one lazily built client in a
 * static field. getInstance builds it on the first call, using the server address saved in
 * ApplicationData and a logger of full bodies; resetInstance drops it so that the next call
 * rebuilds it with the current address.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.VersionResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The leading slash in the path resolves configTv.php against the host root, dropping any path in
 * the base URL.
 */
public interface VersionAPI {
    /**
     * Método que trae la version de la app
     */
    @GET("/configTv.php")
    Call<VersionResponse> getVersion();

    /**
     * Factory para VersionAPI
     */
    class Factory{
        private static VersionAPI versionAPI;

        /**
         * Retorna la instancia de VersionAPI
         */
        public static VersionAPI getInstance(final Context context) {
            if(versionAPI == null){
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                // Retrofit rejects a base URL without a trailing slash, so the saved server
                // address must end in one.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ApplicationData.getIpServer(context))
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                // Assigns and returns in one step, caching the instance for later calls.
                return versionAPI = retrofit.create(VersionAPI.class);
            }
            return versionAPI;
        }

        public static void resetInstance(Context context) {
            if (versionAPI != null) {
                versionAPI = null;
            }
        }

    }
}
