package com.lanmerix.cine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;

import java.util.ArrayList;

/**
 * Selector de complejo. Descarga la lista de complejos; al elegir uno lo guarda como complejo
 * actual, pide la versión del servidor de push, descarga sus datos (syncTodo, que también registra
 * el token FCM) y sigue a MainActivity, o vuelve a la pantalla indicada por el extra
 * FIREBASE_ACTIVITY.
 */
public class ComplejosActivity extends AppCompatActivity implements IRespuestaAsincrona {

    private ListView mLvComplejos;
    private ProgressBar mProgressBar;
    private ArrayList<Complejo> mComplejos = new ArrayList<>();
    /**
     * True mientras corre syncTodo; sus respuestas "COMPLEJOS" ya no recargan la lista.
     */
    private boolean mDescargando = false;
    /**
     * Complejo elegido mientras se descargaba la lista: se sigue con él cuando llega, porque dos
     * SaveComplejos a la vez se pisan la tabla.
     */
    private Complejo mElegido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complejos);
        mLvComplejos = findViewById(R.id.lv_complejos);
        mProgressBar = findViewById(R.id.pb_complejos);
        mLvComplejos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mComplejos. mostrarComplejos fills it in the same order as
                // the adapter's names, so the two lists must always be replaced together.
                elegirComplejo(mComplejos.get(position));
            }
        });
        mostrarComplejos();
        // The visible progress bar marks that the list is still loading. elegirComplejo postpones
        // a pick while it is shown.
        mProgressBar.setVisibility(View.VISIBLE);
        // The stored list is shown first. onResponse reloads it when this download answers.
        new SyncUtils(getApplicationContext()).syncComplejos(this);
    }

    private void mostrarComplejos() {
        ArrayList<Complejo> complejos = ComplejosDAO.getInstance(getApplicationContext()).getComplejos();
        // A null list from the DAO becomes empty, so the click handler and the loop below never
        // see null.
        mComplejos = complejos != null ? complejos : new ArrayList<Complejo>();
        ArrayList<String> nombres = new ArrayList<>();
        for (Complejo c : mComplejos) {
            nombres.add(c.getNombre());
        }
        mLvComplejos.setAdapter(new ArrayAdapter<>(this, R.layout.item_complejo, nombres));
    }

    private void elegirComplejo(Complejo c) {
        // Further taps are ignored once a download has started. The flag is not cleared here,
        // because continuar finishes the activity.
        if (mDescargando) return;
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            // Only the last pick made while the list loads is kept.
            mElegido = c;
            return;
        }
        mDescargando = true;
        ApplicationData.setComplejoDefault(getApplicationContext(), c.getNombre());
        ApplicationData.setComplejoActual(getApplicationContext(), new Gson().toJson(c));
        ApplicationData.setDominio(getApplicationContext(), c.getDominio());
        // La API corporativa usa el dominio del complejo como base: se crea de nuevo.
        CinexoCorpAPI.Factory.resetInstance(getApplicationContext());
        mProgressBar.setVisibility(View.VISIBLE);
        // La versión es parte de la base del servidor de push: se pide antes de registrar el token.
        new SyncUtils(getApplicationContext()).syncVersion(this);
    }

    @Override
    public void onResponse(boolean respuesta, String mensaje) {
        // Answers that arrive after the activity started finishing are dropped.
        if (isFinishing()) return;
        if (mensaje.equals("COMPLEJOS")) {
            if (!mDescargando) {
                mProgressBar.setVisibility(View.GONE);
                mostrarComplejos();
                // The postponed pick runs once the list is saved and the bar hidden, so it takes
                // the download path instead of being postponed again.
                if (mElegido != null) elegirComplejo(mElegido);
            }
        } else if (mensaje.equals("VERSION")) {
            // Con la versión nueva o con la guardada, FcmAPI se crea de nuevo.
            FcmAPI.Factory.resetInstance(getApplicationContext());
            new SyncUtils(getApplicationContext()).syncTodo(this);
        } else if (mDescargando && mensaje.isEmpty()) {
            // Resultado conjunto de peliculas, estrenos y funciones.
            ApplicationData.setDataUpToDate(getApplicationContext(), respuesta);
            // The activity continues even when the download failed; the stored flag records the
            // outcome. An empty message outside a download is ignored.
            continuar();
        }
    }

    /**
     * Vuelve a la pantalla que pidió el complejo (con los ids guardados al abrirla desde una
     * notificación) o abre MainActivity.
     */
    private void continuar() {
        String origen = getIntent().getStringExtra(Constants.FIREBASE_ACTIVITY);
        String peliculaId = ApplicationData.getPeliculaIdMessaging(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Notification ids only matter with a stored movie id. Without one, MainActivity opens
        // whatever the origin is.
        if (peliculaId != null && !peliculaId.isEmpty()) {
            Uri.Builder data = new Uri.Builder().appendQueryParameter("PeliculaId", peliculaId);
            // An origin other than these two keeps the MainActivity intent and drops the built
            // data.
            if (PeliculaActivity.TAG.equals(origen)) {
                intent = new Intent(getApplicationContext(), PeliculaActivity.class);
                intent.setData(data.build());
            } else if (VentaActivity.TAG.equals(origen)) {
                String funcionId = ApplicationData.getFuncionIdMessaging(getApplicationContext());
                // FuncionId is added only when it is stored and non-empty. PeliculaId is always
                // sent.
                if (funcionId != null && !funcionId.isEmpty())
                    data.appendQueryParameter("FuncionId", funcionId);
                intent = new Intent(getApplicationContext(), VentaActivity.class);
                intent.setData(data.build());
            }
        }
        // Limpia la tarea, así Back no vuelve al splash ni a este selector.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
