package com.lanmerix.cine.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Adaptador de ViewPager con una lista de fragments. getItemPosition devuelve POSITION_NONE para
 * que un adaptador nuevo (p. ej. tras cambiar el DNI) vuelva a crear las páginas.
 */
public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages appear in the order they were added, and getItem hands back the stored instance
     * itself.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    public PageFragmentAdapter(FragmentManager fm) {
        // Only the page on screen reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount, or ArrayList throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
