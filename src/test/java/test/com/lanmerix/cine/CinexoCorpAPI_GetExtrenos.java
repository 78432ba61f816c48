/*
 * Tests the premieres endpoint of the corporate service by enqueueing getEstrenos() and blocking
 * on a latch until the callback finishes. The first test passes on status 200. The second requires
 * a 200 with a body whose getEstrenos() value is non-null. Each callback writes testCorrect before
 * counting down, so the assertion after await reads the final value.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.EstrenosResponse;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoCorpAPI;

public class CinexoCorpAPI_GetExtrenos {

    @Mock
    private Context context;
    private CinexoCorpAPI cinexoCorpAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() {
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetExtrenos() throws InterruptedException {
        cinexoCorpAPI.getEstrenos().enqueue(new Callback<EstrenosResponse>() {
            @Override
            public void onResponse(Call<EstrenosResponse> call, Response<EstrenosResponse> response) {
                if (response.code() == 200)
                    testCorrect = true;
                else
                    testCorrect = false;

                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<EstrenosResponse> call, Throwable t) {
                // Network errors and body conversion errors arrive here and fail the test.
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetExtrenos() throws InterruptedException {
        cinexoCorpAPI.getEstrenos().enqueue(new Callback<EstrenosResponse>() {
            @Override
            public void onResponse(Call<EstrenosResponse> call, Response<EstrenosResponse> response) {
                // A 200 with a null body skips the inner check and leaves the false from setup.
                // Non-200 statuses do the same.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getEstrenos() != null)
                        testCorrect = true;
                    else
                        testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<EstrenosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
