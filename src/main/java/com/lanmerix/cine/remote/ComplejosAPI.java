/*
 * Declares a Retrofit GET endpoint that fetches complex data for an id placed into the URL path,
 * plus a factory that builds one shared client lazily. The factory wires an OkHttp client with a
 * body-level logging interceptor, Gson conversion and a base URL taken from ApplicationData
 * through the given context. Later calls return the cached proxy until resetInstance clears it.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.ComplejosResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ComplejosAPI {
    /**
     * The argument replaces {id_complejo}, so "290" requests complejos/290.php relative to the
     * base URL.
     */
    @GET("complejos/{id_complejo}.php")
    Call<ComplejosResponse> getComplejos(@Path("id_complejo") String id_complejo);

    /**
     * Factory para ComplejosAPI
     */
    class Factory{
        /**
         * Built once and reused until resetInstance, so a changed API setting takes effect on the
         * next getInstance.
         */
        private static ComplejosAPI complejosAPI;

        /**
         * Retorna la instancia de ComplejosAPI
         */
        public static ComplejosAPI getInstance(final Context context) {
            if(complejosAPI == null){
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ApplicationData.getUrlApi(context))
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                // Assigning inside the return caches the proxy and hands it back in one step, so
                // the context is read only on the call that builds it.
                return complejosAPI = retrofit.create(ComplejosAPI.class);
            }
            return complejosAPI;
        }

        /**
         * The context argument is never read.
         */
        public static void resetInstance(Context context) {
            if (complejosAPI != null) {
                complejosAPI = null;
            }
        }
    }
}
