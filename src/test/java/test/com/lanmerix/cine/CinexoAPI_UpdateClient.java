/*
 * Calls saveDataClient on the remote service with client details held in TestCinexoAPI, then waits
 * on a latch for the Retrofit callback. Both tests send the same request. The first passes on a
 * 200 status alone, while the second also requires the error flag in the response to be false.
 * Each callback sets testCorrect and counts the latch down, and the test thread asserts the flag
 * only after await returns.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.ExistClientResponse;

import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;

public class CinexoAPI_UpdateClient {

    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;

    private CountDownLatch countDownLatch;
    private boolean testCorrect;

    @Before
    public void setup() throws Exception {
        // Runs before every test, so each test starts with its own latch of count one and
        // testCorrect set to false.
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceUpdateClient() throws InterruptedException {
        // Seven positional values read from TestCinexoAPI. Their order must match the parameter
        // order of saveDataClient.
        cinexoAPI.saveDataClient(
                TestCinexoAPI.getEmail_client(),
                TestCinexoAPI.getComplejoId(),
                TestCinexoAPI.getName_client(),
                TestCinexoAPI.getLast_client(),
                TestCinexoAPI.getAvatar_client(),
                TestCinexoAPI.getDni_client(),
                TestCinexoAPI.getTel_client()
        )
                .enqueue(new Callback<ExistClientResponse>() {
                    @Override
                    public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                        // Any status other than 200, including other 2xx codes, counts as failure.
                        if (response.code() == 200)
                            testCorrect = true;
                        else
                            testCorrect = false;
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                        testCorrect = false;
                        countDownLatch.countDown();
                    }
                });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testUpdateClient() throws InterruptedException {
        cinexoAPI.saveDataClient(
                TestCinexoAPI.getEmail_client(),
                TestCinexoAPI.getComplejoId(),
                TestCinexoAPI.getName_client(),
                TestCinexoAPI.getLast_client(),
                TestCinexoAPI.getAvatar_client(),
                TestCinexoAPI.getDni_client(),
                TestCinexoAPI.getTel_client()
        )
                .enqueue(new Callback<ExistClientResponse>() {
                    @Override
                    public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                        if (response.code() == 200) {
                            // A false error flag in the body is what marks the update as accepted.
                            // A 200 whose flag is true still fails the test.
                            boolean errorUpdate = response.body().getError();
                            if (!errorUpdate)
                                testCorrect = true;
                            else
                                testCorrect = false;
                        } else
                            testCorrect = false;

                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                        testCorrect = false;
                        countDownLatch.countDown();
                    }
                });

        // Blocks until onResponse or onFailure counts down. The latch also makes the callback's
        // write to testCorrect visible here.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
