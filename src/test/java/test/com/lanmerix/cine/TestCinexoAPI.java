/*
 * Groups the API test classes into one JUnit suite, which runs them in the order listed. It also
 * holds static test data that they share through getters. Most values are fixed ids and client
 * fields. funcionId and comboId start as null and are filled only through their setters.
 */
package test.com.lanmerix.cine;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
        CinexoAPI_GetButacas.class,
        CinexoAPI_GetClient.class,
        CinexoAPI_GetCombo.class,
        CinexoAPI_GetCupones.class,
        CinexoAPI_GetPreferenciasPorCombo.class,
        CinexoAPI_GetPromociones.class,
        CinexoAPI_GetTarifas.class,
        CinexoAPI_UpdateClient.class,

        CinexoCorpAPI_GetAnuncios.class,
        CinexoCorpAPI_GetCompras.class,
        CinexoCorpAPI_GetExtrenos.class,
        CinexoCorpAPI_GetFunciones.class,
        CinexoCorpAPI_GetPeliculasFunciones.class,

        ComplejosAPI_GetComplejos.class,

        VersionAPi.class


})

public class TestCinexoAPI {

    // getFuncionId returns null until setFuncionId has run.
    private static String funcionId;

    private static String complejoId = "834";

    // getComboId returns null until setComboId has run.
    private static String comboId;

    private static String email_client = "tester@mail.example";

    private static String name_client = "Prueba";

    private static String last_client = "Prueba";

    // Stored with percent escapes (%3A, %2F) already in place rather than as a plain URL.
    private static String avatar_client = "https%3A%2F%2Favatar.example%2Fphoto";

    private static String dni_client = "12345678";

    private static String tel_client = "555000";

    public static String getComplejoId() {
        return complejoId;
    }

    public static String getFuncionId() {
        return funcionId;
    }

    public static String getComboId() {
        return comboId;
    }

    public static String getEmail_client() {
        return email_client;
    }

    public static String getName_client() {
        return name_client;
    }

    public static String getLast_client() {
        return last_client;
    }

    public static String getAvatar_client() {
        return avatar_client;
    }

    public static String getDni_client() {
        return dni_client;
    }

    public static String getTel_client() {
        return tel_client;
    }

    // Takes an int and stores its decimal string, so 1234 becomes "1234".
    public static void setFuncionId(int id) {
        TestCinexoAPI.funcionId = String.valueOf(id);
    }

    public static void setComboId(String comboId) {
        TestCinexoAPI.comboId = comboId;
    }

}
