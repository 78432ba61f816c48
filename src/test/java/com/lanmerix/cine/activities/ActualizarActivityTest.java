/*
 * Checks that a push intent to ActualizarActivity with cod_pelicula as the string "101" ends in
 * exactly one PeliculaActivity start. That start must carry the code as an int and
 * PUSH_NOTIFICATION set. Started intents are drained into a list, so late duplicates are counted
 * as well.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;

import com.lanmerix.cine.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActualizarActivityTest extends StandInTestBase {

    /** Un push de película nueva (cod_pelicula en texto) actualiza todo y abre la película una sola vez. */
    @Test
    public void unaPeliculaNuevaSeAbreUnaVezTrasActualizar() {
        elegirComplejo("Complejo Centro");
        Intent push = new Intent(mContext, ActualizarActivity.class).putExtra("cod_pelicula", "101");
        Robolectric.buildActivity(ActualizarActivity.class, push).setup();

        List<Intent> abiertas = new ArrayList<>();
        esperar(() -> recoger(abiertas) > 0);
        // syncTodo responde dos veces ("COMPLEJOS" y el conjunto): se da tiempo a que llegue la otra.
        long fin = System.currentTimeMillis() + 2000;
        // This second wait needs at least one intent and two seconds gone. A duplicate start
        // arriving after the first one would still be collected and fail the size check.
        esperar(() -> recoger(abiertas) > 0 && System.currentTimeMillis() > fin);
        assertEquals(1, abiertas.size());
        assertEquals(PeliculaActivity.class.getName(), abiertas.get(0).getComponent().getClassName());
        assertEquals(101, abiertas.get(0).getIntExtra("cod_pelicula", -1));
        assertTrue(abiertas.get(0).getBooleanExtra("PUSH_NOTIFICATION", false));
    }

    /**
     * Drains every pending started intent into abiertas and returns the running total. The list
     * keeps earlier intents, so repeated calls accumulate.
     */
    private static int recoger(List<Intent> abiertas) {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            abiertas.add(intent);
        }
        return abiertas.size();
    }
}
