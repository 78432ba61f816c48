/*
 * Checks the advertisements endpoint of the corporate service by enqueueing a Retrofit call and
 * waiting on a latch for its callback. The first test passes on a 200 status. The second also
 * needs a body whose getAnuncios(context) result is non-null. Each callback sets testCorrect and
 * counts down before the test thread asserts.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoCorpAPI;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;

public class CinexoCorpAPI_GetAnuncios {

    @Mock
    private Context context;
    private CinexoCorpAPI cinexoCorpAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() throws Exception {
        // The latch and flag are reset before every test, so one test's callback result never
        // carries into another.
        cinexoCorpAPI = CinexoCorpAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetAnuncios() throws InterruptedException {
        cinexoCorpAPI.getAnuncios().enqueue(new Callback<AnunciosResponse>() {
            @Override
            public void onResponse(Call<AnunciosResponse> call, Response<AnunciosResponse> response) {
                if (response.code() == 200) {
                    testCorrect = true;
                } else
                    testCorrect = false;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<AnunciosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Without this wait, the assertion would run before the asynchronous callback and read the
        // initial false.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetAnuncios() throws InterruptedException {
        cinexoCorpAPI.getAnuncios().enqueue(new Callback<AnunciosResponse>() {
            @Override
            public void onResponse(Call<AnunciosResponse> call, Response<AnunciosResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    // Passes the test's context field into the body accessor. A 200 with a null
                    // body skips this check and leaves testCorrect false from setup.
                    if (response.body().getAnuncios(context) != null)
                        testCorrect = true;
                    else
                        testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<AnunciosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
