/*
 * Integration tests that call two remote services through Retrofit and block until each
 * asynchronous callback reports back. The first test fetches the showings and stores the first
 * entry's web id with TestCinexoAPI.setFuncionId. The two tariff tests then send that id, with
 * TestCinexoAPI.getComplejoId(), to getTarifas. In every test the callback writes testCorrect and
 * counts the latch down, and the test thread awaits the latch before asserting the flag.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;
import test.com.lanmerix.cine.API.CinexoCorpAPI;

/**
 * Runs the tests in name order, so the A test stores the showing id before the B and C tests read
 * it. Renaming a method so it sorts differently breaks that chain.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CinexoAPI_GetTarifas {

    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CinexoCorpAPI cinexoCorpAPI;

    /**
     * The latch has a count of one. The callback's countDown releases the await in the test
     * thread, and it also makes the callback's write to testCorrect visible there.
     */
    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    /**
     * JUnit 4 builds a new instance for each test, and this method resets the latch and sets
     * testCorrect to false. So a callback path that never assigns the flag makes the test fail.
     */
    @Before
    public void setup() throws Exception {
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void AtestGetFunciones() throws InterruptedException {
        cinexoCorpAPI.getFunciones().enqueue(new Callback<FuncionesResponse>() {
            @Override
            public void onResponse(Call<FuncionesResponse> call, Response<FuncionesResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    ArrayList<Funcion> funciones = response.body().getFunciones();
                    if (funciones != null && !funciones.isEmpty()) {
                        // Takes the first entry; an empty list leaves testCorrect false.
                        TestCinexoAPI.setFuncionId(funciones.get(0).getIdWeb());
                        testCorrect = true;
                    } else
                        testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<FuncionesResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Waits with no timeout, so a callback that never runs hangs the test.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void BtestServiceGetTarifas() throws InterruptedException {
        // Sends the id saved by AtestGetFunciones. Without that step it sends whatever
        // TestCinexoAPI.getFuncionId() returns. Only the HTTP status is checked.
        cinexoAPI.getTarifas(TestCinexoAPI.getFuncionId(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<TarifasResponse>() {
            @Override
            public void onResponse(Call<TarifasResponse> call, Response<TarifasResponse> response) {
                if (response.code() == 200)
                    testCorrect = true;
                else
                    testCorrect = false;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<TarifasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void CtestGetTarifas() throws InterruptedException {
        cinexoAPI.getTarifas(TestCinexoAPI.getFuncionId(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<TarifasResponse>() {
            @Override
            public void onResponse(Call<TarifasResponse> call, Response<TarifasResponse> response) {
                // Passes only when the status is 200 and the parsed body has a non-null tarifas
                // value. A 200 with a null body keeps the false set in setup.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getTarifas() != null)
                        testCorrect = true;
                    else
                        testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<TarifasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
