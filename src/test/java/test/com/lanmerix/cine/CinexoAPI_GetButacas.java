/*
 * Checks the seat-map service in three steps against the services the two factories return.
 * AtestGetFunciones fetches showings and stores the first one's web id through TestCinexoAPI's
 * static setter. The two seat tests read that id back, along with the complex id, so they depend
 * on the A, B, C prefixes running in order. Each test enqueues one asynchronous call, blocks on a
 * single-count latch until a callback counts it down, and then asserts the flag that callback set.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import junit.framework.TestCase;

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
 * Ordering by method name is what gives the letter prefixes meaning; run alone, the seat tests use
 * whatever funcion id TestCinexoAPI holds at that point.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CinexoAPI_GetButacas {
    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CinexoCorpAPI cinexoCorpAPI;
    /**
     * Created in setup with a count of one; each callback path counts it down once, which releases
     * the await in the test.
     */
    private CountDownLatch countDownLatch;
    /**
     * Written on the callback's thread and read after await; countDown happens-before await
     * returns, so the test thread sees the final value. Starting at false means any path that
     * never assigns it fails the test.
     */
    private boolean testCorrect;

    @Before
    public void setup() throws Exception{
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
                // A non-200 code or a null body skips every assignment, leaving the false from
                // setup, so the assertion fails.
                if (response.code() == 200) {
                    if(response.body() != null) {

                        ArrayList<Funcion> funciones = response.body().getFunciones();
                        // An empty list fails the step as well as a null one, because there would
                        // be no first showing whose id the later tests could use.
                        if(funciones != null && !funciones.isEmpty()) {
                            // Only the first showing is used, and its web id becomes the shared
                            // funcion id for both seat tests.
                            TestCinexoAPI.setFuncionId(funciones.get(0).getIdWeb());
                            testCorrect = true;
                        } else {
                            testCorrect = false;
                        }

                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<FuncionesResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        // Needed because enqueue returns at once; this blocks, with no timeout, until onResponse
        // or onFailure runs.
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }

    @Test
    public void BtestServiceGetButacas() throws InterruptedException {
        cinexoAPI.getButacas(TestCinexoAPI.getFuncionId(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<ButacasResponse>() {
            @Override
            public void onResponse(Call<ButacasResponse> call, Response<ButacasResponse> response) {
                // Only the status code is checked here; the body's seat list is examined by
                // CtestGetButacas.
                if (response.code() == 200) {
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ButacasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }

    @Test
    public void CtestGetButacas() throws InterruptedException {
        cinexoAPI.getButacas(TestCinexoAPI.getFuncionId(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<ButacasResponse>() {
            @Override
            public void onResponse(Call<ButacasResponse> call, Response<ButacasResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // A present seat list passes even when it is empty, unlike the showings
                        // check; a 200 with a null body assigns nothing and fails through the
                        // initial false.
                        if(response.body().getButacas() != null) {
                            testCorrect = true;
                        } else {
                            testCorrect = false;
                        }
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ButacasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }

}
