package com.lanmerix.cine.interfaces;

/**
 * Host of a swipe-dismissable list, told when the list becomes empty.
 */
public interface IDismissibleCollectionHost {
    /**
     * Called once the list has no items left, not on every dismissal.
     */
    void onEmptyList();
}
