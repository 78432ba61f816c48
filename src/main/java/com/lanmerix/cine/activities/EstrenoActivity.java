/*
 * Looks up one upcoming release by the KEY_CODIGO_ESTRENO extra in EstrenosDAO, converts it with
 * Utils.estrenoToPelicula and shows the result in DetallePeliculaFragment under a toolbar whose up
 * arrow closes the screen.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.fragments.DetallePeliculaFragment;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.Utils;

/**
 * Detalle de un próximo estreno ("cod_estreno"), mostrado con DetallePeliculaFragment. Sin estreno
 * el fragment muestra su mensaje de error.
 */
public class EstrenoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estreno);

        // A missing extra gives -1, which is then compared against the stored codes like any other
        // value.
        int codEstreno = getIntent().getIntExtra(Constants.KEY_CODIGO_ESTRENO, -1);
        Estreno estreno = null;
        // The loop does not stop at a match, so if several releases share the code, the last one
        // is used.
        for (Estreno e : EstrenosDAO.getInstance(getApplicationContext()).getEstrenos()) {
            if (e.getCodigo() == codEstreno) estreno = e;
        }
        Pelicula pelicula = Utils.estrenoToPelicula(estreno);

        Toolbar toolbar = findViewById(R.id.toolbar_estreno);
        // Falls back to the default title string when no film was produced.
        toolbar.setTitle(pelicula != null ? pelicula.getNombre() : getString(R.string.title_pelicula_default));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DetallePeliculaFragment fragment = new DetallePeliculaFragment();
        fragment.setData(pelicula);
        getSupportFragmentManager().beginTransaction().replace(R.id.estreno_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen instead of opening a parent activity, so the user returns to
        // whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
