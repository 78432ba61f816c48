package test.com.lanmerix.cine.API;

import android.content.Context;

import com.lanmerix.cine.BuildConfig;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CinexoAPI {
    /**
     * Método que trae las butacas disponibles de una función
     */
    @POST("butaca/obtenerDisponiblesPorFuncion")
    @FormUrlEncoded
    Call<ButacasResponse> getButacas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    /**
     * Método que trae los combos disponibles para un complejo determinado
     */
    @POST("combo/obtenerPorComplejo")
    @FormUrlEncoded
    Call<CombosResponse> getCombos(@Field("complejo_id") String complejo_id);

    /**
     * Método que trae los cupones disponibles que tiene registrado un cliente
     */
    @POST("cupon/obtenerPorComplejo")
    @FormUrlEncoded
    Call<CuponesResponse> getCupones(@Field("email_cliente") String email_cliente, @Field("complejo_id") String complejo_id);

    /**
     * Método que trae las promociones de un complejo determinado
     */
    @POST("promocion/obtenerPorComplejo")
    @FormUrlEncoded
    Call<PromocionesResponse> getPromociones(@Field("complejo_id") String complejo_id);

    /**
     * Método que trae los datos de la función seleccionada en un complejo
     */
    @POST("funcion/obtenerDatosPorId")
    @FormUrlEncoded
    Call<TarifasResponse> getTarifas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    /**
     * Método que actualiza un registro de cliente
     */
    @POST("client/updateClient")
    @FormUrlEncoded
    Call<ExistClientResponse> saveDataClient(@Field("email_client") String email_client, @Field("complejo_id") String complejo_id, @Field("name_client") String nameClient, @Field("lastname_client") String lastnameClient, @Field("url_avatar_client") String urlAvatarClient, @Field("dni_client") String dniClient, @Field("te_client") String teClient);

    /**
     * Método que chequea si el usuario en cuestión existe como cliente
     */
    @POST("client/getclient")
    @FormUrlEncoded
    Call<ExistClientResponse> getIfUserIsClient(@Field("email_client") String email_client, @Field("complejo_id") String complejo_id);

    /**
     * Método que trae las preferencias por combo
     */
    @POST("combo/obtenerPreferenciasPorCombo")
    @FormUrlEncoded
    Call<PreferenciasResponse> getPreferenciasPorCombo(@Field("complejo_id") String complejoId, @Field("idCombo") String comboId);

    /**
     * Factory para CinexoAPI
     */
    class Factory{
        /**
         * Cached lazily. The first call fixes the configuration until resetInstance clears it.
         */
        private static CinexoAPI cinexoAPI;

        /**
         * Retorna la instancia de CinexoAPI
         */
        public static CinexoAPI getInstance(final Context context) {
            if(cinexoAPI == null){
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY level logs full request and response bodies, including the client's email
                // and form fields, so only debug builds use it.
                httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://www.api.example/api/")
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

               return cinexoAPI = retrofit.create(CinexoAPI.class);
            }
            return cinexoAPI;
        }

        /**
         * Drops the cache so the next getInstance builds a new client. Clearing when already null
         * would be harmless, so the null check only skips a redundant write.
         */
        public static void resetInstance(Context context) {
            if (cinexoAPI != null) {
                cinexoAPI = null;
            }
        }

    }
}
