/*
 * Shows the showtimes for one movie as a tabbed pager with one page per date. onActivityCreated
 * starts LoadFechas, which reads the movie's dates from FuncionesDAO in the background, passing
 * today's date, stores them in mFechas and then builds the pager and tabs. A refresh runs a full
 * sync through SyncUtils; its callback onResponse reports any failure and reloads the dates, and
 * LoadFechas then only rebuilds the pager because the spinner is still showing. Each page is a
 * FuncionesFragment given the movie code and one date.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarteleraFragment extends Fragment implements IRespuestaAsincrona {

    private ViewPager viewPager;
    private AsyncTask mCurrentTask = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ArrayList<String> mFechas = null;
    private TabLayout tabLayout;
    /**
     * -1 until setCodPelicula is called; the call has to come before onActivityCreated, because
     * LoadFechas copies the value when it is created.
     */
    private int codPelicula = -1;
    private View mParentLayout;

    public CarteleraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartelera, container, false);
    }

    public void setCodPelicula(int codPelicula) {
        this.codPelicula = codPelicula;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setEnabled(false);

        mCurrentTask = new LoadFechas(codPelicula).execute();
    }

    /**
     * Runs when dates load and no refresh is showing: builds the pager from mFechas, links the tab
     * strip to it so the tabs take the page titles, restyles the tabs and hooks the refresh
     * gesture.
     */
    private void setupUI() {
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        mParentLayout = getView().findViewById(R.id.cartelera_parent_layout);
        viewPager = initSetupViewPager();
        tabLayout = getView().findViewById(R.id.tabs_cartelera);
        tabLayout.setupWithViewPager(viewPager);

        setCustomFontTabs();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFunciones();
            }
        });
    }

    /**
     * Replaces each tab's label with a TextView using the bundled Product Sans fonts: regular for
     * every tab, and bold for tab 0, the page a new pager shows first. The listener added at the
     * end keeps the styling in step, bolding a tab when it is selected and returning it to regular
     * when it is left; the colour is white in both states.
     */
    public void setCustomFontTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabTextView = new TextView(getContext());
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
                tabTextView.setTypeface(typeface);
                tab.setCustomView(tabTextView);

                tabTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The custom view hides the tab's own label, so its text is copied over.
                tabTextView.setText(tab.getText());

                if (i == 0) {
                    Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Bold.ttf");
                    tabTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                    tabTextView.setTypeface(boldTypeface);
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager as well, so tapping a tab turns the page.
                viewPager.setCurrentItem(tab.getPosition());

                // The cast holds because each tab was given a TextView as its custom view above.
                TextView selectedText = (TextView) tab.getCustomView();
                selectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Bold.ttf");
                selectedText.setTypeface(typeface);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView unselectedText = (TextView) tab.getCustomView();
                unselectedText.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
                unselectedText.setTypeface(typeface);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Looks up the pager and gives it a fresh Adapter built from mFechas; returns the pager, or
     * null when the layout lacks it, in which case no adapter is set.
     */
    private ViewPager initSetupViewPager() {
        ViewPager viewPager = getView().findViewById(R.id.cartelera_viewpager);

        if (viewPager != null)
            setupViewPager(viewPager);

        return viewPager;
    }

    /**
     * Online, it syncs all data and the answer arrives in onResponse; offline, it shows a notice
     * and stops the spinner itself, since no callback follows.
     */
    private void refreshFunciones() {
        if (InternetUtils.connected(getActivity()))
            new SyncUtils(getActivity()).syncTodo(this);
        else {
            Snackbar.make(mParentLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new Adapter on each call, so a reload replaces every page. With no dates, null or
     * empty, the pager gets an adapter with zero pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());

        if (mFechas != null && !mFechas.isEmpty()) {
            for (String fecha : mFechas) {
                FuncionesFragment funcionesFragment = new FuncionesFragment();
                funcionesFragment.setData(codPelicula, fecha);
                String fechaFormateada = DateUtils.formatoApiShortToFormatoFuncion(fecha);
                // The title is the formatted date, or the raw date when formatting returns null,
                // upper-cased with dots removed: a title such as "vie. 12" becomes "VIE 12".
                adapter.addFragment(funcionesFragment, (fechaFormateada != null ? fechaFormateada : fecha).toUpperCase().replace(".", ""));
            }
        }

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResponse(boolean respuesta, String resultado) {
        // The dates are reloaded even after a failed sync, so the spinner is cleared and the pager
        // shows whatever the database holds.
        if (!respuesta)
            Snackbar.make(mParentLayout, R.string.msg_error_al_sincronizar, Snackbar.LENGTH_LONG).show();

        mCurrentTask = new LoadFechas(codPelicula).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelled once the view is gone; a fragment that is only stopped lets the load finish.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    /**
     * Keeps pages and titles in two lists filled together by addFragment, so a position indexes
     * the same date in both; pages are added before the adapter is set on the pager.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Loads the dates off the main thread and applies them on it; it works with the movie code
     * captured at construction.
     */
    private class LoadFechas extends AsyncTask<Void, Void, Void> {
        ArrayList<String> fechas = null;
        int codPelicula = -1;

        public LoadFechas(int codPelicula) {
            this.codPelicula = codPelicula;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the date passed is now, formatted by DateUtils in the
            // API short format.
            fechas = FuncionesDAO.getInstance(getActivity()).getFechasPelicula(DateUtils.calendarToStringApiShort(Calendar.getInstance()), codPelicula);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replaces mFechas even with null, which leaves the pager without pages.
            mFechas = fechas;

            if (mFechas != null)
                Log.i("CANT FECHAS", String.valueOf(mFechas.size()));

            // A showing spinner means this load follows a refresh: the tabs and listener already
            // exist, so only the pager's adapter is replaced before the spinner stops. On the
            // first load the whole UI is built.
            if (!mSwipeRefreshLayout.isRefreshing())
                setupUI();
            else {
                initSetupViewPager();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
