/*
 * Checks through Robolectric that the profile screen saves an edited DNI. One test enters a valid
 * number and reads it back three ways: from stored application data, and by decoding the bar code
 * image and the QR image shown in the two profile fragments. The other test enters a 20-digit
 * number and expects an error on the field. Each test builds its own ProfileActivity, clicks the
 * edit icon before typing, and confirms with the OK icon.
 */
package com.lanmerix.cine.activities;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.MultiFormatReader;
import com.lanmerix.cine.R;
import com.lanmerix.cine.StandInTestBase;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.FragmentUserBarCode;
import com.lanmerix.cine.fragments.FragmentUserQR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends StandInTestBase {

    /**
     * Returns the first attached fragment of the given type. When none is attached, it fails the
     * test with the type's simple name so the missing page is easy to identify.
     */
    private static Fragment pagina(ProfileActivity perfil, Class<?> clase) {
        for (Fragment f : perfil.getSupportFragmentManager().getFragments())
            if (clase.isInstance(f)) return f;
        throw new AssertionError(clase.getSimpleName());
    }

    @Test
    public void elDniEditadoSeMuestraEnElCodigoDeBarrasYElQr() throws Exception {
        ProfileActivity perfil = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        perfil.findViewById(R.id.ivEditName).performClick();
        ((EditText) perfil.findViewById(R.id.etDni)).setText("30111222");
        perfil.findViewById(R.id.ivOkDni).performClick();
        esperar(() -> true);

        // The DNI is stored as a long, so the typed text "30111222" must come back as 30111222L.
        assertEquals(30111222L, ApplicationData.getUserDni(mContext));
        assertEquals("30111222", leer(pagina(perfil, FragmentUserBarCode.class).getView().findViewById(R.id.ivCodeBar), new MultiFormatReader()));
        assertEquals("30111222", leer(pagina(perfil, FragmentUserQR.class).getView().findViewById(R.id.ivUserQr), new MultiFormatReader()));
    }

    @Test
    public void unDniDemasiadoLargoSeRechaza() {
        ProfileActivity perfil = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        perfil.findViewById(R.id.ivEditName).performClick();
        ((EditText) perfil.findViewById(R.id.etDni)).setText("12345678901234567890");
        perfil.findViewById(R.id.ivOkDni).performClick();
        assertEquals("DNI inválido", ((TextInputLayout) perfil.findViewById(R.id.tiDni)).getError().toString());
    }
}
