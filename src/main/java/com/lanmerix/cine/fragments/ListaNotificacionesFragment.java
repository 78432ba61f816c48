/*
 * Lists received push notifications with a search box in the action bar, or an empty-list message
 * when there are none. The caller supplies the messages and the film list through setData, which
 * must happen before onActivityCreated, since setupUI reads them there once. NotificacionesAdapter
 * gets both lists and this fragment as its IDismissibleCollectionHost. The SearchView's query
 * listener drives the adapter's filter. onNotificationClick maps a notification type to the screen
 * to open, looking film notifications up by code in the supplied film list.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.fcm.NotificationMessage;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.views.adapters.NotificacionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ListaNotificacionesFragment extends Fragment
        implements IDismissibleCollectionHost {

    private RecyclerView mRvNotificaciones = null;
    private TextView mTvEmpty;
    private NotificacionesAdapter mAdapter;
    private View parentLayout;

    /**
     * Set by setData and handed to the adapter as is in setupUI.
     */
    private ArrayList<PushMessage> mPushMessages;
    private ArrayList<Pelicula> mPeliculas;
    private ArrayList<NotificationMessage> mNotificaciones;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lista_notificaciones, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on onCreateOptionsMenu for this fragment; that is where the search view gets its
        // listener.
        setHasOptionsMenu(true);
        setupUI();
    }

    public void setData(ArrayList<PushMessage> notificaciones, ArrayList<Pelicula> peliculas){
        mPushMessages = notificaciones;
        mPeliculas = peliculas;
    }

    private void setupUI(){
        // Without a view or an attached activity there is nothing to bind, so setup is skipped
        // entirely.
        if(getView() == null || getActivity() == null || !isAdded()) return;
        parentLayout = getView().findViewById(R.id.parent_layout);
        mRvNotificaciones = getView().findViewById(R.id.rv_notificaciones);
        mTvEmpty = getView().findViewById(R.id.tv_empty);
        // A null or empty list never builds the adapter, so mAdapter stays null and both search
        // callbacks do nothing.
        if(mPushMessages != null && !mPushMessages.isEmpty()){
            mRvNotificaciones.setItemAnimator(new SlideInUpAnimator());
            mRvNotificaciones.setHasFixedSize(true);
            mRvNotificaciones.setLayoutManager(
                    new LinearLayoutManager(
                            getActivity(), LinearLayoutManager.VERTICAL, false));

            // The fragment passes itself as the IDismissibleCollectionHost alongside the messages
            // and films.
            mAdapter = new NotificacionesAdapter(
                    getActivity(),
                    mPushMessages,
                    mPeliculas, this);
            mRvNotificaciones.setAdapter(mAdapter);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mRvNotificaciones.addItemDecoration(dividerItemDecoration);
        }else{
            // With nothing to show, the empty text replaces the list; the RecyclerView then has no
            // adapter or layout manager.
            hideList(true);
        }
    }

    private void onNotificationClick(NotificationMessage notificacion){
        // 1: pelicula, 2: cartelera, 3: compras
        switch (notificacion.getNotificationType()){
            case PushMessage.TIPO_PELICULA_NUEVA:
                // The film code arrives as a string; findPelicula compares it with each film's
                // code in decimal form, so "42" matches code 42.
                Pelicula pelicula = findPelicula(notificacion.getPeliculaId());
                if(pelicula != null){
                    Intent intent = new Intent(getActivity(), DetallesPeliculaActivity.class);
                    intent.putExtra("cod_pelicula", pelicula.getCodigo());
                    startActivity(intent);
                }else{
                    // When the film is not in the supplied list, a long snackbar on parentLayout
                    // reports it instead of opening the details screen.
                    Snackbar.make(parentLayout,
                            getResources().getString(R.string.text_pelicula_inexistente),
                            Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            case PushMessage.TIPO_CARTELERA:
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case PushMessage.TIPO_COMPRA:
                startActivity(new Intent(getActivity(), ComprasActivity.class));
                break;
            default:

                break;
        }
    }

    /**
     * true shows the empty text and hides the list, false does the reverse; this method never
     * leaves both visible.
     */
    private void hideList(boolean hideList){
        if(hideList){
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvNotificaciones.setVisibility(View.GONE);
        }else{
            mTvEmpty.setVisibility(View.GONE);
            mRvNotificaciones.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onEmptyList() {

    }

    /**
     * Both callbacks lower-case the query before filtering and return true, marking the event as
     * handled by this listener.
     */
    private SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if(mAdapter != null){
                        mAdapter.getFilter().filter(query.toLowerCase());
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if(mAdapter != null){
                        // Clearing the box, or typing only spaces, calls deleteFilter rather than
                        // filtering on a blank query; other text is filtered untrimmed.
                        if(newText.trim().isEmpty()) mAdapter.deleteFilter();
                        else mAdapter.getFilter().filter(newText.toLowerCase());
                    }
                    return true;
                }
            };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_lista_notificaciones, menu );

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view comes from the menu resource and may be null, which the check below
        // guards.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The item shows in the bar if there is room and collapses its search view when not in
        // use.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    /**
     * Linear scan returning the first film whose code, as a string, equals id; returns null when
     * none match or id is null.
     */
    private Pelicula findPelicula(String id){
        for(Pelicula pelicula : mPeliculas){
            if(String.valueOf(pelicula.getCodigo()).equals(id)){
                return pelicula;
            }
        }
        return null;
    }
}
