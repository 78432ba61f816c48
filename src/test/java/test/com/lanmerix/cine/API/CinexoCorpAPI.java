package test.com.lanmerix.cine.API;

import android.content.Context;

import com.lanmerix.cine.BuildConfig;
import com.lanmerix.cine.remote.pojos.ComprasResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.lanmerix.cine.remote.pojos.AnunciosResponse;

/**
 * Retrofit interface for the corporate host, mostly parameterless GETs of PHP scripts.
 */
public interface CinexoCorpAPI {
    /**
     * Método que trae todas las peliculas con funcion para todos los complejos
     */
    @GET("consultas/peliculas/PeliculasConFunciones.php")
    Call<PeliculasResponse> getPeliculasConFunciones();

    /**
     * Método que trae todos los banners de la app
     */
    @GET("consultas/banners/ObtenerTodos.php")
    Call<AnunciosResponse> getAnuncios();

    /**
     * Método que trae todos los estrenos de peliculas de los complejos
     */
    @GET("consultas/peliculas/Estrenos.php")
    Call<EstrenosResponse> getEstrenos();

    /**
     * Método que trae todas las funciones de todos los complejos
     */
    @GET("consultas/funciones/Funciones.php")
    Call<FuncionesResponse> getFunciones();

    /**
     * Método que trae todas las compras asociadas al email del usuario
     */
    @POST("consultasRemotas/ventas/ObtenerPorEmail.php")
    @FormUrlEncoded
    Call<ComprasResponse> getCompras(@Field("email") String email);

    /**
     * Factory para CinexoCorpAPI
     */
    class Factory{
        /**
         * Cached on the first getInstance call and reused until resetInstance clears it.
         */
        private static CinexoCorpAPI cinexoCorpAPI;

        /**
         * Retorna la instancia de CinexoCorpAPI
         */
        public static CinexoCorpAPI getInstance(final Context context) {
            if(cinexoCorpAPI == null){
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY logging prints whole payloads, including the email sent to getCompras, so
                // only debug builds use it.
                httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://www.corp.example/mobile/")
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                return cinexoCorpAPI = retrofit.create(CinexoCorpAPI.class);
            }
            return cinexoCorpAPI;
        }

        /**
         * Forces the next getInstance call to rebuild the client.
         */
        public static void resetInstance(Context context) {
            if (cinexoCorpAPI != null) {
                cinexoCorpAPI = null;
            }
        }

    }
}
