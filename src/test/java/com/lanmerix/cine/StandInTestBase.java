package com.lanmerix.cine;

import android.content.Context;
import android.os.Looper;

import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.NotificacionesDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.VersionAPI;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in of the cinema's servers once and points the app's host settings at it.
 */
public abstract class StandInTestBase {
    protected static StandInServer server;
    protected Context mContext;

    static {
        // Retrofit hands replies to the main thread, as on a device, only when it sees a Dalvik VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    @Before
    public void apuntarAlServidor() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        mContext = RuntimeEnvironment.getApplication();
        olvidarDaos();
        apuntar(mContext, server.getBaseUrl());
    }

    /** The DAO singletons keep the first test's database: each test starts, as a new install, with its own. */
    private static void olvidarDaos() {
        try {
            for (Class<?> dao : new Class<?>[]{ComplejosDAO.class, EntradasDAO.class, EstrenosDAO.class, FuncionesDAO.class,
                    NotificacionesDAO.class, NotificacionesGeofenceDAO.class, PeliculasDAO.class, PushMessageDAO.class, VentasDAO.class}) {
                for (Field f : dao.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Settings of every host the app talks to, all on the stand-in server. */
    public static void apuntar(Context context, String base) {
        ApplicationData.setUrlApi(context, base + "/api/");
        ApplicationData.setIpServer(context, base + "/");
        ApplicationData.setUrlPagos(context, base + "/api/");
        ApplicationData.setDominio(context, base);
        CinexoAPI.Factory.resetInstance(context);
        CinexoCorpAPI.Factory.resetInstance(context);
        ComplejosAPI.Factory.resetInstance(context);
        VersionAPI.Factory.resetInstance(context);
        FcmAPI.Factory.resetInstance(context);
    }

    /** Runs the main looper until the condition holds: replies of the server arrive on other threads. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condicion.getAsBoolean());
    }
}
