/*
 * Shows a list of announcements (Anuncio) fetched through SyncUtils in a pull-to-refresh
 * RecyclerView, with an empty-state layout when the list has none. onResume calls setupUI, which
 * builds the adapter around the current list and, when online, starts a sync whose result comes
 * back through onResponseAnuncios. The firstTime flag decides whether a response rebuilds the UI
 * through setupUI or only swaps the adapter's data, and onStop sets it back to true so the next
 * resume starts over. setupUI and onResponseAnuncios both check that the fragment still has a view
 * and an activity, because a response can arrive after it is detached.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.AnunciosAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class AnunciosFragment extends Fragment implements ISyncAnuncios {

    private AsyncTask mCurrentTask = null;
    private ArrayList<Anuncio> mAnuncios = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvAnuncios = null;
    private View mLayoutEmpty = null;
    private AnunciosAdapter mAdapter;
    /**
     * True until the first response after a resume has been handled; it selects a full rebuild
     * over a data swap.
     */
    private boolean firstTime = true;

    public AnunciosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStete) {
        return inflater.inflate(R.layout.anuncios, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // Pull-to-refresh stays off until setupUI has built the list, so a swipe cannot start a
        // sync before the adapter exists.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncAnuncios();
            }
        });
    }

    /**
     * Keeps an existing mAnuncios, so a resume shows the last fetched data until a new response
     * arrives, and creates an empty list only when none exists yet. It then enables refresh,
     * starts a sync if online, and picks the list or the empty layout from the current size.
     */
    private void setupUI() {
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        if (mAnuncios == null)
            mAnuncios = new ArrayList<>();

        mLayoutEmpty = getView().findViewById(R.id.layout_empty);
        mRvAnuncios = getView().findViewById(R.id.anuncios_recycler_view);
        mRvAnuncios.setHasFixedSize(true);
        mRvAnuncios.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new AnunciosAdapter(mAnuncios, getActivity(), (MainActivity) getActivity());
        mRvAnuncios.setAdapter(mAdapter);

        mSwipeRefreshLayout.setEnabled(true);

        if (InternetUtils.connected(getActivity())) {
            // The spinner is switched on through post, so it runs on the UI thread after pending
            // layout; the sync starts right after without waiting for it.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            syncAnuncios();
        } else
            Snackbar.make(mSwipeRefreshLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();

        // Chosen from the data already held, not from the sync just started, which may still be
        // running.
        if (mAnuncios.isEmpty())
            showEmpty(true);
        else
            showEmpty(false);
    }

    private void showEmpty(boolean show) {
        if (show) {
            mRvAnuncios.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvAnuncios.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the swipe listener and setupUI; when offline it also clears the spinner, since no
     * response will come to clear it.
     */
    private void syncAnuncios() {
        if (InternetUtils.connected(getActivity()))
            new SyncUtils(getActivity()).getAnuncios(this);
        else {
            Snackbar.make(mSwipeRefreshLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseAnuncios(boolean isOK, AnunciosResponse response) {
        // Cleared before the attachment check, so the spinner stops even when the result is then
        // ignored.
        mSwipeRefreshLayout.setRefreshing(false);

        if (getView() == null || getActivity() == null || !isAdded())
            return;

        if (isOK && response != null) {
            // A null list from the response is treated like an empty one.
            mAnuncios = response.getAnuncios(getActivity());
            if (mAnuncios == null)
                mAnuncios = new ArrayList<>();
            // Reverses the received order: for a response of [a, b, c] the adapter shows c, b, a.
            Collections.reverse(mAnuncios);

            // The first response after a resume rebuilds the adapter around the new list; later
            // ones keep the adapter and swap its data.
            if (firstTime)
                setupUI();
            else {
                if (mAdapter != null) {
                    mAdapter.swap(mAnuncios);

                    if (mAnuncios.isEmpty())
                        showEmpty(true);
                    else
                        showEmpty(false);

                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        } else
            Snackbar.make(mSwipeRefreshLayout, R.string.msg_error_al_sincronizar, Snackbar.LENGTH_LONG).show();

        // Cleared after failures too, so once any response has arrived, later ones only swap data.
        if (firstTime)
            firstTime = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Makes the next resume rebuild the list from its first response.
        firstTime = true;

        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        setupUI();
    }
}
