/*
 * Fetches cinema data from remote Retrofit services and hands the results to callback interfaces,
 * saving some of them in local DAO tables. Each public entry point first takes the API instance it
 * needs from that API's Factory and then calls a private download method, which reads that field
 * without checking it. Peliculas, estrenos, funciones and complejos go to AsyncTask subclasses
 * that empty and refill a table in the background and then report a boolean plus a tag string.
 * syncTodo routes the three catalog replies through this object's own onResponse, which counts
 * them and forwards one combined result, while complejos is forwarded on its own. The other
 * downloads pass the response body, or null on failure, straight to their own listener interface.
 */
package com.lanmerix.cine.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.RegisterFcmInServerAT;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.ISyncCompras;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.interfaces.ISyncPreferencias;
import com.lanmerix.cine.interfaces.ISyncPromoTarifas;
import com.lanmerix.cine.interfaces.ISyncPromociones;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.VersionAPI;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.ComplejosResponse;
import com.lanmerix.cine.remote.pojos.ComprasResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.VersionResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MetodosGET para interactuar con el servidor Cinexo.
 */
public class SyncUtils implements IRespuestaAsincrona {

    /**
     * Number of catalog replies (PELICULAS, ESTRENOS, FUNCIONES) that onResponse waits for before
     * it forwards the combined result. The COMPLEJOS reply is not counted toward this total.
     */
    private static final int TOTAL_SINCRONIZACIONES = 3;
    private static final String PELICULAS = "PELICULAS";
    private static final String ESTRENOS = "ESTRENOS";
    private static final String FUNCIONES = "FUNCIONES";
    /**
     * The boolean sent with every callback in this class: EXITO for a handled reply, FRACASO for
     * an HTTP error status, a transport failure, or a body that fails the method's own checks.
     */
    private static final boolean EXITO = true;
    private static final boolean FRACASO = false;
    /**
     * Used for every API factory, ApplicationData, string resources and every DAO, including from
     * inside the AsyncTask inner classes.
     */
    private Context mContext;
    /**
     * Set by each public method that needs it just before its private download runs. The private
     * download methods dereference it directly, so each one depends on its public caller having
     * assigned it first.
     */
    private CinexoCorpAPI mCinexoCorpAPI;
    private CinexoAPI mCinexoAPI;
    /**
     * Set to true in onResponse when the matching reply arrives, whether that reply succeeded or
     * failed.
     */
    private boolean peliculasSincronizadas = false;
    private boolean funcionesSincronizadas = false;
    private boolean estrenosSincronizados = false;
    /**
     * Counts catalog replies seen by onResponse. It only ever goes up, so on a second syncTodo
     * with the same instance the count is already three or more and every new catalog reply
     * forwards a combined result at once.
     */
    private int cantidadSincronizadas = 0;
    /**
     * Starts true. Any failed reply routed through onResponse, other than COMPLEJOS, sets it false,
     * and nothing sets it back to true.
     */
    private boolean mExito = true;
    /**
     * Caller's callback. syncTodo and each sync* method overwrite it, and onResponse forwards to
     * whichever listener was stored last, so overlapping calls on one instance share it.
     */
    private IRespuestaAsincrona mListener = null;
    private ComplejosAPI mComplejosAPI;
    private VersionAPI mVersionAPI;
    private FcmAPI mFcmAPI;

    /**
     * Only stores the context. No API instance exists until a public method asks its Factory for
     * one.
     */
    public SyncUtils(Context context) {
        mContext = context;
    }

    /**
     * Sincroniza todo.
     *
     * @param listener the listener
     */
    public void syncTodo(IRespuestaAsincrona listener) {
        // Only CinexoCorpAPI and ComplejosAPI are needed here: funciones, peliculas and estrenos
        // come from the former and complejos from the latter.
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        mComplejosAPI = ComplejosAPI.Factory.getInstance(mContext);
        mListener = listener;
        // registerFcm starts its own task and never reports to the listener, so it plays no part
        // in the combined result.
        registerFcm();
        // The four downloads are started one after another without waiting. Their replies can
        // arrive in any order, and passing this instead of the caller's listener routes them
        // through onResponse. The caller therefore gets two calls: one tagged COMPLEJOS, and one
        // with an empty tag once all three catalog replies are in.
        downloadAndSaveFunciones(this);
        downloadAndSavePeliculas(this);
        downloadAndSaveEstrenos(this);
        downloadAndSaveComplejos(this);
    }

