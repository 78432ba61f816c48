/*
 * Tests the showings endpoint of the corporate service by enqueueing getFunciones() and waiting on
 * a latch for the Retrofit callback. One test checks only for a 200 status. The other requires a
 * 200 whose body yields a non-null list of Funcion. The callbacks assign testCorrect and count
 * down, and the assertion runs after await returns.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoCorpAPI;

public class CinexoCorpAPI_GetFunciones {

    @Mock
    private Context context;
    private CinexoCorpAPI cinexoCorpAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() {
        // Runs before each test, giving it a new latch of count one and testCorrect set to false.
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetFunciones() throws InterruptedException {
        cinexoCorpAPI.getFunciones().enqueue(new Callback<FuncionesResponse>() {
            @Override
            public void onResponse(Call<FuncionesResponse> call, Response<FuncionesResponse> response) {
                if (response.code() == 200)
                    testCorrect = true;
                else
                    testCorrect = false;

                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<FuncionesResponse> call, Throwable t) {
                // Transport failures and body conversion failures land here and fail the test.
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Blocks with no timeout until a callback counts down, which also publishes testCorrect to
        // this thread.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetFunciones() throws InterruptedException {
        cinexoCorpAPI.getFunciones().enqueue(new Callback<FuncionesResponse>() {
            @Override
            public void onResponse(Call<FuncionesResponse> call, Response<FuncionesResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    ArrayList<Funcion> funciones = response.body().getFunciones();

                    // Only null fails here, so an empty list passes. A 200 with a null body never
                    // reaches this check and keeps the false from setup.
                    if (funciones != null)
                        testCorrect = true;
                    else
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

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
