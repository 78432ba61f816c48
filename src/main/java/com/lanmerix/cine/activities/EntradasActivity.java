/*
 * Lists the tickets of one sale, whose id comes from the long extra "venta_id", and puts the movie
 * title and show time from the intent in the toolbar title and subtitle. onCreate starts
 * LoadEntradas, which reads the tickets through EntradasDAO off the main thread. Its onPostExecute
 * stores them and calls setupUI, which builds the RecyclerView with EntradasAdapter. The task is
 * kept in mCurrentTask so onDestroy can cancel it.
 */
package com.lanmerix.cine.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.models.Entrada;
import com.lanmerix.cine.views.adapters.EntradasAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class EntradasActivity extends AppCompatActivity {

    private RecyclerView mRvEntradas;

    private EntradasAdapter mAdapter;

    private ArrayList<Entrada> mEntradas;

    private View mParentLayout;

    /**
     * -1 when the intent carries no sale id; it is still passed to the DAO as it is.
     */
    private long mVentaId;

    private String mEmail = null;

    private AsyncTask mCurrentTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entradas);

        mParentLayout = findViewById(R.id.entradas_parent_layout);

        String strTituloPelicula = "";
        String strFechaFuncion = "";
        mVentaId = -1;

        if(getIntent().hasExtra("TITULO_PELICULA")){
            strTituloPelicula = getIntent().getStringExtra("TITULO_PELICULA");
        }

        if(getIntent().hasExtra("FECHA_HORA_FUNCION")){
            strFechaFuncion = getIntent().getStringExtra("FECHA_HORA_FUNCION");
        }

        if(getIntent().hasExtra("venta_id")){
            mVentaId = getIntent().getLongExtra("venta_id", -1);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_entradas);
        // Without the toolbar no action bar is set, and getSupportActionBar below may then return
        // null, which the check handles.
        if(toolbar != null){
            toolbar.setTitle(strTituloPelicula);
            toolbar.setSubtitle(strFechaFuncion);
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        mCurrentTask = new LoadEntradas().execute();
    }

    /**
     * Runs once after the load; a null list, as left by a failed load, becomes an empty one so the
     * adapter always gets a list.
     */
    private void setupUI(){
        mRvEntradas = (RecyclerView) findViewById(R.id.rv_entradas);
        mRvEntradas.setItemAnimator(new SlideInUpAnimator());
        // Fixed size lets the list skip relayout when item changes do not alter its size; nested
        // scrolling is turned off so it does not take part in a parent's nested scroll.
        mRvEntradas.setHasFixedSize(true);
        mRvEntradas.setNestedScrollingEnabled(false);

        if(mEntradas == null){
            mEntradas = new ArrayList<>();
        }

        mAdapter = new EntradasAdapter(this, mEntradas);

        mRvEntradas.setAdapter(mAdapter);

        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL);
        mRvEntradas.addItemDecoration(itemDecoration);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRvEntradas.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // No menu is inflated, so only the Up button gives the toolbar an action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            // Up behaves like the back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private class LoadEntradas extends AsyncTask<Void, Void, Void> {

        private ArrayList<Entrada> entradas = null;

        @Override
        protected Void doInBackground(Void... voids){
            // Any exception is only printed, leaving entradas null, so the screen shows an empty
            // list with no error message.
            try{
                EntradasDAO entradasDAO = EntradasDAO.getInstance(getApplicationContext());
                entradas = entradasDAO.getEntradasVenta(mVentaId);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            mEntradas = entradas;

            setupUI();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cancelling stops onPostExecute, so setupUI is not called on a destroyed activity.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }
}
