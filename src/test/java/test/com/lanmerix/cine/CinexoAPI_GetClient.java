/*
 * Calls the is-user-a-client service with the test email and complex id from TestCinexoAPI. The
 * first test checks only for HTTP 200; the second also requires the body's error flag to be false.
 * Each test enqueues the call asynchronously, waits on a one-count latch that both callbacks
 * release, and asserts the flag they set.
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

public class CinexoAPI_GetClient {
    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CountDownLatch countDownLatch;
    /**
     * Set by the callbacks and read only after the latch opens, which makes the callback's write
     * visible to the test thread; reset to false in setup before each test.
     */
    private boolean testCorrect;

    @Before
    public void setup() throws Exception{
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    //Se llama al servicio IfUserIsClient con el correo del cliente y el código del complejo.
    @Test
    public void testServiceGetClient() throws InterruptedException {
        cinexoAPI.getIfUserIsClient(TestCinexoAPI.getEmail_client(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                // Any 200 passes here whatever the body holds, so this test tells HTTP-level
                // failures apart from the lookup result checked in testGetClient.
                if (response.code() == 200) {
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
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

    //Se usa el código del complejo y el email de prueba de TestCinexoAPI; la cuenta debe existir en la base de datos.
    @Test
    public void testGetClient() throws InterruptedException {
        cinexoAPI.getIfUserIsClient(TestCinexoAPI.getEmail_client(), TestCinexoAPI.getComplejoId()).enqueue(new Callback<ExistClientResponse>() {
            @Override
            public void onResponse(Call<ExistClientResponse> call, Response<ExistClientResponse> response) {
                if (response.code() == 200) {
                    // The lookup counts as successful only when the body reports no error; a 200
                    // whose body has the error flag set fails the test.
                    if(!response.body().getError()) {
                        testCorrect = true;
                    } else {
                        testCorrect = false;
                    }
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ExistClientResponse> call, Throwable t) {
                // Failures Retrofit reports without an HTTP response, such as network errors,
                // arrive here instead of onResponse and fail the test while still releasing the
                // latch.
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