    /**
     * Chooses which FCM token to send to the server. A pending token wins. Otherwise the stored
     * token is sent, after first being replaced by the current Firebase token when that token is
     * non-empty and different. Example: stored A, current B, no pending token, so B is saved and
     * sent. Stored A, current null, so A is sent. Stored and current both empty, so nothing is
     * sent.
     */
    private void registerFcm() {
        final String pendingToken = ApplicationData.getPendingFcmToken(mContext);
        final String storedToken = ApplicationData.getFcmToken(mContext);
        // getToken can return null before Firebase has produced a token, so null becomes an empty
        // string to keep the comparisons below simple.
        String newToken = FirebaseInstanceId.getInstance().getToken();
        if (newToken == null) {
            newToken = "";
        }

        // pendingToken has isEmpty called on it directly, so ApplicationData must return a
        // non-null string. When a pending token is present, the stored token is neither compared
        // nor updated.
        if (!pendingToken.isEmpty()) {
            new RegisterFcmInServerAT(ApplicationData.getFcmUserId(mContext), pendingToken, mContext).execute();
        } else {
            String tokenToSend = storedToken;
            if (!newToken.equals(storedToken)) {
                if (!newToken.isEmpty()) {
                    // Only a non-empty new token overwrites the stored one, so a null from
                    // Firebase never erases a saved token.
                    ApplicationData.setFcmToken(mContext, newToken);
                    tokenToSend = newToken;
                }
            }
            // With no pending token, at most one registration task is started, and none at all
            // when both the stored and current tokens are empty.
            if (!tokenToSend.isEmpty()) {
                new RegisterFcmInServerAT(ApplicationData.getFcmUserId(mContext), tokenToSend, mContext).execute();
            }
        }
    }

    /**
     * Sincroniza peliculas.
     *
     * @param listener the listener
     */
    public void syncPeliculas(IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // Unlike syncTodo, the caller's listener goes straight to the download. It gets the raw
        // PELICULAS-tagged reply, and onResponse's counter is not touched.
        downloadAndSavePeliculas(mListener);
    }

    /**
     * Sincroniza estrenos.
     *
     * @param listener the listener
     */
    public void syncEstrenos(IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // Same routing as syncPeliculas: the caller receives the ESTRENOS-tagged reply directly.
        downloadAndSaveEstrenos(mListener);
    }

    /**
     * Sincroniza funciones.
     *
     * @param listener the listener
     */
    public void syncFunciones(IRespuestaAsincrona listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // Same routing as syncPeliculas: the caller receives the FUNCIONES-tagged reply directly.
        downloadAndSaveFunciones(mListener);
    }

