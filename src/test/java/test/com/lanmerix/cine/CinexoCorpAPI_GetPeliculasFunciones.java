/*
 * Tests the corporate service by enqueueing getPeliculasConFunciones() and waiting on a latch for
 * the callback. The first test accepts any 200 response. The second needs a 200 with a body whose
 * getPeliculas() is non-null. Each callback stores its verdict in testCorrect and counts down, and
 * the test asserts only after await returns.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.PeliculasResponse;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoCorpAPI;

public class CinexoCorpAPI_GetPeliculasFunciones {

    @Mock
    private Context context;
    private CinexoCorpAPI cinexoCorpAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() {
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        // Each test gets a new latch and a false flag, because the latch cannot be reset once it
        // reaches zero.
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetPeliculasFunciones() throws InterruptedException {
        cinexoCorpAPI.getPeliculasConFunciones().enqueue(new Callback<PeliculasResponse>() {
            @Override
            public void onResponse(Call<PeliculasResponse> call, Response<PeliculasResponse> response) {
                // Only the status code is checked; the body is not read.
                if (response.code() == 200)
                    testCorrect = true;
                else
                    testCorrect = false;

                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PeliculasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetPeliculasFunciones() throws InterruptedException {
        cinexoCorpAPI.getPeliculasConFunciones().enqueue(new Callback<PeliculasResponse>() {
            @Override
            public void onResponse(Call<PeliculasResponse> call, Response<PeliculasResponse> response) {
                // A 200 with a null body, or any other status, leaves the false set in setup.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getPeliculas() != null)
                        testCorrect = true;
                    else
                        testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PeliculasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Returns once either callback counts down. The flag written there is visible after this
        // call returns.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
