/*
 * Checks the combo service for the complex id from TestCinexoAPI in two ways. One test accepts any
 * HTTP 200; the other also requires a non-null body whose combo list is present. Each test
 * enqueues the asynchronous call and blocks on a latch of one, which either callback releases
 * before the flag is asserted.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.CombosResponse;

import java.util.concurrent.CountDownLatch;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;

public class CinexoAPI_GetCombo {
    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CountDownLatch countDownLatch;
    /**
     * Starts false in setup, so a response path that assigns nothing counts as a failure.
     */
    private boolean testCorrect;

    @Before
    public void setup() throws Exception{
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetCombo() throws InterruptedException {
        cinexoAPI.getCombos(TestCinexoAPI.getComplejoId()).enqueue(new Callback<CombosResponse>() {
            @Override
            public void onResponse(Call<CombosResponse> call, Response<CombosResponse> response) {
                // Only the status is checked, so an empty or missing body still passes.
                if (response.code() == 200) {
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<CombosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        // Waiting is required because enqueue returns at once; asserting without it would read the
        // flag before any callback ran.
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }


    @Test
    public void testGetCombo() throws InterruptedException {
        cinexoAPI.getCombos(TestCinexoAPI.getComplejoId()).enqueue(new Callback<CombosResponse>() {
            @Override
            public void onResponse(Call<CombosResponse> call, Response<CombosResponse> response) {
                if (response.code() == 200) {
                    // A 200 with a null body assigns nothing and leaves false; a non-null but
                    // empty combo list passes, because only null is rejected.
                    if (response.body() != null) {
                        if(response.body().getCombos() != null) {
                            testCorrect = true;
                        } else {
                            testCorrect = false;
                        }

                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<CombosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        TestCase.assertEquals(true, testCorrect);
    }


}
