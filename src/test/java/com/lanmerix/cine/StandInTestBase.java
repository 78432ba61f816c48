package com.lanmerix.cine;

import android.content.Context;
import android.os.Looper;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.VersionAPI;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in of the cinema's servers once and points the app's host settings at it.
 */
public abstract class StandInTestBase {
    protected static StandInServer server;
    protected Context mContext;

    @Before
    public void apuntarAlServidor() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        mContext = RuntimeEnvironment.getApplication();
        apuntar(mContext, server.getBaseUrl());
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
