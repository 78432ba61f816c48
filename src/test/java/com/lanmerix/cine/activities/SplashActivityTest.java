package com.lanmerix.cine.activities;

import android.content.Intent;

import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StandInTestBase {

    @Test
    public void sinComplejoElegidoAbreElSelectorDeComplejos() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ComplejosActivity.class.getName(), siguiente[0].getComponent().getClassName());
    }

    @Test
    public void conComplejoElegidoAbreLaPantallaPrincipalConSuDominio() {
        ComplejosActivityTest.elegirComplejo();
        ApplicationData.setDominio(mContext, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), ComplejosActivityTest.siguiente().getComponent().getClassName());
        assertEquals(server.getBaseUrl(), ApplicationData.getDominio(mContext));
    }
}
