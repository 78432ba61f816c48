/*
 * Sends a user id, an FCM token and the stored registration email to the server through FcmAPI on
 * a background thread. The reply counts as success only when its body is the integer 1. In that
 * case the id and token are saved as registered and the pending token stored by
 * CinexoCorpIDService is cleared. Every outcome becomes a text message that onPostExecute logs on
 * the main thread.
 */
package com.lanmerix.cine.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.FcmAPI;

import retrofit2.Response;

/**
 * Asynctask para registrar el token FCM en el servidor
 */

public class RegisterFcmInServerAT extends AsyncTask<Void,Void,Void> {

    // ---------------------------------------------------------------
    // ATRIBUTOS
    // ---------------------------------------------------------------

    // Atributos generales
    private String mUserId = "";
    private String mToken = "";
    private String mMessage = "";
    /**
     * Keeps its empty default unless ApplicationData holds a non-empty registration email, so the
     * request never sends a null email.
     */
    private String mUserEmail = "";

    Context mContext;


    // ---------------------------------------------------------------
    // METODOS CONSTRUCTORES
    // ---------------------------------------------------------------

    /**
     * Constructor
     * @param userId id del usuario
     * @param token token FCM a registrar
     * @param context contexto de la aplicacion
     */
    public RegisterFcmInServerAT(String userId, String token, Context context) {
        mUserId = userId;
        mToken = token;
        mContext = context;
        String email = ApplicationData.getRegistrationEmail(mContext);
        if (email != null && !email.isEmpty()) {
            mUserEmail = email;
        }
    }


    // ---------------------------------------------------------------
    // METODOS DE CONTROL DEL CICLO DE VIDA
    // ---------------------------------------------------------------

    @Override
    protected Void doInBackground(Void... params) {
        String message = "";
        boolean registered = false;
        try {
            // execute() runs the Retrofit call synchronously, which is why it sits in
            // doInBackground.
            Response<Integer> response = FcmAPI.Factory.getInstance(mContext).registrarClaveGcm(mUserId, mToken, mUserEmail).execute();
            if (response.isSuccessful()) {
                Integer estado = response.body();
                // A null body or any value other than 1 leaves the pending token in place; for
                // example, a reply of 0 logs "NOT REGISTERED".
                if (estado != null && estado == 1) {
                    ApplicationData.setFcmUserId(mContext, mUserId);
                    ApplicationData.setFcmToken(mContext, mToken);
                    ApplicationData.setPendingFcmToken(mContext,"");
                    registered = true;
                    message = "Registro exitoso";
                }
                if (!registered) {
                    message = "NOT REGISTERED";
                }

            } else {
                // Reading the error body can itself throw; that exception lands in the catch
                // below, which replaces this message.
                message = "Retrofit-Error - FCM registrar clave - " + response.errorBody().string();
            }
        } catch (Exception ex) {
            message = "Error :" + ex.getMessage();
        }
        mMessage = message;
        return null;
    }

    @Override
    /***
     * Muestra el mensaje de la respuesta
     */
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        Log.d("PUSH REGISTRO", mMessage);
    }
}
