package com.lanmerix.cine.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanmerix.cine.data.ApplicationData;

/**
 * Clase para manejar la actualizacion de los tokens de un dispositivo para las notificaciones push
 * <p/>
 */
public class CinexoCorpIDService extends FirebaseInstanceIdService {

    // ---------------------------------------------------------------
    // ATRIBUTOS
    // ---------------------------------------------------------------

    private static final String TAG = "CinexoCorpIDService";


    // ---------------------------------------------------------------
    // METODOS DE CONTROL DEL CICLO DE VIDA
    // ---------------------------------------------------------------

    @Override
    public void onTokenRefresh() {
        // A refreshed token is only stored as pending here; it is sent to the server later by
        // whoever reads the pending value, for example RegisterFcmInServerAT.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }


    // ---------------------------------------------------------------
    // METODOS DE UTILIDAD PRIVADOS
    // ---------------------------------------------------------------

    //Persistir el token como pendiente de registro en el servidor.
    private void sendRegistrationToServer(String token) {
        // The token may be null if the instance ID is not ready yet, and it is stored as it comes
        // without any check.
        ApplicationData.setPendingFcmToken(getBaseContext(), token);
    }
}
