/*
 * Declares a Retrofit interface of form-encoded POST endpoints for seats, fares, combos, coupons,
 * promotions, combo preferences, and client lookup and update. Each endpoint returns a Call, which
 * sends nothing until the caller executes or enqueues it. The nested Factory lazily builds one
 * shared proxy. It combines an OkHttp client with 120-second timeouts and basic logging, a base
 * URL read from ApplicationData, and Gson conversion of response bodies. Because the proxy is
 * cached statically, the base URL is read only when it is built, and resetInstance is the way to
 * force a rebuild.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CinexoAPI {

    @FormUrlEncoded
    @POST("butaca/obtenerDisponiblesPorFuncion")
    Call<ButacasResponse> getButacas(@Field("funcion_id") String funcionId, @Field("complejo_id") String complejoId);

    @FormUrlEncoded
    @POST("funcion/obtenerDatosPorId")
    Call<TarifasResponse> getTarifas(@Field("funcion_id") String funcionId, @Field("complejo_id") String complejoId);

    @FormUrlEncoded
    @POST("combo/obtenerPorComplejo")
    Call<CombosResponse> getCombos(@Field("complejo_id") String complejoId);

    /**
     * Coupons are keyed by "email_cliente", while the client endpoints below use "email_client".
     * The server key names must match exactly.
     */
    @FormUrlEncoded
    @POST("cupon/obtenerPorComplejo")
    Call<CuponesResponse> getCupones(@Field("email_cliente") String emailCliente, @Field("complejo_id") String complejoId);

    @FormUrlEncoded
    @POST("promocion/obtenerPorComplejo")
    Call<PromocionesResponse> getPromociones(@Field("complejo_id") String complejoId);

    @FormUrlEncoded
    @POST("combo/obtenerPreferenciasPorCombo")
    Call<PreferenciasResponse> getPreferenciasPorCombo(@Field("complejo_id") String complejoId, @Field("idCombo") String idCombo);

    /**
     * Lookup and update both decode into ExistClientResponse, so saveDataClient's reply has the
     * same shape as the lookup result.
     */
    @FormUrlEncoded
    @POST("client/getclient")
    Call<ExistClientResponse> getIfUserIsClient(@Field("email_client") String emailClient, @Field("complejo_id") String complejoId);

    @FormUrlEncoded
    @POST("client/updateClient")
    Call<ExistClientResponse> saveDataClient(
            @Field("email_client") String emailClient,
            @Field("complejo_id") String complejoId,
            @Field("name_client") String nameClient,
            @Field("lastname_client") String lastnameClient,
            @Field("url_avatar_client") String urlAvatarClient,
            @Field("dni_client") String dniClient,
            @Field("te_client") String teClient);

    class Factory {
        /**
         * Holds the single proxy shared by every caller until resetInstance clears it.
         */
        private static CinexoAPI cinexoAPI;

        public static CinexoAPI getInstance(Context context) {
            // Only the first call, or the first after a reset, builds the client. Later calls
            // return the cached proxy and ignore the context passed in.
            if (cinexoAPI == null) {
                //Log de Retrofit
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // BASIC logs only request and response lines, without headers or bodies.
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
                        .baseUrl(ApplicationData.getUrlApi(context))
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // The assignment inside the return both caches the new proxy and hands it back.
                return cinexoAPI = retrofitIn.create(CinexoAPI.class);
            }

            return cinexoAPI;
        }

        /**
         * After the cache is cleared, the next getInstance re-reads ApplicationData.getUrlApi, so
         * a changed API URL takes effect.
         */
        public static void resetInstance(Context context) {
            if (cinexoAPI != null) {
                cinexoAPI = null;
            }
        }
    }
}
