/*
 * Shows a splash screen, sets up crash reporting, a per-install messaging id and an analytics
 * event, then picks the next screen after two seconds on a Timer thread. With no default complex
 * saved, it opens ComplejosActivity. Otherwise it looks the complex up by name and stores its
 * domain, then sends the user to LoginActivity or MainActivity based on a visit counter and the
 * days since the last visit. The Timer field is shared by onCreate, which schedules the single
 * task, and onDestroy, which cancels it.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    private Button button;
    private FirebaseAnalytics mFirebaseAnalitics;
    private Timer mTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build() );
        // The id is generated only while the stored value is empty, so later launches keep the
        // same random UUID.
        if (ApplicationData.getFcmUserId(getApplicationContext()).isEmpty()) {
            UUID fcmUuid = UUID.randomUUID();
            ApplicationData.setFcmUserId(getApplicationContext(), fcmUuid.toString());
        }

        mFirebaseAnalitics = FirebaseAnalytics.getInstance(this);
        String name = getClass().getName();
        Bundle bundle = new Bundle();
        bundle.putString("activity_name", name);
        mFirebaseAnalitics.logEvent("activity", bundle);
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Habilitar valors por default de las preferencias
        PreferenceManager.setDefaultValues(this, R.xml.notificaciones_preferencias, false);
        // The reset is one-shot: the flag clears the default complex and is then turned off, so
        // the next launch keeps whatever the user chooses.
        if (ApplicationData.getResetComplejoDefault(getApplicationContext())) {
            ApplicationData.setComplejoDefault(getApplicationContext(), "");
            ApplicationData.setResetComplejoDefault(getApplicationContext(), false);
        }
        // Read on the UI thread and captured as final for the timer task; an empty string means no
        // default complex is stored.
        final String complejoDefault= ApplicationData.getComplejoDefault(getApplicationContext());

        // The 2000 ms delay keeps the splash visible; the task runs on a Timer thread, not the UI
        // thread, and onDestroy cancels the Timer, so it does not fire once the activity is closed.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean errorComplejo=false;

                if(complejoDefault.equals("")){
                    Intent i = new Intent(SplashActivity.this, ComplejosActivity.class);
                    i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                }else{
                    ComplejosDAO dao =ComplejosDAO.getInstance(getApplicationContext());
                    ArrayList<Complejo>  complejos = dao.getComplejos();

                    if(complejos!=null){
                        Complejo complejo=null;
                        // The loop has no break, so when several complexes share the name, the
                        // last match is used.
                        for (Complejo c: complejos) {
                            if(c.getNombre().equals(complejoDefault)) {
                                complejo=c;
                            }

                        }

                        if(complejo==null) {
                            System.out.println("====++++++=====  No se encontro complejo, sudcede cuando se modifica la referenciadel complejo ");
                            // Setting errorComplejo skips the login and main-screen decision
                            // below, so only the chooser opens.
                            errorComplejo=true;
                            Intent i = new Intent(SplashActivity.this, ComplejosActivity.class);
                            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                        } else {
                            // When getComplejos returns null, this step is skipped and the flow
                            // goes on to the login decision with whatever domain was stored
                            // before.
                            ApplicationData.setDominio(getApplicationContext(), complejo.getDominio());
                        }
                    }

                    if (!errorComplejo) {
                        int visitas = ApplicationData.getVisitasDesdeLogin(getApplicationContext());
                        boolean differentDay = com.lanmerix.cine.utils.Utils.shouldLogIn(getApplicationContext());
                        long mCurrentTime=Calendar.getInstance().getTimeInMillis();
                        long mLastTime = ApplicationData.getUltimaVisita(getApplicationContext());
                        final Date currentDate = new Date(mCurrentTime);
                        final Date oldDate = new Date(mLastTime);
                        long dias = Utils.getDateDiff(oldDate, currentDate, TimeUnit.DAYS);

                        Log.e("///////////", String.valueOf(differentDay) +" - "+String.valueOf(visitas)+"/"+String.valueOf(Constants.MAX_CANT_VISITAS)+" - Dias: "+String.valueOf(dias));
                        // The new visit time is saved after dias was computed, so this launch's
                        // gap is measured from the previous visit and the next launch measures
                        // from now.
                        ApplicationData.setUltimaVisita(getApplicationContext(), mCurrentTime);

                        // Login needs both a different day and one limit exceeded; e.g. with a
                        // visit limit of 10, visitas 11 on a new day resets the counter to 0 and
                        // opens login, while visitas 11 on the same day goes to MainActivity.
                        if (differentDay && (visitas > Constants.MAX_CANT_VISITAS || dias > Constants.MAX_DIAS_DESDE_ULTIMA_VISITA)) {
                            ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 0);
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            SplashActivity.this.startActivity(intent);
                        } else {
                            // The counter grows only when shouldLogIn reports a different day, so
                            // it counts qualifying days, not every launch.
                            if (differentDay)
                                ApplicationData.setVisitasDesdeLogin(getApplicationContext(), visitas + 1);
                            // Iniciar elguna otra actividad
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            SplashActivity.this.startActivity(intent);
                        }
                    }
                }

            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
}
