/*
 * Runs live checks of the app's version endpoint. Each test gets a Call from VersionAPI.getVersion
 * and enqueues it, so the request runs off the test thread. It then blocks on a one-count latch
 * until either callback counts it down. The callbacks record the outcome in testCorrect, which
 * setup resets before each test, and the test asserts it only after the wait. The first test
 * passes on any HTTP 200, while the second also needs a non-null body whose version is non-null.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.VersionResponse;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.lanmerix.cine.remote.VersionAPI;

public class VersionAPi {
    private VersionAPI versionAPi;

    /**
     * VersionAPI.Factory reads the IpServer setting through this context's preferences, which a bare
     * mock doesn't have: these live tests need a real context as well as the real servers.
     */
    @Mock
    private Context context;

    /**
     * Written on the callback thread and read on the test thread after await; the latch's
     * countDown/await pairing makes the callback's write visible to the assertion.
     */
    private boolean testCorrect;

    /**
     * Recreated in setup for every test because a latch that has reached zero cannot be reset, and
     * a reused one would let await return at once.
     */
    private CountDownLatch countDownLatch;

    @Before
    public void setup(){
        versionAPi = VersionAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetVersionAPI() throws InterruptedException {

        Call<VersionResponse> call = versionAPi.getVersion();
        call.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> r) {
                if(r.code() == 200 ){
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // Waits with no time limit, so the test ends only once one of the two callbacks has
        // counted down.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetVersionAPI() throws InterruptedException {

        Call<VersionResponse> call = versionAPi.getVersion();
        call.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> r) {
                // On a non-200 code or a null body neither branch runs, so testCorrect keeps the
                // false set in setup, and the latch is still counted down below.
                if(r.code() == 200 && r.body() != null){
                    if(r.body().getVersion() != null){
                        testCorrect = true;
                    }else{
                        testCorrect = false;
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

}
