package com.lanmerix.cine.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;

/* A class that extends the AppCompatActivity class and implements the IRespuestaAsincrona interface. */
public class ActualizarActivity extends AppCompatActivity implements IRespuestaAsincrona {

    private String mCodigoPelicula;
    private View mViewProgressBar = null;

    /**
     * This function is called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on.
     * <p>
     * This method is passed a Bundle object containing the activity's previous state, if that state was captured.
     *
     * @param savedInstanceState 	Bundle    A Bundle object containing the activity's previous state, if that state was captured.
     * This is null when the activity is created for the first time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_actualizar);

        PreferenceManager.setDefaultValues(this, R.xml.notificaciones_preferencias, false);

        CinexoCorpMessagingService.clearNotifications();

        // Without the "cod_pelicula" extra the field stays null, and onCreate then opens
        // MainActivity directly without syncing.
        if(getIntent().hasExtra("cod_pelicula")) {
            mCodigoPelicula = getIntent().getStringExtra("cod_pelicula");
        }
        else {
            mCodigoPelicula = null;
        }

        mViewProgressBar  = findViewById(R.id.progress_bar_actualizar);

        String codComplejo = ApplicationData.getComplejoDefault(getApplicationContext());

        /* Checking if the codComplejo is null or empty. */
        if(codComplejo == null || codComplejo.isEmpty()){

            Intent intent = new Intent(this, ComplejosActivity.class);

            // NO_HISTORY keeps ComplejosActivity off the back stack, so pressing back from it does
            // not return there.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

            startActivity(intent);
        }
        else{
            // A sync runs only when a movie code arrived and the device is connected; every other
            // case skips the sync and goes straight to MainActivity.
            if(mCodigoPelicula == null) {
                startMain();
            }
            else if(InternetUtils.connected(getApplicationContext())) {
                /* Syncronizando datos. */
                showProgress(true);
                // The sync reports back through onResponse on this activity, which opens the next
                // screen whether or not the sync succeeded.
                SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                syncUtils.syncTodo(this);
            }
            else{
                startMain();
            }
        }
    }

    /**
     * This function is called when the response is received, and takes two arguments: the first is a boolean indicating
     * whether the response was successful or not, and the second is a String containing the message returned by the server.
     *
     * @param isExitoso 	boolean		Parámetro que se utilizará para saber si se obtuvieron los datos.
     * @param mensaje 	String		Mensaje que se envía desde el Servidor.
     */
    @Override
    public void onResponse(boolean isExitoso, String mensaje) {
        // syncTodo also replies "COMPLEJOS" on its own; only the combined reply ("") moves on.
        if (mensaje.equals("COMPLEJOS")) return;
        /* Checking if the value of mCodigoPelicula is null. */
        if (mCodigoPelicula != null) {

            // Integer.valueOf throws NumberFormatException when the extra is not a plain decimal
            // integer, for example "12a" or an empty string.
            int codigoPelicula = Integer.valueOf(mCodigoPelicula);

            Intent intent = new Intent(ActualizarActivity.this, PeliculaActivity.class);

            // The code is passed on as an int, so PeliculaActivity must read it as an int extra
            // and not as the original string.
            intent.putExtra("cod_pelicula", codigoPelicula);
            intent.putExtra("PUSH_NOTIFICATION", true);

            // NEW_TASK together with CLEAR_TASK discards every activity in the task, this one
            // included, so back from the movie screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

            Log.e("COD PELICULA",String.valueOf(mCodigoPelicula));

        } else {
            startMain();
        }
    }

    /**
     * It starts the MainActivity.
     */
    private void startMain() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        // Clearing the task leaves MainActivity as the only activity in it; FLAG_ACTIVITY_NEW_TASK
        // is also required because the intent is started from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

    }


    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view is made visible before the fade begins so that fading in to alpha 1 can
            // actually be seen; when hiding, it is set to GONE straight away as well as when the
            // animation ends.
            mViewProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

            mViewProgressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting the visibility again once the animation ends keeps the final state
                    // right if a later call interrupted an earlier fade.
                    mViewProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mViewProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

        }
    }
}
