/*
 * Checks the coupon service for the test email and complex id from TestCinexoAPI. The first test
 * accepts any HTTP 200; the second also requires a body with a non-null coupon list. Each test
 * enqueues the call asynchronously, waits on a one-count latch counted down by whichever callback
 * runs, and asserts the flag that callback set.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.CuponesResponse;

import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;

//Se usa el código del complejo y el email de prueba de TestCinexoAPI; la cuenta debe existir en la base de datos.
public class CinexoAPI_GetCupones {
    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    /**
     * Rebuilt with a count of one before each test; a latch cannot be re-armed, so reusing one
     * that had reached zero would let await return immediately.
     */
    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() throws Exception{
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetCupones() throws InterruptedException {
        cinexoAPI.getCupones(TestCinexoAPI.getEmail_client(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<CuponesResponse>() {
            @Override
            public void onResponse(Call<CuponesResponse> call, Response<CuponesResponse> response) {
                // Any 200 passes regardless of the body, which keeps the HTTP exchange separate
                // from the payload check in testGetCupones.
                if (response.code() == 200) {
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<CuponesResponse> call, Throwable t) {
                // Failures Retrofit reports, such as network errors, also release the latch so
                // that await returns and the assertion fails.
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetCupones() throws InterruptedException {
        cinexoAPI.getCupones(TestCinexoAPI.getEmail_client(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<CuponesResponse>() {
            @Override
            public void onResponse(Call<CuponesResponse> call, Response<CuponesResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // An empty coupon list still passes, since only null is rejected; a 200
                        // with a null body leaves the false set in setup.
                        if(response.body().getCupones() != null) {
                            testCorrect = true;
                        }
                        else {
                            testCorrect = false;
                        }
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<CuponesResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
