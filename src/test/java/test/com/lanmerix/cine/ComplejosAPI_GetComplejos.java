/*
 * Live tests call getComplejos("290") asynchronously against the real service and block the test
 * thread on a latch until a Retrofit callback stores a verdict in testCorrect, which is then
 * asserted. The first test passes on any HTTP 200. The second also needs a parsed body whose
 * complejo list is non-null. setup runs before each test and gives it a fresh latch and a false
 * flag.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.ComplejosResponse;

import java.util.concurrent.CountDownLatch;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.lanmerix.cine.remote.ComplejosAPI;

public class ComplejosAPI_GetComplejos {
    private ComplejosAPI complejosAPI;

    /**
     * The factory reads the API host setting through this context's preferences, which a bare mock
     * doesn't have: these live tests need a real context as well as the real servers.
     */
    @Mock
    private Context context;

    private boolean testCorrect;

    /**
     * Count of 1: exactly one of onResponse or onFailure counts it down, which releases await.
     */
    private CountDownLatch countDownLatch;

    @Before
    public void setup(){
        // The factory caches its proxy statically, so both tests get the same instance.
        complejosAPI = ComplejosAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void testServiceGetComplejos() throws InterruptedException {

        Call<ComplejosResponse> call = complejosAPI.getComplejos("290");
        call.enqueue(new Callback<ComplejosResponse>() {
            @Override
            public void onResponse(Call<ComplejosResponse> call, Response<ComplejosResponse> r) {
                if(r.code() == 200 ){
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ComplejosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        // await has no timeout, so the test blocks until a callback fires. The latch also makes
        // the callback thread's write to testCorrect visible here.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void testGetComplejos() throws InterruptedException {

        Call<ComplejosResponse> call = complejosAPI.getComplejos("290");
        call.enqueue(new Callback<ComplejosResponse>() {
            @Override
            public void onResponse(Call<ComplejosResponse> call, Response<ComplejosResponse> r) {
                // If the code is not 200 or the body is null, no branch runs and testCorrect keeps
                // the false it got in setup.
                if(r.code() == 200 && r.body() != null){
                    if(r.body().getComplejos() != null){
                        testCorrect = true;
                    }else{
                        testCorrect = false;
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<ComplejosResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });

        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

}
