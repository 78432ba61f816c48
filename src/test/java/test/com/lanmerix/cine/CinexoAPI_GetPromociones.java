/*
 * Checks the promotions service for the complex id from TestCinexoAPI. The first test accepts any
 * HTTP 200; the second also requires a non-null body with a non-null promotions list. Each test
 * enqueues the call asynchronously, parks on a one-count latch released by either callback, and
 * then asserts the flag the callback left.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.PromocionesResponse;

import java.util.concurrent.CountDownLatch;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;

public class CinexoAPI_GetPromociones{

    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CountDownLatch countDownLatch;
    /**
     * Reset to false in setup, so a path that never assigns it fails the test, such as a 200 with
     * a null body in testGetPromociones.
     */
    private boolean testCorrect;

    @Before
    public void setup() throws Exception{
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetPromociones() throws InterruptedException {
        cinexoAPI.getPromociones(TestCinexoAPI.getComplejoId()).enqueue(new Callback<PromocionesResponse>() {
            @Override
            public void onResponse(Call<PromocionesResponse> call, Response<PromocionesResponse> response) {
                // Only the status code decides the result here; the body is not read.
                if (response.code() == 200) {
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PromocionesResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        // Without this wait the assertion would run before the callback and see the initial false.
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetPromociones() throws InterruptedException {
        cinexoAPI.getPromociones(TestCinexoAPI.getComplejoId()).enqueue(new Callback<PromocionesResponse>() {
            @Override
            public void onResponse(Call<PromocionesResponse> call, Response<PromocionesResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Null is the only rejected value, so an empty promotions list still
                        // passes.
                        if(response.body().getPromociones() != null) {
                            testCorrect = true;
                        } else {
                            testCorrect = false;
                        }

                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PromocionesResponse> call, Throwable t) {
                // Covers errors Retrofit reports without an HTTP response, such as connection
                // failures; the latch is still released, so await returns.
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }


}
