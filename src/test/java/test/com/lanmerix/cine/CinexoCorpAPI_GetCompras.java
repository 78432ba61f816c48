/*
 * Queries the purchases endpoint for the email given by TestCinexoAPI.getEmail_client(), then
 * waits on a latch for the Retrofit callback. One test checks only for a 200 status. The other
 * checks the parsed body for non-null entradas and ventas. In both, the callback assigns
 * testCorrect and counts down, and the test asserts after await returns.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.ComprasResponse;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoCorpAPI;

public class CinexoCorpAPI_GetCompras {

    @Mock
    private Context context;
    private CinexoCorpAPI cinexoCorpAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() {
        // Each test gets a new latch of count one, because a latch that has reached zero cannot be
        // reset.
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetCompras() throws InterruptedException {
        cinexoCorpAPI.getCompras(TestCinexoAPI.getEmail_client()).enqueue(new Callback<ComprasResponse>() {
            @Override
            public void onResponse(Call<ComprasResponse> call, Response<ComprasResponse> response) {
                if (response.code() == 200)
                    testCorrect = true;
                else
                    testCorrect = false;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ComprasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Blocks until either callback path counts down. Each path counts down exactly once, which
        // releases the count of one.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetCompras() throws InterruptedException {
        cinexoCorpAPI.getCompras(TestCinexoAPI.getEmail_client()).enqueue(new Callback<ComprasResponse>() {
            @Override
            public void onResponse(Call<ComprasResponse> call, Response<ComprasResponse> response) {
                // There is no status check here. Retrofit leaves body() null for unsuccessful
                // responses, so a failed status still ends in false. All three conditions must
                // hold for the test to pass.
                if (response.body() != null && response.body().getEntradas() != null && response.body().getVentas() != null)
                    testCorrect = true;
                else
                    testCorrect = false;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ComprasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