    /**
     * Gets tarifas.
     *
     * @param idFuncion   the id funcion
     * @param idComplejo  the id complejo
     * @param syncTarifas the sync tarifas
     */
    public void getTarifas(long idFuncion, int idComplejo, ISyncTarifas syncTarifas) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // The reply goes to syncTarifas, not to mListener, which this method leaves alone. Nothing
        // is stored locally.
        downloadTarifasFuncion(idFuncion, idComplejo, syncTarifas);
    }

    /**
     * Gets promo tarifas.
     *
     * @param idFuncion       the id funcion
     * @param idComplejo      the id complejo
     * @param syncPromoTarifa the sync promo tarifa
     */
    public void getPromoTarifas(long idFuncion, int idComplejo, ISyncPromoTarifas syncPromoTarifa) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // Sends the same getTarifas request as getTarifas. Only the callback interface that
        // receives the result differs.
        downloadPromoTarifasFuncion(idFuncion, idComplejo, syncPromoTarifa);
    }

    /**
     * Gets compras.
     *
     * @param dniCliente the dni cliente
     * @param listener   the listener
     */
    public void getCompras(String dniCliente, ISyncCompras listener) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        // Ventas and entradas from the reply are written to their tables before the listener hears
        // back.
        downloadCompras(dniCliente, listener);
    }

    /**
     * Gets butacas.
     *
     * @param idFuncion  the id funcion
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    public void getButacas(long idFuncion, int idComplejo, ISyncButacas listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // Seat data is passed to the listener without being stored locally.
        downloadButacasFuncion(idFuncion, idComplejo, listener);
    }

    /**
     * Gets combos.
     *
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    public void getCombos(long idComplejo, ISyncCombos listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // Combos are passed to the listener without being stored locally.
        downloadCombosComplejo(idComplejo, listener);
    }

    /**
     * Gets preferencias.
     *
     * @param idComplejo the id complejo
     * @param idCombo    the id combo
     * @param listener   the listener
     */
    public void getPreferencias(long idComplejo, long idCombo, ISyncPreferencias listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // Both ids are sent to the preferencias-per-combo endpoint. The result is not stored
        // locally.
        downloadPreferenciasCombo(idComplejo, idCombo, listener);
    }

    /**
     * Sync complejos sync complejos.
     *
     * @param listener the listener
     */
    public void syncComplejos(IRespuestaAsincrona listener) {
        mComplejosAPI = ComplejosAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // mListener is passed directly, so the COMPLEJOS reply skips onResponse and reaches the
        // caller with its own result.
        downloadAndSaveComplejos(mListener);
    }

    /**
     * Sets client.
     *
     * @param listener the listener
     * @param datos    the datos
     */
    public void setClient(IRespuestaAsincrona listener, Cliente datos) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // The listener goes straight to updateClient and is not stored in mListener.
        updateClient(listener, datos);
    }

    /**
     * Is client.
     *
     * @param listener   the listener
     * @param key        the key
     * @param dniCliente the dni cliente
     */
    public void isClient(IRespuestaAsincrona listener, String key, long dniCliente) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // The listener goes straight to checkIfIsClient and is not stored in mListener.
        checkIfIsClient(listener, key, dniCliente);
    }

    /**
     * Sync version.
     *
     * @param listener the listener
     */
    public void syncVersion(IRespuestaAsincrona listener) {
        mVersionAPI = VersionAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // mListener is handed to downloadAndSaveVersion, so the VERSION reply goes straight to the
        // caller rather than through this class's onResponse.
        downloadAndSaveVersion(mListener);
    }

    /**
     * Borrar fcm user.
     *
     * @param listener the listener
     * @param idFcm    the id fcm
     */
    public void borrarFcmUser(IRespuestaAsincrona listener, String idFcm) {
        mFcmAPI = FcmAPI.Factory.getInstance(mContext);
        this.mListener = listener;
        // On this path the listener hears back only on a transport failure. An HTTP reply of any
        // status produces no callback, as borrarUserTask shows.
        borrarUserTask(mListener, idFcm);
    }

    /**
     * Gets promociones.
     *
     * @param idComplejo  the id complejo
     * @param listener    the listener
     */
    public void getPromociones(long idComplejo, ISyncPromociones listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // Promociones for the complejo go straight to the listener. Nothing is stored locally.
        downloadPromociones(idComplejo, listener);
    }

    /**
     * Gets cupones.
     *
     * @param clave      the clave
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    public void getCupones(String clave, long idComplejo, ISyncCupones listener) {
        mCinexoAPI = CinexoAPI.Factory.getInstance(mContext);
        // clave and the complejo id are sent together. The result goes only to the listener.
        downloadCupones(clave, idComplejo, listener);
    }

    /**
     * Gets anuncios.
     *
     * @param syncAnuncios the sync anuncios
     */
    public void getAnuncios(ISyncAnuncios syncAnuncios) {
        mCinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(mContext);
        // Anuncios come from CinexoCorpAPI, not CinexoAPI, and are passed on without being stored.
        downloadAnuncios(syncAnuncios);
    }

    /**
     * Aggregates the replies that syncTodo routes here, keyed by tag. mensaje must be non-null
     * because equals is called on it. Example: FUNCIONES succeeds (count 1), PELICULAS fails
     * (count 2, mExito becomes false), ESTRENOS succeeds (count 3), so mListener receives false
     * with an empty tag.
     */
    @Override
    public void onResponse(boolean respuesta, String mensaje) {

        if (mensaje.equals(PELICULAS)) {
            if (!respuesta) mExito = false;
            peliculasSincronizadas = true;
            cantidadSincronizadas++;
            // Because the test is >= rather than ==, any catalog reply after the third forwards
            // the combined result again.
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }

        if (mensaje.equals(ESTRENOS)) {
            if (!respuesta) mExito = false;
            estrenosSincronizados = true;
            cantidadSincronizadas++;
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }

        if (mensaje.equals(FUNCIONES)) {
            if (!respuesta) mExito = false;
            funcionesSincronizadas = true;
            cantidadSincronizadas++;
            if (cantidadSincronizadas >= TOTAL_SINCRONIZACIONES) {
                mListener.onResponse(mExito, "");
            }
        }
        // COMPLEJOS skips both the counter and mExito. It is forwarded with its own result and
        // tag, so a complejos failure does not make the combined catalog result false.
        if (mensaje.equals("COMPLEJOS")) {
            mListener.onResponse(respuesta, "COMPLEJOS");
        }

        // A VERSION reply forwards mExito, not respuesta, so any earlier catalog failure recorded
        // on this instance also makes the version report false.
        if (mensaje.equals("VERSION")) {
            if (!respuesta) mExito = false;
            mListener.onResponse(mExito, "VERSION");
        }

    }

    /**
     * Método GET para descargar las peliculas situadas en el servidor Cinexo con el formato definido.
     */
    private void downloadAndSavePeliculas(final IRespuestaAsincrona listener) {
        Call<PeliculasResponse> callPeliculas = mCinexoCorpAPI.getPeliculasConFunciones();
        // enqueue returns immediately. The callback reports later, and the listener is called
        // exactly once on each branch below.
        callPeliculas.enqueue(new Callback<PeliculasResponse>() {
            @Override
            public void onResponse(Call<PeliculasResponse> call, Response<PeliculasResponse> response) {
                if (response.isSuccessful()) {
                    // A null body or list is reported as a failure, as are the estrenos, funciones,
                    // complejos and version downloads, so the combined result of syncTodo fires.
                    if (response.body() != null && response.body().getPeliculas() != null) {
                        // An empty list counts as success and leaves the saved peliculas
                        // unchanged, because SavePeliculas, which empties the table, starts only
                        // for a non-empty list.
                        if (!response.body().getPeliculas().isEmpty()) {
                            new SavePeliculas(response.body().getPeliculas(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, PELICULAS);
                        }
                    } else {
                        listener.onResponse(FRACASO, PELICULAS);
                    }
                } else {
                    try {
                        // errorBody().string() can throw. The catch keeps the logging step from
                        // skipping the FRACASO callback below, which runs either way.
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", PELICULAS + " " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, PELICULAS);
                }
            }

            @Override
            public void onFailure(Call<PeliculasResponse> call, Throwable t) {
                try {
                    // Only the cause's message is logged. A Throwable with no cause produces no
                    // log line, and FRACASO is still reported.
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, PELICULAS);
            }
        });
    }

    /**
     * Método GET para descargar las estrenos situadas en el servidor Cinexo con el formato definido.
     */
    private void downloadAndSaveEstrenos(final IRespuestaAsincrona listener) {
        //Obtenemos llamada de Retrofit para poder descargar los estrenos
        Call<EstrenosResponse> call = mCinexoCorpAPI.getEstrenos();

        call.enqueue(new Callback<EstrenosResponse>() {
            @Override
            public void onResponse(Call<EstrenosResponse> call, Response<EstrenosResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getEstrenos() != null) {
                        // Same rules as peliculas: a non-empty list is saved in the background,
                        // and an empty list is reported as success with the stored estrenos kept.
                        if (!response.body().getEstrenos().isEmpty()) {
                            new SaveEstrenos(response.body().getEstrenos(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, ESTRENOS);
                        }
                    } else {
                        listener.onResponse(FRACASO, ESTRENOS);
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", ESTRENOS + " " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // HTTP error statuses are reported as FRACASO after the error body is logged,
                    // so syncTodo's counter still advances.
                    listener.onResponse(FRACASO, ESTRENOS);
                }
            }

            @Override
            public void onFailure(Call<EstrenosResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, ESTRENOS);
            }
        });
    }

    /**
     * Método GET para descargar las funciones situadas en el servidor Cinexo con el formato definido.
     */
    private void downloadAndSaveFunciones(final IRespuestaAsincrona listener) {
        //Obtenemos llamada de Retrofit para poder descargar las funciones
        Call<FuncionesResponse> call = mCinexoCorpAPI.getFunciones();

        call.enqueue(new Callback<FuncionesResponse>() {
            @Override
            public void onResponse(Call<FuncionesResponse> call, Response<FuncionesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getFunciones() != null) {
                        // Same rules as peliculas: a non-empty list replaces the funciones table,
                        // and an empty one is success and leaves it unchanged.
                        if (!response.body().getFunciones().isEmpty()) {
                            new SaveFunciones(response.body().getFunciones(), listener).execute();
                        } else {
                            listener.onResponse(EXITO, FUNCIONES);
                        }
                    } else {
                        listener.onResponse(FRACASO, FUNCIONES);
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", FUNCIONES + " " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every branch reports exactly once, which the syncTodo counter relies on to
                    // reach three.
                    listener.onResponse(FRACASO, FUNCIONES);
                }
            }

            @Override
            public void onFailure(Call<FuncionesResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, FUNCIONES);
            }
        });
    }

    /**
     * Download and save complejos.
     *
     * @param listener the listener
     */
    private void downloadAndSaveComplejos(final IRespuestaAsincrona listener) {
        //Obtenemos llamada de Retrofit para poder descargar los complejos

        Call<ComplejosResponse> call = mComplejosAPI.getComplejos(mContext.getResources().getString(R.string.id_empresa));
        System.out.println("===++Se llam\u00f3 a sync COMPLEJO");
        // The request built above uses the id_empresa string resource as its company id.
        call.enqueue(new Callback<ComplejosResponse>() {
            @Override
            public void onResponse(Call<ComplejosResponse> call, Response<ComplejosResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getComplejos() != null) {
                        // Unlike the other catalog downloads, an empty complejos list is reported
                        // as FRACASO. In both cases the stored complejos and geofence rows are
                        // left unchanged.
                        if (!response.body().getComplejos().isEmpty()) {
                            System.out.println("===++Complejo sincronizado");
                            new SaveComplejos(response.body().getComplejos(), listener).execute();
                        } else {
                            System.out.println("===++Complejo NO sincronizado");
                            listener.onResponse(FRACASO, "COMPLEJOS");
                        }
                    } else {
                        listener.onResponse(FRACASO, "COMPLEJOS");
                    }
                } else {
                    try {
                        System.out.println("===++Complejo sincronizado");
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "COMPLEJOS" + " " + stringJson);
                    } catch (Exception e) {
                        System.out.println("===++Complejo NO sincronizado");
                        e.printStackTrace();
                    }
                    // Whatever happens while reading the error body, the listener gets FRACASO
                    // with the COMPLEJOS tag.
                    listener.onResponse(FRACASO, "COMPLEJOS");
                }
            }

            @Override
            public void onFailure(Call<ComplejosResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With syncTodo this reaches onResponse's COMPLEJOS branch and is forwarded on its
                // own, without affecting the combined catalog result.
                listener.onResponse(FRACASO, "COMPLEJOS");
                System.out.println("===++Complejo NO sincronizado");
            }
        });
    }

    /**
     * Download and save version.
     *
     * @param listener the listener
     */
    private void downloadAndSaveVersion(final IRespuestaAsincrona listener) {
        //Obtenemos llamada de Retrofit para poder descargar la version

        Call<VersionResponse> call = mVersionAPI.getVersion();
        call.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                if (response.isSuccessful()) {
                    // The version string is saved only when present and non-empty. A missing or
                    // empty value reports FRACASO and keeps the previously saved version.
                    if (response.body() != null && response.body().getVersion() != null) {
                        if (!response.body().getVersion().isEmpty()) {
                            // Saved before the listener is called, so a listener reading
                            // ApplicationData sees the new version.
                            ApplicationData.setVersion(mContext, response.body().getVersion());
                            listener.onResponse(EXITO, "VERSION");
                        } else {
                            listener.onResponse(FRACASO, "VERSION");
                        }
                    } else {
                        listener.onResponse(FRACASO, "VERSION");
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "VERSION" + " " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponse(FRACASO, "VERSION");
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponse(FRACASO, "VERSION");
            }
        });
    }

    /**
     * Download tarifas funcion.
     *
     * @param idFuncion  the id funcion
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadTarifasFuncion(long idFuncion, int idComplejo, final ISyncTarifas listener) {
        //Obtenemos llamada de Retrofit para poder descargar las tarifas
        String complejoIdStr = String.valueOf(idComplejo);
        String funcionIdStr = String.valueOf(idFuncion);

        // Both ids are sent as decimal strings, complejo first and funcion second, matching the
        // argument order of getTarifas.
        Call<TarifasResponse> call = mCinexoAPI.getTarifas(complejoIdStr, funcionIdStr);

        call.enqueue(new Callback<TarifasResponse>() {
            @Override
            public void onResponse(Call<TarifasResponse> call, Response<TarifasResponse> response) {
                if (response.isSuccessful()) {
                    // Success requires both datos and tarifas to be present and non-empty. On
                    // failure the body is still passed on so the caller can inspect it. It is null
                    // when the HTTP call itself failed or the reply had no body.
                    if ((response.body() != null) && (response.body().getDatos() != null) && (!response.body().getDatos().isEmpty())
                            && (response.body().getTarifas() != null) && (!response.body().getTarifas().isEmpty())) {
                        listener.onResponseTarifas(EXITO, response.body());
                    } else {
                        // For example, a body with tarifas but an empty datos list lands here,
                        // reported as FRACASO but with the body still attached.
                        listener.onResponseTarifas(FRACASO, response.body());
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "tarifas " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseTarifas(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<TarifasResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseTarifas(FRACASO, null);
            }
        });
    }

    /**
     * Download promo tarifas funcion.
     *
     * @param idFuncion  the id funcion
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadPromoTarifasFuncion(long idFuncion, int idComplejo, final ISyncPromoTarifas listener) {
        //Obtenemos llamada de Retrofit para poder descargar las tarifas
        String complejoIdStr = String.valueOf(idComplejo);
        String funcionIdStr = String.valueOf(idFuncion);

        // Sends the same request as downloadTarifasFuncion and applies the same datos and tarifas
        // check. Only the callback method, onResponsePromoTarifas, differs.
        Call<TarifasResponse> call = mCinexoAPI.getTarifas(complejoIdStr, funcionIdStr);

        call.enqueue(new Callback<TarifasResponse>() {
            @Override
            public void onResponse(Call<TarifasResponse> call, Response<TarifasResponse> response) {
                if (response.isSuccessful()) {
                    if ((response.body() != null) && (response.body().getDatos() != null) && (!response.body().getDatos().isEmpty())
                            && (response.body().getTarifas() != null) && (!response.body().getTarifas().isEmpty())) {
                        listener.onResponsePromoTarifas(EXITO, response.body());
                    } else {
                        // A body that fails the check is still passed through with FRACASO, as in
                        // the tarifas download.
                        listener.onResponsePromoTarifas(FRACASO, response.body());
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "tarifas " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponsePromoTarifas(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<TarifasResponse> call, Throwable t) {
                try {
                    if (t.getCause() != null)
                        Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponsePromoTarifas(FRACASO, null);
            }
        });
    }

    /**
     * Download butacas funcion.
     *
     * @param idFuncion  the id funcion
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadButacasFuncion(long idFuncion, int idComplejo, final ISyncButacas listener) {
        //Obtenemos llamada de Retrofit para poder descargar las butacas
        String complejoIdStr = String.valueOf(idComplejo);
        String funcionIdStr = String.valueOf(idFuncion);

        Call<ButacasResponse> call = mCinexoAPI.getButacas(complejoIdStr, funcionIdStr);

        call.enqueue(new Callback<ButacasResponse>() {
            @Override
            public void onResponse(Call<ButacasResponse> call, Response<ButacasResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply counts as success and the body is passed on unchecked, so it
                    // may be null and the listener has to handle that.
                    listener.onResponseButacas(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "butacas " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // HTTP error statuses give FRACASO with a null body, never a partial one.
                    listener.onResponseButacas(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<ButacasResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.onResponseButacas(FRACASO, null);
            }
        });
    }

    /**
     * Download combos complejo.
     *
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadCombosComplejo(long idComplejo, final ISyncCombos listener) {
        //Obtenemos llamada de Retrofit para poder descargar los combos
        String complejoIdStr = String.valueOf(idComplejo);

        Call<CombosResponse> call = mCinexoAPI.getCombos(complejoIdStr);

        call.enqueue(new Callback<CombosResponse>() {
            @Override
            public void onResponse(Call<CombosResponse> call, Response<CombosResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply is success, and the body, which may be null, is passed on as
                    // it is.
                    listener.onResponseCombos(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "combos " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseCombos(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<CombosResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());

                    // Also logs the Throwable's own text, so a failure without a cause still
                    // leaves a log line here, unlike the other downloads.
                    if (t.toString() != null)
                        Log.e("Retrofit-Error", "" + t.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCombos(FRACASO, null);
            }
        });
    }

    /**
     * Download preferencias combo.
     *
     * @param idComplejo the id complejo
     * @param idCombo    the id combo
     * @param listener   the listener
     */
    private void downloadPreferenciasCombo(long idComplejo, long idCombo, final ISyncPreferencias listener) {
        //Obtenemos llamada de Retrofit para poder descargar las preferencias
        String complejoIdStr = String.valueOf(idComplejo);
        String comboIdStr = String.valueOf(idCombo);

        Call<PreferenciasResponse> call = mCinexoAPI.getPreferenciasPorCombo(complejoIdStr, comboIdStr);

        call.enqueue(new Callback<PreferenciasResponse>() {
            @Override
            public void onResponse(Call<PreferenciasResponse> call, Response<PreferenciasResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply is success, with the body passed on unchecked and possibly
                    // null.
                    listener.onResponsePreferencias(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "pref_combo " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponsePreferencias(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<PreferenciasResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponsePreferencias(FRACASO, null);
            }
        });
    }

    /**
     * Download compras.
     *
     * @param dniCliente the dni cliente
     * @param listener   the listener
     */
    private void downloadCompras(String dniCliente, final ISyncCompras listener) {
        //Obtenemos llamada de Retrofit para poder descargar las compras
        Call<ComprasResponse> call = mCinexoCorpAPI.getCompras(dniCliente);

        call.enqueue(new Callback<ComprasResponse>() {
            @Override
            public void onResponse(Call<ComprasResponse> call, Response<ComprasResponse> response) {
                if (response.isSuccessful()) {
                    // Both entradas and ventas must be non-null, but they may be empty. In that
                    // case both tables are still emptied and refilled with nothing.
                    if ((response.body() != null) && (response.body().getEntradas() != null) && (response.body().getVentas() != null)) {
                        // SaveVentas runs first and starts SaveEntradas from its onPostExecute, so
                        // the listener hears back only after both tables have been rewritten.
                        new SaveVentas(response.body(), listener).execute();
                    } else {
                        // A body missing either list is passed on with FRACASO, and neither table
                        // is changed.
                        listener.onResponseCompras(FRACASO, response.body());
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "compras " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On HTTP error the listener gets a null response, so it cannot tell ventas
                    // apart from entradas.
                    listener.onResponseCompras(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<ComprasResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCompras(FRACASO, null);
            }

        });
    }

    /**
     * Download promociones.
     *
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadPromociones(long idComplejo, final ISyncPromociones listener) {
        //Obtenemos llamada de Retrofit para poder descargar las promociones
        String complejoIdStr = String.valueOf(idComplejo);

        Call<PromocionesResponse> call = mCinexoAPI.getPromociones(complejoIdStr);

        call.enqueue(new Callback<PromocionesResponse>() {
            @Override
            public void onResponse(Call<PromocionesResponse> call, Response<PromocionesResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply is success, and the body is passed on as is, possibly null.
                    listener.onResponsePromociones(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "promociones " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponsePromociones(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<PromocionesResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponsePromociones(FRACASO, null);
            }
        });
    }

    /**
     * Download cupones.
     *
     * @param clave      the clave
     * @param idComplejo the id complejo
     * @param listener   the listener
     */
    private void downloadCupones(String clave, long idComplejo, final ISyncCupones listener) {
        //Obtenemos llamada de Retrofit para poder descargar los cupones
        String complejoIdStr = String.valueOf(idComplejo);

        Call<CuponesResponse> call = mCinexoAPI.getCupones(clave, complejoIdStr);

        call.enqueue(new Callback<CuponesResponse>() {
            @Override
            public void onResponse(Call<CuponesResponse> call, Response<CuponesResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply is success. The body may be null and is not stored.
                    listener.onResponseCupones(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "cupones " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseCupones(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<CuponesResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseCupones(FRACASO, null);
            }
        });
    }

    /**
     * Download anuncios.
     *
     * @param listener the listener
     */
    private void downloadAnuncios(final ISyncAnuncios listener) {
        //Obtenemos llamada de Retrofit para poder descargar los anuncios
        Call<AnunciosResponse> call = mCinexoCorpAPI.getAnuncios();

        call.enqueue(new Callback<AnunciosResponse>() {
            @Override
            public void onResponse(Call<AnunciosResponse> call, Response<AnunciosResponse> response) {
                if (response.isSuccessful()) {
                    // Any 2xx reply is success, and the body is passed on without any check.
                    listener.onResponseAnuncios(EXITO, response.body());
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "anuncios " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onResponseAnuncios(FRACASO, null);
                }
            }

            @Override
            public void onFailure(Call<AnunciosResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", "" + t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResponseAnuncios(FRACASO, null);
            }
        });
    }

    /**
     * Borrar user task.
     *
     * @param listener the listener
     * @param idFcm    the id fcm
     */
    private void borrarUserTask(final IRespuestaAsincrona listener, String idFcm) {

        // The listener is called only from onFailure below. An HTTP reply of any status, success
        // or error, ends without a callback.
        Call<Integer> call = mFcmAPI.borrarUser(idFcm);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        int mensaje = response.body();
                    }
                } else {
                    try {
                        // Error statuses are only logged here, with no listener call.
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "BORRAR_USER " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tag BORRAR_USER reaches the listener only for transport failures.
                listener.onResponse(FRACASO, "BORRAR_USER");
            }
        });
    }

    /**
     * Update client.
     *
     * @param listener the listener
     * @param datos    the datos
     */
    private void updateClient(final IRespuestaAsincrona listener, Cliente datos) {
        // Both ids are turned into decimal strings because saveDataClient receives every field as
        // a string.
        String complejo = String.valueOf(datos.getComplejoId());
        String dniClient = String.valueOf(datos.getDniClient());

        // Argument order: email, complejo, name, last name, avatar URL, dni, then te.
        Call<ExistClientResponse> call = mCinexoAPI.saveDataClient(datos.getEmailClient(), complejo,
                datos.getNameClient(), datos.getLastnameClient(), datos.getUrlAvatarClient(),
                dniClient, datos.getTeClient());

        call.enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                if (response.isSuccessful()) {
                    // A non-null body whose getError() is false means the server accepted the
                    // data. Both branches inside mark the user as a client.
                    if ((response.body() != null) && (!response.body().getError())) {
                        // Only the exact message "El cliente se Actualizo." yields CLIENTE_UPDATE.
                        // Any other message, or a null one, yields CLIENTE_EXISTE.
                        if ((response.body().getMensaje() != null) && (response.body().getMensaje().equals("El cliente se Actualizo."))) {
                            // The listener runs before setIsClient, so a listener that reads the
                            // flag synchronously still sees the previous value.
                            listener.onResponse(EXITO, "CLIENTE_UPDATE");
                            ApplicationData.setIsClient(mContext, true);
                        } else {
                            listener.onResponse(EXITO, "CLIENTE_EXISTE");
                            ApplicationData.setIsClient(mContext, true);
                        }
                    } else {
                        // A null body or a true getError() is reported as KEY_CLIENT_NO_EXIST and
                        // clears the client flag.
                        listener.onResponse(FRACASO, "KEY_CLIENT_NO_EXIST");
                        ApplicationData.setIsClient(mContext, false);
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "CLIENTE_EXISTE " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // HTTP error statuses also clear the flag but use the CLIENTE_EXISTE tag with
                    // FRACASO, so callers must check the boolean and not only the tag.
                    listener.onResponse(FRACASO, "CLIENTE_EXISTE");
                    ApplicationData.setIsClient(mContext, false);
                }
            }

            @Override
            public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Transport failures use the Retrofit-Error tag and leave the stored client flag
                // unchanged.
                listener.onResponse(FRACASO, "Retrofit-Error");
            }
        });
    }

    /**
     * Check if is client.
     *
     * @param listener   the listener
     * @param key        the key
     * @param dniCliente the dni cliente
     */
    private void checkIfIsClient(final IRespuestaAsincrona listener, String key, long dniCliente) {
        // The dni is sent as its decimal string, and key is passed through unchanged.
        String dni = String.valueOf(dniCliente);

        Call<ExistClientResponse> call = mCinexoAPI.getIfUserIsClient(key, dni);

        call.enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                if (response.isSuccessful()) {
                    // Unlike updateClient there is no message check: any body without an error
                    // marks the user as a client.
                    if ((response.body() != null) && (!response.body().getError())) {
                        listener.onResponse(EXITO, "CLIENTE_EXISTE");
                        ApplicationData.setIsClient(mContext, true);
                    } else {
                        listener.onResponse(FRACASO, "KEY_CLIENT_NO_EXIST");
                        ApplicationData.setIsClient(mContext, false);
                    }
                } else {
                    try {
                        String stringJson = response.errorBody().string();
                        Log.e("Retrofit-Error", "CLIENTE_EXISTE " + stringJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in updateClient, an HTTP error status pairs the CLIENTE_EXISTE tag with
                    // FRACASO and clears the flag.
                    listener.onResponse(FRACASO, "CLIENTE_EXISTE");
                    ApplicationData.setIsClient(mContext, false);
                }
            }

            @Override
            public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                try {
                    if (t != null)
                        if (t.getCause() != null)
                            Log.e("Retrofit-Error", t.getCause().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A transport failure leaves the client flag as it was and uses the Retrofit-Error
                // tag.
                listener.onResponse(FRACASO, "Retrofit-Error");
            }
        });
    }

    /**
     * The type Save peliculas.
     */
    private class SavePeliculas extends AsyncTask<Void, Void, Void> {

        /**
         * Never empty here, because downloadAndSavePeliculas starts this task only for a non-empty
         * list.
         */
        private ArrayList<Pelicula> peliculas = null;
        /**
         * Starts true and becomes false only if the DAO throws.
         */
        private boolean exito = true;
        private IRespuestaAsincrona listener;

        /**
         * Instantiates a new Save peliculas.
         *
         * @param results  the results
         * @param listener the listener
         */
        public SavePeliculas(ArrayList<Pelicula> results, IRespuestaAsincrona listener) {
            peliculas = results;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on a background thread. If insertLista throws after allDelete, the old rows
                // are already gone and exito becomes false, so a failure can leave the table
                // empty.
                PeliculasDAO dao = PeliculasDAO.getInstance(mContext);
                dao.allDelete();
                dao.insertLista(peliculas);
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread after the save, so the listener, which for
            // syncTodo is this SyncUtils, is called there.
            listener.onResponse(exito, "PELICULAS");
        }
    }

    /**
     * The type Save estrenos.
     */
    private class SaveEstrenos extends AsyncTask<Void, Void, Void> {

        private ArrayList<Estreno> estrenos = null;
        private boolean exito = true;
        private IRespuestaAsincrona listener;

        /**
         * Instantiates a new Save estrenos.
         *
         * @param results  the results
         * @param listener the listener
         */
        public SaveEstrenos(ArrayList<Estreno> results, IRespuestaAsincrona listener) {
            estrenos = results;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Same delete-then-insert order as SavePeliculas. A failed insert leaves the
                // estrenos table emptied.
                EstrenosDAO dao = EstrenosDAO.getInstance(mContext);
                dao.allDelete();
                dao.insertLista(estrenos);
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The ESTRENOS tag lets onResponse count this reply toward the combined result.
            listener.onResponse(exito, "ESTRENOS");
        }
    }

    /**
     * The type Save funciones.
     */
    private class SaveFunciones extends AsyncTask<Void, Void, Void> {

        private ArrayList<Funcion> funciones = null;
        private boolean exito = true;
        private IRespuestaAsincrona listener;

        /**
         * Instantiates a new Save funciones.
         *
         * @param results  the results
         * @param listener the listener
         */
        public SaveFunciones(ArrayList<Funcion> results, IRespuestaAsincrona listener) {
            funciones = results;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Same delete-then-insert order. A failed insert leaves funciones emptied and
                // reports false.
                FuncionesDAO dao = FuncionesDAO.getInstance(mContext);
                dao.allDelete();
                dao.insertLista(funciones);
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The FUNCIONES tag lets onResponse count this reply toward the combined result.
            listener.onResponse(exito, "FUNCIONES");
        }
    }

    /**
     * The type Save complejos.
     */
    private class SaveComplejos extends AsyncTask<Void, Void, Void> {

        /**
         * Kept after the save because onPostExecute walks it again to attach geofence
         * notifications.
         */
        private ArrayList<Complejo> complejos = null;
        private boolean exito = true;
        private IRespuestaAsincrona listener;

        /**
         * Instantiates a new Save complejos.
         *
         * @param results  the results
         * @param listener the listener
         */
        public SaveComplejos(ArrayList<Complejo> results, IRespuestaAsincrona listener) {
            complejos = results;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ComplejosDAO dao = ComplejosDAO.getInstance(mContext);
                // Replaces every complejo row. The geofence rows are written afterwards, keyed by
                // the ids of these new rows.
                dao.allDelete();
                dao.insertLista(complejos);
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The listener is told before the geofence loop runs, so those rows are not written
            // yet when it is called. The loop runs even when the save failed.
            listener.onResponse(exito, "COMPLEJOS");
            //seteamos notificaciones de geofence
            for (Complejo complejo : complejos) {
                // The saved row is looked up by nombre to get its local id, because geofence rows
                // are tied to that id and not to the downloaded object.
                Complejo local = ComplejosDAO.getInstance(mContext).getComplejo(complejo.getNombre());
                // This runs on the main thread inside onPostExecute, unlike the table replacement
                // above, which runs in doInBackground. A complejo that was not saved has no row and
                // gets no notifications.
                if (local != null)
                    NotificacionesGeofenceDAO.getInstance(mContext).insertLista(complejo.getNotificacionGeofence(), (int) local.getId());
            }
        }
    }

    /**
     * The type Save entradas.
     */
    private class SaveEntradas extends AsyncTask<Void, Void, Void> {

        /**
         * Arrives holding SaveVentas' result. A failure here sets it false and a success keeps the
         * incoming value, so it ends true only if both saves succeeded.
         */
        private boolean exito;
        private ComprasResponse response = null;
        private ISyncCompras listener;

        /**
         * Instantiates a new Save entradas.
         *
         * @param response the response
         * @param listener the listener
         * @param exito    the exito
         */
        public SaveEntradas(ComprasResponse response, ISyncCompras listener, boolean exito) {
            this.response = response;
            this.listener = listener;
            this.exito = exito;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                EntradasDAO dao = EntradasDAO.getInstance(mContext);
                dao.allDelete();
                // response is non-null with non-null entradas, as downloadCompras checked before
                // starting the chain. A failed insert after allDelete leaves the entradas table
                // empty.
                dao.insertLista(response.getEntradas());
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ends the compras chain: the listener gets the combined result and the full response
            // holding both ventas and entradas.
            listener.onResponseCompras(exito, response);
        }
    }

    private class SaveVentas extends AsyncTask<Void, Void, Void> {

        /**
         * Starts true. A thrown exception sets it false, and the value is handed on to
         * SaveEntradas rather than reported here.
         */
        private boolean exito = true;
        private ComprasResponse response = null;
        private ISyncCompras listener;

        /**
         * Instantiates a new Save ventas.
         *
         * @param response the response
         * @param listener the listener
         */
        public SaveVentas(ComprasResponse response, ISyncCompras listener) {
            this.response = response;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                VentasDAO dao = VentasDAO.getInstance(mContext);
                dao.allDelete();
                // Same delete-then-insert order as the other save tasks, so a failed insert leaves
                // ventas empty.
                dao.insertLista(response.getVentas());
            } catch (Exception e) {
                e.printStackTrace();
                exito = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Started from onPostExecute, so the entradas save begins only after ventas has
            // finished. A ventas failure does not stop it and is carried along through exito.
            new SaveEntradas(response, listener, exito).execute();
        }
    }
}
