/*
 * Hosts the four main pages in a ViewPager tied to a TabLayout, plus an overflow menu that opens
 * the other screens. Page order is fixed by the order of the addFragment calls, and both the tab
 * constants and TITULOS depend on it. The saved-notifications list is added as a back-stack
 * fragment into a separate container whose visibility follows the back stack through a listener;
 * Back pops that list first and otherwise finishes this activity together with those below it in
 * the same affinity.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.BuildConfig;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.AnunciosFragment;
import com.lanmerix.cine.fragments.EstrenosFragment;
import com.lanmerix.cine.fragments.ListaNotificacionesFragment;
import com.lanmerix.cine.fragments.PageFragmentAdapter;
import com.lanmerix.cine.fragments.PeliculasFragment;
import com.lanmerix.cine.fragments.ProximasFuncionesFragment;
import com.lanmerix.cine.geofences.GeofenceSingleton;
import com.lanmerix.cine.utils.Constants;

/**
 * Pantalla principal: pestañas de cartelera, próximas funciones, estrenos y novedades, y un menú
 * con la cuenta, las compras, los cupones y promociones, las notificaciones guardadas y el cambio
 * de complejo.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Page indexes that must match the order of the addFragment calls in onCreate: 0 is
     * PeliculasFragment and 2 is EstrenosFragment.
     */
    private static final int TAB_PELICULAS = 0;
    private static final int TAB_ESTRENOS = 2;
    /**
     * Titles in page order; there must be no more entries than pages, because getTabAt returns
     * null past the last tab.
     */
    private static final int[] TITULOS = {R.string.tab_peliculas, R.string.tab_proximas_funciones,
            R.string.tab_proximos_estrenos, R.string.tab_anuncios};

    private ViewPager mPager;
    private View mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPager = findViewById(R.id.main_pager);
        mContainer = findViewById(R.id.main_container);
        // Registra las geofences alrededor del complejo elegido (si no, solo se registran al reiniciar).
        GeofenceSingleton.getInstance(getApplicationContext());

        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new PeliculasFragment());
        adapter.addFragment(new ProximasFuncionesFragment());
        adapter.addFragment(new EstrenosFragment());
        adapter.addFragment(new AnunciosFragment());
        mPager.setAdapter(adapter);

        TabLayout tabs = findViewById(R.id.main_tabs);
        // Titles are set after this call, since setupWithViewPager removes the tabs and rebuilds
        // them from the adapter.
        tabs.setupWithViewPager(mPager);
        for (int i = 0; i < TITULOS.length; i++) {
            tabs.getTabAt(i).setText(TITULOS[i]);
        }

        // El contenedor de notificaciones se ve solo mientras está en la pila.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean hay = getSupportFragmentManager().getBackStackEntryCount() > 0;
                mContainer.setVisibility(hay ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void changeTabToPeliculas() {
        mPager.setCurrentItem(TAB_PELICULAS);
    }

    public void changeTabToEstrenos() {
        mPager.setCurrentItem(TAB_ESTRENOS);
    }

    /**
     * Opens the store listing by appending the application id to URL_STORE in a plain ACTION_VIEW
     * intent.
     */
    public void calificarAppSinDalogo() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_STORE + BuildConfig.APPLICATION_ID)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_perfil) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.action_compras) {
            // Como en PushNotificationActivity: sin e-mail registrado se pasa por el login.
            if (ApplicationData.getRegistrationEmail(this).isEmpty()) {
                startActivity(new Intent(this, LoginActivity.class).putExtra(Constants.KEY_MOSTRAR_MENSAJE_COMPRA_LOGIN, true));
            } else {
                startActivity(new Intent(this, ComprasActivity.class));
            }
        } else if (id == R.id.action_cupones_promociones) {
            startActivity(new Intent(this, CuponesPromocionesActivity.class));
        } else if (id == R.id.action_notificaciones) {
            mostrarNotificaciones();
        } else if (id == R.id.action_cambiar_complejo) {
            // Once a complex is chosen, ComplejosActivity starts MainActivity with the task
            // cleared, so this instance is replaced.
            startActivity(new Intent(this, ComplejosActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void mostrarNotificaciones() {
        // Only one list at a time: while any entry is on the back stack, a second tap does
        // nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) return;
        ListaNotificacionesFragment fragment = new ListaNotificacionesFragment();
        // The messages and films are read from the DAOs each time the list is opened.
        fragment.setData(PushMessageDAO.getInstance(this).getPushMessages(),
                PeliculasDAO.getInstance(this).getPeliculasTodas());
        // addToBackStack makes the listener above show the container and lets Back remove the
        // list.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // While the list is open, Back only pops it, and the listener then hides the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Cierra también el splash que quedó debajo.
            finishAffinity();
        }
    }
}
