/*
 * Checks the per-combo preferences service as an ordered chain. AtestGetCombo fetches the
 * complex's combos and stores the first combo's id, converted to a string, through TestCinexoAPI's
 * static setter. The B and C tests then send the complex id and that combo id, so NAME_ASCENDING
 * ordering must set the id before it is read. Each test enqueues one asynchronous call and blocks
 * on a single-count latch until a callback releases it and sets the asserted flag.
 */
package test.com.lanmerix.cine;

import android.content.Context;

import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mockito.Mock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import test.com.lanmerix.cine.API.CinexoAPI;

/**
 * Without name ordering JUnit gives no predictable order, and the preference tests could run
 * before any combo id was stored.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CinexoAPI_GetPreferenciasPorCombo {
    @Mock
    private Context context;
    private CinexoAPI cinexoAPI;
    private CountDownLatch countDownLatch;
    /**
     * Read only after the latch opens; countDown happens-before await returns, so the callback's
     * write is visible here.
     */
    private boolean testCorrect;

    @Before
    public void setup() throws Exception {
        cinexoAPI = CinexoAPI.Factory.getInstance(context);
        countDownLatch = new CountDownLatch(1);
        testCorrect = false;
    }

    @Test
    public void AtestGetCombo() throws InterruptedException {
        cinexoAPI.getCombos(TestCinexoAPI.getComplejoId()).enqueue(new Callback<CombosResponse>() {
            @Override
            public void onResponse(Call<CombosResponse> call, Response<CombosResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        ArrayList<Combo> combos = response.body().getCombos();
                        // A null list and an empty list both fail, since the next tests need a
                        // first combo to take the id from.
                        if(combos != null && !combos.isEmpty()) {
                            // The numeric id goes through String.valueOf, so an id of 12 is stored
                            // as "12".
                            TestCinexoAPI.setComboId(String.valueOf(combos.get(0).getId()));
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
        // The test thread parks here until onResponse or onFailure runs, because enqueue returns
        // before the call finishes.
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void BtestGetPreferenciasPorCombo() throws InterruptedException {
        cinexoAPI.getPreferenciasPorCombo(TestCinexoAPI.getComplejoId(), TestCinexoAPI.getComboId()).enqueue(new Callback<PreferenciasResponse>() {
            @Override
            public void onResponse(Call<PreferenciasResponse> call, Response<PreferenciasResponse> response) {
                if (response.code() == 200) {
                    // Only the status is checked; the preferences body is examined by the C test.
                    testCorrect = true;
                } else {
                    testCorrect = false;
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PreferenciasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }

    @Test
    public void CtestGetPreferenciasPorCombo() throws InterruptedException {
        cinexoAPI.getPreferenciasPorCombo(TestCinexoAPI.getComplejoId(), TestCinexoAPI.getComboId()).enqueue(new Callback<PreferenciasResponse>() {
            @Override
            public void onResponse(Call<PreferenciasResponse> call, Response<PreferenciasResponse> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // On a 200 with a null body nothing is assigned, so the test fails through
                        // the false from setup; a present but empty preferences list passes.
                        if (response.body().getPreferenciasCombo() != null) {
                            testCorrect = true;
                        } else {
                            testCorrect = false;
                        }

                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(Call<PreferenciasResponse> call, Throwable t) {
                testCorrect = false;
                countDownLatch.countDown();
            }
        });
        countDownLatch.await();
        Assert.assertEquals(true, testCorrect);
    }
}
