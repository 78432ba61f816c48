/*
 * Checks which screen the splash starts. With no cinema complex chosen it opens the complex
 * selector; once one is chosen it opens MainActivity and rebuilds the stored domain.
 */
package com.lanmerix.cine.activities;

import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StandInTestBase {

    @Test
    public void sinComplejoElegidoAbreElSelectorDeComplejos() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ComplejosActivity.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void conComplejoElegidoAbreLaPantallaPrincipalConSuDominio() {
        elegirComplejo("Complejo Centro");
        // The domain is blanked first, so the assertion below shows the splash itself rebuilt it
        // as the server's base URL plus "/834".
        ApplicationData.setDominio(mContext, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/834", ApplicationData.getDominio(mContext));
    }
}
