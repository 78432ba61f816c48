package com.lanmerix.cine.interfaces;

/**
 * Fragment that handles the back press of its host activity.
 */
public interface OnBackPressedListener {
    /**
     * The host activity calls this when the back button is pressed.
     */
    void onBackPressed();
}
